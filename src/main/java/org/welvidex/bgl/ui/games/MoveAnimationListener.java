package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Vector2;
import app.game.ChainNode;
import app.game.PawnListener;
import org.welvidex.bgl.ui.widgets.PawnActor;
import org.welvidex.bgl.ui.widgets.TargetSpot;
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
        final int fromScore = ((PuzzleGame) this.screen.world).scoring.scoreOf(from);
        final int toScore = ((PuzzleGame) this.screen.world).scoring.scoreOf(toTarget);
        // The last argument is true only when the move changed the score.
        this.screen.selection.refresh(pawn, true, fromScore != toScore);

        // Only a pawn leaving a zero-score position for a scoring one flies to the target spot.
        if (((PuzzleGame) this.screen.world).scoring.scoreOf(from) == 0 && ((PuzzleGame) this.screen.world).scoring.scoreOf(pawn.index) != 0) {
            PawnActor actor = (PawnActor) pawn.payload;

            this.screen.pawnLayout.place(pawn, this.screen.targetSpot);

            // Curve from the actor through the screen centre to the target spot
            TargetSpot spot;
            Vector2[] points = new Vector2[]{new Vector2(actor.getX(), actor.getY()), new Vector2(this.screen.getWidth() * 0.5f, this.screen.getHeight() * 0.5f),
                    new Vector2((spot = this.screen.targetSpot).x, spot.y)};
            // Only the middle control point is converted into the target spot actor's coordinates;
            // the end points are used unchanged.
            this.screen.localToDescendantCoordinates(this.screen.targetSpot.actor, points[1]);
            Bezier<Vector2> bezier = new Bezier<>(points);

            actor.getAnimator().setMode(7);

            actor.moveAlong(0.0f, bezier, 0.5f);
        }
    }

}
