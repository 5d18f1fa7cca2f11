/*
 * Carries out each move of the dice game over PyramidGame2 by rewriting slots of game.settings.
 * Slots 0 to 2 hold the three dice, 3 the rolls made this turn, 4 the roll limit, 6 a bitmask of
 * locked dice, and 7 plus a seat holds that seat's roll. In mode 0, single rolls pick the starting
 * seat. In modes 1 and 2, a seat rolls up to the limit, may lock dice or mark, and marking passes
 * play to the next seat that still has points and no mark. The next-deal kind then credits the
 * lowest-scoring seat. The field widths given to the superclass must match the extract indexes
 * each kind reads.
 */
package app.games;

import app.game.BitLayout;
import app.game.FieldSlot;
import text.Strings;

/**
 * Action slot for the dice game over PyramidGame2. kind picks the behaviour: 0 bets, 1 locks or
 * unlocks a die, 2 marks and passes the turn, 3 starts the next deal, and any other kind rolls.
 */
public final class DiceAction2 extends FieldSlot {

    public final int kind;
    public final PyramidGame2 game;

    /**
     * With this constructor the field widths come from layout alone, unlike the three-argument
     * constructor below.
     */
    public DiceAction2(PyramidGame2 game, BitLayout layout, int kind, int extra) {
        super(layout);
        this.kind = kind;
        this.game = game;
    }

    @Override
    public final void clearSlot(int action) {
        int mode;
        switch (this.kind) {
            case 0: {
                // A bet sets the roll count to one below the limit, so the next roll reaches the
                // limit and triggers the end action at once; with a limit of 3, the count becomes
                // 2.
                int target = this.game.settings.values[4] - 1;
                this.game.settings.setIfChanged(3, target);
                break;
            }
            case 1: {
                int locked = this.game.settings.values[6];
                // Field 1 is the lock flag and field 0 the die index: locking die 2 ORs 4 into the
                // mask, and unlocking clears that bit.
                if (this.extract(action, 1) == 1) {
                    this.game.settings.setIfChanged(6, locked | 1 << this.extract(action, 0));
                } else {
                    this.game.settings.setIfChanged(6, locked & ~(1 << this.extract(action, 0)));
                }
                break;
            }
            case 2: {
                // Counts the seats whose roll slot is nonzero, which includes the current seat
                // once it has rolled.
                int marked = 0;

                for (int seat = 0; seat < this.game.spec.seats.size; ++seat) {
                    if (this.game.settings.values[seat + 7] != 0) {
                        ++marked;
                    }
                }

                if (marked == 1) {
                    // When only one seat has marked, the roll limit becomes the number of rolls
                    // that seat used.
                    this.game.settings.setIfChanged(4, this.game.settings.values[3]);
                }

                int current = Integer.numberOfTrailingZeros(this.game.activeMask);
                int currentRoll = this.game.settings.values[current + 7];

                for (int offset = 1; offset < this.game.spec.seats.size; ++offset) {
                    int other = (current + offset) % this.game.spec.seats.size;
                    int otherRoll = this.game.settings.values[other + 7];
                }

                current = Integer.numberOfTrailingZeros(this.game.activeMask);
                int next = -1;

                // next seat that still has points and has not marked yet
                for (int offset = 1; offset < this.game.spec.seats.size; ++offset) {
                    // Searches forward from the current seat with wrap-around, skipping seats
                    // whose scorer value is 0 or whose roll slot is already set.
                    int candidate = (current + offset) % this.game.spec.seats.size;
                    if (this.game.scorer.getValue(candidate) != 0 && this.game.settings.values[candidate + 7] == 0) {
                        next = candidate;
                        break;
                    }
                }

                if (next == -1) {
                    this.game.activeMask = 1 << this.game.findMinScoreColumn();
                    // Every seat has marked: the roll count goes to the limit, so the settlement
                    // (waitAction) is the lowest seat's only move.
                    this.game.settings.setIfChanged(3, this.game.settings.values[4]);
                } else {
                    this.game.activeMask = 1 << next;
                    // The next seat starts with no locks and a roll count of 0.
                    this.game.settings.setIfChanged(6, 0);
                    this.game.settings.setIfChanged(3, 0);
                }
                break;
            }
            case 3: {
                mode = this.game.getMode();
                // Mode 0 sets slot 5 to 1 and clears the settings for the next deal; the other
                // modes first give score to the lowest-scoring seat.
                if (mode == 0) {
                    this.game.settings.setIfChanged(5, 1);
                    this.game.resetSettings();
                } else {
                    int lowSeat = this.game.findMinScoreColumn();
                    int highSeat = this.game.findMaxScoreColumn();
                    int gain;
                    if (mode == 1) {
                        // In mode 1 the lowest seat gains maxScoreGain of the playable sum; once
                        // that sum is 0, slot 5 becomes 2.
                        gain = this.game.maxScoreGain(this.game.sumPlayable());
                        this.game.scorer.setValue(lowSeat, this.game.scorer.getValue(lowSeat) + gain, false);
                        if (this.game.sumPlayable() == 0) {
                            this.game.settings.setIfChanged(5, 2);
                        }

                        this.game.activeMask = 1 << lowSeat;
                        this.game.resetSettings();
                    } else {
                        // In other modes the gain is taken from the highest seat and given to the
                        // lowest, so the total score stays the same. The highest seat reaching 0
                        // commits with its own bit alone as the result.
                        gain = this.game.maxScoreGain(this.game.scorer.getValue(highSeat));
                        this.game.scorer.setValue(lowSeat, this.game.scorer.getValue(lowSeat) + gain, false);
                        this.game.scorer.setValue(highSeat, this.game.scorer.getValue(highSeat) - gain, false);
                        if (this.game.scorer.getValue(highSeat) == 0) {
                            this.game.commit(1 << highSeat);
                        } else {
                            this.game.activeMask = 1 << lowSeat;
                            this.game.resetSettings();
                        }
                    }
                }
                break;
            }
            default: {
                mode = this.game.getMode();
                int current = Integer.numberOfTrailingZeros(this.game.activeMask);
                if (mode == 0) {
                    // A mode 0 roll uses field 0 only; the value is stored both as the current die
                    // and as the seat's roll.
                    this.game.settings.setIfChanged(0, this.extract(action, 0));
                    this.game.settings.setIfChanged(current + 7, this.extract(action, 0));
                    int lowestSeat = -1;
                    int lowest = 7;
                    int ties = 0;

                    // A seat still at 0 has not rolled yet, so it becomes active and the scan
                    // stops. lowest starts at 7, so the first roll below 7 is taken.
                    for (int seat = 0; seat < this.game.spec.seats.size; ++seat) {
                        int roll = this.game.settings.values[seat + 7];
                        if (roll == 0) {
                            this.game.activeMask = 1 << seat;
                            lowestSeat = -1;
                            break;
                        }

                        if (roll < lowest) {
                            lowestSeat = seat;
                            lowest = roll;
                            ties = 1;
                        } else if (roll == lowest) {
                            ++ties;
                        }
                    }

                    if (lowestSeat != -1) {
                        // A single lowest roll makes its seat the starter.
                        if (ties == 1) {
                            this.game.activeMask = 1 << lowestSeat;
                            return;
                        }

                        // Tied lowest seats have their rolls cleared so they roll again, and the
                        // last tied seat other than the current one becomes active. Rolls 3, 5, 3
                        // with seat 2 current clear seats 0 and 2 and activate seat 0; after seat
                        // 0 rolls again, the scan finds seat 2 at 0 and makes it active.
                        for (int seat = 0; seat < this.game.spec.seats.size; ++seat) {
                            int slot = seat + 7;
                            int roll = this.game.settings.values[slot];
                            if (roll == lowest) {
                                this.game.settings.setIfChanged(slot, 0);
                                if (seat != current) {
                                    this.game.activeMask = 1 << seat;
                                }
                            } else if (roll == lowest) {
                                this.game.settings.setIfChanged(slot, roll | 0x1000);
                            }
                        }
                    }
                    return;
                }

                if (mode == 1 || mode == 2) {
                    // A die value of 0 in the action leaves that die unchanged, which is how
                    // locked dice keep their values.
                    for (int die = 0; die < 3; ++die) {
                        int value = this.extract(action, die);
                        if (value > 0) {
                            this.game.settings.setIfChanged(die, value);
                        }
                    }

                    // sort the three dice into high, mid and low
                    int high = this.game.settings.values[0];
                    int mid = this.game.settings.values[1];
                    int low = this.game.settings.values[2];
                    // These three compare-and-swap steps leave high >= mid >= low for any starting
                    // order.
                    if (high < mid) {
                        int swap = mid;
                        mid = high;
                        high = swap;
                    }
                    if (high < low) {
                        int swap = high;
                        high = low;
                        low = swap;
                    }
                    if (mid < low) {
                        int swap = mid;
                        mid = low;
                        low = swap;
                    }
                    // Packs the sorted dice into four-bit nibbles with high lowest: dice 2, 6, 4
                    // give 0x246.
                    this.game.settings.setIfChanged(current + 7, low << 8 | (high | mid << 4));
                    // The count is raised after the roll is stored, so the limit test below
                    // includes this roll.
                    this.game.settings.add(3, 1);
                    // The end action runs by itself once the roll count reaches the limit
                    // exactly.
                    if (this.game.settings.values[3] == this.game.settings.values[4]) {
                        this.game.actionSet.clearSlotAt(this.game.foundationAction);
                    }
                }
            }
        }

    }

    @Override
    public final String describe(int action) {
        switch (this.kind) {
            case 0:
                return "Bet (roll once and stop)";
            case 1:
                // Prints the raw action in hex, followed by the die index and the lock flag.
                return Strings.format("%08x [Lock dice %d to %b]", action, this.extract(action, 0), this.extract(action, 1) == 1);
            case 2:
                return "Mark (stop rolling, mark and pass to next player)";
            case 3:
                return "Next Deal";
            default:
                return Strings.format("%08x Roll Dice %d %d %d", action, this.extract(action, 0), this.extract(action, 1), this.extract(action, 2));
        }
    }

    public DiceAction2(PyramidGame2 game, BitLayout layout, int kind) {
        // Kind 4 gets the three fields {3, 3, 3} that a roll reads with extract 0 to 2; every
        // other kind gets {3, 1}, the die index and flag that kind 1 reads.
        super(layout, kind != 4 ? new int[]{3, 1} : new int[]{3, 3, 3});
        this.kind = kind;
        this.game = game;
    }

    /** Kind 1: the move that sets die position's lock to value (= withValue). */
    public final int actionFor(int position, int value) {
        return withValue(position, value);
    }
}
