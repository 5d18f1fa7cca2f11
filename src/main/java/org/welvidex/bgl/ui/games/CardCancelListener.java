package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.games.PyramidGame2;
import org.welvidex.bgl.ui.widgets.ModalBackground;

/**
 * Confirms the pending waitAction from the info overlay, then hides the overlay.
 */
public final class CardCancelListener extends ClickListener {
	public final ZanzibarWidget owner;
	public CardCancelListener(ZanzibarWidget owner) {
		this.owner=owner;
	}
	
	@Override
	public final void clicked(InputEvent event, float x, float y) {
		ZanzibarWidget game = owner;
		// Feedback plays on every click, including ones filtered out below.
		game.soundManager.playClick();
		// When event.getListenerActor() is the overlay, only clicks whose event.getTarget() is the ModalBackground go on, so
		// other clicks on the overlay do nothing.
		if (event.getListenerActor() == game.infoOverlay//
			&& !(event.getTarget() instanceof ModalBackground))
			return;
		// A disallowed move returns here and leaves the overlay open.
		if (!game.world.isMoveAllowed(game.world.waitAction))
			return;
		game.setZoomMode(game.world.waitAction, true, false);
		game.infoOverlay.hide();
	}
}
