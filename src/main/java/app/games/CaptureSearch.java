/*
 * Adapts CaptureSolitaire to the generic SearchEngine. The constructor hands the engine the live
 * game plus a second CaptureSolitaire built from a fresh setup. The overrides supply move
 * ordering, a lazily built Zobrist hash, a leaf score taken from the two reserved cells, and move
 * text. promoteMove fills cellScores in step with the move list and then sorts both arrays
 * together.
 */
package app.games;

import app.game.Cell2;
import app.game.GameSetup;
import app.game.SyncState;
import com.badlogic.gdx.math.MathUtils;
import coroutines.util.CoroutineUtilsKt;
import search.core.MoveList;
import search.core.SearchEngine;
import search.core.SearchResult;
import search.core.SearchableGame;

public final class CaptureSearch extends SearchEngine {
    public final int[] cellScores;

    public CaptureSearch(CaptureSolitaire game, int player, int depth, int timeLimit) {
        super(game, new CaptureSolitaire(createSetup(game)), player, depth, timeLimit);
        // Holds the sort keys for promoteMove, indexed like the move list being ordered.
        this.cellScores = new int[100];
        searcher.initTable();
    }

    private static GameSetup createSetup(CaptureSolitaire game) {
        AlquerqueGame mode = (AlquerqueGame) game.spec.mode;
        // The search copy is created from the mode's first value, with random players.
        return mode.createStateWithRandomPlayers(mode.values[0]);
    }

    @Override
    public final MoveList promoteMove(MoveList moves, int pvMove) {
        // Principal move first, then longer capture chains, then single captures.
        for (int i = 0; i < moves.moves.size; ++i) {
            int move = moves.moves.get(i);
            int sortKey;
            if (pvMove == move) {
                sortKey = Integer.MAX_VALUE;
            } else {
                CaptureSolitaire drafts = (CaptureSolitaire) generator;
                if (drafts.chainCache.isActive(move)) {
                    int weight = 16;
                    // A chain scores 16 per child move plus 0..15 of noise. A two-jump chain
                    // therefore lands in 32..47, above a single capture (16..31) or a plain step
                    // (0..15).
                    sortKey = drafts.chainCache.childrenOf(move).size * weight + MathUtils.random(15);
                } else if (drafts.slotView.getFlags(move) != 0) {
                    sortKey = 16 + MathUtils.random(15);
                } else {
                    sortKey = MathUtils.random(15);
                }
            }

            cellScores[i] = sortKey;
        }
        // Sorts the move items and their keys together by descending key, so the principal move at
        // MAX_VALUE comes first and the random part shuffles moves within a tier.
        CoroutineUtilsKt.quickSortDescending(0, moves.moves.size - 1, moves.moves.items, cellScores);
        return moves;
    }

    @Override
    public final long getHashKey() {
        CaptureSolitaire game = (CaptureSolitaire) generator;
        // Zero marks the key as not yet computed. applyMove and load reset it, so it is rebuilt on
        // the first call after each change.
        if (game.zobristKey == 0L) {
            for (int cellIndex = 0; cellIndex < 25; ++cellIndex) {
                Cell2 entry = game.firstLayer.slots[cellIndex];
                if (entry != null) {
                    // Each of the 25 cells has two keys, at cellIndex*2 plus the side from slot >>
                    // 8. For example, a side-1 piece on cell 7 uses key 15.
                    game.zobristKey ^= game.zobristKeys[cellIndex * 2 + (entry.slot >> 8)];
                }
            }
            // Key 50, the last of the 51, is mixed in only when activeMask is 1, so the same
            // layout with the other side to move hashes differently.
            if (game.activeMask == 1) {
                game.zobristKey ^= game.zobristKeys[50];
            }
        }
        return game.zobristKey;
    }

    @Override
    public final void storeResult(SearchableGame child, SearchResult result) {
        SearchEngine searchEngine = (SearchEngine) child;
        CaptureSolitaire drafts = (CaptureSolitaire) generator;
        int fwd = drafts.activeMask - 1;
        int c0Len = drafts.firstLayer.slotSize(CaptureSolitaire.RESERVED_CELLS[0]);
        int c1Len = drafts.firstLayer.slotSize(CaptureSolitaire.RESERVED_CELLS[1]);
        // The score is 1024 times the size difference of the two reserved cells, and it is negated
        // when fwd is 0. Sizes 3 and 1 give 2048, or -2048 when activeMask is 1.
        int d = 1024 * (c0Len - c1Len);
        result.score = d;
        if (fwd == 0) result.score = -d;
    }

    @Override
    public final String formatMove(SyncState state, int move) {
        CaptureSolitaire drafts = (CaptureSolitaire) state;
        drafts.getChanged();
        return drafts.slotBinder.describeAt(move);
    }

}
