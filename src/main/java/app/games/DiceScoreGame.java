/*
 * Plays a five-by-five card grid whose next card waits in slot 25. refresh offers to place that
 * card in each empty cell; under the "shuffle" option it also offers moving a placed card to an
 * empty cell or swapping two placed cards. applyMove rescores the five rows and five columns as
 * poker hands after every move. It ends the game once cells 0 to 24 are all filled, committing 1
 * only if the total reaches targetScore. mapIndex turns a swap back into its first child move.
 */
package app.games;

import app.game.CellUtil;
import app.game.ChainNode;
import app.game.CompositeAction;
import app.game.GameSetup;
import app.game.PackedSlotMap;
import app.game.PawnGroup;
import app.game.Pile;
import app.game.ReadOnlyPawnView;
import app.game.SlotGroup;
import com.badlogic.gdx.utils.IntArray;
import icons.GameIcon;

public final class DiceScoreGame extends PawnGroup {
	/**
	 * Row 0 holds the default points and row 1 is used when "american.scoring" is set; each row is
	 * indexed by the rank 0 to 9 that scoreHand returns.
	 */
	public final int[][] SCORE_TABLE = {{
			0, // none
			1, // one pair
			3, // two pairs
			6, // three of a kind
			12, // straight
			5, // flush
			10, // three of a kind and a pair
			16, // four of a kind
			30, // straight flush
			30, // royal flush
		},
		{
			0, // none
			2, // one pair
			5, // two pairs
			10, // three of a kind
			15, // straight
			20, // flush
			25, // three of a kind and a pair
			50, // four of a kind
			75, // straight flush
			100, // royal flush
	}};
	/**
	 * Entries 0 to 4 are the grid rows and entries 5 to 9 the columns, as slot numbers 0 to 24.
	 */
	public final int[][] SCORE_LINES = {
		{ 0, 1, 2, 3, 4 },
		{ 5, 6, 7, 8, 9 },
		{ 10, 11, 12, 13, 14 },
		{ 15, 16, 17, 18, 19 },
		{ 20, 21, 22, 23, 24 },

		{ 0, 5, 10, 15, 20 },
		{ 1, 6, 11, 16, 21 },
		{ 2, 7, 12, 17, 22 },
		{ 3, 8, 13, 18, 23 },
		{ 4, 9, 14, 19, 24 },
	};
	/**
	 * Scratch space reused by every scoreHand call, so its contents mean something only within one
	 * call.
	 */
	public final IntArray sortBuffer = new IntArray();
	
	public final SlotGroup scoreCounter;
	public final CompositeAction handHints;
	/** The cards map (= firstLayer), as the board reads it. */
	public final PackedSlotMap syncState = firstLayer;
	public DiceScoreGame(GameSetup setup) {
		super(setup, 26, 52, new SlotGroup(1, scoringIcon(setup)));
		scoreCounter = getModule(SlotGroup.class);
		handHints = new CompositeAction(slotBinder, 625+1);
		new Pile(slotBinder, firstLayer, 1, 2);
		// Slot 25 is shuffled and its node gets value 1 while every item starts at 0; applyMove
		// sets it again after each placement.
		CellUtil.fillSlots(0, firstLayer, 0, 25);
		firstLayer.shuffleSlot(25);
		for (int i = 0; i < firstLayer.items.size; i++)
			firstLayer.setValue(firstLayer.getItem(i), 0);
		firstLayer.setValue(firstLayer.slots[25], 1);
	}
	@Override
	public final ReadOnlyPawnView getView() {
		return new ReadOnlyPawnView(this, new DiceScoreGame(setup));
	}
	@Override
	public final void applyMove(int index) {
		super.applyMove(index);
		int answer = 0;
		for (int line = 0; line < 10; line++) {
			answer += scoreLine(line);
		}
		SlotGroup scoreCounter = this.scoreCounter;
		scoreCounter.setValue(0, answer, false);
		boolean gameOver = true;
		// The game is over only when none of the 25 grid cells is empty.
		for (int i = 0; i < 25; i++) {
			if (firstLayer.isSlotEmpty(i)) {
				gameOver = false;
				break;
			}
		}
		if (gameOver) {
			SlotGroup scoreCounter2 = this.scoreCounter;
			scoreCounter2.addValue(0, 0, true);
			// Result 1 when the total meets the option-dependent target, otherwise 0.
			commit(answer >= targetScore() ? 1 : 0);
			return;
		}
		if (CellUtil.isPlayable(firstLayer.slots[25]))
			this.firstLayer.setValue(firstLayer.slots[25], 1);
		setDirty(true);
	}
	@Override
	public final int mapIndex(int index) {
		// A swap is stored as a composite, and it resolves to the first of its two child moves.
		return handHints.isActive(index) ? handHints.childrenOf(index).first() : index;
	}
	public final int scoreHand(ChainNode card1, ChainNode card2, ChainNode card3, ChainNode card4, ChainNode card5) {
		// Empty cells get distinct values 20 to 24 and suit 10, which keeps them out of the 0 to
		// 12 counting loop so they never form pairs.
		int valA = (card1 == null ? 20 : CellUtil.value(card1, 0));
		int colorA = (card1 == null ? 10 : CellUtil.suit(card1));
		int valB = (card2 == null ? 21 : CellUtil.value(card2, 0));
		int colorB = (card2 == null ? 10 : CellUtil.suit(card2));
		int valC = (card3 == null ? 22 : CellUtil.value(card3, 0));
		int colorC = (card3 == null ? 10 : CellUtil.suit(card3));
		int valD = (card4 == null ? 23 : CellUtil.value(card4, 0));
		int colorD = (card4 == null ? 10 : CellUtil.suit(card4));
		int valE = (card5 == null ? 24 : CellUtil.value(card5, 0));
		int colorE = (card5 == null ? 10 : CellUtil.suit(card5));
		boolean flush = false;
		boolean straight = false;
		boolean royal = false;
		// Flush and straight are only tested on a full line of five cards.
		if (card1 != null && card2 != null && card3 != null && card4 != null && card5 != null) {
			flush = colorA == colorB && colorA == colorC && colorA == colorD
					&& colorA == colorE;
			sortBuffer.clear();
			sortBuffer.addAll(valA, valB, valC, valD, valE);
			sortBuffer.sort();
			// A straight needs the sorted values to be consecutive, such as 8, 9, 10, 11, 12;
			// royal also needs the top value to be 12, and it is judged only on the first value
			// set.
			straight = sortBuffer.items[0] == sortBuffer.items[1] - 1 && sortBuffer.items[0] == sortBuffer.items[2] - 2
					&& sortBuffer.items[0] == sortBuffer.items[3] - 3
					&& sortBuffer.items[0] == sortBuffer.items[4] - 4;
			royal = straight && sortBuffer.items[4] == 12;
			// a straight may also be formed with the alternative card values
			valA = CellUtil.value(card1, 1);
			valB = CellUtil.value(card2, 1);
			valC = CellUtil.value(card3, 1);
			valD = CellUtil.value(card4, 1);
			valE = CellUtil.value(card5, 1);
			sortBuffer.clear();
			sortBuffer.addAll(valA, valB, valC, valD, valE);
			sortBuffer.sort();
			straight |= sortBuffer.items[0] == sortBuffer.items[1] - 1 && sortBuffer.items[0] == sortBuffer.items[2] - 2
					&& sortBuffer.items[0] == sortBuffer.items[3] - 3
					&& sortBuffer.items[0] == sortBuffer.items[4] - 4;
		}
		int pairs = 0;
		int triples = 0;
		int quads = 0;
		for (int i = 0; i <= 12; i++) {
			int count = 0;
			if (valA == i) count++;
			if (valB == i) count++;
			if (valC == i) count++;
			if (valD == i) count++;
			if (valE == i) count++;
			// A full house shows up as one triple plus one pair; four of a kind counts only as a
			// quad, never as two pairs.
			pairs += count == 2 ? 1 : 0;
			triples += count == 3 ? 1 : 0;
			quads += count == 4 ? 1 : 0;
		}
		// The checks run from the highest rank down, so the first match wins.
		if (flush && royal) return 9; // royal flush
		if (flush && straight) return 8; // straight flush
		if (quads == 1) return 7; // four of a kind
		if (triples == 1 && pairs == 1) return 6; // three of a kind and a pair
		if (flush) return 5; // flush
		if (straight) return 4; // straight
		if (triples == 1) return 3; // three of a kind
		if (pairs == 2) return 2; // two pairs
		if (pairs == 1) return 1; // one pair
		return 0; // nothing
	}
	public final int scoreLine(int index) {
		ChainNode card1 = firstLayer.slots[SCORE_LINES[index][0]];
		ChainNode card2 = firstLayer.slots[SCORE_LINES[index][1]];
		ChainNode card3 = firstLayer.slots[SCORE_LINES[index][2]];
		ChainNode card4 = firstLayer.slots[SCORE_LINES[index][3]];
		ChainNode card5 = firstLayer.slots[SCORE_LINES[index][4]];
		// Picks the points row from the "american.scoring" option and reads it at the hand's rank.
		return SCORE_TABLE[setup.options.getBoolean("american.scoring", false) ? 1 : 0]
				[scoreHand(card1, card2, card3, card4, card5)];
	}
	public final int targetScore() {
		// The four option combinations give 310 for american with shuffle, 200 for american, 120
		// for shuffle and 70 otherwise.
		return setup.options.getBoolean("american.scoring", false) ? 
				setup.options.getBoolean("shuffle", false) ? 310 : 200 : setup.options.getBoolean("shuffle", false) ? 120 : 70;
	}
	private static GameIcon scoringIcon(GameSetup setup) {
		// Requires setup.mode to be a PokerSolitaire, or the cast fails.
		final PokerSolitaire mode = (PokerSolitaire)setup.mode;
		return setup.options.getBoolean("american.scoring", false) ? 
				setup.options.getBoolean("shuffle", false) ? mode.shuffleAmericanPokerInfo : mode.americanPokerInfo :
					setup.options.getBoolean("shuffle", false) ? mode.shufflePokerInfo : mode.pokerInfo;
	}
	@Override
	public final void refresh() {
		handHints.reset();
		ChainNode card = firstLayer.slots[25];
		flush();
		int num = 0;
		for (int i = 0; i < 25; i++) {
			ChainNode cell = firstLayer.slots[i];
			if (cell == null) {
				// Placements are inserted at the front block of changed in cell order, ahead of
				// the swaps that addChanged appends.
				changed.insert(num, slotView.computeFor(card, i, false));
				num++;
				continue;
			}
			if (setup.options.getBoolean("shuffle", false)) {
				for (int j = 0; j < 25; j++) {
					if (i == j)
						continue;
					ChainNode cell2 = firstLayer.slots[j];
					if (cell2 == null) {
						changed.insert(num, slotView.computeFor(cell, j, false));
						num++;
						continue;
					}
					// swapping two placed cards is one composite action
					if (j > i) {
						int h = handHints.newEmpty();
						handHints.childrenOf(h).add(slotView.computeFor(cell, j, false));
						handHints.childrenOf(h).add(slotView.computeFor(cell2, i, false));
						addChanged(h);
					}
				}
			}
		}
	}
}
