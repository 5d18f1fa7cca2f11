package org.welvidex.bgl.ui.games;

import org.welvidex.bgl.ui.widgets.AnimationCounter;
import screens.SnakeNLaddersView;

public final class BoardAnimationGroup extends AnimationCounter {
    public final SnakeNLaddersScreen board;

    public BoardAnimationGroup(SnakeNLaddersView animationGroup) {
        this.board = animationGroup;
    }

    @Override
    public boolean isAnimating() {
        return super.isAnimating() || board.dialog.isAnimating();
    }

}
