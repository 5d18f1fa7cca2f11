/*
 * Holds a two-sided game on a 5x5 grid. The first upperCount pieces jump over and capture the
 * other twenty, which step between cells or enter from slot 25. Slots 0-24 are the cells, slot 25
 * holds a piece waiting to be placed and slot 26 collects captured pieces. refresh builds moves
 * for the side marked in activeMask. applyMove plays one, records a Zobrist-style hash of the new
 * position in a ring inside table, and calls commit when moves run out or enough pieces are
 * captured. expandPlacement reads that ring to drop steps whose resulting hash is already
 * recorded.
 */
package app.games;

import app.game.CellUtil;
import app.game.ChainNode;
import app.game.GameSetup;
import app.game.ObservedIntArray;
import app.game.ChainNode;
import app.game.PawnGroup;
import app.game.Pile;
import app.game.ReadOnlyPawnView;
import layout.Alignment;
import com.badlogic.gdx.math.RandomXS128;

public final class YahtzeeState extends PawnGroup {
    /**
     * Index 0 points at the latest pair; indexes 1-64 hold 32 (high, low) hash pairs.
     */
    public final ObservedIntArray table = getModule(ObservedIntArray.class);
    public final long[] keys;
    /**
     * Number of jumping pieces. Pieces whose value is below this jump, use key offset 8 in hashKey
     * and skip the history check in expandPlacement.
     */
    public final int upperCount;
    /**
     * Captures that end the game with commit(2): 7 in variant 0, 5 in variant 1.
     */
    public final int turnLimit;

    public YahtzeeState(GameSetup s) {
        // 27 slots: 25 cells plus the waiting slot 25 and the captured slot 26.
        super(s, 5*5+2, 20, new ObservedIntArray(65));
        int variant = s.options.getInt(0, "variant");
        // Fixed seed, so every copy made by createCopy gets the same keys and hashes stay
        // comparable. 541 is 27 slots times 20 plus 1; the last key marks activeMask 1.
        keys = GameMath.randomLongs(new RandomXS128(986531566132513265L), 541);
        int i = 0;
        if (variant == 1) {
            upperCount = 4;
            turnLimit = 6 - 1;

            // Variant 1 puts the four jumpers on the corners 0, 20, 4 and 24.
            Alignment.setCell(0, firstLayer, 0 * 5 + 0);
            Alignment.setCell(1, firstLayer, 4 * 5 + 0);
            Alignment.setCell(2, firstLayer, 0 * 5 + 4);
            Alignment.setCell(3, firstLayer, 4 * 5 + 4);
            i = 4;
        } else {
            upperCount = 2;
            turnLimit = 8 - 1;

            // Variant 0 puts the two jumpers on cells 17 and 7.
            Alignment.setCell(0, firstLayer, 3 * 5 + 2);
            Alignment.setCell(1, firstLayer, 1 * 5 + 2);
            i = 2;
        }
        // Variant 0 adds five pieces to each of cells 21, 23, 11 and 13; variant 1 adds all twenty
        // to slot 25, from where they are placed one at a time.
        int off0 = variant == 0 ? 21 : 5 * 5;
        int off1 = variant == 0 ? 23 : 5 * 5;
        int off2 = variant == 0 ? 11 : 5 * 5;
        int off3 = variant == 0 ? 13 : 5 * 5;
        for (int y = 0; y < 5; y++) {
            firstLayer.add(new ChainNode(i++), off0);
            firstLayer.add(new ChainNode(i++), off1);
            firstLayer.add(new ChainNode(i++), off2);
            firstLayer.add(new ChainNode(i++), off3);
        }
        long hash = hashKey();

        // The starting hash becomes the first pair, at indexes 1 and 2.
        table.setIfChanged(0, 1);
        table.setIfChanged(1, (int) (hash >>> 32));
        table.setIfChanged(2, (int) hash);
    }

    @Override
    public ReadOnlyPawnView getView() {
        return new ReadOnlyPawnView(this, new YahtzeeState(setup));
    }

    @Override
    public void applyMove(int move) {
        super.applyMove(move);
        // Field 3 holds the captured cell plus one, so 0 means no capture.
        int captured = slotView.extract(move, 3);
        if (captured != 0) {
            firstLayer.move(firstLayer.slots[captured - 1], 26);
        }
        setDirty(false);
        long hash = hashKey();

        // Slot 0 points at the latest (high, low) hash pair; the pairs form a ring.
        int firstIndex = table.values[0];
        // Example: from index 63 the next pair would start at 65, which is past the end, so it
        // wraps to 1 and overwrites the oldest pair.
        int newIndex = firstIndex+2;
        if (newIndex >= table.values.length) {
            newIndex = 1;
        }
        table.setIfChanged(0, newIndex);
        table.setIfChanged(newIndex, (int) (hash >>> 32));
        table.setIfChanged(newIndex+1, (int) hash);
        advance();
        updateMoves();
        if (changed.size == 0) {
            // No moves left: activeMask is 1 or 2, so XOR 3 passes the other side's mask to
            // finish.
            commit(activeMask ^ 3);
        } else if (firstLayer.slotSize(26) >= turnLimit) {
            // Reached only while the other side still has moves.
            commit(2);
        } else {
            notifyListeners();
        }
    }

    @Override
    public Pile createView() {
        return new Pile(slotBinder, firstLayer, firstLayer.slotBits, 0);
    }

    @Override
    public void refresh() {
        int numberRegions = upperCount;
        // Only the side on bit 1 of activeMask moves the upperCount pieces and may jump.
        if (Integer.numberOfTrailingZeros(activeMask) == 1) {
            for (int i = 0; i < numberRegions; i++) {
                ChainNode first = firstLayer.getItem(i);
                int slotIndex = firstLayer.slotOf(first.index);
                int x = slotIndex % 5;
                int y = slotIndex / 5;
                // The directions depend on the parity of x + y.
                int[][] dir = (x + y) % 2 == 0 ? CellUtil.evenDirections : CellUtil.oddDirections;
                for (int j = 0; j < dir.length; j++) {
                    int dx = dir[j][0];
                    int dy = dir[j][1];
                    int nx = x + dx;
                    int ny = y + dy;
                    int newIndex = ny * 5 + nx;
                    if (!inBounds(nx, ny)) continue;
                    ChainNode pawn = firstLayer.slots[newIndex];
                    // Only pieces outside the jumping group can be captured.
                    if (pawn == null || pawn.value < numberRegions) continue;
                    int capturedIndex = newIndex;

                    // Check space at x+2dx, y+2dy.
                    nx += dx;
                    ny += dy;
                    newIndex = ny * 5 + nx;
                    if (!inBounds(nx, ny) || !firstLayer.isSlotEmpty(newIndex)) continue;
                    // Encodes the piece, its landing cell, 1, and the captured cell plus one,
                    // which applyMove reads back.
                    addMove(slotView.withValues4(first.index, newIndex, 1, capturedIndex + 1));
                }
                // Jumpers also get ordinary steps.
                expandPlacement(first);
            }
        } else {
            // Slot 25 is empty: move the remaining pieces that are still on the board.
            if (firstLayer.isSlotEmpty(25)) {
                for (int i = 0; i < 20; i++) {
                    ChainNode first = firstLayer.getItem(numberRegions + i);
                    // Captured pieces stay in slot 26 and add no steps.
                    if (firstLayer.slotOf(first.index) == 26) continue;
                    expandPlacement(first);
                }
            } else {
                // Place the piece waiting in slot 25 on any empty cell.
                ChainNode first = firstLayer.slots[25];

                for (int i = 0; i < 5 * 5; i++) {
                    if (firstLayer.isSlotEmpty(i)) {
                        addPawn(first, i);
                    }
                }
            }
        }
    }

    // Adds steps to adjacent empty cells; other pieces skip positions already in the hash history.
    public void expandPlacement(ChainNode first) {
        // Nodes with a next link add no steps.
        if (first.next != null) return;
        int slotIndex = firstLayer.slotOf(first.index);
        int x = slotIndex % 5;
        int y = slotIndex / 5;
        boolean upperArea = first.value < upperCount;
        int[][] dir = (x + y) % 2 == 0 ? CellUtil.evenDirections : CellUtil.oddDirections;
        long oldHash = 0;
        outer:
        for (int j = 0; j < dir.length; j++) {
            int dx = dir[j][0];
            int dy = dir[j][1];
            int nx = x + dx;
            int ny = y + dy;
            int newIndex = ny * 5 + nx;
            if (!inBounds(nx, ny) || !firstLayer.isSlotEmpty(newIndex)) continue;
            if (!upperArea) {
                if (oldHash == 0) {
                    // Rebuilds the latest recorded hash from its two halves and removes the
                    // piece's key at its current slot; this runs once per call, on the first empty
                    // neighbour.
                    oldHash = (long) table.values[table.values[0]] << 32 | (table.values[table.values[0] + 1] & 0xFFFFFFFFL);
                    oldHash ^= keys[slotIndex * 20 + (first.index & firstLayer.elementMask)];
                }
                // keys[27 * 20] is the key hashKey adds for activeMask 1, the side making these steps.
                long hash = oldHash ^ keys[newIndex * 20] ^ keys[27 * 20];
                // Compares against every pair in the ring, so only the last 32 recorded positions
                // count.
                for (int i = 1; i < table.values.length; i += 2) {
                    if (table.values[i] == (int) (hash >>> 32) && table.values[i + 1] == (int) (hash)) {
                        continue outer;
                    }
                }
            }
            addMove(slotView.withValues4(first.index, newIndex, 1, 0));
        }
    }

    public long hashKey() {
        long hash = 0;

        int s = firstLayer.items.size;
        for (int i = 0; i < s; i++) {
            ChainNode first = firstLayer.getItem(i);
            int slot = firstLayer.slotOf(first.index);
            // Key index is slot*20 plus the element index, shifted by 8 for jumping pieces; XOR
            // makes the order of pieces irrelevant.
            hash ^=  keys[(upperCount > first.value ? 1 : 0) * 8 + slot * 20 + (first.index & firstLayer.elementMask)];
        }

        // The extra key separates equal boards with different sides to move.
        if (activeMask == 1) {
            hash ^= keys[27 * 20];
        }

        return hash;
    }

    public boolean inBounds(int x, int y) {
        return x >= 0 && x < 5 && y >= 0 && y < 5;
    }
}
