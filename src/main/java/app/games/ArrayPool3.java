/*
 * Pool that creates a LongArray when kind is 0 and an IntArray for any other kind.
 */
package app.games;

import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.LongArray;
import com.badlogic.gdx.utils.Pool;

public final class ArrayPool3 extends Pool {

    public final int kind;

    public ArrayPool3(int i) {
        super();
        kind = i;
    }

    @Override
    public final Object newObject() {
        switch (kind) {
            case 0: return new LongArray();
            default: return new IntArray();
        }
    }

}
