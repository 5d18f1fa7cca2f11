/*
 * Deals a 28-card pyramid into slots 3 to 30 over a stock in slot 0, a waste in slot 1 and a
 * collection slot 2, then lists and applies removals and draws while keeping a score in timer7.
 * groups gives each pyramid place the two places in the next row that cover it, and
 * isGroupComplete uses that to decide which cards refresh may offer. applyMove, onUndo and update
 * adjust the score; counter holds the seconds already charged at index 0 and, at index 1, whether
 * a card was removed since the last recycle.
 */
package app.games;

import app.game.Cell2;
import app.game.CellUtil;
import app.game.ChainNode;
import app.game.GameSetup;
import app.game.ObservedIntArray;
import app.game.PackedSlotMap;
import app.game.PawnGroup;
import app.game.ReadOnlyPawnView;
import app.game.SlotGroup;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntArray;

/**
 * Pyramid of 28 cards in 7 rows: uncovered cards are removed in pairs whose ranks add up to 13,
 * kings on their own.
 */
public final class SolvablePuzzleGame extends PawnGroup {
    public final ObservedIntArray counter = getModule(ObservedIntArray.class);
    public final SlotGroup timer7 = getModule(SlotGroup.class);
    public final PyramidPairs hintFinder;
    public final MoveWeights[] groups;
    public final int targetScore;

    public SolvablePuzzleGame(GameSetup cfg) {
        super(cfg, 15 + 16, 16 + 36, new ObservedIntArray(2),
                new SlotGroup(1, cfg.options.getBoolean("single.draw", false)
                        ? ((PyramidGame) cfg.game).singleDrawAchievement
                        : ((PyramidGame) cfg.game).pyramidAchievement));
        // The score starts at 500.
        timer7.setValue(0, 500, false);
        hintFinder = new PyramidPairs(this);
        groups = new MoveWeights[15 + 13];
        int x = 0;
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j <= i; j++) {
                // Place x in row i lists places x + i + 1 and x + i + 2 as its covers; row 1's
                // first place (x = 1) is covered by places 3 and 4, and the bottom row has no
                // covers.
                groups[x] = new MoveWeights((2 * j - i), -i, i == 6 ? new int[0] : new int[]{x + i + 1, x + i + 2});
                x++;
            }
        }
        final boolean hard = cfg.options.getBoolean("solvable", false);
        final PackedSlotMap m = firstLayer;
        CellUtil.fill(0, m, 0, 2);
        m.shuffleSlot(2);
        // With "solvable" set, cards are laid one by one from slot 2, each non-king card followed
        // by a card of its partner rank; pickTile only takes a place none of whose covered places
        // is still empty, so the pyramid fills from the top down.
        if (hard) {
            ChainNode e0, e1;
            IntArray temp = new IntArray(false, groups.length);
            for (int i = 0; i < groups.length; i++) temp.add(i);
            while (temp.size > 0) {
                int i = pickTile(-1, temp);
                e0 = m.slots[2];
                int a = CellUtil.cardRank(e0, 1);
                m.move(e0, i);
                if (a != 12) {
                    int rank = 11 - a;
                    // Walks down slot 2 until cardRank returns 11 - a, the rank that pairs with a.
                    for (e1 = m.slots[2]; CellUtil.cardRank(e1, 1) != rank; e1 = e1.prev) ;
                    // While slot 2 still holds more than 12 cards, half the time the partner goes
                    // to the stock instead of the pyramid.
                    if (MathUtils.randomBoolean() && m.slotSize(2) > 12) {
                        m.move(e1, 0);
                        continue;
                    }
                    // i is a slot number, so subtracting 3 gives the first card's place, which
                    // pickTile uses to keep the partner off the places covering it.
                    i -= 3;
                    m.move(e1, pickTile(i, temp));
                }
            }
            // The remaining cards all end in the stock; about 5% of partners go there directly,
            // the rest pass through the waste and the two moveFirst calls.
            while (!m.isSlotEmpty(2)) {
                e0 = m.slots[2];
                int a = CellUtil.cardRank(e0, 1);
                m.move(e0, 0);
                if (a != 12) {
                    int i = 11 - a;
                    for (e1 = m.slots[2]; CellUtil.cardRank(e1, 1) != i; e1 = e1.prev) ;
                    if (MathUtils.random() < .05f) {
                        m.move(e1, 0); //Randomly add some unmatched cards to the draw pile
                    } else {
                        m.move(e1, 1);
                        m.moveFirst(0, 1);
                        m.moveFirst(1, 0);
                    }
                }
            }
        } else {
            // Without "solvable", the shuffled deck moves to the stock and its top 28 cards are
            // dealt to places 3 to 30.
            m.moveFirst(2, 0);
            for (int i = 0; i < groups.length; i++) m.move(m.slots[0], 3 + i);
        }
        // A count of 1 marks a card face up, so the whole pyramid and the stock's top card start
        // visible.
        for (int i = 0; i < groups.length; i++) m.setValue(m.slots[3 + i], 1);
        m.setValue(m.slots[0], 1);
        // targetScore is the action code for drawing or recycling, built from a fresh slot shifted
        // left by maxBits.
        targetScore = slotBinder.newSlot() << slotBinder.maxBits;
    }

    @Override
    public final ReadOnlyPawnView getView() {
        return new ReadOnlyPawnView(this, new SolvablePuzzleGame(spec));
    }

    @Override
    public final void applyMove(int action) {
        super.applyMove(action);
        PackedSlotMap m = firstLayer;
        // Recycling clears counter 1 and costs up to 50 points without taking the score below
        // zero: at 30 points the step adds -30.
        if (action == targetScore) {
            if (m.isSlotEmpty(0)) { // Stock empty: turn the waste back into the stock
                counter.setIfChanged(1, 0);
                for (ChainNode e0; (e0 = m.slots[1]) != null; ) {
                    m.move(e0, 0);
                    m.setValue(e0, 0);
                }
                timer7.addValue(0, Math.max(-50, -timer7.getValue(0)), false);
            } else m.move(m.slots[0], 1);
        } else if (hintFinder.isActive(action)) {
            // Removing a pair sets counter 1 and earns 20 points; any other active slot move earns
            // 10.
            counter.setIfChanged(1, 1);
            timer7.addValue(0, 20, false);
        } else if (slotView.isActive(action)) {
            counter.setIfChanged(1, 1);
            timer7.addValue(0, 10, false);
        }

        ChainNode e0 = m.slots[0];
        if (e0 != null && e0.count == 0) { // Draw pile card not visible
            m.setValue(e0, 1);
        }
        boolean w = true;
        // Winning requires every slot from 0 to 30 to be empty except the collection slot 2.
        for (int i = 0; i < 31; i++) {
            if (i != 2) w &= m.isSlotEmpty(i);
        }
        if (w) {
            if (timer > 10) {
                // The time bonus is 10000 divided by the elapsed seconds once more than 10 have
                // passed, for example 200 points at 50 seconds.
                final float bonus = 10000f / timer;
                timer7.addValue(0, (int) bonus, true);
            }
            timer7.addValue(0, 0, true);
            commit(1);
        } else if (!hasChanges()) {
            // When the pyramid is not cleared and no move is listed, the game ends through
            // commit(0).
            commit(0);
        } else notifyListeners();
    }


    @Override
    public final void onUndo() {
        super.onUndo();
        // Each undo costs up to 100 points, never taking the score below zero.
        timer7.addValue(0, Math.max(-100, -timer7.getValue(0)), false);
    }

    @Override
    public final int findIndex(int tx) {
        flush();
        final Cell2 e2 = firstLayer.getPacked(tx);
        if (e2 == null) return -1;
        final IntArray moves = changed;
        for (int i = 0, j = moves.size; i < j; i++) {
            int res = moves.get(i);
            if (hintFinder.isActive(res)) {
                if (hintFinder.extract(res, 0) == e2.value || hintFinder.extract(res, 1) == e2.value) return res;
            }
        }
        return super.findIndex(tx);
    }

    @Override
    public final void update(float dt) {
        super.update(dt);
        final int secondsPassed = (int) timer;
        int addTiles = 0;
        // Each full 10 seconds beyond counter 0 costs 2 points and advances counter 0 by 10; at
        // timer 25.3 with counter 0 at 0 the loop runs twice, costs 4 points and leaves counter 0
        // at 20.
        for (; secondsPassed - counter.values[0] >= 10; counter.add(0, 10)) addTiles -= 2;
        if (addTiles < 0) {
            // The charge is capped so the score never drops below zero.
            timer7.addValue(0, Math.max(addTiles, -timer7.getValue(0)), false);
        }
    }

    public final int pickTile(int groupCup, IntArray tempArray) {
        // With one place left it is returned without checks; otherwise the first acceptable place
        // is removed from the list and returned as slot t + 3, or 0 if no place is acceptable.
        if (tempArray.size == 1) return tempArray.pop() + 3;
        for (int i = 0; i < tempArray.size; i++) {
            int t = tempArray.get(i);
            boolean bad = false;
            // A partner may not go on a place covering its pair's place groupCup (-1 for the first card).
            for (int j = 0; groupCup >= 0 && j < groups[groupCup].indexes.length && !bad; j++)
                bad = groups[groupCup].indexes[j] == t;

            for (int j = 0; j < groups.length && !bad; j++) // Empty groups that would be covered by this one
                if (firstLayer.isSlotEmpty(3 + j))
                    for (int k = 0; k < groups[j].indexes.length && !bad; k++)
                        bad |= t == groups[j].indexes[k];
            if (!bad) {
                tempArray.removeIndex(i);
                return t + 3;
            }
        }
        return 0;
    }

    /**
     * Whether the card is still covered by another card.
     */
    public final boolean isGroupComplete(ChainNode e0) {
        // A card with another node above it counts as covered; a pyramid card also counts as
        // covered while any of its covering places is non-empty.
        if (e0.next != null) return true;
        int key = e0.index;
        int slot = firstLayer.slotOf(key);
        if (3 <= slot) {
            slot -= 3;
            for (int j = 0; j < groups[slot].indexes.length; j++) {
                if (!firstLayer.isSlotEmpty(3 + groups[slot].indexes[j])) return true;
            }
        }
        return false;
    }

    @Override
    public final void refresh() {
        final PackedSlotMap m = firstLayer;
        // With "single.draw" set, the waste is never recycled, so only drawing from a non-empty
        // stock is offered.
        ChainNode e0 = null, e1;
        // Draw from the stock, or recycle the waste once something was removed since the last recycle
        if (!m.isSlotEmpty(0) || !m.isSlotEmpty(1) && !spec.options.getBoolean("single.draw", false) && counter.values[1] != 0)
            addChanged(targetScore);
        // Checks the top card of each slot except 2, skipping face-down and covered cards; a card
        // with cardRank 12 can go to slot 2 alone, and each pair is listed once, with cj after ci,
        // when the two cardRank values add up to 11.
        for (int ci = 0, j = 31; ci < j; ci++) {
            if ((e0 = m.slots[ci]) == null || ci == 2 || e0.count == 0 || isGroupComplete(e0))
                continue;
            int x = CellUtil.cardRank(e0, 1);
            if (x == 12) addPawn(e0, 2); //Can put into collection pile
            else for (int cj = ci + 1; cj < j; cj++) {
                if ((e1 = m.slots[cj]) == null || cj == 2 || e1.count == 0 || isGroupComplete(e1))
                    continue;
                if (CellUtil.cardRank(e1, 1) + x != 11) continue;
                addChanged(hintFinder.withValue(e0.value, e1.value));
            }
        }
    }
}
