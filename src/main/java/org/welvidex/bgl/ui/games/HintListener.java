/*
 * Hint button handler for the backgammon screen. It plays a click and cancels all touch focus. It
 * then zooms to the action in barMoves slot 1, but only when hasFlag accepts the active mask and
 * the world allows that action.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.games.MidgameSearch;

public final class HintListener extends ClickListener {
	public final BackgammonGameScreen owner;
	public HintListener(BackgammonGameScreen owner) {
		this.owner=owner;
	}
	
	@Override
	public final void clicked(InputEvent event, float x, float y) {
		BackgammonGameScreen game = owner;
		game.soundManager.playClick();
		game.getStage().cancelTouchFocusExcept(null, null);
		MidgameSearch world = (MidgameSearch) game.world;
		int slot = world.barMoves.getAction(1);
		if (game.hasFlag (world.activeMask) && world.isMoveAllowed (slot))
			game.setZoomMode (slot, true, false);
	}
}
