package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.utils.Array;

/**
 * Accepts only nodes lying in the slot right after the lowest set bit of the game's player mask.
 */
public final class NextValueFilter implements org.welvidex.bgl.ui.widgets.ActorFilter {

    public final DominoGameScreen owner;

    public NextValueFilter(DominoGameScreen owner) {
        this.owner = owner;
    }

    @Override
    public final boolean accepts(app.game.ChainNode node, Array array) {
        org.welvidex.bgl.ui.widgets.BoardWidget widget = this.owner;
        // Once the game is over, every node is rejected.
        if (((app.games.PuzzleGame) widget.world).hasStage()) return false;
        app.game.SyncState game = widget.world;
        // For example, mask 0b100 gives 2, so only slot 3 is accepted; a zero mask gives 32, which
        // selects slot 33.
        int target = Integer.numberOfTrailingZeros(((app.games.PuzzleGame) game).activeMask);
        return ((app.games.PuzzleGame) game).firstLayer.slotOf(node.index) == target + 1;
    }
}
