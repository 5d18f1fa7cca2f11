/*
 * Adds a message sprite to a hint animation, shown halfway between the hint's start and target
 * points. Each of the three animate variants first runs the base animation and then restarts the
 * message: hidden, moved, faded in over 0.5 s, held, faded out over 0.5 s. The holds are 1.6 s for
 * slide, 2.5 s for full and 1.7 s for quick, so the message is visible for 2.6, 3.5 and 2.7 s.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import app.game2.GameScreen;
import org.welvidex.bgl.ui.widgets.LayeredSprite;

public final class MessageFadeWidget extends HintWidget {

    public final LayeredSprite messageActor;

    public MessageFadeWidget(GameScreen screen, String header, LayeredSprite hand, LayeredSprite message) {
        super(screen, header, hand);
        this.messageActor = message;
    }

    @Override
    public final void animateSlide() {
        super.animateSlide();

        //message
        var msgActor = this.messageActor;
        // Clearing first means a repeated call restarts the message instead of queuing a second
        // sequence behind the first; for start (100, 40) and target (300, 200) the message sits at
        // (200, 120).
        msgActor.clearActions();
        msgActor.addAction(Actions.sequence(
                Actions.alpha(0),
                Actions.moveTo((this.startX + this.targetX) * 0.5f, (this.startY + this.targetY) * 0.5f),
                Actions.fadeIn(0.5f),
                Actions.delay(1.6f),
                Actions.fadeOut(0.5f)
        ));
    }

    @Override
    public final void animateFull() {
        super.animateFull();

        //message
        var msgActor = this.messageActor;
        msgActor.clearActions();
        msgActor.addAction(Actions.sequence(
                Actions.alpha(0),
                Actions.moveTo((this.startX + this.targetX) * 0.5f, (this.startY + this.targetY) * 0.5f),
                Actions.fadeIn(0.5f),
                Actions.delay(2.5f),
                Actions.fadeOut(0.5f)
        ));
    }

    @Override
    public final void animateQuick() {
        super.animateQuick();

        //message
        var msgActor = this.messageActor;
        msgActor.clearActions();
        msgActor.addAction(Actions.sequence(
                Actions.alpha(0),
                Actions.moveTo((this.startX + this.targetX) * 0.5f, (this.startY + this.targetY) * 0.5f),
                Actions.fadeIn(0.5f),
                Actions.delay(1.7f),
                Actions.fadeOut(0.5f)
        ));
    }

}
