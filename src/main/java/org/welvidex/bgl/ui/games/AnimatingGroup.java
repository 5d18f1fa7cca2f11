/*
 * Reports animation as ongoing while the inherited counter is still running or the owning screen's
 * dice roller still has active dice.
 */
package org.welvidex.bgl.ui.games;

import org.welvidex.bgl.ui.widgets.AnimationCounter;

public final class AnimatingGroup extends AnimationCounter {

    public final ShutTheBoxScreen screen;

    public AnimatingGroup(final ShutTheBoxScreen screen) {
        this.screen = screen;
    }

    @Override
    public final boolean isAnimating() {
        return super.isAnimating() || screen.diceRoller.hasActiveDice();
    }
}
