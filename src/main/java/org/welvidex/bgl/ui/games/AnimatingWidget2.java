/*
 * Extends the animation counter so it also reports animating while the screen's dice group still
 * has active dice, even when the base count is idle.
 */
package org.welvidex.bgl.ui.games;

import org.welvidex.bgl.ui.widgets.AnimationCounter;

public final class AnimatingWidget2 extends AnimationCounter {
    public final ZanzibarWidget screen;

    public AnimatingWidget2(ZanzibarWidget screen) {
        this.screen = screen;
    }

    @Override
    public boolean isAnimating() {
        return super.isAnimating() || screen.diceGroup.hasActiveDice();
    }
}
