/*
 * Pools int arrays sized to a SyncState's saved state: the first new array comes from
 * owner.save(null), and its length sizes every later blank array.
 */
package app.game;

import com.badlogic.gdx.utils.Pool;

public final class IntArrayPool extends Pool<int[]> {
    public final SyncState owner;
    public int length = -1;

    public IntArrayPool(SyncState owner) {
        this.owner = owner;
    }

    @Override
    public final int[] newObject() {
        int[] objs;
        if (this.length == -1) {
            objs = owner.save(null);
            this.length = objs.length;
        }
        else {
            objs = new int[this.length];
        }
        return objs;
    }
}
