/*
 * Pawn listener for the crazy eights screen that passes each pawn move to the selection's
 * updateTarget. It asks for invalidation when oldIdx and the pawn's current index map to different
 * slots in slotMap.
 */
package org.welvidex.bgl.ui.games;

import app.game.ChainNode;
import app.game.PawnListener;
import app.games.CardAttackPlayer;

public final class SelectionListener implements PawnListener {
	public final CrazyEightsScreen owner;
	public SelectionListener(CrazyEightsScreen owner) {
		this.owner=owner;
	}
	
	@Override
	public final void onPawnEvent (ChainNode movingPawn, int oldIdx, int idx, Object value) {
		int oldSlot = movingPawn.index;
		CrazyEightsScreen game = owner;
		CardAttackPlayer world = (CardAttackPlayer) game.world;
		boolean invalidate = world.slotMap.slotOf (oldIdx) != world.slotMap.slotOf (oldSlot);
		game.selection.updateTarget (movingPawn, true, invalidate);
	}
}
