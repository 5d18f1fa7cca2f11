/*
 * Maps touch coordinates to cell indices, and cell indices to draw points, for several board
 * geometries. findIndex, fetchPoint, isSelected, getBoundsRect and getCenter each switch on
 * variant. A value with no case of its own falls to their default branches: 10 cells of 256 for
 * hit tests, a 3-wide grid of 256 for points, and 800x800 bounds. getPointCount reports one point
 * for every cell in every variant.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import app.games.CaptureSolitaire;
import app.games.ScoreBoardState;
import app.games.TicTacToeBoard;
import org.welvidex.bgl.ui.widgets.AbstractHitTester;
import layout.Alignment;

/**
 * Hit tester whose geometry is chosen by which constructor ran: TicTacToeBoard gives 3, Alignment 2,
 * no argument 0, Object 1, or an explicit int.
 */
public final class BoardLayout extends AbstractHitTester {

    /**
     * The field is public and mutable. Changing it after construction switches the geometry of
     * every method at once.
     */
    public int variant;

    public BoardLayout(int variant) {
        this.variant = variant;
    }

    /**
     * The argument is never read; only the overload chosen sets variant.
     */
    public BoardLayout(TicTacToeBoard board) {
        variant = 3;
    }

    public BoardLayout(Alignment alignment) {
        variant = 2;
    }

    public BoardLayout() {
        variant = 0;
    }

    public BoardLayout(Object marker) {
        variant = 1;
    }

    @Override
    public int findIndex(float x, float y) {
        switch (variant) {
            case 2: {
                // Cells are 64 wide after a 64 margin, so x=200 gives column 2. The value is
                // floored, so the margin gives -1 and only x from 64 to below 128 gives column 0.
                int col = (int) Math.floor((x - 64) / 64);
                // Rows follow the same 64 margin and 64 pitch as the columns.
                int row = (int) Math.floor((y - 64) / 64);
                // The margin's -1, and anything past the grid, returns -1 instead of an index.
                return ScoreBoardState.isValidCell(col, row) ? ScoreBoardState.cellIndex(col, row) : -1;
            }
            case 0:
                // Variant 0 tests 25 cells of 256, the 5-wide grid that fetchPoint lays out.
                return hitTest(x, y, 25, 256, 256);
            case 1:
                // Variant 1 tests 17 * 17 = 289 cells of 64.
                return hitTest(x, y, 17 * 17, 64, 64);
            default:
                return hitTest(x, y, 10, 256, 256);
        }
    }

    @Override
    public void fetchPoint(int cellIndex, int pointIndex, Vector2 point) {
        switch (variant) {
            case 1:
                // Integer division gives the row. It is stored as a float so that dy / 2 shifts
                // each row by half a cell. For cell 18, dy is 1, x is -91.5 + 1.5 * 26.327171 ≈
                // -52.01, and y is 64.8.
                float dy = cellIndex / 17;
                point.x = -91.5f + (cellIndex % 17 + dy / 2) * 26.327171f;
                point.y = 42 + 22.8f * dy;
                break;
            case 2:
                // Index 64 writes nothing, so point keeps its old value. isSelected also rejects
                // 64 for this variant.
                if (cellIndex != 64) {
                    // The low three bits give the column and the next three give the row. Cell 19
                    // is column 3, row 2, with point (160, 96).
                    int col = cellIndex & 7;
                    int row = (cellIndex >> 3) & 7;
                    point.set(64 * col - 32, 64 * row - 32);
                }
                break;
            case 0:
                // The two reserved cells lay their points in a line, 80 apart (32 * 2.5) by
                // pointIndex. The first runs right from (0, -108). The second runs left from
                // (1152, 1260).
                if (cellIndex == CaptureSolitaire.RESERVED_CELLS[0]) {
                    point.set(32 * 2.5f * pointIndex, -108);
                } else if (cellIndex == CaptureSolitaire.RESERVED_CELLS[1]) {
                    point.set(1280 - 32 * 2.5f * pointIndex - 128, 1260);
                } else {
                    // Cell 7 falls in column 2, row 1, giving (576, 320).
                    point.set((cellIndex % 5) * 256 + 64, (cellIndex / 5) * 256 + 64);
                }
                break;
            default:
                // Only selected cells get a point. Cell 4 gives (384, 384); the others leave point
                // unchanged.
                if (isSelected(cellIndex)) {
                    point.set((cellIndex % 3) * 256 + 128, (cellIndex / 3) * 256 + 128);
                }
                break;
        }
    }

    @Override
    public int getPointCount(int cellIndex) {
        return 1;
    }

    @Override
    public boolean isSelected(int cellIndex) {
        switch (variant) {
            case 0:
                return true;
            case 1:
                return true;
            case 2:
                return cellIndex != 64;
            case 3:
                int[] rows = TicTacToeBoard.rowLevels;
                // Variant 3 rejects the two cells listed in rowLevels and accepts all others.
                return !(cellIndex == rows[0] || cellIndex == rows[1]);
        }
        return true;
    }

    @Override
    public Rectangle getBoundsRect() {
        switch (variant) {
            case 2:
                return new Rectangle(0, 0, 544, 544);
            case 0:
                // Variant 0's bounds start 32 units up, not at the origin.
                return new Rectangle(0, 32, 1312, 1440);
            case 1:
                return new Rectangle(0, 0, 416, 416);
            default:
                return new Rectangle(0, 0, 800, 800);
        }
    }

    @Override
    public Vector2 getCenter() {
        switch (variant) {
            case 2:
                return new Vector2(544, 544);
            case 0:
                return new Vector2(1312, 1440);
            case 1:
                return new Vector2(416, 416);
            default:
                return new Vector2(800, 800);
        }
    }
}
