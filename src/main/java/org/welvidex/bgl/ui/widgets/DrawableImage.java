/*
 * Actor that paints one Drawable over its bounds, tinted by its color, and can produce a
 * translucent copy of itself for previews. The copy constructor shares the source's Drawable,
 * resets scale to 1 and resets color to the inherited baseColor. createVisual builds such a copy
 * at alpha 0.8.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;
import com.badlogic.gdx.utils.Align;
import app.game.ChainNode;
import com.badlogic.gdx.graphics.g2d.Batch;

public class DrawableImage extends PawnActor {

    public final Drawable drawable;

    public DrawableImage(ChainNode pawn, BaseDrawable drawable) {
        super(pawn);
        this.drawable = drawable;
        // Starts at the drawable's minimum size, with the origin centered so scale and rotation
        // pivot on the middle.
        setSize(drawable.getMinWidth(), drawable.getMinHeight());
        setOrigin(Align.center);
    }

    public DrawableImage(DrawableImage act) {
        super(act);
        drawable = act.drawable;
        setScale(1f);
        // The copy takes baseColor rather than the source's current tint.
        getColor().set(baseColor);
    }

    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public final void draw(Batch batch, float alpha) {
        Drawable drawable = getDrawable();
        Color color = getColor();
        // Parent alpha multiplies the actor's own alpha: 0.8 under a parent alpha of 0.5 draws at
        // 0.4.
        batch.setColor(color.r, color.g, color.b, color.a * alpha);
        float x = getX(), y = getY();
        float width = getWidth(), height = getHeight();
        // Only a TransformDrawable can honor origin, scale and rotation; any other drawable is
        // stretched over the unrotated bounds.
        if (drawable instanceof TransformDrawable) {
            float rotation = getRotation();
            float scaleX = getScaleX();
            float scaleY = getScaleY();
            ((TransformDrawable) drawable).draw(batch, x, y, getOriginX(),
                                                getOriginY(), width, height,
                                                scaleX, scaleY, rotation);
        } else {
            drawable.draw(batch, x, y, width, height);
        }
    }

    @Override
    public final Actor createVisual() {
        final Actor actor = new DrawableImage(this);
        actor.getColor().a = 0.8f;
        return actor;
    }
}
