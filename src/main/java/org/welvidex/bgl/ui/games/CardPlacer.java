/*
 * Places MahjongBoard pieces on a 16 by 9 slot grid, using tile sizes from the owner's view cast
 * to TileSpriteFactory. flipped chooses the orientation; when it is false the axes swap, giving 9
 * tiles wide by 16 tall. clampRect, getBounds and clampPoint all report the grid extent plus one
 * tileSpacing. bind turns each node's firstLayer slot into a PawnPosition, and slot 144 is kept
 * off the grid as hidden.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import app.games.WideDealGame;
import app.game.Cell2;
import app.game.ChainNode;
import org.welvidex.bgl.ui.widgets.PawnActor;
import org.welvidex.bgl.ui.widgets.PawnPosition;
import org.welvidex.bgl.ui.widgets.ViewPaneLimits;
import app.game2.TileSpriteFactory;

public final class CardPlacer implements ViewPaneLimits {
    /**
     * Both bind and the extent methods read this on each call, so a change shows at the next
     * layout.
     */
    public boolean flipped;
    public final MahjongBoard owner;

    public CardPlacer(MahjongBoard board) {
        owner = board;
    }

    @Override
    public Rectangle clampRect(Group positionActor, Rectangle bounds) {
        if (flipped)
            return bounds.set(0, 0, 16 * ((TileSpriteFactory) owner.view).tileWidth() + ((TileSpriteFactory) owner.view).tileSpacing(), 9 * ((TileSpriteFactory) owner.view).tileHeight() + ((TileSpriteFactory) owner.view).tileSpacing());
        else
            return bounds.set(0, 0, 9 * ((TileSpriteFactory) owner.view).tileWidth() + ((TileSpriteFactory) owner.view).tileSpacing(), 16 * ((TileSpriteFactory) owner.view).tileHeight() + ((TileSpriteFactory) owner.view).tileSpacing());
    }

    @Override
    public Rectangle getBounds(Group positionActor, Rectangle bounds) {
        // Gives the same extent as clampRect.
        return clampRect(positionActor, bounds);
    }

    @Override
    public Vector2 clampPoint(Group positionActor, Vector2 point) {
        // Gives the far corner of the same extent that clampRect reports.
        if (flipped)
            return point.set(16 * ((TileSpriteFactory) owner.view).tileWidth() + ((TileSpriteFactory) owner.view).tileSpacing(), 9 * ((TileSpriteFactory) owner.view).tileHeight() + ((TileSpriteFactory) owner.view).tileSpacing());
        else
            return point.set(9 * ((TileSpriteFactory) owner.view).tileWidth() + ((TileSpriteFactory) owner.view).tileSpacing(), 16 * ((TileSpriteFactory) owner.view).tileHeight() + ((TileSpriteFactory) owner.view).tileSpacing());
    }

    @Override
    public void bind(Cell2 cell2, PawnPosition pawnPosition) {
        ChainNode node = (ChainNode) cell2;
        // Resetting first keeps values from an earlier bind out of fields this call does not set.
        pawnPosition.reset();
        // 144 is one past the last grid slot (16 * 9 = 144 slots, numbered 0 to 143).
        if (((WideDealGame) owner.world).firstLayer.slotOf(node.index) == 144) {
            // The piece keeps the placement its current actor has, is hidden, and sits at z 0.
            pawnPosition.captureFrom((PawnActor) node.payload);
            pawnPosition.parent = owner.boardGroup;
            pawnPosition.visible = false;
            pawnPosition.z = 0;
        } else {
            // Slot 37 gives x16 = 5 and y16 = 2.
            int x16 = ((WideDealGame) owner.world).firstLayer.slotOf(node.index) % 16;
            int y16 = ((WideDealGame) owner.world).firstLayer.slotOf(node.index) / 16;
            TileSpriteFactory view = (TileSpriteFactory) owner.view;
            if (flipped) {
                pawnPosition.x = (view.tileWidth() * x16);
                pawnPosition.y = (view.tileHeight() * y16);
            } else {
                // Unflipped, the grid turns: row 0 lands in tile column 8. Slot 37 lands at 6
                // tiles across and 5 tiles up.
                pawnPosition.x = (view.tileWidth() * (8 - y16));
                pawnPosition.y = (view.tileHeight() * x16);
            }

            pawnPosition.z = 0;
            pawnPosition.parent = owner.boardGroup;
            pawnPosition.visible = true;
        }
    }
}
