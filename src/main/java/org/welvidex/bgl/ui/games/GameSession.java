package org.welvidex.bgl.ui.games;

import assets.AnimationSet;
import app.game.ChainNode;
import app.games.CaptureSolitaire;

public final class GameSession extends org.welvidex.bgl.ui.widgets.SpriteActor2 {
    public final StandardBoardActor board;

    public GameSession(StandardBoardActor board, ChainNode node, AnimationSet stack) {
        super(node, stack);
        this.board = board;
    }

    @Override
    public final void select() {
        // Selecting and moving both do nothing while the node's cell value is reserved.
        if (CaptureSolitaire.isReserved(((CaptureSolitaire) board.game).state.valueAt(node.move)))
            return;
        super.select();
    }

    @Override
    public final void moveTo(int time) {
        if (CaptureSolitaire.isReserved(((CaptureSolitaire) board.game).state.valueAt(node.move)))
            return;
        super.moveTo(time);
    }

}
