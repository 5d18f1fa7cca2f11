/*
 * Deals a shuffled deck to the seats at setup, then offers the active seat moves that put one card
 * from its hand onto a shared slot. The constructor fills the deck slot and each seat's
 * placeholder stack, sets counter 0, and calls setupPoints. setupPoints gathers, shuffles and
 * deals the cards, sends five nodes per seat to slots 18–22, and sets activeMask from counter 0.
 * refresh then reads activeMask, the hand in firstPoints[seat] and the top of slot 16 to decide
 * which moves to add. countCheckers and countPointsAt score a hand by walking its node chain from
 * the top through prev.
 */
package app.games;

import app.game.ChainNode;
import app.game.CellUtil;
import app.game.FieldSlot;
import app.game.GameSetup;
import app.game.ObservedIntArray;
import app.game.PackedSlotMap;
import app.game.PawnGroup;
import app.game.Pile;
import app.game.ReadOnlyPawnView;
import app.game.SlotGroup;
import util.Random2;

public final class BearOffSearch extends PawnGroup {
  /**
   * Seat k keeps its dealt hand in slot firstPoints[k] and its placeholder stack in
   * secondPoints[k]; with eight entries each, seat indexes from 0 to 7 fit.
   */
  public static final int[] firstPoints = {0, 1, 2, 3, 4, 5, 6, 7};
  public static final int[] secondPoints = {8, 9, 10, 11, 12, 13, 14, 15};
  public final int startSlotA;
  public final int startSlotB;
  public final ObservedIntArray moveCounters;

  /**
   * For each seat, stores the current size of that seat's placeholder slot in the SlotGroup value
   * module under the seat's index.
   */
  public static void resetSlots(BearOffSearch self, boolean flag) {
    SlotGroup log = self.getValueModule();
    for (int i = 0; i < self.setup.seats.size; i++) {
      int day = secondPoints[i];
      log.setValue(i, self.firstLayer.slotSize(day), flag);
    }
  }

  public BearOffSearch(GameSetup setup) {
    // Reserves two counters: counter 0 picks the starting seat in setupPoints, and counter 1 is
    // compared with the seat count in refresh.
    super(setup, 23, 720, new ObservedIntArray(2), new SlotGroup(setup.seats.size, Random2.create()));
    FieldSlot slotA = new DealAction(this, this.slotBinder, 0);
    FieldSlot slotB = new DealAction(this, this.slotBinder, 1);
    this.startSlotA = slotA.newEmpty();
    this.startSlotB = slotB.newEmpty();
    this.moveCounters = this.getModule(ObservedIntArray.class);
    // Puts the deck into slot 17, which setupPoints later gathers, shuffles and deals from.
    CellUtil.addDeck(0, this.firstLayer, 0, 17);
    // every seat gets 120 placeholder nodes (id 65536) on its second point
    for (int i = 0; i < setup.seats.size; i++) {
      for (int j = 0; j < 120; j++) {
        this.firstLayer.add(new ChainNode(65536), secondPoints[i]);
      }
    }
    // This must run before setupPoints, which builds activeMask from counter 0; with 0, seat 0
    // moves first.
    this.moveCounters.setIfChanged(0, 0);
    this.setupPoints();
  }

  @Override
  public final Pile createView() {
    MoveHandler result = new MoveHandler(this, this.slotBinder, this.firstLayer, 8);
    return result;
  }

  @Override
  public final ReadOnlyPawnView getView() {
    BearOffSearch helper = new BearOffSearch(this.setup);
    ReadOnlyPawnView wrapper = new ReadOnlyPawnView(this, helper);
    return wrapper;
  }

  /**
   * Adds min(10, rank + 1) for every node in the seat's hand, so a node of rank 12 scores 10 and
   * one of rank 3 scores 4.
   */
  public final int countCheckers(int i) {
    int point = firstPoints[i];
    ChainNode node = this.firstLayer.slots[point];
    int result = 0;
    while (node != null) {
      result += Math.min(10, CellUtil.rankOf(node, 1) + 1);
      node = node.prev;
    }
    return result;
  }

  /**
   * For each node in the seat's hand that matches one of five fixed suit and rank pairs, adds the
   * current size of the matching slot from 18 to 22.
   */
  public final int countPointsAt(int i) {
    int point = firstPoints[i];
    PackedSlotMap layer = this.firstLayer;
    ChainNode node = layer.slots[point];
    int result = 0;
    while (node != null) {
      int role = CellUtil.suitOf(node);
      int count = CellUtil.rankOf(node, 1);
      if (role == 2 && count == 9) {
        result = result + layer.slotSize(18);
      }
      if (role == 3 && count == 10) {
        result = result + layer.slotSize(19);
      }
      if (role == 0 && count == 11) {
        result = result + layer.slotSize(20);
      }
      if (role == 1 && count == 12) {
        result = result + layer.slotSize(21);
      }
      if (role == 2 && count == 6) {
        result = result + layer.slotSize(22);
      }
      node = node.prev;
    }
    return result;
  }

  public final void setupPoints() {
    int last;
    PackedSlotMap layer = this.firstLayer;

    // gather everything except the placeholders into slot 17
    last = layer.items.size;
    for (int i = 0; i < last; i++) {
      ChainNode node = layer.getItem(i);
      if (node.value == 65536) continue;
      layer.move(node, 17);
      layer.setValue(node, 0);
    }

    layer.shuffleSlot(17);

    GameSetup conf = this.setup;
    int i = conf.seats.size;

    // how many rounds to deal, indexed by the number of seats
    int[] pointQty = {0, 0, 0, 15, 12, 9, 8, 7, 6};
    // Deals round-robin from the top of slot 17. With 4 seats, pointQty[4] is 12, so 12 rounds
    // move 48 nodes; with 0 to 2 seats nothing is dealt, and more than 8 seats would index past
    // the table.
    for (int j = 0; j < pointQty[i]; j++) {
      for (int k = 0; k < conf.seats.size; k++) {
        layer.move(layer.slots[17], firstPoints[k]);
      }
    }

    // Takes the 1st through 5th node from the top of each seat's stack, counted at the time of
    // each call, and sends them to slots 18–22.
    for (int j = 0; j < i; j++) {
      this.placeChecker(secondPoints[j], 18, 1);
      this.placeChecker(secondPoints[j], 19, 2);
      this.placeChecker(secondPoints[j], 20, 3);
      this.placeChecker(secondPoints[j], 21, 4);
      this.placeChecker(secondPoints[j], 22, 5);
    }

    ObservedIntArray counters = this.moveCounters;
    this.activeMask = 1 << counters.values[0];
    counters.setIfChanged(1, 0);
  }

  public final void placeChecker(int from, int to, int i) {
    PackedSlotMap layer = this.firstLayer;
    ChainNode node = layer.slots[from];
    // Walks down i - 1 links from the top, so i = 3 selects the node two below the top.
    while (node != null && i > 1) {
      node = node.prev;
      i -= 1;
    }
    // If the chain ends before reaching the i-th node, layer.getLast(from) is used instead.
    if (node == null) {
      node = layer.getLast(from);
    }
    if (node != null) {
      layer.relocate(node, to, null);
    }
  }

  @Override
  public final void refresh() {
    // The active seat is the lowest set bit of activeMask.
    int index = Integer.numberOfTrailingZeros(this.activeMask);
    int point = firstPoints[index];
    PackedSlotMap layer = this.firstLayer;
    ChainNode[] points = layer.slots;
    // With an empty hand, the only move offered is startSlotA.
    if (layer.isSlotEmpty(point)) {
      this.addMove(this.startSlotA);
    } else if (!layer.isSlotEmpty(16) && this.moveCounters.values[1] != this.setup.seats.size && CellUtil.rankOf(points[16], 1) != 12) {
      int roll = CellUtil.rankOf(points[16], 1);
      ChainNode node = points[firstPoints[index]];
      while (node != null) {
        if (CellUtil.rankOf(node, 1) == roll + 1) {
          int move = this.slotView.computeFor(node, 16, false);
          this.addMove(move);
        }
        node = node.prev;
      }
      this.addMove(this.startSlotB);
    } else {
      // Otherwise every node in the hand gets a move to slot 16.
      ChainNode node = points[firstPoints[index]];
      while (node != null) {
        int move = this.slotView.computeFor(node, 16, false);
        this.addMove(move);
        node = node.prev;
      }
    }
  }
}
