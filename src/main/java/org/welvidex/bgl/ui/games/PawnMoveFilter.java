package org.welvidex.bgl.ui.games;

import app.game.ChainNode;
import app.game.PawnGroup;
import org.welvidex.bgl.ui.widgets.IndexedFilter;

/**
 * Drag filter of the card boards: a dragged card tries only the pawn moves that start from that
 * card.
 */
public final class PawnMoveFilter implements IndexedFilter {
    public final PawnGroup game;

    public PawnMoveFilter(PawnGroup game) {
        this.game = game;
    }

    @Override
    public boolean accept(ChainNode node, int move) {
        return game.slotView.isMove(move) && game.slotView.getPawn(move) == node;
    }
}
