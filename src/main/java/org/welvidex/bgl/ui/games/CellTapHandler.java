package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;

public final class CellTapHandler extends com.badlogic.gdx.scenes.scene2d.utils.ClickListener {
    public final SnakeNLaddersScreen board;
    public final app.game.ChainNode cod;

    public CellTapHandler(app.games2.LudoGameWidget board, app.game.ChainNode cod) {
        this.board = board;
        this.cod = cod;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        SnakeNLaddersScreen board = this.board;
        // Input is ignored unless it is allowed for the current player mask.
        if (!board.canInteract(((app.games.PyramidGame3) board.world).playerMask))
            return;

        board.getStage().Q0(null, null);
        // This handler clears the selection but never cancels hints or resets a selection step.
        board.clearSelection();
        model.BoardGame game = (app.games.PyramidGame3) board.world;
        if (game.hasPawn(cod.index)) {
            board.selectNode(cod);
        } else {
            board.moveToNode(cod);
        }
    }
}
