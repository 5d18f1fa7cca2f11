package org.welvidex.bgl.ui.games;

import app.game.Cell2;
import org.welvidex.bgl.ui.widgets.DropValidator;
import org.welvidex.bgl.ui.widgets.PawnPosition;

/**
 * Shadow filter of the card boards (klondike, spider, crapette): only the cards a move carries
 * keep their face and get a shadow; a card the move turns over (a draw from the stock, a card
 * uncovered in a column) gets none.
 */
public final class CardShadowFilter implements DropValidator {
    @Override
    public final boolean canDrop(int action, Cell2 card, PawnPosition from, PawnPosition to) {
        return to.visible && from.flipped == to.flipped;
    }
}
