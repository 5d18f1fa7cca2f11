/*
 * Drives a two-seat chess game through its move codes. sq turns a square name into a Square, code
 * builds a Move and has the game encode it, and play checks each code with hasChanged before
 * applyMove. The tests then read the board, the firstLayer slots, the state values, the active
 * mask and the stage to check ordinary moves, mate, the computer player, castling, en passant and
 * promotion.
 */
package app.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ai.SearchAi;
import app.game.PlayerRegistry;
import org.junit.Test;
import pieces.Pawn;
import pieces.Piece;
import pieces.Queen;
import position.Move;
import squares.File2;
import squares.Rank;
import squares.Square;

/** Chess as its definition sets it up: move list, end of game, computer player and the special moves. */
public class ChessGameTest {
    private final PlayerRegistry registry = GameTestSupport.registry();

    private static Square sq(String name) {
        // Rank.ALL runs from rank 8 down, so "e2" gives File2.ALL[4] and Rank.ALL[8 - 2], that is
        // Rank.ALL[6].
        return Square.of(File2.ALL[name.charAt(0) - 'a'], Rank.ALL[8 - (name.charAt(1) - '0')]);
    }

    /** The move code of a move in coordinate notation (e7e8q promotes to a queen). */
    private static int code(ChessGame2 game, String move, Piece promotion) {
        // Only the first four characters are read; a promotion piece comes only from the promotion
        // argument.
        return game.encodeMove(new Move(sq(move.substring(0, 2)), sq(move.substring(2, 4)), null, promotion));
    }

    /** Plays the moves, each of which must be listed. */
    private static void play(ChessGame2 game, String... moves) {
        for (String m : moves) {
            int c = code(game, m, null);
            // An unlisted move fails here, with its name, before applyMove is reached.
            assertTrue(m + " is not listed", game.hasChanged(c));
            game.applyMove(c);
        }
    }

    private ChessGame2 newGame() {
        return new ChessGame2(GameTestSupport.humans(new ChessGame(registry), 2));
    }

    @Test
    public void legalMoveIsPlayedAndIllegalOneRefused() {
        ChessGame2 game = newGame();
        // White has 20 opening moves: 16 pawn moves and 4 knight moves.
        assertEquals(20, game.getChanged().size);
        assertFalse(game.hasChanged(code(game, "e2e5", null)));
        assertFalse(game.hasChanged(GameTestSupport.illegalMove(game)));
        play(game, "e2e4");
        assertSame(Pawn.WHITE, game.board.pieceAt(sq("e4")));
        // squareIndex takes a zero-based file and rank, so (4, 1) is e2 and (4, 3) is e4; the pawn
        // on e4 reads as kind 0.
        assertTrue(game.firstLayer.isSlotEmpty(ChessGame2.squareIndex(4, 1)));
        assertEquals(0, ChessGame2.pieceKind(game.firstLayer.slots[ChessGame2.squareIndex(4, 3)].value));
        // The mask holds one bit per seat; after white's move only seat 1, bit value 2, is active.
        assertEquals(2, game.getActiveMask());
        // e4e5 would be a white move while black is to move, so it is not listed.
        assertFalse(game.hasChanged(code(game, "e4e5", null)));
    }

    @Test
    public void foolsMateEndsTheGameForBlack() {
        ChessGame2 game = newGame();
        play(game, "f2f3", "e7e5", "g2g4", "d8h4");
        assertTrue(game.hasStage());
        // The stage holds the bit of seat 1, black, and the mated side has no moves listed.
        assertEquals(2, game.getStage());
        assertEquals(0, game.getChanged().size);
    }

    @Test
    public void computerPlayerReturnsALegalMove() {
        ChessGame def = new ChessGame(registry);
        ChessGame2 game = new ChessGame2(GameTestSupport.allAi(def, 2));
        play(game, "e2e4");
        // Profile index 1 plays seat 1, which is to move after e2e4; reset comes before
        // findBestMove, as in GameTestSupport.playAi.
        SearchAi ai = (SearchAi) def.createAiAction(1, game, 1);
        ai.reset();
        int move = ai.findBestMove();
        assertTrue(game.hasChanged(move));
        game.applyMove(move);
        assertEquals(1, game.getActiveMask());
    }

    @Test
    public void castlingEnPassantAndPromotionUpdateSlotsAndState() {
        ChessGame2 game = newGame();
        play(game, "e2e4", "e7e5", "g1f3", "b8c6", "f1c4", "f8c5", "e1g1");
        // After e1g1 the rook stands on f1, (5, 0), and reads as kind 1, while h1, (7, 0), is
        // empty.
        assertEquals(1, ChessGame2.pieceKind(game.firstLayer.slots[ChessGame2.squareIndex(5, 0)].value));
        assertTrue(game.firstLayer.isSlotEmpty(ChessGame2.squareIndex(7, 0)));
        // The low two bits of state value 0 must be clear once white has castled.
        assertEquals(0, game.state.values[0] & 3);

        game = newGame();
        play(game, "e2e4", "a7a6", "e4e5", "d7d5");
        // After the two-square d7d5 beside the e5 pawn, state value 1 holds d6, squareIndex(3, 5).
        assertEquals(ChessGame2.squareIndex(3, 5), game.state.values[1]);
        play(game, "e5d6");
        // Taking en passant empties d5, (3, 4), where the taken pawn stood, while the capturing
        // pawn lands on d6.
        assertTrue(game.firstLayer.isSlotEmpty(ChessGame2.squareIndex(3, 4)));
        assertEquals(0, ChessGame2.pieceKind(game.firstLayer.slots[ChessGame2.squareIndex(3, 5)].value));

        game = newGame();
        // These moves bring a white pawn to b7 with black's rook still on a8, so b7a8 both
        // captures and promotes.
        play(game, "a2a4", "b7b5", "a4b5", "a7a6", "b5a6", "c8b7", "a6b7", "b8c6");
        int queen = code(game, "b7a8", Queen.WHITE);
        assertTrue(game.hasChanged(queen));
        game.applyMove(queen);
        // a8 is (0, 7); the promoted piece reads as kind 4.
        assertEquals(4, ChessGame2.pieceKind(game.firstLayer.slots[ChessGame2.squareIndex(0, 7)].value));
    }
}
