/*
 * Draws one card as three sprites from the skin loader, two faces and a shadow, whose root
 * position, scale and rotation follow the actor. updateLayout runs at the start of both draw and
 * render. It recomputes position and scale only when flip progress, bounds, scale or getValue
 * changed since the last call, and it sets rotation every time. The flip is shown by shrinking one
 * axis to zero at half progress, and draw switches faces at that same point. render draws only the
 * shadow, hit narrows hits to a 69 by 133 polygon, and createVisual yields a translucent copy.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;

import org.welvidex.ebone.GenericPolygonBatch;
import org.welvidex.ebone.SpriteDef;

import app.game.ChainNode;
import app.game2.DominoSkin;
import layout.Alignment;
import app.math.CapacityMath;

public final class CardFaceActor extends AnimatedToggle implements Renderable, Sized {

    public final DominoSkin skinLoader;
    public SpriteDef frontSprite, backSprite, shadowSprite;
    /**
     * Snapshot of the inputs from the last recompute, used to skip work when nothing changed.
     */
    public float lastFlipAmount;
    public float lastX, lastY, lastRotation, lastWidth, lastHeight, lastScaleX, lastScaleY;
    /**
     * While true, initSprites also sets the default size, origin and hit polygon.
     */
    public boolean initializing;
    public boolean pulseOnFocus = true;
    public final Color tintColor = new Color();
    /**
     * Starts at -1, and count() returns it as is.
     */
    public int count = -1;


    /**
     * @param skinLoader The skin
     * @param card       The associated card
     */
    public CardFaceActor(DominoSkin skinLoader, ChainNode card) {
        super(card, null);

        this.skinLoader = skinLoader;
        // Set only around initSprites, so the default size and hitbox apply once at construction.
        initializing = true;
        initSprites();
        initializing = false;
        setTouchable(Touchable.enabled);
    }

    /**
     * Updates positions, scales and rotation of the sprites.
     * Positions and scales are only recomputed when the actor's state changed.
     */
    public final void updateLayout() {
        // localRotation comes from getValue, not getRotation; it drives the pulse and the change
        // check.
        final float localX = getX(), localY = getY(),
                localRotation = getValue(),
                localWidth = getWidth(), localHeight = getHeight(),
                localScaleX = getScaleX(), localScaleY = getScaleY();

        if (progress != lastFlipAmount || localX != lastX || localY != lastY ||
                localRotation != lastRotation ||
                localWidth != lastWidth || localHeight != lastHeight ||
                localScaleX != lastScaleX || localScaleY != lastScaleY) {

            // Cards are 69 x 133 units
            final float factor = Math.min(localWidth / 69f, localHeight / 133f);
            // The pulse multiplier is clamped to 1 to 1.15, so a card that pulses never shrinks
            // below its fitted size.
            final float scale = (pulseOnFocus) ? factor * MathUtils.clamp(CapacityMath.pulse(localRotation, 1, 0.15f, 1), 1, 1.15f) : factor;
            final float offsetX = (localWidth - scale * 69f) * 0.5f;
            final float offsetY = (localHeight - scale * 133f) * 0.5f;
            final float px = MathUtils.clamp(progress, 0f, 1f);

            float sx = getScaleX(), sy = getScaleY();
            // The multiplier is 1 at progress 0 and 1, and 0 at 0.5, so the chosen axis collapses
            // mid-flip.
            if (pending == 0) // Horizontal
                sx *= Math.abs(px - 0.5f) / 0.5f;
            else
                sy *= Math.abs(px - 0.5f) / 0.5f;

            final float tx = Alignment.align(scale * 69f, 0.5f, localX, offsetX);
            final float ty = Alignment.align(scale * 133f, 0.5f, localY, offsetY);

            frontSprite.getRoot().setPosition(tx, ty);
            backSprite.getRoot().setPosition(tx, ty);
            shadowSprite.getRoot().setPosition(tx, ty);

            sx *= scale;
            sy *= scale;
            frontSprite.getRoot().setScale(sx, sy);
            backSprite.getRoot().setScale(sx, sy);
            shadowSprite.getRoot().setScale(sx, sy);

            lastFlipAmount = progress;
            lastX = localX;
            lastY = localY;
            lastRotation = localRotation;
            lastWidth = localWidth;
            lastHeight = localHeight;
            lastScaleX = localScaleX;
            lastScaleY = localScaleY;
        }

        // Apply rotation every frame
        final float fRotation = getRotation();
        frontSprite.getRoot().setRotation(fRotation);
        backSprite.getRoot().setRotation(fRotation);
        shadowSprite.getRoot().setRotation(fRotation);
    }

    /**
     * Creates new instances of MeshSprite
     */
    public final void initSprites() {
        if (skinLoader != null) {
            // Both faces and the shadow are rebuilt on every call, which replaces any sprites held
            // before.
            frontSprite = skinLoader.getBackSprite(this);
            backSprite = skinLoader.createSkinSprite(this);
            shadowSprite = skinLoader.getMaskSprite(this);

            if (initializing) {

                // Apply default size to the ui element
                setSize(69f, 133f);
                setOrigin(Align.center);

                // Set the polygon hitbox associated to this card
                this.hitPolygon = new Polygon(new float[]{
                        0, 0,
                        69f, 0,
                        69f, 133f,
                        0, 133f
                });
            }

            // Makes lastX differ from getX, so the next updateLayout recomputes position and
            // scale.
            lastX = getX() - 1; // To force an update
        }
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        updateLayout();

        final Color c = getColor();
        // Matches the collapse at progress 0.5 in updateLayout, so the face swaps while the card
        // is edge-on.
        final SpriteDef meshDef = progress < 0.5f ? this.frontSprite : this.backSprite;
        // tintColor is reused each frame to combine the actor's color with parentAlpha without
        // allocating.
        tintColor.set(c.r, c.g, c.b, c.a * parentAlpha);
        meshDef.draw(batch, true, tintColor);
    }

    @Override
    public final void render(GenericPolygonBatch pb, float sx, float sy) {
        updateLayout();

        // The shadow is shifted only for this draw and shifted back, because updateLayout resets
        // position only when its inputs change.
        if (sx != 0 || sy != 0)
            shadowSprite.getRoot().translate(sx, sy);
        shadowSprite.draw(pb, false, Color.WHITE);
        if (sx != 0 || sy != 0)
            shadowSprite.getRoot().translate(-sx, -sy);
    }


    @Override
    public final Actor hit(float x, float y, boolean touchable) {
        Actor hit = super.hit(x, y, touchable);

        if (hit == null)
            return null;
        // Only a hit on this actor itself is narrowed; hits on other actors returned by super pass
        // through unchanged.
        if (hit == this) {
            // Test against the hit polygon in local coordinates
            Polygon polygon = getHitPolygon();
            // The transform is reset because x and y are already local; the polygon spans 0..69 by
            // 0..133.
            polygon.setPosition(0, 0);
            polygon.setRotation(0);
            polygon.setScale(1, 1);
            if (!polygon.contains(x, y)) return null;
        }
        return hit;
    }

    @Override
    public final int count() {
        return count;
    }

    /**
     * Builds fresh sprites for the copy instead of sharing the source's, so both can be laid out
     * separately.
     */
    public CardFaceActor(CardFaceActor copy) {
        super(copy);

        skinLoader = copy.skinLoader;
        baseZ = copy.baseZ;
        initializing = copy.initializing;
        pulseOnFocus = copy.pulseOnFocus;

        frontSprite = skinLoader.getBackSprite(this);
        backSprite = skinLoader.createSkinSprite(this);
        shadowSprite = skinLoader.getMaskSprite(this);

        // A sentinel unlike normal progress values, so the copy's first updateLayout recomputes.
        lastFlipAmount = -1000f;
    }

    @Override
    public final Actor createVisual() {
        CardFaceActor card = new CardFaceActor(this);
        // The returned visual is drawn at 80% alpha.
        card.getColor().a = 0.8f;
        return card;
    }

}
