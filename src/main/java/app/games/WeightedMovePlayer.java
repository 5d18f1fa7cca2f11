/*
 * A bot for CardAttackPlayer that registers as a listener when built and unregisters in dispose.
 * compute returns -1 unless it is its seat's turn and the game has changes, and returns a sole
 * legal move at once. Otherwise it counts the suits and ranks of every card in the table pile
 * (slot 16), shuffles the moves, and lets ScoreComparator choose through rankMove and scoreMove.
 */
package app.games;

import ai.RandomAi;
import app.game.CellUtil;
import app.game.ChainNode;
import app.game.Lifecycle;
import com.badlogic.gdx.utils.IntArray;

import java.util.Arrays;

/** A bot for CardAttackPlayer that weights moves by the suits and ranks on the table pile. */
public final class WeightedMovePlayer extends RandomAi implements MoveRanker, Lifecycle {
	public final int[] slotCounts, rankCounts;
	public final ScoreComparator shuffler;
	public final IntArray candidates;

	public WeightedMovePlayer(CardAttackPlayer game, int player) {
		super(player, game, 1);
		candidates = new IntArray();
		slotCounts = new int[4];
		rankCounts = new int[13];
		shuffler = new ScoreComparator(this, 1);
		game.addListener(this);
	}
	@Override public final void stop() {
	}
	@Override public final void dispose() {
		((CardAttackPlayer) game).removeListener(this);
	}
	public static int scoreMove(WeightedMovePlayer bot, int move) {
		CardAttackPlayer game = (CardAttackPlayer) bot.game;
		int kind;
		if (game.slotView.isActive(move)) {
			ChainNode card = game.slotView.getPawn(move);
			kind = CellUtil.getSuit(card);
			int cardRank = CellUtil.getRank(card, 1);
			// For example, a table pile with three suit-2 cards and two rank-5 cards gives a
			// rank-5, suit-2 card 2 + 4·3 = 14.
			return bot.rankCounts[cardRank] + 4 * bot.slotCounts[kind];
		} else if (game.slots.isActive(move)) {
			kind = game.slots.extract(move, 0);
			// A suit-choice move scores by how many cards of that suit lie in the pile.
			return bot.slotCounts[kind];
		}
		return 0;
	}
	@Override public final int compute(int budget) {
		CardAttackPlayer game = (CardAttackPlayer) this.game;
		if ((game.activeMask & playerMask) == 0) return -1;
		if (!game.hasChanges()) return -1;
		game.updateMoves();
		switch (game.moves.size) {
		case 1:
			game.updateMoves();
			return game.moves.first();
		default:
			int[] slotCounts = this.slotCounts;
			// The count arrays are reused fields, so they are cleared on each call.
			Arrays.fill(slotCounts, 0);
			int[] rankCounts = this.rankCounts;
			Arrays.fill(rankCounts, 0);
			// Walks the whole pile through prev, not only its top card.
			ChainNode card = game.slotMap.slots[16];
			while (card != null) {
				slotCounts[CellUtil.getSuit(card)]++;
				rankCounts[CellUtil.getRank(card, 1)]++;
				card = card.prev;
			}
			IntArray candidates = this.candidates;
			candidates.clear();
			game.updateMoves();
			candidates.addAll(game.moves);
			candidates.shuffle();
			return candidates.get(shuffler.select(candidates));
		}
	}
	@Override public final void start() {
	}

	@Override
	public int rankMove(int move) {
		return scoreMove(this, move);
	}
}
