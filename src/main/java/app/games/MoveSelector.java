/*
 * Lets a computer player pick a move: when the game shows it is this player's turn and moves
 * exist, the move list is refreshed and copied into a reused buffer, and the comparator chooses an
 * index into it.
 */
package app.games;

import ai.RandomAi;
import com.badlogic.gdx.utils.IntArray;

public final class MoveSelector extends RandomAi implements MoveRanker {
    public final IntArray candidates = new IntArray();
    public final MexicanTrainGame parent;
    public final ScoreComparator sorter; //Picks the move to play among the candidates.

    public MoveSelector(MexicanTrainGame parent, PuzzleGame puzzle, int playerIndex) {
        super(playerIndex, puzzle, 1);
        this.parent = parent;
        sorter = new ScoreComparator(this, 4);
    }

    /**
     * Returns -1 when the active mask excludes this player or no moves are listed; the buffer is
     * cleared first so moves from an earlier turn never remain.
     */
    @Override public final int compute(int budget) {
        PuzzleGame replace = (PuzzleGame) game;
        if((replace.activeMask & mask) != 0 && replace.hasChanges()) {
            IntArray changes = candidates; changes.clear();
            replace.updateMoves();
            changes.addAll(replace.changed); return changes.get(sorter.select(changes));
        } else return -1;
    }

    @Override
    public int rankMove(int move) {
        return MexicanTrainGame.scoreMove(parent, (PuzzleGame) game, shift, move);
    }
}
