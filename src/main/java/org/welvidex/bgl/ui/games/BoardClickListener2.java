package org.welvidex.bgl.ui.games;

import app.games.AbstractStackGame;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class BoardClickListener2 extends ClickListener {
    public final int mode;
    public final AbstractGameBoard owner;

    public BoardClickListener2(AbstractGameBoard abstractGameBoard, int mode) {
        this.mode = mode;
        this.owner = abstractGameBoard;
    }

    /**
     * Mode 0 plays a click and zooms into the selected move when it can be played. Any other mode
     * clears the selection when the game's active flags are set and event.isHandled() is false.
     */
    @Override
    public final void clicked(InputEvent event, float x, float y) {
        switch (mode) {
            case 0: {
                owner.soundManager.playClick();
                AbstractStackGame game = (AbstractStackGame) owner.world;
                if (game.hasChanged(game.doneMask)) {
                    owner.setZoomMode(game.doneMask, true, false);
                }
            }
            break;
            default: {
                if (owner.hasFlag(((AbstractStackGame) owner.world).activeMask) && !event.isHandled()) {
                    owner.setZoomListener(null);
                }
            }
            break;
        }
    }
}
