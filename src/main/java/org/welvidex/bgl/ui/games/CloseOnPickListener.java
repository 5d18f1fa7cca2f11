/*
 * Plays the click sound on every click, then zooms the screen to finalIndex and hides
 * gameOverOverlay if the game reports that index as pickable. The pick is skipped when canPick
 * refuses or when the actor and target check rejects the click, while the sound still plays.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.games.VariantBoardGame;
import org.welvidex.bgl.ui.widgets.ModalBackground;

public final class CloseOnPickListener extends ClickListener {
    public final ShutTheBoxScreen owner;

    public CloseOnPickListener(ShutTheBoxScreen owner) {
        this.owner = owner;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        ShutTheBoxScreen screen = this.owner;
        screen.soundManager.playClick();
        // Goes on unless event.getListenerActor() is the score popup and event.getTarget() is not a ModalBackground.
        if (event.getListenerActor() != screen.gameOverOverlay || event.getTarget() instanceof ModalBackground) {
            if (((VariantBoardGame) screen.world).canPick(((VariantBoardGame) screen.world).finalIndex)) {
                screen.setZoomMode(((VariantBoardGame) screen.world).finalIndex, true, false);
                screen.gameOverOverlay.hide();
            }
        }
    }
}
