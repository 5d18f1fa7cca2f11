/*
 * Handles sudoku screen clicks, with the action code given at construction choosing the work: 0
 * for keypad tiles named by their integer user object, 1 for updating the selected empty cell's
 * candidate marks, 2 for applying a number, 3 for selecting a cell, any other code for clearing
 * the selection. The hint tile and action 1 both copy the player's entries into game.board, run
 * its candidate routines, then reset every non-fixed cell of game.board to 0. Only after that do
 * they act through game.moves or game.candidates, passing results that hasChanged accepts to
 * setZoomMode.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.IntArray;
import app.games.BitMaskState;
import app.games.SudokuBoard;
import app.games.SudokuGame;
import app.games2.BoardWidget;
import app.games2.SymbolCellFactory;

public final class BoardClickListener6 extends ClickListener
{
    public final int action;
    public final BoardWidget board;

    public BoardClickListener6(BoardWidget board, int action)
    {
        this.action = action;
        this.board = board;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y)
    {
        switch (action)
        {
            case 0 -> {
                event.handle();
                board.soundManager.playClick();
                // Tile codes: -2 calls applyNumber(-1), -1 asks for a hint, 0 places 0 and
                // positive values place that digit; codes below -2 do nothing.
                int tile = (int) event.getListenerActor().getUserObject();
                if (tile == -2)
                {
                    board.applyNumber(-1);
                }
                else if (tile == -1)
                {
                    SudokuGame game = (SudokuGame)board.world;
                    int side = game.side;
                    int cellCount = side * side;
                    IntArray solutionPath = new IntArray(cellCount);

                    // Cells are visited in shuffled order, so ties are settled at random; index i
                    // is column i % side and row i / side, e.g. with side 9 index 23 is column 5,
                    // row 2.
                    for (int skip = 0; skip < cellCount; ++skip) {
                        solutionPath.add(skip);
                    }

                    solutionPath.shuffle();

                    // A filled cell holding a wrong value is corrected first
                    for (int skip = 0; skip < solutionPath.size; ++skip) {
                        int index = solutionPath.get(skip);
                        int col = index % side;
                        int row = index / side;
                        int value = game.valueAt(col, row);
                        // A cell counts when the player's value is nonzero and differs from
                        // game.board's value there, and that board value is then written through
                        // moves.withValues3.
                        if (value == 0 || value == game.board.getValue(col, row)) {
                            continue;
                        }
                        int result = game.moves.withValues3(col, row, game.board.getValue(col, row));
                        if (game.hasChanged(result)) {
                            // The penalty is capped at 1500 and never takes timer value 0 below
                            // zero: a value of 1000 gets -1000, a value of 5000 gets -1500.
                            game.timer4.addValue(0, Math.max(-1500, -game.timer4.getValue(0)), false);
                            board.setZoomMode(result, true, false);
                            board.cells[col][row].pulseChildren();
                        }
                        // Returns after the first such cell even if hasChanged rejected the move,
                        // so one click handles one cell and skips the search below.
                        return;
                    }

                    // Copies each nonzero entry of a non-fixed cell into game.board so the search
                    // works from the current grid; the reset loop after it undoes this.
                    for (int col = 0; col < game.side; ++col) {
                        for (int row = 0; row < game.side; ++row) {
                            if (!game.isFixed(col, row) && game.valueAt(col, row) != 0) {
                                game.board.setValue(col, row, game.valueAt(col, row));
                            }
                        }
                    }

                    SudokuBoard sudokuBoard = game.board;
                    int boardSide = sudokuBoard.size;
                    int boardCells = boardSide * boardSide;
                    IntArray candidatePath = new IntArray(boardCells);

                    for (int i = 0; i < boardCells; ++i) {
                        candidatePath.add(i);
                    }

                    candidatePath.shuffle();
                    sudokuBoard.refreshCandidates();
                    int found = -1;

                    // Applies solving techniques one after another until a cell with a single candidate shows up
                    search:
                    for (int phase = 0; phase < 6; ++phase) {
                        BitMaskState[][] cells = sudokuBoard.cells;
                        switch (phase) {
                            // Phases 0 to 4 each add one technique, run with argument 1, to what
                            // earlier phases did, then scan for an idle cell with exactly one
                            // candidate bit left. Phase 5 takes the first idle cell in shuffled
                            // order whatever its candidates, so found stays -1 only when no cell
                            // is idle.
                            case 0 -> sudokuBoard.removePeerValues(1);
                            case 1 -> sudokuBoard.applyHiddenSingles(1);
                            case 2 -> sudokuBoard.applyNakedPairs(1);
                            case 3 -> sudokuBoard.eliminateHiddenSubsets(1);
                            case 4 -> sudokuBoard.applyNakedTriples(1);
                            default -> {
                                for (int i = 0; i < candidatePath.size; ++i) {
                                    int index = candidatePath.get(i);
                                    if (cells[index % boardSide][index / boardSide].isIdle()) {
                                        found = index;
                                        break search;
                                    }
                                }
                            }
                        }

                        for (int i = 0; i < candidatePath.size; ++i) {
                            int index = candidatePath.get(i);
                            BitMaskState cell = cells[index % boardSide][index / boardSide];
                            // A remaining mask such as 0b000010000 has a single bit set, which
                            // marks a single candidate.
                            if (cell.isIdle() && Integer.bitCount(cell.remaining) == 1) {
                                found = index;
                                break search;
                            }
                        }
                    }

                    // Runs whether or not a cell was found, leaving every non-fixed cell of
                    // game.board at 0 again.
                    for (int col = 0; col < game.side; ++col) {
                        for (int row = 0; row < game.side; ++row) {
                            if (!game.isFixed(col, row)) {
                                game.board.setValue(col, row, 0);
                            }
                        }
                    }

                    if (found >= 0) {
                        int selectedCol = found % side;
                        int selectedRow = found / side;
                        if (board.numberPad.isVisible()) {
                            board.updateButtons();
                        }

                        board.selectCell(null);
                        board.selectCell(board.cells[selectedCol][selectedRow]);
                        // Same capped 1500 penalty as for a corrected cell.
                        int result = game.moves.withValues3(selectedCol, selectedRow, game.board.getValue(selectedCol, selectedRow));
                        if (game.hasChanged(result)) {
                            game.timer4.addValue(0, Math.max(-1500, -game.timer4.getValue(0)), false);
                            board.setZoomMode(result, true, false);
                            CellFrame cell = board.cells[selectedCol][selectedRow];
                            BoardWidget widget = cell.game;
                            // A temporary digit showing game.board's value at the cell is laid
                            // over it.
                            int solved = ((SudokuGame)widget.world).board.getValue(cell.column, cell.row);
                            Actor solvedDigit = ((SymbolCellFactory)widget.tileFactory).createCell(solved, 1);
                            solvedDigit.setSize(cell.getWidth(), cell.getHeight());
                            // It starts green and fully transparent, fades in over 0.4 s, holds
                            // 0.4 s, blinks four times in 0.05 s steps, then removes itself, about
                            // 1.2 s in all.
                            solvedDigit.setColor(0.0F, 1.0F, 0.0F, 0.0F);
                            SequenceAction seq = Actions.sequence(Actions.fadeIn(0.4F, Interpolation.pow2Out), Actions.delay(0.4F), Actions.repeat(4, Actions.sequence(Actions.delay(0.05F), Actions.show(), Actions.delay(0.05F), Actions.hide())), Actions.removeActor());
                            solvedDigit.addAction(seq);
                            cell.addActor(solvedDigit);
                        }
                    }
                }
                else if (tile == 0)
                {
                    BoardWidget.placeValue(board, 0);
                }
                else if (tile > 0)
                {
                    BoardWidget.placeValue(board, tile);
                }
            }
            case 1 -> {
                event.handle();
                board.soundManager.playClick();
                CellFrame selectedCell = board.selectedCell;
                if (selectedCell == null) {
                    return;
                }

                SudokuGame game = (SudokuGame)board.world;
                // Only an empty selected cell is updated; its 10-point penalty is capped the same
                // way so the timer stays at or above zero.
                if (game.valueAt(selectedCell.column, selectedCell.row) == 0)
                {
                    game.timer4.addValue(0, Math.max(-10, -game.timer4.getValue(0)), false);
                    CellFrame cell = board.selectedCell;
                    int col = cell.column;
                    int row = cell.row;
                    int idx = game.index(col, row);
                    // Bits above the lowest six of the stored cell value serve as the old
                    // candidate mask, bit n standing for digit n + 1 as the loop below reads them.
                    int oldCand = game.cells.values[idx] >>> 6;

                    for (int n = 0; n < game.side; ++n) {
                        for (int m = 0; m < game.side; ++m) {
                            if (!game.isFixed(n, m) && game.valueAt(n, m) != 0) {
                                game.board.setValue(n, m, game.valueAt(n, m));
                            }
                        }
                    }

                    SudokuBoard sudokuBoard = game.board;
                    sudokuBoard.refreshCandidates();
                    sudokuBoard.removePeerValues(0);
                    // newCand is the cell's remaining mask after refreshCandidates and
                    // removePeerValues(0), taken before the board is reset.
                    int newCand = sudokuBoard.cells[col][row].remaining;

                    for (int n = 0; n < game.side; ++n) {
                        for (int m = 0; m < game.side; ++m) {
                            if (!game.isFixed(n, m)) {
                                game.board.setValue(n, m, 0);
                            }
                        }
                    }

                    // XOR keeps the digits that differ: old 0b101 (digits 1 and 3) and new 0b110
                    // (digits 2 and 3) give 0b011, so withValues3 is called for digits 1 and 2
                    // only.
                    int changed = oldCand ^ newCand;

                    for (int n = 0; n < game.side; ++n) {
                        if ((changed & 1 << n) != 0) {
                            int result = game.candidates.withValues3(col, row, n + 1);
                            if (game.hasChanged(result)) {
                                board.setZoomMode(result, true, false);
                            }
                        }
                    }
                }
            }
            case 2 -> {
                board.soundManager.playClick();
                event.handle();
                // The user object must be an Integer, and it goes straight to applyNumber.
                int v = (Integer)event.getListenerActor().getUserObject();
                board.applyNumber(v);
            }
            case 3 -> {
                event.handle();
                board.soundManager.playClick();
                // The listener's actor is taken to be the CellFrame to select.
                board.selectCell((CellFrame)event.getListenerActor());
            }
            default -> {
                // Any other action value clears the selection, only when no cell or button
                // handled the click.
                if (!event.isHandled()) {
                    board.soundManager.playClick();
                    board.selectCell(null);
                }
            }
        }
    }
}
