/*
 * Plays a particle effect as a scene2d widget. The effect is held back until 2.5 × xFactor seconds
 * have passed. After that, each frame places the effect at xFactor of the parent's width and 0.8 ×
 * yFactor of its height, then updates it and draws it through the batch. On its first act, the
 * widget attaches one timed action of 1.25 s with pow2Out interpolation, built with a reference to
 * this actor. The actor removes itself when the effect reports completion.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

public final class FireworkEffectActor extends Widget {
    public final float xFactor;
    public final com.badlogic.gdx.graphics.g2d.ParticleEffect effect;
    public EndGameDialog$startFireWork$particleEffectActor$1$act$newAction$1 action;
    /**
     * Seconds accumulated since the first act, counting the waiting period.
     */
    public float elapsed;
    public float yFactor;

    public FireworkEffectActor(float xFactor, com.badlogic.gdx.graphics.g2d.ParticleEffect effect) {
        super();
        this.xFactor = xFactor;
        this.effect = effect;
    }

    @Override
    public void act(float delta) {
        // The action is created lazily, only once. Storing it in the field keeps later frames from
        // adding another.
        if (action == null) {
            final EndGameDialog$startFireWork$particleEffectActor$1$act$newAction$1 newAction = new EndGameDialog$startFireWork$particleEffectActor$1$act$newAction$1(this);
            newAction.setDuration(1.25f);
            newAction.setInterpolation(Interpolation.pow2Out);
            addAction(newAction);
            this.action = newAction;
        }
        // This effect is not to be shown yet.
        elapsed = elapsed + delta;
        // For example, xFactor 0.4 waits 1.0 s, and xFactor 0 starts at once. super.act is skipped
        // while waiting, so the attached action does not advance yet.
        if (elapsed < 2.5f * xFactor) {
            return;
        }
        super.act(delta);
        if (getParent() == null) {
            return;
        }
        // Position the effect and update.
        setPosition(xFactor * getParent().getWidth(), yFactor * 0.8f * getParent().getHeight());
        validate();
        com.badlogic.gdx.graphics.g2d.ParticleEffect e = this.effect;
        e.setPosition(getX(), getY());
        e.update(delta);
        // The actor removes itself once e.isComplete() returns true.
        if (e.isComplete()) {
            remove();
        }
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
        // Render the effect to the batch.
        super.draw(batch, parentAlpha);
        effect.draw(batch);
    }
}
