/*
 * Disposable handle that cancels a scheduled task by passing its Runnable to removeCallbacks on
 * host field c.
 */
package yb;

import xb.m0_2;
import xb.x1_2;

public final class c_2 implements m0_2 {
    public final d_2 a;
    public final Runnable b;

    public c_2(d_2 host, x1_2 task) {
        this.a = host;
        this.b = task;
    }

    @Override // xb.m0_2
    public final void dispose() {
        this.a.c.removeCallbacks(this.b);
    }
}
