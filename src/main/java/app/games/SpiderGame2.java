/*
 * Builds and plays a two-deck layout of 104 cards. The constructor creates every card in slot 0,
 * shuffles it with a seed from the deal option and deals value-1 stacks onto the high slots; in
 * variant 1 it also puts the eight rank-0 cards on the low slots. applyMove handles the stock draw
 * through topIndex, scoring and the win check, then commits or notifies. refresh rebuilds the
 * legal move list in changed. update and onUndo take off points, each penalty capped at the
 * current score.
 */
package app.games;

import app.game.CellUtil;
import app.game.ChainNode;
import app.game.GameSetup;
import app.game.ObservedIntArray;
import app.game.PawnGroup;
import app.game.PersistentState;
import app.game.ReadOnlyPawnView;
import app.game.SlotGroup;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.utils.GdxRuntimeException;

public final class SpiderGame2 extends PawnGroup {
    /**
     * A move index made from a fresh slot of slotBinder; applyMove and refresh use it as the
     * draw-from-stock move.
     */
    public final int topIndex;
    public final ObservedIntArray moveCounter;
    public final SlotGroup scorer;
    public final int[] stackSizes;
    /**
     * isLowCard and isHighCard test only the first and last entries, so both arrays must stay
     * contiguous and ascending.
     */
    public static final int[] LOW_CARDS = {2, 3, 4, 5, 6, 7, 8, 9};
    public static final int[] HIGH_CARDS = {10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22};

    public SpiderGame2(GameSetup setup) {
        super(setup, 23, 52 * 2,
            new SlotGroup(new PersistentState(((FortyThievesGame) setup.mode).variantIcons[setup.options.getInteger(0, "variant")])),
            new ObservedIntArray(2));
        this.moveCounter = getModule(ObservedIntArray.class);
        this.scorer = getModule(SlotGroup.class);
        this.topIndex = slotBinder.newSlot() << slotBinder.maxBits;
        this.stackSizes = new int[variantSize()];
        for (int i = 0; i < 52 * 2; i++) {
            // Ids carry the deck index, so the two decks have distinct ids. Each new card is placed
            // in slot 0 with value 0.
            firstLayer.add(new ChainNode(CellUtil.cellId(i / 52, (i / 13) % 4, i % 13)), 0);
            firstLayer.setValue(firstLayer.slots[0], 0);
        }
        var deckRandom = new RandomXS128();
        // The same deal number always gives the same shuffle; without the option, 36_425 is used.
        deckRandom.setSeed(setup.options.getInteger(36_425, "deal"));
        firstLayer.shuffleSlot(0, deckRandom);
        var cards = spec.options.getInteger(0, "variant");
        // Variants 0 and 8 deal 4 cards to each of the first 10 high slots, 10 to 19, which is 40
        // cards.
        if (cards == 0 || cards == 8) {
            for (int i = 0; i < HIGH_CARDS.length - 3; i++)
                for (int j = 0; j < 4; j++) {
                    var draw = firstLayer.slots[0];
                    firstLayer.move(draw, HIGH_CARDS[i]);
                    firstLayer.setValue(draw, 1);
                }
        }
        else if (cards == 1) {
            // Variant 1 first pulls the rank-0 card of each deck and suit into slots 2 to 9, then
            // deals 3 cards to each of the 13 high slots.
            for (int i = 0; i < 8; i++) {
                var card = firstLayer.findItem(CellUtil.cellId(i / 4, i % 4, 0));
                firstLayer.move(card, LOW_CARDS[i]);
                firstLayer.setValue(card, 1);
            }
            for (int i = 0; i < HIGH_CARDS.length; i++)
                for (int j = 0; j < 3; j++) {
                    var draw = firstLayer.slots[0];
                    firstLayer.move(draw, HIGH_CARDS[i]);
                    firstLayer.setValue(draw, 1);
                }
        }
        else throw new GdxRuntimeException("Unimplemented");
    }
    public static boolean isHighCard(int slot) {
        return HIGH_CARDS[0] <= slot && slot <= HIGH_CARDS[12];
    }
    public static boolean isLowCard(int slot) {
        return LOW_CARDS[0] <= slot && slot <= LOW_CARDS[7];
    }
    @Override public ReadOnlyPawnView getView() {
        return new ReadOnlyPawnView(this, new SpiderGame2(spec));
    }
    @Override public void applyMove(int index) {
        super.applyMove(index);
        // The stock draw moves the first cell of slot 0 to slot 1 and does nothing when slot 0 is
        // empty.
        if (index == topIndex) {
            var draw = firstLayer.slots[0];
            if (draw != null) {
                firstLayer.move(draw, 1);
                firstLayer.setValue(draw, 1);
            }
        }
        else {
            var source = firstLayer.slotOf(slotView.getPosition(index));
            var target = slotView.getTarget(index);
            // Moves from slot 1 score 15 to a low slot and 5 to a high slot, high to low scores
            // 10, and leaving a low slot costs 15, capped at the current score.
            if (source == 1 && isLowCard(target)) {
                moveCounter.setIfChanged(1, 1);
                scorer.addValue(0, 15, false);
            }
            else if (source == 1 && isHighCard(target)) {
                moveCounter.setIfChanged(1, 1);
                scorer.addValue(0, 5, false);
            }
            else if (isHighCard(source) && isLowCard(target)) {
                moveCounter.setIfChanged(1, 1);
                scorer.addValue(0, 10, false);
            }
            else if (isLowCard(source))
                scorer.addValue(0, Math.max(-15, -scorer.getValue(0)), false);
            var win = true;
            // Every high slot in play has to be empty, together with the stock and the
            // waste.
            for (var slot = HIGH_CARDS[0]; slot <= HIGH_CARDS[variantSize() - 1]; slot++)
                win &= firstLayer.slots[slot] == null;
            if (win && firstLayer.isSlotEmpty(0) && firstLayer.isSlotEmpty(1)) {
                // The time bonus applies only after 30 seconds, e.g. a timer of 100 adds 700_000 /
                // 100 = 7_000.
                if (timer > 30f)
                    scorer.addValue(0, (int) (700_000f / timer), true);
                commit(1);
                return;
            }
        }
        // When refresh leaves no legal move, the game commits with 0.
        if (!hasChanges())
            commit(0);
        else notifyListeners();
    }
    @Override public void onUndo() {
        super.onUndo();
        // An undo costs 100 points, or the whole score if it is lower.
        scorer.addValue(0, Math.max(-100, -scorer.getValue(0)), false);
    }
    @Override public void update(float delta) {
        super.update(delta);
        var time_score = (int) timer;
        var time_penalty = 0;
        // moveCounter value 0 holds the seconds already charged: with a timer of 25 and 0 charged,
        // the loop runs twice, charges 20 and takes 4 points.
        while (time_score - moveCounter.values[0] >= 10) {
            moveCounter.add(0, 10);
            time_penalty -= 2;
        }
        if (time_penalty < 0)
            scorer.addValue(0, Math.max(time_penalty, -scorer.getValue(0)), false);
    }
    /**
     * The number of high slots in play, which bounds the win check and the move search.
     */
    public int variantSize() {
        var cards = spec.options.getInteger(0, "variant");
        if (cards == 2)
            return 9;
        else if (cards == 3)
            return 12;
        else if (cards == 1)
            return 13;
        else return 10;
    }
    @Override public void refresh() {
        flush();
        var end = variantSize() - 1;
        // slot 0 holds the stock, slot 1 the waste
        for (var slot = 1; slot <= HIGH_CARDS[end]; slot++) {
            var draw = firstLayer.slots[slot];
            // A low slot whose top card has rank 0 offers no moves.
            if (draw != null && CellUtil.rankOf(draw, 1) == 0 && isLowCard(slot))
                continue;
            while (draw != null) {
                var rank = CellUtil.rankOf(draw, 1);
                var suit = CellUtil.suitOf(draw);
                var isTop = draw.next == null;
                var slots = firstLayer.slots;
                // Only a top card outside the low slots may go to a low slot, namely
                // LOW_CARDS[suit] or LOW_CARDS[suit + 4], e.g. suit 2 tries slots 4 and 8. It
                // needs the same suit one rank lower there, or rank 0 and an empty slot.
                if (isTop && !isLowCard(slot)) for (int temp = 0; temp < 2; temp++) {
                    var other = LOW_CARDS[(temp * 4 + suit) % 8];
                    var top = slots[other];
                    if ((rank > 0 && top != null && CellUtil.suitOf(top) == suit && CellUtil.rankOf(top, 1) == rank - 1) ||
                        (rank == 0 && top == null))
                        addPawn(draw, other);
                }
                var prev = changed.size;
                // A high slot accepts the card when its top card has the same suit and one rank
                // more, or when it is empty.
                for (int temp = HIGH_CARDS[0]; temp <= HIGH_CARDS[end]; temp++) {
                    var other = slots[temp];
                    if (other != null && CellUtil.rankOf(other, 1) == rank + 1 && CellUtil.suitOf(other) == suit)
                        addChanged(slotView.computeFor(draw, temp, true));
                    if (other == null)
                        addChanged(slotView.computeFor(draw, temp, true));
                }
                // move the target with the longest matching run to the front
                var count = -1;
                for (int temp = prev; temp < changed.size; temp++) {
                    var bot = slots[slotView.getTarget(changed.get(temp))];
                    var length = 1;
                    // The run counts from the target's top while the suit matches and ranks rise
                    // by one: moving rank 5 onto 6 over 7 over a different suit gives length 3,
                    // and an empty target gives 1.
                    for (; bot != null; bot = bot.prev, length++)
                        if (CellUtil.suitOf(bot) != suit ||
                            CellUtil.rankOf(bot, 1) != rank + length)
                            break;
                    if (length > count) {
                        if (temp != prev)
                            changed.swap(prev, temp);
                        count = length;
                    }
                }
                // In variants 6, 7 and 8, the scan goes on down a high slot while each card lies
                // one rank below the card under it in the same suit, so the whole run is offered
                // as a move; otherwise only the top card is.
                if (slot >= HIGH_CARDS[0] && switch (spec.options.getInteger(0, "variant")) {
                    case 8, 7, 6 -> true;
                    default -> false;
                }) {
                    draw = draw.prev;
                    if (draw == null || suit == CellUtil.suitOf(draw) &&
                        rank == CellUtil.rankOf(draw, 1) - 1)
                        continue;
                }
                draw = null;
            }
        }
        if (!firstLayer.isSlotEmpty(0))
            addChanged(topIndex);
    }
}
