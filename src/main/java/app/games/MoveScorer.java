/*
 * AI computation that chooses a target cell on this owner's 10 by 10 grid by counting where the
 * opponent's unmoved pieces could still lie. It is registered with the board on construction and
 * removed on dispose. stop() sets scanIndex to -2 so the next compute rebuilds the cell states; a
 * finished scan leaves scanIndex at -1, and later calls return the cached bestMove. Each placement
 * that fits is added to the scores of the cells it covers, and placements over state-1 cells weigh
 * far more. The best state-0 cell is then matched against the board's current move list.
 */
package app.games;

import ai.Computation;
import app.game.Lifecycle;
import app.game.PackedSlotMap;
import app.game.ChainNode;
import com.badlogic.gdx.math.MathUtils;

import java.util.Arrays;

public final class MoveScorer extends Computation implements Lifecycle {
    public final int[] flags;
    public final int[] scores;
    public final BattleshipState board;

    /**
     * Lane the scan resumes from; -2 asks for initialisation and -1 means the scan is finished and
     * bestMove is reused.
     */
    public int scanIndex;
    public int bestMove;

    public final int randomness;

    public MoveScorer(BattleshipState board, int owner, int randomness) {
        super(owner);
        this.board = board;
        this.randomness = randomness;
        // Both arrays hold one entry per grid cell, indexed row * 10 + col.
        this.scores = new int[100];
        this.flags = new int[100];
        this.board.register(this);
    }

    @Override public void start() {
    }

    @Override public void stop() {
        scanIndex = -2;  //prepare to init scan
    }

    @Override public void dispose() {
        board.removeScorer(this);
    }

    @Override
    public int compute(int unused) {
        BattleshipState board = this.board;
        final int owner = this.shift;
        // On the fast path the move comes straight from the board lookup, or -1 if that node is
        // not valid.
        if (board.isFastPath()) {
            final int node = board.lookup.indexOf(owner);
            return board.isValid(node) ? node : -1;
        }
        // Unless the board's active mask equals this computation's mask exactly, nothing is
        // computed and -1 is returned.
        if (board.activeMask != this.mask) return -1;

        int scanIndex = this.scanIndex;
        if (scanIndex == -1) return bestMove; //all moves scanned, return cached

        // offset turns board node numbers into grid indices: it is 100 for owner 0 and 0 for any
        // other owner, so node 137 maps to cell 37 for owner 0.
        final int offset = 100 - (owner == 0 ? 0 : 100);

        final int[][] DIRECTIONS = BattleshipState.DIRECTIONS;

        final int[] scores = this.scores;
        int[] states = this.flags;
        final PackedSlotMap occupancy = board.firstLayer;
        if (scanIndex == -2) {
            final int laneCount = board.lanes[board.laneIndex].length;
            //init scan by caching state and evaluating remote move lines
            //cell states: 0 = empty, 1 = own piece, 2 = blocked
            Arrays.fill(states, 0);
            // Scans 260 occupancy items and marks the cell of each item whose slot equals this
            // side's type; sentinel nodes are skipped.
            for (int i = 0; i < 260; i++) {
                ChainNode current = occupancy.getItem(i);
                if (current.slot == BattleshipState.SIDE_TYPES[owner]) {
                    final int node = occupancy.slotOf(current.index);
                    if (BattleshipState.isSentinel(node)) continue;
                    states[node - offset] = board.isLocalPiece(node) ? 1 : 2;
                }
            }
            //block every cell covered by the opponent's movable pieces
            for (int j = 0; j < laneCount; j++) {
                final int lanePacked = board.neighborAt(j, 1 - owner);
                final ChainNode current = occupancy.findItem(lanePacked);
                // Only movable opponent pieces are blocked here; the others are the ones whose
                // placements the scan below scores.
                if (!board.isMovable(current)) continue;

                final int node = occupancy.slotOf(current.index);
                final int length = BattleshipState.lengthOf(lanePacked);
                int col = node % 10;
                int row = BattleshipState.rowOf(node);
                final int dInds = current.count;
                // Steps length cells from the piece's node in its direction; with a length of 3 at
                // row 4, col 2 and a direction that adds 1 to the column, cells 42, 43 and 44
                // become blocked.
                for (int k = 0; k < length; k++) {
                    states[row * 10 + col] = 2;
                    final int[] DIRECTION = DIRECTIONS[dInds];
                    col += DIRECTION[0];
                    row += DIRECTION[1];
                }
            }
            // Scores start at -2147483647 so that any scored cell outranks an untouched one; the
            // scan then runs from the last lane down to 0.
            Arrays.fill(scores, -2147483647);
            this.scanIndex = scanIndex = laneCount - 1;
            this.bestMove = -1;
        }
        // Decrementing the field as well leaves it at -1 when the loop ends, so the next call
        // returns the cached result.
        for (; scanIndex >= 0; scanIndex = --this.scanIndex) {
            board.refresh();
            board.flushPending();
            final int lanePacked = board.neighborAt(scanIndex, 1 - owner);
            final ChainNode current = occupancy.findItem(lanePacked);
            if (board.isMovable(current)) continue;
            final int length = BattleshipState.lengthOf(lanePacked);
            for (int col = 0; col < 10; col++) {
                for (int row = 0; row < 10; row++) {
                    //try each direction from each cell
                    for (int dInds = 0; dInds < 4; dInds++) {
                        int x = col, y = row, count = 1, masked = 0, steps = 0;
                        // A placement is dropped (count set to 0) as soon as it leaves the grid or
                        // reaches a blocked cell, and masked counts the state-1 cells it passes.
                        while (count != 0 && steps < length) {
                            if (x < 0 || x >= 10 || y < 0 || y >= 10) {
                                count = 0;
                                break; //break at edge
                            }
                            int state = states[y * 10 + x];
                            if (state == 2) {
                                count = 0;
                                break; //blocked cell
                            }
                            final int[] DIRECTION;
                            if (state == 1) {
                                masked++;
                                DIRECTION = DIRECTIONS[dInds];
                                x += DIRECTION[0];
                                y += DIRECTION[1];
                            } else {
                                DIRECTION = DIRECTIONS[dInds];
                                x += DIRECTION[0];
                                y += DIRECTION[1];
                            }
                            steps++;
                        }
                        if (count != 0) {
                            // A placement over two state-1 cells adds 201 to each cell it covers,
                            // while one over only empty cells adds 1.
                            final int rankBonus = 1 + 100 * masked;
                            int i = 0;
                            //scan did complete, populate result
                            x = col;
                            y = row;
                            while (i < length) {
                                scores[y * 10 + x] += rankBonus;
                                final int[] DIRECTION = DIRECTIONS[dInds];
                                x += DIRECTION[0];
                                y += DIRECTION[1];
                                i++;
                            }
                        }
                    }
                }
            }
        }
        if (randomness != 0) {
            // MathUtils.random adds 0 to randomness inclusive to each cell, which shuffles
            // near-equal scores.
            for (int k = 0; k < 100; k++) scores[k] += MathUtils.random(randomness);
        }

        { //finished populating scores, seek best valid
            int best = -1;
            int val = -2147483647;
            for (int k = 0; k < 100; k++) {
                // Only state-0 cells are candidates, and the strict comparison keeps the lowest
                // index on ties.
                if (states[k] != 0) continue;
                if (scores[k] > val) {
                    best = k;
                    val = scores[k];
                }
            }
            // The chosen cell is mapped back to a node, and the last board move that targets it
            // becomes bestMove; if no move matches, bestMove keeps its earlier value.
            final int node = best + offset;
            board.collectMoves();
            for (int i = 0; i < board.moves.size; i++) {
                final int complex = board.moves.get(i);
                if (board.moveCodec.isMove(complex) && board.moveCodec.targetOf(complex) == node) bestMove = complex;
            }
        }
        return bestMove;
    }
}
