/*
 * Object pool that creates LongArray objects of capacity 24 when mode is 0 and IntArray objects of
 * capacity 24 for any other mode.
 */
package app.games;

import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.LongArray;
import com.badlogic.gdx.utils.Pool;

public final class ArrayPool extends Pool {
    public final int mode;

    public ArrayPool(int mode) {
        super();
        this.mode = mode;
    }

    @Override public Object newObject() {
        return mode == 0 ? new LongArray(24) : new IntArray(24);
    }
}
