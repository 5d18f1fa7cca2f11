package org.welvidex.bgl.ui.widgets;

/**
 * Simple counter: incremented by {@link #pause2()}, decremented by {@link #resume2()}.
 */
public final class ReferenceCounter implements LifecycleHook {
    /**
     * Not bounded: more resume2 than pause2 calls drive it negative.
     */
    public int count = 0;

    @Override
    public final void pause2() {
        ++this.count;
    }

    @Override
    public final void resume2() {
        --this.count;
    }
}
