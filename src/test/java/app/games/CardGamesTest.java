package app.games;

import static org.junit.Assert.assertTrue;

import app.game.Game;
import app.game.PlayerRegistry;
import app.game.SyncState;
import com.badlogic.gdx.math.MathUtils;
import org.junit.Test;

/** Card games for several players: a listed move changes the deal, and the computer players play it to the end. */
public class CardGamesTest {
    private final PlayerRegistry registry = GameTestSupport.registry();

    @Test
    public void crazyEightsIsPlayedToTheEnd() {
        Game def = GameTestSupport.definition("crazy.eights", registry);
        GameTestSupport.listedMoveChangesState(new CardAttackPlayer(GameTestSupport.humans(def, 2)));
        SyncState game = new CardAttackPlayer(GameTestSupport.allAi(def, 2));
        GameTestSupport.playAi(def, game, 1, 20000);
        assertTrue(game.hasStage());
    }

    @Test
    public void nainJauneIsPlayedToTheEnd() {
        Game def = GameTestSupport.definition("nain.jaune", registry);
        GameTestSupport.listedMoveChangesState(new BearOffSearch(GameTestSupport.humans(def, 3)));
        SyncState game = new BearOffSearch(GameTestSupport.allAi(def, 3));
        GameTestSupport.playAi(def, game, 2, 20000);
        assertTrue(game.hasStage());
    }

    @Test
    public void animalWarIsPlayedToTheEndByBothSeatsAtOnce() {
        // A fixed deal: two hands of equal ranks in the same order tie for ever, which a free deal may reach.
        MathUtils.random.setSeed(7);
        Game def = GameTestSupport.definition("animal.war", registry);
        SolitaireGame game = new SolitaireGame(GameTestSupport.allAi(def, 2));
        // Both seats are to play their first card at the same time.
        assertTrue(game.getActiveMask() == 3 && game.getChanged().size == 2);
        GameTestSupport.listedMoveChangesState(new SolitaireGame(GameTestSupport.humans(def, 2)));
        GameTestSupport.playAi(def, game, 0, 20000);
        assertTrue(game.hasStage());
        // The winner holds every card.
        int winner = Integer.numberOfTrailingZeros(game.getStage());
        assertTrue(game.table.count(SolitaireGame.SECOND_CARDS[1 - winner]) == 0);
    }

    @Test
    public void crapetteNordiqueIsPlayedToTheEnd() {
        Game def = GameTestSupport.definition("crapette.nordique", registry);
        GameTestSupport.listedMoveChangesState(new KingPileLogic(GameTestSupport.humans(def, 2)));
        SyncState game = new KingPileLogic(GameTestSupport.allAi(def, 2));
        GameTestSupport.playAi(def, game, 0, 20000);
        assertTrue(game.hasStage());
    }
}
