/*
 * Gives a player card a press-and-hold behaviour inside an avatar grid. Touching records the time
 * and, after one second, starts a repeating wobble; dragging off or releasing stops it. A click
 * after more than a second of holding opens the player form, whose callback rebuilds the grid's
 * avatars, while a shorter click hands the card to the grid's owner when one is set.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Align;

public final class PressRotateListener extends ClickListener {

    public final PlayerCard target;
    /**
     * Set only when the card becomes pressed; clicked measures the hold from it.
     */
    public long pressTime;
    public DelayAction pressAction;
    public final AvatarGrid owner;

    public PressRotateListener(AvatarGrid owner, PlayerCard target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        var owner = this.owner;
        // a long press opens the player form, a short one selects the card
        if (TimeUtils.timeSinceMillis(pressTime) > 1000) {
            owner.game.sounds.playSystemClick();
            PlayerFormBuilder.buildPlayerForm(owner.game, owner.getStage(), this.target.player, true,
                    p -> owner.rebuildAvatars());
        } else if (owner.owner != null) {
            owner.owner.onGroupAttached(this.target);
        }
    }

    @Override
    public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        // Comparing the pressed state before and after means a second finger on an already pressed
        // card neither resets the timer nor adds another wobble.
        var wasPressed = isPressed();
        var val = super.touchDown(event, x, y, pointer, button);
        if (!wasPressed && isPressed()) {
            pressTime = TimeUtils.millis();
            // One wobble cycle takes 0.95 s (0.1 s out to 20 degrees, 0.6 s elastic return, 0.25 s
            // pause); the 1 s delay lines its start up with the long-press threshold in clicked.
            pressAction = Actions.delay(1.00f,
                    Actions.forever(
                            Actions.sequence(Actions.rotateTo(20.0f, 0.1f, Interpolation.pow2Out),
                                    Actions.rotateTo(0.0f, 0.6f, Interpolation.elasticOut),
                                    Actions.delay(0.25f))
                    ));
            target.addAction(pressAction);
            // Rotation only shows with transform enabled, and the centre origin makes the card
            // pivot around its middle.
            target.setOrigin(Align.center);
            target.setTransform(true);
        }
        return val;
    }

    @Override
    public final void touchDragged(InputEvent event, float x, float y, int pointer) {
        var wasPressed = this.isPressed();
        super.touchDragged(event, x, y, pointer);
        // ClickListener clears its pressed flag when the drag leaves the card, which is the moment
        // to stop the wobble.
        if (wasPressed && !this.isPressed()) {
            target.removeAction(pressAction);
            target.setTransform(false);
        }
    }

    @Override
    public final void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        var wasPressed = isPressed();
        super.touchUp(event, x, y, pointer, button);
        if (wasPressed && !isPressed()) {
            target.removeAction(pressAction);
            target.setTransform(false);
        }
    }
}
