/*
 * Runs turn logic for a board game in which each seat's pieces leave a base, travel around a loop
 * of cycleLength cells and finish in a home column, using per-seat index tables supplied by a
 * subclass. refresh first offers a roll action for each die that is still at 0. Once every die has
 * a value, it lists piece moves for each unspent die. applyMove records rolls, moves pieces and
 * sends hit pieces home, then decides whether the turn continues, repeats after a six or passes
 * through resetState. Both methods share their state through counters and the firstLayer board.
 */
package app.games;

import app.game.ChainNode;
import app.game.GameSetup;
import app.game.ObservedIntArray;
import app.game.PawnGroup;
import app.game.Pile;
import app.game.Preferences;

public abstract class AbstractStackGame extends PawnGroup {
    public final int variant;
    /**
     * Entries below stackCount hold die values, with 0 meaning not yet rolled. Entry 2 is a
     * bitmask of dice already spent, entry 3 counts repeat turns earned by sixes, and the low six
     * bits of entry 4 are passed to endGame.
     */
    public final ObservedIntArray counters;
    /**
     * Action id for ending the game, made from a new slot shifted left by slotBinder.maxBits;
     * refresh offers it while counters entry 4 is nonzero.
     */
    public final int doneMask;
    public final DiceRoll stackMoves;
    public final int slotsPerCell, stackCount, cycleLength;
    /**
     * Tables indexed by seat: baseIndex is the first of four base cells, specialTargets the cell a
     * piece enters on leaving base, primaryTargets the loop cell that leads into the home column,
     * and secondaryTargets the first home column cell. auxTargets lists cells where a lone
     * opposing piece cannot be hit.
     */
    public final int[] baseIndex, specialTargets, primaryTargets, secondaryTargets, auxTargets;
    public final boolean fastStart, blockingRule;

    public AbstractStackGame(GameSetup setup, int variant, int slotsPerCell, int stackCount, int cycleLength,
                             int[] numCells, int[] array, int[] array0, int[] array1, int[] array2) {
        super(setup, 100 + 2, 16, new ObservedIntArray((5)));
        this.variant = variant;
        this.slotsPerCell = slotsPerCell;
        this.stackCount = stackCount;
        this.cycleLength = cycleLength;
        this.baseIndex = numCells;
        this.specialTargets = array;
        this.primaryTargets = array0;
        this.secondaryTargets = array1;
        this.auxTargets = array2;
        Preferences pref = setup.options;
        fastStart = pref.getBoolean("fast.start", false );
        blockingRule = pref.getBoolean("blocking", false );
        counters = getModule(ObservedIntArray.class);
        stackMoves = new DiceRoll(slotBinder, stackCount);
        doneMask = slotBinder.newSlot() << slotBinder.maxBits;
        final int numPlayers = setup.seats.size;
        // With two players, entries 1 and 2 of four tables are swapped, so the second seat uses
        // the third entry; auxTargets is not touched.
        if (numPlayers == 2) {
            int t = baseIndex[1];
            baseIndex[1] = baseIndex[2];
            baseIndex[2] = t;
            t = specialTargets[1];
            specialTargets[1] = specialTargets[2];
            specialTargets[2] = t;
            t = primaryTargets[1];
            primaryTargets[1] = primaryTargets[2];
            primaryTargets[2] = t;
            t = secondaryTargets[1];
            secondaryTargets[1] = secondaryTargets[2];
            secondaryTargets[2] = t;
        }
        // A node value packs the seat above the low three bits and the piece number below them, so
        // value >> 3 gives the owner; seat 1, piece 2 has value 10 and starts on baseIndex[1] + 2.
        for (int cellId = 0; cellId < numPlayers; cellId++)
            for (int seat = 0; seat < slotsPerCell; seat++)
                firstLayer.add(new ChainNode((cellId << 3) | seat), baseIndex[cellId] + seat);
    }

    /**
     * Runs after every piece move, before the turn is settled; if it leaves a stage pending,
     * applyMove returns without changing the turn.
     */
    public abstract void afterPieceMoved();

    @Override
    public final void applyMove(int slot) {
        super.applyMove(slot);
        if (slot == doneMask) {
            final int result = counters.values[4] & 63;
            endGame(result);
            return;
        }
        // A roll stores its value in that die's counter. A six rolled after two repeat turns
        // passes the turn at once; otherwise candidates are rebuilt, and the turn passes if there
        // are none.
        if (stackMoves.isActive(slot)) {
            final int rolled = stackMoves.extract(slot, 1);
            counters.setIfChanged(stackMoves.extract(slot, 0), rolled);
            if (rolled == 6 && counters.values[3] >= 2) {
                resetState();
            } else {
                setDirty(false);
                if (!hasChanges())
                    resetState();
                else notifyListeners();
            }
            return;
        }
        if (!slotView.isActive(slot)) return;
        // The mover is the lowest set bit of activeMask, and the action's flags carry the die
        // index, which is marked spent in entry 2.
        final int seat = Integer.numberOfTrailingZeros(activeMask);
        counters.setIfChanged(2, counters.values[2] | (1 << slotView.getFlags(slot)));
        int dest = slotView.getTarget(slot);
        // A destination holding more than one node is judged by its last node; a node of the
        // mover's own seat stays stacked there.
        if (firstLayer.slotSize(dest) > 1) {
            ChainNode node = firstLayer.getLast(dest);
            int jth = node.value >> 3;
            // an opposing piece hit on the target goes back to a free base slot
            if (jth != seat)
                for (int i = baseIndex[jth], upper = i + 4 - 1; i <= upper; i++)
                    if (firstLayer.isSlotEmpty(i)) {
                        firstLayer.move(node, i);
                        break;
                    }
        }
        afterPieceMoved();
        if (hasStage()) return;
        // While a die is still unspent, candidates are rebuilt and the turn continues if any
        // exist; if none exist, control falls through to the six check.
        if (counters.values[2] != (1 << stackCount) - 1) {
            setDirty(false);
            if (hasChanges()) {
                notifyListeners();
                return;
            }
        }
        // Any die showing 6 grants another turn: entry 3 grows, and the dice and the spent mask
        // are cleared so that refresh offers fresh rolls.
        for (int i = 0; i < stackCount; i++) {
            if (counters.values[i] != 6) continue;
            counters.increment(3);
            counters.setIfChanged(2, 0);
            for (int j = 0; j < stackCount; j++)
                counters.setIfChanged(j, 0);
            setDirty(false);
            if (hasChanges()) {
                notifyListeners();
            } else
                resetState();
            //Current player repeats turn
            return;
        }
        // No six was rolled, so the turn passes.
        resetState();
    }

    @Override
    public final Pile createView() {
        return new Pile(slotBinder, firstLayer, 3, 0);
    }

    /**
     * Returns the next cell for seat angle, or -1. On the loop it steps forward with wrap-around
     * (39 becomes 0 when cycleLength is 40), except that primaryTargets leads to secondaryTargets.
     * With curved set, a base cell leads to specialTargets. The home column steps by one up to
     * secondaryTargets + 5, and variant 1 adds secondaryTargets + 6.
     */
    public final int nextIndex(int uIndex, int angle, boolean curved) {
        if (uIndex < cycleLength && uIndex != primaryTargets[angle])
            return (uIndex + 1) % cycleLength;
        if (uIndex < cycleLength && uIndex == primaryTargets[angle])
            return secondaryTargets[angle];
        if (curved && uIndex <= baseIndex[angle] + 4 - 1 && baseIndex[angle] <= uIndex)
            return specialTargets[angle];
        if (uIndex > secondaryTargets[angle] + 4 || secondaryTargets[angle] > uIndex) {
            if (variant != 1 || uIndex != secondaryTargets[angle] + 5) return -1;
        }
        return uIndex + 1;
    }

    /**
     * Steps backward: the first home cell returns to primaryTargets, and later home cells step
     * back by one (secondaryTargets + 6 only in variant 1). specialTargets returns defaultReturn
     * when that is a base cell, loop cells wrap (0 becomes cycleLength - 1), and anything else
     * gives -1.
     */
    public final int previousIndex(int destination, int angle, int defaultReturn) {
        if (destination == secondaryTargets[angle]) return primaryTargets[angle];
        if (destination <= secondaryTargets[angle] + 5 && secondaryTargets[angle] + 1 <= destination)
            return destination - 1;
        if (variant == 1)
            if (destination == secondaryTargets[angle] + 6) return destination - 1;
        if (destination == specialTargets[angle] && defaultReturn <= baseIndex[angle] + 4 - 1 &&
                baseIndex[angle] <= defaultReturn)
            return defaultReturn;
        if (destination < cycleLength)
            return (destination + cycleLength - 1) % cycleLength;
        return -1;
    }

    @Override
    public final void refresh() {
        if (counters.values[4] != 0) addChanged(doneMask);
        //roll dice
        for (int m = 0; m < stackCount; m++) {
            // Because any queued roll makes the method return below, piece moves are only built
            // once every die has a value.
            if (counters.values[m] == 0) {
                flush();
                stackMoves.collectValues(m, changed);
            }

        }
        if (hasChanges()) return;
        final int n = Integer.numberOfTrailingZeros(activeMask);
        for (int m = 0; m < stackCount; m++) {
            // Spent dice are skipped; each remaining die is tried for every piece of the mover.
            if ((counters.values[2] & (1 << m)) != 0) continue;
            final int rolled = counters.values[m];
            for (int i = 0; i < slotsPerCell; i++) {
                ChainNode node = firstLayer.findItem((n << 3) | i);
                int endIndex = firstLayer.slotOf(node.index);
                // A piece in its base leaves only on a 6, or on a 1 when fastStart is set.
                if ((endIndex <= baseIndex[n] + 4 - 1 && baseIndex[n] <= endIndex)) {
                    if (rolled == 6 || (fastStart && rolled == 1)) {
                        endIndex = specialTargets[n];
                    } else endIndex = -1;
                } else if (variant == 1 && endIndex == primaryTargets[n] && rolled == 1 &&
                        firstLayer.isSlotEmpty(secondaryTargets[n])
                ) {
                    // In variant 1, a roll of 1 on primaryTargets steps straight into an empty
                    // first home cell.
                    endIndex = secondaryTargets[n];
                } else if (variant == 1 && endIndex <= secondaryTargets[n] + 5 && secondaryTargets[n] <= endIndex) {
                    // A piece inside the variant 1 home column advances one cell only when the
                    // roll is its offset plus 2 and the next cell is empty; at offset 1 that needs
                    // a 3. At offset 5 a 6 moves it on.
                    final int delta = endIndex - secondaryTargets[n];
                    if (rolled == delta + 2 && firstLayer.isSlotEmpty(endIndex + 1))
                        endIndex += 1;
                    else if (delta == 5 && rolled == 6) endIndex += 1;
                    else endIndex = -1;
                } else {
                    // In variant 1, passing primaryTargets latches rewindNow, so the remaining
                    // steps run backward through previousIndex.
                    boolean rewindNow = false;
                    for (int p = 0; p < rolled; p++) {
                        rewindNow |= variant == 1 && endIndex == primaryTargets[n];
                        if (rewindNow) {
                            endIndex = previousIndex(endIndex, n, specialTargets[n]);
                        } else endIndex = nextIndex(endIndex, n, false);
                        if (endIndex == -1) break;
                        // a stacked slot can only be passed inside the home column
                        if (firstLayer.slotSize(endIndex) > 1) {
                            final int home = secondaryTargets[node.value >> 3];
                            if (endIndex > home + 5 || home > endIndex) {
                                endIndex = -1;
                                break;
                            }
                        }
                    }
                }
                // Pieces with no legal target are dropped; otherwise the node already on the
                // target decides.
                if (endIndex == -1) continue;
                final ChainNode node2 = firstLayer.slots[endIndex];
                if (node2 != null) {
                    final int j = node2.value >> 3;
                    // depth comes from the element bits of the target node's index, and 1 is
                    // treated as a single piece.
                    final int depth = (firstLayer.elementMask & node2.index) + 1;
                    if (!node2.equals(node))
                        if (j == n) {
                            // own piece on the target: only the final cell, or a single piece outside
                            // the home column when blocking is on
                            final int home = secondaryTargets[node.value >> 3];
                            // For example, with home 20 in variant 0, only cell 25 accepts an own
                            // piece unless blockingRule applies.
                            if (!((variant == 0 && endIndex == home + 5) ||
                                    (variant == 1 && endIndex == home + 6) ||
                                    (blockingRule && depth == 1 && (endIndex > home + 4 || home > endIndex))))
                                continue;
                        } else {
                            // a single opposing piece can be hit unless it stands on an auxiliary target
                            if (depth != 1) continue;
                            boolean protectedTarget = false;
                            for (int target : auxTargets)
                                if (target == endIndex) {
                                    protectedTarget = true;
                                    break;
                                }
                            if (protectedTarget) continue;
                        }
                }
                // The die index m goes into the action's flags, and applyMove reads it back to
                // mark that die spent.
                addChanged(slotView.withValues4(node.index, endIndex, 0, m));
            }
        }
    }

    /**
     * Clears the dice, the spent mask and the six count, then advances the seat up to seats.size
     * times until some seat has candidates. If none does, the game ends with the stored result.
     */
    public final void resetState() {
        counters.setIfChanged(3, 0);
        counters.setIfChanged(2, 0);
        for (int i = 0; i < stackCount; i++) counters.setIfChanged(i, 0);
        for (int i = 0, j = spec.seats.size; i < j; i++) {
            advance();
            setDirty(false);
            if (hasChanges()) {
                notifyListeners();
                return;
            }
        }
        endGame(counters.values[4] & 63);
    }
}
