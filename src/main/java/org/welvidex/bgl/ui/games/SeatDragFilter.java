package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.utils.Array;
import app.game.ChainNode;
import app.game.PawnGroup;
import app.games.SolitaireGame;
import org.welvidex.bgl.ui.widgets.ActorFilter;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;

/**
 * Drag filter of animal war and memory (kind 13): a card is dragged, as it is tapped, only for a
 * playable seat: in animal war the seat whose column holds it, in memory the seat to play.
 */
public final class SeatDragFilter implements ActorFilter {
    public final AnimatedGroup board;

    public SeatDragFilter(AnimatedGroup board) {
        this.board = board;
    }

    @Override
    public boolean accepts(ChainNode dragNode, Array path) {
        PawnGroup game = (PawnGroup) board.world;
        int column = game.firstLayer.slotOf(dragNode.index) - SolitaireGame.columnIndexes[0];
        int seats = game instanceof SolitaireGame && column >= 0 ? 1 << column : game.activeMask;
        return path.size > 0 && board.hasFlag(seats);
    }
}
