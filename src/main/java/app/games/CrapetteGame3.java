package app.games;

import app.game.ChainNode;
import app.game.CompositeAction;
import app.game.GameSetup;
import app.game.PawnGroup;
import app.game.ReadOnlyPawnView;
import app.game.SlotGroup;
import com.badlogic.gdx.utils.IntArray;
import util.Random2;

/**
 * Awale on 12 pits (0 to 11), with slot 12 as the store of seat 0 and slot 13 as the store of
 * seat 1. Each of the 48 pawns is one seed. A move sows one pit: a composite action whose steps
 * move one seed each, then carry the captured pits to the mover's store.
 */
public final class CrapetteGame3 extends PawnGroup {
    public final int[] counts;
    public final CompositeAction sowings;
    public final SlotGroup scores;

    public CrapetteGame3(GameSetup setup) {
        super(setup, 14, 48, new SlotGroup(2, Random2.between(0, 48)));
        counts = new int[12];
        scores = getModule(SlotGroup.class);
        sowings = new CompositeAction(slotBinder, 6);
        for (int i = 0; i < 48; i++) {
            // i / 4 puts four seeds in each of the pits 0 to 11.
            firstLayer.add(new ChainNode(i), i / 4);
        }
    }

    @Override
    public final ReadOnlyPawnView getView() {
        return new ReadOnlyPawnView(this, new CrapetteGame3(spec));
    }

    public final SlotGroup getScores() {
        return scores;
    }

    @Override
    public final void applyMove(int action) {
        super.applyMove(action);
        scores.setValue(0, firstLayer.slotSize(12), false);
        scores.setValue(1, firstLayer.slotSize(13), false);
        advance();
        // Play continues while the next seat can move and both stores hold fewer than 25, a
        // majority of 48. Equal stores end with commit(0).
        if (hasChanges() && scores.getValue(0) < 25 && scores.getValue(1) < 25) {
            notifyListeners();
        } else if (scores.getValue(0) > scores.getValue(1)) {
            commit(1);
        } else if (scores.getValue(0) < scores.getValue(1)) {
            commit(2);
        } else {
            commit(0);
        }
    }

    /** The step that moves the bottom seed of pit to target; the pit's other seeds close up. */
    private int sow(int pit, int target) {
        return slotView.computeBase(firstLayer.packIndex(pit, 0), target, false);
    }

    /** The step that carries a whole pit to target. */
    private int carry(int pit, int target) {
        return slotView.computeBase(firstLayer.packIndex(pit, 0), target, true);
    }

    @Override
    public final void refresh() {
        CompositeAction sowings = this.sowings;
        sowings.reset();
        // Seat 0 sows from pits 0 to 5, seat 1 from pits 6 to 11.
        int seat = Integer.numberOfTrailingZeros(activeMask);
        int first = seat == 0 ? 0 : 6;
        int last = first + 5;
        int opponentFirst = 6 - first;
        int opponentLast = 11 - first;
        int store = seat == 0 ? 12 : 13;
        boolean opponentEmpty = true;
        for (int pit = opponentFirst; pit <= opponentLast; pit++) {
            opponentEmpty &= firstLayer.isSlotEmpty(pit);
        }
        int feeding = 0;
        for (int pit = first; pit <= last; pit++) {
            if (firstLayer.isSlotEmpty(pit)) continue;
            int chain = sowings.newEmpty();
            IntArray steps = sowings.childrenOf(chain);
            // Counts are re-read from the board for each pit, so candidate moves never affect
            // each other.
            for (int k = 0; k < 12; k++) counts[k] = firstLayer.slotSize(k);
            int seeds = counts[pit];
            int position = pit;
            // Sow the seeds counter-clockwise, skipping the starting pit
            for (int s = 0; s < seeds; s++) {
                position = (position + 1) % 12;
                if (position == pit) position = (position + 1) % 12;
                steps.add(sow(pit, position));
                counts[position]++;
            }
            counts[pit] -= seeds;
            int sown = steps.size;
            // Capture backwards on the opponent's side while pits hold 2 or 3 seeds
            while (opponentFirst <= position && position <= opponentLast
                    && counts[position] >= 2 && counts[position] <= 3) {
                steps.add(carry(position, store));
                counts[position] = 0;
                position = (position + 11) % 12;
            }
            boolean starved = true;
            for (int p = opponentFirst; p <= opponentLast; p++) starved &= counts[p] == 0;
            if (!starved) {
                // A move that leaves the opponent seeds goes to the front and is counted.
                feeding++;
                changed.insert(0, chain);
                continue;
            }
            if (opponentEmpty) {
                // The opponent was already empty: the mover collects its own remaining seeds.
                for (int p = first; p <= last; p++) {
                    if (counts[p] > 0) steps.add(carry(p, store));
                }
            } else {
                // A move that would empty the opponent loses its captures and keeps only the
                // sowing.
                steps.truncate(sown);
            }
            addChanged(chain);
        }
        // Moves that leave the opponent with seeds come first; keep only those when any exist
        if (feeding > 0) changed.truncate(feeding);
    }
}
