/*
 * Caches search results in a hash table of 2^17 slots, each holding 4 entries kept in parallel
 * arrays of keys, values, moves and one packed depth/bound byte. probe scans one slot for an entry
 * whose high key bits match, and copies a hit into the public value, bound, depth and move fields
 * that the getters return, so the getters must be read before the next probe. store fills an empty
 * entry, deepens an entry for the same position, or overwrites the entry with the lowest
 * age-weighted depth. The low key bits pick the slot, so stored keys reuse them to hold the
 * generation that advanceGeneration advances.
 */
package search.core;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.Arrays;

import com.badlogic.gdx.Gdx;

// A table capable of storing 4 different nodes per hash entry
public final class BucketTranspositionTable
        implements TranspositionTable {

    /**
     * Depth sits in the low 6 bits, so stored depths range from 0 to 63; the bound uses bits 6 and
     * 7.
     */
    private static final int KEY_DEPTH_MASK = 0b00111111;

    /**
     * Only these high bits are compared to identify a position; the low bits of a stored key hold
     * its generation instead.
     */
    public final long keyMask;
    public final long[] keys;
    public final int[] values;
    public final byte[] depthBound;
    public final int[] moves;
    public final int indexMask;
    public final int bucketCount;
    public final int bucketShift;
    /**
     * Wraps within indexMask so that it always fits in the low bits of a stored key.
     */
    public int generation;

    /**
     * Filled by the last successful probe and overwritten by the next one.
     */
    public int value;
    public int bound;
    public int depth;
    public int move;

    public BucketTranspositionTable() {
        generation = 0;

        final int tableSize = 1 << 17;  // 2^17 positions
        final int bucketCount = 4;  // 4 buckets per position

        if (MathUtils.isPowerOfTwo(tableSize)) {
            this.indexMask = tableSize - 1;
            this.keyMask = ~this.indexMask;
        } else {
            throw new GdxRuntimeException("Hash map size must be a power of two (size requested : " + tableSize + ")");
        }

        if (MathUtils.isPowerOfTwo(bucketCount)) {
            this.bucketCount = bucketCount;
        } else {
            throw new GdxRuntimeException("Number of buckets must be a power of two (size requested : " + bucketCount + ")");
        }

        // index << bucketShift gives the first entry of a slot: with 4 buckets the shift is 2, so
        // slot 5 covers entries 20 to 23.
        this.bucketShift = Integer.numberOfTrailingZeros(bucketCount);

        final int entryCount = tableSize * bucketCount;

        Gdx.app.log("BucketTranspositionTable", "Allocating Zobrist Hash table of " + tableSize + " slots of " + bucketCount + " buckets => " + 8 + "Mo");

        keys = new long[entryCount];  // 64 bits
        values = new int[entryCount];
        moves = new int[entryCount];  // 32 bits
        depthBound = new byte[entryCount];  // 8 bits

        Arrays.fill(keys, 0L);
        Arrays.fill(values, 0);
        // -1 equals Searcher.NO_MOVE; a zero key is what store treats as a free entry.
        Arrays.fill(moves, -1);
        Arrays.fill(depthBound, (byte) 0);
    }

    @Override
    public boolean probe(long key, MoveList moves) {
        // The cast happens before the mask, so the low 17 bits pick the slot: key 0x20005 gives
        // index 5 and subKey 0x20000.
        final int index = (int) key & indexMask;
        final long subKey = key & keyMask;
        final int firstEntry = index << bucketShift;
        for (int i = 0; i < bucketCount; i++) {
            final int entry = firstEntry + i;
            if ((keys[entry] & keyMask) == subKey) {
                final int candidateMove = this.moves[entry];
                // A matching entry is accepted only if its move is NO_MOVE, no move list was
                // given, or the move is in the list; otherwise scanning goes on, so a key
                // collision cannot yield a move that is not in the list.
                if (candidateMove == Searcher.NO_MOVE || moves == null || moves.moves.contains(candidateMove)) {
                    move = candidateMove;
                    value = values[entry];
                    final int depthBounds = depthBound[entry];
                    // The byte is sign-extended, so the bound is masked after the shift: bound 2
                    // packs to 128, read back as -128, -128 >> 6 is -2, and -2 & 3 is 2.
                    depth = (depthBounds & KEY_DEPTH_MASK);
                    bound = (depthBounds >> 6) & 0b11;
                    return true;
                }
            }
        }
        // A miss leaves value, bound and depth from the previous hit; only move is reset.
        move = Searcher.NO_MOVE;
        return false;
    }

    @Override
    public void store(long key, int depth, int bound, int value, int move) {
        // The bound is packed in the top 2 bits and the depth in the low 6 bits of one byte
        final int index = (int) key & indexMask;
        final long keyBits = key & keyMask;
        int keyIndex;
        // The first entry of the slot is the fallback if no candidate scores below
        // Integer.MAX_VALUE.
        int replaceIndex = keyIndex = index << bucketShift;
        int bestScore = Integer.MAX_VALUE;

        int i = 0;
        for (; i < bucketCount; i++, keyIndex++) {
            // A zero key counts as free and is taken at once, ending the scan.
            if (keys[keyIndex] == 0L) {
                keys[keyIndex] = keyBits | generation;
                this.moves[keyIndex] = move;
                values[keyIndex] = value;
                this.depthBound[keyIndex] = (byte) ((bound << 6) | depth);
                return;
            }

            if ((keys[keyIndex] & keyMask) != keyBits) {
                // Remember the entry to replace, weighting its depth by its age
                final int score = (depthBound[keyIndex] & KEY_DEPTH_MASK) - (generation - (int) (keys[keyIndex] & indexMask)) * 2 * depth;
                if (score < bestScore) {
                    replaceIndex = keyIndex;
                    bestScore = score;
                }
            } else {
                // Two nodes are similar, only override if depth is the best
                if (depth > (depthBound[keyIndex] & KEY_DEPTH_MASK)) {
                    keys[keyIndex] = keyBits | generation;
                    this.moves[keyIndex] = move;
                    values[keyIndex] = value;
                    this.depthBound[keyIndex] = (byte) ((bound << 6) | depth);
                    return;
                }

                break;
            }
        }

        // No similar node in the bucket: use the replacement candidate
        if (i == bucketCount) keyIndex = replaceIndex;

        // Keep an exact node of the current generation over a bound
        if (bound != Searcher.NODE_EXACT && ((depthBound[keyIndex] >> 6) & 0b11) == Searcher.NODE_EXACT && generation - (int) (keys[keyIndex] & indexMask) <= 0)
            return;

        // Otherwise the chosen entry is overwritten, with the current generation in its low key
        // bits.
        keys[keyIndex] = keyBits | generation;
        this.moves[keyIndex] = move;
        values[keyIndex] = value;
        depthBound[keyIndex] = (byte) ((bound << 6) | depth);
    }

    @Override
    public void advanceGeneration() {
        // The mask makes the counter wrap: after 131071 comes 0.
        generation = (generation + 1) & indexMask;
    }

    @Override
    public int getMove() {
        return move;
    }

    @Override
    public int getValue() {
        return value;
    }

    @Override
    public int getBound() {
        return bound;
    }

    @Override
    public int getDepth() {
        return depth;
    }
}
