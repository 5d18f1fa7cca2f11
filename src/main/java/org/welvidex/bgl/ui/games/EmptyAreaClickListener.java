/*
 * Clicking empty board space drops the selected pawn and clears its shadows, but only when the
 * active-mask flag is set, no other listener has handled the event, and a pawn is selected.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class EmptyAreaClickListener extends ClickListener {

    public final ChessBoardWidget owner;

    public EmptyAreaClickListener(ChessBoardWidget owner) {
        this.owner = owner;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        final ChessBoardWidget cw = owner;
        if (cw.hasFlag(cw.world.activeMask) && !event.isHandled() && cw.selectedPawn != null) {
            cw.selectedPawn = null;
            cw.shadowService.clearShadows();
        }
    }

}
