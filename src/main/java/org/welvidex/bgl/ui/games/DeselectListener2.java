package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.games.BattleshipState;

/**
 * Clears shadows unless the screen is inactive or event.isHandled() is already true, for example by
 * BitFlagToggleListener.
 */
public final class DeselectListener2 extends ClickListener {
	public final BattleshipBoardWidget owner;
	public DeselectListener2(BattleshipBoardWidget owner) {
		this.owner=owner;
	}
	
	@Override
	public final void clicked(InputEvent event, float x, float y) {
		BattleshipBoardWidget board = owner;
		BattleshipState game = (BattleshipState) board.world;
		if (!board.hasFlag (game.activeMask))
			return;
		if (event.isHandled())
			return;
		board.updateShadowsFor (null);
	}
}
