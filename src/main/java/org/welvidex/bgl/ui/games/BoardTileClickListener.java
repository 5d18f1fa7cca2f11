/*
 * Plays a move chosen by tapping a side board: when the turn's flag is set, it refreshes the legal
 * moves and plays the first one whose position is occupied on the tapped side, or else clears the
 * selection.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.IntArray;

public final class BoardTileClickListener extends ClickListener {

    public final SideBoardView board;

    public BoardTileClickListener(view.SideBoard board) {
        this.board = board;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        SideBoardView board = this.board;
        // When the flag for the current turn is not set, the tap only plays the click sound.
        if (!board.hasFlag(((rules.SideGame) board.model).turn)) {
            board.clickSound.play();
            return;
        }

        int side = board.sideAt(x, y);
        final engine.GameModel model = (rules.SideGame) board.model;

        // updateMoves runs before model.moves is read, so the scan sees the list it fills.
        model.updateMoves();
        IntArray pm = model.moves;
        // The first match in list order wins: if moves 5 and 9 both start on the tapped side, 5 is
        // played and 9 is never checked.
        for (int i = 0, n = pm.size; i < n; i++) {
            final int f = pm.get(i);
            if (((rules.SideGame) board.model).positions.isOccupied(f) && ((rules.SideGame) board.model).positions.sideOf(f) == side) {
                board.playMove(f, true, false);
                return;
            }
        }

        //All failed
        board.setSelection(null);
    }

}
