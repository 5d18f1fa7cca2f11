/*
 * Draws a particle effect that starts after 1.25 seconds of accumulated time and then follows the
 * label's vertical middle, 20 units above it. It swings across the container's width while bobbing
 * 25 units up and down, and is removed once the effect completes. The draw step stores the visible
 * alpha, and the next act reads it to decide whether to advance the effect.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

import app.font.PixelSnapLabel;

public final class BobbingLabel extends Widget {
    public final Table container;
    public final Label label;
    public final com.badlogic.gdx.graphics.g2d.ParticleEffect effect;
    public float elapsed;
    public float alpha;

    public BobbingLabel(Table table, PixelSnapLabel label, com.badlogic.gdx.graphics.g2d.ParticleEffect effect) {
        this.container = table;
        this.label = label;
        this.effect = effect;
    }

    @Override
    public final void act(float delta) {
        // Stays idle for the first 1.25 seconds
        if ((elapsed += delta) < 1.25f) {
            return;
        }
        super.act(delta);

        if (getStage() == null) return;
        // t grows 3600 degrees per second. At elapsed 1.25, t is 4500, cos(2250°) is 0, so x is
        // half the container width and sin(4500°) adds no bob.
        float t = elapsed * 360f * 10f;
        float x = .5f + .5f * MathUtils.cosDeg(0.5f * t);
        x = x * (container.getWidth());
        float y = 20 + label.getY() + 0.5f * label.getHeight();
        setPosition(x, y);
        validate();

        if (y == 0) return;

        final float px = getX(), py = getY() + MathUtils.sinDeg(t) * 25f;
        effect.setPosition(px, py);

        // alpha comes from the previous draw and starts at 0, so the effect only advances after a
        // frame has drawn it more than half opaque.
        if (alpha > 0.5f) {
            final float dt = delta;
            effect.update(dt);
        }
        if (effect.isComplete()) {
            remove();
        }
    }


    @Override
    public final void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        alpha = parentAlpha * getColor().a;
        if (alpha > 0.5f) {
            effect.draw(batch);
        }
    }

}
