/*
 * Untouchable widget that plays a particle effect at a point that moves with the stage size. Each
 * act adds delta to elapsed. Once elapsed passes fireDelay, it attaches one FireworkScaleAction.
 * Then it places itself at a fraction of the viewport's world size, shifted by 0.8·scale along the
 * unit direction, moves the particles there and updates them. It removes itself when the effect
 * completes.
 */
package org.welvidex.bgl.ui.widgets;

import app.core.AppHelpers;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

public final class FireworkWidget extends Widget {

    public final ParticleEffect particles;
    public final Vector2 direction;
    public TemporalAction fireAction;

    public float offsetX = 0.5f;
    public float offsetY = 0.0f;
    public float scale;

    public final float duration = 2.0f;
    public float fireDelay = 0.0f;
    public float elapsed = 0.0f;

    public FireworkWidget(com.badlogic.gdx.files.FileHandle texture, TextureAtlas skin) {
        particles = new ParticleEffect();
        particles.load(texture, skin);
        AppHelpers.resizeBuffer(particles, 256);
        // Duration is in milliseconds here: 2E3f is 2000 ms, matching duration of 2 s.
        particles.setDuration((int) 2E3f);
        particles.start();
        direction = new Vector2(0, 1);
        setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
    }

    @Override
    public final void act(float delta) {
        super.act(delta);

        elapsed += delta;
        // Uses <=, so at exactly fireDelay nothing is positioned yet and the particles do not
        // advance.
        if (elapsed <= fireDelay) {
            return;
        }

        if (fireAction == null) {
            fireAction = new FireworkScaleAction(this);
            fireAction.setDuration(duration);
            fireAction.setInterpolation(Interpolation.pow2Out);
            addAction(fireAction);
        }
        // Without a stage the action is still attached, but the particles are not updated.
        var stage = getStage();
        if (stage == null) {
            return;
        }
        // Example: world 800×600, offsetX 0.5, offsetY 0, scale 0.5, direction (0, 1) gives x =
        // 400 and y = 600·0.4 = 240.
        setPosition(stage.getViewport().getWorldWidth() * (offsetX + 0.8f * scale * direction.x),
            stage.getViewport().getWorldHeight() * (offsetY + 0.8f * scale * direction.y));
        validate();

        float x = getX();
        float y = getY();
        particles.setPosition(x, y);
        particles.update(delta);
        if (particles.isComplete()) {
            remove();
        }
    }

    @Override
    public final void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        particles.draw(batch);
    }

    /**
     * A zero vector stays zero after nor, which puts the widget exactly at the offset point.
     */
    public final void setDirection(float dirX, float dirY) {
        direction.set(dirX, dirY).nor();
    }
}
