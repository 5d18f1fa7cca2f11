/*
 * Implements the action slot of several games in one class. Each constructor fixes kind and the
 * field layout given to FieldSlot, and clearSlot, describe and the value helpers switch on kind
 * and cast state to the matching game. Most kinds change boards, counters or active seats through
 * the game's own methods. Kind 7 also holds the line-drawing and box-claiming logic, through
 * tryClaimCell and isBlocked on the GridGame. Kind 8, set by the generic constructors, only
 * advances the state and describes the turn passing to the next seat.
 */
package app.games;

import app.game.FieldSlot;
import app.game.PawnGroup;
import app.game.SlotGroup;
import app.game.SyncState;
import text.Strings;

/**
 * One slot class shared by several games. kind is set by the constructor, and state is cast to the
 * matching game type in clearSlot: 0 MidgameSearch, 1 BattleshipState, 2 CrapetteGame2, 3
 * MahjongBoard, 4 PuzzleGame, 5 SolvablePuzzleGame, 6 WideDealGame, 7 GridGame.
 */
public class GameAction extends FieldSlot {

    public final SyncState state;
    public int kind;

    /**
     * Delegates to the generic constructor with the group's slotBinder, so this slot also gets
     * kind 8.
     */
    public GameAction(PawnGroup group) {
        this(group, group.slotBinder);
    }

    public GameAction(SyncState state, ResultNotifier notifier) {
        super(notifier);
        // Kind 8 falls to the default branch of clearSlot, which only calls advance.
        this.kind = 8;
        this.state = state;
    }

    public GameAction(BattleshipState dialog, ResultNotifier notifier) {
        super(notifier, 1);
        this.kind = 1;
        this.state = dialog;
    }

    public GameAction(GridGame grid) {
        super(grid.ai, 4, 4, 1);
        this.kind = 7;
        this.state = grid;
    }

    public GameAction(SolvablePuzzleGame game) {
        super(game.layout, 10, 10);
        this.kind = 5;
        this.state = game;
    }

    public GameAction(WideDealGame game) {
        super(game.layout, 8, 8, 1, 5);
        this.kind = 6;
        this.state = game;
    }

    public GameAction(MidgameSearch game) {
        super(game.layout);
        this.kind = 0;
        this.state = game;
    }

    public GameAction(PuzzleGame game) {
        super(game.layout);
        this.kind = 4;
        this.state = game;
    }

    public GameAction(MahjongBoard board) {
        super(board.layout, 8, 2, 8, 2);
        this.kind = 3;
        this.state = board;
    }

    public GameAction(CrapetteGame2 game) {
        super(game.layout, 7);
        this.kind = 2;
        this.state = game;
    }

    @Override
    public final int getValue(int action) {
        // Every kind reads the superclass value unchanged.
        switch(this.kind) {
            case 1:
                return super.getValue(action);
            default:
                return super.getValue(action);
        }
    }

    @Override
    public final int withValue(int action, int value) {
        switch(this.kind) {
            case 5:
                return super.withValue(action, value);
            default:
                return super.withValue(action, value);
        }
    }

    @Override
    public final int withValues4(int first, int second, int third, int fourth) {
        switch(this.kind) {
            case 3:
                return super.withValues4(first, second, third, fourth);
            case 6:
                // Kind 6 stores the fourth value plus one, and describe subtracts one when
                // printing field 3, so a fourth value of 0 is stored as 1 and shown as 0.
                return super.withValues4(first, second, third, fourth + 1);
            default:
                return super.withValues4(first, second, third, fourth);
        }
    }

    @Override
    public void clearSlot(int action) {
        switch(this.kind) {
            case 0: {
                MidgameSearch search = (MidgameSearch)this.state;
                // The seat is countBarPoint minus one. Its score is added to pipValues; reaching
                // the n.points option ends the match through pickBest(true), and otherwise a new
                // board is dealt.
                int seat = search.countBarPoint() - 1;
                int score = search.scoreFor(seat);
                search.pipValues.addValue(seat, score, true);
                if (search.pipValues.getValue(seat) >= search.spec.options.getInt(1, "n.points")) {
                    search.commit(search.pipValues.pickBest(true));
                } else {
                    search.initBoard();
                }
                break;
            }
            case 1: {
                int seat = this.extract(action, 0);
                BattleshipState dialog = (BattleshipState)this.state;
                // Slot 2 of pending is a bitmask of the seats that have finished placing. When it
                // reaches 3, seats 0 and 1 are both done and seat 0 becomes active. While two
                // seats are active, ending one only drops its bit: mask 3 with seat 1 ending
                // leaves 1. Otherwise play advances.
                dialog.pending.setIfChanged(2, dialog.pending.values[2] | 1 << seat);
                if (dialog.pending.values[2] == 3) {
                    dialog.activeMask = 1;
                } else if (Integer.bitCount(dialog.activeMask) == 2) {
                    dialog.activeMask ^= 1 << seat;
                } else {
                    dialog.advance();
                }
                break;
            }
            case 2: {
                int slot = this.extract(action, 0);
                CrapetteGame2 crapette = (CrapetteGame2)this.state;
                crapette.slotMap.setValue(crapette.slotMap.slots[slot], 1);
                break;
            }
            case 3: {
                // Uses fields 0 and 2 of the four-field layout as the two item indexes; each item
                // moves to a slot offset from its own index by 4760.
                int first = this.extract(action, 0);
                int second = this.extract(action, 2);
                MahjongBoard board = (MahjongBoard)this.state;
                board.firstLayer.move(board.firstLayer.getItem(first), first + 4760);
                board.firstLayer.move(board.firstLayer.getItem(second), second + 4760);
                break;
            }
            case 4: {
                PuzzleGame puzzle = (PuzzleGame)this.state;
                // Every seat's computed score is added to dice before the round check.
                int[] scores = puzzle.computeScores();

                for (int seat = 0; seat < puzzle.spec.seats.size; ++seat) {
                    puzzle.dice.addValue(seat, scores[seat], true);
                }

                // Rounds left is tested before it is decreased: starting from 2, two more calls
                // reshuffle and the third commits the best seats through pickBest(false). Slot 1
                // moves to the next seat on each deal.
                int roundsLeft = puzzle.scoreTable.values[2];
                if (roundsLeft == 0) {
                    puzzle.commit(puzzle.dice.pickBest(false));
                } else {
                    puzzle.scoreTable.setIfChanged(2, roundsLeft - 1);
                    puzzle.scoreTable.setIfChanged(1, (puzzle.scoreTable.values[1] + 1) % puzzle.spec.seats.size);
                    puzzle.shuffleBoard();
                }
                break;
            }
            case 5: {
                int first = this.extract(action, 0);
                int second = this.extract(action, 1);
                SolvablePuzzleGame solvable = (SolvablePuzzleGame)this.state;
                // Both items of the pair are looked up with findItem and moved to slot 2.
                solvable.firstLayer.move(solvable.firstLayer.findItem(first), 2);
                solvable.firstLayer.move(solvable.firstLayer.findItem(second), 2);
                break;
            }
            case 6: {
                int first = this.extract(action, 0);
                int second = this.extract(action, 1);
                WideDealGame wide = (WideDealGame)this.state;
                // Unlike kind 5, both fields index first-layer slots directly, and both nodes move
                // to slot 144.
                wide.firstLayer.move(wide.firstLayer.slots[first], 144);
                wide.firstLayer.move(wide.firstLayer.slots[second], 144);
                break;
            }
            case 7: {
                GridGame grid = (GridGame)this.state;
                // Orientation 0 sets a lower line at (r, c) and can close the boxes at (r, c) and
                // (r + 1, c); any other orientation sets the line at (r, c) and can close (r, c)
                // and (r, c + 1). Each closed box adds one to the player's count in players.
                int player = Integer.numberOfTrailingZeros(grid.activeMask);
                int r = this.extract(action, 0);
                final int c = this.extract(action, 1);
                int orientation = this.extract(action, 2);
                SlotGroup owned = grid.players;
                boolean claimedFirst = false;
                boolean claimedSecond = false;
                if (orientation == 0) {
                    grid.setCellLower(r, c, player);
                    if (this.tryClaimCell(r, c)) {
                        owned.addValue(player, 1, false);
                        claimedFirst = true;
                    }

                    if (this.tryClaimCell(r + 1, c)) {
                        owned.addValue(player, 1, false);
                        claimedSecond = true;
                    }
                } else {
                    grid.setCell(r, c, player);
                    if (this.tryClaimCell(r, c)) {
                        owned.addValue(player, 1, false);
                        claimedFirst = true;
                    }

                    if (this.tryClaimCell(r, c + 1)) {
                        owned.addValue(player, 1, false);
                        claimedSecond = true;
                    }
                }

                // no box closed: the turn passes on
                if (!claimedFirst && !claimedSecond) {
                    // With no box closed, the turn advances. On both paths, flush, removal of the
                    // action from changed and the listener call then follow in that order.
                    grid.advance();
                    grid.flush();
                    grid.changed.removeValue(action);
                    grid.notifyListeners();
                } else {
                    // When the owned boxes total columns times rows, every box is taken, so the
                    // counts are reset and the score group's best seats win. Otherwise the same
                    // player keeps the turn, since advance is not called.
                    int total = 0;

                    for (int seat = 0; seat < grid.spec.seats.size; ++seat) {
                        total += owned.getValue(seat);
                    }

                    int rows = grid.getRowCount();
                    if (total == grid.getColumnCount() * rows) {
                        for (int seat = 0; seat < grid.spec.seats.size; ++seat) {
                            owned.reset(seat);
                        }

                        grid.commit(grid.getScoreGroup().pickBest(true));
                    } else {
                        grid.flush();
                        grid.changed.removeValue(action);
                        grid.notifyListeners();
                    }
                }
                break;
            }
            default:
                this.state.advance();
        }

    }

    @Override
    public final String describe(int action) {
        switch(this.kind) {
            case 0:
                return "Next Deal";
            case 1:
                return "End placing for seat #" + this.extract(action, 0);
            case 2:
                return "Turn card in slot #" + this.extract(action, 0);
            case 3:
            default:
                return super.describe(action);
            case 4:
                return "Next Deal";
            case 5:
                return Strings.format("Pair [%d, %d]", this.extract(action, 0), this.extract(action, 1));
            case 6:
                // Fields 0 and 1 print as value mod 16, then value / 16, so 35 shows as [3,2];
                // field 2 equal to 1 prints V, and any other value prints H.
                return Strings.format("[%d,%d] -> %s at %d -> [%d,%d]", this.extract(action, 0) % 16, this.extract(action, 0) / 16, this.extract(action, 2) == 1 ? "V" : "H", this.extract(action, 3) - 1, this.extract(action, 1) % 16, this.extract(action, 1) / 16);
            case 7:
                return String.format("%08x [%d,%d %s]", action, this.extract(action, 0), this.extract(action, 1), this.extract(action, 2) == 0 ? "Vertical" : "Horizontal");
            case 8:
                int mask = this.state.getActiveMask();
                // With 3 seats, mask 0b100 shifts to 0b1000, and its bit 3 wraps around to give
                // 0b001; mask 0b010 becomes 0b100.
                int shifted = mask << 1;
                // rotate the active seat bit one place within the seat count
                int nextMask = shifted >> this.state.spec.seats.size & 1 | ((1 << this.state.spec.seats.size) - 1 & shifted);
                int from = Integer.numberOfTrailingZeros(this.state.getActiveMask());
                int to = Integer.numberOfTrailingZeros(nextMask);
                return Strings.format("%08x [Next Player %x => %x]", action, from, to);
        }
    }

    public final boolean tryClaimCell(int r, int c) {
        // A cell is claimed only when all four of its sides are blocked: the lines at (r, c) and
        // (r, c - 1) of one kind, and at (r, c) and (r - 1, c) of the other.
        if (this.isBlocked(r, c, false) && this.isBlocked(r, c - 1, false) && this.isBlocked(r, c, true) && this.isBlocked(r - 1, c, true)) {
            GridGame grid = (GridGame)this.state;
            int player = Integer.numberOfTrailingZeros(grid.activeMask);
            int shift = c * 3;
            // Each row uses one board slot, counting up from 26, with three bits per column
            // holding player + 1. For player 1 at column 2, bits 6 to 8 are cleared and then set
            // to 2.
            int slot = r + 26;
            // each cell owner takes three bits, stored as player + 1
            grid.board.setIfChanged(slot, grid.board.values[slot] & ~(7 << shift) | player + 1 << shift);
            return true;
        } else {
            return false;
        }
    }

    public final boolean isBlocked(int r, int c, boolean vertical) {
        GridGame grid = (GridGame)this.state;
        if (vertical) {
            // Out-of-range indexes count as blocked, so grid edges help close boxes; inside the
            // grid, any cell value other than -1 counts as a drawn line.
            return r < 0 || r + 1 >= grid.getRowCount() || grid.getCellLower(r, c) != -1;
        } else {
            return c < 0 || c + 1 >= grid.getColumnCount() || grid.getCell(r, c) != -1;
        }
    }

    /** Kind 7 (GridGame): the line at row r, column c, orientation o (1 horizontal, 0 vertical). */
    public final int create(int r, int c, int o) {
        return withValues3(r, c, o);
    }

    /** Kind 1 (BattleshipState): the move that ends the placing of seat. */
    public final int indexOf(int seat) {
        return getValue(seat);
    }
}
