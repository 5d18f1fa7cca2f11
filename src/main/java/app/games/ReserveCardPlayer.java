package app.games;

import app.game.CellUtil;
import app.game.ChainNode;
import app.game.FieldSlot;
import app.game.GameSetup;
import app.game.ObservedIntArray;
import app.game.PackedSlotMap;
import app.game.PawnGroup;
import app.game.Pile;
import app.game.ReadOnlyPawnView;
import app.game.SlotGroup;
import util.Random2;

/** A card game in which cards are built down in alternating colours onto shared piles. */
public final class ReserveCardPlayer extends PawnGroup {
	/** Hand pile of each seat. */
	public static final int[] FIRST_GROUP = {0, 1, 2, 3};
	/** Piles that only a king may start. */
	public static final int[] SECOND_GROUP = {4, 5, 6, 7};
	/** Piles dealt at the start; any card but a king may start them. */
	public static final int[] THIRD_GROUP = {8, 9, 10, 11};

	public final int winSlot;
	public final int loseSlot;
	public final int[] reserveOrder;
	public final SlotGroup tracker;
	/** Hand pile of each seat, as the AI reads it. */
	public static final int[] playerSlots = FIRST_GROUP;
	/** The piles (slotMap), as the AI reads them. */
	public final PackedSlotMap slots;
	/** The card moves (slotView). */
	public final KingsCornerMoves codec;
	/** The end-of-turn move (winSlot): the seat draws a card and the turn passes. */
	public final int skipMove;

	public ReserveCardPlayer(GameSetup setup) {
		// Slots 0 to 11 are the piles and 12 is the stock.
		super(setup, 13, 52, new ObservedIntArray(1), new SlotGroup(setup.seats.size, Random2.create()));
		// generateMoves reorders this copy, and the new order is kept between calls.
		reserveOrder = new int[] {THIRD_GROUP[0], THIRD_GROUP[1], THIRD_GROUP[2], THIRD_GROUP[3]};
		FieldSlot winAction = new EndTurnAction(this, layout, 0),
				loseAction = new EndTurnAction(this, layout, 1);
		this.winSlot = winAction.newEmpty();
		this.loseSlot = loseAction.newEmpty();
		this.tracker = getValueModule();
		this.slots = slotMap;
		this.codec = (KingsCornerMoves) slotView;
		this.skipMove = winSlot;
		CellUtil.createCards(0, slotMap, 0, 12);
		getModule(ObservedIntArray.class).setIfChanged(0, 0);
		setup();
	}

	@Override public final Pile createView() {
		return new KingsCornerMoves(this);
	}
	@Override public final ReadOnlyPawnView getView() {
		return new ReadOnlyPawnView(this, new ReserveCardPlayer(spec));
	}

	/** Score of the cards left in a seat's hand: ten per king, one for any other card. */
	public final int countSlot(int seat) {
		ChainNode card = slotMap.slots[FIRST_GROUP[seat]];
		int score = 0;
		while (card != null) {
			score += CellUtil.getRank(card, 1) == 12 ? 10: 1;
			card = card.prev;
		}
		return score;
	}
	/** Cards left in a seat's hand. */
	public final int remaining(int seat) {
		return slotMap.slotSize(FIRST_GROUP[seat]);
	}
	/** Brings the open moves up to date. */
	public final void refreshMoves() {
		flush();
	}
	/** Offers a move. */
	public final void markMove(int move) {
		addChanged(move);
	}
	public final void setup() {
		// Every pile goes back to the stock before the shuffle.
		for (int pile = 0; pile < 12; pile++)
			slotMap.moveFirst(pile, 12);
		slotMap.shuffleSlot(12);
		slotMap.resetSlot(12);
		// deal seven cards to each hand
		for (int seat = 0; seat < spec.seats.size; seat++) {
			// The stock shrinks by seven on each pass, so the position is recomputed from its
			// current size.
			slotMap.relocate(slotMap.getAt(12, slotMap.slotSize(12) - 7), FIRST_GROUP[seat], null);
		}
		for (int pile = 0; pile < 4; pile++) {
			int relocSlot = THIRD_GROUP[pile];
			ChainNode top = slotMap.slots[12];
			slotMap.move(top, relocSlot);
			slotMap.setValue(slotMap.slots[relocSlot], 1);
		}
		// Counter 0 holds the seat that starts the next deal. With three seats and a stored 2,
		// this deal starts at seat 2 and the next at seat 0.
		int starter = getModule(ObservedIntArray.class).values[0];
		getModule(ObservedIntArray.class).setIfChanged(0, (starter + 1) % spec.seats.size);
		activeMask = 1 << starter;
	}
	@Override public final void refresh() {
		int player = Integer.numberOfTrailingZeros(activeMask);
		// A seat with an empty hand gets loseSlot as its only move.
		if (slotMap.isSlotEmpty(FIRST_GROUP[player])) {
			addChanged(loseSlot);
			return;
		}
		// empty piles move towards the end of the order
		int swapLeft = 3, swapRight = 0;
		// Only entries 0 to 2 are tested. Entry 3 changes only when it is swapped with an empty
		// one.
		while (swapRight < 3) {
			if (slotMap.isSlotEmpty(reserveOrder[swapRight])) {
				int temp = reserveOrder[swapLeft];
				reserveOrder[swapLeft] = reserveOrder[swapRight];
				reserveOrder[swapRight] = temp;
				swapLeft--;
			}
			swapRight++;
		}
		for (int target = 0; target < 8; target++) {
			// Targets 0 to 3 are the king piles (page 1). Targets 4 to 7 are the dealt piles in
			// reserveOrder (page 0).
			int page = target < 4 ? 1 : 0, hold = page == 1 ? SECOND_GROUP[target] : reserveOrder[target - 4];
			ChainNode prev = slotMap.slots[hold];
			// Sources are the dealt piles, the king piles and, at pivot 8, the player's hand.
			// Every card in a source is tried, not only the top one.
			for (int pivot = 0; pivot <= 8; pivot++) {
				int pos;
				if (pivot < 4)
					pos = THIRD_GROUP[pivot];
				else if (pivot < 8)
					pos = SECOND_GROUP[pivot - 4];
				else
					pos = FIRST_GROUP[player];
				if (pos == hold) continue;
				ChainNode card = slotMap.slots[pos];
				while (card != null) {
					int rank = CellUtil.getRank(card, 1);
					// A king never goes onto a page 0 pile.
					if (rank != 12 || page != 0) {
						if (prev == null) {
							// An empty king pile takes only a king. An empty dealt pile takes any
							// other card.
							if (rank == 12 || page == 0)
								markMove(slotView.computeFor(card, hold, pivot != 8));
						} else {
							// A card goes onto a card one rank higher of the other colour.
							if (++rank == CellUtil.getRank(prev, 1) && CellUtil.getColor(prev) != CellUtil.getColor(card)) {
								markMove(slotView.computeFor(card, hold, pivot != 8));
							}
						}
					}
					card = card.prev;
				}
			}
		}
		// winSlot is offered on every call that reaches this point.
		addChanged(winSlot);
	}
}
