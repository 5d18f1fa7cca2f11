/*
 * Treats the board as still animating while the screen's dice roller has active dice, as well as
 * while the inherited animation count is running.
 */
package org.welvidex.bgl.ui.games;

import org.welvidex.bgl.ui.widgets.AnimationCounter;

public final class BoardAnimationGroup extends AnimationCounter {
    public final SnakeNLaddersScreen board;

    public BoardAnimationGroup(SnakeNLaddersScreen animationGroup) {
        this.board = animationGroup;
    }

    @Override
    public boolean isAnimating() {
        return super.isAnimating() || board.diceRoller.hasActiveDice();
    }

}
