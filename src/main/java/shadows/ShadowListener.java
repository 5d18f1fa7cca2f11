package shadows;

import app.game.Cell2;
import org.welvidex.bgl.ui.widgets.DropValidator;
import org.welvidex.bgl.ui.widgets.PawnPosition;

/**
 * The peg solitaire shadow filter: a move shows shadows only where a peg stays on the board (a
 * jumped peg leaves it hidden, see PegLayout4).
 */
public final class ShadowListener implements DropValidator {
    @Override
    public final boolean canDrop(int action, Cell2 pawn, PawnPosition from, PawnPosition to) {
        return to.visible;
    }
}
