/*
 * Handles clicks on the Connect Four wheel screen in two modes. Mode 0 maps the click to a column
 * with pickShadowIndex and plays the first active move aimed at that column, clearing the shadows
 * when none matches. Any other mode only clears the shadows on a click that no other listener
 * handled. Both modes act only while the screen has the game's activeMask flag.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.IntArray;

import app.games.ConnectFourGame;

public final class DragBoardListener extends ClickListener {
    public final int mode;
    public final RotatingWheelActor screen;

    public DragBoardListener(RotatingWheelActor screen, int mode) {
        this.mode = mode;
        this.screen = screen;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        switch (mode) {
            case 0:
                RotatingWheelActor screen = this.screen;
                if (!screen.hasFlag(((ConnectFourGame) screen.world).activeMask)) {
                    // Outside the interactive state, mode 0 only plays the click sound; no move is
                    // tried.
                    screen.soundManager.playClick();
                } else {
                    int col = screen.pickShadowIndex(x, y);
                    ConnectFourGame s = (ConnectFourGame) screen.world;
                    s.flush();
                    IntArray changed = s.changed;
                    int n = changed.size;
                    // Scans changed in list order and plays the first entry that slotView reports
                    // as active and aimed at col; later matches are ignored.
                    for (int i = 0; i < n; i++) {
                        int type = changed.get(i);
                        if (s.slotView.isActive(type) && s.slotView.getTarget(type) == col) {
                            screen.setZoomMode(type, true, false);
                            return;
                        }
                    }
                    // No active move targets the clicked column, so the shadows are cleared
                    // instead.
                    screen.updateShadowsFor(null);
                }
                break;

            default:
                RotatingWheelActor screen2 = this.screen;
                // Same rule as DeselectListener: clear only while interactive and event.isHandled() is
                // false.
                if (screen2.hasFlag(((ConnectFourGame) screen2.world).activeMask) && !event.isHandled()) {
                    screen2.updateShadowsFor(null);
                }
        }
    }
}
