/*
 * Decides whether a dragged piece may drop on a node. Skip moves are rejected on slots below 4
 * whose activeMask bit is set, and are otherwise allowed only for unflipped pieces. Regular moves
 * are allowed only when the source sits on the board group, and all other indices are rejected.
 */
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
		if (index == g.skipMove) {
			int slot = g.firstLayer.slotOf(((ChainNode) node).index);
			// The bit tested is the slot minus FIRST_GROUP[0]; for example, with FIRST_GROUP[0] =
			// 0, slot 2 checks bit 2.
			if (slot < 4 && (((ReserveCardPlayer) owner.world).activeMask & (1 << (slot - ReserveCardPlayer.FIRST_GROUP[0]))) != 0) {
				return false;
			}
			return !p.flipped;
		} else if (g.codec.isMove(index)) {
			return s.parent == owner.boardGroup;
		}
		return false;
	}
}
