/*
 * Plays a hint over a row of six pawn toggles: the pawns fade in, the inner four turn one after
 * another, a hand sprite slides in and presses, and a burst of dots marks the press. Every pawn
 * sequence lasts 5.5 s, while the hand finishes at 3.9 s and the dots at 2.4 s.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import app.game2.GameScreen;
import org.welvidex.bgl.ui.widgets.AnimatedToggle;
import org.welvidex.bgl.ui.widgets.TurnPawnAction;

public final class PawnRowWidget extends HintWidget {

    public final AnimatedToggle[] pawns;

    public PawnRowWidget(GameScreen screen, String header, AnimatedToggle hand, AnimatedToggle[] pawns) {
        super(screen, header, hand);
        this.pawns = pawns;
    }

    @Override
    public final void advancePhase() {
        var pawns = this.pawns;
        // Needs at least six pawns; they are laid out 64 px apart from startX, so pawn 3 sits at
        // startX + 192, and they start transparent with only the two end pawns switched on.
        for (int i = 0; i < 6; i++) {
            pawns[i].getColor().a = 0.0F;
            pawns[i].setStateImmediately(i == 0 || i == 5);
            pawns[i].setX(this.startX + i * 64);
            pawns[i].setY(this.startY);
            pawns[i].clearActions();
            if (i == 0) {
                pawns[i].addAction(Actions.sequence(
                        Actions.fadeIn(0.5f),
                        Actions.delay(3.5f),
                        Actions.fadeOut(0.5f),
                        Actions.delay(1.00f)
                ));
            } else if (i == 5) {
                // The last pawn shows at quarter alpha, then snaps to full alpha at 2.0 s, just
                // after the hand press at 1.9 s.
                pawns[i].addAction(Actions.sequence(
                        Actions.alpha(0.25f, 0.5f, Interpolation.fade),
                        Actions.delay(1.5f),
                        Actions.alpha(1f),
                        Actions.delay(2.0f),
                        Actions.alpha(0f, 0.5f, Interpolation.fade),
                        Actions.delay(1)
                ));
            } else {
                // Inner pawn i turns at 2.0 + 0.1·i s (pawn 1 at 2.1 s, pawn 4 at 2.4 s); the
                // following delay shrinks by the same amount, so each sequence still ends at 5.5
                // s.
                TurnPawnAction turnAction = Actions.action(TurnPawnAction.class);
                turnAction.turnRequested = true;
                pawns[i].addAction(Actions.sequence(
                        Actions.fadeIn(0.5f),
                        Actions.delay(1.5f + i * 0.1f),
                        turnAction,
                        Actions.delay(2.0f - i * 0.1f),
                        Actions.fadeOut(0.5f),
                        Actions.delay(1)
                ));
            }
        }

        var hand = this.hand;
        // The hand starts 256 px left of and 128 px below its resting point, appears at 0.7 s,
        // slides in by 1.2 s, squashes to 0.9 height at 1.9 s and recovers in 0.1 s, then fades
        // out from 2.9 s to 3.9 s.
        hand.addAction(Actions.sequence(
                Actions.alpha(0),
                Actions.moveTo(this.targetX + this.handOffsetX - 256, this.targetY + this.handOffsetY - 128),
                Actions.delay(0.7f),
                Actions.parallel(Actions.fadeIn(0.1f),
                        Actions.moveTo(this.targetX + this.handOffsetX, this.targetY + this.handOffsetY, 0.5f, Interpolation.pow2Out)),
                Actions.delay(0.7f),
                Actions.scaleTo(1f, 0.9f),
                Actions.scaleTo(1f, 1.0f, 0.1f),
                Actions.delay(0.9f),
                Actions.fadeOut(1.0f)
        ));
        hand.toFront();

        var dots = this.roundDots;
        // The dots appear at the press moment, 1.9 s, growing to 1.5 times size and turning 45
        // degrees over 0.5 s while fading out from 2.2 s; the scale reset lets each run start from
        // normal size.
        dots.addAction(Actions.sequence(
                Actions.alpha(0),
                Actions.scaleTo(1, 1),
                Actions.moveTo(this.targetX + this.dotOffsetX, this.targetY + this.dotOffsetY),
                Actions.delay(1.9f),
                Actions.parallel(Actions.alpha(1),
                        Actions.scaleTo(1.5f, 1.5f, 0.5f),
                        Actions.rotateBy(45, 0.5f),
                        Actions.delay(0.3f, Actions.fadeOut(0.2f)))
        ));
        dots.toFront();
    }
}
