package org.welvidex.bgl.ui.games;

import app.games.ReserveCardPlayer;
import app.game.Cell2;
import app.game.ChainNode;
import org.welvidex.bgl.ui.widgets.DropValidator;
import org.welvidex.bgl.ui.widgets.PawnPosition;

public final class CellAcceptFilter implements DropValidator {
	public final KingsCornerWidget owner;

	public CellAcceptFilter(KingsCornerWidget owner) {
		this.owner = owner;
	}

	@Override
	public final boolean canDrop(int index, Cell2 node, PawnPosition p, PawnPosition s) {
		ReserveCardPlayer g = (ReserveCardPlayer) owner.world;
		if (index == g.reserveStack) {
			int slot = g.board.slotOf(((ChainNode) node).position);
			if (slot < 4 && (((ReserveCardPlayer) owner.world).activePlayers & (1 << (slot - ReserveCardPlayer.PILE_BASE[0]))) != 0) {
				return false;
			}
			return !p.selected;
		} else if (g.stacks.contains(index)) {
			return s.slot == owner.activeSlot;
		}
		return false;
	}
}
