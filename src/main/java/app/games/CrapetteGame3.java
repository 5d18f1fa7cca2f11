/*
 * Runs a sowing game on 14 slots: pits 0-5 belong to the seat whose active mask is 1, pits 6-11 to
 * the seat with mask 2, and slots 12 and 13 are their stores. refresh() builds each legal turn as
 * one CompositeAction chain of sowing steps and then capture steps, worked out on a scratch copy
 * of the pit counts. applyMove() plays a chain, copies both store sizes into scores, and then
 * either notifies listeners or ends the game through commit.
 */
package app.games;

import app.game.ChainNode;
import app.game.CompositeAction;
import app.game.GameSetup;
import app.game.PackedSlotMap;
import app.game.PawnGroup;
import app.game.ReadOnlyPawnView;
import app.game.SlotGroup;
import app.game.SyncModule;
import com.badlogic.gdx.utils.IntArray;
import util.Random2;

public final class CrapetteGame3 extends PawnGroup {
    /**
     * Scratch pit sizes for slots 0-11, refilled from the board for every candidate pit, so each
     * chain is simulated from the real position.
     */
    public final int[] counts;
    public final CompositeAction sowings;
    /**
     * Index 0 mirrors store 12 and index 1 mirrors store 13; both are rewritten after every move.
     */
    public final SlotGroup scores;

    public CrapetteGame3(GameSetup setup) {
        super(setup, 14, 48, new SyncModule[]{new SlotGroup(2, Random2.between(0, 48))});
        int i = 0;
        counts = new int[12];
        scores = getModule(SlotGroup.class);
        sowings = new CompositeAction(slotBinder, 6);
        for (; i < 48; i++) {
            // Seed i lands in pit i / 4, so every pit from 0 to 11 starts with four seeds and both
            // stores start empty.
            firstLayer.add(new ChainNode(i), i / 4);
        }
    }

    @Override
    public final ReadOnlyPawnView getView() {
        GameSetup setup = this.setup;
        CrapetteGame3 copy = new CrapetteGame3(setup);
        return new ReadOnlyPawnView(this, copy);
    }

    public final SlotGroup getScores() {
        return scores;
    }

    @Override
    public final void applyMove(int action) {
        super.applyMove(action);
        SlotGroup counter = scores;
        PackedSlotMap table = this.firstLayer;
        counter.setValue(0, table.slotSize(12), false);
        scores.setValue(1, table.slotSize(13), false);
        advance();
        setDirty(false);
        // The end test below reads changed, which refresh() fills with the chains of the next
        // turn.
        flush();
        // Play continues while moves exist and both stores hold fewer than 25, a majority of 48.
        // Equal stores end with commit(0).
        if (!changed.isEmpty() && scores.getValue(0) < 25 && scores.getValue(1) < 25) {
            notifyListeners();
        } else if (scores.getValue(0) > scores.getValue(1)) {
            // Captures by the mask-1 seat go to slot 12, mirrored in scores index 0, so a larger
            // store 12 gives commit(1).
            commit(1);
        } else if (scores.getValue(0) < scores.getValue(1)) {
            commit(2);
        } else {
            commit(0);
        }
    }

    @Override
    public final void refresh() {
        if (hasStage()) {
            return;
        }
        CompositeAction sowings = this.sowings;
        sowings.reset();
        int first;
        if (activeMask == 1) {
            first = 0;
        } else {
            first = 6;
        }
        int opponentFirst = 6 - first;
        int opponentLast = 11 - first;
        PackedSlotMap table = this.firstLayer;
        boolean opponentEmpty;
        if (opponentFirst <= opponentLast) {
            int pit = opponentFirst;
            opponentEmpty = true;
            while (true) {
                // opponentEmpty is measured before any sowing; further down it decides between
                // sweeping the mover's own seeds and dropping the captures.
                opponentEmpty &= table.isSlotEmpty(pit);
                if (pit == opponentLast) {
                    break;
                }
                pit++;
            }
        } else {
            opponentEmpty = true;
        }
        int last = first + 5;
        IntArray actions = this.changed;
        int feeding;
        if (first <= last) {
            int pit = first;
            feeding = 0;
            while (true) {
                if (!table.isSlotEmpty(pit)) {
                    int chain = sowings.newEmpty();
                    IntArray steps = sowings.childrenOf(chain);
                    int k = 0;
                    int[] counts;
                    while (true) {
                        counts = this.counts;
                        if (k >= 12) {
                            break;
                        }
                        counts[k] = table.slotSize(k);
                        k++;
                    }
                    int seeds = counts[pit];
                    int position = pit;
                    // Sow the seeds counter-clockwise, skipping the starting pit
                    for (int s = 0; s < seeds; s++) {
                        position++;
                        position %= 12;
                        if (position < 0) {
                            position += 12;
                        }
                        // Example: 13 seeds from pit 10 reach 11 and then 0-9, skip 10 on the
                        // twelfth seed to land in 11, and end in pit 0.
                        if (position == pit) {
                            position++;
                            position %= 12;
                            if (position < 0) {
                                position += 12;
                            }
                        }
                        steps.add(slotView.computeBase(table.packIndex(pit, 0), position, false));
                        counts[position]++;
                    }
                    // The starting pit's count is never incremented while sowing because that pit
                    // is skipped, so subtracting seeds here leaves it at zero.
                    counts[pit] -= seeds;
                    // sown marks where the capture steps begin, so they can be cut off later with
                    // truncate.
                    int sown = steps.size;
                    // Capture backwards on the opponent's side while pits hold 2 or 3 seeds
                    while (true) {
                        int player = activeMask;
                        // Captures continue only while position lies on the opponent's side: 6-11
                        // for mask 1, 0-5 for mask 2.
                        if ((player != 2 || position < 0 || position >= 6) && (player != 1 || 6 > position || position >= 12)) {
                            break;
                        }
                        int captured = counts[position];
                        if (2 > captured || captured >= 4) {
                            break;
                        }
                        // Each capture step empties the pit into the mover's store, 12 for mask 1
                        // and 13 for mask 2, and the scratch count is zeroed to match.
                        steps.add(slotView.computeBase(table.packIndex(position, 0), activeMask == 1 ? 12 : 13, true));
                        counts[position] = 0;
                        // Java's % keeps the sign, so stepping back from 0 gives -1 and the fix-up
                        // turns it into 11; that pit is outside mask 2's capture side, so the loop
                        // stops there.
                        position--;
                        position %= 12;
                        if (position < 0) {
                            position += 12;
                        }
                    }
                    check: {
                        if (opponentFirst <= opponentLast) {
                            int p = opponentFirst;
                            int starved = 1;
                            while (true) {
                                starved &= counts[p] == 0 ? 1 : 0;
                                if (p == opponentLast) {
                                    break;
                                }
                                p++;
                            }
                            // Some opponent pit still holds seeds after this move, so the chain
                            // counts as feeding and goes to the front of actions.
                            if (starved == 0) {
                                feeding++;
                                actions.insert(0, chain);
                                break check;
                            }
                        }
                        // The move leaves the opponent with nothing. If they were already empty,
                        // the mover's remaining pits are swept into the mover's store; otherwise
                        // the capture steps are dropped and only the sowing remains.
                        if (opponentEmpty) {
                            if (first <= last) {
                                int p = first;
                                while (true) {
                                    if (counts[p] > 0) {
                                        steps.add(slotView.computeBase(table.packIndex(p, 0), activeMask == 1 ? 12 : 13, true));
                                    }
                                    if (p == last) {
                                        break;
                                    }
                                    p++;
                                }
                            }
                        } else {
                            steps.truncate(sown);
                        }
                        actions.add(chain);
                    }
                }
                if (pit == last) {
                    break;
                }
                pit++;
            }
        } else {
            feeding = 0;
        }
        // Moves that leave the opponent with seeds come first; keep only those when any exist
        if (feeding > 0) {
            // The feeding chains sit at the front, so truncating to their count drops every
            // non-feeding chain.
            actions.truncate(feeding);
        }
    }
}
