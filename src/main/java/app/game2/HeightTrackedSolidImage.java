/*
 * A position-only solid image whose vertex z values follow a FloatValueHolder: each update
 * compares the holder's value with the last one seen and, when it changed, writes it into every
 * vertex. Copies made through newInstance share the same holder.
 */
package app.game2;

import org.welvidex.bgl.ui.widgets.FloatValueHolder;
import org.welvidex.ebone.SolidImage;
import org.welvidex.ebone.SpritePart;

import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;

public final class HeightTrackedSolidImage
    extends SolidImage
{

    /**
     * Starts at -123, so the first update writes z unless the holder already reads exactly -123.
     */
    public float lastValue = -123f;
    public FloatValueHolder host;

    public HeightTrackedSolidImage(FloatValueHolder host, SpritePart part, short[] indices, float[] vertices) {
        super(new VertexAttributes(
                new VertexAttribute(1, 3, "a_position", 0)),
                part,
                indices,
                vertices);
        this.host = host;
    }

    @Override
    public final void update() {
        super.update();
        if (lastValue != host.getValue()) {
            lastValue = host.getValue();
            for (int i = 0, ei = vertices.length; i < ei; i+=vertexSize)
                vertices[i + 2] = lastValue;
        }
    }

    @Override
    public final SolidImage newInstance(SpritePart[] originPool, SpritePart[] targetPool, int index) {
        return new HeightTrackedSolidImage(this, targetPool[index]);
    }

    public HeightTrackedSolidImage(SolidImage origin, SpritePart part) {
        super(origin, part);
        host = ((HeightTrackedSolidImage)origin).host;
    }

}
