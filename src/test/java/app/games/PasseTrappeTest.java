/*
 * Runs the passe trappe physics table step by step: game.update advances it by a fixed 1/60 s, and
 * the AI's compute(0) acts after each step. Other tests place the pucks directly with setTransform
 * to build end positions. After an update, countOnSide counts the pucks on a half, and the stage
 * holds the winner's seat bit.
 */
package app.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game.PlayerRegistry;
import app.physics.PhysicsActor;
import org.junit.Test;

/** Passe trappe (HockeyGame) on the physics table, as its definition PasseTrappeGame sets it up. */
public class PasseTrappeTest {
    private final PlayerRegistry registry = GameTestSupport.registry();

    @Test
    public void aiPullsAPuckOnTheBandWhichShootsItAcross() {
        PasseTrappeGame def = new PasseTrappeGame(registry);
        HockeyGame game = new HockeyGame(GameTestSupport.againstAi(def, registry, 2));
        TileAnimation ai = (TileAnimation) def.createAiAction(0, game, 1);
        float dt = 1 / 60f;
        ai.compute(0);
        int index = ai.targetIndex;
        // A grabbed puck carries a pointer id of 0 or more; after release the id goes back below
        // 0.
        assertTrue("the AI grabs a puck", index >= 0 && game.views[index].pointerId >= 0);
        PhysicsActor puck = game.pucks[index];
        // The test takes side 2 as the upper half, y > 0, so the grabbed puck must lie on the AI's
        // own half.
        boolean upper = ai.side == 2;
        assertEquals(upper, puck.center.y > 0);
        float start = Math.abs(puck.center.y);
        // 60 steps of 1/60 s, one simulated second, must pull the puck more than 0.5 units further
        // from the middle line.
        for (int i = 0; i < 60; i++) {
            game.update(dt);
            ai.compute(0);
        }
        assertTrue("dragged toward its end line", Math.abs(puck.center.y) > start + 0.5f);
        // The AI has up to 600 steps, ten seconds, to let go; lastHit then names the released
        // puck.
        for (int i = 0; i < 600 && ai.lastHit != index; i++) {
            game.update(dt);
            ai.compute(0);
        }
        assertEquals("released on the band", index, ai.lastHit);
        assertTrue(game.views[index].pointerId < 0);
        // compute is not called here: the band alone must carry the puck across within 300 steps,
        // five seconds.
        for (int i = 0; i < 300 && (puck.center.y > 0) == upper; i++) {
            game.update(dt);
        }
        assertTrue("the band shoots it to the other half, y=" + puck.center.y, (puck.center.y > 0) != upper);
        assertFalse(game.hasStage());
    }

    @Test
    public void allPucksOnOneHalfEndTheGame() {
        PasseTrappeGame def = new PasseTrappeGame(registry);
        HockeyGame game = new HockeyGame(GameTestSupport.humans(def, 2));
        for (int i = 0; i < game.pucks.length; i++) {
            // x = -4 + 2 * (i % 5) spreads each row over -4, -2, 0, 2 and 4; the first five pucks
            // sit at y = 2 and the rest at y = 4, all on side 2.
            game.pucks[i].setTransform(-4 + 2 * (i % 5), i < 5 ? 2 : 4, 0);
        }
        game.update(1 / 60f);
        assertEquals(10, game.countOnSide(2));
        // The expected winner is seat 1 when firstPlayer is set and seat 0 otherwise; the stage
        // holds that seat's bit.
        int winner = game.firstPlayer ? 1 : 0;
        assertEquals(1 << winner, game.getStage());
        // The winner's time alone takes part in the leaderboard.
        assertEquals(1 << winner, game.timer3.pickBest(false));
    }

    @Test
    public void aPuckInTheGapOfTheMiddleWallDoesNotEndTheGame() {
        PasseTrappeGame def = new PasseTrappeGame(registry);
        HockeyGame game = new HockeyGame(GameTestSupport.humans(def, 2));
        for (int i = 0; i < game.pucks.length; i++) {
            // Puck 0 sits at the origin and the others at y = -2 or -4, so no puck counts for side
            // 2 and the game must go on.
            game.pucks[i].setTransform(i == 0 ? 0 : -4 + 2 * (i % 5), i == 0 ? 0 : i < 5 ? -2 : -4, 0);
        }
        game.update(1 / 60f);
        assertEquals(0, game.countOnSide(2));
        assertFalse(game.hasStage());
    }
}
