package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import app.game.ChainNode;

/**
 * A scene2d actor that draws a sprite region.<br>
 * The hit area is the actor's bounds, optionally trimmed to the
 * region's packed bounds and extended by a padding.<br>
 */
public class SpriteActor2 extends PawnActor
{
    /** temporary value */
    private static final Vector2 tmp = new Vector2();

    /** the sprite instance that defines the look & feel of this element. */
    public com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion sprite;

    /**
     * if this flag is set, the hit area is trimmed to the packed bounds of the sprite.
     * Else, the entire area will trigger 'hit'.
     */
    public boolean trimToSprite = true;

    /**
     * Amount of pixels added around the hit-box.
     */
    public float hitPadding = 0f;

    /**
     * Initializes a new instance of the {@link SpriteActor2} type
     *
     * @param node
     *     the logical counterpart
     * @param sprite
     *     the sprite instance
     */
    public SpriteActor2(final ChainNode node, final com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion sprite)
    {
        super(node);
        //
        this.sprite = sprite;
        // With a null sprite the actor keeps its default size; draw needs a non-null sprite.
        if (sprite != null)
        {
            this.setSize(sprite.originalWidth, sprite.originalHeight);
            this.setOrigin(Align.center);
        }
    }

    @Override
    public void draw(final com.badlogic.gdx.graphics.g2d.Batch batcher, final float parentAlpha)
    {
        final float x=getX(), y=getY();
        final Color color = getColor();
        batcher.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        final var sp = sprite;
        final float ox=sp.offsetX, oy=sp.offsetY;
        batcher.draw(sp,
                x + ox,
                y + oy,
                sp.originalWidth / 2f - ox, //< center
                sp.originalHeight / 2f - oy, //< center
                sp.packedWidth,
                sp.packedHeight,
                getScaleX(),
                getScaleY(),
                getRotation());
    }

    @Override
    public Actor hit(final float x, final float y, final boolean touchable)
    {
        // ignore non-touchable
        if (touchable && this.getTouchable() != Touchable.enabled)
            return null;
        // get core rect.
        float fromX=0f, fromY=0f;
        float sizeX=getWidth(), sizeY=getHeight();
        //
        if (this.trimToSprite && sprite != null)
        {
            fromX+=this.sprite.offsetX;
            sizeX-=(sprite.originalWidth-sprite.packedWidth);
            fromY+=this.sprite.offsetY;
            sizeY-=(sprite.originalHeight-sprite.packedHeight);
        }
        //
        if (hitPadding != 0f) {
            fromX -= hitPadding;
            fromY -= hitPadding;
            sizeX += 2 * hitPadding;
            sizeY += 2 * hitPadding;
        }
        //
        return x >= fromX && x < fromX + sizeX && y >= fromY && y < fromY + sizeY ? this : null;
    }

    @Override
    public Actor createVisual()
    {
        // The copy shares the same sprite instance.
        Actor ref =  new SpriteActor2(this);
        ref.getColor().a = 0.8f;
        return ref;
    }

    /**
     * Copy constructor
     *
     * @param other
     *     the original
     */
    public SpriteActor2(final SpriteActor2 other)
    {
        super(other);
        this.sprite = other.sprite;
        this.trimToSprite = other.trimToSprite;
        this.hitPadding = other.hitPadding;
    }
}
