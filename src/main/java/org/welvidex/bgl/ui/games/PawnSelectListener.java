package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import app.game.ChainNode;
import org.welvidex.bgl.ui.widgets.PieceActor;
import rules.SquareBoardGame;

/**
 * A tap on a piece. While a move is in progress it plays the first move that lands on this piece's
 * cell; otherwise it selects the pawn.
 */
public final class PawnSelectListener extends ClickListener {

	public final BattleshipBoardWidget board;
	public final PieceActor actor;
	public final ChainNode pawn;

	public PawnSelectListener(BattleshipBoardWidget board, PieceActor actor, ChainNode pawn) {
		this.board = board;
		this.actor = actor;
		this.pawn = pawn;
	}

	@Override
	public final void clicked(InputEvent event, float x, float y) {
		// Taps on the other side's turn do nothing, not even the click sound.
		if (!board.isLocalTurn(((SquareBoardGame) board.world).turnMask)) return;

		board.sounds.playClick();
		board.getStage().Q0(null, null);

		final SquareBoardGame game = (SquareBoardGame) board.world;
		if (game.isMoveInProgress()) {
			game.ensureMoves();
			for (int i = 0, m = game.moves.size; i < m; i++) {
				game.ensureMoves();
				int m1 = game.moves.get(i);

				// A path move is matched by the target cell of its first step, a place move by its
				// own target.
				if (game.pathMoves.contains(m1)
						&& game.board.cellOf(game.placeMoves.target(game.pathMoves.path(m1).first())) == actor.location) {
					board.playMove(m1, false, false);
					return;
				}
				if (game.placeMoves.contains(m1)) {
					if (game.board.cellOf(game.placeMoves.target(m1)) == actor.location) {
						board.playMove(m1, false, false);
						return;
					}
				}
			}
		}

		board.selectPawn(pawn);
	}

}
