package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import app.game2.BattleCardSprites;
import app.game2.GameScreen;
import org.welvidex.bgl.ui.widgets.TurnPawnAction;

/**
 * How-to-play illustration for step index 2: turns the card face down, then plays a
 * delayed {@link TurnPawnAction} on it.
 */
public final class TurnPawnPane extends HowToCardGroup {

    public TurnPawnPane(GameScreen screen, BattleCardSprites sprites) {
        super(screen, sprites, 2);
    }

    @Override
    public void playStep() {
        // The card must exist before playStepOne changes its face and adds actions.
        createCard();
        playStepOne();
    }

    @Override
    public void playStepOne() {
        super.playStepOne();
        // The card starts face down so the action delayed by 1.4 s turns it face up.
        card.setStateImmediately(false);
        TurnPawnAction action = Actions.action(TurnPawnAction.class);
        action.turnRequested = true;
        card.addAction(Actions.delay(1.4f, action));
    }
}
