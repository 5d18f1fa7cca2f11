package ai;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.Arrays;

import com.badlogic.gdx.Gdx;

/**
 * A non-thread safe hash table implementation with buckets and ageing lifetimes of entries.
 */
public final class TranspositionTable implements Metrics {

    public final long[] keys;
    public final int[] moves;
    public final int[] scores;
    /**
     * Each flags byte packs the bound in bits 6-7 and the depth in bits 0-5, so depth must stay
     * below 64 and bound below 4; bound 2 or 3 makes the byte negative, hence the & 0x3 after >>
     * 6.
     */
    public final byte[] flags;

    public final int indexMask;
    public final long keyMask;

    public final int bucketCount;
    public final int bucketShift;

    public int age = 0;


    public int score;

    public int bestMove;
    public int depth;
    public int bound;

    /**
     * Uses the default size for the hash table and fixed size bucket:
     * - hash table size => 131072
     * - bucket size => 4
     */
    public TranspositionTable() {
        if (!MathUtils.isPowerOfTwo(131072)) {
            throw new GdxRuntimeException("Hash map size must be a power of two (size requested : 131072)");
        }
        if (!MathUtils.isPowerOfTwo(4)) {
            throw new GdxRuntimeException("Number of buckets must be a power of two (size requested : 4)");
        }
        // The low 17 bits of a hash pick the slot and, inside a stored key, hold the entry's age;
        // keyMask keeps the other 47 bits.
        this.indexMask = 0x1FFFF;
        keyMask = 0xFFFFFFFFFFFE0000L;
        bucketCount = 4;
        // 4 entries per slot gives bucketShift 2, so slot s spans indices 4s to 4s+3.
        bucketShift = Integer.numberOfTrailingZeros(bucketCount);


        // 524288 entries of 8 + 4 + 4 bytes log as 8 Mo.
        Gdx.app.log("BucketTranspositionTable", "Allocating Zobrist Hash table of " + 131072 + " slots of " + 4 + " buckets => " + 524288 * (8 + 4 + 4) / 1024 / 1024 + "Mo");

        keys = new long[131072 * bucketCount];
        moves = new int[131072 * bucketCount];
        scores = new int[131072 * bucketCount];
        flags = new byte[131072 * bucketCount];

        Arrays.fill(keys, 0);
        Arrays.fill(moves, 0);
        // -1 is also the score probe reports on a miss.
        Arrays.fill(scores, -1);
        Arrays.fill(flags, (byte) 0);
    }


    // depth is on 6 bit, bound on 2 bits
    private static int depthMask = 0x3F;


    @Override
    public int getDepth() {
        return depth;
    }


    @Override
    public int getBound() {
        return bound;
    }

    @Override
    public int getBestMove() {
        return bestMove;
    }


    @Override
    public void store(long hash, final int depth, final int bound, final int score, int move) {
        // First entry of the slot: hash low bits 5 gives entries 20 to 23.
        int index = (int) (hash & indexMask) << bucketShift;
        int freeSlot = index;
        int freeSlotScore = Integer.MAX_VALUE;

        for (int t = 0; t < bucketCount; t++, index++) {
            // A zero key marks an unused entry.
            final long currentKey = keys[index];

            //analyse the bucket
            if (currentKey == 0) {
                //free slot found => we store and leave
                keys[index] = hash & keyMask | age;
                scores[index] = score;
                moves[index] = move;
                flags[index] = (byte) (bound << 6 | depth);
                return;
            } else if ((currentKey & keyMask) == (hash & keyMask)) {
                //same position: a deeper search replaces it right away
                if (depth > (flags[index] & depthMask)) {
                    keys[index] = hash & keyMask | age;
                    scores[index] = score;
                    moves[index] = move;
                    flags[index] = (byte) (bound << 6 | depth);
                    return;
                }
                // Same position at equal or lower depth: the bound check below decides on
                // overwriting.
                freeSlot = index;
                break;
            } else {
                //not found, evaluate lifetime for that position
                int filledSlotScore = (flags[index] & depthMask) - (age - (int) (keys[index] & indexMask)) * 2 * depth;
                // Older entries rank lower: stored depth 5, two ages back, new depth 3 gives 5 - 2
                // * 2 * 3 = -7.
                if (filledSlotScore < freeSlotScore) {
                    freeSlot = index;
                    freeSlotScore = filledSlotScore;
                }
            }
        }

        //an entry of bound 0 that isn't older than the current age is not replaced by another bound
        if (bound != 0 && ((flags[freeSlot] >> 6) & 0x3) == 0 && age - (int) (keys[freeSlot] & indexMask) <= 0) {
            return;
        }

        //use the matching slot, or else the less interesting one of the bucket
        keys[freeSlot] = hash & keyMask | age;
        scores[freeSlot] = score;
        moves[freeSlot] = move;
        flags[freeSlot] = (byte) (bound << 6 | depth);
    }

    @Override
    public void incrementAge() {
        // Age wraps within the 17 low bits, the part of a key that keyMask drops.
        this.age = (this.age + 1) & indexMask;
    }

    @Override
    public int getScore() {
        return score;
    }

    @Override
    public boolean probe(long hash) {
        // A matching key is a hit whatever its age.
        int index = (int) (hash & indexMask);
        long maskedHash = hash & keyMask;

        index <<= bucketShift;

        for (int t = 0; t < bucketCount; t++) {
            if ((keys[index] & keyMask) == maskedHash) {
                //slot match
                score = scores[index];
                bestMove = moves[index];
                final byte flag = flags[index];
                depth = flag & depthMask;
                bound = (flag >> 6) & 0x3;
                return true;
            }

            index++;
        }

        // On a miss only score is reset; depth, bound and bestMove keep the last hit's values.
        score = -1;
        return false;
    }
}
