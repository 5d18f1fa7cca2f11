/*
 * Checks that PackedSlotMap.move closes the gap it leaves, that writeState and readState bring
 * back an earlier layout, and that shuffleSlot reports former places only from the shuffled slot.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Random;

import org.junit.Test;

public class PackedSlotMapTest {
    @Test
    public void moveClosesTheGapAndStateRoundTrips() {
        PackedSlotMap map = new PackedSlotMap(3, 8);
        ChainNode a = new ChainNode(0), b = new ChainNode(1), c = new ChainNode(2);
        map.add(a, 0);
        map.add(b, 0);
        map.add(c, 0);
        int[] before = new int[map.getStateSize()];
        // The state is saved while slot 0 holds a, b and c.
        map.writeState(0, before);

        map.move(a, 2);
        assertEquals(2, map.slotSize(0));
        assertSame(b, map.getAt(0, 0));
        assertSame(c, map.getAt(0, 1));
        assertSame(a, map.getAt(2, 0));
        // Slot 0 shrank to two, so its index 2 now reads null.
        assertNull(map.getAt(0, 2));

        // Restoring undoes the move, and slot 0 again holds three nodes.
        map.readState(0, before);
        assertEquals(3, map.slotSize(0));
        assertSame(a, map.getLast(0));
        assertSame(c, map.getPacked(map.packIndex(0, 2)));
    }

    @Test
    public void shuffleReportsFormerPlacesInTheShuffledSlot() {
        PackedSlotMap map = new PackedSlotMap(3, 8);
        for (int i = 0; i < 4; i++) map.add(new ChainNode(i), 2);
        // slotOf maps each reported from position back to its slot; every one must be slot 2.
        map.addListener((node, from, count, data) -> assertEquals(2, map.slotOf(from)));
        // The seeded Random gives the same shuffle on each run.
        map.shuffleSlot(2, new Random(1));
    }
}
