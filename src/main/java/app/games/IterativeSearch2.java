/*
 * Picks a move for this AI by running negamax alpha-beta on a private VariantBoard copy of the
 * game, using iterative deepening. reset() must run before findBestMove: it copies the live game's
 * state into the copy and records the live game's flushed move list as rootMoves. Each deepening
 * pass searches a narrow window just below the previous score. The chosen board move is then
 * mapped back to a root index through game.mapIndex. Move lists and save buffers are borrowed from
 * pools and returned at each node.
 */
package app.games;

import ai.Metrics;
import ai.EmptyTable;
import ai.SearchAi;
import ai.TranspositionTable;
import app.core4.MemoryUtils;
import app.game.IntArrayPool;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.TimeUtils;
import coroutines.util.CoroutineUtilsKt;

import java.util.Arrays;

/**
 * Alpha-beta game search driver with
 * iterative deepening and aspiration windows,
 * run on a copy of the game.
 */
public final class IterativeSearch2 extends SearchAi {

    /**
     * With the loop condition depth < maxDepth, normal searches run depths 1, 2 and 3, while
     * double-turn searches run depths 1 and 3.
     */
    public final int maxDepth = 4;

    public boolean resultReady;
    public int bestMove;
    public int depth;

    public final IntArray moveOrder = new IntArray();
    public final int[] history = new int[128];
    public final IntArray rootMoves = new IntArray();

    public final VariantBoard game;
    public final VariantBoard board;
    public final IntArrayPool arrayPool;
    public final Pool<IntArray> moveListPool;
    public final Metrics table;

    public IterativeSearch2(VariantBoard game, int player, int timeLimit) {
        super(player, timeLimit);

        this.game = game;
        board = new VariantBoard(game);

        arrayPool = new IntArrayPool(board);
        moveListPool = new Pool<IntArray>() {
            @Override
            protected IntArray newObject() {
                return new IntArray();
            }
        };

        // When less than 26738688 bytes of heap are free, an EmptyTable is used instead of a
        // TranspositionTable.
        if (MemoryUtils.maxMemory() - MemoryUtils.usedMemory() < 26738688) {
            Gdx.app.log("IterativeAlphaBeta",
                    "Memory is too low to allocate a transposition table of 8704 ko ; transposition table disabled.");
            table = new EmptyTable();
        }
        else table = new TranspositionTable();
    }

    @Override
    public void halt() {
        // An abort is only honoured once a result exists, so a search that has not yet found a
        // move keeps running.
        if (resultReady) aborted = true;
    }

    @Override
    public void reset() {
        // The live state is saved into a pooled array, loaded into the copy, and the array is
        // handed back to the pool.
        int[] data = game.save(arrayPool.obtain());
        board.load(data, false, true, true);
        arrayPool.free(data);

        rootMoves.clear();
        game.flush();
        // rootMoves holds the live game's move indexes; the search itself works on the copy's
        // moves, which are matched back through mapIndex.
        rootMoves.addAll(game.changed);
    }

    @Override
    public int findBestMove() {
        resultReady = false;

        boolean doubleTurn = board.activeMask == mask;

        if (doubleTurn) {
            board.flush();
            IntArray changed = board.changed;
            // With a single available move no search runs: its root index is returned, or -1 if no
            // root move maps to it.
            if (changed.size == 1) {
                board.flush();
                int mappedMove = changed.get(0);
                for (int j = 0; j < rootMoves.size; j++) {
                    int index = rootMoves.get(j);
                    if (game.mapIndex(index) == mappedMove) {
                        return index;
                    }
                }
                return -1;
            }
        }

        table.incrementAge();
        Arrays.fill(history, 0);
        depth = 1;
        int v = 0;
        int bestMove = -1;
        while (depth < maxDepth) {
            TimeUtils.nanoTime();
            this.bestMove = -1;
            if (depth == 1) {
                v = alphaBeta(-Integer.MAX_VALUE, Integer.MAX_VALUE, depth);
            }
            else {
                // Aspiration window just below the previous score, widened when the search fails
                int a = v - 1;
                // Example: if the previous score v was 50, the window is (49, 50). A result of 49
                // or less fails low, so the search is rerun on (-MAX, 50), and if that reaches 50
                // it is rerun on the full window. A result of 50 or more fails high, so the search
                // is rerun on (49, MAX).
                int w = alphaBeta(a, v, depth);
                if (w <= a) {
                    w = alphaBeta(-Integer.MAX_VALUE, v, depth);
                    if (w >= v) v = alphaBeta(-Integer.MAX_VALUE, Integer.MAX_VALUE, depth);
                    else v = w;
                } else if (w >= v) {
                    v = alphaBeta(a, Integer.MAX_VALUE, depth);
                    if (v <= a) v = alphaBeta(-Integer.MAX_VALUE, Integer.MAX_VALUE, depth);
                } else {
                    v = w;
                }
            }

            if (aborted) break;
            // An iteration's best move is only kept when it is a double-turn search and the root
            // found a move.
            if (doubleTurn && this.bestMove != -1) {
                resultReady = true;
                bestMove = this.bestMove;
                // Win scores are 2147400000 minus the plies from the root, and this threshold sits
                // 64 below that. So deepening stops once a forced result within 64 plies is found.
                if (Math.abs(v) > 2147399936) {
                    break;
                }
            }
            depth += doubleTurn ? 2 : 1;
        }
        for (int j = 0; j < rootMoves.size; j++) {
            int index = rootMoves.get(j);
            if (game.mapIndex(index) == bestMove) {
                return index;
            }
        }
        return -1;
    }

    public int alphaBeta(int a, int b, int depth) {
        // Mates are scored first so that the earliest mate found wins
        if (board.stage != -1) {
            // A stage other than -1 ends the game, and the result counts as a win when the stage
            // holds all of this AI's mask bits. Shallower wins score higher: a win two plies below
            // the root scores 2147400000 - 2.
            if ((board.stage & mask) == mask)
                return 2147400000 - (this.depth - depth);
            else return -(2147400000 - (this.depth - depth));
        }

        if (aborted || depth == 0) return evaluate();

        Pool pool = moveListPool;
        IntArray moves = (IntArray) pool.obtain();
        board.flush();
        moves.addAll(board.changed);

        IntArray order = (IntArray) pool.obtain();
        IntArray orderValues = moveOrder;
        orderValues.clear();

        for (int k = 0; k < moves.size; k++) {
            order.add(k);
            // k is never -1 in this loop, so every entry gets order value 0.
            if (-1 == k) orderValues.add(134217728);
            else {
                orderValues.add(0);
            }
        }

        CoroutineUtilsKt.quickSortDescending(0, order.size - 1, order.items, orderValues.items);

        Pool arrayPool = this.arrayPool;
        // The position is saved once per node and reloaded after each child, so every move is
        // tried from the same state.
        int[] data = board.save((int[]) arrayPool.obtain());

        int d1 = depth - 1;
        int left = order.size;
        int v = -Integer.MAX_VALUE;
        int bestMove = -1;
        for (int i = 0; i < left; ++i) {
            int m = moves.get(order.get(i));
            int ev = evaluate();
            board.applyMove(m);
            board.activeMask = mask;
            board.setDirty(true);
            int w;
            // A move that lowers the static evaluation gets a flat -10000000 without any deeper
            // search.
            if (evaluate() < ev) w = -10000000;
            else if (board.activeMask == mask) {
                // The child is scored from this side's view while this mask is still active;
                // otherwise it is negated and searched with the window swapped and flipped.
                w = alphaBeta(a, b, d1);
            } else {
                w = -alphaBeta(-b, -a, d1);
            }
            board.load(data, false, true, true);
            if (w > v) {
                v = w;
                bestMove = m;

                if (v > a) {
                    a = v;
                }
            }
            // Beta cutoff: once a child reaches b, the remaining moves cannot change the parent's
            // choice.
            if (w >= b) {
                break;
            }
        }
        arrayPool.free(data);

        moves.clear();
        pool.free(moves);
        order.clear();
        pool.free(order);

        // Only the root call, where the remaining depth equals the iteration depth, records the
        // move for findBestMove.
        if (depth == this.depth) this.bestMove = bestMove;

        return v;
    }

    public int evaluate() {
        // evaluateGroup(shift) is negated when this AI's mask is not the active one.
        return board.activeMask == mask ?
               board.evaluateGroup(shift) :
               -board.evaluateGroup(shift);
    }
}
