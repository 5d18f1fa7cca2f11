/*
 * Relays pawn moves to a WidgetTracker: when the moved pawn is a Cell2, onMoved calls updateTarget
 * with both flags true and ignores the timing and rotation arguments.
 */
package org.welvidex.bgl.ui.widgets;

import app.game.Cell2;
import app.game.PawnMoveListener;
import app.game.TablePawn;

public final class ForwardingListener implements PawnMoveListener {

    public final WidgetTracker target;

    public ForwardingListener(final WidgetTracker target) {
        this.target = target;
    }

    @Override
    public void onMoved(final TablePawn self, final float timeSpan, final float rotationAngle, final float elapsed) {
        if (self instanceof Cell2) {
            target.updateTarget(self, true, true);
        }
    }

}
