package util;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

/**
 * Scratch vectors handed out as a stack, one stack per thread. instance() opens a frame; obtain()
 * takes the next vector of the frame; release() gives back every vector taken since
 * the frame opened. depth and restore(depth) do the same by hand.
 */
public final class Vector3Pool {
    private static final ThreadLocal<Vector3Pool> POOLS = ThreadLocal.withInitial(Vector3Pool::new);

    private final Array<Vector3> vectors = new Array<>(Vector3.class);
    private final IntArray frames = new IntArray();
    /** The number of vectors in use. */
    public int depth;

    /** This thread's pool, with a new frame opened. */
    public static Vector3Pool instance() {
        Vector3Pool pool = POOLS.get();
        pool.frames.add(pool.depth);
        return pool;
    }

    /** The next scratch vector, its value left as it was. */
    public Vector3 obtain() {
        if (depth == vectors.size) vectors.add(new Vector3());
        return vectors.get(depth++);
    }

    public Vector3 copyOf(Vector3 value) {
        return obtain().set(value);
    }

    /** Gives back the vectors taken since the last frame opened, and closes it. */
    public void release() {
        depth = frames.pop();
    }

    /** Goes back to the given depth; frames opened at or above it are closed. */
    public void restore(int depth) {
        this.depth = depth;
        while (frames.size > 0 && frames.peek() >= depth) frames.pop();
    }
}
