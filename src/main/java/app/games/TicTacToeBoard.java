/*
 * Runs tic-tac-toe on a nine-cell grid: pieces wait in one stack slot per team, refresh offers the
 * current team's next piece on every free cell, and applyMove checks all eight lines for the mover
 * before ending the game or passing the turn.
 */
package app.games;

import app.game.Cell2;
import app.game.ChainNode;
import app.game.GameSetup;
import app.game.PawnGroup;
import app.game.ReadOnlyPawnView;

public final class TicTacToeBoard extends PawnGroup {
	/**
	 * Stack slot of each team, just past grid cells 0 to 8: team 0 holds nodes 0 to 4 in slot 9,
	 * team 1 holds nodes 5 to 8 in slot 10.
	 */
	public static final int[] rowLevels = new int[] { 9, 10 };

	public TicTacToeBoard(GameSetup setup) {
		super(setup, 11, 9);
		for (int pos = 0; pos < 9; ++pos)
			firstLayer.add(new ChainNode(pos), rowLevels[pos < 5 ? 0 : 1]);
		for (int pos = 0; pos < 9; ++pos) {
			firstLayer.move(firstLayer.getItem(pos), rowLevels[pos < 5 ? 0 : 1]);
		}
	}

	@Override
	public final ReadOnlyPawnView getView() {
		return new ReadOnlyPawnView(this, new TicTacToeBoard(setup));
	}

	@Override
	public final void applyMove(int slot) {
		super.applyMove(slot);
		// An active mask of 1 maps to team 0 and 2 to team 1, the same index used for rowLevels.
		int team = activeMask - 1;
		boolean won = false;
		for (int i = 0; i < 3; ++i)
			won |= (isCellOwnedBy(i, 0, team) && isCellOwnedBy(i, 1, team) && isCellOwnedBy(i, 2, team)
							|| isCellOwnedBy(0, i, team) && isCellOwnedBy(1, i, team) && isCellOwnedBy(2, i, team));
		won |= (isCellOwnedBy(0, 0, team) && isCellOwnedBy(1, 1, team) && isCellOwnedBy(2, 2, team)
						|| isCellOwnedBy(0, 2, team) && isCellOwnedBy(1, 1, team) && isCellOwnedBy(2, 0, team));
		if (won) commit(activeMask);
		else {
			advance();
			// When nothing can be offered to the next player, the game ends with commit(0).
			if (!hasChanges())
				commit(0);
			else notifyListeners();
		}
	}

	public final boolean isCellOwnedBy(int x, int y, int team) {
		// Grid cells are stored row by row, so (x, y) is slot x + 3 * y; the owner comes from the
		// node's slot value, below 5 meaning team 0.
		Cell2 cell = firstLayer.slots[x + 3 * y];
		return cell != null && (cell.slot < 5 ? 0 : 1) == team;
	}

	@Override
	public final void refresh() {
		int position = activeMask - 1, pos = rowLevels[position];
		ChainNode cell = firstLayer.slots[pos];
		if (cell == null)
			return; // Return if no piece is left to place.
		for (pos = 0; pos < 9; ++pos)
			if (firstLayer.isSlotEmpty(pos))
				addChanged(this.slotView.encodeFor(cell, pos)); // Offers each free cell.
	}
}
