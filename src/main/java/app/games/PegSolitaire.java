/*
 * Peg solitaire on a 9x9 grid (cell = y*9 + x) whose playable cells come from one of five row-mask
 * shapes, chosen by board.type. All 81 pegs start in the off-board slot 81. The constructor puts
 * one peg on each playable cell, then sends the peg on the shape's centre back off the board.
 * refresh lists orthogonal jumps over a peg into an empty playable cell. applyMove removes the
 * jumped peg; once no jump remains, it stores the elapsed milliseconds and commits 1 when exactly
 * one peg is left on the board, else 0.
 */
package app.games;

import app.game.ChainNode;
import app.game.GameSetup;
import app.game.PackedSlotMap;
import app.game.PawnGroup;
import app.game.PersistentState;
import app.game.ReadOnlyPawnView;
import app.game.SlotGroup;
import app.game.SyncModule;
import icons.GameIcon;
import java.util.Arrays;

public final class PegSolitaire extends PawnGroup {
    // Each row is a bit mask of the playable columns.
    public static final int[][] BOARD_SHAPES = {
            {
                    28,
                    28,
                    127,
                    127,
                    127,
                    28,
                    28
            },
            {
                    28,
                    62,
                    127,
                    127,
                    127,
                    62,
                    28
            },
            {
                    56,
                    56,
                    56,
                    511,
                    511,
                    511,
                    56,
                    56,
                    56
            },
            {
                    56,
                    124,
                    254,
                    511,
                    511,
                    511,
                    254,
                    124,
                    56
            },
            {
                    56,
                    56,
                    56,
                    255,
                    255,
                    255,
                    56,
                    56
            }
    };
    /**
     * Orthogonal unit steps; refresh doubles each one to reach the landing cell.
     */
    public final int[][] DIRECTIONS = {
            {
                    1,
                    0
            },
            {
                    -1,
                    0
            },
            {
                    0,
                    1
            },
            {
                    0,
                    -1
            }
    };
    /**
     * The cell emptied at the start for each board type; (3,3) is cell 30 and (4,4) is cell 40.
     */
    public final int[] centerCells = {
            cellIndex(3, 3),
            cellIndex(3, 3),
            cellIndex(4, 4),
            cellIndex(4, 4),
            cellIndex(3, 3)
    };
    /**
     * Holds 0 for a playable cell and -1 for any other.
     */
    public final int[] playable;
    public final SlotGroup score;

    public PegSolitaire(GameSetup setup) {
        // There are 82 slots, the 81 board cells plus the off-board slot, and 81 pegs.
        super(setup, 82, 81, createModules(setup));
        playable = new int[81];
        score = getModule(SlotGroup.class);
        // Slot 81 holds the pegs that are off the board.
        for (int i = 0; i < 81; i++) {
            firstLayer.add(new ChainNode(i), 81);
        }
        int type = setup.options.getInteger(0, "board.type");
        int[] rows = BOARD_SHAPES[type];
        Arrays.fill(playable, -1);
        int maxRowBits = 32;
        for (int row : rows) {
            // colSpan is the bit width of the widest row, so 127 gives 7 and 511 gives 9.
            maxRowBits = Math.min(maxRowBits, Integer.numberOfLeadingZeros(row));
        }
        int colSpan = 32 - maxRowBits;
        PackedSlotMap group = firstLayer;
        for (int row = 0; row < rows.length; row++) {
            // Rows are read from the end of the array, so the shape's last row becomes y 0.
            int mask = rows[rows.length - row - 1];
            for (int col = 0; col < colSpan; col++) {
                int index = cellIndex(col, row);
                // Bit colSpan-1 is column 0. With colSpan 7, a row of 28 (0011100) makes columns 2
                // to 4 playable.
                if ((mask & (1 << (colSpan - col - 1))) != 0) {
                    playable[index] = 0;
                    // Moves the peg on top of the off-board slot onto this cell.
                    group.move(group.slots[81], index);
                }
            }
        }
        int center = centerCells[type];
        group.move(group.slots[center], 81);
    }

    private static SyncModule[] createModules(GameSetup setup) {
        PegSolitaireGame mode = (PegSolitaireGame) setup.mode;
        // The single SlotGroup carries the achievement icon of the chosen board type.
        return new SyncModule[]{new SlotGroup(new PersistentState[]{new PersistentState(
                new GameIcon[]{mode.boardAchievements[setup.options.getInteger(0, "board.type")]}
        )})};
    }

    public static int cellIndex(int x, int y) {
        return (y * 9) + x;
    }

    @Override
    public final void applyMove(int move) {
        super.applyMove(move);
        int from = slotView.getOwner(move);
        int to = slotView.getTarget(move);
        // A jump spans exactly two cells along a row or column, so the average index is the jumped
        // move: 30 to 32 gives 31, and 30 to 48 gives 39.
        int midpoint = (from + to) / 2;
        // The jumped peg goes to the off-board slot.
        firstLayer.move(firstLayer.slots[midpoint], 81);
        if (!hasChanges()) {
            // 80 pegs off the board means exactly one peg remains on it.
            boolean solved = firstLayer.slotSize(81) == 80;
            // Converts the seconds timer to milliseconds, so 12.5 gives 12500.
            int timeMs = (int) (timer * 1000.0F);
            score.setValue(0, timeMs, solved);
            commit(solved ? 1 : 0);
        } else {
            notifyListeners();
        }
    }

    @Override
    public final void update(float delta) {
        super.update(delta);
        // The time score is refreshed each frame while hasStage() is false, without the solved
        // flag.
        if (!hasStage()) {
            int timeMs = (int) (timer * 1000.0F);
            score.setValue(0, timeMs, false);
        }
    }

    @Override
    public final ReadOnlyPawnView getView() {
        return new ReadOnlyPawnView(this, new PegSolitaire(spec));
    }

    public final boolean isOpenCell(int x, int y) {
        // The bounds are checked first, so the playable lookup stays within 0..80.
        if (x >= 0 && x < 9 && y >= 0 && y < 9) {
            int cell = cellIndex(x, y);
            return playable[cell] == 0;
        } else {
            return false;
        }
    }

    @Override
    public final void refresh() {
        for (int cell = 0; cell < 81; cell++) {
            ChainNode node = firstLayer.getItem(cell);
            int pos = firstLayer.slotOf(node.index);
            // Pegs in slot 81 are off the board and have no moves.
            if (pos != 81) {
                int px = pos % 9;
                int py = pos / 9;
                for (int dir = 0; dir < 4; dir++) {
                    int[] delta = DIRECTIONS[dir];
                    int midX = px + delta[0];
                    int midY = py + delta[1];
                    int toX = midX + delta[0];
                    int toY = midY + delta[1];
                    if (isOpenCell(midX, midY) && isOpenCell(toX, toY)) {
                        int midCell = cellIndex(midX, midY);
                        int toCell = cellIndex(toX, toY);
                        // The jumped cell must hold a peg and the landing cell must be empty; both
                        // were already checked as playable.
                        if (!firstLayer.isSlotEmpty(midCell) && firstLayer.isSlotEmpty(toCell)) {
                            int encodedMove = slotView.encodeFor(node, toCell);
                            addChanged(encodedMove);
                        }
                    }
                }
            }
        }
    }
}
