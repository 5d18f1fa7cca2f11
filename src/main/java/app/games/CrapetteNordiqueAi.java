/*
 * Picks moves for one KingPileLogic player by playing trial actions on the live game inside a
 * batch, then reloading the start state. Snapshots come from an IntArrayPool and are kept on
 * undoStack, which pickAction uses to reject actions that lead back to a visited state. compute
 * caches its answer in bestMove until stop resets it to -2. stop keeps savedPath, the state after
 * the chosen move, on undoStack only if the game is still on this player's turn and exactly in
 * that state; otherwise it drops the whole history.
 */
package app.games;

import ai.Computation;
import app.game.ChainNode;
import app.game.CellUtil;
import app.game.IntArrayPool;
import app.game.Lifecycle;
import app.game.PackedSlotMap;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

/** Computer player for {@link KingPileLogic}. */
public final class CrapetteNordiqueAi extends Computation implements Lifecycle {

	public final KingPileLogic game;
	public final IntArrayPool pool;
	public int[] savedPath;
	public final Array<int[]> undoStack = new Array<>();
	/**
	 * -2 means nothing cached; compute returns -1 when it may not play.
	 */
	public int bestMove = -2;

	public CrapetteNordiqueAi(KingPileLogic game, int player) {
		super(player);
		this.game = game;
		game.addListener(this);
		pool = new IntArrayPool(game);
	}

	@Override
	public void stop() {
		bestMove = -2;
		int[] currentData = pool.obtain();
		currentData = game.save(currentData);
		int turn = Integer.numberOfTrailingZeros(game.activeMask);
		boolean hasMoved = false;
		if (turn != shift || game.hasStage()) {
			hasMoved = true;
		} else if (this.savedPath == null) {
			hasMoved = true;
		} else if (!game.sameData(currentData, this.savedPath)) {
			hasMoved = true;
		}

		if (hasMoved) {
			pool.free(currentData);
			pool.freeAll(undoStack);
			undoStack.clear();
			if (savedPath != null) {
				pool.free(savedPath);
				savedPath = null;
			}
		} else {
			pool.free(currentData);
			undoStack.add(savedPath);
			savedPath = null;
		}
	}

	@Override
	public void start() {
	}

	@Override
	public void dispose() {
		game.removeListener(this);
	}

	@Override
	public int compute(int budget) {
		// Sync State Check
		boolean hasMoved = (game.activeMask != this.mask) || game.hasStage();

		if (hasMoved) {
			// Reset State
			pool.freeAll(undoStack);
			undoStack.clear();
			if (savedPath != null) {
				pool.free(savedPath);
				savedPath = null;
			}
			return -1;
		}

		// Return Cached Result
		if (bestMove != -2) {
			return bestMove;
		}

		game.beginBatch();
		int[] previousData = pool.obtain();
		previousData = game.save(previousData);
		// If the current state equals the stack top, that copy is freed because previousData
		// replaces it; any other mismatch clears the history.
		if (undoStack.size != 0 && game.sameData(previousData, undoStack.peek())) {
			pool.free(undoStack.pop());
		} else {
			pool.freeAll(undoStack);
			undoStack.clear();
		}

		if (savedPath != null) {
			pool.free(savedPath);
			savedPath = null;
		}
		undoStack.add(previousData);
		// Entries pushed above this size during the search are popped at the end, leaving
		// previousData on top.
		int pathIndex = undoStack.size;
		game.flush();
		IntArray changed = game.changed;
		search: {
			// Lookahead runs only when the changed count isn't 1 and countFilledSlots is at most
			// zero; a selectable -1 falls through to the plain pickAction below.
			if (changed.size != 1 && game.countFilledSlots() <= 0) {
				game.flush();
				int changedCount = changed.size;
				for (int index = 0; index < changedCount; index++) {
					int checkIndex = changed.get(index);
					if (game.isSelectable(checkIndex)) {
						if (checkIndex == -1) {
							break;
						}
						int initialEval = game.evaluateFor(shift);
						game.flush();
						int validMove = -1;
						int count = changed.size;
						for (int j = 0; j < count; j++) {
							int move = changed.get(j);
							if (game.isSelectable(move)) {
								validMove = move;
								break;
							}
						}
						// Keep playing while the evaluation stays the same, at most 15 moves
						int[] currentData = previousData;
						int evaluation = initialEval;
						int nextMove = -1;
						int step = 0;
						// Each step plays from the state before it and pushes the result, so later
						// steps avoid it. Step 0 fixes bestMove and savedPath. Reaching 15 steps
						// or a selectable nextMove switches to validMove and drops savedPath.
						while (!game.hasStage() && evaluation == initialEval) {
							if (game.isSelectable(nextMove) || step == 15) {
								bestMove = validMove;
								if (savedPath != null) {
									pool.free(savedPath);
									savedPath = null;
								}
								break;
							}
							nextMove = pickAction(currentData);
							currentData = pool.obtain();
							currentData = game.save(currentData);
							undoStack.add(currentData);
							if (step == 0) {
								bestMove = nextMove;
								savedPath = pool.obtain();
								System.arraycopy(currentData, 0, savedPath, 0, currentData.length);
							}
							evaluation = game.evaluateFor(shift);
							step++;
						}
						break search;
					}
				}
			}
			bestMove = pickAction(previousData);
			savedPath = pool.obtain();
			savedPath = game.save(savedPath);
		}

		// Undoes every trial move, returning the game to the state compute started from.
		game.load(previousData, false, true, true);
		while (undoStack.size > pathIndex) {
			pool.free(undoStack.pop());
		}

		game.endBatch();
		return bestMove;
	}

	/**
	 * Plays the first acceptable action that doesn't lead back to a visited state,
	 * restoring {@code oldData} after each rejected try.
	 */
	public int pickAction(int[] oldData) {
		int nextMove;
		IntArray changed;
		for (int i = 0; ; i++) {
			game.flush();
			changed = game.changed;
			if (i >= changed.size) {
				break;
			}
			game.flush();
			nextMove = changed.get(i);
			final PackedSlotMap pawnMap = game.slotMap;
			// A filled move between two fourth-group sides is kept only if its empty stack faces a
			// non-empty first side, or if its top card, one lower in its low seven bits, matches a
			// same-group foundation card in one of the five thirdSlots.
			if (game.board.isFilled(nextMove) &&
					KingPileLogic.inFourthGroup(game.board.firstSide(nextMove)) &&
					KingPileLogic.inFourthGroup(game.board.secondSide(nextMove))) {
				boolean targetOccupied = game.board.stackSize(nextMove) == 0
						&& !pawnMap.isSlotEmpty(game.board.firstSide(nextMove));
				boolean matchesFoundation = false;
				if (game.board.stackSize(nextMove) > 0) {
					ChainNode lastCard = pawnMap.getPacked(game.board.topIndex(nextMove) - 1);
					int nextMoveGroup = CellUtil.getGroup(lastCard);
					int nextMoveValue = (lastCard.value & 0x7f) - 1;
					for (int j = 0; j < 5; j++) {
						ChainNode foundationCard = pawnMap.slots[KingPileLogic.thirdSlots[j]];
						if (foundationCard != null &&
								CellUtil.getGroup(foundationCard) == nextMoveGroup &&
								(foundationCard.value & 0x7f) == nextMoveValue) {
							matchesFoundation = true;
							break;
						}
					}
				}

				if (!targetOccupied && !matchesFoundation) {
					continue;
				}
			}

			boolean k = true;
			if (game.board.isFilled(nextMove) &&
					KingPileLogic.inFourthGroup(game.board.firstSide(nextMove)) &&
					KingPileLogic.inFourthGroup(game.board.secondSide(nextMove)) &&
					pawnMap.slotSize(game.board.firstSide(nextMove)) == 0) {
				k = game.board.stackSize(nextMove) != 0;
			}

			if (!k) {
				continue;
			}

			game.applyMove(nextMove);
			// Reject moves that lead back to an already visited state
			if (!game.hasStage() && Integer.numberOfTrailingZeros(game.activeMask) == shift) {
				int[] nextData = pool.obtain();
				nextData = game.save(nextData);
				boolean move = true;
				int j = 0;
				for (int size = undoStack.size; move && j < size; j++) {
					move = !game.sameData(nextData, undoStack.get(j));
				}
				pool.free(nextData);
				if (!move) {
					game.load(oldData, false, true, true);
					continue;
				}
			}

			return nextMove;
		}
		// When every action is rejected, a random one from the last flushed list is played.
		Gdx.app.log("CrapetteNordiqueAi", "No valid action found : playing a random one");
		game.flush();
		nextMove = changed.random();
		game.applyMove(nextMove);
		return nextMove;
	}

}
