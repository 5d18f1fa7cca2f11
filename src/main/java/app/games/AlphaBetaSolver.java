package app.games;

import ai.Metrics;
import ai.EmptyTable;
import ai.SearchAi;
import ai.TranspositionTable;
import app.core4.MemoryUtils;
import app.game.ChainNode;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.TimeUtils;
import coroutines.util.CoroutineUtilsKt;
import com.badlogic.gdx.Gdx;

import java.util.Arrays;

/**
 * Connect Four search on bitboards: each column takes 8 bits, rows 0 to 5 from the bottom, so a
 * cell's bit is 8 * column + row; bits 6 and 7 of every column stay empty.
 */
public final class AlphaBetaSolver extends SearchAi {
    public final ConnectFourGame board;
    public final long[] zobristKeys;
    public final Pool<IntArray> pool;
    public final int[] history = new int[7];
    public final IntArray moveBuffer = new IntArray();
    public final Metrics table;
    public final long[] stateKeys;
    public final int maxDepth;

    public int moveCount;
    public long hash;
    public int bestMove;
    public int depth;
    public boolean foundBest;
    public int singleScore = 256;
    public int pairScore = 25600;
    public boolean hasLastLine;

    public AlphaBetaSolver(ConnectFourGame puzzle, int teamBySide, int maxDepth, int maxTime) {
        super(teamBySide, maxTime);
        board = puzzle;
        this.maxDepth = maxDepth + 1;
        moveCount = -1000;
        stateKeys = new long[2];
        zobristKeys = new long[512]; //One half of 256 keys for each team.
        for (int i = 0; i < zobristKeys.length; ++i) zobristKeys[i] = MathUtils.random.nextLong();
        pool = new Pool<IntArray>() {
            @Override
            protected IntArray newObject() {
                return new IntArray();
            }
        };
        long availableMemory = MemoryUtils.maxMemory() - MemoryUtils.usedMemory();
        if (availableMemory < 33554432) { //Less than 32 MiB left.
            Gdx.app.log("IterativeAlphaBeta", "Memory is too low to allocate a transposition table of 8192 ko ; transposition table disabled.");
            table = new EmptyTable();
        } else table = new TranspositionTable();
        reset();
    }

    @Override public final void reset() {
        int oldMoveCount = moveCount;
        long old = stateKeys[0] | stateKeys[1];
        // Only when this holds does findBestMove return a move; otherwise it still searches but
        // returns -1.
        hasLastLine = shift == board.activeMask - 1;
        stateKeys[1] = stateKeys[0] = hash = 0;
        moveCount = 0;
        for (int i = 0; i < 42; ++i) { //Iterates over all pieces.
            final ChainNode cell = board.firstLayer.getItem(i); //Gets the team and coordinates of the current piece.
            final int pieceType = cell.slot < 21 ? 0 : 1, column = board.firstLayer.slotOf(cell.index);
            if(column > 6) continue; //Ignores pieces that are not on the grid.
            final int pos = (cell.index & board.firstLayer.elementMask) + (column << 3); stateKeys[pieceType] |= 1L << pos; //Sets the bit of the cell in the bitboard of its team.
            ++moveCount;
            hash ^= zobristKeys[pos + (pieceType << 8)];
        }
        // History survives only when exactly one piece was added since the last reset; the initial
        // moveCount of -1000 makes the first reset clear it.
        if (moveCount != oldMoveCount + 1 || Long.bitCount((stateKeys[0] | stateKeys[1]) ^ old) != 1) Arrays.fill(history, 0);
    }

    /**
     * Each test ANDs the board with itself shifted one step, then the result with itself shifted
     * two steps, so a surviving bit means four in a row. Steps are 8 across, 1 up, 7 and 9
     * diagonally; the two empty bits per column stop lines from wrapping into the next column.
     */
    public static boolean isWinning(long bitBoard) {
        long intermediate;
        if ((intermediate = bitBoard & (bitBoard >> 8)) != 0 && (intermediate & (intermediate >> 16)) != 0) return true; //Checks for horizontal alignments.
        if ((intermediate = bitBoard & (bitBoard >> 1)) != 0 && (intermediate & (intermediate >> 2)) != 0) return true; //Checks for vertical alignments.
        if ((intermediate = bitBoard & (bitBoard >> 7)) != 0 && (intermediate & (intermediate >> 14)) != 0) return true; //Checks for alignments on one diagonal.
        return (intermediate = bitBoard & (bitBoard >> 9)) != 0 && (intermediate & (intermediate >> 18)) != 0; //Checks for alignments on the other diagonal.
    }

    @Override
    public final void halt() {
        // A halt is ignored until some depth has produced a move, so a halt before then does not
        // cut the search.
        if (foundBest) aborted = true;
    }

    @Override public final int findBestMove() {
        int bestScore = 0; foundBest = false;
        long activeContents = stateKeys[0] | stateKeys[1];
        int moves = ~(int) ((0x20202020202020L & activeContents) * 4539061041759232L >>> 57) & 0x7f; //Bitboard containing one bit set for each column that is not full.
        int ownedColumn = ConnectFourGame.PIECE_TYPES[shift];
        if (hasLastLine && Integer.bitCount(moves) == 1) return board.slotView.encodeFor(board.firstLayer.slots[ownedColumn], Integer.numberOfTrailingZeros(moves)); //Plays the only possible move.
        if (hasLastLine) {
            long playerLines = stateKeys[shift], botLines = stateKeys[1 - shift]; //Gets the pieces of the player and of the opponent.
            int criticalMove = -1; //Will contain a move the opponent could win with.
            while (moves != 0) {
                int move = moves & -moves; //Gets the lowest bit set in the bit board.
                moves &= ~move; //Removes the bit from the bit board.
                int moveShift = 8 * Integer.numberOfTrailingZeros(move); //Bit offset of the column of the move.
                // Pieces stack from row 0 without gaps, so adding 1 carries into the first empty
                // row: 0b000111 + 1 = 0b001000, row 3.
                long jumpMask = ((activeContents >> moveShift) & 0x3fL) + 1; //Lowest free cell of the column.
                jumpMask <<= moveShift;
                if (isWinning(playerLines | jumpMask))
                    return board.slotView.encodeFor(board.firstLayer.slots[ownedColumn], moveShift / 8); //Plays a move that wins at once.
                // An immediate win in any column is preferred over a block, since the block is
                // only returned after every column was checked.
                if (isWinning(botLines | jumpMask)) criticalMove = moveShift / 8; //Keeps a move the opponent could win with at hand.
            }
            if(criticalMove != -1) return board.slotView.encodeFor(board.firstLayer.slots[ownedColumn], criticalMove); //Blocks the opponent.
        }
        table.incrementAge();
        for (int i = 0; i < history.length; ++i) history[i] >>>= 1; //Halves all history scores.
        int lastBest = -1; //Stays -1 if no move was found.
        // maxDepth was stored plus one, so depths 1 up to the requested depth run; fewer when
        // fewer cells remain.
        int depthLimit = Math.min(maxDepth, 42 - moveCount);
        for (depth = 1; depth < depthLimit; ++depth) { //Iterative deepening.
            TimeUtils.nanoTime(); bestMove = -1;
            if(depth == 1) bestScore = negamax(-Integer.MAX_VALUE, Integer.MAX_VALUE, depth);
            else { int pvGuess = bestScore; //Aspiration window around the previous score.
                bestScore = negamax(pvGuess - 1, pvGuess, depth);
                // A fail low or high only gives a bound, so the window is widened toward the
                // failing side, then fully opened if the result crosses the guess again.
                if (bestScore <= pvGuess - 1) { bestScore = negamax(-Integer.MAX_VALUE, pvGuess, depth); if(bestScore >= pvGuess) bestScore = negamax(-Integer.MAX_VALUE, Integer.MAX_VALUE, depth); }
                else if (bestScore >= pvGuess) { bestScore = negamax(pvGuess - 1, Integer.MAX_VALUE, depth); if(bestScore <= pvGuess - 1) bestScore = negamax(-Integer.MAX_VALUE, Integer.MAX_VALUE, depth); // full window search
                } } if (aborted) break; //If move abortion was triggered, stop.
            if(hasLastLine && bestMove != -1) {
                lastBest = board.slotView.encodeFor(board.firstLayer.slots[ownedColumn], bestMove);
                // Decided scores are 2147400000 minus the plies to the end, at most 42, so
                // anything beyond 2147399958 is a forced result.
                foundBest = true; if (Math.abs(bestScore) > 2147399958) return lastBest; //A forced win or loss was found, stops and returns the move.
            }
        }
        return lastBest; //Returns the best obtained move among explored ones.
    }

    public final int negamax(int alpha, int beta, int depthLeft) { //Negamax with alpha-beta pruning and a transposition table.
        int team = moveCount & 1, opponent = 1 - team; int alphaOri = alpha, lookupBestMove = -1;
        // Bound codes follow the stores below: 0 exact, 1 lower bound (failed high), 2 upper bound
        // (failed low).
        if (table.probe(hash) && table.getDepth() >= depthLeft) {
        	lookupBestMove = table.getBestMove();
        	int bound = table.getBound(), eval = table.getScore();
        	if (bound == 0) { //Exact score.
        		// At the root a table hit must still set bestMove, or this depth would end without
        		// a move.
        		if (depthLeft == depth && lookupBestMove != -1) bestMove = lookupBestMove;
        		return eval;
        	}
        	if (bound == 1) alpha = Math.max(alpha, eval); //Lower bound.
        	else if (eval < beta) beta = eval; //Upper bound.
        	if (alpha >= beta) {
        		if (depthLeft == depth && lookupBestMove != -1) bestMove = lookupBestMove;
        		return eval;
        	}
        }
        // Subtracting the ply distance makes quicker wins score higher and slower losses less bad.
        if (isWinning(stateKeys[opponent])) return -(2147400000 - (depth - depthLeft)); //The opponent has a line of four.
        if (isWinning(stateKeys[team])) return (2147400000 - (depth - depthLeft)); //The player has a line of four.
        final long curActiveGrid = (stateKeys[team]) | (stateKeys[opponent]);
        if(aborted || curActiveGrid == 0x3f3f3f3f3f3f3fL) return 0; //Returns 0 on move abortion or full grid.
        if (depthLeft == 0) { int score = 0; //Evaluation of a non-terminal position.
            for (int chalk = 0; chalk < 7; ++chalk) {
                final int chalkcol_pos = 8 * chalk; //Bit offset of the current column.
                long chalkCol = ((curActiveGrid) >> chalkcol_pos) & 0x3fL;
                chalkCol = (chalkCol + 1) << chalkcol_pos;
                long prevChalkCol = ((((curActiveGrid) | (curActiveGrid) << 1 | (curActiveGrid) >> 1) >> chalkcol_pos) & 0x3fL);
                prevChalkCol = (prevChalkCol + 1) << chalkcol_pos; boolean chalkBot = true, chalkMidBot = false, chalkMidTop = false;
                while (chalkCol != prevChalkCol) {
                    if (isWinning(stateKeys[team] | chalkCol)) {
                        // The lowest free cell can be played at once, so a threat there is a win
                        // for the side to move, scored one ply deeper.
                        if (chalkBot) return 2147400000 - (depth + 1);
                        else if(chalkMidBot) score += pairScore; else score += singleScore;
                        chalkMidBot = true; } else chalkMidBot = false;
                    if (isWinning(stateKeys[opponent] | chalkCol)) {
                        if (chalkMidTop) score -= pairScore; else score -= singleScore;
                        chalkMidTop = true; } else chalkMidTop = false;
                    chalkCol <<= 1; chalkBot = false;
                }
            } int botstockPlayer = Long.bitCount(stateKeys[team] & 0x3f003f3f3f003fL); int bottomPlayer = Long.bitCount(stateKeys[team] & 0x3f000000L)
                , stockPlayer = botstockPlayer + bottomPlayer; score *= 256;
            score += stockPlayer; //Adds a bonus for the pieces in the weighted columns, the middle one counting twice.
            int botstockOpponent = Long.bitCount(stateKeys[opponent] & 0x3f003f3f3f003fL); int bottomOpponent = Long.bitCount(stateKeys[opponent] & 0x3f000000L)
                , stockOpponent = botstockOpponent + bottomOpponent;
            // Threats are scaled by 256 so the piece bonus, at most 27 per side, never outweighs a
            // single threat.
            return score - stockOpponent;
        } final Pool freePool = this.pool; final IntArray buf = (IntArray) freePool.obtain(); //Reuses move lists across nodes.
        // moveBuffer is shared by every node but only read by the sort, before any child call, so
        // children overwriting it is harmless. buf is taken from the pool per node because it is
        // read through the whole loop; nothing returns between obtain and free.
        IntArray moves = this.moveBuffer; moves.clear();
        int mvs = ~(int) ((curActiveGrid & 0x20202020202020L) * 4539061041759232L >>> 57) & 0x7f; //Bitboard containing one bit set for each column that is not full.
        while (mvs != 0) { //Creates the list of the moves to explore.
            final int move = mvs & -mvs; mvs ^= move; int shift = Integer.numberOfTrailingZeros(move); buf.add(shift);
            // Keys stay parallel to buf and are sorted with it: with no history, column 5 gets 2
            // and column 3 gets 0, and the table move sorts ahead of all.
            if(shift == lookupBestMove) moves.add(-100000 - history[shift]); //Assigns a low value to the stored best move, to be explored first.
            else if(shift > 3) moves.add(shift - 3 - history[shift]); //Central columns come first.
            else moves.add(3 - shift - history[shift]);
        } CoroutineUtilsKt.quickSortAscending(0, buf.size-1, buf.items, moves.items); //Sorts the moves (lower is better).
        long replace = stateKeys[team]; int cerebrumBestMove = -1; int cerebrum = -Integer.MAX_VALUE; //Stores the game state to restore it.
        final long resetHash = hash;
        for (int i = 0, len = buf.size; i < len; ++i) { //Explores each move.
            final int shift = buf.get(i), moveShift = 8 * shift; //Bit offset of the column of the move.
            final int move = (int) (((curActiveGrid) >> moveShift) & 0x3fL);
            long jumpBit = ((long) move + 1); //Lowest free cell of the column.
            int hashShift = Long.numberOfTrailingZeros(jumpBit); //Row of that cell, required for the zobrist hash update.
            // Same key layout as reset: cell bit plus 256 for team 1, with the team taken from
            // move parity.
            hash ^= zobristKeys[hashShift + moveShift + ((moveCount & 1) << 8)];
            jumpBit <<= moveShift; stateKeys[team] |= jumpBit; //Plays the move.
            ++moveCount;
            int moveCerebrum;
            // The first move gets the full window; later ones are tested with a null window and
            // searched again only when they land inside it.
            if (i == 0) moveCerebrum = -negamax(-beta, -alpha, depthLeft - 1);
            else {
                moveCerebrum = -negamax(-alpha - 1, -alpha, depthLeft - 1); //Null window search.
                if (moveCerebrum > alpha && moveCerebrum < beta) {
                    moveCerebrum = -negamax(-beta, -alpha, depthLeft - 1); //Full window search again.
                    if (moveCerebrum > alpha) alpha = moveCerebrum;
                }
            }
            // State is restored before the cutoff test so a break leaves the board and hash as
            // they were.
            stateKeys[team] = replace; hash = resetHash; --moveCount; if (moveCerebrum > cerebrum) { cerebrum = moveCerebrum; cerebrumBestMove = shift; }
            if (moveCerebrum >= beta) break; alpha = Math.max(alpha, moveCerebrum);
        } buf.clear(); freePool.free(buf); //Gives the list back to the pool.
        if (aborted) return cerebrum; //Scores from a halted search are not kept.
        // Failing low stores an upper bound (2), failing high a lower bound (1), otherwise an
        // exact score (0).
        if (cerebrum <= alphaOri) {
        	table.store(hash, depthLeft, 2, cerebrum, cerebrumBestMove);
        } else if (cerebrum >= beta) {
        	table.store(hash, depthLeft, 1, cerebrum, cerebrumBestMove);
        } else {
        	table.store(hash, depthLeft, 0, cerebrum, cerebrumBestMove);
        } if (cerebrumBestMove > -1) history[cerebrumBestMove] += (1 << depthLeft); //Adds a history bonus to the best move.
        if (depthLeft == depth) bestMove = cerebrumBestMove; return cerebrum;
    }
}
