package app.games;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game.FieldSlot;
import app.game.PlayerRegistry;
import app.games.ResultNotifier;
import org.junit.Test;

/** Rules of the shared game state that every game rests on. */
public class SyncStateRulesTest {
    private final PlayerRegistry registry = GameTestSupport.registry();

    @Test
    public void aMoveReplayedAfterALoadGivesTheSameState() {
        // Awale's moves are composite sowings built by refresh; a search plays a move, loads the
        // position back and plays the next one, so the names must survive the load.
        CrapetteGame3 game = new CrapetteGame3(GameTestSupport.humans(new AwaleGame(registry, GameTestSupport.bundle()), 2));
        int[] start = game.save(null);
        int first = game.getChanged().first();
        int last = game.getChanged().peek();
        game.applyMove(first);
        int[] afterFirst = game.save(null);
        game.applyMove(game.getChanged().first());
        game.load(start, false, true, true);
        game.applyMove(last);
        game.load(start, false, true, true);
        game.applyMove(first);
        assertArrayEquals(afterFirst, game.save(null));
        assertFalse(game.hasStage());
    }

    @Test
    public void fieldSlotWidthsPackAndExtract() {
        ResultNotifier layout = new ResultNotifier(null, 2);
        FieldSlot slot = new FieldSlot(layout, new int[] {6, 6});
        int move = slot.withValue(9, 33);
        assertTrue(slot.isActive(move));
        assertTrue(slot.extract(move, 0) == 9 && slot.extract(move, 1) == 33);
        FieldSlot dice = new FieldSlot(layout, (int[]) null);
        int roll = dice.withValues5(1, 2, 3, 4, 5);
        assertTrue(dice.isActive(roll) && !slot.isActive(roll));
        assertTrue(dice.extract(roll, 4) == 5);
    }
}
