/*
 * Scores and orders moves for a game-tree search over a YahtzeeState. storeResult turns a searched
 * position into a single score. promoteMove ranks the candidate moves, and getHashKey builds a
 * 64-bit key from the state's table. The counts and scores arrays are scratch buffers that are
 * overwritten on every call.
 */
package app.games;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntArray;

import java.util.Arrays;

import app.game.SyncState;
import search.core.MoveList;
import search.core.SearchEngine;
import search.core.SearchResult;
import search.core.SearchableGame;
import coroutines.util.CoroutineUtilsKt;

public final class HeuristicSearch extends SearchEngine {
    public final int[] counts = new int[24];
    public final int[] scores = new int[100];

    public HeuristicSearch(YahtzeeState root, int player, int depth, int timeLimit) {
        // The second state passed to the superclass is built from the game's first value, with
        // random players.
        super(root, new YahtzeeState(((BaghBandiGame)root.setup.game).createStateWithRandomPlayers(((BaghBandiGame)root.setup.game).values[0])), player, depth, timeLimit);
        searcher.initTable();
    }

    @Override
    public final void storeResult(SearchableGame target, SearchResult result) {
        SearchEngine temp = (SearchEngine)target;
        YahtzeeState root = (YahtzeeState) generator;
        // activeMask of 1 gives 0 here, and that value later selects score negation and plain move
        // ordering.
        int activeRoll = root.activeMask - 1;

        int[] counts = this.counts;
        Arrays.fill(counts, 0);
        SyncState state = (YahtzeeState) temp.generator;
        state.updateMoves();
        IntArray changed = state.changed;
        // Tallies, per slot, the pawns of every changed entry; slots must stay below 24 to fit
        // counts.
        for (int k = 0, size = changed.size; k < size; k++) {
            counts[root.slotView.getPawn(changed.get(k)).slot]++;
        }
        int used_count = 0;
        int total_distance = 0;
        for (int i = 0; i < root.upperCount; i++) {
            // Counts upper slots that received nothing.
            if (counts[i] == 0) used_count += 1;
            int a = root.firstLayer.slotOf(root.firstLayer.getItem(i).index);
            // Slots sit on a 5-wide grid: slot 7 gives x=2, y=1.
            int x1 = a % 5;
            int y1 = a / 5;
            for (int j = 0; j < root.upperCount; j++) {
                int b = root.firstLayer.slotOf(root.firstLayer.getItem(j).index);
                int x2 = b % 5;
                int y2 = b / 5;
                // Sums Manhattan distance over every ordered pair, including an item with itself.
                total_distance += Math.abs(x2 - x1) + Math.abs(y2 - y1);
            }
        }

        // Integer division: with 4 upper slots the factor is 1, so the penalty equals the
        // empty-slot count; with 5 or more it is 0.
        int unused_penalty = (4 / root.upperCount) * used_count;
        total_distance /= root.upperCount;

        result.score = (root.firstLayer.slotSize(26) * 1024) - (unused_penalty * 32) + total_distance;
        // negated for the first player
        if (activeRoll == 0) {
            result.score = -result.score;
        }
    }

    @Override
    public final String formatMove(SyncState scope, int move) {
        return ((YahtzeeState) scope).slotBinder.describeAt(move);
    }

    @Override
    public final MoveList promoteMove(MoveList buffer, int top_move) {
        YahtzeeState root = (YahtzeeState) generator;
        int activeRoll = root.activeMask - 1;

        for (int i = 0, j = buffer.moves.size; i < j; i += 1) {
            int move = buffer.moves.get(i);

            // The top move always sorts first. Otherwise flagged moves score 16..31 and unflagged
            // ones 0..15 when activeRoll is not 0, so a flagged move always outranks an unflagged
            // one and ties are shuffled; scores holds 100 entries, which caps the list size.
            scores[i] = move == top_move ? Integer.MAX_VALUE : ((activeRoll == 0 || root.slotView.getFlags(move) == 0) ? 0 : 16) + MathUtils.random(15);
        }
        CoroutineUtilsKt.quickSortDescending(0, buffer.moves.size - 1, buffer.moves.items, scores);
        return buffer;
    }

    // combines the two table entries at the position stored in the first entry
    @Override
    public final long getHashKey() {
        int[] values = ((YahtzeeState) generator).table.values;
        int top = values[0];
        // The mask stops the low word's sign from spilling into the high 32 bits.
        return (values[top + 1] & 0xFFFFFFFFL) | ((long) values[top] << 32);
    }

    @Override public final void onSearchEnd() {  }
}
