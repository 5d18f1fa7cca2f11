package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.games.SixtyFourBoard;

/**
 * Clears shadows on a click that no other listener has marked handled.
 */
public final class ClearSelectionListener extends ClickListener {
	public final CardGameWidget owner;
	public ClearSelectionListener(CardGameWidget owner) {
		this.owner=owner;
	}
	
	@Override
	public final void clicked(InputEvent event, float x,
		float y) {
		CardGameWidget game = owner;
		SixtyFourBoard world = (SixtyFourBoard) game.world;
		// Inactive screens and clicks with event.isHandled() true leave the shadows as they are.
		if (!game.hasFlag (world.activeMask) || event.isHandled())
			return;
		game.updateShadowsFor (null);
	}
}
