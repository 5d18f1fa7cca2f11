/*
 * Runs the end-of-turn and next-deal moves of ReserveCardPlayer, chosen by kind. Ending a turn
 * moves any card left in slot 12 to the player's first group and advances play. The next deal adds
 * every seat's slot count to the tracker, then either commits the best seat or sets up a fresh
 * deal.
 */
package app.games;

import app.game.ChainNode;
import app.game.FieldSlot;
import app.game.PackedSlotMap;

public final class EndTurnAction extends FieldSlot {

    public final int kind;
    public final ReserveCardPlayer game;

    public EndTurnAction(ReserveCardPlayer game, ResultNotifier notifier, int kind) {
        super(notifier);
        this.kind = kind;
        this.game = game;
    }

    @Override
    public final void clearSlot(int action) {
        switch (this.kind) {
            case 0:
                int player = Integer.numberOfTrailingZeros(this.game.activeMask);
                PackedSlotMap slotMap = this.game.slotMap;
                ChainNode node = slotMap.slots[12];
                // Slot 12 may be empty; in that case only the turn passes.
                if (node != null) {
                    slotMap.move(node, ReserveCardPlayer.FIRST_GROUP[player]);
                }

                this.game.advance();
                this.game.setDirty(true);
                break;
            default:
                int target = this.game.spec.options.getInt(0, "score.target");
                int reached = 0;

                // The loop never stops early, so every seat's count is added even after one seat
                // reaches the target; reached only records that at least one seat did.
                for (int seat = 0; seat < this.game.spec.seats.size; ++seat) {
                    boolean hit = this.game.tracker.addValue(seat, this.game.countSlot(seat), false) >= target;
                    reached |= hit ? 1 : 0;
                }

                if (reached != 0) {
                    this.game.commit(this.game.tracker.pickBest(false));
                } else {
                    this.game.setup();
                    this.game.setDirty(true);
                }
                break;
        }

    }

    @Override
    public final String describe(int action) {
        switch (this.kind) {
            case 0:
                return "End Turn";
            default:
                return "Next Deal";
        }
    }
}
