package app.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game.PlayerRegistry;
import com.badlogic.gdx.utils.IntArray;
import org.junit.Test;

/** Kings corner (ReserveCardPlayer) as KingsCornerGame sets it up, with its AI (AiPlayer). */
public class KingsCornerTest {
    private final PlayerRegistry registry = GameTestSupport.registry();

    @Test
    public void movesFollowTheRulesAndTheAiPlaysToTheEnd() {
        KingsCornerGame def = new KingsCornerGame(registry);
        ReserveCardPlayer game = new ReserveCardPlayer(GameTestSupport.allAi(def, 2));
        int seat = Integer.numberOfTrailingZeros(game.getActiveMask());
        int hand = ReserveCardPlayer.FIRST_GROUP[seat];
        assertEquals(7, game.remaining(seat));
        assertFalse(game.hasChanged(GameTestSupport.illegalMove(game)));

        // A card move puts the card onto its target pile.
        IntArray moves = game.getMoves();
        int cardMove = -1;
        for (int i = 0; i < moves.size && cardMove == -1; i++)
            if (game.codec.isMove(moves.get(i))) cardMove = moves.get(i);
        if (cardMove != -1) {
            int to = game.codec.getTo(cardMove);
            int before = game.slots.slotSize(to);
            game.applyMove(cardMove);
            assertTrue(game.slots.slotSize(to) > before);
        }

        // Ending the turn draws a card from the stock and passes the turn.
        int inHand = game.remaining(seat);
        assertTrue(game.hasChanged(game.skipMove));
        game.applyMove(game.skipMove);
        assertEquals(inHand + 1, game.slots.slotSize(hand));
        assertEquals(1 << (seat + 1) % 2, game.getActiveMask());

        // Deals go on until a seat's hand count reaches score.target.
        GameTestSupport.playAi(def, game, 0, 20000);
        assertTrue(game.hasStage());
    }
}
