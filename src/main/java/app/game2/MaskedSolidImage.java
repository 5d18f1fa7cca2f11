/*
 * A textured, coloured quad cut from an atlas region whose vertex z follows a FloatValueHolder and
 * which is drawn only while the holder's count shares a bit with its flag. The holder must also be
 * a Sized, since draw casts it; copies from newInstance keep both the holder and the flag.
 */
package app.game2;

import org.welvidex.bgl.ui.widgets.FloatValueHolder;
import org.welvidex.bgl.ui.widgets.Sized;
import org.welvidex.ebone.ImageDef;
import org.welvidex.ebone.SolidImage;
import org.welvidex.ebone.SpritePart;

import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;

public final class MaskedSolidImage
    extends SolidImage
{

    /**
     * Position x, y, z, a colour and two texture coordinates per vertex; update writes the z at
     * offset 2.
     */
    public static final VertexAttributes VERTEX_ATTRIBUTES = new VertexAttributes(
        new VertexAttribute(1, 3, "a_position", 0),
        new VertexAttribute(4, 4, "a_color", 0),
        new VertexAttribute(16, 2, "a_texCoord0", 0));

    /**
     * Starts at 0, so while the holder reads 0 the quad keeps the z from ImageDef.getVertices.
     */
    public float lastValue = 0f;
    public FloatValueHolder host;
    public final int flag;

    public MaskedSolidImage(FloatValueHolder host, SpritePart part, AtlasRegion image, int flag) {
        super(VERTEX_ATTRIBUTES, part, image.getTexture(), null, ImageDef.QUAD_INDICES,
                ImageDef.getVertices(image), ImageDef.getUV(ImageDef.getVertices(image), image), null);
        this.host = host;
        this.flag = flag;
    }

    @Override
    public final void update() {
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
    public final void draw (Batch batch, boolean update) {
        // Example: flag 2 draws at count 3 (3 & 2 = 2) but skips at count 4 (4 & 2 = 0).
        if ( (((Sized)host).count() & flag) != 0)
            super.draw(batch,update);
    }

    public MaskedSolidImage(SolidImage origin, SpritePart part) {
        super(origin, part);
        host = ((MaskedSolidImage)origin).host;
        flag = ((MaskedSolidImage) origin).flag;
    }

}
