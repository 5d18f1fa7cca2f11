/*
 * Draws a flippable card from four sprite instances made by its source. The low and high sprites
 * show the two faces, the stacked sprite replaces them when the next card in the chain covers this
 * one, and the shadow sprite is drawn through render into a polygon batch. draw and render both
 * call updateLayout first, which refits position and scale only when a cached input changed and
 * applies rotation every time. A flip shrinks one axis to zero at progress 0.5, where draw swaps
 * faces.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;

import app.game.ChainNode;
import app.game2.AbstractCardGroup;
import layout.Alignment;
import app.math.CapacityMath;
import org.welvidex.ebone.GenericPolygonBatch;
import org.welvidex.ebone.SpriteDef;

public final class SpriteWidget extends AnimatedToggle implements Renderable {

    public final SpriteSource source;
    public final Color tint = new Color();

    /**
     * True only while the primary constructor runs initialize, which then sizes the widget and
     * builds its hit polygon; the copy constructor copies it from its source.
     */
    public boolean initializing;
    public SpriteDef lowSprite;
    public SpriteDef highSprite;
    public SpriteDef shadowSprite;
    public SpriteDef stackedSprite;

    public boolean fitToBounds = true;

    /* Cache */
    public float lastS, lastX, lastY, lastP, lastWidth, lastHeight, lastScaleX, lastScaleY;

    public SpriteWidget(SpriteSource source, ChainNode actor) {
        super(actor, null);
        this.source = source;
        initializing = true;
        initialize();
        initializing = false;
        setTouchable(Touchable.enabled);
    }

    public final void updateLayout() {
        float currentX = getX();
        float currentY = getY();
        float currentP = getValue();
        float currentW = getWidth();
        float currentH = getHeight();
        float currentSX = getScaleX();
        float currentSY = getScaleY();
        if (progress != lastS
            || currentX != lastX
            || currentY != lastY
            || currentP != lastP
            || currentW != lastWidth
            || currentH != lastHeight
            || currentSX != lastScaleX
            || currentSY != lastScaleY) {
            // Update the sprite state
            SpriteSource src = source;
            // Width and height are read crosswise from the source, as in initialize, so the fit
            // matches the widget's own size.
            float spriteWidth = src.getHeight();
            float spriteHeight = src.getWidth();
            // The smaller ratio fits the whole sprite: a 200 by 300 widget with a 100 by 100
            // sprite scales by 2.
            float scaleFactor = Math.min(currentW / spriteWidth, currentH / spriteHeight);
            if (fitToBounds) {
                // The clamp holds the pulse multiplier between 1 and 1.15, so the sprite can only
                // grow, by at most 15 percent.
                scaleFactor *= MathUtils.clamp(CapacityMath.pulse(currentP, 1, 0.15f, 1.0f), 1, 1.15f);
            }
            float aX = Alignment.align(spriteWidth * scaleFactor, 0.5f, currentX, (currentW - spriteWidth * scaleFactor) * 0.5f);
            float aY = Alignment.align(spriteHeight * scaleFactor, 0.5f, currentY, (currentH - spriteHeight * scaleFactor) * 0.5f);
            // The flip factor |p - 0.5| / 0.5 is 1 at progress 0 or 1 and 0 at 0.5, while 0.25
            // halves the axis; pending 0 flips horizontally, any other value vertically.
            float scaleX = MathUtils.clamp(progress, 0.0f, 1.0f);
            float sx = getScaleX();
            float sy = getScaleY();
            if (this.pending == 0) {
                sx *= Math.abs(scaleX - 0.5f) / 0.5f;
            } else {
                sy *= Math.abs(scaleX - 0.5f) / 0.5f;
            }

            // All four roots get the same position and scale so switching which sprite is drawn
            // never jumps.
            lowSprite.getRoot().setPosition(aX, aY);
            highSprite.getRoot().setPosition(aX, aY);
            shadowSprite.getRoot().setPosition(aX, aY);
            stackedSprite.getRoot().setPosition(aX, aY);

            float scaledX = sx * scaleFactor;
            float scaledY = sy * scaleFactor;
            lowSprite.getRoot().setScale(scaledX, scaledY);
            highSprite.getRoot().setScale(scaledX, scaledY);
            shadowSprite.getRoot().setScale(scaledX, scaledY);
            stackedSprite.getRoot().setScale(scaledX, scaledY);

            lastS = progress;
            lastX = currentX;
            lastY = currentY;
            lastP = currentP;
            lastWidth = currentW;
            lastHeight = currentH;
            lastScaleX = currentSX;
            lastScaleY = currentSY;
        }
        // Rotation is not among the cached inputs, so it is set on every pass.
        float rot = getRotation();
        lowSprite.getRoot().setRotation(rot);
        highSprite.getRoot().setRotation(rot);
        shadowSprite.getRoot().setRotation(rot);
        stackedSprite.getRoot().setRotation(rot);
    }

    public final void initialize() {
        SpriteSource src = this.source;
        if (src == null) {
            return;
        }
        // The source must be an AbstractCardGroup here, or the cast throws.
        this.lowSprite = ((AbstractCardGroup) src).createCardSprite(this);
        this.highSprite = src.getSprite(this);
        this.shadowSprite = src.getSelectedSprite(this);
        this.stackedSprite = src.getHoverSprite(this);

        // Force refresh
        lastX = getX() - 1;

        // Only during construction: size to the card (getHeight wide, getWidth high, as CardDeck
        // reads them; getSpriteWidth/Height are the stacking step), pivot on the center, and set
        // the hit area to a rectangle covering it in local coordinates.
        if (initializing) {
            float w = src.getHeight();
            float h = src.getWidth();
            setSize(w, h);

            final float x = 0;
            final float y = 0;
            setOrigin(Align.center);
            hitPolygon = new Polygon(new float[]{
                x,
                y,
                x + w,
                y,
                x + w,
                y + h,
                x,
                y + h
            });
        }
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        updateLayout();

        final Color c = getColor();
        final Color t = tint;
        final SpriteDef s;
        // When another opaque, visible SpriteWidget on the next card of the chain sits within 5 units, has
        // the same rotation, is at least as large and has a higher value, and neither is mid-flip,
        // only the stacked sprite is drawn.
        if (parentAlpha == 1 && (progress == 0 || progress == 1)
                && card.next != null
                && card.next.payload instanceof final SpriteWidget next
                && next.isVisible() && next.getColor().a == 1
                && (next.progress == 0 || next.progress == 1)
                && this.getRotation() == next.getRotation()
                && this.getScaleX() <= next.getScaleX()
                && this.getScaleY() <= next.getScaleY()
                && next.getValue() > this.getValue()
                && Math.abs(next.getX() - this.getX()) < 5
                && Math.abs(next.getY() - this.getY()) < 5) {
            // The stacked sprite replaces both faces and returns early; parentAlpha is 1 on this
            // path, so the tint alpha is the widget's own.
            s = this.stackedSprite;
            t.set(c.r, c.g, c.b, c.a * parentAlpha);
            s.draw(batch, true, t);
            return;
        } else {
            // The swap at 0.5 happens where the flip scale is 0, so it is not visible.
            s = this.progress < 0.5f ? lowSprite : highSprite;
        }
        // The reused tint carries the actor colour with alpha times parentAlpha, so 0.8 at
        // parentAlpha 0.5 gives 0.4; true makes every image run its full update.
        t.set(c.r, c.g, c.b, c.a * parentAlpha);
        s.draw(batch, true, t);
    }

    @Override
    public final void render(GenericPolygonBatch batch, float deltaX, float deltaY) {
        updateLayout();
        // The shadow is moved only for this draw and moved back, because updateLayout skips
        // repositioning while its inputs are unchanged and would leave the offset in place.
        if (deltaX != 0 || deltaY != 0) {
            shadowSprite.getRoot().translate(deltaX, deltaY);
        }
        // False updates only what images marked dirty; white leaves part colours as they are.
        shadowSprite.draw(batch, false, Color.WHITE);
        if (deltaX != 0 || deltaY != 0) {
            shadowSprite.getRoot().translate(-deltaX, -deltaY);
        }
    }

    @Override
    public final Actor createVisual() {
        // The copy is drawn at 0.8 alpha and snapped to the face the flip heads for: 1 when
        // direction is positive, 0 when negative, unchanged at 0.
        final SpriteWidget vis = new SpriteWidget(this);
        vis.getColor().a = 0.8f;
        if (this.direction > 0)
            vis.progress = 1;
        if (this.direction < 0)
            vis.progress = 0;
        return vis;
    }

    public SpriteWidget(SpriteWidget source) {
        super(source);
        this.source = source.source;
        this.baseZ = source.baseZ;
        this.initializing = source.initializing;
        this.fitToBounds = source.fitToBounds;
        // The copy asks the same source for its own sprites, passing itself as the widget, and
        // does not run initialize.
        this.lowSprite = ((AbstractCardGroup) this.source).createCardSprite(this);
        this.highSprite = this.source.getSprite(this);
        this.shadowSprite = this.source.getSelectedSprite(this);
        this.stackedSprite = this.source.getHoverSprite(this);
        // -1000 lies outside the 0 to 1 progress range, so the first updateLayout recomputes.
        this.lastS = -1000;
    }
}
