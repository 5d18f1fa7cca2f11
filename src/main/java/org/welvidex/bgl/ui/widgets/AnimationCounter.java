/*
 * Counts running animations: increment when one starts, decrement when it ends; isAnimating holds
 * while the count exceeds zero.
 */
package org.welvidex.bgl.ui.widgets;

/** Keep track of concurrent animations */
public class AnimationCounter implements Animatable {
    public int count;

    public final void increment() {
        count++;
    }

    public final void decrement() {
        count--;
    }

    @Override public boolean isAnimating() {
        return count > 0;
    }

}
