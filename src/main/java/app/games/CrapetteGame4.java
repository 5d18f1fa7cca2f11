/*
 * Runs a 4x4 slide-and-merge tile game on PawnGroup. Board cells are slots 0 to 15, and slots 16
 * to 28 hold reserve pawns by their part-1 value, so a tile appears or vanishes when a pawn moves
 * between the board and its reserve. refresh offers only the direction actions that can slide or
 * merge something, and applyMove slides every line toward the chosen edge. After any change,
 * applyMove restores an RNG from four ints in stateBuffer, spawns one tile and stores the advanced
 * state back.
 */
package app.games;

import app.game.ChainNode;
import app.game.CellUtil;
import app.game.GameSetup;
import app.game.ObservedIntArray;
import app.game.PawnGroup;
import app.game.PersistentState;
import app.game.ReadOnlyPawnView;
import app.game.SlotGroup;
import app.game.SyncModule;
import icons.GameIcon;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.utils.IntArray;

/**
 * 4x4 sliding game where equal tiles merge.
 */
public final class CrapetteGame4 extends PawnGroup {

	/**
	 * Each row is {deltaX, deltaY, stepX, stepY} for actions A to D. Scanning walks along (deltaX,
	 * deltaY) and tiles slide the opposite way, while (stepX, stepY) moves on to the next line. So
	 * A piles tiles at x 3, B at x 0, C at y 3 and D at y 0.
	 */
	public final static int[][] DIRECTIONS = { { -1, 0, 0, 1 }, { 1, 0, 0, 1 }, { 0, -1, 1, 0 }, { 0, 1, 1, 0 } };
	public final static int[][] OFFSETS = { { 3, 0 }, { 0, 0 }, { 0, 3 }, { 0, 0 } };
	public final IntArray emptySlots = new IntArray(16);
	public RandomXS128 rng = new RandomXS128();

	public final ObservedIntArray stateBuffer;

	/**
	 * Actions for the four move directions.
	 */
	public final int foundationA, foundationB, foundationC, foundationD;
	public final SlotGroup scoreCounter;

	public CrapetteGame4(GameSetup spec) {
		// 29 is the 16 board cells plus the 13 reserve slots 16 to 28 filled below.
		super(spec, 29, 16, createModules(spec));
		// Action codes are fresh slot ids shifted by slotBinder.maxBits; applyMove tells them
		// apart by plain equality.
		int deckA = slotBinder.newSlot(), deckB = slotBinder.newSlot(), deckC = slotBinder.newSlot(), deckD = slotBinder.newSlot();
		this.foundationA = deckA << slotBinder.maxBits;
		this.foundationB = deckB << slotBinder.maxBits;
		this.foundationC = deckC << slotBinder.maxBits;
		this.foundationD = deckD << slotBinder.maxBits;
		this.stateBuffer = getModule(ObservedIntArray.class);
		this.scoreCounter = getModule(SlotGroup.class);
		for (int index = 0; index < 208; index++) {
			int index1 = CellUtil.encode(0, index & 3, index >> 4);
			ChainNode pawn = new ChainNode(index1);
			firstLayer.add(pawn, CellUtil.getPart(pawn, 1) + 16);
		}

		// For deck setup
		for (int index = 0; index < 208; index++) {
			ChainNode pawn = firstLayer.getItem(index);
			firstLayer.setValue(pawn, 0);
			firstLayer.move(pawn, CellUtil.getPart(pawn, 1) + 16);
		}

		for (int index = 0; index < 13; index++) {
			firstLayer.shuffleSlot(index + 16);
		}
		this.rng = new RandomXS128();
		this.placeRandomCard();
		this.placeRandomCard();

		// Store the random state
		long state0 = this.rng.getState(0);
		int[] buffer = this.stateBuffer.values;
		buffer[1] = (int) (state0 >> 32);
		buffer[2] = (int) state0;
		this.stateBuffer.fireChanged(1);
		this.stateBuffer.fireChanged(2);
		long state1 = this.rng.getState(1);
		buffer[3] = (int) (state1 >> 32);
		buffer[4] = (int) state1;
		this.stateBuffer.fireChanged(3);
		this.stateBuffer.fireChanged(4);
	}

	private static SyncModule[] createModules(GameSetup spec) {
		SyncModule[] modules = new SyncModule[2];
		// random state storage
		ObservedIntArray intArray = new ObservedIntArray(5);
		modules[0] = intArray;
		// slot group
		PersistentState[] persistentStates = new PersistentState[1];
		persistentStates[0] = new PersistentState(new GameIcon[] { ((KingPileGame) spec.mode).info });
		SlotGroup slotGroup = new SlotGroup(persistentStates);
		modules[1] = slotGroup;
		return modules;
	}

	@Override
	public ReadOnlyPawnView getView() {
		return new ReadOnlyPawnView(this, new CrapetteGame4(spec));
	}

	@Override
	public void applyMove(int action) {
		if (!hasChanged(action))
			return;
		super.applyMove(action);

		int groupChoice = 0;
		if (action == foundationB)
			groupChoice = 1;
		if (action == foundationC)
			groupChoice = 2;
		if (action == foundationD)
			groupChoice = 3;
		int deltaX = DIRECTIONS[groupChoice][0];
		int deltaY = DIRECTIONS[groupChoice][1];
		// isWeaponAttack records that some tile moved or merged and gates the spawn; isSameColor
		// records a merge of two part-11 tiles.
		boolean isWeaponAttack = false;
		boolean isSameColor = false;
		for (int phase = 0; phase < 4; phase++) {
			int startX = OFFSETS[groupChoice][0] + (DIRECTIONS[groupChoice][2] * phase);
			int startY = OFFSETS[groupChoice][1] + (DIRECTIONS[groupChoice][3] * phase);
			// How far back the current tile may slide
			int alignStart = 0;
			for (int searchGroup = 0; searchGroup < 4; searchGroup++) {
				ChainNode firstCard = firstLayer.slots[(4 * startY) + startX];
				if (firstCard != null) {
					int nextX = startX;
					int nextY = startY;
					boolean merged = false;
					for (int preShiftDist = 0; preShiftDist < alignStart; preShiftDist++) {
						nextX -= deltaX;
						nextY -= deltaY;
						int searchKey = (4 * nextY) + nextX;
						ChainNode secondCard = firstLayer.slots[searchKey];
						if (secondCard == null) {
							continue;
						}
						int part = CellUtil.getPart(firstCard, 1);
						// Only parts 0 to 11 merge. Both pawns return to reserve 16+p, and the
						// last pawn of reserve 16+p+1 takes the cell with value 1. Example: two
						// part-3 tiles add 8 points and leave one part-4 tile.
						if (CellUtil.getPart(secondCard, 1) == part && part < 12) {
							int awardAmount = (part + 1) * 2;
							scoreCounter.addValue(0, awardAmount, true);
							firstLayer.move(secondCard, (4 * 4) + part);
							firstLayer.move(firstCard, (4 * 4) + part);
							firstLayer.setValue(secondCard, 0);
							firstLayer.setValue(firstCard, 0);
							ChainNode migrator = firstLayer.getLast((4 * 4) + part + 1);
							firstLayer.move(migrator, searchKey);
							firstLayer.setValue(migrator, 1);
							if (part == 11) {
								isSameColor = true;
							}
							// After the increment below, the next tile may look back
							// preShiftDist+1 cells, one short of the merged cell, so a freshly
							// merged tile can't merge again in the same move.
							alignStart = preShiftDist;
							merged = true;
							isWeaponAttack = true;
						} else {
							// Steps back so the tile stops next to the blocker; with preShiftDist
							// 0 it stays on its own cell and doesn't count as a move.
							nextX += deltaX;
							nextY += deltaY;
						}
						break;
					}
					if (!merged && !(nextX == startX && nextY == startY)) {
						firstLayer.move(firstCard, (4 * nextY) + nextX);
						isWeaponAttack = true;
					}
				}
				startX += deltaX;
				startY += deltaY;
				alignStart += 1;
			}
		}
		// Spawn a new tile from the stored random state after any move
		if (isWeaponAttack) {
			// Restore the random state
			int[] buffer = this.stateBuffer.values;
			// The mask stops sign extension: a buffer[2] of -1 must add 0xFFFFFFFF, not set all 64
			// bits.
			long state0 = ((long) buffer[1] << 32) | (buffer[2] & 0xFFFFFFFFL);
			long state1 = ((long) buffer[3] << 32) | (buffer[4] & 0xFFFFFFFFL);
			this.rng.setState(state0, state1);
			this.placeRandomCard();
			// Store the random state
			state0 = this.rng.getState(0);
			buffer[1] = (int) (state0 >> 32);
			buffer[2] = (int) state0;
			this.stateBuffer.fireChanged(1);
			this.stateBuffer.fireChanged(2);
			state1 = this.rng.getState(1);
			buffer[3] = (int) (state1 >> 32);
			buffer[4] = (int) state1;
			this.stateBuffer.fireChanged(3);
			this.stateBuffer.fireChanged(4);
		}
		if (isSameColor) {
			commit(1);
		} else {
			if (!hasChanges()) {
				commit(0);
			} else {
				notifyListeners();
			}
		}
	}

	@Override
	public void resign() {
		super.resign();
		// Score deduction logic
		SlotGroup scoreCounter = this.scoreCounter;
		// Removes the whole score but at most 100: a score of 250 gives max(-100, -250) = -100 and
		// ends at 150; a score of 40 ends at 0.
		int negScore = -scoreCounter.getValue(0);
		int scoreCap = -100;
		int diff = Math.max(scoreCap, negScore);
		scoreCounter.addValue(0, diff, true);
	}

	public void placeRandomCard() {
		emptySlots.clear();
		for (int index = 0; index < 16; index++) {
			if (firstLayer.isSlotEmpty(index)) {
				emptySlots.add(index);
			}
		}
		int emptyCount = emptySlots.size;
		if (emptyCount == 0)
			return;
		int[] slotArray = emptySlots.items;
		// The Fisher-Yates shuffle draws once per empty cell, then one more draw picks part 0 or 1
		// from reserve 16 or 17. This order fixes which tile a stored state produces.
		for (int index = emptyCount - 1; index >= 0; index--) {
			int swapPos = this.rng.nextInt(index + 1);
			int temp = slotArray[index];
			slotArray[index] = slotArray[swapPos];
			slotArray[swapPos] = temp;
		}
		int targetSlot = emptySlots.first();
		ChainNode targetPawn = firstLayer.getLast((4 * 4) + this.rng.nextInt(2));
		firstLayer.move(targetPawn, targetSlot);
		firstLayer.setValue(targetPawn, 1);
	}

	@Override
	public void refresh() {
		int vGroupFlags = 0;
		for (int vGroup = 0; vGroup < 4; vGroup++) {
			int deltaX = DIRECTIONS[vGroup][0];
			int deltaY = DIRECTIONS[vGroup][1];
			boolean foundGroup = false;
			// Scans each line from its landing edge with hCard as the previous cell. An occupied
			// cell after an empty one can slide, and equal adjacent parts can merge. Example for
			// A: x 3 empty with x 2 occupied sets bit 0.
			for (int phase = 0; !foundGroup && phase < 4; phase++) {
				int startX = OFFSETS[vGroup][0] + (DIRECTIONS[vGroup][2] * phase);
				int startY = OFFSETS[vGroup][1] + (DIRECTIONS[vGroup][3] * phase);
				ChainNode hCard = null;
				for (int pStep = 0; !foundGroup && pStep < 4; pStep++) {
					ChainNode cCard = firstLayer.slots[4 * startY + startX]; // 4 is the board width.
					foundGroup |= cCard != null && hCard == null && pStep > 0;
					foundGroup |= cCard != null && hCard != null && CellUtil.getPart(cCard, 1) == CellUtil.getPart(hCard, 1);
					startX += deltaX;
					startY += deltaY;
					hCard = cCard;
				}
			}
			if (foundGroup) {
				vGroupFlags |= 1 << vGroup;
			}
		}

		// Offer each direction in which a tile can slide or merge
		if ((vGroupFlags & 1) != 0) {
			addChanged(foundationA);
		}

		if ((vGroupFlags & 2) != 0) {
			addChanged(foundationB);
		}

		if ((vGroupFlags & 4) != 0) {
			addChanged(foundationC);
		}

		if ((vGroupFlags & 8) != 0) {
			addChanged(foundationD);
		}
	}

}
