/*
 * Reports the counter as animating while its own animation runs or while the owning board's dice
 * roller still has active dice.
 */
package org.welvidex.bgl.ui.games;

import org.welvidex.bgl.ui.widgets.AnimationCounter;

public final class AnimatingWidget extends AnimationCounter {
    public final AbstractGameBoard owner;

    public AnimatingWidget(AbstractGameBoard owner) {
        this.owner = owner;
    }

    @Override
    public final boolean isAnimating() {
        return super.isAnimating() || owner.diceRoller.hasActiveDice();
    }

}
