package listeners;

import app.game.Cell2;
import app.game.Pile;
import app.game.PawnGroup;
import app.games.ChessGame2;
import org.welvidex.bgl.ui.widgets.BoardWidget;
import org.welvidex.bgl.ui.widgets.DropValidator;
import org.welvidex.bgl.ui.widgets.PawnPosition;

/**
 * The chess board's shadow filter (kind 20): of the pieces a move displaces, only those of the
 * side to move get a shadow; a taken piece, sent beside the board, gets none. Ludo's and horses'
 * (kind 21): only the pawn the move carries; a pawn it sends home or shifts gets none.
 */
public final class LayoutListener implements DropValidator {
    public final BoardWidget board;
    public final int kind;

    public LayoutListener(BoardWidget board, int kind) {
        this.board = board;
        this.kind = kind;
    }

    @Override
    public final boolean canDrop(int move, Cell2 piece, PawnPosition from, PawnPosition to) {
        if (kind == 21) {
            Pile moves = ((PawnGroup) board.world).slotView;
            return moves.isActive(move) && moves.getPawn(move).value == piece.value;
        }
        return ChessGame2.colorIndex(piece.value) == Integer.numberOfTrailingZeros(board.world.activeMask);
    }
}
