package app.games;

import com.badlogic.gdx.math.RandomXS128;

/**
 * Number helpers of the game logic (hash keys, tile groups).
 */
public final class GameMath {
    private GameMath() {
    }

    /** count values drawn from the generator, for Zobrist-style hash keys. */
    public static long[] randomLongs(RandomXS128 randomXS128, int count) {
        long[] result = new long[count];
        for (int i = 0; i < count; i++) {
            result[i] = randomXS128.nextLong();
        }
        return result;
    }

    /**
     * The matching group of a mahjong tile id: ids 0-3 give 1, 4-7 give 2, then one group per 4
     * ids (8-11 give 3, 104-107 give 27, 108-111 give 28). Below 4, negatives included, it is 1.
     */
    public static int xpToLevel(int xp) {
        if (xp < 4) {
            return 1;
        }
        if (xp < 8) {
            return 2;
        }
        if (xp < 24) {
            return ((xp - 8) / 4) + 3;
        } else if (xp < 36) {
            return ((xp - 24) / 4) + 7;
        } else {
            if (xp < 72) {
                return ((xp - 36) / 4) + 10;
            }
            if (xp < 108) {
                return ((xp - 72) / 4) + 19;
            }
            return ((xp - 108) / 4) + 28;
        }
    }
}
