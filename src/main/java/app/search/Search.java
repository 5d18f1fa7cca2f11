/*
 * Searches chess positions with fail-hard negamax alpha-beta. rootSearch makes each legal root
 * move and scores it with search. search recurses through transposition-table probes, null-move
 * pruning, late move reduction and killer-move updates, and hands over to qsearch once depth falls
 * below 1. qsearch builds a static score from material, a cached pawn-structure term, king terms
 * and piece tables, stands pat against beta, and then searches its own generated moves behind an
 * exchange filter. All three methods share the static clock fields and the counter, make and undo
 * moves on one Board in pairs, and unwind with 0 once aborted is set. aborted is only ever set to
 * true here, so a caller has to clear it, and set deadline, before a new search.
 */
package app.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import eval.Eval;
import extensions.Reductions;
import squares.Direction;
import squares.East;
import squares.File2;
import squares.North;
import squares.NorthEast;
import squares.NorthWest;
import squares.Rank;
import squares.South;
import squares.SouthEast;
import squares.SouthWest;
import squares.Square;
import squares.West;
import app.chess.ChessRules;
import app.billing.LogMessage;
import game.model.StoneColor;
import app.chess.MoveGenerator;
import pieces.Bishop;
import pieces.Queen;
import pieces.King;
import pieces.Knight;
import pieces.Rook;
import pieces.Pawn;
import pieces.Piece;
import position.Board;
import position.Move;
import position.MoveRules;
import tables.CacheEntry;
import tables.Caches;
import tables.SearchEntry;
import tables.TableCache;
import tables.Zobrist;
import text.Strings;

public abstract class Search {

    public static final LogMessage log = new LogMessage(Search.class.getCanonicalName());
   
    /**
     * Used here only to compute the elapsed time in the root log line.
     */
    public static long startTime = 0;
    /**
     * Absolute wall-clock time in milliseconds, compared against System.currentTimeMillis() in
     * both search and qsearch.
     */
    public static long deadline = 0;
    /**
     * Shared by search and qsearch, so the clock is polled per combined node count and not per
     * method; it is reset to 0 after every poll.
     */
    public static long nodeCount = 0;

    /**
     * Once true, every level returns 0 right after undoing its move, so the board is back in its
     * root state when the stack has unwound.
     */
    public static boolean aborted = false;        

    /**
     * Returns a score from the side to move's point of view, clamped fail-hard: beta on a cutoff,
     * otherwise the best of the stand-pat score and the child values. It returns 0 on timeout.
     * inCheck only decides whether the exchange filter runs, and ss is passed on unchanged to the
     * recursive calls.
     */
    public static int qsearch(
        final int alpha_, final int beta, boolean inCheck, final Board board, final SearchState ss) {
        
        int alpha = alpha_;

        // The clock is read only after the counter passes 10000, so the deadline is checked
        // roughly once every ten thousand nodes rather than on every node.
        if (nodeCount > 10000) {            
            if (System.currentTimeMillis() > deadline) {
                log.log("# Aborting qsearch on time...");
                aborted = true;
                return 0;
            }
            nodeCount = 0;
        } else {
            ++ nodeCount;
        }

        // Each piece count is weighted by the Eval constant paired with it here. W and B hold only
        // non-pawn material, and the king terms below reuse them as phase measures.
        final Integer w_B1 = Eval.baseValue * board.count(Queen.WHITE);
        final Integer w_B2 = Eval.pawnBonus * board.count(Rook.WHITE);
        final Integer w_N1 = Eval.knightBonus * board.count(Knight.WHITE);
        final Integer w_N2 = Eval.bishopBonus * board.count(Bishop.WHITE);
        final Integer b_B1 = Eval.baseValue * board.count(Queen.BLACK);
        final Integer b_B2 = Eval.pawnBonus * board.count(Rook.BLACK);
        final Integer b_N1 = Eval.knightBonus * board.count(Knight.BLACK);
        final Integer b_N2 = Eval.bishopBonus * board.count(Bishop.BLACK);

        final Integer W = w_B1 + w_B2 + w_N1 + w_N2;
        final Integer B = b_B1 + b_B2 + b_N1 + b_N2;

        // Pawns are kept out of W and B so the king-phase threshold below depends on pieces alone.
        final Integer W1 = Eval.window * board.count(Pawn.WHITE);
        final Integer B1 = Eval.window * board.count(Pawn.BLACK);

        // Kept from White's point of view until the sign flip before the stand-pat test.
        int score = W1 - B1 + W - B;

        if (TableCache.instance == null) {
            TableCache.instance = new TableCache();
        }
        TableCache cache = TableCache.instance;
        final long positionHash = board.pawnHash;
        // The cast applies before the mask, so the index is the low 13 bits of pawnHash, which
        // gives 8192 slots. The full stored key is then compared, so a slot that holds another
        // pawn structure counts as a miss.
        CacheEntry entry = cache.entries[(int) positionHash & 0x1fff];
        if (entry != null && entry.key != positionHash) {
            entry = null;
        }

        // On a hit the cached pawn term is used as is. On a miss it starts at 0 and is built up by
        // the scan below, then stored.
        int eval2 = (entry != null) ? entry.score : 0;
        
        /*
         * Pawn structure
         */
        if (entry == null) {           
            // mask bit 1 means no opposing enemy pawn was found, bit 2 means no friendly pawn on a
            // neighbouring file, and bit 4 means another friendly pawn shares the file. For
            // example, a lone White pawn with no other pawns near it ends with mask 3, so it
            // scores pawnTable plus passedBonus plus penaltyB.
            for (final Square sq: Collections.unmodifiableList(Square.all)) {
                Piece piece = board.pieceAt(sq);
                if (piece instanceof Pawn) {
                    boolean color = piece.isWhite();
                    final Piece own = board.pieceAt(sq);
                    int mask = 1;
                    int doubled = 0;
                    int isolated = 1;
                    // The scan starts at rank 2 of the pawn's own file and steps up one rank each
                    // pass until Square.of returns null.
                    Square test = Square.of(sq.file, Rank.RANK_2);
                    do {
                        final boolean white = own.isWhite();
                        final Rank testRank = test.rank;
                        final Rank pawnRank = sq.rank;
                        boolean opposing;
                        // A square counts as opposing when its rank index is below the pawn's for
                        // White and above it for Black. Only enemy pawns on such ranks clear bit
                        // 1.
                        if (white) {
                            opposing = testRank.index < pawnRank.index;
                        } else {
                            opposing = testRank.index > pawnRank.index;
                        }
                        final StoneColor ownColor = own.color;
                        // Skipping the pawn's own rank keeps the pawn from marking itself as
                        // doubled.
                        if (!testRank.equals(pawnRank)) {
                            Piece other = board.pieceAt(test);
                            if (other instanceof Pawn) {
                                if (other.color.equals(ownColor)) {
                                    doubled = 1;
                                } else if (opposing) {
                                    mask = 0;
                                }
                            }
                        }
                        final File2 file = test.file;
                        final Rank rank = test.rank;
                        // The index bounds guard next() and previous() at the edge files. Because
                        // test.file always equals sq.file, both checks look at the same
                        // neighbouring files.
                        if (file.index < 7) {
                            Piece left = board.pieceAt
                                (Square.of(file.next(), rank));
                            if (left instanceof Pawn) {
                                if (left.color.equals(ownColor)) {
                                    isolated = 0;
                                } else if (opposing) {
                                    mask = 0;
                                }
                            }
                        }
                        if (sq.file.index > 0) {
                            Piece right = board.pieceAt
                                (Square.of(file.previous(), rank));
                            if (right instanceof Pawn) {
                                if (right.color.equals(ownColor)) {
                                    isolated = 0;
                                } else if (opposing) {
                                    mask = 0;
                                }
                            }
                        }
                        test = Square.of(file, rank.next());
                    } while (test != null);
                    if (doubled != 0) {
                        mask |= 4;
                    }
                    if (isolated != 0) {
                        mask |= 2;
                    }
                    // Black pawns index the same table through the mirrored square and are
                    // subtracted, so one table serves both colours.
                    if (color) {
                        eval2 += Eval.pawnTable[sq.index()];
                        if ((mask & 1) > 0)
                            eval2 += Eval.passedBonus;
                        if ((mask & 2) > 0)
                            eval2 += Eval.penaltyB;
                        if ((mask & 4) > 0)
                            eval2 += Eval.penaltyC;                            
                    } else {
                        eval2 -= Eval.pawnTable[sq.mirror().index()];
                        if ((mask & 1) > 0)
                            eval2 -= Eval.passedBonus;
                        if ((mask & 2) > 0)
                            eval2 -= Eval.penaltyB;
                        if ((mask & 4) > 0)
                            eval2 -= Eval.penaltyC;
                    }
                }
            }

            // Written only on a miss, and it overwrites whatever entry held the slot.
            if (TableCache.instance == null) {
                TableCache.instance = new TableCache();
            }
            cache = TableCache.instance;
            final long positionHash1 = board.pawnHash;
            CacheEntry entry1 = new CacheEntry(positionHash1, eval2);
            cache.entries[(int) positionHash1 & 0x1fff] = entry1;
            
        }
        
        score += eval2;

        // The middlegame king table and king safety apply while the opposing side holds at least
        // this much non-pawn material; otherwise the endgame table is used. Safety is scaled by
        // the opponent's share of the full non-pawn material (Eval.total) before integer division.
        // For example, B = 1570, qg = -20 and total 3140 give -10.
        final int blackQGLimit = (Eval.knightBonus * 2) + Eval.pawnBonus;
        
        final Square wKingSquare = board.kingSquare(StoneColor.WHITE);
        final Square bKingSquare = board.kingSquare(StoneColor.BLACK);
        
        int eval3 = 0;
        
        // The same material figure decides both the table and the safety scaling. A side whose
        // opponent falls below the limit loses the safety term entirely.
        if (B >= blackQGLimit) {                    
            eval3 = Eval.kingTable[wKingSquare.index()];            
            final int qg = Eval.kingSafety(board, true);
            eval3 += B * qg / Eval.total;
        } else {
            eval3 = Eval.kingEndgameTable[wKingSquare.index()];
        }
        
        if (W >= blackQGLimit) {
            // Black's king reads the White-oriented tables through the mirrored square, matching
            // the pawn and piece tables.
            eval3 -= Eval.kingTable[bKingSquare.mirror().index()];
            final int qg = Eval.kingSafety(board, false);            
            eval3 -= W * qg / Eval.total;
        } else {
            eval3 -= Eval.kingEndgameTable[bKingSquare.mirror().index()];
        }
        
        score += eval3;
        
        // Rooks score table, mobility and line bonus; queens score table and mobility; knights and
        // bishops score their table only. Pawns and kings add nothing here because they were
        // scored above.
        for (final Square sq: Collections.unmodifiableList(Square.all)) {
            
            Piece piece = board.pieceAt(sq);
            
            if (piece == null)
                continue;
            
            boolean color = piece.isWhite();
            
            int eval1 = 0;
            
            if (piece instanceof Rook) {
                if (color) {
                    eval1 = Eval.rookTable[sq.index()];
                    eval1 += Eval.mobility(board, color, sq);
                    eval1 += Eval.lineBonus(board, color, sq);                
                    score += eval1;
                } else {
                    eval1 = Eval.rookTable[sq.mirror().index()];
                    eval1 += Eval.mobility(board, color, sq);
                    eval1 += Eval.lineBonus(board, color, sq);
                    score -= eval1;
                }
                continue;
            }
            if (piece instanceof Knight) {
                eval1 = Eval.knightTable[sq.index()];
                if (color) 
                    score += eval1;
                else
                    score -= Eval.knightTable[sq.mirror().index()];
                continue;
            }
            if (piece instanceof Bishop) {
                eval1 = Eval.bishopTable[sq.index()];
                if (color) 
                    score += eval1;
                else
                    score -= Eval.bishopTable[sq.mirror().index()];                    
                continue;
            }            
            if (piece instanceof Queen) {                    
                if (color) {
                    eval1 = Eval.queenTable[sq.index()];
                    eval1 += Eval.mobility(board, color, sq);
                    score += eval1;
                } else {
                    score -= (Eval.queenTable[sq.mirror().index()] + Eval.mobility(board, color, sq));
                }
            }
        }
        
        // Negamax needs the score from the mover's side, so it is negated when Black is to move.
        boolean cpsc = board.sideToMove.equals(StoneColor.WHITE);
        if (!cpsc) {
            score = -score;
        }            

        int value = 0;

        // The static score acts as a lower bound: a mover at or above beta cuts off at once, and
        // otherwise alpha is raised to it.
        if (score > alpha) {
            if (score >= beta) {
                return beta;
                
            }
            alpha = score;
        }

        // The true flag selects this move list; CandidateComparator then orders it against the
        // current board.
        ArrayList<Move> moves = MoveGenerator.generateMoves(board, true);
        
        Collections.sort(moves, new CandidateComparator(board));
                
        generateMovesCycle: for (final Move move: moves) {                            

            board.makeMove(move);

            // After makeMove the opponent is to move, so oturn is the side that just moved. A move
            // that leaves its king attacked is undone and skipped.
            final StoneColor turn = board.sideToMove;
            final StoneColor oturn = StoneColor.opposite(turn);   
            final Square king_sq = board.kingSquare(oturn);

            boolean selfIsAttacked = MoveRules.isAttacked(board,  king_sq, board.sideToMove);

            if (selfIsAttacked) {
                board.undoMove();
                continue;
            }

            // The exchange check runs only outside check, for non-promotions where the piece now
            // on move.to is worth more than the piece it took. Cheaper-for-dearer or even trades
            // go straight to the search.
            if (!inCheck) {                   
                final Piece promotion = move.promotion;
                if ((promotion == null) &&
                    (Eval.pieceValue(board.pieceAt(move.to)) > Eval.pieceValue(move.captured)))
                {
                    final Square sq_to = move.to;

                    int bonus = 0;
                    if (promotion != null) {
                        bonus = ((Integer) RankTable.RANK_BY_TYPE.get(promotion.getClass())).intValue() + 10000;
                    }

                    /* Static exchange evaluation */

                    final int growsize = 32;
                    int depth = 0;
                    int[] swaplist = new int[growsize];                        

                    // swaplist[0] is the material won by the move itself. Both attacker sets are
                    // taken after the move, and uturn, the opponent, recaptures first.
                    swaplist[depth++] = Eval.pieceValue(move.captured);

                    Set<Square> whiteAttackers = MoveRules.attackers(board, sq_to, StoneColor.WHITE);
                    Set<Square> blackAttackers = MoveRules.attackers(board, sq_to, StoneColor.BLACK);

                    StoneColor uturn = board.sideToMove;
                    Piece king_piece = board.pieceAt(sq_to);
                    // value_last is the worth of the piece currently standing on the target, which
                    // is what the next capture would win.
                    int value_last = Eval.pieceValue(king_piece);
                    Square king_from = move.from;

                    while (true) {

                        int my, oy;

                        /* Add the attacker uncovered behind the last capturer */                            
                        if (!(king_piece instanceof Knight) && !(king_piece instanceof King))
                        {
                            // my and oy are the file and rank offsets from the last capturer's
                            // origin to the target. Equal files map to North or South, a zero rank
                            // offset maps to East or West, and equal or opposite offsets map to a
                            // diagonal. Any other offset leaves ui null.
                            my = sq_to.file.index - king_from.file.index;
                            oy = sq_to.rank.index - king_from.rank.index;
                            Direction ui = null;

                            if (my == 0) {
                                if (oy < 0) {
                                    ui = South.INSTANCE;
                                } else if (oy > 0) {
                                    ui = North.INSTANCE;
                                }
                            } else if (my < 0) {
                                if (oy == 0) {
                                    ui = East.INSTANCE;
                                } else if (oy == my) { 
                                    ui = SouthEast.INSTANCE;
                                } else if (oy == -my) { 
                                    ui = NorthEast.INSTANCE;
                                }
                            } else {
                                if (oy == 0) {
                                    ui = West.INSTANCE;
                                } else if (oy == my) { 
                                    ui = NorthWest.INSTANCE;
                                } else if (oy == -my) { 
                                    ui = SouthWest.INSTANCE;
                                }
                            }

                            // A slider behind the piece that just left its origin can now reach
                            // the target, so it joins its colour's attacker set.
                            final Square att = 
                                MoveRules.xrayAttacker(ui, board, king_from);

                            if (att != null) {

                                if (board.pieceAt(att).isWhite()) {
                                    whiteAttackers.add(att);
                                } else {
                                    blackAttackers.add(att);
                                }
                            }
                        }

                        final Set<Square> set = (uturn == StoneColor.WHITE) 
                            ? whiteAttackers : blackAttackers;
                        
                        king_from = null;

                        int minmatval = 0;
                        // Picks the cheapest attacker of the side whose turn it is. The first
                        // non-null square is always taken, and later ones replace it only when
                        // strictly cheaper.
                        for (final Square sqq: set) {
                            if (sqq != null) {
                                final int tmpval = Eval.pieceValue(board.pieceAt(sqq));
                                if ((king_from == null) || (tmpval < minmatval)) {
                                    minmatval = tmpval;
                                    king_from = sqq;
                                }
                            }
                        }

                        // When nobody can recapture, the gains are folded back from the end with
                        // each entry set to min(own, -next). For example, with hypothetical values
                        // 300 for the captured piece and 900 for the capturer and one recapture,
                        // swaplist is [300, 600], folding gives -600, and the move is dropped.
                        if (king_from == null) {
                            while (depth > 1) {
                                final int next = depth - 1;
                                depth -= 2;
                                swaplist[depth] =
                                    -Math.max(-swaplist[depth], swaplist[next]);
                                depth = next;
                            }
                            if (bonus + swaplist[0] < 0) {
                                board.undoMove();
                                continue generateMovesCycle;
                            }
                            break;
                        }
                        
                        // Removed so that the same attacker is not chosen again on a later round.
                        set.remove(king_from);

                        king_piece = board.pieceAt(king_from);
                        // This entry is the gain for the side now capturing: the piece it takes
                        // minus what the previous side had gained.
                        swaplist[depth] = value_last - swaplist[depth - 1];
                        depth++;
                        value_last = Eval.pieceValue(king_piece);

                        uturn = StoneColor.opposite(uturn);
                    }
                }
            }

            // Children are always told they are not in check, so the exchange filter applies at
            // every deeper quiescence node.
            value = -qsearch
                (-beta, -alpha, false, board, ss);

            board.undoMove();                

            // Checked after undoMove so that the board is restored before the 0 travels up.
            if (aborted) {
                return 0;
            }

            if (value > alpha) {
                if (value >= beta) {
                    return beta;
                }
                alpha = value;
            }
        }

        return alpha;        
    }
    
    /**
     * Searches every legal root move with a full window. The first move is treated as a PV node
     * with null moves disallowed; later moves are non-PV and may null-move only when not extended.
     * pv is rebuilt on each improvement. Returns beta on a cutoff, alpha otherwise, and -30000 or
     * 0 when there are no legal moves.
     */
    public static int rootSearch(
         ArrayList<Move> pv, int alpha, final int beta,
         final Board board, final int depth, final SearchState ss)
    {
        
        ss.nodes ++;
        // currentLine is rebuilt along the first-move path: the root adds its first move and
        // search appends the first move at each PV node.
        ss.currentLine.clear();

        final ArrayList<Move> moves = MoveGenerator.getLegalMoves(board);
        final SearchEntry entry = Caches.getInstance()
            .probe(board.hash);

        ArrayList<Move> line = new ArrayList<Move>();
        int value = 0;

        final int moveCount = moves.size();
        final ArrayList<Move> bestLine = ss.bestLine;
        // The first move of the previous best line and the table move are handed to the selector
        // for ordering; no killer moves are used at the root.
        Move pv_move = bestLine.size() > 0 ? 
            bestLine.get(0) : null;
        Move entry_move = entry != null ? entry.move : null;

        final CandidateSelector cs = new CandidateSelector
            (board, moves, pv_move, entry_move, null, null);

        int i = 0;

        for (; i < moveCount; ++ i) {

            int ext = 0;
            
            final Move move = cs.select(i);
                            
            if (i == 0) {
                ss.currentLine.add(move);
            }

            board.makeMove(move);                

            final boolean inCheck = board.isInCheck();                
            ext = Reductions.extension(board, move, inCheck);

            if (i == 0) {
                value = -search
                    (line, -beta, -alpha, board, depth-1+ext, 1,
                     true, inCheck, false, ss);
            } else {
                value = -search
                    (line, -beta, -alpha, board, depth-1+ext, 1,
                     false, inCheck, (ext == 0), ss);
            }
                
            board.undoMove();

            // At depth 1 the flag is not checked here, so the loop still visits every move after a
            // timeout inside qsearch.
            if ((depth > 1) && aborted) {
                return 0;
            }

            if (value > alpha) {
                if (value >= beta) {
                    return beta;
                }
                alpha = value;
                pv.clear();
                pv.add(move);
                pv.addAll(line);                
                
                /* Logging */

                final long _st = startTime;
                final long _nodes = ss.nodes;
                // Milliseconds divided by 10 give hundredths of a second.
                final long elapsed = (System.currentTimeMillis() - _st) / 10L;
                String moveList = "";
                for (final Move pvMove : pv) {
                    moveList = Strings.newBuilder(moveList).append(pvMove.toString()).append(" ").toString();
                }
                log.log
                    (String.format("%2d %5d %5d %7d %s", depth, value, elapsed, _nodes, moveList));
            }
        }

        // i ends equal to moveCount, so it is 0 only when there are no legal moves: -30000 when in
        // check and 0 otherwise.
        if (i == 0) {
            value = board.isInCheck() ? -30000 : 0;
            return value;
        }

        return alpha;
    }
    
    /**
     * Fail-hard negamax returning a score within [alpha, beta] for the side to move, with pv
     * filled with the best line found. It returns 0 on timeout, on a
     * ChessRules.hasDuplicateTimestamp hit, and once halfMoveClock reaches 100, the fifty-move
     * limit. Results that were not aborted are stored in the transposition table together with
     * their bound type.
     */
    public static int search(
            ArrayList<Move> pv, int alpha, final int beta,
            final Board board, final int depth_, final int ply, boolean pv_node, 
            boolean in_check, boolean allow_null,
            final SearchState ss)
    {
        
        int depth = depth_;

        pv.clear();
        ss.nodes ++;

        int value = 0;

        // Handled before the clock poll, so qsearch does its own time check.
        if (depth < 1) {
            value = qsearch(alpha, beta, in_check, board, ss);
            return value;
        }

        if (nodeCount > 10000) {            
            if (System.currentTimeMillis() > deadline) {
                aborted = true;
                log.log("# Aborting search depth="+depth+", ply="+ply+" on time...");
                return 0;
            }
            nodeCount = 0;
        } else {
            ++ nodeCount;
        }        

        if (ChessRules.hasDuplicateTimestamp(board)) {
            return value;
        }

        if (board.halfMoveClock >= 100) {
            return value;
        }

        final SearchEntry entry = Caches.getInstance().probe(board.hash);

        // Entries are used only when they were searched at least as deep. Type 1 is a lower bound
        // stored on a beta cutoff, type 2 an upper bound where no move raised alpha, and type 3 an
        // exact value. For example, a type 1 score of 120 against beta 100 returns 100.
        if (entry != null) {
            if (entry.depth >= depth) {
                int etype = entry.type;
                int eval3 = entry.score;
                if (etype == 1) {
                    if (eval3 >= beta) {
                        value = beta;
                        return value;                    
                    }
                } else if (etype == 2) {
                    if (eval3 <= alpha) {
                        value = alpha;
                        return value;
                    }
                } else if (etype == 3) {
                    value = eval3;
                    return value;
                }
            }
        }

        // Null-move pruning is skipped at PV nodes, when in check, and when the caller forbids it,
        // which the null search itself does so that two null moves never follow each other.
        if (!pv_node && !in_check && allow_null)            
        {
            if ((depth >= 3) && (beta < 50000))
            {
                // W and B here are plain piece counts, not weighted material; each side needs at
                // least one queen, rook, knight or bishop.
                final Integer W =
                    board.count(Queen.WHITE) +
                    board.count(Rook.WHITE) +
                    board.count(Knight.WHITE) +
                    board.count(Bishop.WHITE);
                final Integer B =
                    board.count(Queen.BLACK) +
                    board.count(Rook.BLACK) +
                    board.count(Knight.BLACK) +
                    board.count(Bishop.BLACK);                    

                if ((W != 0) && (B != 0)) {                        
                    final Square ep_square = board.enPassant;
                    board.toggleNullMove();

                    // The null window (-beta, -beta+1) only asks whether the score reaches beta.
                    // Depth is cut by 4 with a floor of 1, so depth 3 searches 1 and depth 6
                    // searches 2.
                    value = -search
                        (pv, -beta, -beta+1, board, 
                         depth - 4 < 1 ? 1 : depth - 4, ply, false, false, false, ss);

                    board.toggleNullMove();
                    // The saved en-passant square is put back and its Zobrist key is XORed into
                    // the hash.
                    if (ep_square != null) {
                        board.enPassant = ep_square;                        
                        board.hash = board.hash
                            ^ Zobrist.enPassantKey(ep_square);
                    }

                    if (aborted) {
                        return 0;
                    }

                    if (value >= beta) {
                        value = beta;
                        return value;
                    }
                }
            }

        } // end of null move pruning

        // Legality is checked after makeMove below, the same way as in qsearch.
        final ArrayList<Move> moves = MoveGenerator.generateMoves(board, false);
        ArrayList<Move> line = new ArrayList<Move>(50);

        int searched = 0;

        final int moveCount = moves.size();
        Move best = null;

        // PV moves come from the previous best line at this ply. The killer slots are indexed by
        // ply, so ply must stay within the pool's array length.
        Move pv_move = (pv_node && ss.bestLine.size() > ply) ?
            ss.bestLine.get(ply) : null;

        Move entry_move = entry == null ? null : entry.move;
        final CandidatePool pool0 = CandidatePool.instance;
        final CandidateSelector cs = new CandidateSelector
            (board, moves, pv_move, entry_move, pool0.primary[ply], pool0.secondary[ply]);

        int i = 0;
        int ext = 0;

        for (; i < moveCount; ++i) {

            ext = 0;
            final Move move = cs.select(i);

            if (pv_node && (searched == 0)) {
                ss.currentLine.add(move);                
            }               
            
            board.makeMove(move);                
            final StoneColor turn = board.sideToMove;
            final StoneColor oturn = StoneColor.opposite(turn);   
            final Square king_sq = board.kingSquare(oturn);                

            boolean selfIsAttacked = MoveRules.isAttacked
                (board,  king_sq, board.sideToMove);

            if (selfIsAttacked) {
                board.undoMove();
                continue;
            }

            final boolean gives_check = board.isInCheck();                
            ext = Reductions.extension
                (board, move, gives_check);                

            final Piece promotion = move.promotion;
            final Piece captured = move.captured;

            // Preset above alpha so that a move which skips the reduced search still gets the full
            // search below. A reduced result at or below alpha skips it.
            value = alpha + 1;

            if (searched == 0) {
                // The first legal move gets the full window, inherits the PV flag, and may
                // null-move only outside PV nodes.
                value = -search
                    (line, -beta, -alpha, board, depth-1+ext, ply+1,
                     pv_node, gives_check, !pv_node, ss);                    
                
            } else {
                
                // Reduction applies only from the fifth legal move on, at depth 3 or more, at
                // non-PV nodes, to quiet, unextended, non-checking moves that are neither killer.
                // They are searched at depth-2, one ply shallower than normal, with a null window.
                if ((searched >= 4) && (depth >= 3) && !pv_node && !in_check && !gives_check)
                {
                    
                    if ((ext == 0) && (captured == null)
                        && (promotion == null))
                    {

                        final CandidatePool pool = CandidatePool.instance;
                        final Move killer_move = pool.primary[ply];
                        final Move killer_move2 = pool.secondary[ply];
                        
                        if (!move.equals(killer_move)
                            && !move.equals(killer_move2))
                        {
                                                        
                            // Late move reduction
                            value = -search
                                (line, -(alpha+1), -alpha, board, depth-2, 
                                 ply+1, false, false, true, ss);
                        }
                    }
                }
                
                // Runs when no reduction happened or when the reduced search beat alpha.
                if (value > alpha) {                    
                    value = -search
                        (line, -beta, -alpha, board, depth-1+ext, ply+1,
                         false, gives_check, (ext == 0), ss);                
                }
            }
            
            // Counts only legal moves; illegal ones hit continue before this point.
            searched ++;

            board.undoMove();                

            // Returning before the store below keeps aborted scores out of the table.
            if (aborted) {
                return 0;
            }

            if (value > alpha) {
                if (value >= beta) {
                    alpha = beta;                                       
                    // Stored as type 1 with beta as the score, the bound later probes test
                    // against.
                    Caches.getInstance().store(1, board.hash,
                                         alpha, depth, move);
                    if ((captured == null)
                        && (promotion == null))
                    {

                        // Killer moves
                        final CandidatePool pool = CandidatePool.instance;
                        // A new quiet cutoff move becomes primary and pushes the old primary to
                        // secondary. A secondary that cuts off is swapped to primary, and an
                        // existing primary is left as is. For example, primary A and secondary B
                        // with cutoff C give C and A.
                        Move killer_move = pool.primary[ply];
                        if (!move.equals(killer_move)) {
                            if (!move.equals(pool.secondary[ply])) {
                                pool.secondary[ply] =
                                    pool.primary[ply];
                                pool.primary[ply] = move;
                            } else {
                                final Move tmp = pool.primary[ply];
                                pool.primary[ply] = pool.secondary[ply];
                                pool.secondary[ply] = tmp;
                            }
                        }
                    }                  
                    return alpha;
                }
                pv.clear();
                pv.add(move);
                pv.addAll(line);
                alpha = value;
                best = move;
            } 
        }

        value = 0;

        // No legal move means mate when in check, scored -(30000-ply) so nearer mates score lower
        // (ply 3 gives -29997), and 0 for stalemate.
        if (searched == 0) {
            if (board.isInCheck()) {
                value = -(30000-ply);
            }
        } else {
            value = alpha;
        }

        // Type 3 when some move raised alpha. Otherwise type 2, including positions with no legal
        // moves, which are stored with a null best move.
        int eval_state = 3;

        if (best == null) {
            eval_state = 2;
        }
       
        Caches.getInstance().store(eval_state, board.hash,
                             value, depth, best);

        return value;
    }
}
