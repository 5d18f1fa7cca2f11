/*
 * Tracks a set of up to 31 bits in remaining, which starts full and either shrinks through
 * clearBits or is replaced by setMask. Each of the two returns true only when remaining actually
 * changed, and only then does it raise maxDepth to the largest originX seen.
 */
package app.games;

public final class BitMaskState {
    public final int fullMask;
    public int pending;
    public int remaining;
    public int tag;
    public int maxDepth;

    public BitMaskState(int bitCount) {
        // All bitCount low bits are set, so bitCount 3 gives 0b111 = 7.
        fullMask = (1 << bitCount) - 1;
        pending = 0;
        remaining = fullMask;
    }

    public final boolean isIdle() {
        return pending == 0;
    }

    public final boolean isBusy() {
        return pending != 0;
    }

    public final boolean clearBits(int mask, int originX) {
        int next = remaining & ~mask;
        if (next != remaining) {
            remaining = next;
            if (originX > maxDepth) maxDepth = originX;
            return true;
        }
        return false;
    }

    public final boolean setMask(int mask, int originX) {
        if (mask == remaining) return false;
        if (originX > maxDepth) maxDepth = originX;
        remaining = mask;
        return true;
    }
}
