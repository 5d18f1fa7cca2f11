/*
 * Generates, scores and plays a sudoku whose cells live in an observed int array, one entry per
 * cell plus a timer slot and a score slot. With no saved record, the constructor builds a full
 * grid through the clause solver and blanks the cells the solver still accepts. It rates the
 * result by the deduction techniques needed and repeats until the rating matches the level, then
 * writes the clues as fixed cells and scores the puzzle. load rebuilds the SudokuBoard when it no
 * longer matches the stored cells, refresh lists the moves for open cells, and update turns
 * elapsed time into score penalties.
 */
package app.games;

import app.game.BitLayout;
import app.game.GameSetup;
import app.game.ObservedIntArray;
import app.game.ReadOnlyPawnView;
import app.game.SlotGroup;
import app.game.SyncModule;
import app.game.SyncState;
import icons.GameIcon;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntArray;
import app.solver.ClauseList;

public final class SudokuGame extends SyncState {

	/**
	 * Each entry packs a digit in its low five bits and the fixed-clue flag 0x20; see valueAt and
	 * isFixed.
	 */
	public final ObservedIntArray cells;
	public final SlotGroup timer4;

	public final int timerSlot;
	public final int scoreSlot;
	public final int size;
	public final int side;

	public final BitLayout history;
	public final BoardMoveHandler candidates;
	public final BoardMoveHandler moves;
	public SudokuBoard board;

	public SudokuGame(GameSetup setup, int[] array) {
		SyncModule[] modules = new SyncModule[2];
		int boxSize = setup.options.getInteger(0, "size");
		SudokuLevelScreen mode = (SudokuLevelScreen) setup.mode;
		GameIcon icon = boxSize == 2 ? mode.board2x2 : mode.board3x3;
		modules[0] = new SlotGroup(1, icon);
		// one slot per cell, plus the timer and score slots
		modules[1] = new ObservedIntArray(setup.options.getInteger(0, "size") * setup.options.getInteger(0, "size")
			* setup.options.getInteger(0, "size") * setup.options.getInteger(0, "size") + 2);
		super(setup, modules);
		cells = getModule(ObservedIntArray.class);
		timer4 = getModule(SlotGroup.class);
		// With size 3 the array has 3^4 + 2 = 83 entries, so the timer count sits at 81 and the
		// score at 82.
		timerSlot = cells.values.length - 2;
		scoreSlot = cells.values.length - 1;
		size = setup.options.getInteger(0, "size");
		side = size * size;
		history = new BitLayout();
		candidates = new BoardMoveHandler(this, history, 1);
		moves = new BoardMoveHandler(this, history, 0);
		// A null record means a new puzzle is generated; otherwise the record is loaded and load
		// rebuilds the board.
		if (array == null) {
			SudokuBoard candidateBoard = new SudokuBoard(size);
			board = candidateBoard;
			int difficulty = setup.options.getInteger(0, "level");
			int cellCount = candidateBoard.size * candidateBoard.size;
			IntArray indices = new IntArray(cellCount);
			for (int ix = 0; ix < cellCount; ix++) {
				indices.add(ix);
			}
			// The rating loop stops revealing cells once clueCount is at or below fewClues; 2x2
			// boxes always use difficulty 1.
			int fewClues;
			switch (candidateBoard.boxSize) {
				case 2:
					fewClues = 3;
					difficulty = 1;
					break;
				case 3:
					fewClues = 27;
					break;
				default:
					throw new GdxRuntimeException("Unsupported size");
			}
			int plateau = -1;
			// Each pass restarts from a cleared board, so a puzzle whose final plateau differs
			// from difficulty is discarded and regenerated.
			while (plateau != difficulty) {
				BitMaskState[][] g = candidateBoard.cells;
				for (int r = 0; r < candidateBoard.size; r++) {
					for (int c = 0; c < candidateBoard.size; c++) {
						BitMaskState cr0 = g[r][c];
						cr0.pending = 0;
						cr0.remaining = cr0.fullMask;
						cr0.tag = 0;
						cr0.maxDepth = 0;
					}
				}
				IntArray digitList = new IntArray(candidateBoard.size);
				int dx = 0;
				while (dx < candidateBoard.size) {
					dx++;
					digitList.add(dx);
				}
				// Row 0 is seeded with a random permutation of the digits, and the solver's
				// placements fill the rest; the full grid lands in pending and is copied to tag.
				digitList.shuffle();
				for (int ci = 0; ci < candidateBoard.size; ci++) {
					candidateBoard.setValue(0, ci, digitList.get(ci));
				}
				Array<Placement> deduced = candidateBoard.toClauses().getChanges();
				for (Placement pc : deduced) {
					BitMaskState cc = g[pc.row][pc.col];
					cc.pending = pc.value;
					if (pc.value != 0) cc.remaining = 0;
				}
				for (int tr = 0; tr < candidateBoard.size; tr++) {
					for (int tc = 0; tc < candidateBoard.size; tc++) {
						BitMaskState bm1 = g[tr][tc];
						bm1.tag = bm1.pending;
					}
				}
				indices.shuffle();
				int clueCount = 0;
				// Cells are tried in random order; a cell stays blank only if the solver ends with
				// status 1 after it is cleared, and clueCount counts those blanks.
				for (int ix = 0; ix < indices.size; ix++) {
					int flat = indices.get(ix);
					int row = flat % candidateBoard.size;
					int col = flat / candidateBoard.size;
					int held = g[row][col].pending;
					candidateBoard.setValue(row, col, 0);
					ClauseList solver = candidateBoard.toClauses();
					solver.decisions = 0;
					solver.status = 0;
					solver.solve();
					if (solver.status == 1) {
						clueCount++;
					} else {
						candidateBoard.setValue(row, col, held);
					}
				}
				// rate the puzzle; while it is too hard, reveal a cell at the hardest step and rate again
				while (true) {
					if (candidateBoard.boxSize == 2) {
						plateau = 1;
					} else {
						// maxDepth is cleared before each rating, so the search for the deepest
						// step below only sees this pass.
						for (int zr = 0; zr < candidateBoard.size; zr++) {
							for (int zc = 0; zc < candidateBoard.size; zc++) {
								g[zr][zc].maxDepth = 0;
							}
						}
						int empty = candidateBoard.countSolved();
						if (empty == 0) {
							plateau = 0;
						} else {
							float[] multipliers = { 1F, 2F, 3F, 4F, 5F, 6F };
							float eloEstimate = 0F;
							int[] counts = new int[6];
							while (empty > 0) {
								candidateBoard.refreshCandidates();
								int rank = 0;
								boolean progressed = false;
								// Techniques are tried from rank 0 upward, each called with rank +
								// 1; the first that leaves a single candidate fixes one cell, and
								// the next step restarts at rank 0.
								while (rank < 5) {
									switch (rank) {
										case 1:
											candidateBoard.applyHiddenSingles(2);
											break;
										case 2:
											candidateBoard.applyNakedPairs(3);
											break;
										case 3:
											candidateBoard.eliminateHiddenSubsets(4);
											break;
										case 4:
											candidateBoard.applyNakedTriples(5);
											break;
										case 0:
											candidateBoard.removePeerValues(1);
									}
									int singles = candidateBoard.countSingleCandidates();
									if (singles <= 0) {
										rank++;
										continue;
									}
									counts[rank]++;
									// A step's cost shrinks as more singles are open: one rank-1
									// single gives 2, and four give 2 / 1.375 ≈ 1.45; only the
									// hardest step is kept.
									eloEstimate = Math.max(eloEstimate, multipliers[rank] / (1F + 0.125F * (singles - 1)));
									candidateBoard.assignSingleCandidate();
									empty--;
									progressed = true;
									break;
								}
								// If no technique yields a single, markSolvedCell fills a cell and
								// the estimate rises to at least 9.
								if (!progressed) {
									counts[5]++;
									candidateBoard.markSolvedCell();
									eloEstimate = Math.max(eloEstimate, 9F);
									empty--;
								}
							}
							// Cells given a nonzero maxDepth during rating have pending cleared
							// again, so only cells the rating left untouched keep values.
							for (int pr = 0; pr < candidateBoard.size; pr++) {
								for (int pc2 = 0; pc2 < candidateBoard.size; pc2++) {
									BitMaskState cl = g[pr][pc2];
									if (cl.maxDepth != 0) cl.pending = 0;
								}
							}
							// Up to 1 is plateau 1, up to 1.5 is 2 and up to 4 is 3; above that,
							// rank-3, rank-4 and unresolved steps, weighted 1, 1.5 and 2, give 5
							// once they total 5.
							if (eloEstimate <= 1F) {
								plateau = 1;
							} else if (eloEstimate <= 1.5F) {
								plateau = 2;
							} else if (eloEstimate <= 4F) {
								plateau = 3;
							} else {
								float demand = counts[3] + counts[4] * 1.5F + counts[5] * 2;
								plateau = demand >= 5 ? 5 : 4;
							}
						}
					}
					// The puzzle is accepted when it is no harder than asked or clueCount is at
					// most fewClues; otherwise one cell is revealed and rated again.
					if (plateau <= difficulty || clueCount <= fewClues) {
						break;
					}
					// The revealed cell is a random one among those with the largest maxDepth, and
					// setValue is called with its current getValue.
					int deepest = -1;
					for (int xr = 0; xr < candidateBoard.size; xr++) {
						for (int xc = 0; xc < candidateBoard.size; xc++) {
							deepest = Math.max(deepest, g[xr][xc].maxDepth);
						}
					}
					indices.shuffle();
					for (int gx = 0; gx < cellCount; gx++) {
						int q = indices.get(gx);
						int r = q % candidateBoard.size;
						int c = q / candidateBoard.size;
						if (g[r][c].maxDepth != deepest) {
							continue;
						}
						candidateBoard.setValue(r, c, candidateBoard.getValue(r, c));
						break;
					}
				}
			}
			// Clues are written with the 0x20 fixed flag, e.g. a 7 is stored as 0x27.
			for (int r = 0; r < side; r++) {
				for (int c = 0; c < side; c++) {
					int value = board.cells[r][c].pending;
					if (value == 0) continue;
					cells.setIfChanged(index(r, c), 0x20 | value);
				}
			}
			SudokuBoard solvedBoard = board;
			for (int r = 0; r < solvedBoard.size; r++) {
				for (int c = 0; c < solvedBoard.size; c++) {
					solvedBoard.cells[r][c].maxDepth = 0;
				}
			}
			// The score reruns the same technique chain with point weights; each step adds its
			// weight divided by the open singles, and unresolved steps add 10000.
			int empty = solvedBoard.countSolved();
			int score;
			if (empty == 0) {
				score = 0;
			} else {
				float[] mult = { 1000F, 1500F, 3000F, 3500F, 5000F, 10000F };
				float est = 0F;
				int[] ducts = new int[6];
				while (empty > 0) {
					solvedBoard.refreshCandidates();
					int rank = 0;
					boolean placed = false;
					while (rank < 5) {
						switch (rank) {
							case 1:
								solvedBoard.applyHiddenSingles(2);
								break;
							case 2:
								solvedBoard.applyNakedPairs(3);
								break;
							case 3:
								solvedBoard.eliminateHiddenSubsets(4);
								break;
							case 4:
								solvedBoard.applyNakedTriples(5);
								break;
							case 0:
								solvedBoard.removePeerValues(1);
						}
						int singles = solvedBoard.countSingleCandidates();
						if (singles <= 0) {
							rank++;
							continue;
						}
						ducts[rank]++;
						est += mult[rank] / singles;
						solvedBoard.assignSingleCandidate();
						empty--;
						placed = true;
						break;
					}
					if (!placed) {
						ducts[5]++;
						solvedBoard.markSolvedCell();
						est += mult[5];
						empty--;
					}
				}
				// The score is rounded down to a multiple of 50: an estimate of 12345.6 gives 246
				// * 50 = 12300.
				score = (int) (est / 50F) * 50;
			}
			// The score goes into the timer module as well as the score slot, so the penalties in
			// update draw down the module value.
			timer4.setValue(0, score, false);
			cells.setIfChanged(scoreSlot, score);
		} else {
			load(array, false, true, true);
		}
	}

	@Override
	public ReadOnlyPawnView getView() {
		// The copy is built with a null record, so it runs the generator path of the constructor.
		return new ReadOnlyPawnView(this, new SudokuGame(spec, null));
	}

	@Override
	public void applyMove(int move) {
		super.applyMove(move);
		history.clearSlotAt(move);
	}

	@Override
	public void load(int[] record, boolean lazy, boolean publish, boolean event) {
		super.load(record, lazy, publish, event);
		// The board is stale when missing or when any of its cells disagrees with the loaded
		// record: fixed cells must hold the same digit and open cells must be empty.
		boolean fresh = board == null;
		for (int r = 0; r < side && !fresh; r++) {
			for (int c0 = 0; c0 < side && !fresh; c0++) {
				int value = board.cells[r][c0].pending;
				if (isFixed(r, c0)) {
					fresh |= value != valueAt(r, c0);
				} else {
					fresh |= value != 0;
				}
			}
		}
		if (fresh) {
			board = new SudokuBoard(size);
			for (int r = 0; r < side; r++) {
				for (int col = 0; col < side; col++) {
					if (isFixed(r, col)) {
						board.setValue(r, col, valueAt(r, col));
					}
				}
			}
			SudokuBoard bb = board;
			for (int r = 0; r < bb.size; r++) {
				for (int col = 0; col < bb.size; col++) {
					// Only the first idle cell triggers a solver run, whose placements are stored
					// in tag before the method returns; a board with no idle cell gets no tags.
					if (!bb.cells[r][col].isIdle()) {
						continue;
					}
					Array<Placement> hints = bb.toClauses().getChanges();
					if (null == hints) {
						return;
					}
					for (Placement h : hints) {
						bb.cells[h.row][h.col].tag = h.value;
					}
					return;
				}
			}
		}
	}

	public int countEmpty() {
		int count = side * side;
		for (int r = 0; r < side; r++) {
			for (int c = 0; c < side; c++) {
				if (valueAt(r, c) != 0) {
					--count;
				}
			}
		}
		return count;
	}

	public int index(int row, int col) {
		return row * side + col;
	}

	public int valueAt(int row, int col) {
		int cell = cells.values[index(row, col)];
		// A cell holding only the 0x20 flag reads as 0, and countEmpty counts it as empty.
		return 0x1f & cell;
	}

	@Override
	public void update(float dt) {
		super.update(dt);
		int seconds = (int) timer;
		int penalty = 0;
		// Every full five seconds beyond the count in timerSlot costs 25 points: with 10 stored
		// and 22.4 seconds elapsed, the slot moves to 20 and the penalty is -50.
		while (seconds - cells.values[timerSlot] >= 5) {
			cells.add(timerSlot, 5);
			penalty -= 25;
		}
		if (penalty < 0) {
			// The penalty is clamped so the module value stays at or above zero: with 30 left, -50
			// becomes -30.
			timer4.addValue(0, Math.max(penalty, -timer4.getValue(0)), false);
		}
	}

	public boolean isFixed(int row, int col) {
		int cell = cells.values[index(row, col)];
		return 0 != (cell & 0x20);
	}

	@Override
	public void refresh() {
		for (int r = 0; r < side; r++) {
			for (int c = 0; c < side; c++) {
				if (!isFixed(r, c)) {
					// Each open cell gets a clear move and a candidate move for every digit; an
					// entry move is added only for digits absent from its row, column and box.
					addMove(moves.withValues3(r, c, 0));
					for (int i = 1; i <= side; i++) {
						addMove(candidates.withValues3(r, c, i));
						// The box origin is rounded down to a multiple of size, e.g. size 3 and
						// row 4 give row 3; k % size and k / size then walk all side cells of the
						// box.
						int bb = size * (r / size);
						int bc = size * (c / size);
						boolean free = true;
						for (int k = 0; k < side; k++) {
							free &= (valueAt(r, k) != i)
								& (valueAt(k, c) != i)
								& (valueAt(bb + k % size, bc + k / size) != i);
						}
						if (free) {
							addMove(moves.withValues3(r, c, i));
						}
					}
				}
			}
		}
	}

	/** Same as isFixed: the cell was given by the puzzle. */
	public boolean isGiven(int row, int col) {
		return isFixed(row, col);
	}
}
