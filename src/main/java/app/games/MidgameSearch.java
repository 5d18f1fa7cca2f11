/*
 * Plays a two-seat backgammon match on 28 slots: points 0–23, borne-off slots 24/25 and bar slots
 * 26/27. A checker's owner is its node value shifted right by 4. There are 15 counters: 0–1 hold
 * the dice, 2 the opening-roll phase, 3 the used-dice bits, 4–13 per-seat tallies, and 14 the
 * packed cube state. refresh adds the moves that are legal for the current phase. applyMove
 * updates the counters, sends hit checkers to the bar and advances the turn when the dice are
 * spent or nothing can move. scoreFor turns a finished game into points.
 */
package app.games;

import app.game.ChainNode;
import app.game.FieldSlot;
import app.game.GameSetup;
import app.game.ObservedIntArray;
import app.game.PackedSlotMap;
import app.game.PawnGroup;
import app.game.Pile;
import app.game.ReadOnlyPawnView;
import app.game.SlotGroup;
import com.badlogic.gdx.utils.IntArray;
import layout.Alignment;
import util.Random2;

public final class MidgameSearch extends PawnGroup {
  public final ObservedIntArray counters;
  public final SlotGroup pipValues;

  public final DiceRoll moveSet;
  public final VideauAction barMoves;
  public final int targetPoint;

  public MidgameSearch(GameSetup setup) {
    // Requests 15 counters and two per-seat values, which isCrawfordRule reads as the match
    // scores.
    super(setup, 28, 30, new ObservedIntArray(15), new SlotGroup(2, Random2.create()));
    this.counters = this.getModule(ObservedIntArray.class);
    this.pipValues = this.getModule(SlotGroup.class);
    FieldSlot slotA = new DiceRoll(this.slotBinder, 2);
    this.moveSet = (DiceRoll) slotA;
    this.barMoves = new VideauAction(this);
    // targetPoint is the move id that refresh offers alone once the game is decided.
    this.targetPoint = new GameAction(this).newEmpty();
    int point = 0;
    for (int j = 0; j < 15; j++) {
      Alignment.setCell(j, this.firstLayer, point);
      // The second seat's checkers get values 16–30, so value >> 4 gives owner 1; the first seat's
      // items 0–14 give owner 0.
      this.firstLayer.add(new ChainNode(j + 16), 0);
    }
    this.initBoard();
  }

  // Packs log2 of the value, owner + 1 and two flags into counter 14.
  public static void storeCubeState(MidgameSearch game, int value, int owner, boolean forcedSkipTurn, boolean cubeOwned) {
    // Bits 0–2 hold log2 of the cube value, bits 3–4 hold owner + 1, bit 5 is forcedSkipTurn and
    // bit 6 is cubeOwned. For example, value 8 owned by seat 1 packs to 3 | 2 << 3 = 19.
    int packed = Integer.numberOfTrailingZeros(value) | (owner + 1) << 3 | (forcedSkipTurn ? 32 : 0) | (cubeOwned ? 64 : 0);
    game.counters.setIfChanged(14, packed);
  }

  @Override
  public final Pile createView() {
    int player = 3;
    Pile result = new Pile(this.slotBinder, this.firstLayer, player, 0);
    return result;
  }

  @Override
  public final ReadOnlyPawnView getView() {
    MidgameSearch helper = new MidgameSearch(this.setup);
    ReadOnlyPawnView wrapper = new ReadOnlyPawnView(this, helper);
    return wrapper;
  }

  public final int pipCount() {
    // Decodes the cube value, for example 1 << 3 = 8.
    return 1 << (this.counters.values[14] & 7);
  }

  public final int getDirection() {
    // Returns the cube owner's seat, or -1 when the owner field is 0.
    return ((this.counters.values[14] >> 3) & 3) - 1;
  }

  public final int countBarPoint() {
    // Returns 0 while play goes on, otherwise the winning seat + 1. With the cube bit set, the
    // winner is the seat that is not active: seat 0 active gives 2. Otherwise a seat wins when all
    // 15 of its checkers are in its borne-off slot.
    if (this.isCubeOwned())
      return 2 - Integer.numberOfTrailingZeros(this.activeMask);
    PackedSlotMap layer = this.firstLayer;
    if (layer.slotSize(24) == 15)
      return 1;
    if (layer.slotSize(25) == 15)
      return 2;
    return 0;
  }

  public final boolean isCrawfordRule() {
    GameSetup conf = this.setup;
    // The match length defaults to 1. With the "crawford" option on, this returns false once
    // either score reaches matchPoints - 1; with it off, it returns false only once both do. For
    // example, at 5 points with scores 4 and 2, it is false with the option on and true with it
    // off.
    int matchPoints = conf.options.getInt(1, "n.points");
    final boolean isCrawford;
    if (conf.options.getBoolean("crawford", true)) {
      SlotGroup core = this.pipValues;
      isCrawford = core.getValue(0) >= matchPoints - 1 || core.getValue(1) >= matchPoints - 1;
    } else {
      SlotGroup core = this.pipValues;
      isCrawford = core.getValue(0) >= matchPoints - 1 && core.getValue(1) >= matchPoints - 1;
    }
    return !isCrawford;
  }

  public final boolean isTurnDouble() {
    return this.counters.values[2] == 1;
  }

  public final boolean isCubeOwned() {
    return (this.counters.values[14] >> 6) != 0;
  }

  @Override
  public final void applyMove(int move) {
    // The mover is read before super.applyMove, which may change activeMask.
    int startTurnOwner = Integer.numberOfTrailingZeros(this.activeMask);
    super.applyMove(move);
    int point;
    if (this.slotView.isActive(move)) {
      // Counter 12 + seat counts checker moves played.
      this.counters.increment(12 + startTurnOwner);
    }
    if (!this.slotView.isActive(move)) {
      FieldSlot slots = this.moveSet;
      if (slots.isActive(move)) {
        // Opening phase: each seat rolls one die into its own counter. A zero die means the other
        // seat still has to roll. Equal dice clear both and seat 0 rolls again. Otherwise the
        // higher die's seat starts and keeps both dice as its roll.
        if (this.isTurnDouble()) {
          this.counters.setIfChanged(startTurnOwner, slots.extract(move, 1));
          if (this.pointCount(0) == 0 || this.pointCount(1) == 0) {
            this.advance();
          } else if (this.pointCount(0) == this.pointCount(1)) {
            this.counters.setIfChanged(0, 0);
            this.counters.setIfChanged(1, 0);
            this.activeMask = 1;
            startTurnOwner = 0;
          } else if (this.pointCount(0) > this.pointCount(1)) {
            this.counters.setIfChanged(2, 0);
            this.activeMask = 1;
            startTurnOwner = 0;
          } else if (this.pointCount(0) < this.pointCount(1)) {
            this.counters.setIfChanged(2, 0);
            this.activeMask = 2;
            startTurnOwner = 1;
          }
        } else {
          // In normal play the move carries the die index and its value.
          this.counters.setIfChanged(slots.extract(move, 0), slots.extract(move, 1));
        }
        // A new roll clears the used-dice bits. Once both dice are set, the tallies are updated:
        // doubles in 8 + seat, the pip total in 6 + seat, and 4 or 2 dice in 10 + seat.
        this.counters.setIfChanged(3, 0);
        if (this.pointCount(0) != 0 && this.pointCount(1) != 0) {
          boolean wasDouble = this.pointCount(0) == this.pointCount(1);
          if (wasDouble) {
            this.counters.increment(8 + startTurnOwner);
          }
          this.counters.add(6 + startTurnOwner, this.pointCount(0) + this.pointCount(1));
          this.counters.add(10 + startTurnOwner, wasDouble ? 4 : 2);
        }
      }

    } else if (this.slotView.isActive(move)) {
      point = this.slotView.getTarget(move);
      PackedSlotMap layer = this.firstLayer;
      // After super.applyMove, the moved checker is on top of the target point, so prev is
      // whatever was there before. A lone checker of the other seat is sent to its bar (26 +
      // owner), and counter 4 + mover counts the hit.
      ChainNode occupant = layer.slots[point].prev;
      if (occupant != null) {
        int ownerId = occupant.value >> 4;
        if (ownerId != startTurnOwner) {
          layer.move(occupant, 26 + ownerId);
          this.counters.increment(4 + startTurnOwner);
        }
      }

      // getFlags returns the die used. Die 0 sets bit 1 and die 1 sets bit 2; later uses of a
      // double set bits 4 and then 8.
      point = this.slotView.getFlags(move);
      int pointValue = this.counters.values[3];

      if ((pointValue & 1) == 0 && this.pointCount(0) == point) {
        this.counters.setIfChanged(3, pointValue | 1);
      } else if ((pointValue & 2) == 0 && this.pointCount(1) == point) {
        this.counters.setIfChanged(3, pointValue | 2);
      } else if ((pointValue & 4) == 0) {
        this.counters.setIfChanged(3, pointValue | 4);
      } else {
        this.counters.setIfChanged(3, pointValue | 8);
      }

      // The old bit count decides the reset: one bit already set on a plain roll, or three on a
      // double, means this move used the last die. For example, with roll 3-5, the 5 sets bit 2
      // and the 3 then ends the turn. A seat with all 15 checkers borne off is exempt.
      boolean shouldResetIfPointBlocked =
              this.firstLayer.slotSize(startTurnOwner + 24) != 15
              && (this.pointCount(0) != this.pointCount(1) && Integer.bitCount(pointValue) == 1
              || this.pointCount(0) == this.pointCount(1) && Integer.bitCount(pointValue) == 3);
      if (shouldResetIfPointBlocked) {
        this.counters.setIfChanged(0, 0);
        this.counters.setIfChanged(1, 0);
        this.counters.setIfChanged(3, 0);
        this.advance();
      }
    }

    // setDirty is false for the turn-end checks below and set back to true at the end.
    this.setDirty(false);
    if (this.hasStage()) {
      // Do nothing
    } else if (!this.hasChanges()) {
      this.counters.setIfChanged(0, 0);
      this.counters.setIfChanged(1, 0);
      this.advance();
    } else {
      this.flush();
      IntArray changes = this.changed;
      if (changes.size == 1) {
        this.flush();
        if (changes.first() == this.targetPoint && this.slotView.isActive(move) && this.pointCount(0) != 0) {
          // When targetPoint is the only open move after a checker move, the dice still unused are
          // added to counter 12 + seat. For example, a double with 3 bits used adds 4 - 3 = 1.
          int hits = (this.pointCount(0) == this.pointCount(1) ? 4 : 2) - Integer.bitCount(this.counters.values[3]);
          this.counters.add(12 + startTurnOwner, hits);
        }
      }
    }

    this.setDirty(true);
  }

  public final int scoreFor(int seatId) {
    // Only the winner scores. The base is the cube value, and the cube bit alone scores a single
    // game.
    if (seatId != this.countBarPoint() - 1) {
      return 0;
    }

    int base = this.pipCount();

    if (this.isCubeOwned()) {
      return base;
    }

    if (seatId != this.countBarPoint() - 1) {
      return 0;
    }

    int opp = 1 - (this.countBarPoint() - 1);
    PackedSlotMap layer = this.firstLayer;
    // The loser's borne-off slot is 25 - winner. Any checker there keeps the score at base.
    if (layer.slotSize(25 - (this.countBarPoint() - 1)) > 0) {
      return base;
    }
    int offset = opp << 4;
    for (int i = 0; i < 15; i++) {
      int index = layer.findItem(offset + i).index;
      int slot = layer.slotOf(index);
      // A loser's checker on either bar or in the winner's home (18–23 for seat 0, 0–5 for seat 1)
      // triples the base; otherwise the base is doubled. For example, cube 2 with a checker on the
      // bar scores 6.
      if (slot == 26 || slot == 27
              || (this.countBarPoint() - 1) == 0 && 18 <= slot && slot < 24
              || (this.countBarPoint() - 1) == 1 && 0 <= slot && slot < 6) {
        return base * 3;
      }
    }
    return base * 2;
  }

  @Override
  public final void update(float delta) {
    super.update(delta);
  }

  public final int pointCount(int a) {
    return this.counters.values[a];
  }

  public final void addPointMoves(int destIncrement, int seatId) {

    int barSlot = 26 + seatId;
    PackedSlotMap layer = this.firstLayer;
    ChainNode[] pieces = layer.slots;
    int move;
    if (layer.isSlotEmpty(barSlot)) {

      // Seat 0 moves up the board and seat 1 moves down.
      int direction = (seatId == 0 ? destIncrement : -destIncrement);

      // can bear off
      int offset = seatId << 4;
      // Bearing off is allowed only when all 15 checkers are in home points or already borne off;
      // one checker elsewhere, including on a bar, prevents it.
      boolean canBearOff = true;
      for (int i = 0; i < 15; i++) {
        int index = layer.findItem(offset + i).index;
        int slot = layer.slotOf(index);
        if (slot != 26 && slot != 27
                && ((seatId == 0 && 18 <= slot && slot < 24)
                || (seatId == 1 && 0 <= slot && slot < 6)
                || slot == 24 || slot == 25)) {
          // ok
        } else {
          canBearOff = false;
          break;
        }
      }

      for (int item = 0; item < 24; item++) {

        // A point counts as the seat's only when its top node belongs to the seat.
        boolean isCheckerOwner = pieces[item] != null && (pieces[item].value >> 4) == seatId;
        if (!isCheckerOwner) {
          continue;
        }

        if (canBearOff) {

          // bear off from the exact point, or with a higher roll from the rearmost occupied point
          int fenPoint = seatId == 0 ? 24 - destIncrement : destIncrement - 1;
          if (item == fenPoint) {
            move = this.slotView.withValues4(pieces[item].index, 24 + seatId, 0, destIncrement);
            addMove(move);

          } else if (seatId == 0 && item > fenPoint) {
            boolean blocking = false;
            for (int i = 17; i < item && !blocking; i++) {
              blocking = pieces[i] != null && pieces[i].value >> 4 == seatId;
            }
            if (!blocking) {
              move = this.slotView.withValues4(pieces[item].index, 24 + seatId, 0, destIncrement);
              addMove(move);
            }

          } else if (seatId == 1 && item < fenPoint) {
            boolean blocking = false;
            for (int i = 5; i > item && !blocking; i--) {
              blocking = pieces[i] != null && pieces[i].value >> 4 == seatId;
            }
            if (!blocking) {
              move = this.slotView.withValues4(pieces[item].index, 24 + seatId, 0, destIncrement);
              addMove(move);
            }
          }
        }

        // A normal move needs a target on the board that is empty, owned, or holds one opposing
        // checker. prev == null means the top node is alone.
        if (item + direction >= 0 && item + direction < 24) {
          if (pieces[item + direction] == null || pieces[item + direction].value >> 4 == seatId) {
            move = this.slotView.withValues4(pieces[item].index, item + direction, 0, destIncrement);
            addMove(move);
          } else if (pieces[item + direction].prev == null) {
            // possible hit
            move = this.slotView.withValues4(pieces[item].index, item + direction, 0, destIncrement);
            addMove(move);
          }
        }
      }
    } else {

      // a checker of this seat is on the bar and has to enter first
      ChainNode checker = pieces[barSlot];
      if (checker == null || checker.value >> 4 != seatId) {
        return;
      }

      // Entry from the bar lands on die - 1 for seat 0 and 24 - die for seat 1; for example, seat
      // 1 with a 4 enters at 20. No other move is generated while the bar holds a checker.
      int oppPoint = seatId == 0 ? destIncrement - 1 : 24 - destIncrement;
      if (oppPoint >= 0 && oppPoint < 24) {
        ChainNode opponent = pieces[oppPoint];
        if (opponent == null || opponent.value >> 4 == seatId) {
          move = this.slotView.withValues4(checker.index, oppPoint, 0, destIncrement);
          addMove(move);
        } else if (opponent.prev == null) {
          // possible hit
          move = this.slotView.withValues4(checker.index, oppPoint, 0, destIncrement);
          addMove(move);
        }
      }
    }
  }

  @Override
  public final void refresh() {
    int startTurnOwner = Integer.numberOfTrailingZeros(this.activeMask);
    // In the opening phase only die-roll actions are offered, drawn from moveSet.
    if (this.isTurnDouble()) {
      this.flush();
      this.moveSet.collectValues(0, this.changed);
    } else {
      // A cube win or a fully borne-off seat leaves targetPoint as the only move.
      if (this.isCubeOwned() || this.firstLayer.slotSize(24 + startTurnOwner) == 15) {
        addMove(this.targetPoint);
        return;
      }
      int v9 = this.counters.values[14];
      boolean forcedSkipTurn = v9 >> 5 != 0;
      int barMoves;
      // With bit 5 set, only barMoves actions 2 and 1 are offered.
      if (forcedSkipTurn) {
        barMoves = this.barMoves.getAction(2);
        addMove(barMoves);
        barMoves = this.barMoves.getAction(1);
        addMove(barMoves);
      } else {
        if (this.pointCount(0) == 0 || this.pointCount(1) == 0) {
          // Action 0 is offered before rolling only if isCrawfordRule allows it, the cube is below
          // 64, and the cube is unowned or owned by the mover.
          if (this.pointCount(0) == 0 && this.pointCount(1) == 0 && this.isCrawfordRule() && this.pipCount() < 64) {
            int direction = this.getDirection();
            if (direction == -1 || direction == startTurnOwner) {
              barMoves = this.barMoves.getAction(0);
              addMove(barMoves);
            }
          }
          if (this.pointCount(0) == 0) {

            this.flush();
            this.moveSet.collectValues(0, this.changed);
          }
          if (this.pointCount(1) == 0) {

            this.flush();
            this.moveSet.collectValues(1, this.changed);
          }
        } else {

          // On doubles, the same die is offered on every call; applyMove stops the turn after four
          // uses. On a plain roll, each die is offered until its bit in counter 3 is set.
          if (this.pointCount(0) == this.pointCount(1)) {
            this.addPointMoves(this.pointCount(0), startTurnOwner);
          } else {

            if ((this.counters.values[3] & 1) == 0) {
              this.addPointMoves(this.pointCount(0), startTurnOwner);
            }
            if ((this.counters.values[3] & 2) == 0) {
              this.addPointMoves(this.pointCount(1), startTurnOwner);
            }
          }
        }
      }
    }
  }

  public final void initBoard() {

    // Seat 0 places checkers on points 0, 11, 16 and 18. Seat 1 is mirrored through 23 - position,
    // so position 0 becomes 23.
    int[] positions = {0, 0, 11, 11, 11, 11, 11, 16, 16, 16, 18, 18, 18, 18, 18};
    for (int i = 0; i < 15; i++) {

      PackedSlotMap layer = this.firstLayer;
      ChainNode checkerA = layer.findItem(i);
      layer.move(checkerA, positions[i]);
      ChainNode checkerB = layer.findItem(i + 16);
      layer.move(checkerB, 23 - positions[i]);
    }
    for (int i = 0; i < this.counters.values.length; i++) {
      this.counters.setIfChanged(i, 0);
    }
    // Clears every counter, including the cube state, then sets counter 2 to start the opening
    // roll phase.
    this.counters.setIfChanged(2, 1);
  }


  /** True when some open move belongs to slot (the dice roll, the cube actions...). */
  public final boolean canUse(FieldSlot slot) {
    return anyChanged(slot);
  }

  /** Same as hasChanged: move is open. */
  public final boolean isPending(int move) {
    return hasChanged(move);
  }

  /** Same as beginBatch: a search plays and takes back moves silently. */
  public final void beginSearch() {
    beginBatch();
  }

  /** Same as endBatch. */
  public final void endSearch() {
    endBatch();
  }

  /** Same as save. */
  public final int[] saveState(int[] targeted) {
    return save(targeted);
  }

  /** Same as load. */
  public final void restoreState(int[] record, boolean lazy, boolean publish, boolean event) {
    load(record, lazy, publish, event);
  }

  /** Same as applyMove. */
  public final void performMove(int move) {
    applyMove(move);
  }
}
