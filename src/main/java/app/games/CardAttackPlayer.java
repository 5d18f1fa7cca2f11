/*
 * Runs a shedding card game on a slot map. Slots 0–7 are hands, 16 is the table pile and 17 is the
 * stock. The constructor creates the cards and calls initMoves, which shuffles every card into the
 * stock, deals the hands and turns one card onto the table. refresh offers the active seat one of
 * three things: plays, a forced draw during a running attack, or suit-choice moves after an eight.
 * advance then moves the turn in the direction held in counter 3.
 */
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

/** A shedding card game: cards matching the table pile's rank or suit are played onto it, eights are wild. */
public final class CardAttackPlayer extends PawnGroup {
	/** Hand slot of each seat. */
	public static final int[] SLOT_ORDER = {0, 1, 2, 3, 4, 5, 6, 7};

	public final ObservedIntArray counters;
	public final SlotGroup state;
	public final int attackSlot;
	public final DealAction2 slots;

	public CardAttackPlayer(GameSetup setup) {
		super(setup, 18, 52, new ObservedIntArray(6), new SlotGroup(setup.seats.size, Random2.create()));
		// Used only to allocate attackSlot; the kind-1 instance in slots supplies the four
		// suit-choice moves.
		FieldSlot drawAction = new DealAction2(this, layout, 0);
		slots = new DealAction2(this, layout, 1);
		attackSlot = drawAction.newEmpty();
		this.counters = getModule(ObservedIntArray.class);
		this.state = getModule(SlotGroup.class);
		CellUtil.createCards(0, slotMap, 0, 17);
		// Counter 0 is the seat that starts; initMoves reads it into activeMask.
		counters.setIfChanged(0, 0);
		initMoves();
	}
	@Override public final Pile createView() {
		return new MoveHandler(this, layout, slotMap, 2);
	}
	@Override public final ReadOnlyPawnView getView() {
		return new ReadOnlyPawnView(this, new CardAttackPlayer(spec));
	}

	public final void initMoves() {
		ObservedIntArray counters = this.counters;
		counters.setIfChanged(2, 0);
		// Counter 3 is added to the seat index in advance, so 1 passes play to the next seat.
		counters.setIfChanged(3, 1);
		counters.setIfChanged(5, 0);
		counters.setIfChanged(4, 0);
		PackedSlotMap slotMap = this.slotMap;
		// Every card goes back to the stock with value 0, so a redeal starts from any position;
		// only the turned table card is given value 1.
		int size = slotMap.items.size;
		for (int i = 0; i < size; i++) {
			ChainNode card = slotMap.getItem(i);
			slotMap.move(card, 17);
			slotMap.setValue(card, 0);
		}
		slotMap.shuffleSlot(17);
		// Two seats get 7 cards each (14 dealt), and three or more get 8 each; for example, four
		// seats take 32 cards.
		int rounds = spec.seats.size == 2 ? 7: 8;
		for (int i = 0; i < rounds; i++) {
			for (int seat = 0; seat < spec.seats.size; seat++)
				slotMap.move(slotMap.slots[17], SLOT_ORDER[seat]);
		}
		slotMap.move(slotMap.slots[17], 16);
		slotMap.setValue(slotMap.slots[16], 1);
		int rank = CellUtil.getRank(slotMap.slots[16], 1);
		// An eight turned up at the start fixes its own suit as the preferred suit; -1 means no
		// suit has been chosen.
		counters.setIfChanged(1, rank == 7 ? CellUtil.getSuit(slotMap.slots[16]): -1);
		activeMask = 1 << counters.values[0];
	}
	public final int slotCost(int seat) {
		seat = SLOT_ORDER[seat];
		ChainNode card = slotMap.slots[seat];
		int cost = 0;
		// Walks from the top card down the prev links. For example, an eight, a king (rank 12) and
		// a rank-2 card cost 50 + min(10, 13) + 3 = 63.
		for (;card != null; card = card.prev) {
			int rank = CellUtil.getRank(card, 1);
			if (rank == 7) cost += 50; else cost += Math.min(10, rank + 1);
		}
		return cost;
	}
	/** Points for a seat holding the cheapest hand: the other hands' costs minus its own. */
	public final int scoreSlot(int seat) {
		int mine = 0, best = Integer.MAX_VALUE, winners = 0, total = 0;
		for (int other = 0; other < spec.seats.size; other++) {
			int cost = slotCost(other);
			if (seat == other) mine = cost;
			if (cost < best) {
				best = cost;
				// A strictly lower cost makes this seat the only winner so far; an equal cost adds
				// it, so tied seats all score.
				winners = 1 << other;
			}
			else if (cost == best) winners |= 1 << other;
			total += cost;
		}
		if (((1 << seat) & winners) == 0)	return 0;
		// Total minus twice its own cost is the sum of the other hands. For example, with costs 5,
		// 12 and 20, seat 0 gets 37 − 10 = 27.
		return total - mine * 2;
	}
	@Override public final void refresh() {
		int player = Integer.numberOfTrailingZeros(activeMask);
		if (counters.values[5] > 0) { // a running attack: only twos or aces, as the options allow, may be added
			// Counter 2 must be zero for twos (rank 1) or aces (rank 0) to be added to the attack;
			// each needs its own option.
			if (counters.values[2] == 0) {
				ChainNode card = slotMap.slots[SLOT_ORDER[player]];
				while (card != null) {
					int rank = CellUtil.getRank(card, 1);
					if (rank == 1 && spec.options.getBoolean("two.attack", false)) {
						addPawn(card, 16);
					} else if (rank == 0 && spec.options.getBoolean("ace.attack", false)) {
						addPawn(card, 16);
					}
					card = card.prev;
				}
			}
			// While an attack runs and the stock has cards, drawing is offered and normal plays
			// are skipped; with an empty stock, play falls through to the normal rules.
			if (slotMap.slots[17] != null) {
				addPawn(slotMap.slots[17], SLOT_ORDER[player]);
				return;
			}
		}
		ChainNode card = slotMap.slots[SLOT_ORDER[player]];
		// An empty hand with counter 4 at zero offers only the attack-slot action.
		if (card == null
				&& counters.values[4] == 0) {
			addChanged(attackSlot);
		} else {
			ChainNode table = slotMap.slots[16];
			int tableSuit = CellUtil.getSuit(table);
			int tableRank = CellUtil.getRank(table, 1);
			// An eight lying on other cards means a suit is pending or has been chosen; an eight
			// alone on the pile, as at the deal, is matched normally.
			if (tableRank == 7 && table.prev != null) {
				int preferredSuit = counters.values[1];
				if (preferredSuit == -1) {
					DealAction2 slots = this.slots;
					addChanged(slots.getValue(3));
					addChanged(slots.getValue(0));
					addChanged(slots.getValue(2));
					addChanged(slots.getValue(1));
				} else while (card != null) {
					int cardRank = CellUtil.getRank(card, 1);
					if (cardRank == 7 || CellUtil.getSuit(card) == preferredSuit) {
						addPawn(card, 16);
					}
					card = card.prev;
				}
			} else {
				while (card != null) {
					int cardRank = CellUtil.getRank(card, 1);
					if (cardRank == 7 ||
							cardRank == tableRank ||
							CellUtil.getSuit(card) == tableSuit
					) {
						addPawn(card, 16);
					}
					card = card.prev;
				}
			}
			// With no play found, the seat draws the stock's top card, or takes the attack-slot
			// action if the stock is empty.
			if (!hasChanges()) {
				if (slotMap.slots[17] != null)
					addPawn(slotMap.slots[17], SLOT_ORDER[player]);
				else
					addChanged(attackSlot);
			}
		}
	}
	@Override public final void advance() {
		// counter 3 holds the direction of play
		int player = Integer.numberOfTrailingZeros(activeMask) + counters.values[3];
		if (player < 0) player = spec.seats.size - 1;
		else if (player >= spec.seats.size) player = 0;
		activeMask = 1 << player;
	}
}
