/*
 * Resign dialog handler for the backgammon screen. After the click sound, it drops clicks on the
 * dialog that do not land on a Button. Then, if the world allows the action in barMoves slot 0, it
 * zooms to that action and hides the dialog.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.games.MidgameSearch;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

public final class ConfirmListener extends ClickListener {
	public final BackgammonGameScreen owner;
	public ConfirmListener(BackgammonGameScreen owner) {
		this.owner=owner;
	}
	
	@Override
	public final void clicked(InputEvent event, float x, float y) {
		BackgammonGameScreen game = owner;
		game.soundManager.playClick();
		// When event.getListenerActor() is the dialog, only clicks whose event.getTarget() is an ActionButton go on.
		if (event.getListenerActor() == game.resignDialog //
			&& !(event.getTarget() instanceof Button))
			return;
		MidgameSearch world = (MidgameSearch) game.world;
		if (!world.isMoveAllowed(world.barMoves.getAction(0)))
			return;
		game.setZoomMode(((MidgameSearch) game.world).barMoves.getAction(0), true, false);
		game.resignDialog.hide();
	}
}
