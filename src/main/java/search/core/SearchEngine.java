/*
 * Links a game board to a Searcher: reset copies the board into a separate generator state,
 * findBestMove searches that generator and returns the chosen move, and makeMoveList turns the
 * generator's move list into pooled MoveLists. side records whose turn it is inside the search,
 * and the Searcher flips it around each move it applies. Subclasses supply the hash key, leaf
 * results through storeResult, and move formatting.
 */
package search.core;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.Locale;

import ai.SearchAi;
import app.game.PawnGroup;
import app.game.SyncState;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Pool;

public abstract
class SearchEngine
        extends SearchAi
        implements SearchableGame {

    public final Searcher searcher;
    public final Pool<MoveList> nodePool;
    public final SyncState board;
    public final SyncState generator;
    public final int maxDepth;
    /**
     * 0 or 1, the side to move in the generator; it is compared with shift to decide whether this
     * engine is to play.
     */
    public int side;
    /**
     * Set by reset to the only move on offer, or -1 when a search is needed.
     */
    public int bestMove;

    public SearchEngine(SyncState board, PawnGroup generator, int player, int depth, int timeLimit) {
        super(player, timeLimit);

        // The deepening loop stops before depthLimit, so the deepest ply is depth. For example,
        // depth 3 searches plies 1 to 3.
        this.maxDepth = depth + 1;

        this.board = board;
        this.generator = generator;

        generator.beginBatch();

        this.nodePool = new Pool<MoveList>() {
            @Override
            protected MoveList newObject() {
                return new MoveList(SearchEngine.this);
            }
        };

        this.searcher = new Searcher(this, this);
        // Kind 2 selects iterative deepening with aspiration windows in findBestMove.
        this.searcher.searchKind = 2;
    }

    @Override
    public MoveList promoteMove(MoveList moves, int bestMove) {
        if (bestMove != Searcher.NO_MOVE) {
            // Putting the table's move first makes it the first move searched and the one searched
            // with the full window; a move not in the list leaves the order unchanged.
            final int index = moves.moves.indexOf(bestMove);
            if (index != -1) moves.moves.swap(index, 0);
        }
        return moves;
    }

    @Override
    public void onSearchEnd() {
    }

    @Override
    public final void abort() {
        this.aborted = true;
        this.searcher.stopped = true;
    }

    @Override
    public final void halt() {
        // Aborts only if a search result already exists or the side to move is not this engine's.
        final boolean isAi = this.searcher.bestResult != null || (this.side) != this.shift;
        if (isAi) this.abort();
    }

    @Override
    public final void reset() {
        this.abort();

        // An active mask of 1 gives side 0 and a mask of 2 gives side 1.
        this.side = this.board.getActiveMask() - 1;

        // With exactly one move on offer it is kept as bestMove and findBestMove returns it
        // without searching.
        if (board.getChanged().size == 1) {
            bestMove = board.getChanged().first();
        } else {
            bestMove = -1;

            // Copy the board state into the search generator
            int[] state = board.save(null);
            generator.load(state, false, true, true);
        }
    }

    @Override
    public final int findBestMove() {

        // True when the side to move is the one this engine plays.
        final boolean isAi = (this.side) == this.shift;

        if (isAi) {
            if (bestMove != -1) return bestMove;
        }

        // The depth at which to search
        final int depth = isAi ? this.maxDepth : 1000;
        this.searcher.depthLimit = depth;

        // The start time
        final long startTime = TimeUtils.nanoTime();

        this.searcher.nodeCount = 0;
        this.searcher.stopped = false;

        // Start the search & clear stats
        final SearchResult results;
        // Advancing first makes entries from earlier searches count as older when store picks a
        // victim.
        this.searcher.table.advanceGeneration();
        switch (this.searcher.searchKind) {
        case 0:
            // ply is set to the root depth so that ply - depth in terminalResult gives the
            // distance from the root.
            results = this.searcher.plainSearch(this.searcher.ply = this.searcher.depthLimit);
            break;
        case 1:
            results = this.searcher.searchWindow(Integer.MIN_VALUE + 1, Integer.MAX_VALUE, this.searcher.ply = this.searcher.depthLimit);
            break;
        case 2:
            this.searcher.bestResult = null;
            // ply is both the depth of the current iteration and the base for distances from the
            // root.
            for (this.searcher.ply = 1; this.searcher.ply < this.searcher.depthLimit && !this.searcher.stopped; ++this.searcher.ply) {
                final SearchResult previous = this.searcher.bestResult;
                if (this.searcher.ply == 1) {
                    this.searcher.bestResult = this.searcher.searchWindow(Integer.MIN_VALUE + 1, Integer.MAX_VALUE, this.searcher.ply);
                } else {
                    // Aspiration window around the previous score
                    int alpha = this.searcher.bestResult.score - 1;
                    int beta = this.searcher.bestResult.score;
                    SearchResult result = this.searcher.searchWindow(alpha, beta, this.searcher.ply);
                    // Retry
                    this.searcher.bestResult = result;
                    if (result.score <= alpha) {
                        this.searcher.resultPool.free(result);
                        this.searcher.bestResult = this.searcher.searchWindow(Integer.MIN_VALUE + 1, beta, this.searcher.ply);
                        if (this.searcher.bestResult.score >= beta) {
                            this.searcher.resultPool.free(this.searcher.bestResult);
                            this.searcher.bestResult = this.searcher.searchWindow(Integer.MIN_VALUE + 1, Integer.MAX_VALUE, this.searcher.ply);
                        }
                    } else if (result.score >= beta) {
                        this.searcher.resultPool.free(result);
                        this.searcher.bestResult = this.searcher.searchWindow(alpha, Integer.MAX_VALUE, this.searcher.ply);
                        if (this.searcher.bestResult.score <= alpha) {
                            this.searcher.resultPool.free(this.searcher.bestResult);
                            this.searcher.bestResult = this.searcher.searchWindow(Integer.MIN_VALUE + 1, Integer.MAX_VALUE, this.searcher.ply);
                        }
                    }
                }

                if (this.searcher.stopped) {
                    // An interrupted iteration is incomplete; keep the last completed result.
                    if (previous != null && previous != this.searcher.bestResult) {
                        this.searcher.resultPool.free(this.searcher.bestResult);
                        this.searcher.bestResult = previous;
                    }
                    break;
                }
            }
            results = this.searcher.bestResult;
            break;
        default:
            throw new GdxRuntimeException("Unsupported method");
        }

        // The elapsed time, in microseconds
        final long elapsedMicros = TimeUtils.timeSinceNanos(startTime) / 1000L;

        final int move = results.move;
        this.generator.getChanged();

        final Locale locale = Locale.getDefault();
        final int searchKind = this.searcher.searchKind;
        final int nodeCount = this.searcher.nodeCount;
        final float millis = (float) elapsedMicros / 1000.0F;
        final float nanosPerNode = (float) elapsedMicros * 1000 / (nodeCount);
        final Object[] args = new Object[]{formatMove(this.generator, move), results.score, searchKind, nodeCount, millis, nanosPerNode, "-"};
        Gdx.app.debug("SearchAi", String.format(locale, "Selected move: %s, Value: %5d, Method #%d, Node count: %9d in %9.2fms, length per node: %8.02fns, LOP: %s", args));

        // When it is not this engine's turn the search runs but -1 is returned.
        return isAi ? move : -1;
    }

    /**
     * Returns null when there are no moves, which the Searcher treats as a finished game; refCount
     * starts at the move count so each move consumed decrements it once.
     */
    public final MoveList makeMoveList() {
        if (this.generator.getChanged().size == 0) return null;

        final MoveList obtain = this.nodePool.obtain();
        final IntArray tmp = obtain.moves;
        tmp.clear();
        tmp.addAll(obtain.engine.generator.getChanged());

        obtain.index = 0;
        obtain.refCount = tmp.size;
        return obtain;
    }

    /**
     * Fills the result of a node that is not searched further, at depth zero or after a stop.
     */
    public abstract void storeResult(SearchableGame game, SearchResult chosenAi);

    public abstract String formatMove(SyncState state, int move);
}
