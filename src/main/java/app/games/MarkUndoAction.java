/*
 * Builds VariantBoardGame's moves and applies them in clearSlot. A kind-0 move marks one slot: it
 * sets the slot's bit in counter 3, lowers counter 2 by the slot number plus one, and records the
 * seat's free cells. If counter 2 reaches zero or the variant is 3, counters 0 and 1 are reset,
 * and the game ends once every board bit is set. Any other kind records free cells, clears
 * counters 0–3, and either ends the game on cells.pickBest or passes the turn.
 */
package app.games;

import app.game.BitLayout;
import app.game.FieldSlot;
import text.Strings;

/** Actions of VariantBoardGame: kind 0 marks a slot, any other kind ends the turn. */
public final class MarkUndoAction extends FieldSlot {
	public final int kind;
	public final VariantBoardGame owner;

	public MarkUndoAction(VariantBoardGame game, BitLayout layout, int kind) {
		super(layout, kind != 1 ? 4 : 1);
		this.kind = kind;
		owner = game;
	}
	@Override public final int getValue(int move) {
		switch (kind) {
		case 0: return super.getValue(move);
		default: return super.getValue(move);
		}
	}
	@Override public final void clearSlot(int move) {
		VariantBoardGame game = owner;
		switch (kind) {
		case 0: {
			int newSlot = extract(move, 0);
			// For example, marking slot 2 sets bit 4.
			game.counts.setIfChanged(3, game.counts.values[3] | (1 << newSlot));
			// The test is false only when the extracted slot is -1; otherwise marking slot 2
			// subtracts 3. The value is written directly, so fireChanged is needed to notify.
			if (++newSlot != 0) {
				game.counts.values[2] -= newSlot;
				game.counts.fireChanged(2);
			}
			int player = Integer.numberOfTrailingZeros(game.activeMask);
			int freeCells = game.countFreeCells();
			game.cells.setValue(player, freeCells, true);
			if (game.counts.values[2] == 0 ||
					game.variant == 3
			) {
				game.counts.setIfChanged(0, 0);
				game.counts.setIfChanged(1, 0);
				// For example, with a board size of 4 the game ends when the mask equals 0b1111.
				if (game.counts.values[3] == ((1 << game.boardSize()) - 1)) game.endGame(game.activeMask);
			}
			break;
		}
		default: {
			int player = Integer.numberOfTrailingZeros(game.activeMask);
			int freeCells = game.countFreeCells();
			game.cells.setValue(player, freeCells, true);
			game.counts.setIfChanged(3, 0);
			game.counts.setIfChanged(0, 0);
			game.counts.setIfChanged(1, 0);
			game.counts.setIfChanged(2, 0);
			int next = (player + 1) % game.spec.seats.size;
			// -1 means the next seat has no recorded value yet, so play passes to it; otherwise
			// every seat has finished and the best is chosen.
			if (game.cells.getValue(next) != -1)
				game.endGame(game.cells.pickBest(false));
			else
				game.activeMask = 1 << next;
		}
		}
	}
	@Override public final String describe(int move) {
		switch (kind) {
		case 0: return Strings.format("%08x [Mark slot %d]", move, extract(move, 0));
		default: return super.describe(move);
		}
	}

	/** Kind 0: the move that marks cell i (= getValue). */
	public final int actionAt(int i) {
		return getValue(i);
	}
}
