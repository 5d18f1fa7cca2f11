/*
 * Acts on a Battleship board click only while the state's activeMask flag is set and no ship is
 * selected (selectedShip == -1). Outside placement it fires the first entry in the state's changed
 * list that moveCodec reports as active and aimed at the clicked cell; in every other case the
 * zoom listener is cleared.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.IntArray;

import app.games.BattleshipState;

public final class BoardClickListener4 extends ClickListener {
    public final BattleshipBoardWidget screen;

    public BoardClickListener4(BattleshipBoardWidget screen) {
        this.screen = screen;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        BattleshipBoardWidget screen = this.screen;
        if (screen.hasFlag(((BattleshipState) screen.world).activeMask) && screen.selectedShip == -1) {
            int cell = screen.hitTester.findIndex(x, y);
            if (!((BattleshipState) screen.world).isPlacing()) {
                BattleshipState s = ((BattleshipState) screen.world);
                // flush runs before changed is read, so the loop scans the list as flush leaves
                // it; the first match returns at once and skips the clear below.
                s.flush();
                IntArray changed = s.changed;
                int n = changed.size;
                for (int i = 0; i < n; i++) {
                    int type = changed.get(i);
                    if (s.moveCodec.isActive(type) &&
                            s.moveCodec.getTarget(type) == cell) {
                        screen.fireMissile(type, true);
                        return;
                    }
                }
            }
            // nothing to act on in the clicked cell: clear the selection
            screen.setZoomListener(null);
        }
    }
}
