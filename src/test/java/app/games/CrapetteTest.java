package app.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntArray;
import org.junit.Test;

/** Crapette (CrapetteGame2) as CrapetteGame and the factory set it up, with its AI (CrapetteMove). */
public class CrapetteTest {

    @Test
    public void movesFollowTheRulesAndTheAiPlays() {
        // A fixed deal: some random deals let the two AIs pass cards back and forth for ever.
        MathUtils.random.setSeed(1);
        CrapetteGame def = new CrapetteGame(GameTestSupport.registry(), GameTestSupport.bundle());
        CrapetteGame2 game = new CrapetteGame2(GameTestSupport.allAi(def, 2), false, false);
        // Each player: 13 stock cards, 35 in the waste; one card on each of the 8 foundations.
        for (int p = 0; p < 2; p++) {
            assertEquals(13, game.firstLayer.slotSize(CrapetteGame2.stockSlots[p]));
            assertEquals(35, game.firstLayer.slotSize(CrapetteGame2.wasteSlots[p]));
        }
        assertFalse(game.hasChanged(GameTestSupport.illegalMove(game)));

        // A listed card move puts the card onto its target slot.
        IntArray moves = game.getMoves();
        int cardMove = -1;
        for (int i = 0; i < moves.size && cardMove == -1; i++)
            if (game.moveEngine.isActive(moves.get(i))) cardMove = moves.get(i);
        assertTrue(cardMove != -1);
        int to = game.moveEngine.getTarget(cardMove);
        int before = game.firstLayer.slotSize(to);
        game.applyMove(cardMove);
        assertEquals(before + 1, game.firstLayer.slotSize(to));

        // The AI plays only listed moves, until a seat has played all its own cards.
        GameTestSupport.playAi(def, game, 0, 20000);
        assertTrue(game.hasStage());
    }
}
