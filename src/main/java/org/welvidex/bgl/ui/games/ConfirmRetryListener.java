package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import logic.CrazyEightsGame;
import org.welvidex.bgl.ui.widgets.ActionButton;

/**
 * Confirms attackSlot from the retry dialog, then hides the dialog.
 */
public final class ConfirmRetryListener extends ClickListener {
	public final CrazyEightsScreen owner;
	public ConfirmRetryListener(CrazyEightsScreen owner) {
		this.owner=owner;
	}
	
	@Override
	public final void clicked(InputEvent event, float x, float y) {
		CrazyEightsScreen game = owner;
		game.platform.feedback();
		// When event.c is the dialog, only clicks whose event.b is an ActionButton go on.
		if (event.c == game.retryDialog //
			&& !(event.b instanceof ActionButton))
			return;
		CrazyEightsGame world = (CrazyEightsGame) game.world;
		// A disallowed move returns here and leaves the dialog open.
		if (!world.isMoveAllowed(world.attackSlot))
			return;
		game.setZoomMode(((CrazyEightsGame) game.world).attackSlot, true, false);
		game.retryDialog.hide();
	}
}
