package org.welvidex.bgl.ui.games;

import app.game.Cell2;
import app.games.CardAttackPlayer;
import org.welvidex.bgl.ui.widgets.DropValidator;
import org.welvidex.bgl.ui.widgets.PawnPosition;

public final class MoveValidator implements DropValidator {
	public final CrazyEightsScreen board;

	public MoveValidator(CrazyEightsScreen board) { this.board = board; }

	/**
	 * Order matters: a drop onto the board group passes even from the same parent; otherwise only
	 * the attack slot or a card move from pile 17 (the draw pile) passes.
	 */
	@Override
	public final boolean canDrop(int slot, Cell2 cell, PawnPosition source, PawnPosition target) {
		if (target.parent == board.boardGroup) return true;
		if (source.parent == target.parent) return false;
		if (slot == ((CardAttackPlayer) board.world).attackSlot) return true;
		return ((CardAttackPlayer) board.world).slotView.isMove(slot)
				&& ((CardAttackPlayer) board.world).slotView.getOwner(slot) == 17;
	}
}
