package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import app.game.ChainNode;
import app.games.CaptureSolitaire;

public final class GameSession extends org.welvidex.bgl.ui.widgets.SpriteActor2 {
    public final StandardBoardActor board;

    public GameSession(StandardBoardActor board, ChainNode node, AtlasRegion stack) {
        super(node, stack);
        this.board = board;
    }

    @Override
    public final void select() {
        // Selecting and moving both do nothing while the node's cell value is reserved.
        if (CaptureSolitaire.isReserved(((CaptureSolitaire) board.world).state.valueAt(node.move)))
            return;
        super.select();
    }

    @Override
    public final void moveTo(int time) {
        if (CaptureSolitaire.isReserved(((CaptureSolitaire) board.world).state.valueAt(node.move)))
            return;
        super.moveTo(time);
    }

}
