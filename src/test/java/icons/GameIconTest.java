/*
 * Checks GameIcon's leaderboard ordering. setScore returns whether the player's stored score
 * changed, and playerIds holds the ranking with the leader at index 0. On the points board a
 * higher score ranks first, while on the time board a shorter time does.
 */
package icons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.UUID;
import org.junit.Test;
import util.Random2;

public class GameIconTest {
    private final UUID ann = UUID.randomUUID(), bob = UUID.randomUUID();

    @Test
    public void pointsBoardKeepsEachPlayersBestHighestFirst() {
        GameIcon board = new GameIcon("lb.yahtzee", "icon-yahtzee", Random2.between(0, 1000));
        assertTrue(board.setScore(ann, 200));
        assertTrue(board.setScore(bob, 350));
        // 150 is below ann's 200, so her score stays and setScore returns false.
        assertFalse(board.setScore(ann, 150));
        assertFalse(board.setScore(bob, 1200));
        assertEquals(bob, board.playerIds.get(0));
        assertTrue(board.setScore(ann, 400));
        assertEquals(ann, board.playerIds.get(0));
    }

    @Test
    public void timeBoardRanksShortestFirst() {
        GameIcon board = new GameIcon("lb.sudoku.3x3", "icon-sudoku", Random2.range(0, Integer.MAX_VALUE));
        board.putScore(ann, 95_000);
        board.putScore(bob, 61_000);
        assertEquals(bob, board.playerIds.get(0));
        // 60 000 beats bob's 61 000 because lower ranks first on this board, so ann moves to index
        // 0.
        assertTrue(board.setScore(ann, 60_000));
        assertEquals(ann, board.playerIds.get(0));
    }
}
