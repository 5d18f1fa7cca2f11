/*
 * Click handler for two domino screen buttons, chosen by mode. Mode 0 zooms to the world's
 * findBestMove result and any other mode zooms to world.noMove. Both play a click first and zoom
 * only when the world allows the move.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.games.PuzzleGame;

public final class SelectActionListener extends ClickListener {
	public final int mode;
	public final DominoGameScreen owner;
	public SelectActionListener(DominoGameScreen owner, int mode) {
		this.mode=mode;
		this.owner=owner;
	}
	
	@Override
	public final void clicked(InputEvent event, float x, float y) {
		DominoGameScreen game;
		PuzzleGame world;
		int slot;
		switch (mode) {
			case 0:
				game=owner;
				game.soundManager.playClick();
				world = (PuzzleGame) game.world;
				slot = world.findBestMove ();
				if (world.isMoveAllowed (slot))
					game.setZoomMode (slot, true, false);
				break;
			default:
				game=owner;
				game.soundManager.playClick();
				world = (PuzzleGame) game.world;
				slot = world.noMove;
				if (world.isMoveAllowed (slot))
					game.setZoomMode (slot, true, false);
				break;
		}
	}
}
