/*
 * Maps peg solitaire pawns to screen positions and limits the view. bind turns a slot index into a
 * grid position on the overlay layer, treating slot 81 as off the grid. getBounds and clampRect
 * both return the pawn layer size less a 64 pixel margin, and clampPoint returns that same size as
 * a vector.
 */
package org.welvidex.bgl.ui.games;

import app.game.Cell2;
import app.game.ChainNode;
import app.games.PegSolitaire;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import org.welvidex.bgl.ui.widgets.PawnPosition;
import org.welvidex.bgl.ui.widgets.ViewPaneLimits;

/**
 * The peg solitaire layout (the peg mode of BoardLayout4): pegs on a 9x9 grid of 64 pixel cells.
 */
public final class PegLayout4 implements ViewPaneLimits {
    public final PegSolitaireBoard target;

    public PegLayout4(PegSolitaireBoard target) {
        this.target = target;
    }

    @Override
    public final Rectangle clampRect(Group container, Rectangle rectangle) {
        return this.getBounds(container, rectangle);
    }

    @Override
    public final Vector2 clampPoint(Group container, Vector2 vector) {
        // Returns the same width and height as getBounds; change both together.
        PegSolitaireBoard pegBoard = target;
        return vector.set(pegBoard.pawnLayer.getWidth() - 64, pegBoard.pawnLayer.getHeight() - 64.0F);
    }

    @Override
    public final void bind(Cell2 cell, PawnPosition position) {
        ChainNode pawn = (ChainNode) cell;
        PegSolitaireBoard pegBoard = target;
        int slot = ((PegSolitaire) pegBoard.world).firstLayer.slotOf(pawn.index);
        position.parent = pegBoard.overlayLayer;
        // Slot 81 lies past grid cells 0 to 80. Such a pawn keeps its actor's current position,
        // takes scale 3 and is hidden.
        if (slot == 81) {
            Actor source = (Actor) pawn.payload;
            position.x = ((Actor) pawn.payload).getX();
            position.y = source.getY();
            position.scaleX = 3.0F;
            position.scaleY = 3.0F;
            position.visible = false;
        } else {
            // Example: slot 20 gives column 20 % 9 = 2 and row 20 / 9 = 2, so x = 2 * 64 + 64 =
            // 192 and y = 192. The +64 shifts the whole grid by one cell.
            position.x = (float) (slot % 9) * 64.0F + 64.0F;
            position.y = (float) (slot / 9) * 64.0F + 64.0F;
            position.scaleX = 1.0F;
            position.scaleY = 1.0F;
            position.visible = true;
        }
    }

    @Override
    public final Rectangle getBounds(Group container, Rectangle rectangle) {
        PegSolitaireBoard pegBoard = target;
        // The 64 pixel cut matches clampPoint; for example, a pawn layer 640 wide gives a bound
        // 576 wide, starting at 0, 0.
        Rectangle bounds = rectangle.set((float) 0, (float) 0, pegBoard.pawnLayer.getWidth() - 64.0F, pegBoard.pawnLayer.getHeight() - 64.0F);
        return bounds;
    }
}
