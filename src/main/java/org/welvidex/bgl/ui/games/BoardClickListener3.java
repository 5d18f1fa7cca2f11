package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import app.games.ScoreBoardState;
import app.games2.NoMoveDialog;

/**
 * Clears the board selection on a click, but only when the pending value is available and event.isHandled()
 * is false.
 */
public final class BoardClickListener3 extends ClickListener {

	public final AbstractGameBoard2 board;

	public BoardClickListener3(NoMoveDialog dialog) {
		this.board = dialog;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		ScoreBoardState game = (ScoreBoardState) board.world;
		if (board.hasFlag(game.activeMask) && !event.isHandled()) {
			board.setZoomListener(null);
		}
	}
}
