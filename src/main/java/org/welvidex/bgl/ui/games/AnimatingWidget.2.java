package org.welvidex.bgl.ui.games;

public final class AnimatingWidget extends org.welvidex.bgl.ui.widgets.AnimationGroup {

    public final DiceGameView game;

    @Override
    public boolean isAnimating() {
        // The widget counts as animating while the dice animator runs, even after the group's own
        // animations have ended.
        return super.isAnimating() || game.diceAnimator.isRunning();
    }

    public AnimatingWidget(DiceGameView component) {
        this.game = component;
    }

}
