/*
 * Computation that plays a random entry of the game's changed moves for its seat.
 */
package ai;

import app.game.SyncState;

public class RandomAi extends Computation {

    public final SyncState game;
    public final int mode;

    public RandomAi(final int shift, SyncState game, int mode) {
        super(shift);
        this.mode = mode;
        this.game = game;
    }

    @Override
    public int compute(int budget) {
        // Mode 0 never moves; other modes return -1 unless this seat's bit is active and the game
        // has changes.
        switch (mode) {

            case 0 :
                return -1;
            default :
                return (game.getActiveMask() & mask) == 0 || !game.hasChanges() ? -1 : game.getChanged().random();
        }
    }



}
