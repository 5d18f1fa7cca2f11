/*
 * Applies Sudoku moves that pack a row, a column and a value into one int, read back with extract
 * indexes 0, 1 and 2. In mode 0 the value replaces the low five bits of the cell, and then every
 * cell's valueAt is compared with board.board.getValue. A full match adds a timer4 entry and
 * commits with 1; otherwise the board is only marked dirty. Other modes flip a note bit at
 * position 5 + value and leave the value bits alone.
 */
package app.games;

import app.game.BitLayout;
import app.game.FieldSlot;
import app.game.ObservedIntArray;

// Move handler for a Sudoku:
// mode 0 sets a cell value, other modes toggle a note stored as a bit above the value
public final class BoardMoveHandler extends FieldSlot {
    public final int mode;
    public final SudokuGame board;

    public BoardMoveHandler(SudokuGame game, BitLayout layout, int mode) {
        super(layout, 4, 4, 4);
        this.mode = mode;
        this.board = game;
    }

    @Override
    public int withValues3(int v, int b, int r) {
        // Both branches make the same call, so the mode changes how a move is applied but not how
        // it is encoded.
        switch (mode) {
            case 0:	return super.withValues3(v, b, r);
            default: 	return super.withValues3(v, b, r);
        }
    }

    @Override
    public void clearSlot(int slot) {
        switch (mode) {
            case 0: {
                int i = extract(slot, 0);
                int x = extract(slot, 1);
                int v = extract(slot, 2);
                int index = board.index(i, x);
                ObservedIntArray cells = board.cells;
                // Bits 5 and up, which hold the notes, are kept and the low five bits are
                // replaced. For example, a cell holding 99 (96 + 3) set to value 7 becomes 7 | (99
                // & ~31) = 7 | 96 = 103.
                cells.setIfChanged(index, v | (cells.values[index] & ~31));
                boolean solved = true;
                SudokuGame board = this.board;
                for (i = 0; i < board.side; ++i) {
                    for (x = 0; x < board.side; ++x) {
                        // The result is combined with &= rather than returned early, so every cell
                        // is checked even after the first mismatch.
                        solved &= board.valueAt(i, x) == board.board.getValue(i, x);
                    }
                }
                if (solved) {
                    board.timer4.addValue(0, 0, true);
                    board.commit(1);
                } else {
                    board.setDirty(true);
                }
                break;
            }
            default: {
            	int i = extract(slot, 0);
                int x = extract(slot, 1);
                int v = extract(slot, 2);
                int index = board.index(i, x);
                ObservedIntArray cells = board.cells;
                int v0 = cells.values[index];
                // XOR toggles the note, so applying the same move twice restores the cell. For
                // value 3 the flipped bit is 1 << 8 = 256.
                cells.setIfChanged(index, v0 ^ (1 << (5 + v)));
                board.setDirty(true);
                break;
            }
        }
    }

    /** Same as withValues3: the move for row, column and value. */
    public final int encode(int row, int col, int value) {
        return withValues3(row, col, value);
    }
}
