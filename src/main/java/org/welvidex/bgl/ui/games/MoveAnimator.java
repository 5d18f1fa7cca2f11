/*
 * Reacts to a pawn moving between nodes of SolvablePuzzleGame's firstLayer. A node leaving slot 2
 * for another slot has its sprite flown off and removed. Any other move makes the sprite opaque
 * and updates the board's selection, telling it whether the slot changed.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public final class MoveAnimator implements app.game.PawnListener {
    public final PyramidGameScreen board;
    public int direction;

    public MoveAnimator(PyramidGameScreen board) {
        this.board = board;
        this.direction = 1;
    }

    @Override
    public void onPawnEvent(app.game.ChainNode node, int newNodeIndex, int oldNodeIndex, Object payload) {
        PyramidGameScreen board = this.board;
        final int newNodeType = ((app.games.SolvablePuzzleGame) board.world).firstLayer.slotOf(newNodeIndex);
        final int oldNodeType = ((app.games.SolvablePuzzleGame) board.world).firstLayer.slotOf(node.index);

        if (newNodeType != oldNodeType && oldNodeType == 2) {
            final var moveWidget = (org.welvidex.bgl.ui.widgets.SpriteWidget) node.payload;
            moveWidget.baseZ = 2.0f;

            var curPos = new Vector2(moveWidget.getX(), moveWidget.getY());
            // The quadratic Bezier rises 3 card widths at its control point and lands 3 card
            // heights to one side at the starting height; direction chooses the side.
            var midPos = new Vector2(curPos).add(board.cardSkin.getHeight() * 1.5f * direction, board.cardSkin.getWidth() * 3.0f);
            var finalPos = new Vector2(curPos).add(board.cardSkin.getHeight() * 3.0f * direction, 0.0f);
            moveWidget.moveAlongPath(0.0f, new Bezier<>(curPos, midPos, finalPos), 0.6f);
            moveWidget.addAction(Actions.rotateBy(360.0f * 1.5f, 0.6f));
            // The path and spin take 0.6 s, and the fade covers the last 0.3 s before the actor is
            // removed.
            moveWidget.addAction(Actions.sequence(Actions.delay(0.3f), Actions.fadeOut(0.3f), Actions.removeActor()));
            // Flipping direction sends consecutive cards to opposite sides.
            this.direction = -direction;
        } else {
            ((org.welvidex.bgl.ui.widgets.SpriteWidget) node.payload).getColor().a = 1.0f;
            this.board.selection.updateTarget(node, true, newNodeType != oldNodeType);
        }
    }
}
