/*
 * Decides whether a dragged NainJauneBoard node is accepted. Nodes that are not movable always
 * pass. Movable ones pass only while the board holds the world's active mask and the node's slot
 * has its bit set.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.utils.Array;
import app.games.BearOffSearch;
import app.game.CellUtil;
import app.game.ChainNode;
import org.welvidex.bgl.ui.widgets.ActorFilter;

public final class PileDropFilter implements ActorFilter {
    public final NainJauneBoard owner;

    public PileDropFilter(NainJauneBoard board) {
        owner = board;
    }

    @Override
    public boolean accepts(ChainNode dragNode, Array path) {
        if (!CellUtil.isMovable(dragNode)) return true;
        if (!owner.hasFlag(((BearOffSearch) owner.world).activeMask)) {
            return false;
        }

        BearOffSearch search = (BearOffSearch) owner.world;
        int slotId = search.firstLayer.slotOf(dragNode.index);
        // Slots from firstPoints[7] upward are refused. Other slots test bit (slot -
        // firstPoints[0]) of activeMask, so slot firstPoints[0] + 2 passes when the bit worth 4 is
        // set.
        return slotId < BearOffSearch.firstPoints[7] && (1 << (slotId - BearOffSearch.firstPoints[0]) & search.activeMask) != 0;
    }
}
