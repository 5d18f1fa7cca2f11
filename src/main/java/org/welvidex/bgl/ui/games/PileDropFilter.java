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
        if (!owner.hasFlag(((BearOffSearch) owner.game).flags)) {
            return false;
        }

        BearOffSearch search = (BearOffSearch) owner.game;
        int slotId = search.state.slotOf(dragNode.index);
        return slotId < BearOffSearch.FIRST_POINTS[7] && (1 << (slotId - BearOffSearch.FIRST_POINTS[0]) & search.flags) != 0;
    }
}
