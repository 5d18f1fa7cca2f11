package mesh;

/**
 * One named pass of a polygon sprite file: vertices (x, y, packed colour, u, v per vertex) and
 * triangle indices.
 */
public final class Frame {

    public final String name;
    public final float[] vertices;
    public final short[] indices;

    public Frame(String name, float[] vertices, short[] indices) {
        this.name = name;
        this.vertices = vertices;
        this.indices = indices;
    }
}
