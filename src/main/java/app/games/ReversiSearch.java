/*
 * Chooses Reversi moves for the AI player using bitboards. reset() loads the shared board into two
 * 64-bit disc sets, a Zobrist hash and the side to move. findBestMove() then tries a forced move,
 * the opening book, a pass or an early random move, and otherwise runs iterative deepening over
 * alphaBeta(). alphaBeta() and generateMoves() share the mutable bitboards, side and hash fields:
 * each child is applied in place and undone after its subtree returns, so calls cannot interleave.
 * Scores and best moves are cached in the table, and the precomputed flipMasks keep ray walks from
 * wrapping across board edges.
 */
package app.games;

import ai.Metrics;
import ai.EmptyTable;
import ai.SearchAi;
import ai.TranspositionTable;
import app.core4.MemoryUtils;
import app.game.ChainNode;
import com.badlogic.gdx.Gdx;
import coroutines.util.CoroutineUtilsKt;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.LongArray;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;
import java.io.InputStream;

/**
 * Iterative deepening with PVS and move ordering.
 */
public final class ReversiSearch extends SearchAi {
    /**
     * Bit distance of one step in each of the eight directions. Directions 0 to 3 shift left,
     * toward higher square numbers, and 4 to 7 shift right unsigned. Direction d is the opposite
     * of direction 7 - d: dir 0 adds 9 to the square index, and dir 7 subtracts 9.
     */
    public static final int[] SHIFTS = {9, 8, 7, 1, 1, 7, 8, 9};
    /**
     * Positional value per square, indexed by bit number row * 8 + column. weightedSum adds these
     * up over the discs of a set.
     */
    public static final int[] WEIGHTS = {
            99, -8, 8, 6, 6, 8, -8, 99,
            -8, -24, -4, -3, -3, -4, -24, -8,
            8, 3, 7, 4, 4, 7, 3, 8,
            6, -3, 4, 0, 0, 4, -3, 6,
            6, -3, 4, 0, 0, 4, -3, 6,
            8, 3, 7, 4, 4, 7, 3, 8,
            -8, -24, -4, -3, -3, -4, -24, -8,
            99, -8, 8, 6, 6, 8, -8, 99
    };

    /**
     * One more than the depth passed in, because findBestMove deepens while rootDepth < maxDepth.
     * A maxdepth of 4 gives iterations at depths 1, 2, 3 and 4.
     */
    public final int maxDepth;
    public final ScoreBoardState board;

    /**
     * 128 keys indexed by square + 64 * color, where color 0 is bitboards[0]. The fixed seed makes
     * every instance produce the same keys.
     */
    public final long[] zobristTable;
    /**
     * XORed into hash whenever side is 1, and toggled again on every move or pass that alphaBeta
     * applies.
     */
    public final long zobristSideKey;

    /**
     * obtain() results are cast to LongArray for longPool and to IntArray for intPool. Arrays go
     * back with free() once a node is done with them.
     */
    public final PrimitivePool longPool;
    public final PrimitivePool intPool;
    public final Metrics table;
    /**
     * Scratch ordering scores shared by every alphaBeta level. Each node refills it and reads it
     * only in its sort, before recursing, so deeper calls overwriting it do no harm.
     */
    public final IntArray sortIndices = new IntArray();
    /**
     * Disc sets for the two colors; bit n is square n = row * 8 + column. side indexes the set of
     * the side to move.
     */
    public final long[] bitboards = new long[2];
    /**
     * Entry dir * 64 + s holds every square strictly beyond s along direction dir, up to the board
     * edge.
     */
    public final long[] flipMasks = new long[512];
    /**
     * Four board pairs (0/1, 2/3, 4/5, 6/7), each holding one set per color. findBestMove replays
     * book lines on them in four orientations.
     */
    public final long[] stableMasks = new long[8];
    // root node state
    public int rootDepth;
    /**
     * Set by reset when exactly one legal move exists; -1 otherwise.
     */
    public int rootMove;
    /**
     * Book lines stored as byte arrays of square indices, first move first.
     */
    public Array openings;
    /**
     * Length of the longest line. The book is consulted only while fewer moves than this have been
     * played.
     */
    public int maxOpeningLength;
    /**
     * Set only after an iteration has given the AI a move. halt() therefore cannot abort the
     * search before bestMove holds a result.
     */
    public boolean stopRequested;

    // evaluation weights
    public int mobilityWeight = 1;
    /**
     * Each weight multiplies one term of the static evaluation in alphaBeta. A weight of 0 skips
     * computing that term altogether.
     */
    public int stabilityWeight = 128;
    public int parityWeight = 128;
    public int pieceWeight = 256;

    // hash state
    public int bestMoveIndex;
    public int side; // side to move
    /**
     * Zobrist hash of bitboards plus the side key, kept in step with them by alphaBeta and
     * generateMoves. It is the key for every table probe and store.
     */
    public long hash;

    public ReversiSearch(final ScoreBoardState game, final int player, final int maxdepth, final int timeLimit) {
        super(player, timeLimit);
        this.maxDepth = maxdepth + 1;
        this.board = game;

        final RandomXS128 r = new RandomXS128(-5142362538902201237L, 6896018824095082067L);  //random generator

        //Initialize Zobrist keys for pieces
        zobristTable = new long[128];
        zobristSideKey = r.nextLong();
        for (int i = 0; i < zobristTable.length; i++)
            zobristTable[i] = r.nextLong();

        longPool = new PrimitivePool(0);
        intPool = new PrimitivePool(1);
        try {
            loadOpenings();
        } catch (IOException e) {
            e.printStackTrace();
            // With an empty list the book loop finds no line, so play goes straight to search.
            openings = new Array();
        }

        // Column and row change for each direction, matching SHIFTS. For example, dir 0 steps one
        // column and one row, which is a shift of 9.
        final int[][] shiftVectors = {{1, 1}, {0, 1}, {-1, 1}, {1, 0}, {-1, 0}, {1, -1}, {0, -1}, {-1, -1}};
        for (int dir = 0; dir < 8; dir++) {
            final int shiftSize = SHIFTS[dir];
            for (int startRow = 0; startRow < 8; startRow++) {
                for (int col = 0; col < 8; col++) {
                    int row = startRow;
                    int c = col;
                    long p = 1L << (c + (row << 3));
                    boolean sgn = dir >= 4;
                    row += shiftVectors[dir][1];
                    c += shiftVectors[dir][0];
                    // collect every square reachable from (col, startRow) in this direction
                    while (row >= 0 && row < 8 && c >= 0 && c < 8) {
                        // The bounds test on row and c, not on p, is what stops a ray at the edge.
                        // From square 7 (column 7, row 0) in dir 3, c becomes 8 at once and the
                        // mask stays 0, so no ray wraps into the next row.
                        p = sgn ? p >>> shiftSize : p << shiftSize;
                        flipMasks[dir * 64 + col + startRow * 8] |= p;
                        row += shiftVectors[dir][1];
                        c += shiftVectors[dir][0];
                    }
                }
            }
        }

        // With less free heap than this, an EmptyTable replaces the transposition table,
        // and findBestMove then returns -1 when the AI is not to move.
        long available = MemoryUtils.maxMemory() - MemoryUtils.usedMemory();
        if (available < 26738688) {
            Gdx.app.log("IterativeAlphaBeta",
                    "Memory is too low to allocate a transposition table of 8704 ko ; transposition table disabled.");
            this.table = new EmptyTable();
        } else {
            this.table = new TranspositionTable();
        }
        // Fills side, bitboards and hash from the board, so the instance is ready for
        // findBestMove.
        reset();
    }

    /**
     * Adds weights[n] for each set bit n of x, isolating the lowest bit with -x & x and then
     * clearing it. For x = 0b101 the result is WEIGHTS[0] + WEIGHTS[2] = 99 + 8 = 107; x = 0 gives
     * 0.
     */
    public static int weightedSum(long x, final int[] weights) {
        int w = 0;
        long b, lsb;
        while (x != 0) {
            lsb = (-x & x);
            x ^= lsb;
            b = Long.numberOfTrailingZeros(lsb);
            w += weights[(int) b];
        }
        return w;
    }

    @Override
    public final void halt() {
        if (stopRequested)
            this.aborted = true;
    }

    /**
     * With exactly one legal move, reset records it in rootMove and leaves bitboards and hash as
     * they were. Otherwise it rebuilds both from the board's 64 first-layer items.
     */
    @Override
    public final void reset() {
        ScoreBoardState g = this.board;
        side = g.activeMask - 1;
        g.updateMoves();
        if (g.changed.size == 1) {
            // a single legal move is played without searching
            g.updateMoves();
            rootMove = g.changed.first();
        } else {
            rootMove = -1;
            hash = 0L;
            bitboards[0] = bitboards[1] = 0L;
            for (int n = 0; n < 64; n++) {
                ChainNode node = g.firstLayer.getItem(n);
                int r = g.firstLayer.slotOf(node.index);
                // Items in slot 64 are skipped. A count of 1 puts the disc in bitboards[0]; any
                // other count puts it in bitboards[1].
                if (r != 64) {
                    int c = node.count == 1 ? 0 : 1;
                    bitboards[c] |= 1L << r;
                    hash ^= zobristTable[r + c * 64];
                }
            }
            // The side key is present exactly when side is 1, matching how alphaBeta toggles it on
            // every move.
            if (side == 1)
                hash ^= zobristSideKey;
        }
    }

    @Override
    public final int findBestMove() {
        stopRequested = false;
        // ai is 1 when side equals the inherited shift field and 0 otherwise.
        final int ai = side == shift ? 1 : 0;

        final Metrics table = this.table;
        if (ai == 0 && ClassReflection.isInstance(EmptyTable.class, table))
            return -1;

        // The forced move from reset is returned without consulting the book or searching.
        if (ai != 0 && rootMove != -1)
            return rootMove;
        final ScoreBoardState g = this.board;
        final long[] black_white = bitboards;

        if (ai != 0) {
            // opening book: number of moves played since the four starting discs
            final int pos = Long.bitCount(black_white[0]) + Long.bitCount(black_white[1]) - 4;
            int move;
            opening:
            {
                // Only lines with a move at index pos are considered. Shuffling first makes the
                // choice among matching lines random.
                if (maxOpeningLength > pos) {
                    byte[] line;
                    openings.shuffle();
                    for (int i = 0, n = openings.size; i < n; i++) {
                        line = (byte[]) openings.get(i);
                        if (line.length > pos) {
                            // replay the line on the four symmetric versions of the starting board
                            stableMasks[6] = stableMasks[4] = stableMasks[2] = stableMasks[0] = 68853694464L;
                            stableMasks[7] = stableMasks[5] = stableMasks[3] = stableMasks[1] = 34628173824L;
                            // Moves alternate colors from color 0, as if no side ever passed. Each
                            // square goes to pair 0/1 as is and to 2/3 transposed (col * 8 + row).
                            // It goes to 4/5 as (7 - col) * 8 + (7 - row) and to 6/7 turned a half
                            // turn. Square 19 (column 3, row 2), for example, becomes 26 when
                            // transposed and 44 after the half turn.
                            for (int j = 0; j < pos; j++) {
                                final byte square = line[j];
                                final int col = square & 7;
                                final int row = square / 8;
                                final int color = j & 1;
                                addStableDiscs(0, color, square);
                                addStableDiscs(2, color, col * 8 + row);
                                addStableDiscs(4, color, (7 - col) * 8 + (7 - row));
                                addStableDiscs(6, color, (7 - row) * 8 + (7 - col));
                            }
                            move = line[pos];
                            final int x = move & 7;
                            final int y = move / 8;

                            // Each mapping is its own inverse. So when the current discs equal one
                            // replayed pair, that pair's mapping applied to the line's next move
                            // gives the square on the real board. A line with no matching pair
                            // falls through to the next line.
                            if (black_white[0] == stableMasks[0]
                                    && black_white[1] == stableMasks[1]) {
                                break opening;
                            }
                            if (black_white[0] == stableMasks[2]
                                    && black_white[1] == stableMasks[3]) {
                                move = x * 8 + y;
                                break opening;
                            }
                            if (black_white[0] == stableMasks[4]
                                    && black_white[1] == stableMasks[5]) {
                                move = (7 - x) * 8 + (7 - y);
                                break opening;
                            }
                            if (black_white[0] == stableMasks[6]
                                    && black_white[1] == stableMasks[7]) {
                                move = (7 - y) * 8 + (7 - x);
                                break opening;
                            }
                        }
                    }
                }
                // Reached only when no line matched, since every match leaves the labeled block by
                // break.
                move = -1;
            }
            // After a book hit this holds a square index, not the child-list offset it holds after
            // a search.
            bestMoveIndex = move;

            if (bestMoveIndex != -1) {
                // The square goes through g.slotView.computeFor, the same conversion the searched
                // move uses below.
                return g.slotView.computeFor(g.firstLayer.slots[64], bestMoveIndex, false);
            }
        }
        final Pool longPool = this.longPool;
        final LongArray child_moves = (LongArray) longPool.obtain(); // child_i := (child_own, child_opponent, child_hash)
        generateMoves(child_moves);
        if (ai != 0 && child_moves.size == 0) {
            longPool.free(child_moves);
            return g.passMove;
        }
        // With at most 8 discs on the board, a random legal move is played instead. A random
        // triple offset is picked, and masking its child_own with the empty squares leaves only
        // the newly placed disc, since flipped discs were already occupied.
        if (ai != 0 && Long.bitCount(black_white[0] | black_white[1]) <= 8)
            return g.slotView.computeFor(g.firstLayer.slots[64], Long.numberOfTrailingZeros(~(black_white[0] | black_white[1]) & child_moves.get(MathUtils.random(child_moves.size / 3 - 1) * 3)), false);

        table.incrementAge();
        rootDepth = 1;
        int bestMove = -1, score = 0, i;
        // Depths run from 1 to maxDepth - 1, keeping the move of the last depth that finished
        // without an abort.
        while (this.rootDepth < maxDepth) {
            TimeUtils.nanoTime();
            bestMoveIndex = -1;
            i = rootDepth;
            if (i == 1) {
                // -2147483647 is used instead of Integer.MIN_VALUE because alphaBeta negates its
                // bounds, and -Integer.MIN_VALUE overflows back to itself.
                score = alphaBeta(-2147483647, Integer.MAX_VALUE, i);
            } else {
                // aspiration search: null window just below the previous score
                final int lower = score - 1;
                int x = this.alphaBeta(lower, score, i);
                // Fail low: the value is below the previous score, so it is searched again in
                // (-inf, score). If that contradicts the first result, a full window settles it.
                if (x <= lower) {
                    x = this.alphaBeta(-2147483647, score, rootDepth);
                    if (x >= score)
                        x = this.alphaBeta(-2147483647, Integer.MAX_VALUE, rootDepth);
                    score = x;
                } else if (x < score)
                    score = x;
                else {
                    // Fail high: x reached score, so the search is repeated from lower upward,
                    // with a full window if that one fails low.
                    score = this.alphaBeta(lower, Integer.MAX_VALUE, rootDepth);
                    if (score <= lower)
                        score = this.alphaBeta(-2147483647, Integer.MAX_VALUE, rootDepth);
                }
            }
            // An aborted depth is discarded, and bestMove keeps the value from the last finished
            // depth.
            if (aborted) break;
            if (ai != 0 && bestMoveIndex != -1) {
                // set bit for current move, and unset bits for pieces already on board
                final long free = ~(black_white[0] | black_white[1]);
                // bestMoveIndex is the offset of the best child in the root's move list. The root
                // call regenerated that list from the same position in the same order, so the
                // offset indexes child_moves here too, and masking with free keeps only the placed
                // disc.
                bestMove = g.slotView.computeFor(g.firstLayer.slots[64], Long.numberOfTrailingZeros(child_moves.get(bestMoveIndex) & free), false);
                stopRequested = true;
                // evaluate's win and loss values are at least 2147400000 in magnitude, above this
                // threshold. Once such a decided result appears, deepening stops.
                if (Math.abs(score) > 2147399936)
                    break;
            }
            this.rootDepth++;
        }
        child_moves.clear();
        longPool.free(child_moves);
        return bestMove;
    }

    /**
     * Principal variation search with a transposition table. The first child is searched with the full window,
     * the others with a null window and searched again only if they may improve alpha.
     *
     * @param alpha   lower bound
     * @param beta    upper bound
     * @param r_depth number of allowed search iterations
     * @return minimax value of the board from the point of view of the side to move.
     */
    public final int alphaBeta(final int alpha, final int beta, final int r_depth) {
        int alphaIn;
        int betaIn = beta;
        final int side2 = 1 - side;
        int i;
        final Metrics table = this.table;
        // Only entries at least as deep as the request are used; otherwise i stays -1 and no table
        // move is ordered first. Bound 0 is exact, 1 is a lower bound that can raise alpha, and 2
        // is an upper bound that can lower beta, matching the store calls below.
        if (table.probe(hash) && table.getDepth() >= r_depth) {
            i = table.getBestMove();
            final int found = table.getBound();
            final int other = table.getScore();
            if (found == 0) {
                // At the root, a usable table hit also supplies the move.
                if (r_depth == this.rootDepth && i != -1)
                    bestMoveIndex = i;
                return other;
            } else if (found == 1)
                alphaIn = other > alpha ? other : alpha;
            else {
                alphaIn = alpha;
                if (other < beta)
                    betaIn = other;
            }
            // The narrowed window is empty, so the stored score already decides this node.
            if (alphaIn >= betaIn) {
                if (r_depth == this.rootDepth && i != -1)
                    bestMoveIndex = i;
                return other;
            }
        } else {
            alphaIn = alpha;
            i = -1;
        }
        final long[] black_white = bitboards;
        // No discs of one color, or all 64 squares filled (the union is -1, every bit set): the
        // game is over, and evaluate gives the exact result.
        if (black_white[0] == 0 || black_white[1] == 0 || (black_white[0] | black_white[1]) == -1)
            return evaluate();
        final Pool longPool = this.longPool;
        // Leaf: either the depth is used up, or an abort makes every remaining node return this
        // static estimate at once, from the side to move's view.
        if (aborted || r_depth == 0) {
            if (black_white[side] == 0 || black_white[side ^ 1] == 0)
                return evaluate();
            int alpha1 = 0;
            if (mobilityWeight != 0) {
                // Disc-count difference of the side to move over the opponent, scaled by
                // mobilityWeight. With 20 against 14 discs and the default weight, this adds 6.
                alpha1 = (Long.bitCount(black_white[side]) - Long.bitCount(black_white[side ^ 1])) * mobilityWeight;
            }
            if (stabilityWeight != 0) {
                final long occupied = black_white[0] | black_white[1];
                final long shift = (occupied >>> 8) | 0xFF00000000000000L;
                final long shift2 = (occupied << 8) | 0xFFL;
                // Each of the eight shifted copies of occupied, ORed with a constant mask, tests
                // one neighbour position of every square. Their AND keeps squares whose tested
                // neighbours are all set, and other is its complement.
                final long other = ~((occupied >>> 1 | 0x8080808080808080L) & (shift2 & (shift & (shift << 1 | 0x0101010101010101L)
                        & (occupied << 1 | 0x0101010101010101L) & (shift2 << 1 | 0x0101010101010101L))
                        & (shift2 >>> 1 | 0x8080808080808080L)) & (shift >>> 1 | 0x8080808080808080L));
                // Opponent discs in other count for the side to move, and its own discs in other
                // count against it, times stabilityWeight.
                alpha1 += (Long.bitCount(black_white[side ^ 1] & other) - Long.bitCount(other & black_white[side])) * stabilityWeight;
            }
            if (parityWeight != 0) {
                LongArray arr = (LongArray) longPool.obtain();
                generateMoves(arr);
                // Takes the number of entries generateMoves wrote for the side to move, divides it
                // by four and scales it by parityWeight. The array then returns to the pool.
                final int parity = arr.size / 4;
                arr.clear();
                arr.clear();
                longPool.free(arr);
                alpha1 += parity * parityWeight;
            }
            if (pieceWeight != 0) {
                // Positional term: WEIGHTS summed over own discs minus opponent discs, times
                // pieceWeight. With the default 256, a corner held only by the side to move adds
                // 99 * 256 = 25344.
                alpha1 += (weightedSum(black_white[side], WEIGHTS) - weightedSum(black_white[side ^ 1], WEIGHTS)) * pieceWeight;
            }
            return alpha1;
        }

        int score;

        LongArray child_moves = (LongArray) longPool.obtain(); // child_i := (child_own, child_opponent, child_hash)
        generateMoves(child_moves);

        int child_i;
        // Kept so hash can be restored after each child, since applying a child overwrites hash.
        final long c_hash = this.hash;
        if (child_moves.size == 0) {
            // move is a pass move : the other side plays from the same position
            longPool.free(child_moves);
            side ^= 1;
            hash ^= zobristSideKey;
            // The pass also costs a ply, so a position where neither side can move still reaches
            // depth 0. The second XOR and flip then restore hash and side.
            score = -alphaBeta(-betaIn, -alphaIn, r_depth - 1);
            hash ^= zobristSideKey;
            side ^= 1;
            return score;
        } else {
            // order the moves by a heuristic measure so that good moves are searched first
            final Pool intPool = this.intPool;
            final IntArray iArr = (IntArray) intPool.obtain();
            IntArray scores = this.sortIndices;
            scores.clear();
            // iArr holds the offsets 0, 3, 6 and so on of each child triple, and scores the
            // matching heuristic: own minus opponent WEIGHTS after the move. i is compared with
            // offsets because the table stores besti, which is an offset.
            for (child_i = 0; child_i < child_moves.size; child_i += 3) {
                iArr.add(child_i);
                if (i == child_i)
                    // the move stored in the table is searched first
                    scores.add(128);
                else
                    scores.add(weightedSum(child_moves.get(child_i), WEIGHTS) - weightedSum(child_moves.get(child_i + 1), WEIGHTS));
            }
            CoroutineUtilsKt.quickSortDescending(0, iArr.size - 1, iArr.items, scores.items);
            final long black = black_white[0];
            final long white = black_white[1];
            final int childDepth = r_depth - 1;
            int k, m;
            int besti = -1;
            score = -2147483647;
            for (int c = 0, n = iArr.size; c < n; c++) {
                k = iArr.get(c);
                // The child is applied in place: child_own becomes the mover's set and
                // child_opponent the other's. side flips, and hash gets the side key that
                // generateMoves leaves out. The block after the search undoes all four.
                black_white[side] = child_moves.get(k);
                black_white[side2] = child_moves.get(k + 1);
                final long child_hash = child_moves.get(k + 2);
                side ^= 1;
                hash = child_hash ^ zobristSideKey;
                if (c == 0) {
                    m = -alphaBeta(-betaIn, -alphaIn, childDepth);
                } else {
                    m = -alphaBeta(-alphaIn - 1, -alphaIn, childDepth);
                    if (m > alphaIn && m < betaIn)
                        m = -alphaBeta(-betaIn, -alphaIn, childDepth);
                }
                black_white[0] = black;
                black_white[1] = white;
                hash = c_hash;
                side ^= 1;
                // Fail-soft: score tracks the best child even when it stays at or below alpha, and
                // besti records that child's offset.
                if (m > score) {
                    if (m > alphaIn) {
                        alphaIn = m;
                        score = alphaIn;
                    } else
                        score = m;
                    besti = k;
                }
                // Beta cutoff: no further child can change the value the parent sees.
                if (m >= betaIn)
                    break;
            }
            child_moves.clear();
            longPool.free(child_moves);
            iArr.clear();
            intPool.free(iArr);
            // Values from an aborted search are static estimates and are not stored.
            if (aborted)
                return score;
            // Bounds are judged against the caller's alpha, not the table-narrowed alphaIn, and
            // against betaIn. hash is back at c_hash here, so the entry is keyed by this position.
            if (score <= alpha) {
                // log state in the table with UPPERBOUND flag
                table.store(hash, r_depth, 2, score, besti);
            } else if (score >= betaIn) {
                // log state in the table with LOWERBOUND flag
                table.store(hash, r_depth, 1, score, besti);
            } else {
                // log state in the table with EXACT flag
                table.store(hash, r_depth, 0, score, besti);
            }

            // Only the root call has r_depth equal to rootDepth, because every move or pass lowers
            // the depth by one.
            if (r_depth == this.rootDepth)
                bestMoveIndex = besti;

            return score;
        }
    }

    /**
     * Exact result of a finished game from the side to move's view. A win scores the disc margin
     * plus 2147400000, a loss its negation, and a draw 0. For example, 40 against 24 discs gives
     * 2147400016.
     */
    public final int evaluate() {
        final int side = this.side;
        final long[] black_white = this.bitboards;
        int t = Long.bitCount(black_white[side]);
        int f = Long.bitCount(black_white[side ^ 1]);
        if (f == 0 || t > f)
            // the side to move wins
            return t - f + 2147400000;
        else if (t == 0 || f > t)
            // the side to move loses
            return -(f - t + 2147400000);
        return 0;
    }

    /**
     * Each term is computed only when its weight is nonzero, so passing 0 disables that term.
     */
    public final void setEvaluationWeights(int mobilityWeight, int stabilityWeight, int parityWeight, int pieceWeight) {
        this.mobilityWeight = mobilityWeight;
        this.stabilityWeight = stabilityWeight;
        this.parityWeight = parityWeight;
        this.pieceWeight = pieceWeight;
    }

    /**
     * Appends one triple per legal move of the side to move, scanning empty squares from the
     * lowest bit up, so the order is fixed for a given position. Each triple holds the mover's
     * discs after the move (new disc included), the opponent's discs after flips, and the result's
     * Zobrist hash without the side key. hash is changed while working and reset to root_hash
     * after every square.
     */
    public final void generateMoves(LongArray moves) { // child_i := (child_own, child_opponent, child_hash)
        final int side = this.side, side2 = side ^ 1;
        final long[] black_white = this.bitboards;
        long free_spaces = ~(black_white[0] | black_white[1]), p;
        final long black = black_white[side];
        final long white = black_white[side2];
        final long root_hash = hash;
        final int side_w_offset = 64 * side, side2_w_offset = 64 * side2;
        long mask, child_hash, cap_copy, next, own, opp, newOwn, newOpp;
        int dir, r, step, i, square;
        boolean valid, flipped;

        while (free_spaces != 0L) {
            // pick LSB from free spaces
            p = (-free_spaces & free_spaces);
            free_spaces ^= p;
            square = Long.numberOfTrailingZeros(p);
            own = black;
            opp = white;
            valid = false;
            for (dir = 0; dir < 8; ++dir) {
                r = SHIFTS[dir];
                // direction vector is given by offset ; dir>=4 => negative direction
                step = dir < 4 ? r : -r;
                mask = flipMasks[dir * 64 + square];
                child_hash = hash;
                // cap_copy starts at the adjacent square, and the mask drops it when the step
                // would leave the board. i follows the same square so the right Zobrist keys are
                // swapped.
                cap_copy = dir < 4 ? p << r & mask : p >>> r & mask;
                i = square + step;
                flipped = false;
                newOwn = own;
                newOpp = opp;
                // An adjacent opponent disc is flipped provisionally, and the walk goes on while
                // the next square is also the opponent's. It ends on the first other square, or on
                // 0 at the edge.
                if ((opp & cap_copy) != 0L) {
                    newOwn = own | cap_copy;
                    newOpp = opp & ~cap_copy;
                    hash = child_hash ^ zobristTable[side2_w_offset + i] ^ zobristTable[side_w_offset + i];
                    next = dir < 4 ? cap_copy << r : cap_copy >>> r;
                    while (true) {
                        cap_copy = next & mask;
                        i += step;
                        if ((newOpp & cap_copy) == 0L)
                            break;
                        newOwn |= cap_copy;
                        newOpp &= ~cap_copy;
                        hash = hash ^ zobristTable[side2_w_offset + i] ^ zobristTable[side_w_offset + i];
                        next = dir < 4 ? cap_copy << r : cap_copy >>> r;
                    }
                    // the captured line must be closed by a disc of the moving side
                    if ((newOwn & cap_copy) != 0L) {
                        flipped = true;
                        valid = true;
                    }
                }
                // A failed direction restores hash to its value before that direction. A
                // successful one keeps its flips in own and opp, so later directions build on
                // them.
                if (!flipped) {
                    hash = child_hash;
                } else {
                    own = newOwn;
                    opp = newOpp;
                }
            }
            if (valid) {
                moves.add(own | p);
                moves.add(opp);
                // The placed disc's key is added last, and the side key is left for alphaBeta to
                // add.
                moves.add(hash ^ zobristTable[side_w_offset + square]);
            }
            hash = root_hash;
        }
    }

    /**
     * The stream holds a count byte, then for each line a length byte followed by that many square
     * bytes. Counts and lengths are single bytes, so there are at most 255 lines of at most 255
     * moves. maxOpeningLength ends as the longest length read.
     */
    public final void loadOpenings() throws IOException {
        InputStream myInput = Gdx.files.classpath("org/welvidex/bgl/res/reversi.openings").read();
        try {
            int i, j, n = myInput.read();
            maxOpeningLength = 0;
            openings = new Array<>(n);
            for (i = 0; i < n; i++) {
                int l = myInput.read();
                byte[] tmp = new byte[l];
                for (j = 0; j < l; j++) {
                    tmp[j] = (byte) myInput.read();
                }
                openings.add(tmp);
                if (l > maxOpeningLength)
                    maxOpeningLength = l;
            }
        } finally {
            myInput.close();
        }
    }

    /**
     * Plays a disc on one of the symmetric opening boards and flips the captured discs.
     *
     * @param l      offset of the board pair in stableMasks
     * @param color  0 black ; 1 white
     * @param square the location of the disc that is played
     */
    public final void addStableDiscs(int l, int color, int square) {
        final int own = l + color;
        final long p = 1L << square;
        // Same ray walk as generateMoves, without hashing. The disc is placed whether or not any
        // line flips.
        long discs = this.stableMasks[own] | p;
        this.stableMasks[own] = discs;
        final int other = l + (color ^ 1);
        long opp = this.stableMasks[other];
        long mask, cap, newDiscs, newOpp;
        int c;
        for (int r = 0; r < 8; r++) {
            c = SHIFTS[r];
            mask = flipMasks[r * 64 + square];
            cap = r < 4 ? p << c & mask : p >>> c & mask;
            if ((opp & cap) != 0) {
                newDiscs = discs | cap;
                newOpp = opp & ~cap;
                while (true) {
                    cap = r < 4 ? cap << c & mask : cap >>> c & mask;
                    if ((newOpp & cap) == 0)
                        break;
                    newDiscs |= cap;
                    newOpp &= ~cap;
                }
                // the captured line must be closed by a disc of the moving side
                if ((newDiscs & cap) != 0) {
                    discs = newDiscs;
                    opp = newOpp;
                }
            }
        }
        this.stableMasks[own] = discs | p;
        this.stableMasks[other] = opp;
    }
}
