/*
 * Click handler for the battleship board. When game.hasFlag accepts the world's active mask, it
 * plays a click and calls shuffleFleet for the first side whose bit is set in both the board flags
 * and activeMask. It then marks the event handled so later listeners on the same click can see
 * that.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.games.BattleshipState;

public final class BitFlagToggleListener extends ClickListener {
	public final BattleshipBoardWidget owner;
	public BitFlagToggleListener(BattleshipBoardWidget owner) {
		this.owner=owner;
	}
	
	@Override
	public final void clicked(InputEvent event, float x, float y) {
		BattleshipBoardWidget game = owner;
		final BattleshipState world = (BattleshipState) game.world;
		if (!game.hasFlag (world.activeMask))
			return;
		game.soundManager.playClick();
		if (game.hasFlag (1)
			&& (world.activeMask & 1) != 0) {
			// Integer.numberOfTrailingZeros turns bit 1 into side 0, and turns bit 2 further down
			// into side 1.
			world.shuffleFleet (Integer.numberOfTrailingZeros (1));
			event.handle();
			return;
		}
		if (game.hasFlag (2)
			&& (world.activeMask & 2) != 0) {
			world.shuffleFleet (Integer.numberOfTrailingZeros (2));
		}
		// event.isHandled() is true even when nothing toggled; DeselectListener2 returns early on it.
		event.handle();
	}
}
