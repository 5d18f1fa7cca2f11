/*
 * Handles the two domino buttons, chosen by type: type 0 plays the game's drawMove, and any other
 * type plays its passMove. The click sound plays first either way. The move is sent through
 * setZoomMode only when isLegal accepts it, so a tap on a button whose move is not legal only
 * makes the sound.
 */
package org.welvidex.bgl.ui.games;

import app.games.DominoGame;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class GroupClickListener extends ClickListener {

    public final int type;
    public final DominoScreen screen;

    public GroupClickListener(DominoScreen screen, int type) {
        this.type = type;
        this.screen = screen;
    }

    @Override
    public final void clicked(InputEvent event, float xx, float yy) {
        final DominoScreen s = screen;
        switch (type) {
            case 0: {
                s.soundManager.playClick();
                final DominoGame g = (DominoGame) s.world;
                int turn = g.drawMove;
                if (g.isLegal(turn)) {
                    s.setZoomMode(turn, true, false);
                }
            }
            break;
            default: {
                s.soundManager.playClick();
                final DominoGame g = (DominoGame) s.world;
                if (g.isLegal(g.passMove))
                    s.setZoomMode(g.passMove, true, false);
            }
            break;
        }
    }
}
