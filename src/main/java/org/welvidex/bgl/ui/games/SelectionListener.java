package org.welvidex.bgl.ui.games;

import app.game.ChainNode;
import app.game.PawnListener;
import logic.CrazyEightsGame;

/**
 * Marks the moving pawn as selected on every pawn event.
 */
public final class SelectionListener implements PawnListener {
	public final CrazyEightsScreen owner;
	public SelectionListener(CrazyEightsScreen owner) {
		this.owner=owner;
	}
	
	@Override
	public final void onPawnEvent (ChainNode movingPawn, int oldIdx, int idx, Object value) {
		int oldSlot = movingPawn.position;
		CrazyEightsScreen game = owner;
		CrazyEightsGame world = (CrazyEightsGame) game.world;
		// Invalidates only when oldIdx and the pawn's current position map to different board
		// slots.
		boolean invalidate = world.board.slotOf (oldIdx) != world.board.slotOf (oldSlot);
		game.registry.setSelected (movingPawn, true, invalidate);
	}
}
