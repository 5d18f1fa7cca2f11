/*
 * Resolves a click to a shadow index through pickShadowIndex. It then zooms on the first changed
 * TicTacToeBoard index whose mapped slot is active and targets that shadow index. If none matches,
 * the zoom listener is cleared.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.IntArray;

public final class ItemClickListener extends com.badlogic.gdx.scenes.scene2d.utils.ClickListener {
    public final BoardPanel board;

    public ItemClickListener(BoardPanel board) {
        this.board = board;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        BoardPanel board = this.board;
        // While inactive, the click still plays the system click sound but does nothing else.
        if (!board.hasFlag(board.world.activeMask)) {
            board.soundManager.playSystemClick();
            return;
        }

        final int clickedIndex = board.pickShadowIndex(x, y);
        final app.games.TicTacToeBoard spec = (app.games.TicTacToeBoard) board.world;
        spec.flush();
        final IntArray changed = spec.changed;
        for(var i = 0; i < changed.size; i++) {
            var idx = changed.get(i);
            if(spec.slotView.isActive(spec.mapIndex(idx))
                    && spec.slotView.getTarget(spec.mapIndex(idx)) == clickedIndex) {
                board.setZoomMode(idx, true, false);
                return;
            }
        }

        board.setZoomListener(null);
    }
}
