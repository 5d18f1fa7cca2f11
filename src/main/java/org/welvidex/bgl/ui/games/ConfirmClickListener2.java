/*
 * Handles clicks for a DominoScreen. It always plays a click; if the pass move is legal, it plays
 * that move and hides the score table.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import app.games.DominoGame;
import org.welvidex.bgl.ui.widgets.ModalBackground;

public final class ConfirmClickListener2 extends ClickListener {

    public final DominoScreen owner;

    public ConfirmClickListener2(DominoScreen screen) {
        owner = screen;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        DominoScreen screen;
        (screen = owner).soundManager.playClick();
        // If this listener sits on scoreTable, only clicks whose target is a ModalBackground go
        // on. If it sits elsewhere, every click goes on.
        if (event.getListenerActor() != screen.scoreTable || event.getTarget() instanceof ModalBackground) {
            // When passing is not legal, the score table stays shown.
            if (!((DominoGame) screen.world).isLegal(((DominoGame) screen.world).passMove)) return;
            screen.zoomListener.reset();
            screen.setZoomMode(((DominoGame) screen.world).passMove, true, false);
            screen.scoreTable.hide();
        }
    }
}
