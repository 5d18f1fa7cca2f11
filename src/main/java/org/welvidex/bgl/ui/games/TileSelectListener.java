/*
 * Click handler for a tile on a colour board, active only while the board has the active flag. A
 * tile holding a pawn shows that pawn's move shadows. Otherwise the tile's actor plays a pulse.
 */
package org.welvidex.bgl.ui.games;

import app.game.ChainNode;
import app.games.VariantBoard;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class TileSelectListener extends ClickListener {

    public final ColorBoardWidget screen;
    public final ChainNode tile;

    public TileSelectListener(ColorBoardWidget screen, ChainNode tile) {
        this.screen = screen;
        this.tile = tile;
    }

    @Override
    public final void clicked(InputEvent event, float xx, float yy) {
        final ColorBoardWidget b = screen;
        if (!b.hasFlag(((VariantBoard) b.world).activeMask)) return;
        b.soundManager.playClick();
        // Cancels touch focus for every listener, ending any drag in progress, before the shadows
        // change.
        b.getStage().cancelTouchFocusExcept(null, null);
        b.clearShadowActors();
        // Shadows were cleared above, so a tile without a pawn ends up with no shadows.
        if (((VariantBoard) b.world).hasPawn(tile.index)) {
            b.addShadowsFor(tile);
        } else {
            ((org.welvidex.bgl.ui.widgets.PawnActor) tile.payload).playPulse();
        }
    }
}
