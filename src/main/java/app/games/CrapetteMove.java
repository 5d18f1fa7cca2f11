package app.games;

import ai.Computation;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntSet;

/**
 * Crapette AI: tries each legal move on a copy of the game and plays the one that the game's
 * evaluate rates best for this seat, after the move that leaves the seat fewest cards in its
 * stock, waste and tableau. Ties keep the earlier move, so refresh's ordering decides. Positions
 * already reached in this turn are avoided, so cards are not shuttled back and forth.
 */
public final class CrapetteMove extends Computation {
    public final CrapetteGame2 game;
    // The copy the moves are tried on; built with planning and hints off, like getView's.
    public final CrapetteGame2 copy;
    public int[] record, tried;
    // Positions reached in the current turn, and the turn they belong to.
    public final IntSet seen = new IntSet();
    public int turnStart = -1;

    public CrapetteMove(CrapetteGame2 game, int seat) {
        super(seat);
        this.game = game;
        copy = new CrapetteGame2(game.setup, false, false);
    }

    @Override
    public int compute(int budget) {
        // -1 when this seat is not on turn or no move is pending.
        if ((game.getActiveMask() & mask) == 0 || !game.hasChanges())
            return -1;
        IntArray moves = game.getChanged();
        record = game.save(record);
        if (turnStart < 0 || game.getRevision() < turnStart) {
            seen.clear();
            turnStart = game.getRevision();
        }
        seen.add(position(record));
        int best = -1, bestScore = Integer.MIN_VALUE, bestLeft = Integer.MAX_VALUE, bestPosition = 0;
        for (int i = 0; i < moves.size; i++) {
            int move = moves.get(i);
            copy.load(record, true, false, false);
            copy.applyMove(move);
            tried = copy.save(tried);
            int position = position(tried);
            boolean handsOver = (copy.getActiveMask() & mask) == 0 || copy.hasStage();
            boolean repeats = seen.contains(position) && !handsOver;
            int score = repeats ? Integer.MIN_VALUE + 1 : copy.evaluate(shift);
            int left = repeats ? Integer.MAX_VALUE : cardsLeft(copy, shift);
            if (left < bestLeft || left == bestLeft && score > bestScore) {
                best = move;
                bestScore = score;
                bestLeft = left;
                bestPosition = handsOver ? 0 : position;
            }
        }
        if (bestPosition != 0)
            seen.add(bestPosition);
        else
            turnStart = -1;
        return best;
    }

    // Cards the seat still has to play: its stock counts double, as in the game's scores.
    public static int cardsLeft(CrapetteGame2 game, int seat) {
        return game.firstLayer.slotSize(CrapetteGame2.wasteSlots[seat]) + game.firstLayer.slotSize(CrapetteGame2.tableauSlots[seat])
                + 2 * game.firstLayer.slotSize(CrapetteGame2.stockSlots[seat]);
    }

    // The saved position without the timer and the revision.
    public static int position(int[] data) {
        int hash = 1;
        for (int i = 2; i < data.length; i++)
            hash = hash * 31 + data[i];
        return hash;
    }
}
