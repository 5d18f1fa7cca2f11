package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;

/**
 * Click handler for one board cell.
 */
public final class CellClickHandler extends com.badlogic.gdx.scenes.scene2d.utils.ClickListener {

    public final LevelMapWidget board;
    public final app.game.ChainNode cod;

    public CellClickHandler(LevelMapWidget board, app.game.ChainNode cod) {
        this.board = board;
        this.cod = cod;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        LevelMapWidget board = this.board;
        // Clicks are ignored unless the board allows input for the current player mask.
        if (!board.hasFlag(((app.games.KlotskiBoard) board.world).activeMask))
            return;

        // Any running hint is cancelled and the selection is cleared before the new click is
        // handled.
        board.soundManager.playClick();
        board.getStage().cancelTouchFocusExcept(null, null);
        board.clearShadowActors();
        app.game.PawnGroup game = (app.games.KlotskiBoard) board.world;
        if (game.hasPawn(cod.index)) {
            // selectionStep is reset to 0 before a pawn's moves are shown; a cell without moves
            // is pulsed instead.
            board.pendingCount = 0;
            board.addShadowsFor(cod);
        } else {
            board.updateShadowsFor(cod);
        }
    }
}
