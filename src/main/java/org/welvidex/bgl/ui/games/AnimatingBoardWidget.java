/*
 * Reports animating while the base counter animates or the backgammon screen's dice roller still
 * has active dice.
 */
package org.welvidex.bgl.ui.games;

import org.welvidex.bgl.ui.widgets.AnimationCounter;

public final class AnimatingBoardWidget extends AnimationCounter
{
    public final BackgammonGameScreen board;

    public AnimatingBoardWidget(BackgammonGameScreen board)
    {
        this.board=board;
    }

    @Override
    public final boolean isAnimating()
    {
        return super.isAnimating() || board.diceRoller.hasActiveDice();
    }

}
