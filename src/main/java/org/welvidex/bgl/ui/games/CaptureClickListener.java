/*
 * On a click from the side whose flag matches activeMask, plays the click sound and searches the
 * legal moves for one equal to lookup.indexOf(0) or lookup.indexOf(1). The first such move that
 * belongs to a human player is played with animation. Once the activeMask check passes, the event
 * is marked handled whether or not a move was played.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import app.games.BattleshipState;

public final class CaptureClickListener extends ClickListener {

	public final BattleshipBoardWidget board;

	public CaptureClickListener(BattleshipBoardWidget board) {
		this.board = board;
	}

	@Override
	public final void clicked(InputEvent event, float x, float y) {
		if (!board.hasFlag(((BattleshipState) board.world).activeMask)) return;

		board.soundManager.playClick();

		final BattleshipState game = (BattleshipState) this.board.world;
		game.updateMoves();
		for (int i = 0, m = game.moves.size; i < m; i++) {
			BattleshipState current = (BattleshipState) this.board.world;
			current.updateMoves();
			int move = current.moves.get(i);
			if (move == current.lookup.indexOf(0) || move == current.lookup.indexOf(1)) {
				// A move equal to lookup.indexOf(0) belongs to player 0, and any other match
				// belongs to player 1.
				if (current.spec.getPlayer(move == current.lookup.indexOf(0) ? 0 : 1).isHuman()) {
					board.setZoomMode(move, true, false);
					break;
				}
			}
		}
		event.handle();
	}

}
