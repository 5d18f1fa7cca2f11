/*
 * Rebuilds the owner's shadow actors around one tapped card. It adds shadows when the board has a
 * pawn at the card's index and updates them otherwise.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.game.ChainNode;
import app.games.SixtyFourBoard;

public final class CardClickListener3 extends ClickListener {
    public final CardGameWidget owner;
    public final ChainNode card;

    public CardClickListener3(CardGameWidget owner, ChainNode card) {
        this.owner = owner;
        this.card = card;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        if (!owner.hasFlag(((SixtyFourBoard) owner.world).activeMask)) return;
        // Passing null for both arguments drops touch focus from every listener, so no gesture
        // already in progress keeps the touch.
        owner.getStage().cancelTouchFocusExcept(null, null);
        owner.clearShadowActors();
        if (((SixtyFourBoard) owner.world).hasPawn(card.index)) {
            owner.addShadowsFor(card);
        } else {
            owner.updateShadowsFor(card);
        }
    }
}
