package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import rules.SquareBoardGame;

public final class CaptureClickListener extends ClickListener {

	public final BattleshipBoardWidget board;

	public CaptureClickListener(BattleshipBoardWidget board) {
		this.board = board;
	}

	@Override
	public final void clicked(InputEvent event, float x, float y) {
		if (!board.isLocalTurn(((SquareBoardGame) board.world).turnMask)) return;

		board.sounds.playClick();

		final SquareBoardGame game = (SquareBoardGame) this.board.world;
		game.ensureMoves();
		// Plays at most one move: the first capture whose parameter 0 is a local player.
		for (int i = 0, m = game.moves.size; i < m; i++) {
			SquareBoardGame current = (SquareBoardGame) this.board.world;
			current.ensureMoves();
			int m1 = current.moves.get(i);
			if (((SquareBoardGame) this.board.world).captureMoves.contains(m1)) {
				if (((SquareBoardGame) this.board.world).players.get(((SquareBoardGame) this.board.world).captureMoves.param(m1, 0)).isLocal()) {
					board.playMove(m1, true, false);
					break;
				}
			}
		}
		// Flags the event after any local-turn tap, whether or not a capture was played. Taps on
		// the other side's turn return without setting it.
		event.e = true;
	}

}
