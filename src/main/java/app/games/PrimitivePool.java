/*
 * Pool that creates empty libGDX LongArray objects when kind is 0 and IntArray objects for any
 * other kind, handed out and taken back through obtain and free.
 */
package app.games;

import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.LongArray;
import com.badlogic.gdx.utils.Pool;

/** {@link Pool} de tableaux d’entiers primitifs. */
public final class PrimitivePool extends Pool {

    public final int kind;

    public PrimitivePool(int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public final Object newObject() {
        switch (kind) {
        case 0:
            return new LongArray();
        default:
            return new IntArray();
        }
    }

}
