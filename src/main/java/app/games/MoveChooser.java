/*
 * Picks a move for one player in either of two games, chosen by the constructor through kind: 0
 * ranks moves on a stack board and 1 plays dice categories. The untyped buffer and pool fields
 * hold an IntArray and a ScoreComparator for kind 0, and two Arrays of ScoredMove for kind 1, so
 * each branch casts them back. In the dice branch compute rates the categories, steers the held
 * dice toward the best one a single toggle per call, then rolls again. With no rerolls left it
 * hands off to heuristicChoice, which ends in resolveCategory. rankMove exposes scoreMove through
 * MoveRanker.
 */
package app.games;

import ai.Computation;
import app.game.FieldSlot;
import app.game.ChainNode;
import app.game.SyncState;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

public final class MoveChooser extends Computation implements MoveRanker {
    public final SyncState game;
	/**
	 * Kind 0 keeps its candidate moves here; kind 1 keeps the ScoredMove entries of the current
	 * scoring pass.
	 */
	public final Object buffer;
	/**
	 * Kind 0 uses this only through select in compute; kind 1 keeps the idle ScoredMove objects
	 * here.
	 */
	public final Object pool;
	public final int kind;

	public MoveChooser(AbstractStackGame game, int player) {
		super(player);
		kind = 0;
		this.game = game;
		buffer = new IntArray();
		pool = new ScoreComparator(this, 2);
	}

	public MoveChooser(YahtzeeLogic game, int player) {
		super(player);
		kind = 1;
		this.game = game;
		buffer = new Array<>(13);
		pool = new Array<>(13);
		// Thirteen ScoredMove objects, one per category, are reused. Each scoring pass pops at
		// most thirteen and returns all of them before it ends, so pop never finds the pool empty.
		for (var i = 0; i < 13; i += 1) {
			@SuppressWarnings("unchecked") Array<ScoredMove> pool = (Array<ScoredMove>) this.pool;
			pool.add(new ScoredMove());
		}
	}

	// Rates a move by its target cell and by the piece standing there.
	public static int scoreMove(MoveChooser chooser, int move) {
		AbstractStackGame stackGame = (AbstractStackGame) chooser.game;
		stackGame.slotView.getPosition(move);
		int target = stackGame.slotView.getTarget(move);
		ChainNode pawn = stackGame.firstLayer.slots[target];
		boolean variant = stackGame.variant == 1;
		int player = chooser.shift;
		// The cell six past the player's base in variant 1 outweighs everything else. Example:
		// with base 20, target 26 earns 100000 before the checks below.
		int score = variant && target == stackGame.secondaryTargets[player] + 6 ? 100000 : 0;
		int base = stackGame.secondaryTargets[player];
		if (target == base) {
			score += 10000;
		}
		// Cell 80 earns the same 5000 as the five cells after the base. Example: with base 20,
		// target 23 earns 5000 and target 20 earns 10000.
		if (target != 80) {
			if (target > base && target <= base + 5) {
				score += 5000;
			}
		} else {
			score += 5000;
		}
		// The owner is taken from the piece's value shifted right by three. A piece of another
		// player adds 100 and the player's own piece adds 10.
		if (pawn != null && pawn.value >> 3 != player) {
			score += 100;
		}
		return pawn != null && pawn.value >> 3 == player ? score + 10 : score;
	}

    @Override
    public int compute(int budget) {
		// budget is not read; both branches return a move code, or -1 when there is nothing to
		// play.
		switch (kind) {
			case 0 -> {
				var pawn = (AbstractStackGame) game;
				// -1 when no move was chosen
				if (Integer.numberOfTrailingZeros(pawn.activeMask) != this.shift) return -1;
				if (pawn.hasStage()) {
					return -1;
				}
				pawn.updateMoves();
				var changed = pawn.changed;
				if (changed.size == 0) return -1;
				IntArray buffer = (IntArray) this.buffer;
				buffer.clear();
				IntArray candidates = (IntArray) this.buffer;
				pawn.updateMoves();
				candidates.addAll(changed);
				// Removes the first entry equal to doneMask, so that value is never chosen here.
				candidates.removeValue(pawn.doneMask);
				if (candidates.size == 0) {
					return -1;
				}
				// If anyChanged reports stack moves, a random move from changed is played instead
				// of a ranked one.
				if (pawn.anyChanged(pawn.stackMoves)) {
					pawn.updateMoves();
					return changed.random();
				}
				ScoreComparator comparator = (ScoreComparator) pool;
				// select returns a position in candidates, not a move, so the move is looked up
				// there.
				return candidates.get(comparator.select(candidates));
			}
			default -> {
				YahtzeeLogic logic = (YahtzeeLogic) game;
				if (!logic.isActive(this.shift)) return -1;
				int maxFaceCount = logic.maxFaceCount();
				// Example: diceState.values[0] of 0 gives 3, the first roll of the turn; 2 gives 1
				// reroll left.
				int rerollAttempt = 3-logic.diceState.values[0];
				// Only randomly pick the dice if this is the first role
				if (rerollAttempt == 3) {
					YahtzeeLogic pawn;
					int dice;
					// Draws random moves until finishCommand accepts one.
					do {
						pawn = (YahtzeeLogic) game;
						pawn.updateMoves();
						dice = pawn.changed.random();
					} while (!pawn.finishCommand.isActive(dice));
					return dice;
				}
				// Yahtzee, pick it even if it's zero points
				if (maxFaceCount == 5 && !logic.canScoreLine(11)) {
					return resolveCategory(11);
				}
				// Large Straight
				if (!logic.canScoreLine(10) && logic.hasLargeStraight()) {
					return resolveCategory(10);
				}
				// Full House, try to score points
				if (!logic.canScoreLine(8) && logic.hasFullHouse() && logic.mostCommonFace() < 3) {
					return resolveCategory(8);
				}
				// When there are no more re-rolls, do the best category
				if (rerollAttempt == 0) {
					return heuristicChoice();
				}

				@SuppressWarnings("unchecked") Array<ScoredMove> buffer = (Array<ScoredMove>) this.buffer;
				// Unlike heuristicChoice, this pass rates how promising the current dice are for
				// each category while rerolls remain, not what scoring it now would give.
				// Categories for which canScoreLine returns true are skipped.
				for (int cat = 0; cat < 13; cat++) {
					@SuppressWarnings("unchecked") Array<ScoredMove> pool = (Array<ScoredMove>) this.pool;
					if (logic.canScoreLine(cat)) continue;
					var move = pool.pop();
					float score;
					if (logic.canScoreLine(cat)) {
						score = -1;
					} else {
						switch (cat) {
							case 12 -> score = 0; // Never choose Chance
							default -> {
								if (cat <= 5) {
									int numberScore = logic.scoreFor(shift, cat);

									// Add the upper bonus if this line would reach it
									int sum = logic.upperSum(shift);
									final int bonusPoints = 35;

									// The 35 bonus applies only when this line lifts the upper sum
									// from below 63 to at least 63. Example: sum 55 and a line
									// worth 9 give 35.
									int bonus = sum < 63 && sum + numberScore >= 63 ? bonusPoints : 0;

									// The /64 term only breaks ties toward higher faces. Example:
									// three fours give (4/64+5)*2 = 10.125.
									int max = logic.countFace(cat + 1);
									// Prefer keeping the face shown by the most dice
									score = bonus + ((cat + 1) / 64.0f + 5) * Math.max(max - 1, 0);
								} else {
									score = switch (cat) {
										case 6 -> { // Three of a kind
											int maxCount = logic.maxFaceCount();
											int commonNumber = logic.mostCommonFace();
											// Integer division rates high faces a little higher.
											// Example: three fives give (5/2+2)*1 = 4.
											yield (commonNumber / 2 + 2) * Math.max(maxCount - 2, 0);
										}
										case 7 -> { // Four of a kind
											int maxCount = logic.maxFaceCount();
											int commonNumber = logic.mostCommonFace();
											yield (commonNumber / 2 + 2) * Math.max(maxCount - 3, 0);
										}
										case 8 -> {
											// Full House: rate the pairs and triples
											int pairs = 0, triples = 0;
											for (int i = 1; i <= 6; i++) {
												int max = logic.countFace(i);
												if (max == 2) pairs++;
												if (max == 3) triples++;
											}
                                            // A triple with a pair scores 20, two pairs 15 and a
                                            // single pair 5.
                                            yield triples == 1 && pairs == 1 ? 20 : triples == 2 || pairs == 2 ? 15.0f : pairs == 1 ? 5.0f : 0;
                                        }
										case 9 -> { // Small Straight, +10 score per die beyond two in the best run
											// Bit f is set when any die shows face f.
											int mask = 0;
											for (int i = 0; i < 5; i++) {
												mask |= 1 << logic.diceValue(i);
											}
											int maxMask = 0;
											int maxCount2 = 0;
											// Tests the windows 1-4, 2-5 and 3-6; >= lets a later
											// window win a tie, so higher faces are preferred.
											for (int i = 1; i <= 3; i++) {
												int tmpMask = ((1 << 4) - 1) << i;
												int tmpMask2 = tmpMask & mask;
												int tmpMaskCount = Integer.bitCount(tmpMask2);
												if (tmpMaskCount >= maxCount2) {
													maxCount2 = tmpMaskCount;
													maxMask = tmpMask2;
												}
											}
											// Example: dice 1,2,3,5,6 put 3 bits in every window,
											// window 3-6 wins and scores (3-2)*10 = 10.
											yield Math.max(Integer.bitCount(maxMask) - 2, 0) * 10;
										}
										case 10 -> { // Large Straight
											int mask = 0;
											for (int i = 0; i < 5; i++) {
												mask |= 1 << logic.diceValue(i);
											}
											int maxMask = 0;
											int maxCount2 = 0;
											// Same as above with the two five-face windows 1-5 and
											// 2-6, and 30 points per die beyond three.
											for (int i = 1; i <= 2; i++) {
												int tmpMask = ((1 << 5) - 1) << i;
												int tmpMask2 = tmpMask & mask;
												int tmpMaskCount = Integer.bitCount(tmpMask2);
												if (tmpMaskCount >= maxCount2) {
													maxCount2 = tmpMaskCount;
													maxMask = tmpMask2;
												}
											}
											// count selected bits
											yield Math.max(Integer.bitCount(maxMask) - 3, 0) * 30;
										}
										// Rated by how far the largest group exceeds three dice:
										// four alike give 20.
										case 11 -> Math.max(logic.maxFaceCount() - 3, 0) * 20;
										default -> logic.scoreFor(shift, cat);
									};
								}
							}
						}
					}

					move.index = cat;
					move.score = score;

					buffer.add(move);
				}

				// The first entry after sorting is taken as the best category.
				buffer.sort();

				var move = buffer.first();

				@SuppressWarnings("unchecked") Array<ScoredMove> pool = (Array<ScoredMove>) this.pool;
				// Every popped entry must go back to pool before the next pass, or the pool runs
				// short.
				pool.addAll(buffer);
				buffer.clear();

				int cat = move.index;
				FieldSlot reroll = logic.rerollCommand;
				// Each case returns at the first die whose hold state differs from the wanted one,
				// so one die is toggled per call. When all match, control reaches the loop below,
				// which rolls again.
				switch (cat) {
					case 0, 1, 2, 3, 4, 5, 6, 7, 11 -> {
						int keepFace = cat+1;
						if (cat > 5) { // Kinds and Yahtzee: keep the face with the highest count
							keepFace = 6;
							// Scans down from six, so the highest face among equally common faces
							// is kept. Example: two threes and two fives keep the fives.
							while (keepFace >= 1 && logic.countFace(keepFace) != maxFaceCount) {
								keepFace--;
							}
						}
						for (int i = 0; i < 5; i++) {
							boolean shouldBeSet = logic.diceValue(i) == keepFace;
							boolean isSet = logic.isHeld(i);
							if (isSet != shouldBeSet) {
								return reroll.withValue(i, shouldBeSet ? 1 : 0);
							}
						}
					}
					case 8 -> { // Full House
						for (int i = 0; i < 5; i++) {
							// Holds every die whose face appears at least twice.
							boolean shouldBeSet = logic.countFace(logic.diceValue(i)) >= 2;
							boolean isSet = logic.isHeld(i);
							if (isSet != shouldBeSet) {
								return reroll.withValue(i, shouldBeSet ? 1 : 0);
							}
						}
					}
					case 9 -> { // Small Straight
						int mask = 0;
						for (int i = 0; i < 5; i++) {
							mask |= 1 << logic.diceValue(i);
						}
						int maxMask = 0;
						int maxCount2 = 0;
						for (int i = 1; i <= 3; i++) {
							int tmpMask = ((1 << 4) - 1) << i;
							int tmpMask2 = tmpMask & mask;
							int tmpMaskCount = Integer.bitCount(tmpMask2);
							if (tmpMaskCount >= maxCount2) {
								maxCount2 = tmpMaskCount;
								maxMask = tmpMask2;
							}
						}
						for (int i = 0; i < 5; i++) {
							int value = 1<<logic.diceValue(i);
							boolean shouldBeSet = (maxMask&value) != 0;
							// Clearing the bit holds only the first die of each face. Example:
							// dice 2,3,3,4,6 pick window 3-6 and hold the first 3, the 4 and the
							// 6, releasing the second 3.
							maxMask &= ~value;
							boolean isSet = logic.isHeld(i);
							if (isSet != shouldBeSet) {
								return reroll.withValue(i, shouldBeSet ? 1 : 0);
							}
						}
					}
					case 10 -> { // Large Straight
						int mask = 0;
						for (int i = 0; i < 5; i++) {
							mask |= 1 << logic.diceValue(i);
						}
						int maxMask = 0;
						int maxCount2 = 0;
						for (int i = 1; i <= 2; i++) {
							int tmpMask = ((1 << 5) - 1) << i;
							int tmpMask2 = tmpMask & mask;
							int tmpMaskCount = Integer.bitCount(tmpMask2);
							if (tmpMaskCount >= maxCount2) {
								maxCount2 = tmpMaskCount;
								maxMask = tmpMask2;
							}
						}
						for (int i = 0; i < 5; i++) {
							int value = 1<<logic.diceValue(i);
							boolean shouldBeSet = (maxMask&value) != 0;
							maxMask &= ~(value);
							boolean isSet = logic.isHeld(i);
							if (isSet != shouldBeSet) {
								return reroll.withValue(i, shouldBeSet ? 1 : 0);
							}
						}
					}
					case 12 -> { // Chance
						for (int i = 0; i < 5; i++) {
							// Only fours, fives and sixes are held.
							boolean shouldBeSet = logic.diceValue(i) > 3;
							boolean isSet = logic.isHeld(i);
							if (isSet != shouldBeSet) {
								return reroll.withValue(i, shouldBeSet ? 1 : 0);
							}
						}
					}
				}
				// Rolls again while any die is free; with every die held it falls back to scoring
				// now.
				for (int i = 0; i < 5; i++) {
					boolean isSet = logic.isHeld(i);
					if (!isSet) {
						YahtzeeLogic pawn;
						int dice;
						do {
							pawn = (YahtzeeLogic) game;
							pawn.updateMoves();
							dice = pawn.changed.random();
						} while (!pawn.finishCommand.isActive(dice));
						return dice;
					}
				}
				return heuristicChoice();
			}
		}
    }

	/**
	 * Scores each category for which canScoreLine returns false by the points the current dice
	 * would earn, adjusts upper and kind lines, and passes the best index to resolveCategory. It
	 * shares the pool and buffer rules of compute.
	 */
	public int heuristicChoice() {
		@SuppressWarnings("unchecked") Array<ScoredMove> buffer = (Array<ScoredMove>) this.buffer;
		for (int i = 0; i < 13; i++) {
			YahtzeeLogic logic = (YahtzeeLogic) game;
			if (logic.canScoreLine(i)) continue;
			@SuppressWarnings("unchecked") Array<ScoredMove> pool = (Array<ScoredMove>) this.pool;
			ScoredMove pair = pool.pop();
			float score = logic.canScoreLine(i) ? -100 : logic.scoreFor(shift, i);
			// Don't choose chance if possible
			if (i == 12) {
				score /= 100;
			}
			// The upper lines are rerated by dice count. Example: three fours with sum 50 and a
			// value of 12 give no bonus and (4/64+5)*3 = 15.1875; with fewer than three dice the
			// /64 term turns negative.
			if (i <= 5 && score > 0) {
				int sum = logic.upperSum(shift);
				int multi = sum < 63 && sum+score >= 63 ? 35 : 0;
				int max = logic.countFace(i+1);
				// Negative multiplier when fewer than three dice show the face
				int m = max < 3 ? -1 : 1;
				score = multi + ((i+1)/64.0f*m+5)*max;
				// The estimate adds 3.75 per face for each open upper line, this one included.
				// Example: only fives and sixes open give 41.25. If even that cannot reach 63, the
				// line is heavily discounted.
				if (max < 4 && sum+score < 63) {
					float estimate = 0;
					for (int j = 0; j <= 5; j++) {
						if (!logic.canScoreLine(j)) {
							float best = (j+1)*3.75f;
							estimate += best;
						}
					}
					if (sum + score + estimate < 63) {
						score /= 150.0f;
					}
				}
			}
			// Three of a kind is not scored while four of a kind is open and the dice already
			// qualify for it. A zero four of a kind gets a tiny score, so it is preferred over
			// other zero lines while three of a kind stays open.
			if (i == 6 && score > 0 && !logic.canScoreLine(7) && logic.maxFaceCount() > 3) {
				score = 0;
			} else if (i == 7 && score == 0 && !logic.canScoreLine(6)) {
				score = 0.001f;
			}
			pair.index = i;
			pair.score = score;

			buffer.add(pair);
		}

		buffer.sort();

		var move = buffer.first();

		@SuppressWarnings("unchecked") Array<ScoredMove> pool = (Array<ScoredMove>) this.pool;
		pool.addAll(buffer);
		buffer.clear();

		return resolveCategory(move.index);
	}

	/**
	 * Toggles one die per call until the hold state fits categoryIndex, then returns the scoring
	 * command. Upper lines hold only their face and other categories hold all five dice, so
	 * callers must call it again after each toggle.
	 */
	public int resolveCategory(int categoryIndex) {
		// Hold the dice that fit the category, then score it
		for (int i = 0; i < 5; i++) {
			boolean shouldBeSet = categoryIndex > 5 || ((YahtzeeLogic) game).diceValue(i) == categoryIndex+1;
			boolean isSet = ((YahtzeeLogic) game).isHeld(i);
			if (isSet != shouldBeSet) {
				return ((YahtzeeLogic) game).rerollCommand.withValue(i, shouldBeSet ? 1 : 0);
			}
		}
		return ((YahtzeeLogic) game).fixedDiceCommand.getValue(categoryIndex);
	}

	@Override
	public int rankMove(int move) {
		return scoreMove(this, move);
	}
}
