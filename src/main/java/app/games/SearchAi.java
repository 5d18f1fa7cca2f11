/*
 * Chooses a move for the seat in mask by searching workBoard, a private copy of the board. reset
 * copies the live board in through a pooled int array and records the live board's move indices as
 * candidates. findBestMove, which needs that state, runs iterative deepening over evaluate and
 * maps the chosen workBoard cell back to a candidate with mapIndex. The two pools reuse IntArrays
 * and checkpoints across recursion levels.
 */
package app.games;

import app.game.IntArrayPool;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Pool;

/**
 * Searches only for the seat in mask, working on workBoard, a copy of board, so the live
 * board is never changed by the search.
 */
public final class SearchAi extends ai.SearchAi {
    public final VariantBoard board, workBoard;
    public final IntArrayPool intPool;
    public final Pool<IntArray> arrayPool;
    public final int maxDepth;
    /**
     * depth is the current pass; evaluate compares its own argument to it to know when it is at
     * the root and may set bestMove.
     */
    public int depth, bestMove;
    public final IntArray candidates = new IntArray();
    public boolean moveFound;

    public SearchAi(VariantBoard board, int n1bits, int maxDepth, int timeLimit) {
        super(n1bits, timeLimit);
        // The extra 1 makes the deepening loop also run the requested depth: an argument of 2
        // gives passes 0, 1 and 2.
        this.maxDepth = maxDepth + 1;
        this.board = board;
        this.workBoard = new VariantBoard(board);
        this.intPool = new IntArrayPool(workBoard);
        this.arrayPool = new Pool<IntArray>() {
            @Override
            protected IntArray newObject() {
                return new IntArray();
            }
        };
    }

    @Override public void halt() {
        // Until some pass has produced a move, halt is ignored, so the search keeps running until
        // a first result exists.
        if (moveFound) aborted = true;
    }

    @Override public void reset() {
        var flat = intPool.obtain();
        flat = board.save(flat);
        workBoard.load(flat, false, true, true);
        intPool.free(flat);
        candidates.clear();
        board.flush();
        candidates.addAll(board.changed);
    }

    @Override public int findBestMove() {
        moveFound = false;
        if (workBoard.activeMask != mask)
            return -1;
        workBoard.flush();
        var frontier = workBoard.changed;
        int displayMove = -1;
        // With exactly one legal move no search runs; that cell is matched straight to a
        // candidate.
        if (frontier.size == 1) {
            workBoard.flush();
            var usedCell = frontier.first();
            for (int i = 0; i < candidates.size; i++)
                if (board.mapIndex(candidates.get(i)) == usedCell)
                    return candidates.get(i);
            return -1;
        }
        // iterative deepening until aborted or a forced result is found
        else for (depth = 0; depth < maxDepth; depth++) {
            TimeUtils.nanoTime();
            bestMove = -1;
            int boardScore = evaluate(depth);
            if (aborted) break;
            if (bestMove != -1) {
                displayMove = bestMove;
                moveFound = true;
                // Magnitudes above 21_473_936 are reached by finished-game scores, so deeper
                // passes are skipped once one is found.
                if (Math.abs(boardScore) > 21_473_936) break;
            }
        }
        for (int i = 0; i < candidates.size; i++)
            if (board.mapIndex(candidates.get(i)) == displayMove)
                return candidates.get(i);
        return -1;
    }
    private int evaluate(int depth) {
        // With this.depth 3 and a finish at depth 1, two plies were used and the win scores
        // 21_473_998.
        if (workBoard.stage != -1) {
            // finished game: results reached in fewer moves score higher
            if ((workBoard.stage & mask) == mask)
                return 21_474_000 - (this.depth - depth);
            else return -(21_474_000 - (this.depth - depth));
        }
        var maxScore = Integer.MIN_VALUE + 1;
        var scoredCell = -1;
        var childDepth = depth - 1;
        // At depth 0, or once aborted, each move scores 16 times distanceGain plus a random 0 to
        // 15, which breaks ties without outweighing one unit of gain.
        if (aborted || depth == 0) {
            workBoard.flush();
            var frontier = workBoard.changed;
            for (int i = 0, len = frontier.size; i < len; i++) {
                var cell = frontier.get(i);
                var score = 16 * workBoard.distanceGain(cell) + MathUtils.random(15);
                if (score > maxScore) {
                    maxScore = score;
                    scoredCell = cell;
                }
            }
        }
        else {
            var changed = arrayPool.obtain();
            workBoard.flush();
            changed.addAll(workBoard.changed);
            var checkPoint = workBoard.save(intPool.obtain());
            for (int i = 0, len = changed.size; i < len; i++) {
                var cell = changed.get(i);
                var score = 16 * workBoard.distanceGain(cell) + MathUtils.random(15);
                workBoard.applyMove(cell);
                // Forcing the turn back to mask scores every ply for the same seat, so each level
                // maximises rather than alternating.
                workBoard.activeMask = mask;
                workBoard.setDirty(true);
                score += evaluate(childDepth);
                workBoard.load(checkPoint, false, true, true);
                if (score > maxScore) {
                    maxScore = score;
                    scoredCell = cell;
                }
            }
            changed.clear();
            arrayPool.free(changed);
            intPool.free(checkPoint);
        }
        if (depth == this.depth)
            bestMove = scoredCell;
        return maxScore;
    }
}
