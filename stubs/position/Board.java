// Stands for the missing vendored chess engine: the board and its rules of play.
package position;

import java.util.ArrayList;
import java.util.List;

import game.model.StoneColor;
import pieces.Bishop;
import pieces.King;
import pieces.Knight;
import pieces.Pawn;
import pieces.Piece;
import pieces.Queen;
import pieces.Rook;
import squares.File2;
import squares.Rank;
import squares.Square;
import tables.Zobrist;

/**
 * A chess position: pieces, side to move, castling rights, en passant square and clocks, with the history of the
 * moves played on it. hash and pawnHash (Zobrist keys) follow every change.
 */
public final class Board {

    public interface Factory {
        Board create();
    }

    public static final Factory FACTORY = Board::new;

    /** The start position; callers copy it. */
    public static final Board startBoard = new Board();

    static {
        startBoard.setupStartPosition();
    }

    final Piece[] squares = new Piece[64];
    int castling;
    public StoneColor sideToMove = StoneColor.WHITE;
    /** The square a pawn passed over in a double step on the last move, else null. */
    public Square enPassant;
    public int halfMoveClock;
    /** Plies played. */
    public int moveNumber;
    public long hash;
    /** Hash of the pawns alone. */
    public long pawnHash;
    public final List<HistoryEntry> history = new ArrayList<>();

    public Board() {
    }

    public Board copy() {
        Board b = new Board();
        System.arraycopy(squares, 0, b.squares, 0, 64);
        b.castling = castling;
        b.sideToMove = sideToMove;
        b.enPassant = enPassant;
        b.halfMoveClock = halfMoveClock;
        b.moveNumber = moveNumber;
        b.hash = hash;
        b.pawnHash = pawnHash;
        b.history.addAll(history);
        return b;
    }

    public void setupStartPosition() {
        for (Square sq : Square.all) removePiece(sq);
        resetState();
        for (CastlingRight cr : CastlingRight.values()) addCastlingRight(cr);
        halfMoveClock = 0;
        Piece[] white = {Rook.WHITE, Knight.WHITE, Bishop.WHITE, Queen.WHITE, King.WHITE, Bishop.WHITE, Knight.WHITE, Rook.WHITE};
        Piece[] black = {Rook.BLACK, Knight.BLACK, Bishop.BLACK, Queen.BLACK, King.BLACK, Bishop.BLACK, Knight.BLACK, Rook.BLACK};
        for (int f = 0; f < 8; f++) {
            putPiece(Square.of(File2.ALL[f], Rank.RANK_1), white[f]);
            putPiece(Square.of(File2.ALL[f], Rank.RANK_2), Pawn.WHITE);
            putPiece(Square.of(File2.ALL[f], Rank.RANK_7), Pawn.BLACK);
            putPiece(Square.of(File2.ALL[f], Rank.RANK_8), black[f]);
        }
        moveNumber = 0;
        history.clear();
    }

    /** Clears the en passant square and the half-move clock and gives the move to White. */
    public void resetState() {
        setEnPassant(null);
        if (sideToMove != StoneColor.WHITE) switchSide();
        halfMoveClock = 0;
    }

    public Piece pieceAt(Square sq) {
        return squares[sq.index()];
    }

    public boolean isEmpty(Square sq) {
        return squares[sq.index()] == null;
    }

    public void putPiece(Square sq, Piece piece) {
        removePiece(sq);
        squares[sq.index()] = piece;
        toggleKey(piece, sq);
    }

    public void removePiece(Square sq) {
        Piece old = squares[sq.index()];
        if (old == null) return;
        squares[sq.index()] = null;
        toggleKey(old, sq);
    }

    private void toggleKey(Piece piece, Square sq) {
        long key = Zobrist.pieceKey(piece, sq);
        hash ^= key;
        if (piece instanceof Pawn) pawnHash ^= key;
    }

    /** How many of this piece (kind and colour) stand on the board. */
    public int count(Piece piece) {
        int n = 0;
        for (Piece p : squares) if (p == piece) n++;
        return n;
    }

    /** The square of the king of color, or null if it has none. */
    public Square kingSquare(StoneColor color) {
        King king = King.of(color);
        for (int i = 0; i < 64; i++) if (squares[i] == king) return Square.all.get(i);
        return null;
    }

    public boolean isInCheck() {
        Square king = kingSquare(sideToMove);
        return king != null && MoveRules.isAttacked(this, king, StoneColor.opposite(sideToMove));
    }

    public void switchSide() {
        sideToMove = StoneColor.opposite(sideToMove);
        hash ^= Zobrist.sideKey;
    }

    /** A pass, for null-move pruning: the other side moves and the en passant square is gone. */
    public void toggleNullMove() {
        setEnPassant(null);
        switchSide();
    }

    private void setEnPassant(Square sq) {
        if (enPassant != null) hash ^= Zobrist.enPassantKey(enPassant);
        enPassant = sq;
        if (sq != null) hash ^= Zobrist.enPassantKey(sq);
    }

    public boolean hasCastlingRight(CastlingRight cr) {
        return (castling & cr.bit()) != 0;
    }

    public void addCastlingRight(CastlingRight cr) {
        if (!hasCastlingRight(cr)) {
            castling |= cr.bit();
            hash ^= Zobrist.castlingKey(cr);
        }
    }

    public void removeCastlingRight(CastlingRight cr) {
        if (hasCastlingRight(cr)) {
            castling &= ~cr.bit();
            hash ^= Zobrist.castlingKey(cr);
        }
    }

    /**
     * Whether the side may castle this way now: the right is kept, king and rook stand at home, the squares between
     * them are empty, and the king is not in check and crosses no attacked square.
     */
    public boolean canCastle(CastlingRight cr) {
        if (!hasCastlingRight(cr)) return false;
        boolean white = cr == CastlingRight.WHITE_KINGSIDE || cr == CastlingRight.WHITE_QUEENSIDE;
        boolean kingside = cr == CastlingRight.WHITE_KINGSIDE || cr == CastlingRight.BLACK_KINGSIDE;
        StoneColor color = white ? StoneColor.WHITE : StoneColor.BLACK;
        Rank rank = white ? Rank.RANK_1 : Rank.RANK_8;
        if (pieceAt(Square.of(File2.FILE_E, rank)) != King.of(color)) return false;
        if (pieceAt(Square.of(kingside ? File2.FILE_H : File2.FILE_A, rank)) != Rook.of(color)) return false;
        int[] empty = kingside ? new int[]{5, 6} : new int[]{1, 2, 3};
        for (int f : empty) if (!isEmpty(Square.of(File2.ALL[f], rank))) return false;
        StoneColor opp = StoneColor.opposite(color);
        for (int f : kingside ? new int[]{4, 5, 6} : new int[]{4, 3, 2})
            if (MoveRules.isAttacked(this, Square.of(File2.ALL[f], rank), opp)) return false;
        return true;
    }

    /**
     * Plays move: a king going two files castles, a pawn going to the en passant square takes the pawn beside it,
     * a move with a promotion puts that piece on the target square. The move is not checked for legality.
     */
    public void makeMove(Move move) {
        history.add(new HistoryEntry(move, this));
        Piece piece = pieceAt(move.from);
        boolean capture = !isEmpty(move.to);
        if (piece instanceof Pawn && move.to == enPassant && move.from.file != move.to.file) {
            removePiece(Square.of(move.to.file, move.from.rank));
            capture = true;
        }
        removePiece(move.from);
        putPiece(move.to, move.promotion != null ? move.promotion : piece);
        if (piece instanceof King && Math.abs(move.to.file.index - move.from.file.index) == 2) {
            boolean kingside = move.to.file.index > move.from.file.index;
            Square rookFrom = Square.of(kingside ? File2.FILE_H : File2.FILE_A, move.from.rank);
            Square rookTo = Square.of(kingside ? File2.FILE_F : File2.FILE_D, move.from.rank);
            Piece rook = pieceAt(rookFrom);
            removePiece(rookFrom);
            if (rook != null) putPiece(rookTo, rook);
        }
        // A king move ends both rights of its side; a move from or onto a corner ends that corner's right.
        if (piece instanceof King) {
            removeCastlingRight(piece.isWhite() ? CastlingRight.WHITE_KINGSIDE : CastlingRight.BLACK_KINGSIDE);
            removeCastlingRight(piece.isWhite() ? CastlingRight.WHITE_QUEENSIDE : CastlingRight.BLACK_QUEENSIDE);
        }
        for (Square sq : new Square[]{move.from, move.to}) {
            if (sq == Square.of(File2.FILE_H, Rank.RANK_1)) removeCastlingRight(CastlingRight.WHITE_KINGSIDE);
            if (sq == Square.of(File2.FILE_A, Rank.RANK_1)) removeCastlingRight(CastlingRight.WHITE_QUEENSIDE);
            if (sq == Square.of(File2.FILE_H, Rank.RANK_8)) removeCastlingRight(CastlingRight.BLACK_KINGSIDE);
            if (sq == Square.of(File2.FILE_A, Rank.RANK_8)) removeCastlingRight(CastlingRight.BLACK_QUEENSIDE);
        }
        boolean doubleStep = piece instanceof Pawn && Math.abs(move.to.rank.index - move.from.rank.index) == 2;
        setEnPassant(doubleStep ? Square.of(move.from.file, Rank.ALL[(move.from.rank.index + move.to.rank.index) / 2]) : null);
        halfMoveClock = piece instanceof Pawn || capture ? 0 : halfMoveClock + 1;
        moveNumber++;
        switchSide();
    }

    /** Takes back the last move of the history. */
    public void undoMove() {
        HistoryEntry e = history.remove(history.size() - 1);
        System.arraycopy(e.squares, 0, squares, 0, 64);
        hash = e.hash;
        pawnHash = e.pawnHash;
        sideToMove = e.sideToMove;
        enPassant = e.enPassant;
        castling = e.castling;
        halfMoveClock = e.halfMoveClock;
        moveNumber = e.moveNumber;
    }
}
