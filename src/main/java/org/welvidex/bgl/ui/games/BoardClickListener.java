/*
 * Maps a click to a 48-unit cell of the board's MinesweeperGame2 and acts along one of three
 * paths. A flagged cell whose count matches its marked neighbours acts on every unmarked
 * neighbour. A click while paused2 is set goes through revealExplorer, and any other unmarked cell
 * goes through flagExplorer. Each path passes the explorer's index to hasChanged and, when that
 * holds, to setZoomMode.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;

public final class BoardClickListener extends com.badlogic.gdx.scenes.scene2d.utils.ClickListener {
    public final AbstractExplosionBoard board;

    public BoardClickListener(app.games2.TrainBoard board) {
        this.board = board;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        AbstractExplosionBoard board = this.board;
        if (!board.hasFlag(board.world.activeMask)) return;
        board.getStage().cancelTouchFocusExcept(null, null);

        // Negative coordinates leave a negative remainder and end the click here, e.g. x = -10
        // gives localX = -10.
        float localX = x % 48f, localY = y % 48f;
        if (localX < 0 || localX >= 48f || localY < 0 || localY >= 48f) return;

        // Column and row come from the 48-unit pitch, e.g. x = 100, y = 30 gives c = 2, r = 0.
        int c = (int) (x / 48f), r = (int) (y / 48f);
        app.games.MinesweeperGame2 spec = (app.games.MinesweeperGame2) board.world;
        if (!spec.inBounds(r, c)) return;
        if (spec.isFlagged(r, c)) {
            app.games.MinesweeperGame2 g = spec;
            int idx = g.index(r, c);
            // The low four bits of the cell value are the count that the marked neighbours are
            // compared against below.
            int neighbourBombs = g.cells.values[idx] & 0xf;
            // A count of zero has no neighbours to resolve, so the click only toggles paused2.
            if (neighbourBombs == 0) {
                board.soundManager.playSystemClick();
                board.paused2 = !board.paused2;
                return;
            }

            int neighboursFlagged = 0;
            for (int k = 0; k < 8; k++) {
                var n = app.games.MinesweeperGame2.NEIGHBOUR_OFFSETS[k];
                int nx = n[0] + c, ny = n[1] + r;
                if(spec.inBounds(ny, nx) && spec.hasMark(ny, nx)) {
                    neighboursFlagged++;
                }
            }

            // Neighbours are acted on only when the marked neighbours exactly equal the count;
            // otherwise the zoom listener is cleared.
            if (neighboursFlagged != neighbourBombs) {
                board.setZoomListener(null);
                return;
            }

            boolean first = true;
            // Offsets outside the board are skipped, and soundEnd plays once per click, on the
            // first neighbour whose index passes hasChanged.
            for (int k = 0; k < 8; k++) {
                var n = app.games.MinesweeperGame2.NEIGHBOUR_OFFSETS[k];
                int nx = n[0] + c, ny = n[1] + r;
                if(spec.inBounds(ny, nx) && !spec.hasMark(ny, nx)) {
                    int index = spec.flagExplorer.withValue(ny, nx);
                    if(spec.hasChanged(index)) {
                        if(first) {
                            board.soundManager.playSound(board.soundEnd);
                            first = false;
                        }

                        board.setZoomMode(index, true, false);
                    }
                }
            }
        } else if (board.paused2) {
            int index = spec.revealExplorer.withValue(r, c);
            if (spec.hasChanged(index)) {
                board.soundManager.playSound(board.soundAlert);
                board.setZoomMode(index, true, false);
            }
        } else {
            if (!spec.hasMark(r, c)) {
                int index = spec.flagExplorer.withValue(r, c);
                if (spec.hasChanged(index)) {
                    // On revision 0 with the fast.start option on, the first successful pick also
                    // flips paused2.
                    if (spec.getRevision() == 0 && spec.spec.options.getBoolean("fast.start", false)) {
                        board.paused2 = !board.paused2;
                    }
                    board.soundManager.playSound(board.soundEnd);
                    board.setZoomMode(index, true, false);
                }
            }
        }
    }
}
