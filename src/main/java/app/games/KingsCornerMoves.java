package app.games;

import app.game.Pile;

/**
 * Card moves of kings corner (the kind 6 part of MoveHandler): a card, or a card with those above
 * it, goes onto another pile; the moved card is turned face up and the moves are rebuilt.
 */
public final class KingsCornerMoves extends Pile {
    public final ReserveCardPlayer state;

    public KingsCornerMoves(ReserveCardPlayer player) {
        super(player.slotBinder, player.firstLayer, 0);
        this.state = player;
    }

    @Override public void clearSlot(int change) {
        var cell = getPawn(change);
        super.clearSlot(change);
        board.setValue(cell, 1);
        state.setDirty(true);
    }

    /** Whether move is a card move (and not the end of a turn or of a deal). */
    public final boolean isMove(int move) {
        return isActive(move);
    }

    /** The pile the card leaves. */
    public final int getFrom(int move) {
        return getOwner(move);
    }

    /** The card's place in the pile it leaves, 0 for the bottom card. */
    public final int getLevel(int move) {
        return getMaskedField(move);
    }

    /** The pile the card goes onto. */
    public final int getTo(int move) {
        return getTarget(move);
    }
}
