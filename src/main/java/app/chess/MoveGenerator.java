/*
 * Builds the moves of the side to move. generateMoves visits every square and, for each piece of
 * that side, appends pseudo-legal moves through a helper chosen by piece type; getLegalMoves then
 * keeps the moves after which the mover's king is not attacked. All helpers append to a list the
 * caller owns and apply one rule: a target is taken if it is empty, unless only captures are
 * wanted, or if it holds an opposing piece. A pawn reaching the last rank yields four moves, one
 * per promotion piece.
 */
package app.chess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import game.model.StoneColor;
import pieces.Bishop;
import pieces.King;
import pieces.Knight;
import pieces.Pawn;
import pieces.Piece;
import pieces.Queen;
import pieces.Rook;
import position.Board;
import position.CastlingRight;
import position.Move;
import position.MoveRules;
import squares.Direction;
import squares.File2;
import squares.KingTargets;
import squares.KnightTargets;
import squares.NorthEast;
import squares.NorthWest;
import squares.Rank;
import squares.SlideDirections;
import squares.SouthEast;
import squares.SouthWest;
import squares.Square;

/** Chess move generation (split from the merged app.chess.ui.ChessHelper). */
public final class MoveGenerator {
    private MoveGenerator() {
    }

    /**
     * Handles one diagonal of a black pawn; step gives null off the board, and then nothing is
     * added.
     */
    public static void addBlackPawnCaptures(final Direction direction, final Board board, final Square from, final ArrayList moves) {
        final Square square = direction.step(from);
        if (square == null)
            return;

        final Piece piece = board.pieceAt(square);
        if (piece != null && piece.color.isWhite()) {
            // Reaching rank 1 promotes, so one capture becomes four moves, one per promotion
            // piece.
            if (square.rank.equals(Rank.RANK_1)) {
                moves.add(new Move(from, square, piece, Queen.BLACK));

                moves.add(new Move(from, square, piece, Rook.BLACK));

                moves.add(new Move(from, square, piece, Bishop.BLACK));

                moves.add(new Move(from, square, piece, Knight.BLACK));
            } else
                moves.add(new Move(from, square, piece));
        } else if (square.equals(board.enPassant)) {
            // The pawn taken en passant stands one rank above the target: with enPassant on e3 it
            // is read from e4.
            final Square enPassantTaken = Square.of(board.enPassant.file, board.enPassant.rank.next());

            moves.add(new Move(from, square, board.pieceAt(enPassantTaken)));
        }
    }

    /**
     * Each candidate is played on the board itself and then undone, so the board ends as it
     * started only if every makeMove is paired with undoMove.
     */
    public static ArrayList getLegalMoves(final Board board) {
        final ArrayList<Move> pseudoLegalMoves = generateMoves(board, false);

        final ArrayList legalMoves = new ArrayList();

        for (final Move move : pseudoLegalMoves) {
            board.makeMove(move);

            // The king looked up is that of the side opposite board.sideToMove as it stands after
            // makeMove; the move is kept only if sideToMove does not attack that square.
            final Square kingSquare = board.kingSquare(StoneColor.opposite(board.sideToMove));

            if (!MoveRules.isAttacked(board, kingSquare, board.sideToMove))
                legalMoves.add(move);

            // Without the undo, the next candidate would be played on top of this one.
            board.undoMove();
        }


        return legalMoves;
    }

    /**
     * With capturesOnly, quiet moves and castling are left out, but pawn pushes onto the last rank
     * still add their four promotions and pawn captures are always added.
     */
    public static ArrayList generateMoves(final Board board, final boolean capturesOnly) {
        final ArrayList moves = new ArrayList(100);

        for (final Square from : Collections.unmodifiableList(Square.all)) {
            final Piece piece = board.pieceAt(from);
            if (piece == null)
                continue;

            if (piece.color.equals(board.sideToMove)) {
                if (piece instanceof Pawn) {
                    if (board.sideToMove.isWhite()) {
                        final Square square = Square.of(from.file, from.rank.next());

                        if (board.isEmpty(square)) {
                            if (square.rank.equals(Rank.RANK_8)) {
                                moves.add(new Move(from, square, null, Queen.WHITE));

                                moves.add(new Move(from, square, null, Rook.WHITE));

                                moves.add(new Move(from, square, null, Bishop.WHITE));

                                moves.add(new Move(from, square, null, Knight.WHITE));
                            } else if (!capturesOnly) {
                                moves.add(new Move(from, square, null));

                                // The double step is tried only from the start rank and only after
                                // the single-step square proved empty, so a blocked pawn cannot
                                // jump.
                                if (from.rank.equals(Rank.RANK_2)) {
                                    final Square square2 = Square.of(square.file, square.rank.next());

                                    if (board.isEmpty(square2))
                                        moves.add(new Move(from, square2, null));
                                }
                            }
                        }

                        addPawnCaptures(NorthEast.INSTANCE, board, from, moves);

                        addPawnCaptures(NorthWest.INSTANCE, board, from, moves);
                    } else {
                        // Black pawns move toward rank 1, so rank.previous gives the square ahead.
                        final Square square = Square.of(from.file, from.rank.previous());

                        if (board.isEmpty(square)) {
                            if (square.rank.equals(Rank.RANK_1)) {
                                moves.add(new Move(from, square, null, Queen.BLACK));

                                moves.add(new Move(from, square, null, Rook.BLACK));

                                moves.add(new Move(from, square, null, Bishop.BLACK));

                                moves.add(new Move(from, square, null, Knight.BLACK));
                            } else if (!capturesOnly) {
                                moves.add(new Move(from, square, null));

                                if (from.rank.equals(Rank.RANK_7)) {
                                    final Square square2 = Square.of(square.file, square.rank.previous());

                                    if (board.isEmpty(square2))
                                        moves.add(new Move(from, square2, null));
                                }
                            }
                        }

                        addBlackPawnCaptures(SouthWest.INSTANCE, board, from, moves);

                        addBlackPawnCaptures(SouthEast.INSTANCE, board, from, moves);
                    }
                } else if (piece instanceof Knight) {
                    addMovesToTargets(moves, board, from, Collections.unmodifiableList(KnightTargets.bySquare.get(from)), capturesOnly);
                } else if (piece instanceof Bishop) {
                    addSlidingMoves(Collections.unmodifiableList(SlideDirections.bishop), board, from, moves, capturesOnly);
                } else if (piece instanceof Rook) {
                    addSlidingMoves(Collections.unmodifiableList(SlideDirections.rook), board, from, moves, capturesOnly);
                } else if (piece instanceof Queen) {
                    addSlidingMoves(Collections.unmodifiableList(SlideDirections.queen), board, from, moves, capturesOnly);
                } else if (piece instanceof King) {
                    addMovesToTargets(moves, board, from, Collections.unmodifiableList(KingTargets.bySquare.get(from)), capturesOnly);

                    // Castling is added whenever canCastle allows it; the move always runs from
                    // the king's start square to the g or c file of its home rank.
                    if (!capturesOnly) {
                        if (board.sideToMove.isWhite()) {
                            final Square startSquare = Square.of(File2.FILE_E, Rank.RANK_1);

                            if (board.canCastle(CastlingRight.WHITE_KINGSIDE))
                                moves.add(new Move(startSquare, Square.of(File2.FILE_G, Rank.RANK_1), null));

                            if (board.canCastle(CastlingRight.WHITE_QUEENSIDE))
                                moves.add(new Move(startSquare, Square.of(File2.FILE_C, Rank.RANK_1), null));
                        } else {
                            final Square startSquare = Square.of(File2.FILE_E, Rank.RANK_8);

                            if (board.canCastle(CastlingRight.BLACK_KINGSIDE))
                                moves.add(new Move(startSquare, Square.of(File2.FILE_G, Rank.RANK_8), null));

                            if (board.canCastle(CastlingRight.BLACK_QUEENSIDE))
                                moves.add(new Move(startSquare, Square.of(File2.FILE_C, Rank.RANK_8), null));
                        }
                    }
                }

            }
        }


        return moves;
    }

    /**
     * Each direction is walked square by square until the board edge or the first piece. An
     * opposing piece is captured and ends the ray; an own piece ends it with no move. Example: a
     * rook on a1 with its own pawn on a4 gets a2 and a3 on that ray, then stops.
     */
    public static void addSlidingMoves(final List directions, final Board board, final Square from, final ArrayList moves, final boolean capturesOnly) {
        for (final Direction direction : (List<Direction>) directions) {
            // The opposing colour is recomputed for each direction, but it is always the colour
            // opposite the moving piece.
            final StoneColor opp = StoneColor.opposite(board.pieceAt(from).color);
            Square to = direction.step(from);
            while (to != null) {
                final Piece piece = board.pieceAt(to);
                if ((piece == null && !capturesOnly) || (piece != null && piece.color.equals(opp)))
                    moves.add(new Move(from, to, piece));

                if (piece != null)
                    break;

                to = direction.step(to);
            }

        }
    }

    /**
     * Handles one diagonal of a white pawn; any piece that is not white counts as capturable.
     */
    public static void addPawnCaptures(final Direction direction, final Board board, final Square from, final ArrayList moves) {
        final Square square = direction.step(from);
        if (square == null)
            return;

        final Piece piece = board.pieceAt(square);
        if (piece != null && !piece.color.isWhite()) {
            // Reaching rank 8 promotes, so one capture becomes four moves.
            if (square.rank.equals(Rank.RANK_8)) {
                moves.add(new Move(from, square, piece, Queen.WHITE));

                moves.add(new Move(from, square, piece, Rook.WHITE));

                moves.add(new Move(from, square, piece, Bishop.WHITE));

                moves.add(new Move(from, square, piece, Knight.WHITE));
            } else
                moves.add(new Move(from, square, piece));
        } else if (square.equals(board.enPassant)) {
            // The pawn taken en passant stands one rank below the target: with enPassant on d6 it
            // is read from d5.
            final Square enPassantTaken = Square.of(board.enPassant.file, board.enPassant.rank.previous());

            moves.add(new Move(from, square, board.pieceAt(enPassantTaken)));
        }
    }

    /**
     * Used for knights and kings, whose reachable squares come from lookup tables by square;
     * squares holding own pieces are skipped.
     */
    public static void addMovesToTargets(final ArrayList moves, final Board board, final Square from, final List targets, final boolean capturesOnly) {
        final StoneColor opp = StoneColor.opposite(board.pieceAt(from).color);

        for (final Square square : (List<Square>) targets) {
            final Piece piece = board.pieceAt(square);
            if ((piece == null && !capturesOnly) || (piece != null && piece.color.equals(opp)))
                moves.add(new Move(from, square, piece));
        }
    }
}
