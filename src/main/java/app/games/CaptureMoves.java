package app.games;

import app.game.Pile;

/**
 * Alquerque's moves: a piece moves as a plain Pile move; a nonzero flags field names the slot (plus
 * one) of the piece it jumped, which goes to the opponent's reserved cell.
 */
public final class CaptureMoves extends Pile {
    public final CaptureSolitaire state;

    public CaptureMoves(CaptureSolitaire state) {
        super(state.slotBinder, state.firstLayer, state.firstLayer.slotBits, 0);
        this.state = state;
    }

    @Override
    public void clearSlot(int change) {
        super.clearSlot(change);
        var turn = state.activeMask;
        var slot = getFlags(change);
        if (slot != 0)
            board.move(board.slots[slot - 1], CaptureSolitaire.RESERVED_CELLS[turn - 1 ^ 1]);
    }
}
