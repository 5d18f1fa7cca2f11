package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import app.games.DraughtsGame;
import app.games.KlotskiBoard;
import org.welvidex.bgl.ui.widgets.AbstractHitTester;
import app.math.CapacityMath;

/**
 * Hit-testing and positioning layout for two games:
 * <ul>
 *   <li>type 0 – Draughts: square grid whose size depends on the variant</li>
 *   <li>type 1 – KlotskiBoard: fixed layout of 28 cells with stacks along the top and bottom edges</li>
 * </ul>
 */
public final class BoardLayout3 extends AbstractHitTester {

    public final int layoutType; // 0=Draughts, 1=Klotski
    /** Type 0: number of cells per board side; type 1: index of the first side. */
    public final int sideIndex;
    /** Type 0: number of pieces per player; type 1: index of the other side. */
    public final int oppositeIndex;

    /** Constructor for Klotski board (layoutType=1): flipped swaps the two side indices. */
    public BoardLayout3(boolean flipped) {
        // flipped swaps which stack index is used on each edge in fetchPoint.
        this.layoutType = 1;
        if (flipped) {
            this.sideIndex = 1;
            this.oppositeIndex = 0;
        } else {
            this.sideIndex = 0;
            this.oppositeIndex = 1;
        }
    }

    /** Constructor for Draughts board (layoutType=0): side determines grid dimensions. */
    public BoardLayout3(int side) {
        this.layoutType = 0;
        // Side 0 gives a 10-cell board with oppositeIndex 4 * 5 = 20. Any other side gives 8 cells
        // with 3 * 4 = 12.
        this.sideIndex = side == 0 ? 10 : 8;
        int squaresPerRow = side == 0 ? 5 : 4;
        oppositeIndex = (squaresPerRow - 1) * squaresPerRow;
    }

    @Override
    public final Vector2 getCenter() {
        Vector2 objects = null;
        switch (layoutType) {
            case 0:
                // The centre lies half a cell past the grid in x and one and a half cells in y.
                // For 10 cells this is (672, 736).
                objects = new Vector2((sideIndex + 0.5f) * 64, (sideIndex + 1.5f) * 64);
                break;

            default:
                objects = new Vector2(480, 544);
                break;
        }

        return objects;
    }

    @Override
    public final int findIndex(float x, float y) {
        switch (layoutType) {
            case 0:
                // Cells are 64 wide, starting at 64. Flooring keeps x or y between 0 and 64
                // negative, so those land outside the grid.
                int n = (int) Math.floor((x - 64) / 64);
                int m = (int) Math.floor((y - 64) / 64);
                if (n < 0 || n >= sideIndex || m < 0 || m >= sideIndex) return -1;
                // The index packs column + row * 16, the same encoding fetchPoint unpacks with &
                // 15 and >> 4.
                return n + (m << 4);

            default:
                // Klotski cells are resolved by hitTest over 28 cells of 64 by 64.
                return hitTest(x, y, 28, 64, 64);
        }
    }

    @Override
    public final int getPointCount(int index) {
        return 1;
    }

    @Override
    public final void fetchPoint(int piece, int index, Vector2 out) {
        int v3 = layoutType;
        int oppositeIndex = this.oppositeIndex;
        int sideIndex = this.sideIndex;

        switch (v3) {
            case 0: {
                // Draughts layout
                if (piece == DraughtsGame.pieceCodes[0]) {
                    // Pieces at or after oppositeIndex are lined up along y = 0 with 32 spacing.
                    // index == oppositeIndex lands at x = 48.
                    out.set((index - oppositeIndex + 0.5f) * 32 + 32, 0);
                } else if (piece == DraughtsGame.pieceCodes[1]) {
                    out.set(CapacityMath.interpolate(sideIndex * 2 - 0.5f, index - oppositeIndex, 32, 32), (sideIndex + 1) * 64);
                } else {
                    // Grid squares are decoded from the packed index: low 4 bits give the column
                    // and the next 4 give the row, each shifted one cell inward.
                    out.set(((piece & 15) + 1) * 64, ((piece >> 4 & 15) + 1) * 64);
                }
            }
            break;

            default: {
                // Klotski layout
                if (piece == KlotskiBoard.PIECE_SLOTS[sideIndex])
                    out.set((index + 1) * 32 + 32, -4);
                else if (piece == KlotskiBoard.COUNTER_SLOTS[oppositeIndex])
                    out.set((16 * 28 - (index + 1) * 32) + 32, -4);
                else if (piece == KlotskiBoard.PIECE_SLOTS[oppositeIndex])
                    out.set(CapacityMath.interpolate(13, index, 32, 32), 32 * 16 + 4);
                else if (piece == KlotskiBoard.COUNTER_SLOTS[sideIndex])
                    out.set((16 * 28 - (16 - 3 - index) * 32) + 32, 32 * 16 + 4);
                else {
                    // Four stacks sit along y = -4 and y = 516, placed by sideIndex and
                    // oppositeIndex. Every other piece indexes cellPositions and is placed 2 left
                    // of its 64 grid corner.
                    int[] p = KlotskiBoard.POSITIONS[piece];
                    out.set((p[0] + 1) * 64 - 2, (p[1] + 1) * 64);
                }
            }
            break;
        }
    }

    @Override
    public final Rectangle getBoundsRect() {
        Rectangle objects = null;

        switch (layoutType) {
            case 0:
                objects = new Rectangle(0, 0, (sideIndex + 0.5f) * 64, (sideIndex + 1.5f) * 64);
                break;

            default:
                // The bounds are 4 * 124 = 496 wide and 560 tall, starting 8 outside the origin.
                objects = new Rectangle(-8, -8, 4 * 124, 560);
                break;
        }
        return objects;
    }
}
