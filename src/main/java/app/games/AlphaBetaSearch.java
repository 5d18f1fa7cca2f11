/*
 * Searches a 24-cell board game of entering, moving and removing pieces with iterative-deepening
 * alpha-beta. reset packs the live KlotskiBoard into packedBoard plus a Zobrist hash and records a
 * UI move for each root successor. findBestMove then deepens alphaBeta one level at a time inside
 * an aspiration window. alphaBeta works directly on the shared packedBoard and hash fields: it
 * enters each child by overwriting them from generateMoves output and restores them afterwards.
 * generateMoves and pushSuccessors append successors as (board, hash) pairs of longs, and root
 * results map back to rootMoves by halving the pair offset.
 */
package app.games;

import ai.Metrics;
import ai.EmptyTable;
import ai.SearchAi;
import ai.TranspositionTable;
import app.core4.MemoryUtils;
import app.game.ChainNode;
import app.game.PackedSlotMap;
import coroutines.util.CoroutineUtilsKt;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.LongArray;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.Gdx;

import java.util.Arrays;

public final class AlphaBetaSearch extends SearchAi
{
	public final KlotskiBoard board;
	/**
	 * Indexed by owner * 24 + cell, so two players times 24 cells gives 48 keys.
	 */
	public final long zobristKeys[];
	/**
	 * Indexed by the entry count; each entry step swaps the keys for entries and entries - 1, so
	 * counts up to 18 fit.
	 */
	public final long zobristExtraKeys[];
	/**
	 * sideKey is XORed on every generated ply; turnKey is added only by the removal step taken
	 * when bit 49 is set.
	 */
	public final long sideKey;
	public final long turnKey;
	/**
	 * Scratch LongArray and IntArray buffers; each obtain below is freed on every return path of
	 * the same method.
	 */
	public final ArrayPool longPool, intPool;
	public final Metrics table;

	/**
	 * Bits 0-23 hold the side to move, bits 24-47 the other side, bit 48 is 1 when player 1 sits
	 * in the low half, bit 49 requests a removal, and bits 50-54 count pieces still to enter.
	 */
	public long packedBoard;
	public long hash;
	/**
	 * Set once a completed depth has produced a root move; halt only takes effect after that.
	 */
	public boolean pvHit;
	/**
	 * Pair offset of the best root successor; halved, it indexes rootMoves.
	 */
	public int bestMove;
	/**
	 * Move returned without searching when the game's changed list held exactly one move at reset,
	 * otherwise -1.
	 */
	public int ttMove;
	public int rootDepth;
	/**
	 * nLevels + 1, so the deepening loop searches depths 1 to nLevels.
	 */
	public final int maxDepth;

	/**
	 * For each cell, the three-cell group containing it; isThreatened checks whether all three are
	 * held.
	 */
	public final int groupMasks[] = {
		0x000007, 0x000007, 0x000007, 0x000038, 0x000038, 0x000038,
		0x0001C0, 0x0001C0, 0x0001C0, 0x000E00, 0x000E00, 0x000E00,
		0x007000, 0x007000, 0x007000, 0x038000, 0x038000, 0x038000,
		0x1C0000, 0x1C0000, 0x1C0000, 0xE00000, 0xE00000, 0xE00000
	};
	/**
	 * For each cell, the other three-cell line passing through it.
	 */
	public final int lineMasks[] = {
		0x200201, 0x000092, 0x804004, 0x040408, 0x000092, 0x102020,
		0x008840, 0x000092, 0x021100, 0x200201, 0x040408, 0x008840,
		0x021100, 0x102020, 0x804004, 0x008840, 0x490000, 0x021100,
		0x040408, 0x490000, 0x102020, 0x200201, 0x490000, 0x804004
	};
	/**
	 * Cells one step away from each cell, used for ordinary moves.
	 */
	public final int neighborMasks[] = {
		0x000202, 0x000015, 0x004002, 0x000410, 0x0000AA, 0x002010,
		0x000880, 0x000150, 0x001080, 0x200401, 0x040A08, 0x008440,
		0x022100, 0x105020, 0x802004, 0x010800, 0x0A8000, 0x011000,
		0x080400, 0x550000, 0x082000, 0x400200, 0xA80000, 0x404000
	};
	/**
	 * Every bit set: a side with exactly three pieces may move any piece to any empty cell.
	 */
	public final int fallbackMasks[] = {
		-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
		-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
	};

	/**
	 * Scores that run parallel to the pooled offset list. They are read only by the sort, so
	 * deeper calls may clear the array afterwards.
	 */
	public final IntArray moveOrder = new IntArray();
	/**
	 * History scores indexed by the lowest bit that differs between a node and its successor; 128
	 * slots cover every long bit index, including 64 when nothing differs.
	 */
	public final int historyScores[] = new int[128];
	/**
	 * UI move for each root successor in generation order. Duplicates are kept so that the index
	 * always equals the pair offset / 2.
	 */
	public final IntArray rootMoves = new IntArray();
	/**
	 * The same moves with consecutive repeats dropped: a move completing a three yields one
	 * successor per removable piece, and all of them share one UI move.
	 */
	public final IntArray principalMoves = new IntArray();

	/**
	 * Evaluation weights for the mobility difference, the material difference and the cells
	 * standing in completed threes.
	 */
	public int attackWeight = 16;
	public int materialWeight = 1024;
	public int centerWeight = 1;

	/** Returns the 24-bit piece mask of side p, taking the swapped-board flag into account. */
	public static int sideBits(int p, long s) {
		// Example: p = 1 with bit 48 set becomes 0 and reads bits 0-23, where reset stored player
		// 1 when side is 1.
		if ((s & 0x1000000000000L) != 0) p ^= 1;
		return p == 0 ? (int) s & 0xFFFFFF : (int) (s >>> 24) & 0xFFFFFF;
	}

	/**
	 * Ignored until pvHit is set, so the search keeps going until some depth has produced a root
	 * move.
	 */
	@Override
	public void halt() {
		if (pvHit) aborted = true;
	}

	/**
	 * Rebuilds packedBoard, hash, rootMoves, principalMoves and ttMove from the board;
	 * findBestMove relies on all of them.
	 */
	@Override
	public void reset()
	{
		// Counts pieces still in either reserve slot; it is stored in bits 50-54, which hold at
		// most 31.
		int entryCount = 0;
		packedBoard = 0;
		hash = 0;
		KlotskiBoard game = board;
		// side is used as 0 or 1 in shifts and indexes below, so activeMask is expected to be 1 or
		// 2.
		int side = (game.activeMask - 1);
		final PackedSlotMap slots = game.slotMap;
		final int[] reserveSlots = KlotskiBoard.PIECE_SLOTS;

		int i = 0, s1 = slots.items.size;
		for (; i < s1; i++) {
			final ChainNode e1 = slots.getItem(i);
			final int moveId = slots.slotOf(e1.index);

			// Only slot ids below 24 are board cells; t ^ side puts the pieces of the side to move
			// into bits 0-23.
			if (moveId < 24) {
				int t = e1.value / 16;
				packedBoard |= 1L << ((t ^ side) * 24 + moveId);
				hash ^= this.zobristKeys[t * 24 + moveId];
			}
			else if (moveId == reserveSlots[0] || moveId == reserveSlots[1]) entryCount ++;
		}
		packedBoard |= (long) side << 48;
		// Bit 49 makes generateMoves produce only removal successors.
		if (game.counter.values[0] == 1) packedBoard |= 0x2000000000000L;
		packedBoard |= (long) entryCount << 50;
		if (side == 1) hash ^= this.sideKey;

		final IntArray legalMoves = rootMoves;
		legalMoves.clear();
		final IntArray principalMoves = this.principalMoves;
		principalMoves.clear();
		// Successors are generated from the packedBoard and hash built just above.
		LongArray successors = (LongArray) longPool.obtain();
		generateMoves(successors);
		// Rebuild the UI move code of each root successor from its bitboard difference
		for (int j = 0; j < successors.size; j += 2)
		{
			final long succ = successors.get(j);

			// sideBits reads by player rather than by half, so the half swap done by each
			// successor does not matter here.
			final int oldOwnBits = sideBits(side, packedBoard), oldNewBits = sideBits(side, succ);
			final int diff = oldOwnBits ^ oldNewBits;
			// Two changed cells mean a piece moved from sourceCell to targetCell; captFlag is 1
			// when the opponent also lost a piece.
			if (Integer.bitCount(diff) == 2)
			{
				int sourceCell = Integer.numberOfTrailingZeros(oldOwnBits & diff);
				int targetCell = Integer.numberOfTrailingZeros(oldNewBits & diff);
				final int c = sideBits(side ^ 1, packedBoard), oldAiBits = sideBits(side ^ 1, succ);
				final int captFlag = c == oldAiBits ? 0 : 1;

				final int m = game.slotView.withValues4(slots.slots[sourceCell].index, targetCell, 1, captFlag);
				legalMoves.add(m);

				final int last = principalMoves.size;
				if (last == 0 || principalMoves.get(last - 1) != m) principalMoves.add(m);
			}
			else if (Integer.bitCount(diff) == 0)
			{
				// No change to own pieces means a removal-phase successor, encoded as the removed
				// opponent piece going to that player's counter slot.
				final int flippedAiBit = Integer.numberOfTrailingZeros(sideBits(side ^ 1, packedBoard) ^ sideBits(side ^ 1, succ));

				final int m = game.slotView.withValues4(slots.slots[flippedAiBit].index, KlotskiBoard.COUNTER_SLOTS[side ^ 1], 1, 0);
				legalMoves.add(m);
				principalMoves.add(m);
			}
			else if (Integer.bitCount(diff) == 1)
			{
				// A single new own cell means a piece entered from this side's reserve slot.
				final int entryCell = Integer.numberOfTrailingZeros(diff);
				final int m, c = sideBits(side ^ 1, packedBoard) ^ sideBits(side ^ 1, succ);

				m = game.slotView.withValues4(slots.slots[reserveSlots[side]].index, entryCell, 1, c == 0 ? 0 : 1);
				legalMoves.add(m);

				final int last = principalMoves.size;
				if (last == 0 || principalMoves.get(last - 1) != m) principalMoves.add(m);
			}
		}
		successors.clear();
		longPool.free(successors);

		// ttMove is kept only when the game's changed list holds a single move.
		game.updateMoves();
		IntArray uiMoves = game.changed;
		if (uiMoves.size == 1) {
			game.updateMoves();
			ttMove = uiMoves.first();
		}
		else ttMove = -1;
	}

	/**
	 * Returns a move from rootMoves, ttMove, or a random root move when no depth completed;
	 * bestMoveToPlay stays -1 whenever sideToMove is not 1.
	 */
	@Override
	public int findBestMove()
	{
		pvHit = false;
		final int sideBit = (int) (packedBoard >> 48) & 1, sideToMove = sideBit == this.shift ? 1 : 0;
		if (sideToMove == 1 && ttMove != -1) return ttMove;

		// Ages table entries and clears history scores, so no move ordering carries over from the
		// last search.
		table.incrementAge();
		Arrays.fill(historyScores, 0);
		rootDepth = 1;
		final IntArray legalMoves = rootMoves;

		int bestScore = 0;
		int bestMoveToPlay = -1;

		// Iterative deepening: the result of the last completed depth is kept if the search gets aborted
		while (rootDepth < maxDepth)
		{
			TimeUtils.nanoTime();
			bestMove = -1;

			// Uses -0x7FFFFFFF instead of Integer.MIN_VALUE so that negating a bound in alphaBeta
			// cannot overflow.
			if (rootDepth == 1) bestScore = alphaBeta(-0x7FFFFFFF, Integer.MAX_VALUE, rootDepth);
			else
			{
				// Aspiration window is active
				final int window = 1;
				// Example: with a previous score of 40 the window is (39, 40). A fail low
				// re-searches (-inf, 40) and a fail high (39, +inf); if the re-search contradicts
				// the first result, a full window follows.
				int alpha = bestScore - window;
				int beta = bestScore;
				int val = alphaBeta(alpha, beta, rootDepth);
				if (val <= alpha)
				{
					int val2 = alphaBeta(-0x7FFFFFFF, bestScore, rootDepth);
					if (val2 >= bestScore) bestScore = alphaBeta(-0x7FFFFFFF, Integer.MAX_VALUE, rootDepth);
					else bestScore = val2;
				}
				else if (val >= beta) {
					bestScore = alphaBeta(alpha, Integer.MAX_VALUE, rootDepth);
					if (bestScore <= alpha) bestScore = alphaBeta(-0x7FFFFFFF, Integer.MAX_VALUE, rootDepth);
				}
				else bestScore = val;
			}
			/* The search was aborted: the result of this depth is incomplete, stop here. */
			if (aborted) break;
			if (sideToMove == 1 && bestMove != -1) {
				// bestMove is a pair offset, so offset 6 maps to rootMoves index 3.
				final int rootIndex = bestMove / 2;
				if (rootIndex < legalMoves.size)
				{
					bestMoveToPlay = legalMoves.get(rootIndex);
					pvHit = true;
					// Forced results score 2147400000 minus the ply, so the loop stops once a win
					// or loss within 63 plies is found.
					if (Math.abs(bestScore) > 2147399936) break;
				}
			}
			rootDepth ++;
		}
		// If no depth completed, the side to move gets a random root move.
		if (pvHit || sideToMove != 1) return bestMoveToPlay;
		return legalMoves.random();
	}

	/**
	 * Negamax with principal variation search: it scores packedBoard for the side in bits 0-23,
	 * sets bestMove at the root, and leaves the board and hash as it found them.
	 */
	public int alphaBeta(int alpha, int beta, final int depth)
	{
		int alphaOrig = alpha;
		int ttFlag; int val;
		int currentBestMoveIdx = -1;
		long mask = packedBoard;

		final Metrics t1 = table;
		// An entry of enough depth either returns at once (bound 0, exact) or narrows the window:
		// bound 1 raises alpha and bound 2 lowers beta.
		if (t1.probe(hash) && t1.getDepth() >= depth)
		{
			currentBestMoveIdx = t1.getBestMove();
			ttFlag = t1.getBound();
			val = t1.getScore();
			if (ttFlag == 0)
			{
				if (depth == rootDepth && currentBestMoveIdx != -1) bestMove = currentBestMoveIdx;
				return val;
			}
			if (ttFlag == 1) alpha = Math.max(alpha, val);
			else beta = Math.min(beta, val);
			if (alpha >= beta)
			{
				if (depth == rootDepth && currentBestMoveIdx != -1) bestMove = currentBestMoveIdx;
				return val;
			}
		}
		// With no pieces left to enter, two pieces means a loss and three each a draw. The ply
		// rootDepth - depth makes nearer wins score higher; a win at ply 3 scores 2147399997.
		if ((mask & 0x7C000000000000L) == 0)
		{
			final int ownCount = Integer.bitCount((int) mask & 0xFFFFFF);
			if (ownCount == 2) return -(2147400000 - (rootDepth - depth));
			final int otherCount = Integer.bitCount((int) (mask >>> 24) & 0xFFFFFF);
			if (otherCount == 2) return 2147400000 - (rootDepth - depth);
			if (ownCount == 3 && otherCount == 3) return 0;
		}

		// Aborted nodes are also scored statically, so the recursion unwinds without generating
		// moves.
		if (aborted || depth == 0)
		{
			final long board = packedBoard;

			int score = 0;
			int b = (int) board & 0xFFFFFF;
			int c1 = (int) (board >>> 24) & 0xFFFFFF;
			/* Static evaluation: mobility, material and pieces standing in mills,
			 * all pieces weighing the same.
			 */
			int m = 0;

			if (this.attackWeight != 0) m = countAttacks(b, c1) - countAttacks(c1, b);
			score += this.attackWeight * m;

			if (this.materialWeight != 0)
			{
				// Adds bit 50, the low bit of the entry count, to the mover's material.
				m = Integer.bitCount(b) + (int) (board >>> 50 & 1) - Integer.bitCount(c1);
				score += this.materialWeight * m;
			}
			if (this.centerWeight != 0)
			{
				m = 0;
				// Example: one completed three counts 3 cells, and 3 / 3 = 1; two threes sharing a
				// cell count 5 cells, which still gives 1.
				for (int i = 0; i < 24; i ++) if (isThreatened(b, i)) m ++;
				m /= 3;
				int other = 0;
				for (int i = 0; i < 24; i ++) if (isThreatened(c1, i)) other ++;
				m -= other / 3;
				score += this.centerWeight * m;
			}
			return score;
		}

		LongArray allMoves = (LongArray) longPool.obtain();
		generateMoves(allMoves);
		// With no successor the mover cannot play, and the node scores as a loss.
		if (allMoves.size == 0)
		{
			longPool.free(allMoves);
			return -(2147400000 - (this.rootDepth - depth));
		}
		IntArray moveOrder1 = (IntArray) this.intPool.obtain();
		moveOrder.clear();
		for (int j = 0; j < allMoves.size; j += 2)
		{
			moveOrder1.add(j);
			// The table's best move gets 0x08000000; every other move gets the history score keyed
			// by its lowest changed bit.
			if (currentBestMoveIdx == j) moveOrder.add(0x08000000);
			else {
				long pt = allMoves.get(j) ^ mask;
				moveOrder.add(historyScores[Long.numberOfTrailingZeros(pt)]);
			}
		}
		// Sorts the offsets by descending score, moving both arrays together.
		CoroutineUtilsKt.quickSortDescending(0, moveOrder1.size - 1, moveOrder1.items, moveOrder.items);

		// Children overwrite packedBoard and hash, so both are saved here and restored after each
		// child.
		final long before = this.hash, maskBefore = this.packedBoard;
		int childDepth = depth - 1, count = moveOrder1.size;
		int mo = -1, cutoff = -0x7FFFFFFF;
		for (int i = 0; i < count; i++)
		{
			final int succOffset = moveOrder1.get(i);
			final long m = allMoves.get(succOffset);
			packedBoard = m;
			this.hash = allMoves.get(succOffset + 1);

			int s1;
			// The first move gets the full window. Later moves get the null window (-alpha - 1,
			// -alpha) and are searched again with the full window only when the result lands
			// inside (alpha, beta).
			if (i == 0) s1 = -alphaBeta(-beta, -alpha, childDepth);
			else {
				int nb = -alpha;
				s1 = -alphaBeta(nb - 1, nb, childDepth);
				if (s1 > alpha && s1 < beta)
				{
					int na  = -beta;
					s1 = -alphaBeta(na, nb, childDepth);
					if (s1 > alpha) alpha = s1;
				}
			}
			packedBoard = maskBefore;
			this.hash = before;
			if (s1 > cutoff)
			{
				cutoff = s1;
				if (s1 > alpha) alpha = cutoff;
				mo = succOffset;
			}
			if (s1 >= beta) break;
		}
		// The best move's history grows by 1 << depth, so results from deeper remaining depth
		// weigh most; packedBoard has already been restored here.
		if (mo > -1) historyScores[Long.numberOfTrailingZeros(allMoves.get(mo) ^ packedBoard)] += 1 << depth;

		// cleanup
		allMoves.clear();
		longPool.free(allMoves);
		moveOrder1.clear();
		intPool.free(moveOrder1);
		if (aborted) return cutoff; // Scores from a halted search are not kept.

		// Transposition table store
		if (cutoff <= alphaOrig) t1.store(this.hash, depth, 2, cutoff, mo);
		else if (cutoff >= beta) t1.store(this.hash, depth, 1, cutoff, mo);
		else t1.store(this.hash, depth, 0, cutoff, mo);

		// At the root, publishes the pair offset of the best successor.
		if (depth == rootDepth) bestMove = mo;
		return cutoff;
	}

	/**
	 * Counts (piece, empty cell) pairs that b1 can move to; with exactly three pieces any empty
	 * cell counts, and b2 only blocks cells.
	 */
	public int countAttacks(int b1, int b2)
	{
		int attacks = 0, emptyCells = ~(b1 | b2) & 0xFFFFFF;
		final int[] masks = Integer.bitCount(b1) == 3 ? fallbackMasks : neighborMasks;
		while (b1 != 0)
		{
			int fromBit = b1 & -b1;
			b1 ^= fromBit;
			int fromCell = Integer.numberOfTrailingZeros(fromBit);
			int targetCandidates = masks[fromCell] & emptyCells;
			while (targetCandidates != 0)
			{
				int toBit = targetCandidates & -targetCandidates;
				targetCandidates ^= toBit;
				attacks ++;
			}
		}
		return attacks;
	}

	/** Adds one successor per removable piece: pieces outside mills first, mill pieces only if no other remains. */
	public void pushSuccessors(final LongArray successors, final long success, final long h, int aiBits, final int a)
	{
		// Each removal XORs the piece out of success and XORs its key, at index (1 - a) * 24 +
		// cell, out of h.
		final int noCaptures = 1 - a, zobIdx = noCaptures * 24, initialSize = successors.size;
		// realMove stays true while only pieces in completed threes have been seen. The first
		// piece outside a three truncates the list back to initialSize, dropping them.
		boolean realMove = true;
		int b2 = aiBits, sq;
		while (b2 != 0)
		{
			final int bit = b2 & -b2;
			b2 ^= bit;
			sq = Integer.numberOfTrailingZeros(bit);
			final boolean captures = isThreatened(aiBits, sq);
			if (captures) {
				if (realMove) {
					successors.add(success ^ bit);
					successors.add(h ^ this.zobristKeys[sq + zobIdx]);
				}
			}
			else {
				if (realMove) {
					realMove = false;
					successors.truncate(initialSize);
				}
				successors.add(success ^ bit);
				successors.add(h ^ this.zobristKeys[sq + zobIdx]);
			}
		}
	}

	/**
	 * When mask holds sq, this is true exactly when sq sits in a completed three of its group or
	 * its line.
	 */
	public boolean isThreatened(int mask, int sq) {
		return (Integer.bitCount(groupMasks[sq] & mask) == 3) || (Integer.bitCount(mask & lineMasks[sq]) == 3);
	}

	/**
	 * Appends a (board, hash) pair for every successor of packedBoard. Each successor flips bit
	 * 48, XORs sideKey, and puts the side that just moved into bits 24-47.
	 */
	public void generateMoves(final LongArray stack)
	{
		final long ourBoard = packedBoard;
		final int aiBits = (int) ourBoard & 0xFFFFFF, playerBits = (int) (ourBoard >>> 24) & 0xFFFFFF;
		int turnBit = (int) (ourBoard >>> 48) & 1;
		final long turns = this.turnKey, sides = this.sideKey;
		// Removal phase: the halves are swapped and pushSuccessors removes one opponent piece, now
		// in bits 0-23.
		if ((ourBoard & 0x2000000000000L) != 0)
		{
			final long newBoard = (ourBoard & 0x7D000000000000L ^ 0x1000000000000L) | (long) aiBits << 24 | playerBits;
			final long h = this.hash ^ sides;

			pushSuccessors(stack, newBoard, h ^ turns, playerBits, turnBit);
			return;
		}
		int emptyCells = ~(aiBits | playerBits) & 0xFFFFFF;
		int entries;
		// Entry phase: one successor per empty cell, lowering bits 50-54 by subtracting 1 << 50
		// and swapping the entry-count key.
		if ((entries = (int) (ourBoard >>> 50)) > 0)
		{
			int bit, sq;
			// Handling piece entry
			final int sideOffset = turnBit * 24;
			final long newBoard = ((ourBoard & 0x7D000000000000L) - 0x4000000000000L ^ 0x1000000000000L) | (long) aiBits << 24 | playerBits;
			final long h0 = this.hash ^ sides ^ this.zobristExtraKeys[entries] ^ this.zobristExtraKeys[entries - 1];

			while (emptyCells != 0)
			{
				bit = emptyCells & -emptyCells;
				emptyCells ^= bit;
				sq = Integer.numberOfTrailingZeros(bit);
				final long succ = newBoard | (long) bit << 24, h1 = this.zobristKeys[sideOffset + sq] ^ h0;
				// A new piece that completes a three branches into one successor per removable
				// opponent piece.
				final boolean captures = isThreatened(bit | aiBits, sq);
				if (captures) pushSuccessors(stack, succ, h1, playerBits, turnBit);
				else { stack.add(succ); stack.add(h1); }
			}
		}
		else
		{
			// Moving around
			final long newBoard = ourBoard & 0x7D000000000000L ^ 0x1000000000000L | playerBits;
			final long h = sides ^ this.hash;
			final int offset = turnBit * 24;
			// A side with three pieces uses fallbackMasks and can reach any empty cell.
			final int[] masks = Integer.bitCount(aiBits) == 3 ? fallbackMasks : neighborMasks;
			int from, farbit, to;
			int aiB = aiBits;
			while (aiB != 0) {
				from = aiB & -aiB;
				aiB ^= from;
				int fromBit = Integer.numberOfTrailingZeros(from);
				int cells = emptyCells & masks[fromBit];
				while (cells != 0)
				{
					farbit = cells & -cells;
					cells ^= farbit;
					to = Integer.numberOfTrailingZeros(farbit);
					// Own pieces after moving from fromBit to to.
					final int localAiBits = farbit | aiBits ^ from;

					final long succ = newBoard | (long) localAiBits << 24;
					// Removes the piece's key at its old cell and adds it at its new cell.
					final long h1 = this.zobristKeys[offset + fromBit] ^ h ^ this.zobristKeys[offset + to];
					final boolean captures = isThreatened(localAiBits, to);
					if (captures) pushSuccessors(stack, succ, h1, playerBits, turnBit);
					else { stack.add(succ); stack.add(h1); }
				}
			}
		}
	}

	public AlphaBetaSearch(KlotskiBoard game, int player, int nLevels, int timeLimit, boolean withTable)
	{
		super(player, timeLimit);
		this.maxDepth = nLevels + 1;
		this.board = game;

		// Fixed seeds give every instance the same Zobrist keys.
		RandomXS128 rng = new RandomXS128(-5142362538902201237L, 6896018824095082067L);
		zobristKeys = new long[48];
		zobristExtraKeys = new long[19];
		sideKey = rng.nextLong();
		turnKey = rng.nextLong();
		for (int i = 0; i < zobristKeys.length; i ++) zobristKeys[i] = rng.nextLong();
		for (int i = 0; i < zobristExtraKeys.length; i ++) zobristExtraKeys[i] = rng.nextLong();
		this.longPool = new ArrayPool(0);
		this.intPool = new ArrayPool(1);

		/* Unless it is explicitly requested not to, do allocate a
		 * transposition table, provided enough memory is available.
		 */
		if (!withTable) this.table = new EmptyTable();
		else if (MemoryUtils.maxMemory() - MemoryUtils.usedMemory() >= 26738688)
			this.table = new TranspositionTable();
		else
		{
			Gdx.app.log("IterativeAlphaBeta", "Memory is too low to allocate a transposition table of 8704 ko ; transposition table disabled.");
			this.table = new EmptyTable();
		}
	}
}
