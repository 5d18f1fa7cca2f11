/*
 * Picks a move for a draughts position using iterative-deepening negamax over 64-bit bitboards.
 * reset, or run, copies the game's pieces into per-side occupancy masks, a king mask and a Zobrist
 * hash, and reset also encodes the root moves as game moves. findBestMove deepens alphaBeta inside
 * aspiration windows. alphaBeta orders moves by the transposition-table move and a history table,
 * and at depth zero hands off to quiescence, which scores the board and then searches captures
 * only. generateMoves, collectSteps and collectJumps change the shared bitboard fields in place to
 * explore a move, restore them afterwards and emit each move as four longs, so calls on one
 * instance must not overlap.
 */
package app.games;

import ai.Metrics;
import ai.EmptyTable;
import ai.SearchAi;
import ai.TranspositionTable;
import app.core4.MemoryUtils;
import app.game.ChainNode;
import app.game.CompositeAction;
import app.game.PackedSlotMap;
import com.badlogic.gdx.Gdx;
import coroutines.util.CoroutineUtilsKt;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.LongArray;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.Arrays;

/*
  Iterative deepening alpha-beta search with quiescence search
  for draughts / checkers played on 64-bit boards
*/
public final class IterativeSearch extends SearchAi {

    /**
     * Bits holding a king of either side; a bit's owner is read from occupancy.
     */
    public long kingsMask;
    /**
     * Zobrist key of the current position: the XOR of one key per piece, plus sideHash when side 1
     * is to move.
     */
    public long hashKey;
    /**
     * side is the index (0 or 1) of the side to move; captureDepth is the longest capture chain
     * found so far during the current move generation, and 0 means no capture yet.
     */
    public int side, captureDepth;
    public boolean foundBest;
    /**
     * bestMove is an offset into the root node's move list, always a multiple of 4; depth is the
     * root depth of the current iteration, and alphaBeta compares its own deep with it to detect
     * the root.
     */
    public int bestMove, bestRootMove, depth;
    /**
     * Scratch scores parallel to the sorting list; nested alphaBeta calls clear and refill it,
     * which is harmless only because each node sorts before recursing.
     */
    public final IntArray moveScores = new IntArray();
    public final DraughtsGame position;
    public final int maxDepth;
    /**
     * Maps a bit index (0..63) to a board square, or -1; squareToBit is its inverse.
     */
    public final int[] bitIndexMap;
    /**
     * Per side, the bits where a man of that side is promoted on arrival.
     */
    public final long[] edgeMasks;
    public final int[][] weights;
    /**
     * Per side, 64 counters indexed by destination bit, raised by 1 << deep whenever a move is the
     * best at a node.
     */
    public final int[] history = new int[2 * 64];
    /**
     * Square to bit index, -1 for squares with no bit; sized so the largest square in either
     * table, 153, fits.
     */
    public final int[] squareToBit = new int[154];
    public final long[] occupancy = new long[2];
    public final IntArray bestLine = new IntArray();
    public final IntArray rootMoves = new IntArray();
    /**
     * Offset in the move list whose square path should be copied into bestLine; -1 never equals a
     * list size, so no path is saved.
     */
    public int splitIndex = -1;
    /**
     * Bit indexes visited by the capture sequence being explored, innermost last.
     */
    public final IntArray pathStack = new IntArray();
    /**
     * Multiplier on the positional table sum in quiescence; 0 skips that term.
     */
    public int mobilityWeight = 1;
    public int kingWeight = 1024;
    public int centerWeight = 4096;
    /**
     * 256 keys laid out as side * 128 + (king ? 64 : 0) + bit index.
     */
    public final long[] zobristKeys;
    public final long sideHash;
    public final long validMask;
    /**
     * Pools of scratch arrays; the first yields LongArray and the second IntArray, obtained per
     * call and freed before return.
     */
    public final ArrayPool2 longArrayPool, intArrayPool;
    public final Metrics transpositionTable;

    // bit index to board square, -1 for unused bits
    public static final int[] bitIndexes =
            {
                    -1, -1, -1, -1, -1, -1, 0, 2, 4, 6, 8,
                    -1, 17, 19, 21, 23, 25, 32, 34, 36, 38, 40,
                    -1, 49, 51, 53, 55, 57, 64, 66, 68, 70, 72,
                    -1, 81, 83, 85, 87, 89, 96, 98, 100, 102, 104,
                    -1, 113, 115, 117, 119, 121, 128, 130, 132, 134, 136,
                    -1, 145, 147, 149, 151, 153, -1, -1, -1,
            };

    /**
     * Used instead of bitIndexes for any variant other than 0; bits 48 and up map to no square.
     */
    public static final int[] bitIndexesWide =
            {
                    -1, -1, -1, -1, -1, -1, 0, 2, 4, 6, -1, -1, 17, 19, 21, 23,
                    -1, 32, 34, 36, 38, -1, -1, 49, 51, 53, 55, -1, 64, 66, 68, 70,
                    -1, -1, 81, 83, 85, 87, -1, 96, 98, 100, 102, -1, -1, 113, 115, 117,
                    119, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
            };

    // bit shifts of the four diagonal directions
    public final static int[] SHIFTS = {5, 6, 5, 6};

    // positional weights per bit index, one table per side
    public static final int[][] scoresPrimary = {
            {
                    0, 0, 0, 0, 0, 0,
                    50, 50, 50, 50, 50, 0,
                    10, 10, 10, 10, 15, 25,
                    20, 20, 20, 20, 0, 30,
                    30, 30, 30, 35, 45, 40,
                    80, 80, 40, 0, 50, 80,
                    80, 50, 55, 65, 60, 60,
                    60, 60, 0, 70, 70, 70,
                    70, 75, 85, 80, 80, 80,
                    80, 0, 100, 100, 100, 100, 150
            },
            {
                    0, 0, 0, 0, 0, 0,
                    150, 100, 100, 100, 100, 0,
                    80, 80, 80, 80, 85, 75,
                    70, 70, 70, 70, 0, 60,
                    60, 60, 60, 65, 55, 50,
                    80, 80, 50, 0, 40, 80,
                    80, 40, 45, 35, 30, 30,
                    30, 30, 0, 20, 20, 20,
                    20, 25, 15, 10, 10, 10,
                    10, 0, 50, 50, 50, 50, 50
            }
    };

    /**
     * Positional weights used for variants other than 0, indexed by bit index like scoresPrimary.
     */
    public static final int[][] scoresSecondary = {
            {
                    0, 0, 0, 0, 0, 0,
                    50, 50, 50, 50, 0, 0,
                    10, 10, 10, 15, 0, 30,
                    30, 30, 30, 0, 0, 45,
                    40, 80, 50, 0, 60, 80,
                    80, 65, 0, 0, 75, 75,
                    75, 80, 0, 90, 90, 90,
                    90, 0, 0, 100, 100, 100,
                    150, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0
            },
            {
                    0, 0, 0, 0, 0, 0,
                    150, 100, 100, 100, 0, 0,
                    90, 90, 90, 90, 0, 80,
                    75, 75, 75, 0, 0, 65,
                    80, 80, 60, 0, 50, 80,
                    40, 45, 0, 0, 30, 30,
                    30, 30, 0, 15, 10, 10,
                    10, 0, 0, 50, 50, 50,
                    50, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0
            }
    };

    /**
     * Selects the bit layout, promotion masks and weight tables for the game's variant, builds the
     * hashing keys and lookup tables, and creates a real or empty transposition table.
     */
    public IterativeSearch(DraughtsGame gamePosition, int player,
                           int maxDepthSearch, int timeLimit, boolean withTable) {

        super(player, timeLimit);
        // One is added because the deepening loop runs while depth < maxDepth, so depth
        // maxDepthSearch is still reached.
        maxDepth = maxDepthSearch + 1;
        position = gamePosition;
        int variant = position.variant;

        bitIndexMap = variant == 0 ? bitIndexes : bitIndexesWide;
        edgeMasks = variant == 0 ?
                new long[]{2233785415175766016L, 1984L} : new long[]{527765581332480L, 960L};
        weights = variant == 0 ? scoresPrimary : scoresSecondary;

        // A fixed seed gives every instance the same Zobrist keys, so equal positions hash equally
        // across searches.
        RandomXS128 random =
                new RandomXS128(-5142362538902201237L, 6896018824095082067L);
        zobristKeys = new long[2 * 128];
        sideHash = random.nextLong();

        for (int j = 0; j < zobristKeys.length; j++) zobristKeys[j] = random.nextLong();

        // Squares absent from bitIndexMap keep -1 after the inverse is filled below.
        Arrays.fill(squareToBit, -1);

        for (int a = 0; a < bitIndexMap.length; a++) {
            int sq = bitIndexMap[a];

            if (sq != -1)
                squareToBit[sq] = a;
        }

        // validMask keeps only bits that map to a square, so complementing occupancy never yields
        // off-board empty squares.
        long valid = 0;
        for (int b = 0; b < 64; b++)
            if (bitIndexMap[b] != -1) valid |= (1L << b);

        validMask = valid;

        longArrayPool = new ArrayPool2(0);
        intArrayPool = new ArrayPool2(1);

        if (!withTable) transpositionTable = new EmptyTable();
        else {

            // If the free heap is below this many bytes, the search falls back to the empty table
            // instead of allocating one.
            final long tableMemory = 26738688;

            if (MemoryUtils.maxMemory() - MemoryUtils.usedMemory() < tableMemory) {
                String message = "Memory is too low to allocate a transposition table of 8704 ko ; transposition table disabled.";
                Gdx.app.log("IterativeAlphaBeta", message);
                transpositionTable = new EmptyTable();
            } else {
                transpositionTable = new TranspositionTable();
            }
        }
    }

    // stops the search, but only once a best move is known
    @Override
    public void halt() {
        // A halt before the first completed iteration has recorded a root move is ignored, so
        // findBestMove always has a move to return.
        if (foundBest) aborted = true;
    }

    /**
     * Loads the position into the bitboards: occupancy per side, kings, and the hash key with the
     * side to move (the same build as reset, without listing the moves).
     */
    public void run() {
        // The game's activeMask is offset by one to give the side index 0 or 1.
        side = position.activeMask - 1;
        hashKey = kingsMask = 0;
        occupancy[1] = occupancy[0] = 0;
        PackedSlotMap pieces = position.slotMap;
        for (int i = 0; i < pieces.items.size; i++) {
            ChainNode node = pieces.getItem(i);
            int pos = pieces.slotOf(node.index);
            // Only head nodes on real squares are pieces; a head with a following node is treated
            // as a king and uses the upper 64 keys of its side's block.
            if (node.prev != null || DraughtsGame.isPieceCode(pos)) continue;
            // Divides the node value by 40 to get the owner index that selects both the occupancy
            // mask and the 128-key block.
            int owner = node.value / 40;
            int bitPos = squareToBit[pos];
            long pieceMask = (1L << bitPos);
            if (node.next != null) {
                kingsMask |= pieceMask;
                bitPos += 64;
            }
            occupancy[owner] |= pieceMask;
            hashKey ^= zobristKeys[(owner * 128) + bitPos];
        }
        if (side == 1) hashKey ^= sideHash;
    }

    @Override
    public void reset() {

        side = position.activeMask - 1;
        position.refresh();

        // After refresh, position.changed holds the legal moves, which are only counted here.
        IntArray legalMoves = position.changed;
        final boolean solo = legalMoves.size == 1;

        // With exactly one legal move it is stored as bestRootMove and returned by findBestMove
        // without searching, so the bitboards are not rebuilt.
        if (solo) {
            position.refresh();
            bestRootMove = legalMoves.first();
        } else {
            bestRootMove = -1;

            // hash key only contains the position of pieces and the side to move
            hashKey = kingsMask = 0;
            occupancy[1] = occupancy[0] = 0;

            PackedSlotMap pieces = position.slotMap;
            int inventory = pieces.items.size;

            for (int i = 0; i < inventory; i++) {

                ChainNode node = pieces.getItem(i);
                int index = node.index;
                int pos = pieces.slotOf(index);

                // skip chained nodes and slots holding piece codes
                if (node.prev != null || DraughtsGame.isPieceCode(pos)) continue;

                // This local shadows the field; the field, still the side to move, decides the
                // sideHash toggle below.
                int side = node.value / 40;
                int bitPos = squareToBit[pos];
                long pieceMask = (1L << bitPos);

                if (node.next != null) {
                    kingsMask |= pieceMask;
                    bitPos += 64;
                }

                occupancy[side] |= pieceMask;
                hashKey ^= zobristKeys[(side * 128) + bitPos];
            }

            if (this.side == 1) hashKey ^= sideHash;

            // Root moves must be encoded in the same order generateMoves produces them, because
            // findBestMove maps bestMove / 4 into this list.
            generateRootMoves(rootMoves);
        }
    }

    /**
     * Runs deepening iterations until maxDepth, an abort or a decisive score, and returns the game
     * move of the last completed iteration, or -1 when none completed or the side differs from the
     * inherited shift.
     */
    @Override
    public int findBestMove() {

        foundBest = false;
        int bestScore = 0, bestHash = -1;
        final int turn = side;
        final boolean searchMode = turn == shift;

        // A single legal move found by reset is returned at once when this instance is searching.
        if (searchMode && bestRootMove != -1) return bestRootMove;

        // Ages table entries once per search, before any probing.
        transpositionTable.incrementAge();

        // history heuristic for move ordering starts empty
        Arrays.fill(history, 0);

        for (depth = 1; depth < maxDepth; ) {

            // The returned time is not kept.
            TimeUtils.nanoTime();

            bestMove = -1;
            if (depth == 1) bestScore = alphaBeta(Integer.MIN_VALUE + 1, Integer.MAX_VALUE, depth);
            else {

                // aspiration window around the previous score, widened on failure
                int alpha = bestScore - 1;
                int beta = bestScore;

                bestScore = alphaBeta(alpha, beta, depth);

                if (bestScore <= alpha)
                {
                    bestScore = alphaBeta(Integer.MIN_VALUE + 1, beta, depth);
                    if (bestScore >= beta)
                        bestScore = alphaBeta(Integer.MIN_VALUE + 1, Integer.MAX_VALUE, depth);
                }

                else if (bestScore >= beta)
                {
                    bestScore = alphaBeta(alpha, Integer.MAX_VALUE, depth);
                    if (bestScore <= alpha)
                        bestScore = alphaBeta(Integer.MIN_VALUE + 1, Integer.MAX_VALUE, depth);
                }
            }

            // An aborted iteration is dropped, so the previous iteration's move stands.
            if (aborted) break;

            if (searchMode && bestMove != -1) {
                // bestMove counts longs, four per move, so offset 12 selects root move 3.
                bestHash = rootMoves.get(bestMove / 4);
                foundBest = true;

                // a won or lost position was found ; deeper search is useless
                if (Math.abs(bestScore) > 2147399936) break;
            }

            // Searching mode advances two plies per iteration, otherwise one.
            depth += searchMode ? 2 : 1;
        }

        // The list is consumed here, so reset must run again before the next search.
        rootMoves.clear();

        return bestHash;
    }

    // negamax alpha-beta with principal variation search and a transposition table
    public int alphaBeta(int alpha, int beta, final int deep) {

        final int originalAlpha = alpha;
        final int turn = side;
        final int opp = turn ^ 1;
        int foundBestPos = -1;
        int bestScore = -Integer.MAX_VALUE;

        // probe the transposition table
        final long hash = hashKey;

        // Entries are used only if searched at least this deep; bound 0 is exact, 1 a lower bound
        // and 2 an upper bound, matching the stores at the end of this method.
        if (transpositionTable.probe(hash)
                && transpositionTable.getDepth() >= deep) {

            int move = transpositionTable.getBestMove();
            int typeTable = transpositionTable.getBound();
            int score = transpositionTable.getScore();

            if (typeTable == 0) {

                if (deep == depth && move != -1) bestMove = move;
                return score;

            } else {

                if (typeTable == 1) {

                    if (score > alpha) alpha = score;
                } else {

                    if (score < beta) beta = score;
                }

                if (alpha >= beta) {

                    if (deep == depth && move != -1) bestMove = move;
                    return score;
                }
            }

            // A table move that did not cut off is still tried first through the ordering score
            // below.
            foundBestPos = move;
        }

        // a side without pieces has lost
        if (occupancy[turn] == 0) {
            // Mate-style scores shrink by the number of plies from the root, so a faster win
            // scores higher: with depth 5 and deep 3 the loser gets -(2147400000 - 2).
            return -(2147400000 - (depth - deep));
        }
        else if (occupancy[opp] == 0) {
            return 2147400000 - (depth - deep);
        }

        // An aborted search still returns a static score so the callers can unwind quickly.
        if (aborted || deep == 0)
            return quiescence(alpha, beta);

        int posScore, topGroup = -1;
        LongArray extractedMoves = (LongArray) longArrayPool.obtain();
        generateMoves(extractedMoves);

        IntArray sortingMoves = (IntArray) intArrayPool.obtain();
        moveScores.clear();

        for (int i = 0; i < extractedMoves.size; i += 4) {

            // Moves are identified by their offset in extractedMoves, stepping by four longs.
            int move = i;
            sortingMoves.add(move);

            if (foundBestPos == move)
                moveScores.add(1 << 27);
            else {
                // The new mover mask minus the current one leaves the destination bit; its lowest
                // bit indexes the history table.
                int ds = Long.numberOfTrailingZeros(extractedMoves.get(move) & ~occupancy[turn]);
                moveScores.add(history[(turn * 64) + ds]);
            }
        }

        // The offsets are ordered by the parallel scores before any child runs, since children
        // reuse moveScores.
        CoroutineUtilsKt.quickSortDescending(0, sortingMoves.size - 1, sortingMoves.items, moveScores.items);

        // Snapshot of the position, restored after each child so every move is applied to the same
        // parent.
        long o1 = occupancy[0], o2 = occupancy[1];
        long key = hashKey, kings = kingsMask;

        final int newDeep = deep - 1;
        int moveCount = sortingMoves.size;

        for (int index = 0; index < moveCount; index++) {

            int move = sortingMoves.get(index);

            // apply the move
            occupancy[turn] = extractedMoves.get(move);
            occupancy[opp] = extractedMoves.get(move + 1);
            kingsMask = extractedMoves.get(move + 2);
            // Generated hashes leave out the side toggle, so it is applied here when the turn
            // passes.
            hashKey = extractedMoves.get(move + 3) ^ sideHash;

            side = opp;

            // The first move gets the full window; later ones are probed with a null window and
            // re-searched in full only when they land strictly inside (alpha, beta).
            if (index == 0) posScore = -alphaBeta(-beta, -alpha, newDeep);

            else {
                posScore = -alphaBeta(-alpha - 1, -alpha, newDeep);
                if (posScore > alpha && posScore < beta) {
                    posScore = -alphaBeta(-beta, -alpha, newDeep);
                    if (posScore > alpha) alpha = posScore;
                }
            }

            occupancy[0] = o1;
            occupancy[1] = o2;
            kingsMask = kings;
            hashKey = key;

            side = turn;

            if (posScore > bestScore) {
                bestScore = posScore;
                topGroup = move;

                if (posScore > alpha) alpha = bestScore;
            }

            // Beta cutoff: the remaining moves cannot change the result returned to the parent.
            if (posScore >= beta) break;
        }

        if (topGroup > -1) {

            // Runs after occupancy is restored, so the difference again isolates the best move's
            // destination; for example at deep 3 the counter gains 8.
            int ds = Long.numberOfTrailingZeros(extractedMoves.get(topGroup) & ~occupancy[turn]);
            history[(turn * 64) + ds] += (1 << deep);
        }

        extractedMoves.clear();
        longArrayPool.free(extractedMoves);
        sortingMoves.clear();
        intArrayPool.free(sortingMoves);
        // Scores from a halted search are not kept.
        if (aborted) return bestScore;

        // hashKey has been restored to this node's key; a score at or below the entry alpha is
        // stored as an upper bound, at or above beta as a lower bound, otherwise as exact.
        if (bestScore <= originalAlpha)
            transpositionTable.store(hashKey, deep, 2, bestScore, topGroup);
        else if (bestScore >= beta)
            transpositionTable.store(hashKey, deep, 1, bestScore, topGroup);
        else
            transpositionTable.store(hashKey, deep, 0, bestScore, topGroup);

        if (deep == depth) bestMove = topGroup;
        return bestScore;
    }

    // encodes every root move as a game move, from the square path recorded for it
    public void generateRootMoves(IntArray receiver) {

        LongArray arr = (LongArray) longArrayPool.obtain();
        generateMoves(arr);
        int rootMovesCount = arr.size / 4;

        CompositeAction seq = position.moveStack;
        seq.reset();

        for (int i = 0; i < rootMovesCount; i++) {

            splitIndex = i * 4;
            arr.clear();
            // When a longer capture clears the list, a later move reaching the same offset saves
            // its path again, so bestLine ends up matching the final list.
            generateMoves(arr);

            if (bestLine.size == 2) {

                int piece = position.slotMap.packIndex(bitIndexMap[bestLine.items[0]], 0);
                receiver.add(position.slotView.computeBase(piece, bitIndexMap[bestLine.items[1]], false));

            } else {

                int fork = seq.newEmpty();
                receiver.add(fork);
                IntArray branch = seq.childrenOf(fork);

                for (int j = 1; j < bestLine.size; j++) {

                    int piece = position.slotMap.packIndex(bitIndexMap[bestLine.items[j - 1]], 0);
                    branch.add(position.slotView.computeBase(piece, bitIndexMap[bestLine.items[j]], false));
                }
            }

        }

        splitIndex = -1;
        arr.clear();
        longArrayPool.free(arr);
    }

    // king moves and king captures, capture sequences explored recursively
    public void collectJumps(long pawns, final long empty, final int depth, LongArray moves) {

        final long key = hashKey;
        final int side2 = 128 * side;

        while (pawns != 0) {

            final long main = pawns & -pawns;
            pawns ^= main;
            final int pos = Long.numberOfTrailingZeros(main);

            // lift the king from its square
            hashKey ^= zobristKeys[pos + side2 + 64];
            kingsMask &= ~main;
            occupancy[side] &= ~main;
            pathStack.add(pos);

            for (int d = 0; d < 4; d++) {

                long opp = occupancy[side ^ 1];
                final int length = SHIFTS[d];
                // Directions 0 and 1 shift towards higher bits, 2 and 3 towards lower bits, by 5
                // or 6.
                long dest = d < 2 ? (main << length) : (main >>> length);

                while ((dest & empty) != 0) {

                    // quiet king moves are kept only while no capture has been found
                    if (captureDepth == 0 && depth == 1) {

                        if (moves.size == splitIndex) {
                            pathStack.add( Long.numberOfTrailingZeros(dest));
                            saveLine();
                            pathStack.pop();
                        }

                        // The lifted king's bit is already out of occupancy, so OR-ing dest gives
                        // the mask after the move; its hash swaps in the king key for dest.
                        moves.add(occupancy[side] | dest);
                        moves.add(occupancy[side ^ 1]);
                        moves.add(dest | kingsMask);
                        moves.add(hashKey ^ zobristKeys[Long.numberOfTrailingZeros(dest) + 64 + side2]);
                    }

                    // kings fly only in variant 0
                    if (position.variant != 0) break;
                    dest = (d < 2) ? (dest << length) : (dest >>> length);
                }

                // capture the opposing piece on the first occupied square
                if ((dest & opp) != 0) {

                    long capLeft = occupancy[side ^ 1];
                    long kingLeft = kingsMask;
                    long hashLeft = hashKey;

                    occupancy[side ^ 1] &= ~dest;
                    kingsMask &= ~dest;

                    // With + evaluated before ^, XOR with 0xc0 maps to the opponent's king key
                    // (bit 10 of side 0 gives index 202), and XOR with 0x80 to the opponent's man
                    // key (index 138).
                    if ((kingLeft & dest) != 0)
                        hashKey ^= zobristKeys[Long.numberOfTrailingZeros(dest) + side2 ^ 0xc0];
                    else hashKey ^= zobristKeys[Long.numberOfTrailingZeros(dest) + side2 ^ 0x80];

                    dest = (d < 2) ? (dest << length) : (dest >>> length);

                    // Each empty square beyond the captured piece is a landing square; variant 1
                    // stops after the first.
                    while ((dest & empty) != 0) {

                        long kingsLeft = kingsMask;
                        long backupHash = hashKey;


                        occupancy[side] |= dest;
                        kingsMask |= dest;
                        hashKey ^= zobristKeys[Long.numberOfTrailingZeros(dest) + 64 + side2];

                        // continue the capture sequence from the landing square
                        collectJumps(dest, empty, depth + 1, moves);

                        // A deeper chain found by the recursion has already raised captureDepth,
                        // so shallower landings are not recorded: after a two-capture chain, its
                        // first-hop landing at depth 1 fails the equality test.
                        if (depth > captureDepth) {
                            moves.clear();
                            captureDepth = depth;
                        }

                        if (depth == captureDepth) {

                            if (moves.size == splitIndex) {
                                pathStack.add(Long.numberOfTrailingZeros(dest));
                                saveLine();
                                pathStack.pop();
                            }

                            moves.add(occupancy[side]);
                            moves.add(occupancy[side ^ 1]);
                            moves.add(kingsMask);
                            moves.add(hashKey);
                        }

                        occupancy[side] ^= dest;
                        kingsMask = kingsLeft;
                        hashKey = backupHash;

                        dest = (d < 2) ? (dest << length) : (dest >>> length);

                        if (position.variant == 1) break;
                    }

                    // Restores the captured piece so the next direction starts from the untouched
                    // position.
                    occupancy[side ^ 1] = capLeft;
                    kingsMask = kingLeft;
                    hashKey = hashLeft;
                }

            }

            pathStack.pop();
            hashKey = key;
            occupancy[side] |= main;
            kingsMask |= main;

        }
    }

    // man captures, capture sequences explored recursively
    public void collectSteps(long men, final long empty, final int depth, LongArray moves) {

        final long o1 = occupancy[0], o2 = occupancy[1];
        final long kings = kingsMask;
        final long key = hashKey;
        final int side2 = 128 * side;
        int start = 0, end = 4;

        // outside variant 0, men capture only towards their promotion edge
        if (position.variant != 0) {
            if (side == 0) {
                end = 2;
            } else {
                start = 2;
            }
        }

        for (int d = start; d < end; d++) {

            final int shift = SHIFTS[d];
            final int doubleShift = SHIFTS[d] * 2;
            long pawns;
            long empt;

            if (d < 2) {
                // A man qualifies in direction d when an opponent piece sits one shift away and
                // the square two shifts away is in empty: with shift 5, a man on bit 12 needs an
                // opponent on 17 and an empty bit 22.
                pawns = men & (occupancy[side ^ 1] >>> shift);
                empt = empty >>> doubleShift;
            }
            else {
                pawns = men & (occupancy[side ^ 1] << shift);
                empt = empty << doubleShift;
            }

            pawns &= empt;

            while (pawns != 0) {

                final long main = (-pawns & pawns);
                final int index = Long.numberOfTrailingZeros(main);
                pawns ^= main;
                long dest, subDest;
                if (d < 2) {
                    dest = main << doubleShift;
                    subDest = main << shift;
                }
                else {
                    dest = main >>> doubleShift;
                    subDest = main >>> shift;
                }

                occupancy[side] ^= (main);
                occupancy[side] |= dest;
                occupancy[side ^ 1] &= ~subDest;
                kingsMask &= ~subDest;

                // Removes the man's key from its origin, removes the captured piece's key,
                // choosing the king key when kingsMask lost a bit, and adds the man's key at dest.
                hashKey ^= zobristKeys[index + side2];
                if (kingsMask != kings) hashKey ^= zobristKeys[Long.numberOfTrailingZeros(subDest) + side2 ^ 0xc0];
                else hashKey ^= zobristKeys[Long.numberOfTrailingZeros(subDest) + side2 ^ 0x80];
                hashKey ^= zobristKeys[Long.numberOfTrailingZeros(dest) + side2];

                // The origin is pushed before recursing so deeper levels record the full path from
                // the first square.
                pathStack.add(index);
                collectSteps(dest, empty, depth + 1, moves);

                pathStack.pop();

                if (depth > captureDepth) {
                    moves.clear();
                    captureDepth = depth;
                }

                if (depth == captureDepth) {
                    // Promotion swaps the man key at dest for the king key; the change is undone
                    // by the restore below after recording.
                    if ((dest & edgeMasks[side]) != 0) {
                        hashKey ^= zobristKeys[Long.numberOfTrailingZeros(dest) + side2];
                        kingsMask |= dest;
                        hashKey ^= zobristKeys[Long.numberOfTrailingZeros(dest) + 64 + side2];
                    }

                    if (moves.size == splitIndex) {
                        pathStack.add(index);
                        // Pushes this hop's origin and landing so bestLine holds every visited
                        // square in order.
                        pathStack.add(d < 2 ? index + doubleShift : index - doubleShift);
                        saveLine();
                        pathStack.pop(); pathStack.pop();
                    }

                    moves.add(occupancy[side]);
                    moves.add(occupancy[side ^ 1]);
                    moves.add(kingsMask);
                    moves.add(hashKey);
                }

                // Restores from the entry snapshot, so each candidate starts from the same
                // position.
                occupancy[0] = o1;
                occupancy[1] = o2;
                hashKey = key;
                kingsMask = kings;
            }

        }
    }

    /**
     * Copies the current square path into bestLine for generateRootMoves.
     */
    public void saveLine() {
        bestLine.clear();
        bestLine.addAll(pathStack);
    }

    // each move takes four longs: mover occupancy, opponent occupancy, kings, hash
    public void generateMoves(LongArray moves) {

        long nullMask = ~(occupancy[0] | occupancy[1]) & validMask;
        // Resetting to 0 lets collectJumps emit quiet king moves and lets the first capture clear
        // them.
        captureDepth = 0;

        collectSteps(occupancy[side], nullMask, 1, moves);
        collectJumps(occupancy[side] & kingsMask, nullMask, 1, moves);

        if (captureDepth > 0) return;

        long key = hashKey;
        final int side2 = 128 * side;

        if (side == 0) {

            long player = occupancy[side] & (~kingsMask);
            final long oppLeave = occupancy[side ^ 1];

            for (int shift = 5; shift <= 6; shift++) {

                // Men whose square plus shift is empty; for example a man on bit 12 with shift 5
                // steps to bit 17.
                long pawns = (nullMask >>> shift) & player;

                while (pawns != 0) {

                    final long main = (-pawns & pawns);
                    final int pos = Long.numberOfTrailingZeros(main);
                    pawns ^= main;

                    long dest = main << shift;
                    final long baseKingSpace = kingsMask;

                    hashKey ^= zobristKeys[side2 + pos];

                    // Arriving on the promotion edge adds the king bit and uses the king key for
                    // the destination.
                    if ((dest & edgeMasks[side]) != 0) {
                        kingsMask |= dest;
                        hashKey ^= zobristKeys[(side2 + 64) + pos + shift];

                    } else hashKey ^= zobristKeys[side2 + pos + shift];

                    if (moves.size == splitIndex) {
                        pathStack.add(pos);
                        pathStack.add(pos + shift);
                        saveLine();
                        pathStack.pop(); pathStack.pop();
                    }

                    moves.add((occupancy[side] & ~main) | dest);
                    moves.add(oppLeave);
                    moves.add(kingsMask);
                    moves.add(hashKey);

                    // Restores the hash and kings before the next man, since both were changed in
                    // place.
                    hashKey = key;
                    kingsMask = baseKingSpace;

                }

            }

        } else {
            long player = ~kingsMask & occupancy[side];
            final long oppLeave = occupancy[side ^ 1];

            for (int shift = 5; shift <= 6; shift++) {
                // Mirror of the side 0 loop, with the empty mask shifted the other way and
                // destinations at pos - shift.
                long pawns = (nullMask << shift) & player;

                while (pawns != 0) {

                    final long main = (-pawns & pawns);
                    final int pos = Long.numberOfTrailingZeros(main);
                    pawns ^= main;

                    long dest = main >>> shift;
                    final long baseKingSpace = kingsMask;

                    hashKey ^= zobristKeys[side2 + pos];

                    if ((dest & edgeMasks[side]) != 0) {
                        kingsMask |= dest;
                        hashKey ^= zobristKeys[(side2 + 64) + pos - shift];

                    } else hashKey ^= zobristKeys[side2 + pos - shift];

                    if (moves.size == splitIndex) {
                        pathStack.add(pos);
                        pathStack.add(pos - shift);
                        saveLine();
                        pathStack.pop(); pathStack.pop();
                    }

                    moves.add((occupancy[side] & ~main) | dest);
                    moves.add(oppLeave);
                    moves.add(kingsMask);
                    moves.add(hashKey);

                    hashKey = key;
                    kingsMask = baseKingSpace;

                }

            }

        }

    }

    // static evaluation followed by a search over captures only
    public int quiescence(int alpha, int beta) {

        final int turn = side;
        final int opp = turn ^ 1;
        int value = 0;

        if (mobilityWeight != 0) {

            long men = occupancy[turn];
            final int[] board = weights[turn];

            while (men != 0) {

                final long main = (-men & men);
                int th = Long.numberOfTrailingZeros(main);
                men ^= main;
                value += board[th];
            }

            men = occupancy[opp];
            final int[] board2 = weights[opp];

            while (men != 0) {

                final long main = (-men & men);
                int th = Long.numberOfTrailingZeros(main);
                men ^= main;
                value -= board2[th];
            }

            // The table term is the own pieces' weights minus the opponent's, read from each
            // side's own table.
            value *= mobilityWeight;
        }

        // Own pieces count twice against the opponent's once: 8 against 7 pieces adds (16 - 7) *
        // 1024 = 9216.
        if (kingWeight != 0)
            value += (2 * Long.bitCount(occupancy[turn]) - Long.bitCount(occupancy[opp])) * kingWeight;

        // Same form applied to kings only, weighted by centerWeight.
        if (centerWeight != 0) {
            value +=
                    (2 * Long.bitCount((occupancy[turn] & kingsMask)) - Long.bitCount((occupancy[opp] & kingsMask))) * centerWeight;
        }

        // If the static score already reaches beta, the node fails high without generating moves.
        if (value >= beta) return beta;
        if (alpha < value) alpha = value;

        LongArray moves = (LongArray) longArrayPool.obtain();
        long nullMask = ~(occupancy[0] | occupancy[1]) & validMask;

        // Starting at 1 stops collectJumps from emitting quiet king moves, and single captures
        // still equal captureDepth, so only captures are collected.
        captureDepth = 1;

        collectSteps(occupancy[side], nullMask, 1, moves);
        collectJumps(occupancy[side] & kingsMask, nullMask, 1, moves);

        // only captures were collected ; the hash part of each move is skipped
        long o1 = occupancy[0], o2 = occupancy[1];
        long kings = kingsMask;
        for (int i = 0; i < moves.size; ) {

            occupancy[side] = moves.get(i++);
            occupancy[opp] = moves.get(i++);
            kingsMask = moves.get(i++);
            // The hash long is skipped; hashKey is not updated in quiescence.
            i++;

            side = opp;
            final int score = -quiescence(-beta, -alpha);

            occupancy[0] = o1;
            occupancy[1] = o2;
            kingsMask = kings;
            side = turn;

            if (score > alpha) {
                alpha = score;
            }

            if (score >= beta) break;
        }

        moves.clear();
        longArrayPool.free(moves);

        // Returns alpha, so results never fall below the stand-pat score or the window's lower
        // bound.
        return alpha;
    }
}
