/*
 * Click handler for a solitaire-style screen. It only acts when the screen has the game's active
 * flag. If the game has forced moves, it plays the first available move, unless an animation is
 * still running. Otherwise it clears the current selection.
 */
package org.welvidex.bgl.ui.games;

import app.games.SolitaireGame;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class PlayListener extends ClickListener {
    public final AnimalWarGame screen;

    public PlayListener(AnimalWarGame screen) {
        this.screen = screen;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        final AnimalWarGame b = screen;
        if (((SolitaireGame) b.game).hasForcedMoves() && b.hasFlag(((SolitaireGame) b.game).activeMask)) {
            // Clicks during an animation are ignored rather than queued.
            if (!b.animation.isAnimating()) {
                final SolitaireGame g = (SolitaireGame) b.game;
                // Moves are refreshed before first() so the move played matches the current
                // position.
                g.updateMoves();
                b.setZoomMode(g.getMoves().first(), true, false);
            }
        } else if (b.hasFlag(((SolitaireGame) b.game).activeMask)) {
            // Deselects only when event.isHandled() is false.
            if (!event.isHandled()) {
                // Clicks already handled by another listener keep the selection.
                b.setZoomListener(null);
            }
        }
    }
}
