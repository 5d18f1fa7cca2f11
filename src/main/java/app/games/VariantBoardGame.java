/*
 * Runs a dice game over a row of numbered cells, 9 of them or 12 when variant is 2. refresh offers
 * rolls until the dice have values, then lists the cells that may be taken. applyMove stores each
 * roll and, once the dice are in, their sum. Cell i stands for number i + 1. finalIndex is offered
 * when no cell can be taken.
 */
package app.games;

import app.game.BitLayout;
import app.game.GameSetup;
import app.game.ObservedIntArray;
import app.game.ReadOnlyPawnView;
import app.game.SlotGroup;
import app.game.SyncState;
import util.Random2;

public final class VariantBoardGame extends SyncState {

    public final BitLayout moves;
    public final MarkUndoAction helper;
    public final int finalIndex;
    public final DiceRoll history;

    /**
     * Entries 0 and 1 hold the dice, with 0 meaning not rolled. Entry 2 holds their sum, and entry
     * 3 is a bitmask of taken cells.
     */
    public final SlotGroup cells = getModule(SlotGroup.class);
    public final ObservedIntArray counts = getModule(ObservedIntArray.class);
    public final int variant;

    public VariantBoardGame(GameSetup setup) {
        super(setup, new ObservedIntArray(4), new SlotGroup(setup.seats.size, Random2.create()));
        // variant defaults to 0; variant 3 makes refresh offer a die's own cell or the cell of the
        // sum.
        this.variant = setup.options.getInteger(0, "variant");

        moves = new BitLayout();
        history = new DiceRoll(moves, 2);
        helper = new MarkUndoAction(this, moves, 0);
        finalIndex = new MarkUndoAction(this, moves, 1).allocate();
        // Every seat's cell value starts at -1.
        for (int i = 0; i < setup.seats.size; i++) cells.setValue(i, -1, false);
    }


    @Override
    public final ReadOnlyPawnView getView() {
        return new ReadOnlyPawnView(this, new VariantBoardGame(spec));
    }

    @Override
    public final void applyMove(int action) {
        super.applyMove(action);
        moves.clearSlotAt(action);
        if (history.isActive(action)) {
            final int p1 = history.extract(action, 0), p2 = history.extract(action, 1);
            counts.setIfChanged(p1, p2);
            // The sum is stored and candidates rebuilt once both dice are nonzero, or once the
            // first is when refresh skips the second roll.
            if (cellValue(0) != 0 && (cellValue(1) != 0 || skipsSecondRoll())) {
                counts.setIfChanged(2, cellValue(0) + cellValue(1));
                setDirty(false);
                flush();
                // x is the seat after the mover. When finalIndex is the only candidate and that
                // seat's value is not -1, the finalIndex slot is cleared.
                int x = (Integer.numberOfTrailingZeros(activeMask) + 1) % spec.seats.size;
                if (changed.size == 1 && changed.first() == finalIndex && cells.getValue(x) != -1)
                    moves.clearSlotAt(finalIndex);
            }
        }
        setDirty(true);
    }

    /**
     * Adds each free cell that belongs to some set of distinct free cells whose numbers total rem,
     * and reports whether any set exists. With sum 3 and all cells free, cells 0 and 1 (1 + 2) and
     * cell 2 (3) are added.
     */
    public final boolean collectCandidates(int rem, int occupationMask) {
        if (rem == 0) return true;
        boolean result = false;
        for (int i = 0, upper = Math.min(rem, boardSize()); i < upper; i++) {
            int mask = 1 << i;
            if ((occupationMask & mask) == 0) {
                if (collectCandidates(rem - i - 1, mask | occupationMask)) {
                    //to avoid repeated insertion, use !hasChanged constraint
                    int cand = helper.getValue(i);
                    if (!hasChanged(cand)) addChanged(cand);
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * In variant 1 it counts the free cells; otherwise it sums their numbers. With only cells 0
     * and 8 free, that gives 2 or 10.
     */
    public final int countFreeCells() {
        int num = 0;
        for (int i = 0; i < boardSize(); i++) {
            if ((counts.values[3] & (1 << i)) == 0) {
                if (variant == 1) num++;
                else num += i + 1;
            }
        }
        return num;
    }

    public final int boardSize() {
        return (variant == 2) ? 12 : 9;
    }

    private boolean skipsSecondRoll() {
        // True outside variant 3 when only cell 0 is free; with 9 cells, the mask must equal 510.
        return variant != 3 && counts.values[3] == (((1 << boardSize()) - 1) ^ 1);
    }

    @Override
    public final void refresh() {
        // Neither die rolled, so roll actions are offered for both.
        if (cellValue(0) == 0 && cellValue(1) == 0) {
            flush();
            history.collectValues(0, changed);
            flush();
            history.collectValues(1, changed);
            return;
        }
        if (cellValue(0) == 0) {
            flush();
            history.collectValues(0, changed);
            return;
        }
        if (cellValue(1) == 0 && !skipsSecondRoll()) {
            flush();
            history.collectValues(1, changed);
        } else {
            if (variant == 3) {
                // Dice 2 and 5 give i 1, j 4 and k 6, offering the cells for 2, 5 and 7 if free; k
                // must stay below 9.
                final int i = cellValue(0) - 1, j = cellValue(1) - 1, k = i + j + 1;
                if ((counts.values[3] & (1 << i)) == 0) addChanged(this.helper.getValue(i));
                if (i != j && (counts.values[3] & (1 << j)) == 0) addChanged(this.helper.getValue(j));
                if (k < 9 && (counts.values[3] & (1 << k)) == 0) addChanged(this.helper.getValue(k));
            } else {
                collectCandidates(counts.values[2], counts.values[3]);
            }
            // finalIndex is offered when no cell is playable.
            if (!hasChanges()) addChanged(finalIndex);
        }
    }

    public final int cellValue(int i) {
        return counts.values[i];
    }

}
