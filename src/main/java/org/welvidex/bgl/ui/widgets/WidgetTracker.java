package org.welvidex.bgl.ui.widgets;

import app.game.Cell2;
import app.game.ChainNode;
import app.game.PawnListener;
import app.game.PawnMoveListener;
import app.game.TablePawn;
import com.badlogic.gdx.utils.Array;
import support.NoDelayInputHandler;

/**
 * Places the actors of tracked {@link Cell2} nodes using {@link PawnPosition},
 * and forwards pawn events to its delegates.
 */
public final class WidgetTracker implements PawnListener, PawnMoveListener {

    public final ForwardingListener _listener;
    public final ViewPaneLimits host;
    public final Array<Cell2> targets;
    public final PawnPosition state;
    public InputHandler localCallback;
    public PawnListener localListener;

    public WidgetTracker(ViewPaneLimits host) {
        this.host = host;
        this.state = new PawnPosition();
        this.targets = new Array<>();
        this.localCallback = new NoDelayInputHandler();
        this.localListener = (node, from, to, data) -> updateTarget(node, true, true);
        this._listener = new ForwardingListener(this);
    }

    /**
     * Refresh placement for a single target node.
     *
     * @param node        the target slot
     * @param updateTable whether to animate the move
     * @param skipSpread  passed on to the position update when animating
     */
    public final void updateTarget(Cell2 node, boolean updateTable, boolean skipSpread) {
        PawnActor card = (PawnActor) node.payload;
        // Nodes without an actor payload are skipped.
        if (card == null) return;
        // bind fills state for this node before the actor is moved.
        host.bind(node, state);
        float angle = 0f;
        // An angle is picked only for animated moves; otherwise it stays 0.
        if (updateTable && localCallback != null)
            angle = localCallback.pick(node, state);
        if (updateTable) {
            // onTouch runs only when moveActorTo reports a move, using the same 0.5 s duration and
            // angle.
            if (state.moveActorTo(card, 0.5f, skipSpread, angle) && localCallback != null)
                localCallback.onTouch(card.card, angle, 0.5f);
        } else {
            // Non-animated placement uses zero duration and no spread skipping.
            state.moveActorTo(card, 0f, false, angle);
        }
    }

    /**
     * Apply {@link #updateTarget(Cell2, boolean, boolean)} to all tracked nodes.
     */
    public final void updateAll(boolean updateTable, boolean skipSpread) {
        Array<Cell2> targets = this.targets;
        for (int i = 0, size = targets.size; i < size; i++) {
            updateTarget(targets.get(i), updateTable, skipSpread);
        }
    }

    @Override
    public final void onPawnEvent(ChainNode key, int event, int value, Object payload) {
        localListener.onPawnEvent(key, event, value, payload);
    }

    @Override
    public final void onMoved(TablePawn key, float duration, float x, float y) {
        _listener.onMoved(key, duration, x, y);
    }
}
