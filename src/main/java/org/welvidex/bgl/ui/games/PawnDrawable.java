/*
 * Draws a Battleship pawn, choosing its drawable each time one is requested. If the slot holding
 * the pawn has a ship, it returns the active drawable tinted with the owner's miss color;
 * otherwise it returns the inactive drawable in white.
 */
package org.welvidex.bgl.ui.games;

import app.game.ChainNode;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import org.welvidex.bgl.ui.widgets.DrawableImage;
import app.games.BattleshipState;

public final class PawnDrawable extends DrawableImage {

    public final BattleshipBoardWidget owner;
    public final SpriteDrawable activeDrawable;
    public final SpriteDrawable inactiveDrawable;

    public PawnDrawable(BattleshipBoardWidget owner, ChainNode pawn, SpriteDrawable r, SpriteDrawable activeDrawable, SpriteDrawable inactiveDrawable) {
        super(pawn, r);
        this.owner = owner;
        this.activeDrawable = activeDrawable;
        this.inactiveDrawable = inactiveDrawable;
    }

    @Override
    public Drawable getDrawable() {
        boolean targeted = ((BattleshipState) owner.world).hasShipAt(((BattleshipState) owner.world).firstLayer.slotOf(card.index));
        // The color is set as a side effect of each call, so the tint follows the game state
        // without a separate update step.
        setColor(targeted ? owner.missColor : Color.WHITE);
        return targeted ? activeDrawable : inactiveDrawable;
    }
}
