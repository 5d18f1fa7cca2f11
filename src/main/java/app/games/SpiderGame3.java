/*
 * Runs a code-breaking game on pawn slots. The constructor fills eight tableau columns with pawns
 * of one value each and fills the two stock slots with marker pawns of values 8 and 9. It then
 * draws a hidden four-pawn code into slot 1 from a shuffled pool in slot 0. refresh offers moves
 * that fill the four foundation slots row by row. applyMove scores each completed row by moving
 * stock markers into that row's waste slot, ending the game on a full match or after row 12, and
 * update copies the elapsed time into the timer module.
 */
package app.games;

import app.game.ChainNode;
import app.game.GameSetup;
import app.game.PawnGroup;
import app.game.PersistentState;
import app.game.ReadOnlyPawnView;
import app.game.SlotGroup;
import app.game.SyncModule;
import icons.GameIcon;

public final class SpiderGame3 extends PawnGroup {

	public static final int[] TABLEAU = { 2, 3, 4, 5, 6, 7, 8, 9 };
	public static final int[] FOUNDATION = { 10, 11, 12, 13 };
	public static final int[] STOCK = { 14, 15 };
	public static final int[] WASTE = { 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27 };

	public final SlotGroup timer5;

	public SpiderGame3(GameSetup setup) {
		// The single persistent slot holds the hard achievement icon when six values are in play,
		// otherwise the easy one.
		super(setup, 28, 48, new SyncModule[] { new SlotGroup(new PersistentState[] { new PersistentState(new GameIcon[] {
			6 == setup.options.getInteger(0, "n.colors")
				? ((MastermindGame) setup.mode).achievementHard
				: ((MastermindGame) setup.mode).achievementEasy }) }) });
		timer5 = getModule(SlotGroup.class);
		for (int i = 0; i < 8; i++) {
			int tp = TABLEAU[i];
			for (int j = 0; j < 48; j++) {
				// Each column i gets 48 pawns of value i, and four more of value i go to pool slot
				// 0, so the pool holds four of each of the eight values.
				firstLayer.add(new ChainNode(i), tp);
			}
			for (int j = 0; j < 4; j++) {
				firstLayer.add(new ChainNode(i), 0);
			}
		}
		for (int i = 0; i < 48; i++) {
			firstLayer.add(new ChainNode(8), STOCK[0]);
			firstLayer.add(new ChainNode(9), STOCK[1]);
		}
		// Pawns found on a foundation go back to the column named by their value, and pawns on a
		// waste slot go back to stock 0 or 1 by value minus 8.
		for (int i = 0; i < 4; i++) {
			int fn = FOUNDATION[i];
			ChainNode pawn = firstLayer.slots[fn];
			while (pawn != null) {
				ChainNode link = pawn.prev;
				firstLayer.move(pawn, TABLEAU[pawn.value]);
				pawn = link;
			}
		}
		for (int i = 0; i < 12; i++) {
			int w = WASTE[i];
			ChainNode pawn = firstLayer.slots[w];
			while (pawn != null) {
				ChainNode link = pawn.prev;
				firstLayer.move(pawn, STOCK[pawn.value - 8]);
				pawn = link;
			}
		}
		if (!firstLayer.isSlotEmpty(1)) {
			firstLayer.relocate(firstLayer.getLast(1), 0, null);
		}
		firstLayer.shuffleSlot(0);
		int distinctrank = setup.options.getInteger(0, "n.colors");
		ChainNode cursor = firstLayer.slots[0];
		// Walking down from the top of the shuffled pool, only values below n.colors are taken
		// until slot 1 holds four; with four colors, values 4 to 7 are skipped.
		while (firstLayer.slotSize(1) < 4) {
			ChainNode backward = cursor.prev;
			if (cursor.value < distinctrank) {
				firstLayer.move(cursor, 1);
			}
			cursor = backward;
		}
	}

	public static boolean isTableauCard(int slot) {
		return TABLEAU[0] <= slot && slot <= TABLEAU[7];
	}

	@Override
	public ReadOnlyPawnView getView() {
		return new ReadOnlyPawnView(this, new SpiderGame3(spec));
	}

	@Override
	public void applyMove(int move) {
		super.applyMove(move);
		int slot = slotView.getTarget(move);
		boolean allEqual = true;
		int i = 0;
		int value = firstLayer.slotSize(slot);
		// A row is complete when all four foundations have the height of the slot just played to;
		// that height, 1 to 12, is the row number and selects WASTE[value - 1].
		while (allEqual && i < 4) {
			allEqual &= firstLayer.slotSize(FOUNDATION[i]) == value;
			i++;
		}
		if (allEqual) {
			int s = 0;
			for (int j = 0; j < 4; j++) {
				// First pass: a foundation top equal to the code pawn at the same position moves a
				// stock 0 marker and sets bit j in s.
				if (firstLayer.slots[FOUNDATION[j]].value == firstLayer.getAt(1, j).value) {
					firstLayer.move(firstLayer.slots[STOCK[0]], WASTE[value - 1]);
					s |= (1 << j);
				}
			}
			if (s == 0xf) {
				timer5.addValue(0, 0, true);
				endGame(1);
				return;
			}
			// Second pass counts value-only matches; d starts with the exact positions so no code
			// pawn is used twice, e.g. code 1,2,3,4 against row 2,1,5,4 gives one exact and two
			// value matches.
			int d = s;
			for (int j = 0; j < 4; j++) {
				if ((1 << j & s) != 0) {
					continue;
				}
				for (int k = 0; k < 4; k++) {
					if ((1 << k & d) != 0) {
						continue;
					}
					if (firstLayer.slots[FOUNDATION[j]].value == firstLayer.getAt(1, k).value) {
						firstLayer.move(firstLayer.slots[STOCK[1]], WASTE[value - 1]);
						d |= (1 << k);
						break;
					}
				}
			}
			if (value == 12) {
				endGame(0);
				return;
			}
		}
		// The early returns after endGame skip this notification.
		notifyListeners();
	}

	@Override
	public void update(float dt) {
		super.update(dt);
		if (!hasStage()) {
			int ms = (int) (timer * 1000);
			// The elapsed time is written, in whole milliseconds, only while no stage is present.
			timer5.setValue(0, ms, false);
		}
	}

	@Override
	public void refresh() {
		int maxm = spec.options.getInteger(0, "n.colors");
		int maxh = -1;
		for (int i = 0; i < 4; i++) {
			int s = firstLayer.slotSize(FOUNDATION[i]);
			if (maxh >= s) {
				continue;
			}
			maxh = s;
		}
		// m marks foundations below the tallest; if any are, the mask is inverted so that set bits
		// mark foundations already at row height, e.g. heights 3,3,2,2 give 0b1100, and then bits
		// 0 and 1 are set.
		int m = 0;
		for (int i = 0; i < 4; i++) {
			if (firstLayer.slotSize(FOUNDATION[i]) < maxh) {
				m |= (1 << i);
			}
		}
		if (m != 0) {
			m ^= 0xffffffff;
		}
		for (int i = 0; i < 4; i++) {
			// A foundation at row height may pass its top pawn to any shorter foundation or back
			// to its own column; otherwise it accepts the top of each of the first n.colors
			// columns.
			if ((1 << i & m) != 0) {
				ChainNode p = firstLayer.slots[FOUNDATION[i]];
				for (int j = 0; j < 4; j++) {
					if ((1 << j & m) == 0) {
						addPawn(p, FOUNDATION[j]);
					}
				}
				addPawn(p, TABLEAU[p.value]);
			} else {
				for (int k = 0; k < maxm; k++) {
					addPawn(firstLayer.slots[TABLEAU[k]], FOUNDATION[i]);
				}
			}
		}
	}
}
