package org.welvidex.bgl.ui.games;

import app.games.ScoreBoardState;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.IntArray;

/**
 * A tap on the reversi board (BoardTileClickListener's role on AbstractGameBoard2): plays the legal
 * move on the tapped square; off the local turn it only plays the click sound, and a tap with no
 * move there clears the selection.
 */
public final class ReversiTapListener extends ClickListener {

    public final AbstractGameBoard2 board;

    public ReversiTapListener(AbstractGameBoard2 board) {
        this.board = board;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        final AbstractGameBoard2 board = this.board;
        final ScoreBoardState game = (ScoreBoardState) board.world;
        if (!board.hasFlag(game.activeMask)) {
            board.soundManager.playSound(board.clickSound);
            return;
        }
        final int square = board.pickShadowIndex(x, y);
        // Moves are recomputed so the list matches the current position.
        game.updateMoves();
        final IntArray moves = game.moves;
        for (int i = 0, n = moves.size; i < n; i++) {
            final int move = moves.get(i);
            if (move != game.passMove && game.slotView.getTarget(move) == square) {
                board.setZoomMode(move, true, false);
                return;
            }
        }
        board.setZoomListener(null);
    }
}
