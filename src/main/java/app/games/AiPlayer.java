package app.games;

import ai.SearchAiBase;
import com.badlogic.gdx.utils.IntArray;

/**
 * Kings corner AI: a best-first search over its own turn (ai.SearchAiBase) on a copy of the game,
 * aiming to empty its hand.
 */
public final class AiPlayer extends SearchAiBase {
    /** The searched copy of the game (the simulator's target). */
    public final ReserveCardPlayer player;

    public AiPlayer(ReserveCardPlayer game, int index) {
        super(index, game);
        this.player = (ReserveCardPlayer) simulator.target;
    }

    /**
     * Minus the number of cards the active seat can still play from its hand: 0 once none can be
     * played, which is when the search lets the turn end.
     */
    public static int evaluate(ReserveCardPlayer player) {
        player.refreshMoves();
        int hand = ReserveCardPlayer.playerSlots[Integer.numberOfTrailingZeros(player.activeMask)];
        IntArray moves = player.moves;
        int playable = 0;
        for (int i = 0; i < moves.size; i++) {
            int move = moves.get(i);
            if (player.codec.isMove(move) && player.codec.getFrom(move) == hand)
                playable++;
        }
        return -playable;
    }
}
