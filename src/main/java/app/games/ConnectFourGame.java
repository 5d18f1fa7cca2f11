/*
 * Runs a seven-column, six-row drop game for two sides. refresh offers one drop per column that is
 * not yet full, with center columns first. applyMove finds where the piece landed and counts along
 * four line directions through it. It then commits the mover on four or more in a row, commits 0
 * when no move remains, or otherwise passes the turn.
 */
package app.games;

import app.game.Cell2;
import app.game.ChainNode;
import app.game.GameSetup;
import app.game.PawnGroup;
import app.game.ReadOnlyPawnView;

public final class ConnectFourGame extends PawnGroup {
	public static final int[] PIECE_TYPES = {
		7,
		8
	};
	public static final int[][] DIRECTIONS = {
		{ 1, 0 },
		{ 1, 1 },
		{ 0, 1 },
		{ -1, 1 }
	};
	public static final int[] COLUMN_ORDER = { 3, 2, 4, 5, 1, 0, 6 }; // center-out column order
	public ConnectFourGame(GameSetup setup) {
		super(setup, 9, 21);
		for (int i = 0; i < 6*7; i++) {
			// The first 21 nodes go to PIECE_TYPES[0] and the other 21 to PIECE_TYPES[1];
			// applyMove tells owners apart by the same halfway split, checking whether a cell's
			// slot is below 21.
			firstLayer.add(new ChainNode(i), PIECE_TYPES[i < 6*7/2 ? 0 : 1]);
		}
		for (int i = 0; i < 6*7; i++) {
			firstLayer.move(firstLayer.getItem(i), PIECE_TYPES[i < 6*7/2 ? 0 : 1]);
		}
	}
	@Override
	public final ReadOnlyPawnView getView() {
		ConnectFourGame m = new ConnectFourGame(setup);
		return new ReadOnlyPawnView(this, m);
	}
	@Override
	public final void applyMove(int index) {
		super.applyMove(index);
		
		// This gives 0 or 1 and is only usable while activeMask is 1 or 2, the same range refresh
		// relies on to index PIECE_TYPES.
		int actor = activeMask - 1;
		int r = slotView.getTarget(index);
		// The column's size after the drop, minus one, is the landing row; a fourth piece in
		// column 3 lands at row 3.
		int target = firstLayer.slotSize(r) - 1;
		
		// count the actor's pieces in a line through the dropped piece, both ways
		for (int d = 0; d < 4; d++) {
			// The dropped piece counts as one, and each walk stops at the edge, an empty cell, or
			// a cell from the other half.
			int sum = 1;
			int x = r + DIRECTIONS[d][0];
			int y = target + DIRECTIONS[d][1];
			while (x >= 0 && x < 7 && y >= 0 && y < 6) {
				Cell2 sc = firstLayer.getAt(x, y);
				if (sc == null || (sc.slot < 6*7/2 ? 0 : 1) != actor)
					break;
				sum++;
				x += DIRECTIONS[d][0];
				y += DIRECTIONS[d][1];
			}
			x = r - DIRECTIONS[d][0];
			y = target - DIRECTIONS[d][1];
			while (x >= 0 && x < 7 && y >= 0 && y < 6) {
				Cell2 sc = firstLayer.getAt(x, y);
				if (sc == null || (sc.slot < 6*7/2 ? 0 : 1) != actor)
					break;
				sum++;
				x -= DIRECTIONS[d][0];
				y -= DIRECTIONS[d][1];
			}
			if (sum >= 4) {
				commit(activeMask);
				return;
			}
		}
		
		// If hasChanges finds nothing after the turn passes, commit(0) ends the game.
		advance();
		if (!hasChanges())
			commit(0);
		else
			notifyListeners();
	}
	@Override
	public final void refresh() {
		int ptype = PIECE_TYPES[activeMask - 1];
		// Encodes a drop of the node at the active side's piece-type slot into each column below
		// six.
		ChainNode node = firstLayer.slots[ptype];
		for (int i = 0; i < 7; i++) {
			int target = COLUMN_ORDER[i];
			if (firstLayer.slotSize(target) < 6) {
				int h = slotView.encodeFor(node, target);
				addChanged(h);
			}
		}
	}
}
