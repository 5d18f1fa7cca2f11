/*
 * Sets up a pawn race on AbstractStackGame from the setup options. After each move it ranks
 * players whose pieces reach their finishing stack, and it ends the game when only one player is
 * left unranked.
 */
package app.games;

import app.game.GameSetup;
import app.game.ObservedIntArray;
import app.game.PackedSlotMap;
import app.game.ReadOnlyPawnView;

public final class PawnGame extends AbstractStackGame {
    public PawnGame(GameSetup setup) {
        // The pawn count comes from n.pawns; two dice are used when two.dice is set, otherwise
        // one.
        super(setup, 1, setup.options.getInt(0, "n.pawns"), setup.options.getBoolean("two.dice", false) ? 2 : 1, 56, new int[]{84, 88, 92, 98},
                new int[]{0, 14, 28, 42}, new int[]{55, 13, 27, 41}, new int[]{56, 63, 70, 77}, new int[0]);
    }

    @Override
    public final ReadOnlyPawnView getView() {
        GameSetup setup = this.setup;
        // The view pairs this game with a fresh instance built from the same setup.
        PawnGame copy = new PawnGame(setup);
        return new ReadOnlyPawnView(this, copy);
    }

    @Override
    public final void afterPieceMoved() {
        GameSetup setup = this.setup;
        int size = setup.players.size;
        for (int i = 0; i < size; i++) {
            int[] bases = this.secondaryTargets;
            int finishStack = bases[i] + 6;
            PackedSlotMap table = this.firstLayer;
            if (!table.isSlotEmpty(finishStack)) {
                ObservedIntArray registers = this.counters;
                // Register 4 holds the finishing order as 6-bit player masks
                int ranked = Integer.bitCount(registers.values[4]);
                int mask = 1 << i;
                int k = 0;
                while (true) {
                    int[] values = registers.values;
                    // Player i is not yet ranked: every item with value >> 3 == i moves onto the
                    // finishing stack, and i's mask is appended in field number ranked.
                    if (k >= ranked) {
                        int count = table.items.size;
                        for (int c = 0; c < count; c++) {
                            if (table.getItem(c).value >> 3 == i) {
                                table.move(table.getItem(c), bases[i] + 6);
                            }
                        }
                        registers.setIfChanged(4, values[4] | mask << ranked * 6);
                        ranked++;
                        // With n players the game ends once n - 1 are ranked; endGame receives the
                        // lowest field, which is the first finisher's mask.
                        if (ranked >= setup.players.size - 1) {
                            endGame(values[4] & 0x3f);
                        }
                        break;
                    }
                    // Already ranked: nothing more to do for this player.
                    if ((values[4] >> k * 6 & 0x3f) == mask) {
                        break;
                    }
                    k++;
                }
            }
        }
    }
}
