/*
 * A bot that returns -1 unless it is its seat's turn and the game has pending changes; a single
 * legal move is returned at once. Otherwise it shuffles the moves. In mode3 0 it drops
 * game.startSlotB and picks at random; in any other mode ScoreComparator chooses, reading scores
 * through rankMove and scoreMove.
 */
package app.games;

import ai.RandomAi;
import app.game.CellUtil;
import app.game.ChainNode;
import com.badlogic.gdx.utils.IntArray;

/** A bot for BearOffSearch that picks among the shuffled legal moves. */
public final class MarkMoveSelector extends RandomAi implements MoveRanker {
	public final IntArray candidates = new IntArray();

	public MarkMoveSelector(BearOffSearch game, int player, int mode3) {
		super(player, game, 0);
		this.mode3 = mode3;
	}
	public static int scoreMove(MarkMoveSelector selector, int move) {
		BearOffSearch game = (BearOffSearch) selector.game;
		if (game.slotView.isActive(move)) {
			ChainNode card = game.slotView.getPawn(move);
			int suit  = CellUtil.getSuit(card);
			int rank  = CellUtil.getRank(card, 1);
			// Lower ranks score higher: rank 0 gives 208 and rank 12 gives 16. The bonuses below
			// add at most 5, less than the 16-point gap between adjacent ranks, so they only order
			// cards of the same rank.
			int score = (13 - rank) * 16;
			if (suit == 2 &&
					rank == 9) score += 1;
			if (suit == 3 &&
					rank == 10) score += 2;
			if (suit == 0 &&
					rank == 11) score += 3;
			if (suit == 1 &&
					rank == 12) score += 4;
			if (suit == 2 &&
					rank == 6) score += 5;
			return score;
		}
		// Moves that are not card moves all score 0.
		return 0;
	}
	public final ScoreComparator shuffler = new ScoreComparator(this, 5);
	public final int mode3;
	@Override public final int compute(int budget) {
		BearOffSearch game = (BearOffSearch) this.game;
		if ((game.activeMask & this.playerMask) == 0) return -1;
		if (!game.hasChanges()) return -1;
		game.updateMoves();
		switch (game.moves.size) {
		case 1:
			game.updateMoves();
			return game.moves.first();
		default:
			IntArray candidates = this.candidates;
			candidates.clear();
			game.updateMoves();
			candidates.addAll(game.moves);
			candidates.shuffle();
			if (mode3 == 0) {
				candidates.removeValue(game.startSlotB);
				return candidates.random();
			}
			return candidates.get(shuffler.select(candidates));
		}
	}

	@Override
	public int rankMove(int move) {
		return scoreMove(this, move);
	}
}
