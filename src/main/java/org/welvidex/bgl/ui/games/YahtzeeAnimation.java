/*
 * Counts the Yahtzee board as animating while the base counter runs or its dice board still has
 * active dice.
 */
package org.welvidex.bgl.ui.games;

public final class YahtzeeAnimation extends org.welvidex.bgl.ui.widgets.AnimationCounter {

    public final YahtzeeBoard game;

    @Override
    public boolean isAnimating() {
        return super.isAnimating() || game.diceBoard.hasActiveDice();
    }

    public YahtzeeAnimation(YahtzeeBoard component) {
        this.game = component;
    }

}
