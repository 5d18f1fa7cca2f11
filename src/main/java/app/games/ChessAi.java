/*
 * Chooses chess moves for a ChessGame2 by iterative-deepening alpha-beta search on a private
 * Board, which it advances with its own moves. The constructor writes weights chosen by difficulty
 * level into the static Eval fields, so they apply to every search in the process, not just to
 * this instance. reset rebuilds the game board from that Board and records a forced move.
 * findBestMove returns that forced move or searches, then plays the chosen move on the Board and
 * logs any game result. abort stops a running search through the shared Search.aborted flag.
 */
package app.games;

import ai.SearchAi;
import app.chess.MoveGenerator;
import app.chess.ChessRules;
import text.Strings;
import app.search.Search;
import app.search.SearchState;
import com.badlogic.gdx.Gdx;
import tables.Caches;
import position.Board;
import position.Move;
import game.model.StoneColor;
import eval.Eval;
import java.util.ArrayList;
import logging.LogHolder;
import output.GameLog;

public final class ChessAi extends SearchAi {
    public final ChessGame2 board;
    public final Board position;
    public final int maxDepth;
    /**
     * Index of a change that reset found with field 1 extracted as 3, or -1 when there is none;
     * findBestMove returns it without searching.
     */
    public int forcedMove;

    /**
     * A level below 1 and a level below 3 each pick a reduced weight set that zeroes every term
     * after bishopBonus, while level 3 and up turns on all terms. Eval.total is base plus twice
     * the pawn, knight and bishop bonuses, so each total line must follow the assignments it
     * reads: 20+20+20+20=80 at the lowest level, 100+100+100+100=400 in the middle,
     * 900+1000+600+640=3140 at the top.
     */
    public ChessAi(ChessGame2 board, int stone, int maxDepth, int maxDuration, int level) {
        super(stone, maxDuration);
        this.board = board;
        this.maxDepth = maxDepth;
        if (level < 1) {
            Eval.baseValue = 20;
            Eval.pawnBonus = 10;
            Eval.knightBonus = 10;
            Eval.bishopBonus = 10;
            Eval.window = 10;
            Eval.total = Eval.baseValue + Eval.pawnBonus * 2 + Eval.knightBonus * 2 + Eval.bishopBonus * 2;
            Eval.rookBonus = 0;
            Eval.queenBonus = 0;
            Eval.kingBonus = 0;
            Eval.passedBonus = 0;
            Eval.mobilityBonus = 0;
            Eval.penaltyA = 0;
            Eval.penaltyB = 0;
            Eval.penaltyC = 0;
            Eval.penaltyD = 0;
            Eval.penaltyE = 0;
            Eval.penaltyF = 0;
        } else if (level < 3) {
            Eval.baseValue = 100;
            Eval.pawnBonus = 50;
            Eval.knightBonus = 50;
            Eval.bishopBonus = 50;
            Eval.window = 10;
            Eval.total = Eval.baseValue + Eval.pawnBonus * 2 + Eval.knightBonus * 2 + Eval.bishopBonus * 2;
            Eval.rookBonus = 0;
            Eval.queenBonus = 0;
            Eval.kingBonus = 0;
            Eval.passedBonus = 0;
            Eval.mobilityBonus = 0;
            Eval.penaltyA = 0;
            Eval.penaltyB = 0;
            Eval.penaltyC = 0;
            Eval.penaltyD = 0;
            Eval.penaltyE = 0;
            Eval.penaltyF = 0;
        } else {
            Eval.baseValue = 900;
            Eval.pawnBonus = 500;
            Eval.knightBonus = 300;
            Eval.bishopBonus = 320;
            // findBestMove uses window/3 as the aspiration half-width: 100/3=33 here, and 10/3=3
            // at the lower levels.
            Eval.window = 100;
            Eval.total = Eval.baseValue + Eval.pawnBonus * 2 + Eval.knightBonus * 2 + Eval.bishopBonus * 2;
            Eval.rookBonus = 50;
            Eval.queenBonus = 80;
            Eval.kingBonus = 25;
            Eval.passedBonus = 15;
            Eval.mobilityBonus = 20;
            Eval.penaltyA = -20;
            Eval.penaltyB = -10;
            Eval.penaltyC = -10;
            Eval.penaltyD = -20;
            Eval.penaltyE = -30;
            Eval.penaltyF = -50;
        }
        // The AI plays on the result of Board.startBoard.copy() rather than on startBoard itself,
        // so makeMove in findBestMove advances only this Board, and reset pushes it to the game.
        this.position = Board.startBoard.copy();
    }

    @Override
    public final void abort() {
        // Both flags are set: the instance flag for the base class, and the static one that
        // findBestMove reads after each rootSearch, which every search shares.
        this.aborted = true;
        Search.aborted = true;
    }

    @Override
    public final void reset() {
        // The board is rebuilt from position before updateMoves, and the scan below reads
        // getChanged only after updateMoves has run.
        board.rebuildBoard(this.position);
        this.forcedMove = -1;
        board.updateMoves();
        // If several changes match, the last one scanned wins; if none matches, forcedMove stays
        // -1.
        for (int i = 0; i < this.board.getChanged().size; ++i) {
            int index = this.board.getChanged().get(i);
            if (this.board.moveCodec.isActive(index) && this.board.moveCodec.extract(index, 1) == 3) {
                this.forcedMove = index;
            }
        }
    }

    @Override
    public final int findBestMove() {
        int sideToMove = this.position.sideToMove.value;
        // Returns -1 without searching when the inherited shift equals the side-to-move value of
        // the AI's Board.
        if (this.shift == sideToMove) {
            return -1;
        } else if (this.forcedMove != -1) {
            return this.forcedMove;
        } else {
            Search.aborted = false;
            ArrayList rootList = MoveGenerator.getLegalMoves(this.position);
            Gdx.app.debug("Chess4jAI", "# position has " + rootList.size() + " move(s)");
            if (rootList.size() == 1) {
                return this.board.encodeMove((Move) rootList.get(0));
            } else {
                Caches caches = Caches.getInstance();
                // Every cache entry is nulled before each search, so nothing carries over from the
                // previous move.
                for (int i = 0; i < Caches.capacity; ++i) {
                    caches.entries[i] = null;
                }
                ArrayList pv = new ArrayList();
                SearchState bestState = new SearchState();
                Search.aborted = false;
                Search.startTime = System.currentTimeMillis();
                Search.startTime = System.currentTimeMillis();
                // The deadline is the start time plus the inherited timeLimit.
                Search.deadline = Search.startTime + this.timeLimit;
                int depth = 0;
                int score = 0;
                boolean foundMate = false;

                // Iterative deepening with an aspiration window from the third ply on.
                do {
                    ++depth;
                    int alpha;
                    int beta;
                    // Depths 1 and 2 search with the full ±50000 window. From depth 3 on, the
                    // window is centred on the previous depth's score: a score of 40 with window
                    // 100 gives alpha 7 and beta 73.
                    if (depth > 2) {
                        alpha = score - Eval.window / 3;
                        beta = score + Eval.window / 3;
                    } else {
                        alpha = -50000;
                        beta = 50000;
                    }
                    score = Search.rootSearch(pv, alpha, beta, this.position, depth, bestState);
                    // A score on or outside either bound fails the aspiration test, and the same
                    // depth is searched again with the full window unless the search was aborted.
                    if ((score <= alpha || score >= beta) && !Search.aborted) {
                        Gdx.app.debug("Chess4jAI",
                                "# research depth " + depth + "! alpha=" + alpha + ", beta=" + beta + ", score=" + score);
                        score = Search.rootSearch(pv, -50000, 50000, this.position, depth, bestState);
                    }
                    // On abort the loop exits before bestLine is overwritten, so bestLine keeps
                    // the last completed depth.
                    if (Search.aborted) {
                        break;
                    }
                    bestState.bestLine.clear();
                    bestState.bestLine.addAll(pv);
                    // Scores beyond ±29500 count as mate and end the deepening. The depth and time
                    // checks also set foundMate, so it only means that the loop stops.
                    if (Math.abs(score) > 29500) {
                        Gdx.app.debug("Chess4jAI", "# stopping iterative search because mate found");
                        foundMate = true;
                    }
                    // A maxDepth of 0 or less sets no depth limit.
                    if (this.maxDepth > 0 && depth >= this.maxDepth) {
                        Gdx.app.debug("Chess4jAI", "# stopping iterative search on depth");
                        foundMate = true;
                    }
                    // No new depth starts once more than half of timeLimit has passed: with
                    // timeLimit 10000, the loop stops after any depth that finishes past 5000 ms.
                    if (System.currentTimeMillis() - Search.startTime > this.timeLimit / 2) {
                        Gdx.app.debug("Chess4jAI", "# stopping iterative search because half time expired.");
                        foundMate = true;
                    }
                } while (!foundMate);
                Move bestMove = (Move) pv.get(0);
                // Making the move on position keeps the AI's Board in step for the next reset and
                // findBestMove.
                this.position.makeMove(bestMove);
                Gdx.app.log("Chess4jAI", "move " + bestMove);
                // Key 1 logs nothing; any other key is compared through Strings.matches to pick
                // the result line.
                int key = ChessRules.classifyState(this.position);
                if (key != 1) {
                    GameLog logger = LogHolder.logger;
                    Board startPosition = this.position;
                    if (Strings.matches(2, key)) {
                        logger = LogHolder.logger;
                        // After makeMove the side to move is the mated side, so White to move
                        // means Black gave mate.
                        if (startPosition.sideToMove.equals(StoneColor.WHITE)) {
                            logger.log("RESULT 0-1 {Black mates}\n");
                        } else {
                            logger.log("RESULT 1-0 {White mates}\n");
                        }
                    } else if (Strings.matches(3, key)) {
                        logger.log("RESULT 1/2-1/2 {Stalemate}\n");
                    } else if (Strings.matches(4, key)) {
                        logger.log("RESULT 1/2-1/2 {Draw by lack of mating material}\n");
                    } else if (Strings.matches(6, key)) {
                        logger.log("RESULT 1/2-1/2 {Draw by 50 move rule}\n");
                    } else if (Strings.matches(5, key)) {
                        logger.log("RESULT 1/2-1/2 {Draw by repetition}\n");
                    }

                }
                return this.board.encodeMove(bestMove);
            }
        }
    }
}
