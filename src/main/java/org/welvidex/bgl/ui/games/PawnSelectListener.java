/*
 * Handles a click on a pawn's image for the side whose flag matches activeMask. It always plays
 * the click sound and drops touch focus. Outside the placing phase, it scans the legal moves for
 * the first active move whose target is the pawn's slot and plays it without animation. When
 * placing, or when no move matches, the pawn's shadows are refreshed instead.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import app.game.ChainNode;
import org.welvidex.bgl.ui.widgets.DrawableImage;
import app.games.BattleshipState;

public final class PawnSelectListener extends ClickListener {

	public final BattleshipBoardWidget board;
	public final DrawableImage actor;
	public final ChainNode pawn;

	public PawnSelectListener(BattleshipBoardWidget board, DrawableImage actor, ChainNode pawn) {
		this.board = board;
		this.actor = actor;
		this.pawn = pawn;
	}

	@Override
	public final void clicked(InputEvent event, float x, float y) {
		if (!board.hasFlag(((BattleshipState) board.world).activeMask)) return;

		board.soundManager.playClick();
		board.getStage().cancelTouchFocusExcept(null, null);

		final BattleshipState game = (BattleshipState) board.world;
		// While placing, the move scan is skipped and control goes straight to the shadow update.
		if (!game.isPlacing()) {
			game.updateMoves();
			for (int i = 0, m = game.moves.size; i < m; i++) {
				game.updateMoves();
				int move = game.moves.get(i);

				if (game.moveCodec.isActive(move)
						&& game.moveCodec.getTarget(move) == game.firstLayer.slotOf(pawn.index)) {
					// Returning here skips updateShadowsFor, so shadows change only when no move
					// was played.
					board.setZoomMode(move, false, false);
					return;
				}
				if (game.moveCodec.isActive(move)) {
					if (game.moveCodec.getTarget(move) == game.firstLayer.slotOf(pawn.index)) {
						board.setZoomMode(move, false, false);
						return;
					}
				}
			}
		}

		board.updateShadowsFor(pawn);
	}

}
