/*
 * Score board handler for the domino screen. After the click sound, it drops clicks on the board
 * that do not land on a Button. When the world allows its endGame move, it resets the zoom panner,
 * zooms to endGame and hides the score board.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.games.PuzzleGame;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

public final class ConfirmMoveListener extends ClickListener {
	public final DominoGameScreen owner;
	public ConfirmMoveListener(DominoGameScreen owner) {
		this.owner=owner;
	}
	
	@Override
	public final void clicked(InputEvent event, float x, float y) {
		DominoGameScreen game = owner;
		game.soundManager.playClick();
		// Clicks where event.getListenerActor() is the score board count only if event.getTarget() is an ActionButton.
		if (event.getListenerActor() == game.scoreBoard //
			&& !(event.getTarget() instanceof Button))
			return;
		PuzzleGame world = (PuzzleGame) game.world;
		if (!world.isMoveAllowed(world.endGame))
			return;
		// The panner is reset before the zoom, so setZoomMode starts from the default pan.
		game.zoomPanner.reset();
		game.setZoomMode(((PuzzleGame) game.world).endGame, true, false);
		game.scoreBoard.hide();
	}
}
