/*
 * Scales its actor with a half sine pulse, from 1.0 at the start to 1.25 halfway and back to 1.0.
 */
package org.welvidex.fpack.games;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

class GameScreen$GameUIHandler$1 extends TemporalAction {
    public GameScreen$GameUIHandler$1() {
    }

    @Override
    public final void update(float percent) {
        // Math.max stops the scale dropping below 1 if the sine goes negative, which happens when
        // percent passes 1.
        actor.setScale(1.0F + 0.25F * Math.max(0.0F, MathUtils.sinDeg(180.0F * percent)));
    }
}
