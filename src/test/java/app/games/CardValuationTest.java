/*
 * Builds five cards from suit and rank codes and checks DiceScoreGame.scoreHand on three hands,
 * with rank 0 as the ace.
 */
package app.games;

import static org.junit.Assert.assertEquals;

import app.game.CellUtil;
import app.game.ChainNode;
import org.junit.Test;

/** Poker solitaire scores hands from CellUtil's card codes: the ace counts high and low. */
public class CardValuationTest {
    private static ChainNode card(int suit, int rank) {
        return new ChainNode(CellUtil.make(suit, rank));
    }

    @Test
    public void aceIsHighForRoyalAndLowForWheel() {
        DiceScoreGame game = new DiceScoreGame(GameTestSupport.humans(new PokerSolitaire(GameTestSupport.registry()), 1));
        // Ranks 9 to 12 plus the ace, all in one suit, score 9.
        assertEquals(9, game.scoreHand(card(0, 9), card(0, 10), card(0, 11), card(0, 12), card(0, 0)));
        // Ranks 0 to 4 in mixed suits, with the ace low, score 4.
        assertEquals(4, game.scoreHand(card(1, 0), card(0, 1), card(2, 2), card(3, 3), card(0, 4)));
        // Two aces and three unmatched ranks score 1.
        assertEquals(1, game.scoreHand(card(1, 0), card(0, 0), card(2, 5), card(3, 7), card(0, 9)));
    }
}
