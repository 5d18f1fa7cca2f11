/*
 * Steps a HockeyTable at 60 updates a second. One test runs the AI HockeyPlayer until it strikes
 * the puck. The other fires the puck into one goal seven times and checks the goal counts, the
 * turn listener and the final stage.
 */
package app.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.game.PlayerRegistry;
import app.physics.PhysicsActor;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.IntArray;
import org.junit.Test;

/**
 * Air hockey (HockeyTable, AI HockeyPlayer) on the physics table. Its definition (GameDefinition#0) is not
 * in the build yet, so the two-seat setup comes from passe trappe's, whose "format" option it shares.
 */
public class AirHockeyTest {
    private final PlayerRegistry registry = GameTestSupport.registry();

    private HockeyTable table() {
        return new HockeyTable(GameTestSupport.humans(new PasseTrappeGame(registry), 2));
    }

    @Test
    public void aiMalletGoesToThePuckAndStrikesIt() {
        HockeyTable table = table();
        HockeyPlayer ai = new HockeyPlayer(table, 1);
        PhysicsActor puck = table.puck;
        float startX = puck.center.x, startY = puck.center.y;
        float gap = ai.mallet.center.dst(puck.center), closest = gap;
        // At most 600 steps, ten seconds of play, ending early once the puck has moved a full unit
        // from its start.
        for (int i = 0; i < 600 && puck.center.dst(startX, startY) < 1; i++) {
            ai.compute(0);
            table.update(1 / 60f);
            closest = Math.min(closest, ai.mallet.center.dst(puck.center));
        }
        // The mallet must have come at least one unit closer to the puck than where it started.
        assertTrue("the mallet reached the puck", closest < gap - 1);
        assertTrue("the struck puck moves", puck.center.dst(startX, startY) >= 1);
    }

    @Test
    public void goalsAreCountedAndSevenWinTheGame() {
        HockeyTable table = table();
        IntArray seen = new IntArray();
        table.turns.listeners.add(seen::add);
        // A shot toward negative y scores for this seat, which depends on which player goes first.
        int scorer = table.playerIsFirst ? 0 : 1;
        for (int goal = 1; goal <= 7; goal++) {
            // 130 steps, a little over two seconds, pass before each shot.
            for (int i = 0; i < 130; i++) table.update(1 / 60f);
            table.puck.setTransform(0, -6, 0);
            table.puck.body.setLinearVelocity(new Vector3(0, -10, 0));
            // activate wakes the body, so the new velocity takes effect even if the physics had
            // put it to sleep.
            table.puck.body.activate();
            // Up to 60 more steps, one second, are allowed for the goal to register.
            for (int i = 0; i < 60 && table.turns.getValue(scorer) < goal; i++) table.update(1 / 60f);
            assertEquals(goal, table.turns.getValue(scorer));
            assertEquals(scorer, seen.peek());
        }
        assertEquals(0, table.turns.getValue(scorer ^ 1));
        // The stage is a bitmask of winning seats: 1 when seat 0 wins, 2 when seat 1 wins.
        assertEquals(1 << scorer, table.getStage());
    }
}
