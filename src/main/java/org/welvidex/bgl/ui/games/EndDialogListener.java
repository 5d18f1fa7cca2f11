package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import app.games.MidgameSearch;

/**
 * Plays targetPoint (the end of the deal) from the backgammon end dialog, then hides the dialog.
 */
public final class EndDialogListener extends ClickListener {
	public final BackgammonGameScreen owner;
	public EndDialogListener(BackgammonGameScreen owner) {
		this.owner=owner;
	}

	@Override
	public final void clicked(InputEvent event, float x, float y) {
		BackgammonGameScreen game = owner;
		game.soundManager.playClick();
		// Clicks on the dialog itself count only when they hit a button.
		if (event.getListenerActor() == game.endDialog
			&& !(event.getTarget() instanceof Button))
			return;
		MidgameSearch world = (MidgameSearch) game.world;
		if (!world.isMoveAllowed(world.targetPoint))
			return;
		game.setZoomMode(world.targetPoint, true, false);
		game.endDialog.hide();
	}
}
