/*
 * Modal handler for the crazy eights screen. After the click sound, it drops clicks on the modal
 * whose target is not its ModalBackground. When the world allows the move in attackSlot, it zooms
 * to that move and hides the modal.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.games.CardAttackPlayer;
import org.welvidex.bgl.ui.widgets.ModalBackground;

public final class ConfirmRetryListener extends ClickListener {
	public final CrazyEightsScreen owner;
	public ConfirmRetryListener(CrazyEightsScreen owner) {
		this.owner=owner;
	}
	
	@Override
	public final void clicked(InputEvent event, float x, float y) {
		CrazyEightsScreen game = owner;
		game.soundManager.playClick();
		// When event.getListenerActor() is the dialog, only clicks whose event.getTarget() is the ModalBackground go on.
		if (event.getListenerActor() == game.modal //
			&& !(event.getTarget() instanceof ModalBackground))
			return;
		CardAttackPlayer world = (CardAttackPlayer) game.world;
		if (!world.isMoveAllowed(world.attackSlot))
			return;
		game.setZoomMode(((CardAttackPlayer) game.world).attackSlot, true, false);
		game.modal.hide();
	}
}
