/*
 * Plays the click sound and drops touch focus on every click, then reads action 2 of barMoves.
 * That move is played with animation only when the screen's flag for activeMask is set and the
 * game reports the move as legal; otherwise the click has no further effect.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import app.games.MidgameSearch;

public final class FirstHouseClickListener extends ClickListener {

    public final BackgammonGameScreen screen;

    public FirstHouseClickListener(BackgammonGameScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void clicked(InputEvent inputevent, float x, float y) {
        this.screen.soundManager.playClick();
        this.screen.getStage().cancelTouchFocusExcept(null, null);
        final int dest = ((MidgameSearch) this.screen.world).barMoves.getAction(2);
        if (this.screen.hasFlag(((MidgameSearch) this.screen.world).activeMask) && ((MidgameSearch) this.screen.world).isLegal(dest)) {
            this.screen.setZoomMode(dest, true, false);
        }
    }

}
