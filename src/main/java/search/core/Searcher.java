/*
 * Runs negamax search over the engine's generator state: searchWindow is alpha-beta with principal
 * variation search, and plainSearch is plain minimax. Each move is applied after saving the state,
 * searched recursively with scores negated, then undone by loading the saved state, with side
 * flipped around each step. Both read and write the transposition table keyed by getHashKey.
 * Results come from resultPool, and each discarded result is freed back into it; setting stopped
 * makes each node reached afterwards return a leaf result.
 */
package search.core;

import app.core4.MemoryUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Pool;

public final class Searcher {

    public static final int NO_MOVE = -1;

    /**
     * These codes fit in the 2 bound bits of the table's packed byte.
     */
    public static final int NODE_EXACT = 0;
    public static final int NODE_LOWER = 1;
    public static final int NODE_UPPER = 2;

    public final SearchableGame game;
    public final Pool<SearchResult> resultPool;
    public final SearchEngine engine;

    // Results
    public TranspositionTable table;
    public SearchResult bestResult;
    /**
     * Set by the engine's abort and checked at each node; a stopped node returns a leaf result.
     */
    public boolean stopped = false;

    // Search config
    public int depthLimit = 100;
    public int nodeCount;
    public int searchKind = 0;
    /**
     * Root depth of the current iteration, so ply - depth is the distance from the root.
     */
    public int ply;

    public Searcher(SearchableGame game, SearchEngine searchEngine) {
        this.game = game;
        engine = searchEngine;
        this.resultPool = new Pool<SearchResult>() {
            @Override
            protected SearchResult newObject() {
                return new SearchResult();
            }
        };
        // Replaced by initTable.
        this.table = new EmptyTranspositionTable();
    }

    public final SearchResult searchWindow(int alpha, int beta, int depth) {
        final SearchableGame game = this.game;
        final MoveList moves = ((SearchEngine) game).makeMoveList();

        int move = Searcher.NO_MOVE;
        // Lower bound as given by the caller, before the table tightens it
        final int initialAlpha = alpha;

        final long key = game.getHashKey();
        // A hit is used only if it was searched at least as deep as requested.
        if (this.table.probe(key, moves) && table.getDepth() >= depth) {
            move = this.table.getMove();

            switch (this.table.getBound()) {
            case Searcher.NODE_EXACT: {
                if (moves != null) moves.release();

                final SearchResult result = this.resultPool.obtain();
                result.score = this.table.getValue();
                result.move = move;
                return result;
            }
            case Searcher.NODE_LOWER:
                // A lower bound raises alpha and an upper bound lowers beta: in the window (10,
                // 20), a stored lower bound of 25 gives alpha 25 >= 20, so 25 is returned without
                // searching.
                alpha = Math.max(alpha, this.table.getValue());
                break;
            default:
                beta = Math.min(beta, this.table.getValue());
                break;
            }

            if (alpha >= beta) {
                if (moves != null) moves.release();
                final SearchResult result = this.resultPool.obtain();
                result.score = this.table.getValue();
                result.move = move;
                return result;
            }
        }

        // No moves means the game is over; the result is scored at its distance from the root.
        if (moves == null) return this.terminalResult(this.ply - depth);
        if (this.stopped || depth == 0) {
            moves.release();
            final SearchResult result = this.resultPool.obtain();
            this.engine.storeResult(game, result);
            return result;
        }

        final MoveList fini = game.promoteMove(moves, move);

        // Counts only nodes that are expanded, not leaves or table hits.
        this.nodeCount++;

        MoveList cur = fini;
        MoveList next;
        SearchResult result = null;

        final int depthRecursion = depth - 1;
        while (cur != null) {
            // Play the move, saving the state so that it can be restored afterwards
            cur.engine.side ^= 1;
            cur.savedState = cur.engine.generator.save(cur.savedState);
            cur.engine.generator.applyMove(cur.moves.get(cur.index));
            if (result == null) {
                // The first move, normally the table's move, is searched with the full window.
                result = this.searchWindow(-beta, -alpha, depthRecursion);
                result.score = -result.score;
                cur.engine.side ^= 1;
                cur.engine.generator.load(cur.savedState, false, true, true);

                result.move = cur.moves.get(cur.index);

                if (result.score > alpha) {
                    alpha = result.score;
                }

                if (result.score >= beta) {
                    cur.release();
                    break;
                }
            } else {
                // PVS
                SearchResult pvsResult = this.searchWindow(-alpha - 1, -alpha, depthRecursion);
                pvsResult.score = -pvsResult.score;
                if (pvsResult.score > alpha && pvsResult.score < beta) {
                    pvsResult = this.searchWindow(-beta, -alpha, depthRecursion);
                    pvsResult.score = -pvsResult.score;
                    if (pvsResult.score > alpha) alpha = pvsResult.score;
                }

                cur.engine.side ^= 1;
                cur.engine.generator.load(cur.savedState, false, true, true);

                if (pvsResult.score > result.score) {
                    this.resultPool.free(result);
                    result = pvsResult;

                    result.move = cur.moves.get(cur.index);

                    if (result.score > alpha) alpha = result.score;
                } else this.resultPool.free(pvsResult);

                if (pvsResult.score >= beta) {
                    cur.release();
                    break;
                }
            }
            // Each move consumed lowers refCount; after a cutoff, release subtracts the untried
            // moves, so with 5 moves and a cut at index 1 both give 4 and the list is freed.
            next = ++cur.index < cur.moves.size ? cur : null;
            if (--cur.refCount == 0) cur.engine.nodePool.free(cur);
            cur = next;
        }
        move = result.move;

        game.onSearchEnd();

        // Scores from a halted search are static estimates and are not kept.
        if (this.stopped) return result;

        // Compared with the caller's alpha, not the one raised by the table, so a score the table
        // merely narrowed is not recorded as exact.
        if (result.score <= initialAlpha) {
            // Fail-low: the value is an upper bound
            this.table.store(key, depth, Searcher.NODE_UPPER, result.score, result.move);
        } else if (result.score >= beta) {
            // Fail-high: the value is a lower bound
            this.table.store(key, depth, Searcher.NODE_LOWER, result.score, result.move);
        } else {
            this.table.store(key, depth, Searcher.NODE_EXACT, result.score, result.move);
        }
        return result;
    }

    public final SearchResult terminalResult(int depth) {
        final SearchResult result = this.resultPool.obtain();
        final SearchEngine game = (SearchEngine) this.game;
        // side ^ 3 gives the other side's bit: for side 1 the bit is 2, so stage 2 is a win, stage
        // 1 a loss, and any other stage scores 0.
        final int mask = this.engine.generator.getStage();
        final int side = 1 << this.engine.side;
        // Win or loss, shifted by the distance so that quicker wins score higher
        if (mask == side) {
            // A win at distance 2 scores 2147399998, above a win at distance 4, so shorter wins
            // are chosen.
            result.score = +2147400000 - depth;
        } else if (mask == (side ^ 3)) {
            result.score = -(2147400000 - depth);
        } else {
            result.score = 0;
        }
        return result;
    }

    public final SearchResult plainSearch(int depth) {
        final SearchableGame game = this.game;
        final MoveList moves = ((SearchEngine) game).makeMoveList();

        final long key = game.getHashKey();
        // Any hit is used, whatever its stored depth or bound.
        if (this.table.probe(key, moves)) {
            if (moves != null) moves.release();

            final SearchResult result = this.resultPool.obtain();
            result.move = this.table.getMove();
            result.score = this.table.getValue();
            return result;
        }

        if (moves == null) return this.terminalResult(this.ply - depth);
        if (this.stopped || depth == 0) {
            moves.release();
            final SearchResult result = this.resultPool.obtain();
            this.engine.storeResult(game, result);
            return result;
        }

        final MoveList fini = moves;

        this.nodeCount++;

        MoveList cur = fini, next;
        SearchResult result = null;

        final int depthRecursion = depth - 1;
        while (cur != null) {
            // Play the move, saving the state so that it can be restored afterwards
            cur.engine.side ^= 1;
            cur.savedState = cur.engine.generator.save(cur.savedState);
            cur.engine.generator.applyMove(cur.moves.get(cur.index));
            final SearchResult check = this.plainSearch(depthRecursion);
            cur.engine.side ^= 1;
            cur.engine.generator.load(cur.savedState, false, true, true);

            check.score = -check.score;

            if (result == null) {
                check.move = cur.moves.get(cur.index);
                result = check;
            } else if (check.score > result.score) {
                this.resultPool.free(result);
                result = check;

                result.move = cur.moves.get(cur.index);
            } else {
                this.resultPool.free(check);
            }
            next = ++cur.index < cur.moves.size ? cur : null;
            if (--cur.refCount == 0) cur.engine.nodePool.free(cur);
            cur = next;
        }

        // Every move is searched to the full depth, so the score is always stored as exact.
        this.table.store(key, depth, Searcher.NODE_EXACT, result.score, result.move);

        return result;
    }

    public final void initTable() {
        // The table needs 2^19 entries of 17 bytes, 8704 KiB, and is allocated only when at least
        // 35651584 bytes (34 MiB) are free.
        if (MemoryUtils.maxMemory() - MemoryUtils.usedMemory() < 35651584) {
            Gdx.app.log("Search", "Memory is too low to allocate a transposition table of " + 8704 + " ko ; transposition table disabled.");
            table = new EmptyTranspositionTable();
        } else {
            table = new BucketTranspositionTable();
        }

    }
}
