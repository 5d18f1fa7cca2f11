/*
 * Ends a deal or skips a turn for BearOffSearch, chosen by kind. For kind 0, clearSlot moves
 * checkers between each seat's point slots through the game's placeChecker. It then reads each
 * seat's resulting slot size to decide whether the match ends and which seats win; if the match
 * goes on, it rotates the starting seat and sets up a new deal. Every other kind bumps a move
 * counter and advances play. Both paths that keep the game going mark it dirty.
 */
package app.games;

import app.game.ChainNode;
import app.game.CellUtil;
import app.game.FieldSlot;
import app.game.PackedSlotMap;

public final class DealAction extends FieldSlot {

    public final int kind;
    public final BearOffSearch game;

    public DealAction(BearOffSearch game, ResultNotifier notifier, int kind) {
        super(notifier);
        this.kind = kind;
        this.game = game;
    }

    @Override
    public final void clearSlot(int action) {
        switch (this.kind) {
            case 0:
                // The active seat is the lowest set bit of activeMask; its secondPoints entry is
                // passed, together with each seat's own entry, to placeChecker.
                int current = Integer.numberOfTrailingZeros(this.game.activeMask);
                boolean finished = false;
                int best = -1;
                int winners = 0;
                int seat = 0;
                int[] secondPoints = BearOffSearch.secondPoints;
                int[] firstPoints = BearOffSearch.firstPoints;

                while(seat < this.game.spec.seats.size) {
                    this.game.placeChecker(secondPoints[seat], secondPoints[current], this.game.countCheckers(seat));
                    int point = firstPoints[seat];
                    PackedSlotMap map = this.game.slotMap;

                    // Walks the seat's first-point chain through prev links. Each node whose kind
                    // and field match one of five fixed pairs triggers a placeChecker call between
                    // the seat's second point and one of slots 18 to 22, using that slot's current
                    // size.
                    for(ChainNode node = map.slots[point]; node != null; node = node.prev) {
                        int kindOfNode = CellUtil.kindOf(node);
                        int field = CellUtil.fieldOf(node, 1);
                        if (kindOfNode == 2 && field == 9) {
                            this.game.placeChecker(secondPoints[seat], 18, map.slotSize(18));
                        }

                        if (kindOfNode == 3 && field == 10) {
                            this.game.placeChecker(secondPoints[seat], 19, map.slotSize(19));
                        }

                        if (kindOfNode == 0 && field == 11) {
                            this.game.placeChecker(secondPoints[seat], 20, map.slotSize(20));
                        }

                        if (kindOfNode == 1 && field == 12) {
                            this.game.placeChecker(secondPoints[seat], 21, map.slotSize(21));
                        }

                        if (kindOfNode == 2 && field == 6) {
                            this.game.placeChecker(secondPoints[seat], 22, map.slotSize(22));
                        }
                    }

                    // The size is read only after this seat's placeChecker calls, so it includes
                    // their effect; any seat ending under 15 ends the match.
                    int size = map.slotSize(secondPoints[seat]);
                    if (size < 15) {
                        finished = true;
                    }

                    // collect every seat sharing the largest count
                    if (size == best) {
                        // best starts at -1, so the first seat always takes the lead. Sizes 12,
                        // 15, 15 give winners 1, then 2 with best 15, then 6 (seats 1 and 2).
                        winners |= 1 << seat;
                    } else if (size > best) {
                        winners = 1 << seat;
                        best = size;
                    }

                    ++seat;
                }

                // Winners are fixed before resetSlots runs, so the reset cannot change which seats
                // are committed.
                BearOffSearch.resetSlots(this.game, finished);
                if (finished) {
                    this.game.commit(winners);
                } else {
                    // Moves counter 0 to the next seat with wrap-around: with 3 seats, 2 becomes
                    // 0.
                    this.game.moveCounters.setIfChanged(0, (this.game.moveCounters.values[0] + 1) % this.game.spec.seats.size);
                    this.game.setupPoints();
                    this.game.setDirty(true);
                }
                break;
            default:
                // Any kind other than 0 is the skip: counter 1 counts it, and play passes on
                // without touching any slots.
                this.game.moveCounters.increment(1);
                this.game.advance();
                this.game.setDirty(true);
        }

    }

    @Override
    public final String describe(int action) {
        switch (this.kind) {
            case 0:
                return "Next Deal";
            default:
                return "Skip Turn";
        }
    }
}
