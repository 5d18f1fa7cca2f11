/*
 * Filters moves per pawn: the win slot is always rejected, move heads pass only when their pawn is
 * the given node, and every other head passes.
 */
package org.welvidex.bgl.ui.games;

import app.games.ReserveCardPlayer;
import app.game.ChainNode;
import org.welvidex.bgl.ui.widgets.IndexedFilter;

public final class TileAcceptFilter implements IndexedFilter {
    public final KingsCornerWidget owner;

    public TileAcceptFilter(KingsCornerWidget owner) {
        this.owner = owner;
    }

    @Override
    public final boolean accept(ChainNode p, int head) {
        ReserveCardPlayer g = (ReserveCardPlayer) owner.world;
        if (head == g.winSlot) {
            return false;
        } else if (g.codec.isMove(head)) {
            return (g.codec.getPawn(head) == p);
        }
        return true;
    }
}
