/*
 * Confirms the pending choice: it takes the target index from the chooser, plays it only on a
 * local turn when the move is legal, and hides the choice popup if it is still attached.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class ConfirmClickListener extends ClickListener {

    public final ChoiceGameView owner;

    @Override
    public void clicked(InputEvent event, float x, float y) {
        final ChoiceGameView cw = owner;
        cw.clickSound.play();
        cw.getStage().Q0(null, null);

        int toIndex = ((rules.ChoiceGame) cw.model).chooser.choose(0);
        if (cw.isLocalTurn(((rules.ChoiceGame) cw.model).turn) && ((rules.ChoiceGame) cw.model).canMove(toIndex)) {
            cw.playMove(toIndex, true, false);
        }
        // A null parent means the popup is already off the stage, so hide() is skipped.
        if (cw.choicePopup.getParent() != null)
            cw.choicePopup.hide();
    }

    public ConfirmClickListener(ChoiceGameView owner) {
        this.owner = owner;
    }
}
