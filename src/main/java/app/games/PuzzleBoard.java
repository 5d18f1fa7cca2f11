/*
 * Models a sliding-tile puzzle on a 4-column, 5-row grid, with cells numbered x + y*4. The
 * constructor places the tiles for the chosen board.type, then copies the first ten tiles 20 cells
 * further on. refresh rebuilds occupy for each of the ten tiles in turn and adds a pawn for every
 * straight slide that canPlace allows. applyMove applies the move, then uses hasTileOfType to
 * check each of the ten tiles against items 10–19 by shape and by cell modulo 20. It commits when
 * every tile matches and marks the board dirty otherwise.
 */
package app.games;

import app.game.ChainNode;
import app.game.GameSetup;
import app.game.PawnGroup;
import app.game.PersistentState;
import app.game.ReadOnlyPawnView;
import app.game.SlotGroup;
import app.game.SyncModule;
import com.badlogic.gdx.utils.GdxRuntimeException;
import icons.GameIcon;
import layout.Alignment;

import java.util.Arrays;

public final class PuzzleBoard extends PawnGroup {

    /**
     * Occupancy scratch grid of 20 cells, indexed x + y*4; 1 means taken. refresh refills it for
     * each tile, and canPlace reads whatever the last fill left.
     */
    public final int[] occupy;

    public PuzzleBoard(GameSetup setup) {
        super(setup, 60, 1, createPawnModules(setup));

        this.occupy = new int[20];

        // Assign tiles
        switch (setup.options.getInteger(0, "board.type")) {
            // In each case, the first argument to setCell uses the same 0–12 range that the shape
            // switches decode: 0–3 single cell, 4–7 vertical pair, 8–11 horizontal pair, 12 the
            // 2x2 block. If board.type is outside 0–8, no case matches and no cells are set before
            // the copy loop.
            case 0:
                Alignment.setCell(0, slotMap, 1);
                Alignment.setCell(1, slotMap, 2);
                Alignment.setCell(2, slotMap, 5);
                Alignment.setCell(3, slotMap, 6);

                Alignment.setCell(4, slotMap, 0);
                Alignment.setCell(5, slotMap, 3);
                Alignment.setCell(6, slotMap, 12);
                Alignment.setCell(7, slotMap, 15);

                Alignment.setCell(8, slotMap, 9);
                Alignment.setCell(12, slotMap, 13);

                // This second group writes positions 40–59 as row*4 + column, with rows 10 to 14.
                // For example, 13*4 + 3 = 55, and 55 % 20 = 15, which is cell x=3, y=3. That
                // modulo-20 match is what hasTileOfType compares.
                Alignment.setCell(0, slotMap, 10 * 4);
                Alignment.setCell(1, slotMap, 11 * 4);
                Alignment.setCell(2, slotMap, 10 * 4 + 3);
                Alignment.setCell(3, slotMap, 11 * 4 + 3);

                Alignment.setCell(4, slotMap, 13 * 4);
                Alignment.setCell(5, slotMap, 13 * 4 + 1);
                Alignment.setCell(6, slotMap, 13 * 4 + 2);
                Alignment.setCell(7, slotMap, 13 * 4 + 3);

                Alignment.setCell(8, slotMap, 12 * 4 + 1);
                Alignment.setCell(12, slotMap, 10 * 4 + 1);
                break;
            case 1:
                Alignment.setCell(0, slotMap, 10);
                Alignment.setCell(1, slotMap, 11);
                Alignment.setCell(2, slotMap, 15);
                Alignment.setCell(3, slotMap, 19);

                Alignment.setCell(4, slotMap, 12);
                Alignment.setCell(5, slotMap, 13);
                Alignment.setCell(6, slotMap, 14);

                Alignment.setCell(8, slotMap, 0);
                Alignment.setCell(9, slotMap, 4);

                Alignment.setCell(12, slotMap, 2);

                Alignment.setCell(0, slotMap, 14 * 4);
                Alignment.setCell(1, slotMap, 13 * 4);
                Alignment.setCell(2, slotMap, 12 * 4);
                Alignment.setCell(3, slotMap, 12 * 4 + 1);

                Alignment.setCell(4, slotMap, 13 * 4 + 1);
                Alignment.setCell(5, slotMap, 13 * 4 + 2);
                Alignment.setCell(6, slotMap, 13 * 4 + 3);

                Alignment.setCell(8, slotMap, 10 * 4 + 2);
                Alignment.setCell(9, slotMap, 11 * 4 + 2);

                Alignment.setCell(12, slotMap, 10 * 4);
                break;
            case 2:
                Alignment.setCell(0, slotMap, 12);
                Alignment.setCell(1, slotMap, 16);
                Alignment.setCell(2, slotMap, 15);
                Alignment.setCell(3, slotMap, 19);

                Alignment.setCell(4, slotMap, 0);
                Alignment.setCell(5, slotMap, 1);
                Alignment.setCell(6, slotMap, 2);
                Alignment.setCell(6, slotMap, 3);

                Alignment.setCell(8, slotMap, 9);
                Alignment.setCell(12, slotMap, 13);

                Alignment.setCell(0, slotMap, 10 * 4);
                Alignment.setCell(1, slotMap, 11 * 4);
                Alignment.setCell(2, slotMap, 13 * 4 + 3);
                Alignment.setCell(3, slotMap, 14 * 4 + 3);

                Alignment.setCell(4, slotMap, 10 * 4 + 1);
                Alignment.setCell(5, slotMap, 10 * 4 + 2);
                Alignment.setCell(6, slotMap, 10 * 4 + 3);
                Alignment.setCell(6, slotMap, 13 * 4);

                Alignment.setCell(8, slotMap, 12 * 4 + 1);
                Alignment.setCell(12, slotMap, 13 * 4 + 1);
                break;
            case 3:
                Alignment.setCell(0, slotMap, 13);
                Alignment.setCell(1, slotMap, 14);
                Alignment.setCell(2, slotMap, 17);
                Alignment.setCell(3, slotMap, 18);

                Alignment.setCell(4, slotMap, 12);
                Alignment.setCell(5, slotMap, 4);
                Alignment.setCell(6, slotMap, 15);

                Alignment.setCell(8, slotMap, 0);
                Alignment.setCell(9, slotMap, 2);

                Alignment.setCell(12, slotMap, 5);

                Alignment.setCell(0, slotMap, 13 * 4 + 1);
                Alignment.setCell(1, slotMap, 13 * 4 + 2);
                Alignment.setCell(2, slotMap, 14 * 4 + 1);
                Alignment.setCell(3, slotMap, 14 * 4 + 2);

                Alignment.setCell(4, slotMap, 13 * 4);
                Alignment.setCell(5, slotMap, 11 * 4 + 3);
                Alignment.setCell(6, slotMap, 13 * 4 + 3);

                Alignment.setCell(8, slotMap, 10 * 4);
                Alignment.setCell(9, slotMap, 10 * 4 + 2);

                Alignment.setCell(12, slotMap, 11 * 4 + 1);
                break;
            case 4:
                Alignment.setCell(0, slotMap, 2);
                Alignment.setCell(1, slotMap, 3);
                Alignment.setCell(2, slotMap, 18);
                Alignment.setCell(3, slotMap, 19);

                Alignment.setCell(4, slotMap, 0);
                Alignment.setCell(5, slotMap, 1);

                Alignment.setCell(8, slotMap, 6);
                Alignment.setCell(9, slotMap, 10);
                Alignment.setCell(10, slotMap, 14);

                Alignment.setCell(12, slotMap, 12);

                Alignment.setCell(0, slotMap, 11 * 4);
                Alignment.setCell(1, slotMap, 11 * 4 + 1);
                Alignment.setCell(2, slotMap, 12 * 4);
                Alignment.setCell(3, slotMap, 12 * 4 + 1);

                Alignment.setCell(4, slotMap, 13 * 4);
                Alignment.setCell(5, slotMap, 13 * 4 + 1);

                Alignment.setCell(8, slotMap, 10 * 4);
                Alignment.setCell(9, slotMap, 13 * 4 + 2);
                Alignment.setCell(10, slotMap, 14 * 4 + 2);

                Alignment.setCell(12, slotMap, 10 * 4 + 2);
                break;
            case 5:
                Alignment.setCell(0, slotMap, 16);
                Alignment.setCell(1, slotMap, 17);
                Alignment.setCell(2, slotMap, 18);
                Alignment.setCell(3, slotMap, 19);

                Alignment.setCell(4, slotMap, 8);

                Alignment.setCell(5, slotMap, 11);

                Alignment.setCell(8, slotMap, 0);
                Alignment.setCell(9, slotMap, 4);
                Alignment.setCell(10, slotMap, 13);

                Alignment.setCell(12, slotMap, 2);

                Alignment.setCell(0, slotMap, 13 * 4);
                Alignment.setCell(1, slotMap, 14 * 4);
                Alignment.setCell(2, slotMap, 13 * 4 + 3);
                Alignment.setCell(3, slotMap, 14 * 4 + 3);

                Alignment.setCell(4, slotMap, 10 * 4);
                Alignment.setCell(5, slotMap, 10 * 4 + 1);

                Alignment.setCell(8, slotMap, 10 * 4 + 2);
                Alignment.setCell(9, slotMap, 11 * 4 + 2);
                Alignment.setCell(10, slotMap, 12 * 4 + 1);

                Alignment.setCell(12, slotMap, 13 * 4 + 1);
                break;
            case 6:
                Alignment.setCell(0, slotMap, 14);
                Alignment.setCell(1, slotMap, 15);
                Alignment.setCell(2, slotMap, 18);
                Alignment.setCell(3, slotMap, 19);

                Alignment.setCell(4, slotMap, 0);
                Alignment.setCell(5, slotMap, 1);

                Alignment.setCell(8, slotMap, 2);
                Alignment.setCell(9, slotMap, 6);
                Alignment.setCell(10, slotMap, 10);

                Alignment.setCell(12, slotMap, 12);

                Alignment.setCell(0, slotMap, 10 * 4 + 2);
                Alignment.setCell(1, slotMap, 10 * 4 + 3);
                Alignment.setCell(2, slotMap, 11 * 4 + 2);
                Alignment.setCell(3, slotMap, 11 * 4 + 3);

                Alignment.setCell(4, slotMap, 13 * 4);
                Alignment.setCell(5, slotMap, 13 * 4 + 1);

                Alignment.setCell(8, slotMap, 10 * 4);
                Alignment.setCell(9, slotMap, 11 * 4);
                Alignment.setCell(10, slotMap, 12 * 4);

                Alignment.setCell(12, slotMap, 13 * 4 + 2);
                break;
            case 7:
                Alignment.setCell(0, slotMap, 1);
                Alignment.setCell(1, slotMap, 2);
                Alignment.setCell(2, slotMap, 13);
                Alignment.setCell(3, slotMap, 14);

                Alignment.setCell(4, slotMap, 0);
                Alignment.setCell(5, slotMap, 3);
                Alignment.setCell(6, slotMap, 12);
                Alignment.setCell(7, slotMap, 15);

                Alignment.setCell(8, slotMap, 17);

                Alignment.setCell(12, slotMap, 5);

                Alignment.setCell(0, slotMap, 10 * 4 + 2);
                Alignment.setCell(1, slotMap, 10 * 4 + 3);
                Alignment.setCell(2, slotMap, 13 * 4);
                Alignment.setCell(3, slotMap, 14 * 4);

                Alignment.setCell(4, slotMap, 10 * 4);
                Alignment.setCell(5, slotMap, 10 * 4 + 1);
                Alignment.setCell(6, slotMap, 13 * 4 + 1);
                Alignment.setCell(7, slotMap, 13 * 4 + 2);

                Alignment.setCell(8, slotMap, 12 * 4);

                Alignment.setCell(12, slotMap, 11 * 4 + 2);
                break;
            case 8:
                Alignment.setCell(0, slotMap, 4);
                Alignment.setCell(1, slotMap, 16);
                Alignment.setCell(2, slotMap, 15);
                Alignment.setCell(3, slotMap, 19);

                Alignment.setCell(4, slotMap, 5);
                Alignment.setCell(5, slotMap, 8);

                Alignment.setCell(8, slotMap, 0);
                Alignment.setCell(9, slotMap, 13);
                Alignment.setCell(10, slotMap, 17);

                Alignment.setCell(12, slotMap, 2);

                Alignment.setCell(0, slotMap, 10 * 4 + 2);
                Alignment.setCell(1, slotMap, 10 * 4 + 3);
                Alignment.setCell(2, slotMap, 11 * 4 + 2);
                Alignment.setCell(3, slotMap, 11 * 4 + 3);

                Alignment.setCell(4, slotMap, 10 * 4);
                Alignment.setCell(5, slotMap, 10 * 4 + 1);

                Alignment.setCell(8, slotMap, 12 * 4);
                Alignment.setCell(9, slotMap, 13 * 4);
                Alignment.setCell(10, slotMap, 14 * 4);

                Alignment.setCell(12, slotMap, 13 * 4 + 2);
                break;
        }

        // Copy each of the first ten tiles 20 cells further on
        for (int i = 0; i < 10; ++i) {
            // Each new ChainNode keeps the source tile's slot value and goes 20 positions past it.
            // A tile at cell 5 gains a copy at 25, and both reduce to 5 modulo 20.
            slotMap.add(new ChainNode(slotMap.getItem(i).slot), slotMap.slotOf(slotMap.getItem(i).index) + 20);
        }
    }

    /**
     * Recomputes the available moves. Nothing is added while hasStage() reports true.
     */
    @Override
    public final void refresh() {
        if (hasStage()) {
            return;
        }

        // The tile being moved is left out of occupy, so its own current cells count as free. A
        // 2x2 tile can therefore slide one cell and overlap the space it leaves.
        for (int i = 0; 10 > i; ++i) {
            // Start with an empty occupation array
            Arrays.fill(occupy, 0, occupy.length, 0);

            // Mark all other tiles as occupied
            for (int j = 0; 10 > j; ++j) {
                if (i != j) {
                    ChainNode tile = slotMap.getItem(j);
                    int index = slotMap.slotOf(tile.index);
                    // index & 3 equals index % 4 for a non-negative index. For example, 13 gives
                    // x=1, y=3.
                    int x = index & 3;
                    int y = index / 4;

                    occupy[x + y * 4] = 1;

                    // The cell marked above is the tile's top-left anchor. Shapes 0–3 match no
                    // case, so they cover only that cell. The other shapes also mark the cell
                    // below, the cell to the right, or both plus the diagonal.
                    switch (tile.slot & 0xf) {
                        // Vertical tile
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            occupy[x + (y + 1) * 4] = 1;
                            break;
                        // Horizontal tile
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                            occupy[(x + 1) + y * 4] = 1;
                            break;
                        // 2x2 tile
                        case 12:
                            occupy[x + (y + 1) * 4] = 1;
                            occupy[(x + 1) + y * 4] = 1;
                            occupy[(x + 1) + (y + 1) * 4] = 1;
                            break;
                    }
                }
            }

            // Find all possible moves
            ChainNode active = slotMap.getItem(i);
            int index = slotMap.slotOf(active.index);
            int x = index & 3;
            int y = index / 4;

            // Each of the four direction loops steps one cell at a time from the anchor and adds a
            // pawn for every position that fits. It stops at the first one that doesn't, so a tile
            // can never jump over another. A single tile at x=1 with x=2 and 3 free gets pawns at
            // index+1 and index+2.
            for (int x1 = x + 1; 3 >= x1; ++x1) {
                if (!canPlace(x1, y, active.slot)) {
                    break;
                }

                addPawn(active, x1 + y * 4);
            }

            for (int x1 = x - 1; 0 <= x1; --x1) {
                if (!canPlace(x1, y, active.slot)) {
                    break;
                }

                addPawn(active, x1 + y * 4);
            }

            // The loop limits keep the anchor on the grid, x up to 3 and y up to 4. canPlace's own
            // x<3 and y<4 tests keep the second column or row on the grid too.
            for (int y1 = y + 1; 4 >= y1; ++y1) {
                if (!canPlace(x, y1, active.slot)) {
                    break;
                }

                addPawn(active, x + y1 * 4);
            }

            for (int y1 = y - 1; 0 <= y1; --y1) {
                if (!canPlace(x, y1, active.slot)) {
                    break;
                }

                addPawn(active, x + y1 * 4);
            }
        }
    }

    /**
     * This must be static because the constructor calls it inside its super(...) arguments, before
     * any instance exists. It casts setup.mode to KlotskiGame, so any other mode type throws
     * ClassCastException. It looks up the leaderboard icon for the same board.type the constructor
     * uses.
     */
    private static SyncModule[] createPawnModules(GameSetup setup) {
        return new SyncModule[]{
                new SlotGroup(new PersistentState[]{
                        new PersistentState(new GameIcon[]{((KlotskiGame) setup.mode).findLeaderboard(setup.options.getInteger(0, "board.type"))})
                })
        };
    }

    /**
     * The second board is built fresh from the same setup, so it reruns the board.type layout
     * rather than copying this board's current positions.
     */
    @Override
    public final ReadOnlyPawnView getView() {
        GameSetup setup = this.setup;

        return new ReadOnlyPawnView(this, new PuzzleBoard(setup));
    }

    /**
     * super.applyMove runs first, so the solved check sees the positions after the move.
     */
    @Override
    public final void applyMove(int move) {
        super.applyMove(move);

        // Solved when every tile sits on a goal tile of the same shape
        boolean token = true;

        // The check stops at the first tile with no matching goal. It does not mask the slot with
        // 0xf as refresh does, so any id outside 0–12 throws here.
        for (int i = 0; 10 > i; ++i) {
            int index = slotMap.slotOf(slotMap.getItem(i).index);
            TileShape shape;

            switch (slotMap.getItem(i).slot) {
                case 0:
                case 1:
                case 2:
                case 3:
                    shape = TileShape.TILE_1;
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    shape = TileShape.TILE_2V;
                    break;
                case 8:
                case 9:
                case 10:
                case 11:
                    shape = TileShape.TILE_2H;
                    break;
                case 12:
                    shape = TileShape.TILE_4;
                    break;
                default:
                    throw new GdxRuntimeException("Invalid id");
            }

            if (!hasTileOfType(index, shape)) {
                token = false;
                break;
            }
        }

        // Record the number of moves as the score, final once solved
        getValueModule().setValue(0, getRevision(), token);

        // Finish the game once solved
        if (token) {
            commit(1);
        } else {
            setDirty(true);
        }
    }

    /**
     * Tests whether a tile of the given id fits with its top-left cell at (x, y), using the occupy
     * grid from the last refresh fill. In each case the bounds test comes first, so && returns
     * before any read past the row or the array. A vertical tile at y=4 would otherwise read index
     * x+20. The single-cell case has no bounds test, so x and y must already be on the grid.
     */
    public final boolean canPlace(int x, int y, int tileId) {
        switch (tileId & 0xf) {
            case 0:
            case 1:
            case 2:
            case 3:
                return occupy[x + y * 4] == 0;
            case 4:
            case 5:
            case 6:
            case 7:
                return y < 4 && occupy[x + y * 4] == 0 && occupy[x + (y + 1) * 4] == 0;
            case 8:
            case 9:
            case 10:
            case 11:
                return x < 3 && occupy[x + y * 4] == 0 && occupy[(x + 1) + y * 4] == 0;
            case 12:
                // At x=2, y=3 this checks cells 14, 15, 18 and 19. At x=3, it is rejected before
                // any cell is read.
                return x < 3 && y < 4 && occupy[x + y * 4] == 0 && occupy[(x + 1) + y * 4] == 0 && occupy[x + (y + 1) * 4] == 0 && occupy[(x + 1) + (y + 1) * 4] == 0;
            // After masking, ids 13–15 fit nowhere.
            default:
                return false;
        }
    }

    /**
     * Scans items 10 to 19, maps each slot id to a shape in the same way as applyMove, and
     * compares cells modulo 20. For example, a TILE_2H at 53 matches one at 13 because both give
     * 13. Returns false when none match, and throws for an id outside 0–12.
     */
    public final boolean hasTileOfType(int index, TileShape shape) {
        for (int i = 10; i < 20; ++i) {
            TileShape other;

            switch (slotMap.getItem(i).slot) {
                case 0:
                case 1:
                case 2:
                case 3:
                    other = TileShape.TILE_1;
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    other = TileShape.TILE_2V;
                    break;
                case 8:
                case 9:
                case 10:
                case 11:
                    other = TileShape.TILE_2H;
                    break;
                case 12:
                    other = TileShape.TILE_4;
                    break;
                default:
                    throw new GdxRuntimeException("Invalid id");
            }

            // Both the shape and the reduced cell must match; a goal of the right shape in the
            // wrong cell, or the right cell with the wrong shape, does not count.
            if (shape == other && index % 20 == slotMap.slotOf(slotMap.getItem(i).index) % 20) {
                return true;
            }
        }

        return false;
    }
}
