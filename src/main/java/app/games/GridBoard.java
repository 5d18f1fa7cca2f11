/*
 * Runs a two-sided sliding game on a size×size grid (option "size", default 5) holding one centre
 * piece and a row of pawns for each side on rows 0 and size−1. Counter 0 switches between two
 * phases. A side that slides a pawn passes the turn; the next side first slides the centre piece,
 * then one of its own pawns. markNeighbors builds every slide, and applyMove ends the game when
 * the centre piece reaches row 0 (mask 0b01) or row size−1 (0b10), or when the side to move has no
 * move, which hands the win to the other side.
 */
package app.games;

import app.game.CellUtil;
import app.game.ChainNode;
import app.game.GameSetup;
import app.game.ObservedIntArray;
import app.game.PawnGroup;
import app.game.ReadOnlyPawnView;
import app.game.SyncModule;

/** A board where pawns must slide in one direction until they are blocked. */
public final class GridBoard extends PawnGroup {
	public final ObservedIntArray counters;
	public final int size;

	public GridBoard(GameSetup setup) {
		super(setup, setup.options.getInteger(5, "size") * setup.options.getInteger(5, "size"), 1, new SyncModule[] {
			new ObservedIntArray(1)
		});
		counters = getModule(ObservedIntArray.class);
		size = setup.options.getInteger(5, "size");
		// the shared piece in the centre, then each side's row of pawns
		slotMap.add(new ChainNode(16 * 2), indexOf((size - 1) / 2, (size - 1) / 2));
		for (int i = 0; i < size; i++) {
			slotMap.add(new ChainNode(i), indexOf(i, 0));
		}
		for (int i = 0; i < size; i++) {
			slotMap.add(new ChainNode(16 + i), indexOf(i, size - 1));
		}
	}
	@Override public final ReadOnlyPawnView getView() {
		return new ReadOnlyPawnView(this, new GridBoard(spec));
	}
	public final boolean inBounds(int x, int y) {
		return 0 <= x &&
				x < size &&
				0 <= y &&
				y < size;
	}
	public final int indexOf(int u, int v) {
		// Row-major layout: with size 5, (3,1) maps to 8.
		return v * size + u;
	}
	public final void markNeighbors(ChainNode pawn) {
		int p = slotMap.slotOf(pawn.index);
		int u = p % size, v = p / size;
		for (int direction = 0; direction < 8; direction++) {
			int deltaU = CellUtil.DIRECTIONS[direction][0],
					deltaV = CellUtil.DIRECTIONS[direction][1];
			int x = u + deltaU, y = v + deltaV,
					index = indexOf(x, y);
			boolean engaged = false;
			// The slide stops at the first occupied or off-board cell, and the piece lands one
			// step back. For example, from (0,0) moving right past empty cells (1,0) and (2,0)
			// into an occupied (3,0), it lands on (2,0). A blocked first cell gives no move.
			while (inBounds(x, y) &&
					slotMap.isSlotEmpty(index)) {
				x += deltaU;
				y += deltaV;
				index = indexOf(x, y);
				engaged = true;
			}

			if (engaged) {
				addPawn(pawn, indexOf(x - deltaU, y - deltaV));
			}
		}
	}
	@Override public final void applyMove(int move) {
		// counter 0 is set while the centre piece is to be moved
		if (counters.values[0] == 1) {
			super.applyMove(move);
			counters.setIfChanged(0, 0);
			// Item 0 is the centre piece, so its row decides a win right after it moves.
			int p = slotMap.slotOf(slotMap.getItem(0).index);
			int v = p / size;
			if (v == 0) {
				endGame(0b01);
				return;
			}
			if (v == size - 1) {
				endGame(0b10);
				return;
			}
		} else {
			super.applyMove(move);
			counters.setIfChanged(0, 1);
			advance();
		}
		// Runs after either phase; an empty move list means the active side loses.
		updateMoves();
		if (moves.size == 0)
			endGame(activeMask ^ 0b11);
		else
			notifyListeners();
	}
	@Override public final void refresh() {
		if (counters.values[0] == 1) {
			markNeighbors(slotMap.getItem(0));
			return;
		}
		int startSlot = Integer.numberOfTrailingZeros(activeMask);
		// Skips the centre item. For example, with size 5, seat 1's pawns are items 6..10.
		startSlot = size * startSlot + 1;
		for (int i = 0; i < size; i++)
			markNeighbors(slotMap.getItem(startSlot + i));
	}
}
