/*
 * Spider solitaire with 104 cards, ten tableau columns, eight foundations and a stock in slot 0.
 * The constructor builds the deck for the chosen suit count, shuffles it with a seeded generator
 * and deals 54 cards. refresh lists candidate moves, each carrying a priority in its high bits,
 * sorts them and then overwrites that priority with the layout index. It also offers a deal move
 * keyed by baseKey. applyMove executes either a deal or a card move, adjusts the score (starting
 * at 500), turns up the top card of each column and detects a win. update charges 2 points for
 * every 10 seconds of play.
 */
package app.games;

import app.game.CellUtil;
import app.game.ChainNode;
import app.game.ObservedIntArray;
import app.game.PackedSlotMap;
import app.game.PawnGroup;
import app.game.PersistentState;
import app.game.GameSetup;
import app.game.ReadOnlyPawnView;
import app.game.SlotGroup;
import app.game.SyncModule;
import com.badlogic.gdx.math.RandomXS128;
import icons.GameIcon;

public final class SpiderGame extends PawnGroup {


    /**
     * Slots 1 to 8 are foundations that only accept full runs, and slots 9 to 18 are the ten
     * tableau columns.
     */
    public static final int[] LOW_RANKS = { 1, 2, 3, 4, 5, 6, 7, 8             },
                               HIGH_RANKS= { 9, 10, 11, 12, 13, 14, 15, 16, 17, 18 };
    /**
     * True for nodes 1 through 8, the foundation range.
     */
    public static boolean isLowRank(int node) {
        return node >= LOW_RANKS[0] && node <= LOW_RANKS[7];
    }
    public final ObservedIntArray dealer;
    public final SlotGroup scoring;

    public final int suitCount;
    public final int baseKey;

    public SpiderGame(GameSetup s) {
        // The leaderboard icon is picked by suit count, so n.suits 2 selects entry 1.
        super(s, 20, 13 * 8, new SyncModule[]{
            new SlotGroup(new PersistentState[]{(new PersistentState(new GameIcon[]{((SpiderGame4) s.mode).suitLeaderboards[
                s.options.getInteger(0, "n.suits") - 1
                ]}))}),
            new ObservedIntArray(1)
        });
        suitCount = s.options.getInteger(0, "n.suits");
        scoring = getModule(SlotGroup.class);
        dealer = getModule(ObservedIntArray.class);
        // Eighty slots are reserved first, so baseKey is the next slot number shifted above the
        // field bits; applyMove recognises it as the deal move.
        for (int i = 0; i < 8 * 10; i++) slotBinder.newSlot();
        baseKey = slotBinder.newSlot() << slotBinder.maxBits;
        scoring.setValue(0, 500, false);
        // Each addCard call takes a suit argument: one suit makes eight calls with suit 3, two
        // suits make four calls each of suits 3 and 1, and three suits make two calls each of four
        // suits.
        if (suitCount == 1) {
            for (int i = 0; i < 8; i++) CellUtil.addCard(0, firstLayer, 3, 0, 0);
        } else if (suitCount == 2) {
            for (int i = 0; i < 4; i++) {
                CellUtil.addCard(0, firstLayer, 3, 0, 0);
                CellUtil.addCard(0, firstLayer, 1, 0, 0);
            }
        } else if (suitCount == 3) {
            for (int i = 0; i < 2; i++) {
                CellUtil.addCard(0, firstLayer, 3, 0, 0);
                CellUtil.addCard(0, firstLayer, 1, 0, 0);
                CellUtil.addCard(0, firstLayer, 2, 0, 0);
                CellUtil.addCard(0, firstLayer, 0, 0, 0);
            }
        }
        // Every card starts face down (value 0) before the shuffle.
        for (int i = 0; i < 104; i++) {
            firstLayer.setValue(firstLayer.getItem(i), 0);
        }
        final RandomXS128 r = new RandomXS128();
        // The shuffle is seeded from the deal option, which defaults to 36425, so one deal number
        // always gives the same layout.
        final int deal = s.options.getInteger(36425, "deal");
        r.setSeed(deal);
        firstLayer.shuffleSlot(0, r);
        for (int i = 0; i < 10; i++) {
            // Columns 0 to 3 get 6 cards and the other six get 5: 54 dealt, 50 left for five deals
            // of ten.
            final int stop = i < 4 ? 5 : 4;
            for (int j = 0; j <= stop; j++) {
                ChainNode current = firstLayer.slots[0];
                //only the last card of each column is dealt face up
                firstLayer.setValue(current, j < stop ? 0 : 1);
                firstLayer.move(current, HIGH_RANKS[i]);
            }
        }
    }

    @Override
    public ReadOnlyPawnView getView() {
        // The view pairs this game with a fresh game built from the same setup.
        return new ReadOnlyPawnView(this, new SpiderGame(spec));
    }

    @Override
    public void onUndo() {
        super.onUndo();
        // An undo costs 1 point but never takes the score below zero: at score 0 the term is
        // max(-1, 0) = 0.
        scoring.addValue(0, Math.max(-1, -scoring.getValue(0)), false);
    }




    @Override
    public void update(float delta) {
        super.update(delta);
        final int time = (int) timer;
        int o = 0;
        // Each full 10 seconds since the dealer mark costs 2 points; with the mark at 0 and 25 s
        // on the timer the loop runs twice, leaving the mark at 20 and o at -4.
        while (time - dealer.values[0] >= 10) {
            dealer.add(0, 10);
            o -= 2;
        }
        if (o < 0) {
            //score never drops below zero
            scoring.addValue(0, Math.max(o, -scoring.getValue(0)), false);
        }
    }

    @Override
    public void applyMove(int move) {
        super.applyMove(move);

        final int[] stacks = HIGH_RANKS;
        if (move == baseKey) {
            //deal one face-up card from the stock onto each column
            for (int i = 0; i < 10; i++) {
                ChainNode current = firstLayer.slots[0];
                // If the stock runs out partway, the remaining columns get no card.
                if (current == null) break;
                firstLayer.setValue(current, 1);
                firstLayer.move(current, stacks[i]);
            }
        } else {
            // A move into a foundation earns 100 points; any other move costs 1 unless the score
            // is already 0.
            if (LOW_RANKS[0] <= slotView.getTarget(move) && slotView.getTarget(move) <= LOW_RANKS[7]) {
                scoring.addValue(0, 100, false);
            } else {
                scoring.addValue(0, Math.max(-1, -scoring.getValue(0)), false);
            }

            //turn up the top card of each column
            for (int i = 0; i < 10; i++) {
                ChainNode current = firstLayer.slots[stacks[i]];
                if (current != null && !CellUtil.isVisible(current)) {
                    firstLayer.setValue(current, 1);
                }
            }

            // The game is won when the stock and all ten columns are empty; the score is then
            // flagged and commit(1) replaces the usual commit.
            boolean completed = firstLayer.isSlotEmpty(0);
            for (int i = 0; completed && i < 10; i++) {
                completed &= firstLayer.isSlotEmpty(stacks[i]);
            }
            if (completed) {
                scoring.addValue(0, 0, true);
                commit(1);
                return;
            }
        }
        // With no pending changes the move is committed with 0; otherwise listeners are notified.
        if (!hasChanges()) commit(0);
        else notifyListeners();
    }


    /**
     * The value passed as dest replaces the move's field bits above maxBits, so refresh can sort
     * by it as a priority; src is the target slot that encodeFor stores.
     */
    public void addScoredMove(int dest, int src, ChainNode piece) {
        final int complex = (slotView.encodeFor(piece, src) & ~slotBinder.fullMask)
                                    | (dest << slotBinder.maxBits);
        addChanged(complex);
    }
    
    



    @Override
    public void refresh() {
        final PackedSlotMap occupancy = firstLayer;

        final int[] stacks = HIGH_RANKS;
        final int reserve = 0;

        for (int i = 0; i < 10; i++) {

            // From each column's top card, walks down while each card below has the same suit and
            // a rank one higher; matched counts the cards above the current one.
            int last = stacks[i];
            ChainNode topCurrent = occupancy.slots[last];
            int matched = 0;
            while (topCurrent != null) {
                final int rank = CellUtil.rankOf(topCurrent, 1);
                final int suit = CellUtil.suitOf(topCurrent);

                { //a complete run can go to an empty foundation
                    // Rank 12 with 12 cards above it is a full 13-card run, which is offered to
                    // every empty foundation with priority 16.
                    if (rank == 12 && matched == 12) {
                        for (int j = 0; j < 8; j++) {
                            if (occupancy.isSlotEmpty(LOW_RANKS[j])) addScoredMove(16, LOW_RANKS[j], topCurrent);
                        }
                    }
                }
                // Each segment is tried on every column, including its own; an empty column gets
                // priority 64 plus its distance, so nearer empty columns sort first.
                for (int k = 0; k < 10; k++) {
                    ChainNode topClick = occupancy.slots[stacks[k]];
                    if (topClick == null) {
                        final int dist = k - i;
                        addScoredMove(Math.abs(dist) + 64, stacks[k], topCurrent);
                    } else {
                        final int topRank = CellUtil.rankOf(topClick, 1);
                        if (topRank == rank +1) {
                            final int topSuit = CellUtil.suitOf(topClick);
                            if (topSuit == suit) {
                                //longer same-suit runs at the destination rank higher
                                int moved = matched;
                                ChainNode current = topClick.prev;
                                final int max = topRank + 1;
                                for (int j = max; current != null; j++) {
                                    if (!CellUtil.isVisible(current) || CellUtil.suitOf(current) != topSuit || CellUtil.rankOf(current, 1) != j) break;
                                    moved++;
                                    current = current.prev;
                                }
                                addScoredMove(47 - moved, stacks[k], topCurrent);
                            } else {
                                //suits don't match
                                addScoredMove(48, stacks[k], topCurrent);
                            }
                        }
                    }
                }



                topCurrent = topCurrent.prev;
                // The walk stops at a terminal card or where the suit or the rank sequence breaks.
                if (topCurrent == null || CellUtil.isTerminal(topCurrent) || CellUtil.suitOf(topCurrent) != suit || rank != CellUtil.rankOf(topCurrent, 1) - 1) break;
                matched++;
            }
        }

        updateMoves();

        // Because the priority sits in the high bits, the ascending sort puts lower priority
        // values first; the loop then replaces those bits with the layout index.
        moves.sort();

        for (int i = 0, n = moves.size; i < n; i++) {
            final int complex = moves.get(i);
            moves.set(i, (complex & ~slotBinder.fullMask) | (slotView.layoutIndex << slotBinder.maxBits));
        }

        // A deal is offered only while the stock holds cards; nine columns of 5 and one empty
        // column give empty 1 and leading 45, so no deal is offered.
        if (!occupancy.isSlotEmpty(reserve)) {
            int empty = 0;
            int leading = 0;
            for (int i = 0; i < 10; i++) {
                final int depth = occupancy.slotSize(stacks[i]);
                if (depth == 0) empty++;
                leading += depth;
            }
            //dealing needs every column filled unless fewer than 10 cards remain on the table
            if (empty == 0 || leading < 10) addChanged(baseKey);
        }
    }
}
