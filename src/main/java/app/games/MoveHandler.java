/*
 * Extends the Pile move step so that clearing a slot also runs the bookkeeping of one game, picked
 * by the integer kind in a switch inside clearSlot. Depending on the case, the base step runs
 * first, last or not at all. The case may then move captured or drawn cells, update observed
 * counters and bit masks on the state, pass the turn by rewriting activeMask, and set the dirty
 * flag or notify listeners. The single-argument constructors fix kind at 3, 7 and 6. Other kinds
 * need a general constructor, and state must be an instance of the class the selected case casts
 * it to.
 */
package app.games;

import app.game.BitLayout;
import app.game.CellUtil;
import app.game.PackedSlotMap;
import app.game.PawnGroup;
import app.game.Pile;

/** Applies a move to the board and updates the state of the owning game; {@code kind} selects the game. */
public final class MoveHandler extends Pile {
    /**
     * Cast in each case to the game class that kind selects; a mismatch throws ClassCastException
     * at the cast.
     */
    public final PawnGroup state;
    /**
     * Values 0 to 7 pick a case in clearSlot; any other value runs the default branch, which casts
     * state to BearOffSearch.
     */
    public final int kind;

    public MoveHandler(PawnGroup state, BitLayout layout, PackedSlotMap board, int kind) {
        super(layout, board, 0);
        this.kind = kind;
        this.state = state;
    }

    public MoveHandler(DominoGame domino) {
        this(domino, domino.slotBinder, domino.firstLayer, 3);
    }

    public MoveHandler(PuzzleGame puzzle) {
        this(puzzle, puzzle.slotBinder, puzzle.firstLayer, 1, 7);
    }

    public MoveHandler(ReserveCardPlayer player) {
        this(player, player.slotBinder, player.firstLayer, 6);
    }

    public MoveHandler(PawnGroup state, BitLayout layout, PackedSlotMap board, int mode, int kind) {
        super(layout, board, mode, 0);
        this.kind = kind;
        this.state = state;
    }

    /**
     * Cases 3 and 7, and case 1 when flags are set, never call super.clearSlot and move the cells
     * themselves; every other case calls it before or after its own steps.
     */
    @Override public void clearSlot(int change) {
        switch (kind) {
        case 0: {
            super.clearSlot(change);
            var turn = ((CaptureSolitaire) state).activeMask;
            var slot = getFlags(change);
            // turn - 1 ^ 1 parses as (turn - 1) ^ 1, so an activeMask of 1 picks RESERVED_CELLS[1]
            // and 2 picks RESERVED_CELLS[0]; the cell at board.slots[flags - 1] is moved there.
            if (slot != 0)
                board.move(board.slots[slot - 1], CaptureSolitaire.RESERVED_CELLS[turn - 1 ^ 1]);
            break;
        }
        case 1: {
            var cell = getFlags(change);
            if (cell != 0) {
                // With flags set, the move becomes an exchange with the target's last cell. An
                // empty target simply takes the moved cell. A moved cell with no prev swaps
                // through its own slot, which is shuffled first. Otherwise both cells pass through
                // slot 0, which is shuffled in between.
                var slotId = getTarget(change);
                var moved = board.getPacked(getPosition(change));
                var binding = board.getLast(slotId);
                if (binding == null)
                    board.relocate(moved, slotId, null);
                else if (moved.prev == null) {
                    int slot1 = board.slotOf(moved.index);
                    board.shuffleSlot(slot1);
                    board.relocate(binding, slot1, null);
                    board.relocate(board.getLast(slot1), slotId, null);
                }
                else {
                    board.relocate(moved, 0, null);
                    board.shuffleSlot(0);
                    board.relocate(binding, 0, null);
                    board.relocate(moved, slotId, null);
                }
            }
            else
                super.clearSlot(change);
            break;
        }
        case 2: {
            // played cards go to slot 16; cards are drawn from slot 17
            var movedCell = board.getPacked(getPosition(change));
            super.clearSlot(change);
            var source = getOwner(change);
            var target = getTarget(change);
            var cardState = (CardAttackPlayer) state;
            if (target == 16)
                cardState.counters.setIfChanged(1, -1);
            var counters = cardState.counters;
            // Counter 4 is reset on every move and set to 1 again only by a replay card below.
            counters.setIfChanged(4, 0);
            board.setValue(movedCell, (target == 16) ? 1 : 0);
            // A move that empties a source slot other than the draw pile skips every turn effect
            // below; only the counters above and the dirty flag change.
            if (source == 17 || !board.isSlotEmpty(source)) {
                var spec = cardState.spec;
                if (target == 16) {
                    counters.setIfChanged(2, 0);
                    // Ranks count from 0: the option names pair 0 with ace, 1 with two, 6 with
                    // seven, 9 with ten, 10 with jack and 12 with king.
                    var card = CellUtil.rankOf(movedCell, 1);
                    // Rank 7 meets the empty statement, so it neither applies an effect nor
                    // advances the turn; replay cards also keep the turn, and every other rank
                    // advances at least once.
                    if (card == 7);
                    else if (card == 12 && spec.options.getBoolean("king.replay", false))
                        counters.setIfChanged(4, 1);
                    else if (card == 9 && spec.options.getBoolean("ten.replay", false))
                        counters.setIfChanged(4, 1);
                    else if (card == 10 && spec.options.getBoolean("jack.reverse", false) && spec.seats.size > 2) {
                        // The reverse applies only with more than two seats; with two, a jack
                        // falls through to the jack.skip test.
                        counters.setIfChanged(3, -counters.values[3]);
                        cardState.advance();
                    }
                    else if (card == 10 && spec.options.getBoolean("jack.skip", false)) {
                        cardState.advance();
                        cardState.advance();
                    }
                    else if (card == 6 && spec.options.getBoolean("seven.skip", false)) {
                        cardState.advance();
                        cardState.advance();
                    }
                    else if (card == 1 && spec.options.getBoolean("two.attack", false)) {
                        // Attack cards add 2 to counter 5 only while slot 17 still holds cards;
                        // later draws from slot 17 count it down one at a time.
                        if (!board.isSlotEmpty(17)) counters.add(5, 2);
                        cardState.advance();
                    }
                    else if (card == 0 && spec.options.getBoolean("ace.attack", false)) {
                        if (!board.isSlotEmpty(17)) counters.add(5, 2);
                        cardState.advance();
                    }
                    else cardState.advance();
                }
                else if (source == 17) {
                    counters.increment(2);
                    // When the last card leaves slot 17 and single.waste is off, slot 17 is
                    // rebuilt from slot 16 with moveFirst and move, shuffled, and every cell in it
                    // gets value 0.
                    if (board.isSlotEmpty(17) && !spec.options.getBoolean("single.waste", false)) {
                        board.moveFirst(16, 17);
                        var draw = board.slots[17];
                        board.move(draw, 16);
                        board.shuffleSlot(17);
                        for (draw = board.slots[17]; draw != null; draw = draw.prev)
                            board.setValue(draw, 0);
                    }
                    // The direct write bypasses setIfChanged, so fireChanged reports it; while
                    // counter 5 is positive, a draw does not reach the draw.once advance.
                    if (counters.values[5] > 0) {
                        counters.values[5]--;
                        counters.fireChanged(5);
                    }
                    else if (spec.options.getBoolean("draw.once", false))
                        cardState.advance();
                }
            }
            cardState.setDirty(true);
            break;
        }
        case 3: {
            var domino = (DominoGame) state;
            // activeMask is narrowed to its lowest set bit; the turn passes only when drawMove
            // reports a change, e.g. seat 2 of 3 gives (2 + 1) % 3 = 0 and activeMask 1.
            var current = Integer.numberOfTrailingZeros(domino.activeMask);
            board.move(getPawn(change), getTarget(change));
            if (domino.variant == 0 && !board.isSlotEmpty(0)) {
                domino.activeMask = 1 << current;
                domino.setDirty(true);
            }
            else {
                domino.activeMask = 1 << current;
                domino.setDirty(false);
                if (!domino.hasChanged(domino.drawMove))
                    domino.notifyListeners();
                else {
                    domino.activeMask = 1 << (current + 1) % domino.spec.seats.size;
                    domino.setDirty(true);
                }
            }
            break;
        }
        case 4: {
            super.clearSlot(change);
            var draughts = (DraughtsGame) state;
            var origin = draughts.slotView.getOwner(change);
            // Positions pack the row in bits 4 to 7 and the column in bits 0 to 3. From origin
            // 0x23 to target 0x45 the loop visits 0x23 and 0x34 and stops on reaching column 5, so
            // the target cell itself is never emptied.
            int r0 = (origin >> 4) & 0xF;
            var terminal = draughts.slotView.getTarget(change);
            int c1 = terminal & 0xF, r1 = (terminal >> 4) & 0xF;
            // remove every piece on the diagonal between origin and target
            for (int c0 = origin & 0xF; c0 != c1 && r0 != r1; c0 += (c0 < c1) ? 1 : -1, r0 += (r0 < r1) ? 1 : -1) {
                int between = (r0 << 4) + c0;
                while (!board.isSlotEmpty(between)) {
                    var captured = board.slots[between];
                    // Each captured cell goes to the slot pieceCodes gives for value / 40, and the
                    // entry activeMask - 1 of slotGroup gains 1.
                    board.move(captured, DraughtsGame.pieceCodes[captured.value / 40]);
                    draughts.slotGroup.addValue(draughts.activeMask - 1, 1, false);
                }
            }
            break;
        }
        case 5: {
            var source = getOwner(change);
            var target = getTarget(change);
            var color = getFlags(change);
            // counts value 2 keeps one bit per color for slots 31 and 52, and value 3 keeps two
            // bits per color for slot 19. For color 2 the mask is 3 << 4 = 0x30: it is cleared on
            // leaving 19 and set to 0x20 on entering it.
            if (source == 31 || source == 52) {
                var counts1 = ((SixtyFourBoard) state).counts;
                counts1.setIfChanged(2, counts1.values[2] & ~(1 << color));
            }
            else if (source == 19) {
                var counts1 = ((SixtyFourBoard) state).counts;
                counts1.setIfChanged(3, counts1.values[3] & ~(3 << (color * 2)));
            }
            if (target == 31 || target == 52) {
                var counts1 = ((SixtyFourBoard) state).counts;
                counts1.setIfChanged(2, counts1.values[2] | (1 << color));
            }
            else if (target == 19) {
                var counts1 = ((SixtyFourBoard) state).counts;
                counts1.setIfChanged(3, counts1.values[3] & ~(3 << (color * 2)));
                counts1.setIfChanged(3, counts1.values[3] | (2 << (color * 2)));
            }
            super.clearSlot(change);
            break;
        }
        case 6: {
            var cell = getPawn(change);
            super.clearSlot(change);
            board.setValue(cell, 1);
            ((ReserveCardPlayer) state).setDirty(true);
            break;
        }
        case 7: {
            var puzzle = (PuzzleGame) state;
            var current = Integer.numberOfTrailingZeros(puzzle.activeMask);
            var source = getOwner(change);
            var target = getTarget(change);
            var pawn = getPawn(change);
            var spec = puzzle.spec;
            var counters = puzzle.scoreTable;
            // A move from slot 0 into slots 1 to 8 keeps the seat and notifies when neither noMove
            // nor endGame changed; otherwise the mover's bit is recorded in counter 0 and the turn
            // passes.
            if (source == 0 && 1 <= target && target < 9) {
                board.move(pawn, target);
                int mask = puzzle.activeMask = 1 << current;
                puzzle.setDirty(false);
                if (!puzzle.hasChanged(puzzle.noMove) && !puzzle.hasChanged(puzzle.endGame))
                    puzzle.notifyListeners();
                else {
                    counters.setIfChanged(3, 0);
                    counters.setIfChanged(0, mask | counters.values[0]);
                    puzzle.activeMask = 1 << (current + 1) % spec.seats.size;
                    puzzle.setDirty(true);
                }
            }
            else {
                var previous = board.slots[target];
                board.move(pawn, target);
                board.setValue(pawn, getFlags(change));
                // previous is read before the move so the check sees what the pawn landed on.
                // Landing in slot current + 10 clears the mover's bit in counter 0; landing on an
                // empty slot or a non-double sets it.
                if (target == current + 10)
                    counters.setIfChanged(0, counters.values[0] & ~(1 << current));
                else if (previous == null || !CellUtil.isDouble(previous.value))
                    counters.setIfChanged(0, counters.values[0] | (1 << current));
                int next = current + 1;
                if (board.isSlotEmpty(next))
                    puzzle.setDirty(true);
                else {
                    // A double keeps the turn and sets counter 3 to 1; anything else resets it and
                    // passes to next % seats, e.g. seat 3 of 4 passes to seat 0.
                    if (!CellUtil.isDouble(pawn.value)) {
                        counters.setIfChanged(3, 0);
                        puzzle.activeMask = 1 << next % spec.seats.size;
                    }
                    else counters.setIfChanged(3, 1);
                    puzzle.setDirty(true);
                }
            }
            break;
        }
        default: {
            var moved = board.getPacked(getPosition(change));
            super.clearSlot(change);
            var source = getOwner(change);
            var target = getTarget(change);
            // Subtracting firstPoints[0] turns source into an index for secondPoints; each listed
            // suit and rank pair then moves the first cell of one of slots 18 to 22 onto that
            // point.
            source = source - BearOffSearch.firstPoints[0];
            var mineState = (BearOffSearch) state;
            var counters = mineState.moveCounters;
            counters.setIfChanged(1, 0);
            board.setValue(moved, (target == 16) ? 1 : 0);
            var cell = CellUtil.suitOf(moved);
            var card = CellUtil.rankOf(moved, 1);
            var table = BearOffSearch.secondPoints;
            if (cell == 2 && card == 6)
                board.moveFirst(22, table[source]);
            if (cell == 2 && card == 9)
                board.moveFirst(18, table[source]);
            if (cell == 3 && card == 10)
                board.moveFirst(19, table[source]);
            if (cell == 0 && card == 11)
                board.moveFirst(20, table[source]);
            if (cell == 1 && card == 12)
                board.moveFirst(21, table[source]);
            BearOffSearch.resetSlots(mineState, false);
            mineState.setDirty(true);
        }
        }
    }
}
