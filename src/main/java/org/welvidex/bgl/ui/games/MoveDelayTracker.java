/*
 * Tracks touch progress so that some pawn moves on an Awale screen, whose world is a
 * CrapetteGame3, wait for it. onTouch raises maxProgress and counts calls, reset clears both, and
 * pick returns a delay only for pawns sitting in slot 12 or above.
 */
package org.welvidex.bgl.ui.games;

import app.game.Cell2;
import app.game.ChainNode;
import org.jetbrains.annotations.NotNull;
import org.welvidex.bgl.ui.widgets.InputHandler;
import org.welvidex.bgl.ui.widgets.PawnPosition;
import app.games.CrapetteGame3;

public final class MoveDelayTracker implements InputHandler {
    public final AwaleGameScreen game;

    public float maxProgress;
    public int count;

    public MoveDelayTracker(AwaleGameScreen game) { this.game = game; }

    @Override
    public void onTouch(@NotNull Cell2 pawn, float step, float max) {
        count++;
        // A step of zero keeps the largest max seen so far, and every other step adds 0.05.
        if (step == 0) {
            maxProgress = Math.max(maxProgress, max);
        } else {
            maxProgress += 0.05f;
        }
    }

    @Override
    public void reset() {
        maxProgress = 0;
        count = 0;
    }

    @Override
    public float pick(@NotNull Cell2 pawn, @NotNull PawnPosition position) {
        CrapetteGame3 g = (CrapetteGame3) game.world;
        // only pawns in slots from 12 on wait for the progress
        boolean mustWait = g.firstLayer.slotOf(((ChainNode) pawn).index) >= 12;
        // The delay trails the progress by 0.1 and never goes below 0; for example, a progress of
        // 0.25 gives 0.15.
        return mustWait ? Math.max(0, maxProgress - 0.1f) : 0f;
    }
}
