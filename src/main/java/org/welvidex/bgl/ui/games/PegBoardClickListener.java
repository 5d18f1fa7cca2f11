package org.welvidex.bgl.ui.games;

import app.games.PegSolitaire;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

/**
 * The peg solitaire board's click listener (kind 5 of ClickDispatcher).
 */
public final class PegBoardClickListener extends com.badlogic.gdx.scenes.scene2d.utils.ClickListener {
    public final PegSolitaireBoard board;

    public PegBoardClickListener(PegSolitaireBoard board) {
        this.board = board;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        final PegSolitaireBoard e = board;
        final PegSolitaire g = (PegSolitaire) e.world;
        if (e.hasFlag(g.activeMask)) {
            // An unhandled click clears the current selection
            if (!event.isHandled() && e.selectedPawn != null) {
                e.selectedPawn = null;
                // The shadows shown for the selected peg are cleared with it.
                e.shadowService.clearShadows();
            }
        }
    }
}
