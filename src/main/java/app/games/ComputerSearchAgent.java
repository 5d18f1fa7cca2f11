/*
 * Chooses moves for a computer player in dots and boxes by copying the board's drawn sides into
 * its own graph of cells and edges, then running an iterative-deepening alpha-beta search over
 * that graph. reset must run before findBestMove: it reads whose turn it is, rebuilds the
 * open-edge list and the score copy, and looks for a box that can be closed at once. searchWindow
 * and collectForcedChain draw and undraw edges in place and share edges, openEdges, scores and
 * currentPlayer, so each trial move is fully undone before the next one. Results go back to the
 * caller as board move ids read from each edge's sizing.
 */
package app.games;

import ai.SearchAi;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.TimeUtils;
import grid.CellNode;
import com.badlogic.gdx.utils.Pool;

/**
 * Minimax search for a dots-and-boxes grid. Each edge is an AnchorLayout: portraitAlign 1 means
 * drawn and 0 means open, sizing is the board's move id, landscapeAlign is the edge's own index in
 * edges, and anchor/target are the cells on either side.
 */
public final class ComputerSearchAgent extends SearchAi {
    /**
     * Edges are indexed in two groups. The (width + 1) * height edges between horizontally
     * adjacent cells come first, at (width + 1) * y + x. The width * (height + 1) edges between
     * vertically adjacent cells follow, at (width + 1) * height + width * y + x. For width 3 and
     * height 2 this gives 8 plus 9, so 17 entries.
     */
    public final AnchorLayout[] edges;
    /**
     * Supplies scratch lists to reset and to each search node; each method that obtains a list
     * clears it and frees it before returning.
     */
    public final Pool<IntArray> arrayPool;
    /**
     * Indices of the edges still open while searching. Search removes entries and appends them
     * again, so after each trial move the contents are restored but not the order.
     */
    public final IntArray openEdges;
    public final int width;
    public final int height;
    public final int playerCount;
    /**
     * One more than the requested depth, because findBestMove deepens only while depth is strictly
     * below this value.
     */
    public final int maxDepth;
    /**
     * Depth of the current deepening iteration; searchWindow compares its own depth argument with
     * this value to tell whether it is the root call.
     */
    public int depth;
    public int currentPlayer;
    /**
     * Board move id to play without searching, or -1 when reset found none.
     */
    public int immediateMove;
    /**
     * Edge index chosen by the root of the current iteration, or -1.
     */
    public int bestMove;
    /**
     * Becomes true once a finished iteration has produced a move; halt has no effect until then.
     */
    public boolean moveFound;
    public final GridGame board;
    /**
     * Box count for each seat, copied from the board in reset and changed in place during search.
     */
    public final int[] scores;
    /**
     * Cells in row-major order, with cell (x, y) at width * y + x; each cell is linked to its four
     * edges.
     */
    public final CellNode[] cells;

    public ComputerSearchAgent(GridGame board, int playerIndex, int searchDepth, int timeLimit) {
        super(playerIndex, timeLimit);
        this.board = board;
        this.maxDepth = searchDepth + 1;
        this.playerCount = board.spec.seats.size;
        this.arrayPool = new Pool<IntArray>() {
            @Override
            protected IntArray newObject() {
                return new IntArray();
            }
        };
        this.scores = new int[board.spec.seats.size];
        // x runs along the board's rows and y along its columns, as the moves' row and column fields.
        this.width = board.getRowCount();
        this.height = board.getColumnCount();
        this.edges = new AnchorLayout[this.width * (this.height + 1) + (this.width + 1) * this.height];
        this.cells = new CellNode[this.width * this.height];

        for (int x = 0; x < this.width; x++) {
            for (int y = 0; y < this.height; y++) {
                this.cells[this.width * y + x] = new CellNode(0);
            }
        }

        // Edges between horizontally adjacent cells; the outermost ones are always drawn
        for (int y = 0; y < this.height; y++) {
            for (int x = 0; x <= this.width; x++) {
                boolean isBoundary = x == 0 || x == this.width;
                AnchorLayout edge = new AnchorLayout(0);
                // Boundary edges start out drawn, and this class never reopens them. That is why
                // their unset anchor or target cell is never dereferenced.
                edge.portraitAlign = isBoundary ? 1 : 0;
                if (x > 0) {
                    // Edges with x > 0 take the id that withValues3 gives for cell (x - 1, y) with
                    // 0 as the last argument; the x == 0 boundary gets no id here.
                    edge.sizing = this.board.moves.withValues3(x - 1, y, 0);
                }
                if (x > 0) {
                    CellNode leftCell = this.cells[this.width * y + (x - 1)];
                    // The edge is the right side of the cell at lower x, stored as its anchor, and
                    // the left side of the cell at higher x, stored as its target. On the boundary
                    // one of the two stays unset.
                    leftCell.right = edge;
                    edge.anchor = leftCell;
                }
                if (x < this.width) {
                    this.cells[this.width * y + x].left = edge;
                    edge.target = this.cells[this.width * y + x];
                }
                // This is (width + 1) * y + x. The same value goes into landscapeAlign, so an edge
                // reached through a cell can find its own slot.
                this.edges[edge.landscapeAlign = this.width * y + x + y] = edge;
            }
        }

        // Edges between vertically adjacent cells, stored after the first group
        for (int x = 0; x < this.width; x++) {
            for (int y = 0; y <= this.height; y++) {
                boolean isBoundary = y == 0 || y == this.height;
                AnchorLayout edge = new AnchorLayout(0);
                edge.portraitAlign = isBoundary ? 1 : 0;
                if (y > 0) {
                    // Edges in this group take their id from cell (x, y - 1), with 1 as the last
                    // argument.
                    edge.sizing = this.board.moves.withValues3(x, y - 1, 1);
                }
                if (y > 0) {
                    CellNode topCell = this.cells[this.width * (y - 1) + x];
                    // Here anchor is the cell at lower y, and this edge is stored as its top;
                    // target is the cell at higher y, and this edge is stored as its bottom.
                    topCell.top = edge;
                    edge.anchor = topCell;
                }
                if (y < this.height) {
                    this.cells[this.width * y + x].bottom = edge;
                    edge.target = this.cells[this.width * y + x];
                }
                // The index is offset by the (width + 1) * height slots of the first group. For
                // width 3 and height 2, the edge between cells (1, 0) and (1, 1) lands at 3 * 1 +
                // 8 + 1 = 12.
                this.edges[edge.landscapeAlign = this.width * y + (this.width + 1) * this.height + x] = edge;
            }
        }

        // The capacity covers every edge, boundaries included, although only inner edges are ever
        // added.
        this.openEdges = new IntArray(this.edges.length);
    }

    @Override
    public final void halt() {
        // A halt request that arrives before any iteration has produced a move is ignored.
        if (this.moveFound) {
            this.aborted = true;
        }
    }

    @Override
    public final void reset() {
        // The lowest set bit of the board's active mask is taken as the player to move.
        this.currentPlayer = Integer.numberOfTrailingZeros(this.board.activeMask);
        this.board.updateMoves();
        IntArray moves = this.board.changed;
        int moveCount = moves.size;

        // With a single legal move there is nothing to search. This path returns before the scores
        // are copied and openEdges is shuffled; on the computer's turn findBestMove returns
        // immediateMove directly.
        if (moveCount == 1) {
            this.board.updateMoves();
            this.immediateMove = moves.first();
            return;
        } else {
            this.immediateMove = -1;
            this.openEdges.clear();

            // Inner edges between horizontally adjacent cells
            for (int x = 0; x < this.width - 1; x++) {
                for (int y = 0; y < this.height; y++) {
                    int edgeIndex = (this.width + 1) * y + (x + 1);
                    this.edges[edgeIndex].portraitAlign = this.board.getCellLower(x, y) != -1 ? 1 : 0;
                    if (this.edges[edgeIndex].portraitAlign == 0) {
                        this.openEdges.add(edgeIndex);
                    }
                }
            }

            // Inner edges between vertically adjacent cells
            for (int x = 0; x < this.width; x++) {
                for (int y = 0; y < this.height - 1; y++) {
                    int edgeIndex = this.width * (y + 1) + (this.width + 1) * this.height + x;
                    this.edges[edgeIndex].portraitAlign = this.board.getCell(x, y) != -1 ? 1 : 0;
                    if (this.edges[edgeIndex].portraitAlign == 0) {
                        this.openEdges.add(edgeIndex);
                    }
                }
            }

            IntArray tempArray = this.arrayPool.obtain();
            // On the computer's turn the capture is simply played. Otherwise the chain it opens is
            // drawn into this agent's edges and removed from openEdges. Because tempArray is only
            // cleared afterwards, those edges stay drawn for this position.
            boolean canCompleteBox = this.currentPlayer == this.player;

            for (int x = 0; x < this.width && this.immediateMove == -1; x++) {
                for (int y = 0; y < this.height && this.immediateMove == -1; y++) {
                    CellNode cell = this.cells[this.width * y + x];
                    // A count of 3 leaves one side open, which is searched for in the order right,
                    // left, top, bottom. The first such cell, scanned by x and then by y, ends
                    // both loops.
                    if (cell.getEdgeCount() == 3) {
                        if (((AnchorLayout)cell.right).portraitAlign == 0) {
                            this.immediateMove = ((AnchorLayout)cell.right).sizing;
                            if (!canCompleteBox) {
                                this.collectForcedChain(((AnchorLayout)cell.right).landscapeAlign, tempArray);
                            }
                        } else if (((AnchorLayout)cell.left).portraitAlign == 0) {
                            this.immediateMove = ((AnchorLayout)cell.left).sizing;
                            if (!canCompleteBox) {
                                this.collectForcedChain(((AnchorLayout)cell.left).landscapeAlign, tempArray);
                            }
                        } else if (((AnchorLayout)cell.top).portraitAlign == 0) {
                            this.immediateMove = ((AnchorLayout)cell.top).sizing;
                            if (!canCompleteBox) {
                                this.collectForcedChain(((AnchorLayout)cell.top).landscapeAlign, tempArray);
                            }
                        } else if (((AnchorLayout)cell.bottom).portraitAlign == 0) {
                            this.immediateMove = ((AnchorLayout)cell.bottom).sizing;
                            if (!canCompleteBox) {
                                this.collectForcedChain(((AnchorLayout)cell.bottom).landscapeAlign, tempArray);
                            }
                        }
                    }
                }
            }

            tempArray.clear();
            this.arrayPool.free(tempArray);
        }

        // Any scores that collectForcedChain added above are overwritten here with the board's
        // values for each seat.
        for (int i = 0; i < this.board.spec.seats.size; i++) {
            int randomScore = this.board.players.getValue(i);
            this.scores[i] = randomScore;
        }

        // Ties keep the earliest move in the search order, so shuffling makes the choice among
        // equally scored moves random.
        this.openEdges.shuffle();
    }

    @Override
    public final int findBestMove() {
        this.moveFound = false;
        boolean isComputersTurn = this.currentPlayer == this.player;

        // No move is proposed when it is not the computer's turn.
        if (!isComputersTurn) {
            return -1;
        } else if (isComputersTurn && this.immediateMove != -1) {
            return this.immediateMove;
        } else {
            int bestScore = 0;
            // When more than 60% of all edges are open, iterations stop after depth 3. For 17
            // edges the threshold is 17 * 6 / 10 = 10 open edges.
            int searchDepth = this.openEdges.size > this.edges.length * 6 / 10 ? Math.min(4, this.maxDepth) : this.maxDepth;
            int result = -1;

            // Iterative deepening with a narrow aspiration window around the previous score
            for (this.depth = 1; this.depth < searchDepth; this.depth++) {
                TimeUtils.nanoTime();
                this.bestMove = -1;

                if (this.depth == 1) {
                    bestScore = this.searchWindow(-2147483647, 2147483647, this.depth);
                } else {
                    // The window (bestScore - 1, bestScore) has no integer strictly inside it, so
                    // the first call only shows which side the true value lies on. A result on
                    // either side widens that side of the window, and a second miss to the other
                    // side falls back to the full window. For a previous score of 2 the window is
                    // (1, 2), and a result of 1 or less triggers a search over (-2147483647, 2).
                    int lowerBound = bestScore - 1;
                    int upperBound = bestScore;
                    bestScore = this.searchWindow(lowerBound, upperBound, this.depth);

                    if (bestScore <= lowerBound) {
                        bestScore = this.searchWindow(-2147483647, upperBound, this.depth);
                        if (bestScore >= upperBound) {
                            bestScore = this.searchWindow(-2147483647, 2147483647, this.depth);
                        }
                    } else if (bestScore >= upperBound) {
                        bestScore = this.searchWindow(lowerBound, 2147483647, this.depth);
                        if (bestScore <= lowerBound) {
                            bestScore = this.searchWindow(-2147483647, 2147483647, this.depth);
                        }
                    }
                }

                // An interrupted iteration leaves partial scores and possibly a partial bestMove.
                // It is discarded, and the move from the last finished iteration stands.
                if (this.aborted) {
                    break;
                }

                if (isComputersTurn && this.bestMove != -1) {
                    // bestMove is an edge index; its sizing holds the board move id the caller
                    // expects.
                    result = this.edges[this.bestMove].sizing;
                    this.moveFound = true;
                    // Only scores from a finished board reach this size, so the outcome within the
                    // search depth is settled and deeper iterations are skipped.
                    if (Math.abs(bestScore) >= 2147400000) {
                        break;
                    }
                }
            }

            return result;
        }
    }

    public final int searchWindow(int alpha, int beta, int depth) {
        if (this.openEdges.size == 0) {
            // Finished board: a win or loss outweighs any score difference, a shared lead is a draw
            int leaderCount = 0;
            int leaderScore = 0;
            int otherPlayersMax = 0;

            for (int i = 0; i < this.scores.length; i++) {
                int score = this.scores[i];
                if (score > leaderScore) {
                    leaderScore = score;
                    leaderCount = 1;
                } else if (score == leaderScore) {
                    leaderCount++;
                }
                if (i != this.player && score > otherPlayersMax) {
                    otherPlayersMax = score;
                }
            }

            if (leaderCount > 1 && this.scores[this.player] == leaderScore) {
                return 0;
            }
            int playerScore = this.scores[this.player];
            // A sole leader gets 2147400000 plus its margin over the best opponent; any other
            // player gets the negative of 2147400000 plus the gap. For example, 5 against 4 gives
            // 2147400001, and 3 against 6 gives -2147400003. playerScore must stay below 83648 for
            // the sum to fit in an int.
            return playerScore == leaderScore
                    ? playerScore + 2147400000 - otherPlayersMax
                    : -(otherPlayersMax + 2147400000 - playerScore);
        }

        // A depth of 0, or a halt, falls through to the heuristic at the end of the method.
        if (!this.aborted && depth != 0) {
            int originalPlayer = this.currentPlayer;
            // Only this agent's player maximizes; with more than two seats, every other seat
            // minimizes.
            boolean isMaximizing = originalPlayer == this.player;
            int bestScore = isMaximizing ? -2147483647 : Integer.MAX_VALUE;
            int nextDepth = depth - 1;
            int nextPlayer = originalPlayer == this.playerCount - 1 ? 0 : originalPlayer + 1;
            // A trial move changes only the mover's score and, through forced chains, the next
            // player's score. These two values are therefore all that must be restored.
            int originalScore = this.scores[originalPlayer];
            int nextPlayerScore = this.scores[nextPlayer];
            IntArray movesToTry = this.arrayPool.obtain();
            // Moves are taken from a snapshot because openEdges is edited and appended to during
            // each trial.
            movesToTry.addAll(this.openEdges);
            IntArray forcedMoves = this.arrayPool.obtain();
            int moveCount = movesToTry.size;
            int bestMove = -1;

            for (int i = 0; i < moveCount; i++) {
                int moveIndex = movesToTry.get(i);
                forcedMoves.clear();

                AnchorLayout move = this.edges[moveIndex];
                move.portraitAlign = 1;
                // The played edge goes first in forcedMoves, so the same undo loop reopens it
                // together with any chain.
                forcedMoves.add(moveIndex);
                this.openEdges.removeValue(moveIndex);
                // These are the drawn-side counts of the cells on both sides of the edge, read
                // after it is drawn; a count of 4 means this move closed that box.
                int edgesBefore = ((CellNode) move.anchor).getEdgeCount();
                int edgesAfter = ((CellNode) move.target).getEdgeCount();
                if (edgesBefore == 4) {
                    this.scores[this.currentPlayer]++;
                }
                if (edgesAfter == 4) {
                    this.scores[this.currentPlayer]++;
                }

                // The next player takes any chain this move leaves open
                this.currentPlayer = nextPlayer;
                if (edgesBefore == 3) {
                    CellNode adjacentCell = (CellNode) move.anchor;
                    if (((AnchorLayout)adjacentCell.right).portraitAlign == 0) {
                        this.collectForcedChain(((AnchorLayout)adjacentCell.right).landscapeAlign, forcedMoves);
                    } else if (((AnchorLayout)adjacentCell.left).portraitAlign == 0) {
                        this.collectForcedChain(((AnchorLayout)adjacentCell.left).landscapeAlign, forcedMoves);
                    } else if (((AnchorLayout)adjacentCell.top).portraitAlign == 0) {
                        this.collectForcedChain(((AnchorLayout)adjacentCell.top).landscapeAlign, forcedMoves);
                    } else if (((AnchorLayout)adjacentCell.bottom).portraitAlign == 0) {
                        this.collectForcedChain(((AnchorLayout)adjacentCell.bottom).landscapeAlign, forcedMoves);
                    }
                }

                if (edgesAfter == 3) {
                    CellNode adjacentCell = (CellNode) move.target;
                    if (((AnchorLayout)adjacentCell.right).portraitAlign == 0) {
                        this.collectForcedChain(((AnchorLayout)adjacentCell.right).landscapeAlign, forcedMoves);
                    } else if (((AnchorLayout)adjacentCell.left).portraitAlign == 0) {
                        this.collectForcedChain(((AnchorLayout)adjacentCell.left).landscapeAlign, forcedMoves);
                    } else if (((AnchorLayout)adjacentCell.top).portraitAlign == 0) {
                        this.collectForcedChain(((AnchorLayout)adjacentCell.top).landscapeAlign, forcedMoves);
                    } else if (((AnchorLayout)adjacentCell.bottom).portraitAlign == 0) {
                        this.collectForcedChain(((AnchorLayout)adjacentCell.bottom).landscapeAlign, forcedMoves);
                    }
                }

                int score;
                // The first move is searched with the full window and sets the bound that the
                // later null-window probes are tested against.
                if (i == 0) {
                    score = searchWindow(alpha, beta, nextDepth);
                } else {
                    // Null-window probe, searched again in full only when it lands inside the window
                    score = searchWindow(alpha, alpha + 1, nextDepth);
                    if (score > alpha && score < beta) {
                        score = searchWindow(alpha, beta, nextDepth);
                    }
                }

                // The undo must be complete before the next trial: every edge in forcedMoves is
                // reopened and put back into openEdges, and both touched scores are reset.
                this.currentPlayer = originalPlayer;
                this.openEdges.addAll(forcedMoves);
                this.scores[this.currentPlayer] = originalScore;
                this.scores[nextPlayer] = nextPlayerScore;
                int forcedMoveCount = forcedMoves.size;

                for (int j = 0; j < forcedMoveCount; j++) {
                    this.edges[forcedMoves.get(j)].portraitAlign = 0;
                }

                if (isMaximizing) {
                    // The strict comparison keeps the earliest of equally scored moves. A score at
                    // or above beta lets the minimizing level above avoid this line, so the
                    // remaining moves are cut off.
                    if (score > bestScore) {
                        bestMove = moveIndex;
                        if (score > alpha) {
                            alpha = score;
                            bestScore = alpha;
                        } else {
                            bestScore = score;
                        }
                    }

                    if (score >= beta) {
                        break;
                    }
                } else {
                    // This mirrors the maximizing case: beta is lowered, and the remaining moves
                    // are cut off once a reply drops to alpha or below.
                    if (score < bestScore) {
                        bestMove = moveIndex;
                        if (score < beta) {
                            beta = score;
                            bestScore = beta;
                        } else {
                            bestScore = score;
                        }
                    }

                    if (score <= alpha) {
                        break;
                    }
                }
            }

            movesToTry.clear();
            this.arrayPool.free(movesToTry);
            forcedMoves.clear();
            this.arrayPool.free(forcedMoves);

            // Only the root call has depth equal to this.depth, because each level below passes
            // depth - 1. A re-search of the root overwrites the move with the choice from the
            // latest window.
            if (depth == this.depth) {
                this.bestMove = bestMove;
            }

            return bestScore;
        }

        // The heuristic for a cut-off node is this player's boxes minus the best opponent's, so 3
        // against 5 gives -2. With two seats the opponent is 1 ^ player.
        int otherPlayersMax = 0;
        int playerScore;
        if (this.playerCount == 2) {
            playerScore = this.scores[this.player];
            otherPlayersMax = this.scores[1 ^ this.player];
        } else {
            for (int i = 0, length = this.scores.length; i < length; i++) {
                int score = this.scores[i];
                if (i != this.player && score > otherPlayersMax) {
                    otherPlayersMax = score;
                }
            }

            playerScore = this.scores[this.player];
        }

        return playerScore - otherPlayersMax;
    }

    /**
     * Draws an open edge and every edge it forces. Each neighbouring cell that now has four sides
     * drawn scores a box for currentPlayer, and each one that has three continues through its one
     * open side. Every drawn edge is appended to chain for undo. The early return on drawn edges
     * stops recursion at boundaries and closed cells. Take three cells in a row whose tops,
     * bottoms and outer ends are drawn: a call on the edge between the first two draws both inner
     * edges and scores all three boxes.
     */
    public final void collectForcedChain(int moveIndex, IntArray chain) {
        AnchorLayout edge = this.edges[moveIndex];
        if (edge.portraitAlign == 1) {
            return;
        }

        edge.portraitAlign = 1;
        this.openEdges.removeValue(moveIndex);
        chain.add(moveIndex);

        int edgesBefore = ((CellNode)edge.anchor).getEdgeCount();
        if (edgesBefore == 4) {
            this.scores[this.currentPlayer]++;
        } else if (edgesBefore == 3) {
            if (((AnchorLayout)((CellNode)edge.anchor).right).portraitAlign == 0) {
                this.collectForcedChain(((AnchorLayout)((CellNode)edge.anchor).right).landscapeAlign, chain);
            } else if (((AnchorLayout)((CellNode)edge.anchor).left).portraitAlign == 0) {
                this.collectForcedChain(((AnchorLayout)((CellNode)edge.anchor).left).landscapeAlign, chain);
            } else if (((AnchorLayout)((CellNode)edge.anchor).top).portraitAlign == 0) {
                this.collectForcedChain(((AnchorLayout)((CellNode)edge.anchor).top).landscapeAlign, chain);
            } else if (((AnchorLayout)((CellNode)edge.anchor).bottom).portraitAlign == 0) {
                this.collectForcedChain(((AnchorLayout)((CellNode)edge.anchor).bottom).landscapeAlign, chain);
            }
        }

        int edgesAfter = ((CellNode)edge.target).getEdgeCount();
        if (edgesAfter == 4) {
            this.scores[this.currentPlayer]++;
        } else if (edgesAfter == 3) {
            if (((AnchorLayout)((CellNode)edge.target).right).portraitAlign == 0) {
                this.collectForcedChain(((AnchorLayout)((CellNode)edge.target).right).landscapeAlign, chain);
            } else if (((AnchorLayout)((CellNode)edge.target).left).portraitAlign == 0) {
                this.collectForcedChain(((AnchorLayout)((CellNode)edge.target).left).landscapeAlign, chain);
            } else if (((AnchorLayout)((CellNode)edge.target).top).portraitAlign == 0) {
                this.collectForcedChain(((AnchorLayout)((CellNode)edge.target).top).landscapeAlign, chain);
            } else if (((AnchorLayout)((CellNode)edge.target).bottom).portraitAlign == 0) {
                this.collectForcedChain(((AnchorLayout)((CellNode)edge.target).bottom).landscapeAlign, chain);
            }
        }
    }
}
