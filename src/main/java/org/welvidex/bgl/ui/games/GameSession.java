/*
 * Card sprite that skips its pulse and select effects while the card's first-layer slot is
 * reserved.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import app.game.ChainNode;
import app.games.CaptureSolitaire;

public final class GameSession extends org.welvidex.bgl.ui.widgets.SpriteActor2 {
    public final StandardBoardActor board;

    public GameSession(StandardBoardActor board, ChainNode node, AtlasRegion stack) {
        super(node, stack);
        this.board = board;
    }

    @Override
    public final void playPulse() {
        // The slot is looked up from the card's index on each call, so a card moving into or out
        // of a reserved slot changes its effects at once.
        if (CaptureSolitaire.isReserved(((CaptureSolitaire) board.world).firstLayer.slotOf(card.index)))
            return;
        super.playPulse();
    }

    @Override
    public final void playSelectEffect(int time) {
        if (CaptureSolitaire.isReserved(((CaptureSolitaire) board.world).firstLayer.slotOf(card.index)))
            return;
        super.playSelectEffect(time);
    }

}
