package app.games;

import com.badlogic.gdx.utils.IntArray;
import app.game.ChainNode;
import app.game.FieldSlot;
import app.game.GameSetup;
import app.game.PawnGroup;
import app.game.ReadOnlyPawnView;
import app.game.SlotGroup;
import util.Random2;

/**
 * Reversi on an 8x8 board: slots 0 to 63 are the squares (row * 8 + column), slot 64 holds the
 * discs not yet played. A disc's count is its colour: 1 for seat 0 (black, who starts), 2 for
 * seat 1. A move places a disc on an empty square that outflanks at least one line of opposing
 * discs, which turn over. A seat without such a square passes; when neither seat can move, the
 * seat with more discs wins.
 */
public final class ScoreBoardState extends PawnGroup {
    public static final int POOL = 64;
    /** Column and row steps of the eight directions. */
    public static final int[][] DIRECTIONS = {
            {1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}};

    public final SlotGroup scores;
    /** The action of a seat that has no square to play. */
    public final int passMove;
    /** The open moves (= changed), as the no-move dialog reads them. */
    public final IntArray selected = changed;

    public ScoreBoardState(GameSetup setup) {
        super(setup, 65, 64, new SlotGroup(2, Random2.between(0, 64)));
        scores = getModule(SlotGroup.class);
        passMove = new FieldSlot(slotBinder).newEmpty();
        for (int i = 0; i < 64; i++) firstLayer.add(new ChainNode(i), POOL);
        place(cellIndex(3, 3), 2);
        place(cellIndex(4, 3), 1);
        place(cellIndex(3, 4), 1);
        place(cellIndex(4, 4), 2);
        countDiscs();
    }

    public static boolean isValidCell(int col, int row) {
        return col >= 0 && col < 8 && row >= 0 && row < 8;
    }

    public static int cellIndex(int col, int row) {
        return row * 8 + col;
    }

    private void place(int square, int colour) {
        ChainNode disc = firstLayer.slots[POOL];
        firstLayer.move(disc, square);
        firstLayer.setValue(disc, colour);
    }

    /** The colour on a square, 0 when it is empty. */
    public final int colourAt(int square) {
        ChainNode disc = firstLayer.slots[square];
        return disc == null ? 0 : disc.count;
    }

    /** The opposing discs that a disc of colour on square would turn over, in one direction. */
    private int outflanked(int square, int colour, int[] direction) {
        int col = square % 8 + direction[0], row = square / 8 + direction[1], n = 0;
        while (isValidCell(col, row) && colourAt(cellIndex(col, row)) == 3 - colour) {
            col += direction[0];
            row += direction[1];
            n++;
        }
        return n > 0 && isValidCell(col, row) && colourAt(cellIndex(col, row)) == colour ? n : 0;
    }

    /** Whether colour may play on square. */
    public final boolean isLegal(int square, int colour) {
        if (colourAt(square) != 0) return false;
        for (int[] direction : DIRECTIONS) {
            if (outflanked(square, colour, direction) > 0) return true;
        }
        return false;
    }

    private boolean canPlay(int colour) {
        for (int square = 0; square < 64; square++) {
            if (isLegal(square, colour)) return true;
        }
        return false;
    }

    private void countDiscs() {
        int black = 0, white = 0;
        for (int square = 0; square < 64; square++) {
            int colour = colourAt(square);
            if (colour == 1) black++;
            else if (colour == 2) white++;
        }
        scores.setValue(0, black, false);
        scores.setValue(1, white, false);
    }

    @Override
    public final ReadOnlyPawnView getView() {
        return new ReadOnlyPawnView(this, new ScoreBoardState(spec));
    }

    @Override
    public final void refresh() {
        int colour = Integer.numberOfTrailingZeros(activeMask) + 1;
        ChainNode disc = firstLayer.slots[POOL];
        if (disc != null) {
            for (int square = 0; square < 64; square++) {
                if (isLegal(square, colour)) addChanged(slotView.computeFor(disc, square, false));
            }
        }
        // A seat without a square passes, unless the other seat cannot play either.
        if (changed.size == 0 && disc != null && canPlay(3 - colour)) addChanged(passMove);
    }

    @Override
    public final void applyMove(int move) {
        int colour = Integer.numberOfTrailingZeros(activeMask) + 1;
        if (move != passMove) {
            int square = slotView.getTarget(move);
            super.applyMove(move);
            firstLayer.setValue(firstLayer.slots[square], colour);
            for (int[] direction : DIRECTIONS) {
                int n = outflanked(square, colour, direction);
                for (int i = 1, col = square % 8, row = square / 8; i <= n; i++) {
                    firstLayer.setValue(firstLayer.slots[cellIndex(col + direction[0] * i, row + direction[1] * i)], colour);
                }
            }
            countDiscs();
        } else {
            super.applyMove(move);
        }
        advance();
        if (hasChanges()) {
            notifyListeners();
        } else {
            int black = scores.getValue(0), white = scores.getValue(1);
            scores.addValue(0, 0, true);
            scores.addValue(1, 0, true);
            commit(black > white ? 1 : white > black ? 2 : 0);
        }
    }
}
