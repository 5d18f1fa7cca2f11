/*
 * Plays tic-tac-toe by negamax over two 9-bit masks, where bit i is cell i. reset reads the board
 * into myMask and oppMask: a tile value below 5 belongs to seat 0, anything else to seat 1. It
 * sets hasMoves only when activeMask - 1 equals shift, so this seat is the one to move.
 * findBestMove then runs alpha-beta negamax down to depthLimit, which leaves the root's chosen
 * cell in bestMove, and encodes that cell as a slotView move.
 */
package app.games;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.TimeUtils;

import ai.SearchAi;
import app.game.ChainNode;

public final class MoveSearch extends SearchAi {
    public final TicTacToeBoard game;
    public final int depthLimit;

    public MoveSearch(TicTacToeBoard game, int player, int depthLimit) {
        super(player, 1_000);
        this.game = game;
        this.depthLimit = depthLimit;
    }

    public int bestMove;
    // bit masks
    public int oppMask;
    public int myMask;
    public boolean hasMoves;

    /**
     * Each row is three consecutive bits. The first test finds a row: bits 0, 3 and 6 (0x49) are
     * checked for a set bit whose two upper neighbours are also set. The second finds a column:
     * bits 0 to 2 must be set together with the cells 3 and 6 above them. The last two tests check
     * the diagonals 0-4-8 and 2-4-6.
     */
    public static boolean hasWinningLine(int mask) {
        if ((mask >> 1 & mask & mask >> 2 & 0x49) != 0)
            return true;
        if ((mask >> 3 & mask & mask >> 6 & 0b111) != 0)
            return true;
        if ((mask & 0b100_010_001) == 0b100_010_001)
            return true;

        return (mask & 0b001_010_100) == 0b001_010_100;
    }

    @Override
    public void reset() {
        hasMoves = game.activeMask - 1 == shift;
        myMask = oppMask = 0;
        for (int i = 0, n = 9; i < n; i++) {
            ChainNode tile = game.firstLayer.slots[i];
            if (tile == null)
                continue;
            if ((tile.value < 5 ? 0 : 1) == shift)
                myMask |= 1 << i;
            else
                oppMask |= 1 << i;
        }
    }

    @Override
    public int findBestMove() {
        if (!hasMoves)
            return -1;
        bestMove = -1;

        int inf = Integer.MAX_VALUE;
        int ninf = -inf;
        TimeUtils.nanoTime();
        negamax(myMask, oppMask, ninf, inf, depthLimit);

        if (bestMove == -1)
            return -1;

        // The chosen cell is the index of bestMove's single bit; for example, bestMove 0b10000
        // gives cell 4.
        return game.slotView.encodeFor(game.firstLayer.slots[TicTacToeBoard.rowLevels[shift]],
                        Integer.numberOfTrailingZeros(bestMove));
    }

    /**
     * The score is taken for the side passed first. A line for the opponent scores -1 and a line
     * for this side scores 1. An abort, depth 0 or a full board scores 0. Otherwise the result is
     * the best negated child value, returning early once a value reaches beta.
     */
    public int negamax(int myMask, int oppMask, int alpha, int beta, int depth) {

        if (hasWinningLine(oppMask))
            return -1;
        if (hasWinningLine(myMask))
            return 1;
        final int free = ~(myMask | oppMask);
        // the board is full once only the bits above the nine cells are free
        if (aborted || depth == 0 || free == ~0b111_111_111) {
            return 0;
        }
        int score = -Integer.MAX_VALUE;

        // x & -x isolates the lowest free cell. The loop removes cells lowest first until only the
        // bits above cell 8 remain.
        for (int movesMask = free; movesMask != ~0b111_111_111;) {
            int moveMask = movesMask & -movesMask;
            movesMask ^= moveMask;
            // The roles swap: the opponent moves next, with the window negated and reversed.
            int value = -negamax(oppMask, myMask | moveMask, -beta, -alpha, depth - 1);

            if (value >= beta)
                return value;
            // Equal values are kept or replaced by a coin flip, which randomizes the choice among
            // equally good moves. bestMove is written only at the root.
            if (value > score || (value == score && MathUtils.randomBoolean(0.5f))) {
                if (depth == depthLimit)
                    bestMove = moveMask;
                score = value;
                // The root keeps its window, so every root move gets its exact value and a tie is
                // a real one (a narrowed window returns bounds, which could pass a lost move as a tie).
                if (score > alpha && depth != depthLimit)
                    alpha = score;
            }
        }

        return score;
    }
}
