package org.welvidex.ebone;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * An image as a sprite file names it: an atlas region by name and index, with an optional mesh
 * (vertex positions and triangles), a shader name and per-vertex deformers (bone names with weights).
 * Definitions are shared between sprite instances; an ImageResolver turns them into drawable images.
 */
public class ImageDef implements ImagePart {

	/** Two triangles over the four corners (x0,y0), (x1,y0), (x1,y1), (x0,y1). */
	public static final short[] QUAD_INDICES = new short[] {0, 1, 2, 2, 3, 0};

	public String name;
	public int index;
	public String shader;
	/** x,y pairs in region pixels, or null for the whole region as a quad */
	public float[] vertices;
	public short[] triangles;
	/** per vertex, the names of the parts that deform it, or null */
	public String[][] deformers;
	/** per vertex, the weight of each deformer */
	public float[][] weights;

	public ImageDef() {
		this(null, -1);
	}

	public ImageDef(final String name, final int index) {
		this.name = name;
		this.index = index;
	}

	public void setMesh(final float[] vertices, final short[] triangles) {
		this.vertices = vertices;
		this.triangles = triangles;
	}

	/**
	 * Adds a deformer to one vertex.
	 *
	 * @param target the vertex index
	 * @param name   the name of the deforming part
	 * @param weight its weight on the vertex
	 */
	public void setDeformer(final int target, final String name, final float weight) {
		final int count = Math.max(target + 1, vertices == null ? 0 : vertices.length / 2);
		if (deformers == null) {
			deformers = new String[count][];
			weights = new float[count][];
		} else if (deformers.length < count) {
			deformers = java.util.Arrays.copyOf(deformers, count);
			weights = java.util.Arrays.copyOf(weights, count);
		}
		final String[] names = deformers[target];
		final int n = names == null ? 0 : names.length;
		deformers[target] = names == null ? new String[1] : java.util.Arrays.copyOf(names, n + 1);
		weights[target] = names == null ? new float[1] : java.util.Arrays.copyOf(weights[target], n + 1);
		deformers[target][n] = name;
		weights[target][n] = weight;
	}

	@Override
	public short[] getTriangles() {
		return triangles != null ? triangles : QUAD_INDICES;
	}

	@Override
	public void markDirty(final int colorSlot) {
		// a definition holds no vertex data to refresh
	}

	@Override
	public ImagePart newInstance(final SpritePart[] root, final SpritePart[] sourceParts, final int parent) {
		// definitions are shared by every instance
		return this;
	}

	/**
	 * @return the four corners of the region's image in its original pixel frame, as x,y pairs in
	 *         the order QUAD_INDICES expects. Trimmed atlas regions keep their offsets.
	 */
	public static float[] getVertices(final TextureRegion region) {
		final float x0, y0, x1, y1;
		if (region instanceof AtlasRegion) {
			final AtlasRegion ar = (AtlasRegion) region;
			x0 = ar.offsetX;
			y0 = ar.offsetY;
			x1 = x0 + ar.packedWidth;
			y1 = y0 + ar.packedHeight;
		} else {
			x0 = 0;
			y0 = 0;
			x1 = region.getRegionWidth();
			y1 = region.getRegionHeight();
		}
		return new float[] {x0, y0, x1, y0, x1, y1, x0, y1};
	}

	/**
	 * @return texture coordinates (u,v pairs) of the given positions inside the region, where
	 *         positions are in the frame getVertices returns
	 */
	public static float[] getUV(final float[] vertices, final TextureRegion region) {
		final float[] corners = getVertices(region);
		final float x0 = corners[0], y0 = corners[1];
		final float w = corners[4] - x0, h = corners[5] - y0;
		final float u = region.getU(), v = region.getV(), u2 = region.getU2(), v2 = region.getV2();
		final float[] uv = new float[vertices.length];
		for (int i = 0; i < vertices.length; i += 2) {
			// texture v grows downwards, image y upwards
			uv[i] = u + (w == 0 ? 0 : (vertices[i] - x0) / w) * (u2 - u);
			uv[i + 1] = v2 + (h == 0 ? 0 : (vertices[i + 1] - y0) / h) * (v - v2);
		}
		return uv;
	}
}
