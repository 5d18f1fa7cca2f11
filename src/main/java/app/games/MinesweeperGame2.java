/*
 * Keeps Minesweeper rules on SyncState. Each entry of cells holds its adjacent-bomb count in the
 * low four bits, where 15 means a bomb; hasMark reads bit 0x10 and isFlagged reads bit 0x20. The
 * constructor puts bombs on the first n.mines entries of a shuffled index list and counts them
 * into neighbours. refresh offers both explorer actions for each cell without bit 0x20. The first
 * flagExplorer move made while no cell has that bit may relocate bombs through moveBomb, and
 * update copies the timer into timer8.
 */
package app.games;

import app.game.BitLayout;
import app.game.GameSetup;
import app.game.ObservedIntArray;
import app.game.ReadOnlyPawnView;
import app.game.SlotGroup;
import app.game.SyncModule;
import app.game.SyncState;
import app.game.Game;
import app.game.PlayerProfile;
import util.Random2;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

/**
 * Minesweeper Game Logic
 *
 */
public final class MinesweeperGame2 extends SyncState {

	/**
	 * The set is symmetric, so moveBomb, which applies each pair to the other axis, still reaches
	 * all eight neighbours.
	 */
	public static final int[][] NEIGHBOUR_OFFSETS = {
			{ -1, -1 }, { -1, 0 }, { -1, 1 },
			{ 0, -1 }, { 0, 1 },
			{ 1, -1 }, { 1, 0 }, { 1, 1 }
	};

	public final ObservedIntArray cells;
	public final SlotGroup timer8;
	public final BitLayout moves;
	public final Explorer revealExplorer;
	public final Explorer flagExplorer;
	public final int width, height;

	public MinesweeperGame2(GameSetup spec) {
		super(spec, createModules(spec));
		this.width = spec.options.getInteger(0, "width");
		this.height = spec.options.getInteger(0, "height");
		this.cells = getModule(ObservedIntArray.class);
		this.timer8 = getModule(SlotGroup.class);
		this.moves = new BitLayout();

		this.revealExplorer = new Explorer(this, moves, 1);
		this.flagExplorer = new Explorer(this, moves, 0);

		final int total = width * height;
		final IntArray hMap = new IntArray(total);
		for (int a = 0; a < total; ++a)
			hMap.add(a);
		hMap.shuffle();
		final int bNum = spec.options.getInteger(0, "n.mines");
		for (int a = 0; a < bNum; ++a) {
			final int k = hMap.get(a);
			final int j = k / width;
			final int i = k % width;

			// A bomb overwrites its own count with 15, and neighbours that are already bombs
			// aren't incremented.
			cells.setIfChanged(k, 15); // 15 is a bomb
			for (int b = 0; b < NEIGHBOUR_OFFSETS.length; ++b) {
				final int ni = NEIGHBOUR_OFFSETS[b][0] + i;
				final int nj = NEIGHBOUR_OFFSETS[b][1] + j;
				if (!inBounds(nj, ni))
					continue;
				final int nk = index(nj, ni);
				if (cells.values[nk] != 15)
					cells.increment(nk);
			}
		}
	}

	private static SyncModule[] createModules(GameSetup spec) {
		final SyncModule[] modules = new SyncModule[2];

		// Custom scores
		final int width = spec.options.getInteger(0, "width");
		final int height = spec.options.getInteger(0, "height");
		final int mines = spec.options.getInteger(0, "n.mines");
		final Array<PlayerProfile> seats = spec.seats;
		final Game mode = spec.mode;
		// The three presets, 9x9 with 10 mines, 16x16 with 40 and 22x22 with 99, use the matching
		// table of the mode, which must be a MinesweeperGame; other sizes use Random2.create().
		final SlotGroup timeScoreValue = (width == 9 && height == 9 && mines == 10)
				? new SlotGroup(seats.size, ((MinesweeperGame) mode).beginnerScores)
				: (width == 16 && height == 16 && mines == 40)
						? new SlotGroup(seats.size, ((MinesweeperGame) mode).intermediateScores)
						: (width == 22 && height == 22 && mines == 99)
								? new SlotGroup(seats.size, ((MinesweeperGame) mode).expertScores)
								: new SlotGroup(seats.size, Random2.create());
		modules[0] = timeScoreValue;

		// cell states
		final ObservedIntArray gridData = new ObservedIntArray(
				spec.options.getInteger(0, "width") * spec.options.getInteger(0, "height"));
		modules[1] = gridData;

		return modules;
	}

	@Override
	public ReadOnlyPawnView getView() {
		return new ReadOnlyPawnView(this, new MinesweeperGame2(spec));
	}

	@Override
	public void applyMove(int move) {
		// Handling of the first click so that the first move is never on a bomb
		if (flagExplorer.isActive(move)) {
			int k = 0;
			for (int a = 0, total = width * height; a < total; ++a) {
				if ((cells.values[a] & 0x20) != 0)
					k++;
			}
			if (k == 0) {
				final int j = flagExplorer.extract(move, 0);
				final int i = flagExplorer.extract(move, 1);
				if (spec.options.getBoolean("fast.start", false)) {
					final int i0 = index(j, i);
					// With fast.start, a clicked cell holding a bomb or a nonzero count sends
					// every bomb of its 3x3 block to a random bomb-free cell outside the block.
					// Entry b 8 is the clicked cell itself. The clicked cell then ends with count
					// 0 and no bomb.
					if ((cells.values[i0] & 0xF) != 0) {
						Gdx.app.log("Minesweeper", "Fast start cleaning up the initial area from bomb and neighbours.");
						for (int b = 0; b < 9; ++b) {
							final int ni, nj;
							if (b < 8) {
								ni = NEIGHBOUR_OFFSETS[b][0] + i;
								nj = NEIGHBOUR_OFFSETS[b][1] + j;
							} else {
								ni = i;
								nj = j;
							}

							if (!inBounds(nj, ni))
								continue;
							if (!hasBomb(nj, ni))
								continue;

							// Pick a random cell neither on bomb nor clicked and neighbours.
							int bj, bi;
							do {
								bj = MathUtils.random(height - 1);
								bi = MathUtils.random(width - 1);
							} while ((j - 1 <= bj && bj <= j + 1) && (i - 1 <= bi && bi <= i + 1) || hasBomb(bj, bi));

							moveBomb(nj, ni, bj, bi);

						}
					}
				} else {
					// Without fast.start, only a bomb on the clicked cell moves, to any other
					// bomb-free cell.
					if (hasBomb(j, i)) {
						Gdx.app.log("Minesweeper", "Bomb moved since it was played on first explore move.");

						// Pick a random cell neither on bomb nor clicked.
						int bj, bi;
						do {
							bj = MathUtils.random(height - 1);
							bi = MathUtils.random(width - 1);
						} while ((bj == j && bi == i) || hasBomb(bj, bi));

						moveBomb(j, i, bj, bi);

					}
				}
			}
		}
		super.applyMove(move);
		moves.clearSlotAt(move);
	}

	@Override
	public void resign() {
		super.resign();
		update(10);
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		if (hasStage())
			return;
		// Truncated to an int: a timer of 12.3456 is stored as 12345.
		int totalTime = (int) (timer * 1000);
		timer8.setValue(0, totalTime, false);
	}

	@Override
	public void refresh() {
		for (int k = 0; k < width * height; ++k) {
			if ((cells.values[k] & 0x20) != 0)
				continue;
			final int i = k / width;
			final int j = k % width;
			addChanged(revealExplorer.withValue(i, j));
			addChanged(flagExplorer.withValue(i, j));
		}
	}

	/**
	 * Row-major layout: i is the row, below height, and j is the column, below width.
	 */
	public int index(int i, int j) {
		return width * i + j;
	}

	/**
	 * x is checked against height and y against width, so callers pass (row, column).
	 */
	public boolean inBounds(int x, int y) {
		return 0 <= y && y < this.width && 0 <= x && x < this.height;
	}

	public boolean hasBomb(int i, int j) {
		final int key = index(i, j);
		return (cells.values[key] & 0xF) == 15;
	}

	public boolean hasMark(int i, int j) {
		final int key = index(i, j);
		return (cells.values[key] & 0x10) != 0;
	}

	public boolean isFlagged(int i, int j) {
		final int key = index(i, j);
		return (cells.values[key] & 0x20) != 0;
	}

	/**
	 * Non-bomb neighbours of the old cell lose one, and the old cell's whole value, higher bits
	 * included, becomes the count of bombs still around it. The new cell's low bits become 15, and
	 * its non-bomb neighbours gain one. Example: a moved bomb with two bomb neighbours leaves a
	 * cell showing 2.
	 */
	public void moveBomb(int i, int j, int bi, int bj) {
		// Moving the bomb updates neighbours and
		// set new value for the old cell.
		int nbombs = 0;
		for (int k = 0; k < 8; ++k) {
			final int nj = NEIGHBOUR_OFFSETS[k][0] + j;
			final int ni = NEIGHBOUR_OFFSETS[k][1] + i;
			if (!inBounds(ni, nj))
				continue;
			final int nk = index(ni, nj);
			final int[] values = cells.values;
			if ((values[nk] & 0xF) != 15) {
				values[nk]--;
				cells.fireChanged(nk);
			} else
				nbombs++;
		}
		// Update old value of the bomb
		final int k_old = index(i, j);
		cells.setIfChanged(k_old, nbombs);
		// Update new neighbour values
		final int new_k = index(bi, bj);
		// OR keeps the cell's higher bits while setting its low four bits to 15.
		cells.setIfChanged(new_k, cells.values[new_k] | 0xf);
		for (int k = 0; k < 8; ++k) {
			final int nj = NEIGHBOUR_OFFSETS[k][0] + bj;
			final int ni = NEIGHBOUR_OFFSETS[k][1] + bi;
			if (!inBounds(ni, nj))
				continue;
			final int nk = index(ni, nj);
			if ((cells.values[nk] & 0xF) != 15)
				cells.increment(nk);
		}
	}

}
