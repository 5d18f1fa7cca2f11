/*
 * Runs a pairs-matching game on a grid whose size comes from the "board.size" option, with slot 56
 * holding every card not on the board. The constructor deals a random subset of pairs into slots 0
 * onward. refresh offers single flips of playable cards until two are selected, and then offers
 * only hintAction. A second flip records an attempt for the seat, scores a match or passes the
 * turn on a miss. hintAction then removes a matched pair, or resets a missed one to value 0, and
 * ends the game when the board is empty.
 */
package app.games;

import app.game.CellUtil;
import app.game.ChainNode;
import app.game.GameSetup;
import app.game.ObservedIntArray;
import app.game.PawnGroup;
import app.game.Pile;
import app.game.ReadOnlyPawnView;
import app.game.SlotGroup;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import util.Random2;

public final class MemoryGame2 extends PawnGroup {
	/**
	 * Width and height per option value; the largest, 7 by 8, uses 56 cells, so board slots never
	 * reach 56.
	 */
	public static final int[][] BOARD_SIZES = {
		{ 3, 4 },
		{ 4, 5 },
		{ 5, 6 },
		{ 6, 7 },
		{ 7, 8 }
	};
	public final int boardWidth, boardHeight;
	
	public final Pile hintHelper;
	public final int hintAction;
	public ChainNode firstFlipped = null;
	public ChainNode secondFlipped = null;
	
	public final SlotGroup scoreboard;
	public final ObservedIntArray pairStats;
	
	public MemoryGame2(GameSetup setup) {
		super(setup, 57, 64, new ObservedIntArray(8), new SlotGroup(setup.seats.size, Random2.create()));
		hintHelper = new Pile(slotBinder, firstLayer, 2);
		// The index of the resolve move, made from a fresh binder slot shifted left by maxBits.
		hintAction = slotBinder.newSlot() << slotBinder.maxBits;
		for (int i = 0; i < 64; i++) {
			// Nodes 2k and 2k+1 are built with the same encoded value, which makes them pair k.
			firstLayer.add(new ChainNode(CellUtil.encode(1, 0, 0, i / 2)), 56);
		}
		pairStats = getModule(ObservedIntArray.class);
		scoreboard = getModule(SlotGroup.class);
		boardWidth = BOARD_SIZES[setup.options.getInteger(0, "board.size")][0];
		boardHeight = BOARD_SIZES[setup.options.getInteger(0, "board.size")][1];
		int pairsCount = boardWidth * boardHeight / 2;
		for (int i = 0; i < 64; i++) {
			firstLayer.move(firstLayer.getItem(i), 0);
		}
		for (int i = 0; i < 64; i++) {
			firstLayer.move(firstLayer.getItem(i), 56);
			firstLayer.setValue(firstLayer.getItem(i), 0);
		}
		// pick random pairs and deal them shuffled onto the board
		IntArray indexes = new IntArray(32);
		// With "board.size" 1 the board is 4 by 5, so the first 10 of the 32 shuffled pair numbers
		// are dealt, both cards of each.
		for (int i = 0; i < 32; i++) {
			indexes.add(i);
		}
		indexes.shuffle();
		Array<ChainNode> cards = new Array(boardWidth*boardHeight);
		for (int i = 0; i < pairsCount; i++) {
			cards.add(firstLayer.getPacked(firstLayer.packIndex(56, indexes.get(i) * 2)));
			cards.add(firstLayer.getPacked(firstLayer.packIndex(56, indexes.get(i) * 2 + 1)));
		}
		cards.shuffle();
		for (int i = 0; i < boardWidth*boardHeight; i++) {
			firstLayer.move(cards.get(i), i);
		}
	}
	@Override
	public final ReadOnlyPawnView getView() {
		return new ReadOnlyPawnView(this, new MemoryGame2(setup));
	}
	@Override
	public final void applyMove(int index) {
		super.applyMove(index);
		setDirty(false);
		if (index == hintAction) {
			findFlipped();
			// Two cards match when their slot fields are equal, and the pair then leaves the board
			// for slot 56.
			if (firstFlipped.slot == secondFlipped.slot) {
				firstLayer.move(firstFlipped, 56);
				firstLayer.move(secondFlipped, 56);
				boolean gameOver = true;
				for (int i = 0; i < boardWidth*boardHeight; i++) {
					if (firstLayer.slots[i] != null) {
						gameOver = false;
						break;
					}
				}
				if (gameOver) {
					SlotGroup scoreboard = this.scoreboard;
					// The game result is the seat that pickBest chooses from the scoreboard.
					int seat = scoreboard.pickBest(true);
					commit(seat);
					return;
				}
			} else {
				firstLayer.setValue(firstFlipped, 0);
				firstLayer.setValue(secondFlipped, 0);
			}
			firstFlipped = null;
			secondFlipped = null;
		} else {
			findFlipped();
			if (secondFlipped != null) {
				// Every completed pair of flips is counted for the active seat, and it comes from
				// the lowest set bit of activeMask.
				pairStats.add(Integer.numberOfTrailingZeros(activeMask), 1);
				if (firstFlipped.slot == secondFlipped.slot) {
					SlotGroup scoreboard2 = this.scoreboard;
					int seat = Integer.numberOfTrailingZeros(activeMask);
					scoreboard2.addValue(seat, 1, true);
				} else {
					// Only a miss passes the turn, so a seat that finds a match flips again.
					advance();
				}
			}
		}
		notifyListeners();
	}
	public final void findFlipped() {
		// Scans the board in slot order, taking the first selected card as firstFlipped; any later
		// ones overwrite secondFlipped, so the last one wins.
		firstFlipped = secondFlipped = null;
		for (int i = 0; i < boardWidth*boardHeight; i++) {
			ChainNode cell = firstLayer.slots[i];
			if (cell != null && CellUtil.isSelected(cell)) {
				if (firstFlipped == null)
					firstFlipped = cell;
				else
					secondFlipped = cell;
			}
		}
	}
	@Override
	public final void refresh() {
		findFlipped();
		if (secondFlipped == null) {
			for (int i = 0; i < boardWidth*boardHeight; i++) {
				ChainNode cell = firstLayer.slots[i];
				if (cell == null)
					continue;
				if (CellUtil.isPlayable(cell))
					addChanged(hintHelper.encodeFor(cell, 1));
			}
		} else {
			addChanged(hintAction);
		}
	}
}
