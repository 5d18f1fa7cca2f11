/*
 * Click handler for a tile on a scatter board. It does nothing unless the board has the active
 * flag. If a pawn sits on the tile, it shows that pawn's move shadows. Otherwise the tile becomes
 * the zoom target.
 */
package org.welvidex.bgl.ui.games;

import app.game.ChainNode;
import app.games.YahtzeeState;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class TileClickListener extends ClickListener {

    public final ScatterBoardWidget screen;
    public final ChainNode tile;

    public TileClickListener(ScatterBoardWidget screen, ChainNode tile) {
        this.screen = screen;
        this.tile = tile;
    }

    @Override
    public final void clicked(InputEvent event, float xx, float yy) {
        final ScatterBoardWidget b = screen;
        if (!b.hasFlag(((YahtzeeState) b.world).activeMask)) return;
        b.soundManager.playClick();
        // With both arguments null, touch focus is cancelled for every listener, which ends any
        // drag in progress.
        b.getStage().cancelTouchFocusExcept(null, null);
        // Old shadows are removed in both branches before new ones are added.
        b.clearShadowActors();
        if (((YahtzeeState) b.world).hasPawn(tile.index)) {
            // The pending count is reset before shadows are added, only when a pawn is selected.
            b.pendingCount = 0;
            b.addShadowsFor(tile);
        } else {
            b.setZoomListener(tile);
        }
    }
}
