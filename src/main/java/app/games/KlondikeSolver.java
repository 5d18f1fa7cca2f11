/*
 * Iterative-deepening negamax search with principal-variation windows and a transposition table
 * over a compact copy of a GridBoard. Each square is stored as 6 bits (column in the low 3, row
 * above), and each side's pieces are packed six bits apiece into packedState[0] and
 * packedState[1]; one shared piece sits at bit 42 of packedState[0]. reset builds this encoding
 * and its Zobrist hash, findBestMove deepens one ply at a time and maps the chosen child back to a
 * board move, and negamax recurses over children from generateMoves. A move is made by overwriting
 * packedState, occupiedMask and positionHash, and is undone by restoring them. castlingFlag picks
 * the stage: when false, a child is a slide of the shared piece followed by a slide of one of the
 * mover's own pieces; when true, only the own-piece slide.
 */
package app.games;

import ai.Metrics;
import ai.EmptyTable;
import ai.SearchAi;
import ai.TranspositionTable;
import app.core4.MemoryUtils;
import app.game.CellUtil;
import app.game.ChainNode;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.LongArray;
import com.badlogic.gdx.utils.TimeUtils;
import coroutines.util.CoroutineUtilsKt;

import java.util.Arrays;

public final class KlondikeSolver extends SearchAi {

    public final GridBoard solverBoard;

    public final long[] zobristKeys;
    public final long zobristSideKey, zobristCastleKey;
    public final ArrayPool3 pointPool, intArrayPool;

    public final Metrics transpositionTable;

    public final int[] historyTable = new int[128];

    public int moveCount, bestMoveIndex, rootBestMove;

    public boolean stopRequested, castlingFlag;

    public long positionHash, occupiedMask;
    public final long[] packedState = new long[2];

    public final IntArray moveList = new IntArray();

    public final int boardWidth, maxDepth;

    public int sideToMove;

    public KlondikeSolver(GridBoard board, int player, int maxDepth, int timeLimitMs) {
        super(player, timeLimitMs);
        // One is added because the deepening loop runs while moveCount < maxDepth, so the
        // requested depth is still searched.
        this.maxDepth = maxDepth + 1;
        this.solverBoard = board;
        this.boardWidth = board.size;

        // Fixed seeds give the same keys on every run. There are 64 keys for each of three piece
        // kinds, indexed 64*(kind+1)+square, where kind -1 is the shared piece and 0 and 1 are the
        // two sides.
        RandomXS128 rng = new RandomXS128(-5142362538902201237L, 6896018824095082067L);
        zobristKeys = new long[64 * 3];
        zobristSideKey = rng.nextLong();
        zobristCastleKey = rng.nextLong();
        for (int i = 0; i < zobristKeys.length; i++) zobristKeys[i] = rng.nextLong();

        pointPool = new ArrayPool3(0);
        intArrayPool = new ArrayPool3(1);

        if (MemoryUtils.maxMemory() - MemoryUtils.usedMemory() < 26738688) {
            Gdx.app.log("IterativeAlphaBeta", "Memory is too low to allocate a transposition table of 8704 ko ; transposition table disabled.");
            // Below the free-heap threshold, an EmptyTable is used in place of the
            // table.
            transpositionTable = new EmptyTable();
        } else {
            transpositionTable = new TranspositionTable();
        }
    }

    @Override
    public final void halt() {
        // Aborting is allowed only once findBestMove has set stopRequested after finding a move,
        // so a search never stops before it has a move to play.
        if (stopRequested) aborted = true;
    }

    @Override
    public final void reset() {
        final GridBoard board = solverBoard;

        sideToMove = board.activeMask - 1;

        board.updateMoves();

        IntArray moves = board.changed;

        // A position with only one legal move skips the search; findBestMove returns rootBestMove
        // directly when it is the searcher's turn.
        if (moves.size == 1) {
            board.updateMoves();
            rootBestMove = moves.first();
            return;
        }

        rootBestMove = -1;
        // When counters[0] is not 1 the root starts in the own-piece stage, so the first ply does
        // not slide the shared piece.
        castlingFlag = board.counters.values[0] != 1;
        occupiedMask = 0L;
        positionHash = 0L;
        long[] packedState = this.packedState;
        packedState[0] = packedState[1] = 0L;

        int shift0 = 0, shift1 = 0;

        // The square is column | row << 3 whatever the board width: index 14 on a 6-wide board is
        // column 2, row 2, so 2 | 16 = 18. Value 32 marks the shared piece, values below 16 side
        // 0, the rest side 1, and each side's pieces are packed in item order six bits apart.
        for (int i = 0, shift; i < board.firstLayer.items.size; i++) {
            ChainNode node = board.firstLayer.getItem(i);
            int index = board.firstLayer.slotOf(node.index);
            shift = index % board.size | ((index / board.size) << 3);
            int value = node.value == 32 ? -1 : (node.value < 16 ? 0 : 1);
            positionHash ^= zobristKeys[64 * (value + 1) + shift];
            occupiedMask |= 1L << shift;
            if (value == -1) {
                packedState[0] |= ((long) shift << 42);
            } else if (value == 0) {
                packedState[0] |= ((long) shift << shift0);
                shift0 += 6;
            } else {
                packedState[1] |= ((long) shift << shift1);
                shift1 += 6;
            }
        }

        if (sideToMove == 1) positionHash ^= zobristSideKey;
        if (castlingFlag) positionHash ^= zobristCastleKey;
    }

    @Override
    public final int findBestMove() {
        stopRequested = false;

        boolean isMyTurn = sideToMove == shift;
        if (!isMyTurn || rootBestMove == -1) {
            transpositionTable.incrementAge();

            Arrays.fill(historyTable, 0);

            moveCount = 1;

            // Iterative deepening
            int lastScore = 0, bestMove = -1;
            // moveCount is the current depth. The first iteration uses a full window, and later
            // ones a null window (lastScore-1, lastScore) that is widened on failure: a fail-low
            // searches again up to lastScore and a fail-high from lastScore-1, and if that also
            // fails the window is opened fully.
            while (moveCount < maxDepth) {
                TimeUtils.nanoTime();
                int alpha;
                int beta;
                bestMoveIndex = -1;

                if (moveCount == 1) {
                    alpha = -Integer.MAX_VALUE;
                    beta = Integer.MAX_VALUE;
                } else {
                    alpha = lastScore - 1;
                    beta = lastScore;
                }

                int score = negamax(alpha, beta, moveCount);

                if (moveCount != 1) {
                    if (score <= alpha) {
                        alpha = -Integer.MAX_VALUE;
                        beta = lastScore;
                        score = negamax(alpha, beta, moveCount);
                        if (score >= beta) {
                            alpha = -Integer.MAX_VALUE;
                            beta = Integer.MAX_VALUE;
                            score = negamax(alpha, beta, moveCount);
                        }
                    } else if (score >= beta) {
                        beta = Integer.MAX_VALUE;
                        alpha = lastScore - 1;
                        score = negamax(alpha, beta, moveCount);
                        if (score <= alpha) {
                            alpha = -Integer.MAX_VALUE;
                            beta = Integer.MAX_VALUE;
                            score = negamax(alpha, beta, moveCount);
                        }
                    }
                }

                // A halted iteration is dropped, so bestMove stays the one from the last finished
                // depth.
                if (aborted) {
                    break;
                }

                // The root children are generated again so the chosen index can be read as
                // positions; the two words and pointPool must be released before the board is
                // touched.
                if (isMyTurn && this.bestMoveIndex != -1) {
                    LongArray moves = (LongArray) pointPool.obtain();
                    generateMoves(moves);
                    long movedState = moves.get(this.bestMoveIndex);
                    long ownState = moves.get(this.bestMoveIndex + 1);
                    if (shift == 0) ownState = movedState;
                    moves.clear();
                    pointPool.free(moves);
                    long[] packedState = this.packedState;
                    int oldWaste = (int) ((packedState[0] >>> 42) & 0b111111), newWaste = (int) ((movedState >>> 42) & 0b111111);
                    int row, col;
                    ChainNode node;
                    final GridBoard board = solverBoard;
                    // If the shared piece kept its square, the first of the mover's six-bit fields
                    // that changed names the piece and its new square, and the piece is taken from
                    // the board at size*shift + 1 + j; otherwise the move reported is the shared
                    // piece (item 0) going to its new square.
                    if (oldWaste == newWaste) {
                        col = row = -1;
                        node = null;
                        for (int j = 0; j < boardWidth; j++) {
                            if (((packedState[shift] >>> j * 6) & 0b111111) != ((ownState >>> j * 6) & 0b111111)) {
                                int packed = (int) ((ownState >>> j * 6) & 0b111111);
                                col = packed & 0b111;
                                row = packed >>> 3;
                                node = board.firstLayer.getItem(board.size * shift + 1 + j);
                                break;
                            }
                        }
                    } else {
                        col = newWaste & 0b111;
                        row = newWaste >>> 3;
                        node = board.firstLayer.getItem(0);
                    }

                    bestMove = node == null ? -1 : board.slotView.computeFor(node, board.indexOf(col, row), false);
                    // From here halt may abort the search, since a move to play is already set.
                    stopRequested = true;

                    // Terminal scores are built from ±2147400000 and moved by the ply count, so
                    // anything beyond 2147399936 means a forced result within 64 plies and ends
                    // deepening early.
                    if (Math.abs(score) > 2147399936) {
                        return bestMove;
                    }
                }

                moveCount++;
                lastScore = score;
            }
            return bestMove;
        }

        return rootBestMove;
    }

    public final int negamax(int alpha, int beta, int depth) {
        long positionHash = this.positionHash;

        int originalAlpha = alpha, hashMove = -1;

        Metrics table = transpositionTable;
        int entryBound;

        // An entry counts only if it was searched at least as deep: bound 0 is exact, 1 is a lower
        // bound that raises alpha, and any other value is an upper bound that lowers beta. The
        // stored move is an offset into the moves array, so it relies on generateMoves producing
        // the same order.
        if (table.probe(positionHash)) {
            if (table.getDepth() >= depth) {
                hashMove = table.getBestMove();
                entryBound = table.getBound();
                int entryValue = table.getScore();

                if (entryBound == 0) { //Exact
                    if (depth == moveCount && hashMove != -1) {
                        this.bestMoveIndex = hashMove;
                    }
                    return entryValue;
                } else if (entryBound == 1) { //Alpha
                    alpha = Math.max(alpha, entryValue);
                } else { //Beta
                    beta = Math.min(beta, entryValue);
                }

                if (alpha >= beta) {
                    if (depth == moveCount && hashMove != -1) {
                        this.bestMoveIndex = hashMove;
                    }
                    return entryValue;
                }
            }
        }

        long[] packedState = this.packedState;
        // These three bits are the row of the shared piece: reaching row boardWidth-1 or row 0
        // ends the game, and the sign follows sideToMove, with nearer results scoring further from
        // zero.
        int foundation0 = (int) ((packedState[0] >>> 45) & 0b111);

        if (foundation0 == boardWidth - 1) {
            return (-2147400000 + (moveCount - depth)) * (sideToMove == 0 ? 1 : -1);
        }

        if (foundation0 == 0) {
            return (2147400000 - (moveCount - depth)) * (sideToMove == 0 ? 1 : -1);
        }

        // At a leaf, or after a halt, the value is a random number from 0 to 32.
        if (aborted || depth == 0) {
            // search stopped or depth exhausted: random evaluation
            return MathUtils.random(32);
        }

        LongArray moves = (LongArray) pointPool.obtain();
        generateMoves(moves);

        // With no moves the side to move gets the losing score.
        if (moves.size == 0) {
            pointPool.free(moves);
            return -(2147400000 - (moveCount - depth));
        }

        IntArray indexes = (IntArray) intArrayPool.obtain();
        IntArray values = moveList;
        values.clear();

        // The hash move gets 134217728 so the descending sort puts it first; every other move gets
        // historyTable[0], so the rest keep an equal key.
        for (int i = 0; i < moves.size; i += 4) { // four longs per move
            indexes.add(i);
            if (hashMove == i) {
                values.add(134217728);
            } else {
                values.add(historyTable[0]);
            }
        }

        CoroutineUtilsKt.quickSortDescending(0, indexes.size - 1, indexes.items, values.items); // indexes = ordered moves indexes

        // Parent state is saved once and restored after every child, because each child overwrites
        // the fields in place.
        long saveFoundation0 = packedState[0], saveFoundation1 = packedState[1];
        long saveHash = this.positionHash, saveOccupied = occupiedMask;
        boolean saveCastle = castlingFlag;

        int childDepth = depth - 1;
        // Each child position begins in the stage that moves the shared piece.
        castlingFlag = false;

        int bestScore = -Integer.MAX_VALUE, bestMove = -1;

        for (int i = 0; i < indexes.size; i++) {
            int moveIndex = indexes.get(i);

            packedState[0] = moves.get(moveIndex);
            packedState[1] = moves.get(moveIndex + 1);
            occupiedMask = moves.get(moveIndex + 2);
            long childHash = moves.get(moveIndex + 3);
            sideToMove ^= 1;
            // The child hash from generateMoves already has the moved pieces; XOR with the side
            // key records the change of side.
            this.positionHash = childHash ^ zobristSideKey;

            int value;

            // The first move is searched with the full window and later ones with a null window,
            // searching again with the full window only when the result lands strictly between
            // alpha and beta.
            if (i == 0) { // -> Full window search for the first move
                value = -negamax(-beta, -alpha, childDepth);
            } else {
                value = -negamax(-alpha - 1, -alpha, childDepth); // Null Window
                if ((value > alpha) && (value < beta)) { // Failed high, search again
                    value = -negamax(-beta, -alpha, childDepth); // Full window search
                    if (value > alpha) {
                        alpha = value;
                    }
                }
            }

            packedState[0] = saveFoundation0;
            packedState[1] = saveFoundation1;
            occupiedMask = saveOccupied;
            this.positionHash = saveHash;
            sideToMove ^= 1;

            if (value > bestScore) {
                bestScore = value;
                bestMove = moveIndex;
                if (bestScore > alpha) {
                    alpha = bestScore;
                }
            }

            // A score at or above beta is a cutoff, and the remaining moves are skipped.
            if (value >= beta) {
                break;
            }
        }

        this.castlingFlag = saveCastle;

        if (bestMove > -1) {
            // A move found at depth d adds 1 << d, so depth 3 adds 8.
            historyTable[0] += 1 << depth;
        }

        moves.clear();
        pointPool.free(moves);

        indexes.clear();
        intArrayPool.free(indexes);
        // Scores from a halted search are not kept.
        if (aborted) return bestScore;

        // Bounds match the probe: a fail-low is stored as 2 (upper bound), a fail-high as 1 (lower
        // bound), anything between as 0 (exact).
        if (bestScore <= originalAlpha) {
            transpositionTable.store(this.positionHash, depth, 2, bestScore, bestMove);
        } else if (bestScore >= beta) {
            transpositionTable.store(this.positionHash, depth, 1, bestScore, bestMove);
        } else {
            transpositionTable.store(this.positionHash, depth, 0, bestScore, bestMove);
        }

        // At the root the chosen offset is kept for findBestMove to decode.
        if (depth == moveCount) {
            this.bestMoveIndex = bestMove;
        }

        return bestScore;
    }

    public final void generateMoves(LongArray movesArray) {
        if (castlingFlag) {
            // j steps six bits at a time over solverBoard.size fields of the mover's word.
            for (int j = 0, size = solverBoard.size * 6; j < size; j += 6) {
                int child = sideToMove;

                long temp = packedState[child];
                int packed = (int) (temp >>> j);
                int index = packed & 0b111111;
                int col = index & 0b111;
                int row = index >>> 3;

                temp &= ~(0b111111L << j);

                long occupied = occupiedMask ^ (1L << index);
                // Removing the piece from the square mask and the hash first lets each destination
                // be added back with a single OR and XOR.
                long hashTmp = positionHash ^ zobristKeys[64 * (child + 1) + index];

                // A piece slides in each of the eight directions until it meets the edge or an
                // occupied square, and the last empty square is the destination: square 19 (column
                // 3, row 2) moving right on an empty 8-wide row stops at column 7, index 23.
                for (int d = 0; d < 8; d++) {
                    int[] dir = CellUtil.directions[d];
                    int dx = dir[0], dy = dir[1];

                    int moveValue = dx + 8 * dy;

                    int toCol = col + dx;
                    int toRow = row + dy;
                    int toIndex = index + moveValue;
                    boolean tile = false;

                    while (solverBoard.inBounds(toCol, toRow) && (occupiedMask & (1L << toIndex)) == 0L) {
                        toCol += dx;
                        toRow += dy;
                        toIndex += moveValue;

                        tile = true;
                    }

                    if (tile) {
                        toIndex -= moveValue;
                        long moved = temp | (((long) toIndex) << j);

                        // Each child is four longs: side 0 word, side 1 word, occupancy, hash;
                        // only the mover's word changes.
                        movesArray.add(sideToMove == 0 ? moved : packedState[0]);
                        movesArray.add(sideToMove == 1 ? moved : packedState[1]);

                        movesArray.add(occupied | (1L << toIndex));
                        movesArray.add(hashTmp ^ zobristKeys[64 * (sideToMove + 1) + toIndex]);
                    }
                }
            }
        } else {
            // The flag is set before recursing so the nested call takes the own-piece branch, and
            // it is cleared on the way out.
            castlingFlag = true;
            long saved = packedState[0];
            int packed = (int) (saved >>> 42);
            int index = packed & 0b111111;
            int col = index & 0b111;
            int row = index >>> 3;

            long temp = ~(0b111111L << 42) & saved;

            long savedOccupied = occupiedMask;
            long occupied = savedOccupied ^ (1L << index);
            long savedHash = positionHash;
            // The shared piece uses the kind -1 keys, which start at offset 0.
            long hashTmp = savedHash ^ zobristKeys[index];

            for (int d = 0; d < 8; d++) {
                int[] dir = CellUtil.directions[d];
                int dx = dir[0], dy = dir[1];

                int moveValue = dx + 8 * dy;

                int toCol = col + dx;
                int toIndex = index + moveValue;
                boolean tile = false;
                int toRow = row + dy;

                while (solverBoard.inBounds(toCol, toRow) && (occupiedMask & (1L << toIndex)) == 0L) {
                    toCol += dx;
                    toRow += dy;
                    toIndex += moveValue;

                    tile = true;
                }

                if (tile) {
                    toIndex -= moveValue;
                    packedState[0] = (((long) toIndex) << 42) | temp;

                    occupiedMask = occupied | (1L << toIndex);
                    positionHash = hashTmp ^ zobristKeys[toIndex];

                    // For each shared-piece destination the recursion appends every own-piece
                    // slide, and the saved fields are then restored for the next direction.
                    generateMoves(movesArray);

                    packedState[0] = saved;
                    occupiedMask = savedOccupied;
                    positionHash = savedHash;
                }
            }

            castlingFlag = false;
        }
    }
}
