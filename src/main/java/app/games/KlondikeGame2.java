/*
 * Runs one Klondike deal on a 13-slot board of 52 cards: slot 0 is the face-down stock, slot 1 the
 * waste, slots 2–5 the foundations and slots 6–12 the tableau. The constructor gathers every card
 * into slot 0, shuffles it with a seeded generator and deals the seven tableau piles. refresh
 * lists the legal moves, applyMove carries one out and scores it, and update charges a time
 * penalty. Entry 0 of the shared two-entry array holds the seconds already charged, and entry 1 is
 * the flag that refresh reads before it offers to turn the waste over.
 */
package app.games;

import app.game.CellUtil;
import app.game.ChainNode;
import app.game.GameSetup;
import app.game.ObservedIntArray;
import app.game.PackedSlotMap;
import app.game.PawnGroup;
import app.game.ReadOnlyPawnView;
import app.game.SlotGroup;
import app.game.SyncModule;
import com.badlogic.gdx.math.RandomXS128;

public final class KlondikeGame2 extends PawnGroup {

    public final ObservedIntArray stock;
    public final SlotGroup score;

    public final int stockIndex;
    /** firstLayer and stockIndex under the names the klondike board reads them by. */
    public final PackedSlotMap state;
    public final int selected;

    public static final int[] FOUNDATION_PILES = new int[] {2, 3, 4, 5};
    public static final int[] TABLEAU_PILES = new int[] {6, 7, 8, 9, 10, 11, 12};

    public KlondikeGame2(GameSetup setup) {
        // The two modules built by piles(setup) are the ones fetched below with getModule, so
        // their order and types must match those calls.
        super(setup, 13, 52, piles(setup));

        stock = getModule(ObservedIntArray.class);
        score = getModule(SlotGroup.class);

        // The draw move gets its own id, a new slot number shifted left by maxBits, and applyMove
        // and refresh compare move ids against this value.
        stockIndex = slotBinder.newSlot() << slotBinder.maxBits;
        state = firstLayer;
        selected = stockIndex;

        CellUtil.setupLayer(0, firstLayer, 0, 0);
        stock.setIfChanged(0, 0);

        // Every card goes back to slot 0 face down (value 0) before the shuffle, so each deal
        // starts from a full stock.
        for (int i = 0; i < 52; ++i) {
            firstLayer.move(firstLayer.getItem(i), 0);
            firstLayer.setValue(firstLayer.getItem(i), 0);
        }

        RandomXS128 rng = new RandomXS128();
        // Seeding from the "deal" option makes the same deal number always produce the same
        // shuffle.
        rng.setSeed(setup.options.getInteger(36425, "deal"));

        firstLayer.shuffleSlot(0, rng);

        boolean thoughtful = spec.options.getBoolean("thoughtfull", false);

        // Pile i takes i+1 cards off the top of slot 0, 28 in all, and the last one (j == i) is
        // turned face up; the "thoughtfull" option turns every dealt card up.
        for (int i = 0; i < 7; ++i) {
            for (int j = 0; j <= i; ++j) {
                ChainNode node = firstLayer.slots[0];
                firstLayer.move(node, TABLEAU_PILES[i]);
                if (i == j || thoughtful) firstLayer.setValue(node, 1);
            }
        }
    }

    private static SyncModule[] piles(GameSetup setup) {
        // setup.game must be a KlondikeGame or the cast throws; the achievement is picked from the
        // thoughtful and draw-three options.
        KlondikeGame game = (KlondikeGame) setup.game;
        return new SyncModule[] {
            new ObservedIntArray(2),
            new SlotGroup(1, setup.options.getBoolean("thoughtfull", false) ?
                (setup.options.getBoolean("draw.by.three", false) ? game.drawThreeThoughtfulAchievement : game.drawOneThoughtfulAchievement)
                : (setup.options.getBoolean("draw.by.three", false) ? game.drawThreeAchievement : game.drawOneAchievement))
        };
    }

    @Override
    public final ReadOnlyPawnView getView() {
        return new ReadOnlyPawnView(this, new KlondikeGame2(spec));
    }

    public static boolean isFoundation(int to) {
        return FOUNDATION_PILES[0] <= to && to <= FOUNDATION_PILES[3];
    }

    @Override
    public final void applyMove(int move) {
        super.applyMove(move);

        PackedSlotMap layer = firstLayer;

        if (move == stockIndex) {
            // With the stock empty, the waste is turned over card by card; slots[1] is read again
            // on each pass because move takes the top card off it, so the order is reversed and
            // every card goes face down.
            if (layer.isSlotEmpty(0)) {
                stock.setIfChanged(1, 0);
                for (ChainNode node = layer.slots[1]; node != null; node = layer.slots[1]) {
                    layer.move(node, 0);
                    layer.setValue(node, 0);
                }
                if (!spec.options.getBoolean("draw.by.three", false)) {
                    // In draw-one games a recycle costs 100, limited to the current score: a score
                    // of 40 gives -40.
                    score.setValue(0, Math.max(-100, -score.getValue(0)), false);
                }
            } else {
                // Draw-three moves up to three cards to the waste, and the loop stops early when
                // the stock runs out.
                int tries = spec.options.getBoolean("draw.by.three", false) ? 3 : 1;
                for (ChainNode node = layer.slots[0]; node != null && tries > 0; node = layer.slots[0], --tries) {
                    layer.move(node, 1);
                    layer.setValue(node, 1);
                }
            }
        } else {
            int from = layer.slotOf(slotView.getPosition(move));
            int to = slotView.getTarget(move);

            // Waste to foundation scores 15, waste to tableau 5, tableau to foundation 10, and
            // each of these sets the recycle flag; taking a card off a foundation costs up to 15,
            // limited to the current score.
            if (from == 1 && isFoundation(to)) {
                stock.setIfChanged(1, 1);
                score.setValue(0, 15, false);
            } else if (from == 1 && TABLEAU_PILES[0] <= to && to <= TABLEAU_PILES[6]) {
                stock.setIfChanged(1, 1);
                score.setValue(0, 5, false);
            } else if (TABLEAU_PILES[0] <= from && from <= TABLEAU_PILES[6] && isFoundation(to)) {
                stock.setIfChanged(1, 1);
                score.setValue(0, 10, false);
            } else if (isFoundation(from)) {
                score.setValue(0, Math.max(-15, -score.getValue(0)), false);
            }

            boolean won = true;

            // The deal counts as won only if every tableau pile is empty; a top card that
            // CellUtil.isMovable accepts is turned up (value 1) and earns 5.
            for (int i = TABLEAU_PILES[0]; i <= TABLEAU_PILES[6]; ++i) {
                ChainNode node = layer.slots[i];
                won &= node == null;
                if (node != null && CellUtil.isMovable(node)) {
                    layer.setValue(node, 1);
                    stock.setIfChanged(1, 1);
                    score.setValue(0, 5, false);
                }
            }

            // A win also needs an empty stock and waste; past 30 seconds a time bonus is added,
            // for example 700000 / 100 s = 7000, and commit(1) returns early so commit(0) below is
            // not reached.
            if (won && layer.isSlotEmpty(0) && layer.isSlotEmpty(1)) {
                if (timer > 30.0f) score.setValue(0, (int) (700000f / timer), true);
                score.setValue(0, 0, true);
                commit(1);
                return;
            }
        }

        // Commits with 0 when hasChanges reports nothing changed, and otherwise notifies
        // listeners.
        if (!hasChanges()) commit(0);
        else notifyListeners();
    }

    @Override
    public final void refresh() {
        PackedSlotMap layer = firstLayer;

        // drawing from the stock, or turning the waste over when that is allowed
        if (!layer.isSlotEmpty(0) || !layer.isSlotEmpty(1) && !spec.options.getBoolean("single.draw", false) && stock.values[1] != 0) {
            addChanged(stockIndex);
        }

        // Each slot but the stock is walked from its top card down through a run, and each card in
        // the run is tried as a mover.
        for (int i = 1; i < 13; ++i) {
            ChainNode node = layer.slots[i];
            while (node != null) {
                int value = CellUtil.rankOf(node, 1);
                boolean color = CellUtil.isRed(node);

                // Only a top card that is not already on a foundation goes up: rank 0 to an empty
                // foundation, any other rank onto a foundation whose top value is one less. The
                // search starts at the foundation indexed by the card's suit.
                if (node.next == null && !isFoundation(i)) {
                    for (int j = 0; j < 4; ++j) {
                        int s = FOUNDATION_PILES[(CellUtil.suitOf(node) + j) % 4];
                        if (value == 0 && layer.isSlotEmpty(s)) addPawn(node, s);
                        if (value > 0 && !layer.isSlotEmpty(s) && layer.slots[s].value == (node.value - 1)) addPawn(node, s);
                    }
                }

                // A tableau target needs a top card one rank higher and of the other colour, or an
                // empty pile when the card is rank 12; a foundation card qualifies only if it is
                // the top card and its rank is above 1.
                if (!isFoundation(i) || (value > 1 && node.next == null)) {
                    for (int j = TABLEAU_PILES[0]; j <= TABLEAU_PILES[6]; ++j) {
                        ChainNode slot = layer.slots[j];
                        if (slot != null && CellUtil.rankOf(slot, 1) == (value + 1) && CellUtil.isRed(slot) != color)
                            addChanged(slotView.computeFor(node, j, true));
                        if (slot == null && value == 12)
                            addChanged(slotView.computeFor(node, j, true));
                    }
                }

                // The walk goes on to the card below only inside the tableau, and only while
                // colours alternate, the rank rises by one and isMovable rejects the card, so a
                // move lifts only a well-formed run.
                node = node.prev;
                if (node == null || i < TABLEAU_PILES[0] || color == CellUtil.isRed(node) || value != (CellUtil.rankOf(node, 1) - 1) || CellUtil.isMovable(node))
                    break;
            }
        }
    }

    @Override
    public final void onUndo() {
        super.onUndo();
        // An undo costs up to 100, limited to the current score.
        score.setValue(0, Math.max(-100, -score.getValue(0)), false);
    }

    @Override
    public final void update(float delta) {
        super.update(delta);

        int penalty = 0;

        // Every whole 10 seconds of timer not yet charged adds 10 to entry 0 and 2 to the penalty:
        // timer 35 with 10 charged takes two steps to 30 and gives -4.
        for (int expected = (int) timer; expected - stock.values[0] >= 10; ) {
            stock.add(0, 10);
            penalty -= 2;
        }

        if (penalty < 0) score.setValue(0, Math.max(penalty, -score.getValue(0)), false);
    }
}
