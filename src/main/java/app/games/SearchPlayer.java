/*
 * A bot that returns -1 unless it is its seat's turn, no stage is pending and moves exist. When
 * the bar actions are usable it compares pip totals from evaluate to choose one. When moveSet is
 * usable it picks a random move that is not a bar action. Otherwise it runs a depth-first search,
 * saving state at each ply and restoring it after each trial move, and falls back to a random move
 * when the search keeps no move.
 */
package app.games;

import ai.Computation;
import app.game.PackedSlotMap;
import com.badlogic.gdx.utils.IntArray;

/** A bot for MidgameSearch: decides the bar action by pip ratio and picks moves by a short search. */
public final class SearchPlayer extends Computation {
	public int bestMove;
	public final MidgameSearch game;
	public final int limit, depthOffset;

	public SearchPlayer(MidgameSearch game, int player) {
		super(player);
		this.game = game;
		// Player 0 uses points 18–23 and player 1 uses points 0–5 as the range where breaking a
		// stack of two or three earns a 15-point cut in loss.
		limit = player == 0 ? 23 : 5;
		depthOffset = limit - 5;
	}
	public final int[][] savedStates = new int[4][];
	@Override public final int compute(int budget) {
		MidgameSearch game = this.game;
		if (Integer.numberOfTrailingZeros(game.activeMask) != player) return -1;
		if (game.hasStage()) return -1;
		game.updateMoves();
		if (game.moves.size == 0) return -1;
		IntArray moves = game.moves;
		VideauAction dice = game.barMoves;
		if (game.canUse(dice)) {
			// Own total over the opponent's; evaluate starts at 1, so the divisor is never zero.
			// For example, 90/60 = 1.5.
			float ratio = evaluate(player) / evaluate(1 - player);
			if (!game.canUse(game.moveSet)) {
				return dice.getValue(ratio > 1.6F ? 2: 1);
			}
			else if (ratio < 0.6F && game.pipCount() < 2) {
				return dice.getValue(0);
			}
			else if (ratio < 0.5F && game.pipCount() < 4) {
				return dice.getValue(0);
			}
			else if (ratio < 0.4F && game.pipCount() < 8) {
				return dice.getValue(0);
			}
		}
		if (game.canUse(game.moveSet)) {
			do {
				game.updateMoves();
			} while (dice.owns(bestMove = moves.random()));
			return bestMove;
		}
		game.beginSearch();
		// The value -2 survives only if no first-ply move gave a result above 0.
		bestMove = -2;
		search(0, 0);
		game.endSearch();
		if (bestMove == -2) {
			game.updateMoves();
			return bestMove = moves.random();
		}
		return bestMove;
	}
	public final float evaluate(int side) {
		// Side 0 counts toward 24 and side 1 toward -1. For example, a piece on point 20 adds 4
		// for side 0 and 21 for side 1; points 26 and 27 add 28, and any other slot adds nothing.
		int to = side == 0 ? 24: -1;
		int first = side == 0 ? 0: 16, total = 1;
		for (int i = 0; i < 15; i++) {
			int index = game.slotMap.findItem(first + i).index, point = game.slotMap.slotOf(index);
			if (point == 26 || point == 27) total += 28;
			else if (point >= 0 && point < 24)
				total += Math.abs(to - point);
		}
		return total;
	}
	/** Depth-first search over this player's moves; returns the best accumulated heuristic score. */
	public final int search(int score, int ply) {
		MidgameSearch game = this.game;
		if (game.hasStage()) return score;
		if (Integer.numberOfTrailingZeros(game.activeMask) != player) return score;
		boolean doubles = game.canUse(game.moveSet);
		if (doubles || game.isPending(game.targetPoint))
			return score;
		// Each ply reuses its own buffer, so deeper calls do not overwrite the state this loop
		// restores from.
		savedStates[ply] = game.saveState(savedStates[ply]);
		game.updateMoves();
		IntArray moves = game.moves;
		int[] saved = savedStates[ply];
		int best = 0;
		for (int i = 0, count = moves.size; i < count; i++) {
			// The shared move list is refilled before index i is read, because the recursive call
			// changes it.
			game.updateMoves();
			int move = moves.get(i), from = game.slotView.getOwner(move), to = game.slotView.getTarget(move);
			PackedSlotMap board = game.slotMap;
			int consumePiece = board.slotSize(from);
			int addPiece = board.slotSize(to);
			// loss is added to the score that search maximises. For example, leaving a lone piece
			// (+10) for an empty point (−7) adds 3; landing on a lone opposing piece adds 8 + 12 =
			// 20.
			int loss = 0;
			if (consumePiece == 1)
				loss += 10;
			// value >> 4 gives the owner of the piece on the target.
			if (addPiece == 1 && board.slots[to].value >> 4 != player)
				loss += 8;
			if (consumePiece == 2)
				loss -= 5;
			if (addPiece == 1)
				loss += 12;
			if (addPiece == 0)
				loss -= 7;
			if (depthOffset <= from && from <= limit) {
				if (consumePiece == 2 || consumePiece == 3) {
					loss -= 15;
				}
			}
			if (to == 24 || to == 25) loss += 50;
			game.performMove(move);
			int result = search(score + loss, ply + 1);
			// best starts at 0, so only positive results count, and only ply 0 records the move.
			if (result > best) {
				if (ply == 0) bestMove = move;
				best = result;
			}
			game.restoreState(saved, false, true, true);
		}
		return best;
	}
}
