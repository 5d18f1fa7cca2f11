package support;

import app.game.Cell2;
import org.welvidex.bgl.ui.widgets.InputHandler;
import org.welvidex.bgl.ui.widgets.PawnPosition;

/** The input handler of a board with no move delays: every pawn moves at once. */
public final class NoDelayInputHandler implements InputHandler {
    @Override
    public void reset() {
    }

    @Override
    public float pick(Cell2 cell, PawnPosition pawnPos) {
        return 0f;
    }

    @Override
    public void onTouch(Cell2 cell, float x, float y) {
    }
}
