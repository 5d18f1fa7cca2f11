package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Vector2;
import app.game.ChainNode;
import app.game.PawnListener;
import org.welvidex.bgl.ui.widgets.PawnActor;
import org.welvidex.bgl.ui.widgets.PawnPosition;
import app.games.PuzzleGame;

public final class MoveAnimationListener implements PawnListener
{

    public final DominoGameScreen screen;

    public MoveAnimationListener(DominoGameScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public final void onPawnEvent(ChainNode pawn, int from, int to, Object payload)
    {
        int toTarget = pawn.index;
        final int fromScore = ((PuzzleGame) this.screen.world).firstLayer.slotOf(from);
        final int toScore = ((PuzzleGame) this.screen.world).firstLayer.slotOf(toTarget);
        // The last argument is true only when the move changed the slot.
        this.screen.selection.updateTarget(pawn, true, fromScore != toScore);

        // Only a tile drawn from the stock (slot 0) flies to its place in the hand.
        if (fromScore == 0 && toScore != 0) {
            PawnActor actor = (PawnActor) pawn.payload;

            this.screen.boardView.bind(pawn, this.screen.gesture);

            // Curve from the actor through the screen centre to the target spot
            PawnPosition spot;
            Vector2[] points = new Vector2[]{new Vector2(actor.getX(), actor.getY()), new Vector2(this.screen.getWidth() * 0.5f, this.screen.getHeight() * 0.5f),
                    new Vector2((spot = this.screen.gesture).x, spot.y)};
            // Only the middle control point is converted into the target spot actor's coordinates;
            // the end points are used unchanged.
            this.screen.localToDescendantCoordinates(spot.parent, points[1]);
            Bezier<Vector2> bezier = new Bezier<>(points);

            actor.moveAlongPath(0.0f, bezier, 0.5f);
        }
    }

}
