package app.game2;

import org.welvidex.bgl.ui.widgets.FloatValueHolder;
import org.welvidex.bgl.ui.widgets.Sized;
import org.welvidex.ebone.ImageDef;
import org.welvidex.ebone.SolidImage;
import org.welvidex.ebone.SpritePart;

import o2.n_2;
import o2.q_2;

import p2.a_2;
import p2.c0_2;

/**
 * A solid image whose third vertex component follows a host value. It draws only when the host
 * count shares a bit with flag.
 */
public final class MaskedSolidImage
    extends SolidImage
{

    public static final q_2 VERTEX_ATTRIBUTES = new q_2(
        new n_2(1, 3, "a_position", 0),
        new n_2(4, 4, "a_color", 0),
        new n_2(16, 2, "a_texCoord0", 0));

    public float lastValue = 0f;
    public FloatValueHolder host;
    public final int flag;

    public MaskedSolidImage(FloatValueHolder host, SpritePart part, c0_2 image, int flag) {
        super(VERTEX_ATTRIBUTES, part, image.a, null, ImageDef.QUAD_INDICES,
                ImageDef.getVertices(image), ImageDef.getUV(ImageDef.getVertices(image), image), null);
        this.host = host;
        this.flag = flag;
    }

    @Override
    public final void update() {
        // Vertices are rewritten only when the value changes, and before the base update. Because
        // lastValue starts at 0, a host value of 0 is never written.
        if (lastValue != host.getValue()) {
            lastValue = host.getValue();
            for (int i = 0, ei = vertices.length; i < ei; i+=vertexSize)
                vertices[i + 2] = lastValue;
        }
        super.update();
    }

    @Override
    public final SolidImage newInstance(SpritePart[] originPool, SpritePart[] targetPool, int index) {
        return new MaskedSolidImage(this, targetPool[index]);
    }

    @Override
    public final void draw (a_2 batch, boolean update) {
        // The host must also implement Sized, or this cast throws.
        if ( (((Sized)host).count() & flag) != 0)
            super.draw(batch,update);
    }

    /**
     * Copies share the origin's host and flag. The origin must be a MaskedSolidImage.
     */
    public MaskedSolidImage(SolidImage origin, SpritePart part) {
        super(origin, part);
        host = ((MaskedSolidImage)origin).host;
        flag = ((MaskedSolidImage) origin).flag;
    }

}
