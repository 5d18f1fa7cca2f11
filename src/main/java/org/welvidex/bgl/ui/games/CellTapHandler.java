/*
 * Handles a tap on one board cell. If the world's active mask passes the screen's flag check, it
 * drops all other touch focus and clears the selection. It then shows the node's moves when the
 * game has a pawn at its index, and otherwise updates shadows for it.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;

public final class CellTapHandler extends com.badlogic.gdx.scenes.scene2d.utils.ClickListener {
    public final SnakeNLaddersScreen board;
    public final app.game.ChainNode cod;

    public CellTapHandler(SnakeNLaddersScreen board, app.game.ChainNode cod) {
        this.board = board;
        this.cod = cod;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        SnakeNLaddersScreen board = this.board;
        if (!board.hasFlag(((app.games.PyramidGame3) board.world).activeMask))
            return;

        board.getStage().cancelTouchFocusExcept(null, null);
        board.clearSelection();
        app.game.PawnGroup game = (app.games.PyramidGame3) board.world;
        if (game.hasPawn(cod.index)) {
            board.addShadowsFor(cod);
        } else {
            board.updateShadowsFor(cod);
        }
    }
}
