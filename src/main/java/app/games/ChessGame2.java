/*
 * Keeps a chess game in two synchronised forms: a slot layer and a Board. In the slot layer,
 * squares are slot indices 0–63 (rank*8 + file) and pools 64–67 hold off-board pieces; the Board
 * supplies rules, legal moves and end detection. applyMove does the slot side of a move (capture,
 * promotion swap, en passant pawn, castling rook), replays it on the Board, then copies the
 * Board's counters, side, check, castling and en passant into state. refresh turns the Board's
 * legal moves into slot codes through encodeMove. The constructor and load call rebuildBoard so
 * the Board matches the slots again.
 */
package app.games;

import app.chess.MoveGenerator;
import app.chess.ChessRules;
import app.game.ChainNode;
import app.game.GameSetup;
import app.game.ObservedIntArray;
import app.game.PawnGroup;
import app.game.Pile;
import app.game.ReadOnlyPawnView;
import text.Strings;
import position.Board;
import position.CastlingRight;
import position.HistoryEntry;
import position.Move;
import squares.File2;
import squares.Rank;
import squares.Square;
import game.model.StoneColor;
import tables.Caches;
import tables.TableCache;
import tables.Zobrist;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import pieces.Bishop;
import pieces.King;
import pieces.Knight;
import pieces.Pawn;
import pieces.Piece;
import pieces.Queen;
import pieces.Rook;

public final class ChessGame2 extends PawnGroup
{

	/**
	 * Per-colour pools (index 0 White, 1 Black): all 32 pieces start here before placement, and
	 * captured pieces return here.
	 */
	public static final int [] backRowCodes = {64, 65};
	/**
	 * Per-colour pools of spare promotion pieces; a promoted pawn is parked here in exchange.
	 */
	public static final int [] pawnRowCodes = {66, 67};

	public final ObservedIntArray state;
	public final Board board;
	public final DiceRoll moveCodec;

	/**
	 * Bit 4 is the colour: codes 0–15 give 0 (White), 16–31 give 1 (Black).
	 */
	public static int colorIndex(int pieceCode) { return (pieceCode & 16) >> 4; }
	// 0: pawn, 1: rook, 2: knight, 3: bishop, 4: queen, 5: king
	public static int pieceKind(int pieceCode) {
		// Bit 3 clear means pawn (0–7, 16–23); otherwise the low three bits give the kind, e.g. 10
		// → knight, 15 → king, 30 → queen.
		if ((pieceCode & 8) == 0) return 0;
		switch (pieceCode & 7) {
			case 0: case 1: return 1;
			case 2: case 3: return 2;
			case 4: case 5: return 3;
			case 6: return 4;
			case 7: return 5;
			default: return -1;
		}
	}
	public static int rankOf(int sqIndex) { return (sqIndex >> 3) & 7; }
	public static int squareIndex(int file, int rank) { return rank*8 + file; }
	/**
	 * Flips the rank (Rank.ALL[7 - rank]); encodeMove and the en passant sync reverse the same
	 * flip, so all must change together.
	 */
	public static Square square(int file, int rank) { return Square.of(File2.ALL[file], Rank.ALL[7-rank]); }

	public ChessGame2(GameSetup gs)
	{
		// State slots: 0 castling bits, 1 en passant slot or -1, 2 move number, 3 half-move clock,
		// 4 check flag.
		super(gs, 68, 64, new ObservedIntArray(5));
		moveCodec = new DiceRoll(slotBinder);
		state = getModule(ObservedIntArray.class);

		//Add pieces
		for (int i = 0; i < 32; ++i)
			firstLayer.add(new ChainNode(i), backRowCodes[colorIndex(i)]);
		//Add spare pieces for promotion
		for (int c = 0, s = 8; c < 2; ++c, s+=16)
			for (int pi = 0; pi < 4; ++pi) {
				// c = 0 gives codes 8, 10, 12, 14 (rook, knight, bishop, queen); c = 1 gives
				// 24–30. Each code is added eight times.
				for (int p = 0, idx = s+pi*2; p < 8; ++p)
					firstLayer.add(new ChainNode(idx), pawnRowCodes[c]);
			}
		for (int i = 0; i < 8; ++i) {
			placePiece(i, 1, firstLayer.findItem(i));
			placePiece(i, 6, firstLayer.findItem(i | 0x10));
		}

		// White back rank on files 0–7: rook, knight, bishop, queen, king, bishop, knight, rook;
		// Black mirrors it below with codes 16 higher.
		placePiece(0, 0, firstLayer.findItem(8));
		placePiece(1, 0, firstLayer.findItem(10));
		placePiece(2, 0, firstLayer.findItem(12));
		placePiece(3, 0, firstLayer.findItem(14));
		placePiece(4, 0, firstLayer.findItem(15));
		placePiece(5, 0, firstLayer.findItem(13));
		placePiece(6, 0, firstLayer.findItem(11));
		placePiece(7, 0, firstLayer.findItem(9));

		placePiece(0, 7, firstLayer.findItem(24));
		placePiece(1, 7, firstLayer.findItem(26));
		placePiece(2, 7, firstLayer.findItem(28));
		placePiece(3, 7, firstLayer.findItem(30));
		placePiece(4, 7, firstLayer.findItem(31));
		placePiece(5, 7, firstLayer.findItem(29));
		placePiece(6, 7, firstLayer.findItem(27));
		placePiece(7, 7, firstLayer.findItem(25));

		//Initialize state
		state.setIfChanged(0, 0xf); // castling rights
		state.setIfChanged(1, -1); // en passant square
		state.setIfChanged(2, 0);
		state.setIfChanged(3, 0);

		board = Board.FACTORY.create();
		board.setupStartPosition();
		rebuildBoard(board);
	}

	@Override
	public final ReadOnlyPawnView getView()
	{
		return new ReadOnlyPawnView(this, new ChessGame2(setup));
	}

	@Override
	public final void applyMove(int moveCode)
	{
		// Runs first; the code below relies on the mover already sitting in slots[toIdx].
		super.applyMove(moveCode);

		// Field 1 picks the effect: 3 ends with result 0, another nonzero value queues two codes
		// rebuilt from field 0, and 0 only advances and marks the game dirty.
		if (moveCodec.isActive(moveCode)) {
			if (moveCodec.extract(moveCode, 1) == 3) endGame(0); //End
			else if (moveCodec.extract(moveCode, 1) != 0) {
				clearChanged(); dirty = false; addMove(moveCodec.withValue(3, moveCodec.extract(moveCode, 0)));
				addMove(moveCodec.withValue(0, moveCodec.extract(moveCode, 0)));
				advance();
			}
			else { advance(); setDirty(true); }
			return;
		}

		int fromIdx = slotView.getOwner(moveCode);
		int toIdx = slotView.getTarget(moveCode);
		int toRank = rankOf(toIdx);
		ChainNode moveNode = firstLayer.slots[toIdx];
		int color = colorIndex(moveNode.value);
		// The flags carry the promotion kind: 0 none, 1 rook, 2 knight, 3 bishop, 4 queen.
		int ppToken = slotView.getFlags(moveCode);
		int pieceType = pieceKind(moveNode.value);

		Move move;
		Square from = square(fromIdx & 7, rankOf(fromIdx));
		Square to = square(toIdx & 7, rankOf(toIdx));
		Piece promo = null;
		Piece captured = null;

		//Get capture
		if ((firstLayer.slots[toIdx].index & firstLayer.elementMask) > 0) {
			ChainNode tonode = firstLayer.getAt(toIdx, 0);
			firstLayer.move(tonode, backRowCodes[colorIndex(tonode.value)]);
			captured = pieceAt(tonode.value);
		}
		//Get promotion
		if (ppToken > 0 && !promotionDisabled) {
			promo = pieceTable[color][ppToken];
			ChainNode pnode = firstLayer.slots[toIdx];
			firstLayer.move(pnode, pawnRowCodes[colorIndex(pnode.value)]);
			pnode = firstLayer.slots[pawnRowCodes[color]];
			while (pnode != null && pieceKind(pnode.value) != ppToken)
				pnode = pnode.prev;
			firstLayer.move(pnode, toIdx);
		}
		//Enpassant
		if (pieceType == 0 && toIdx == state.values[1]) {
			ChainNode pnode = firstLayer.slots[toIdx + (toRank < 4 ? 8 : -8)];
			firstLayer.move(pnode, backRowCodes[colorIndex(pnode.value)]);
			captured = pieceAt(pnode.value);
		}
		//Castling
		if (pieceType == 5) {
			// A two-file king move is castling: the rook goes from file 7 to 5, or from file 0 to
			// 3.
			if (toIdx == fromIdx + 2)
				firstLayer.moveFirst(squareIndex(7, toRank), squareIndex(5, toRank));
			else if (toIdx == fromIdx - 2)
				firstLayer.moveFirst(squareIndex(0, toRank), squareIndex(3, toRank));
		}

		move = new Move(from, to, captured, promo);
		board.makeMove(move);

		// update state from Board
		state.setIfChanged(3, board.halfMoveClock);
		state.setIfChanged(2, board.moveNumber);
		// activeMask 1 means White to move, 2 means Black.
		activeMask = board.sideToMove == StoneColor.WHITE ? 0x01 : 0x02;
		state.setIfChanged(4, board.isInCheck() ? 1 : 0);
		// Bits: 1 White queenside, 2 White kingside, 4 Black queenside, 8 Black kingside;
		// matchesPosition and rebuildBoard read the same layout.
		int c = 0;
		if (board.hasCastlingRight(CastlingRight.WHITE_QUEENSIDE)) c |= 1;
		if (board.hasCastlingRight(CastlingRight.WHITE_KINGSIDE)) c |= 2;
		if (board.hasCastlingRight(CastlingRight.BLACK_QUEENSIDE)) c |= 4;
		if (board.hasCastlingRight(CastlingRight.BLACK_KINGSIDE)) c |= 8;
		state.setIfChanged(0, c);
		{
			// en passant
			Square ep = board.enPassant;
			int epSqi = ep != null
					? squareIndex(ep.file.index, 7 - ep.rank.index)
					: -1;
			state.setIfChanged(1, epSqi);
		}

		//Game over?
		int gmoveres = ChessRules.classifyState(board);
		// Result 2 favours 3 - activeMask, the side that just moved: with Black to move (2),
		// player 1 is given.
		if (gmoveres == 3) endGame(0);
		else if (gmoveres == 2) endGame(3-activeMask);
		else notifyListeners();
	}

	@Override
	public final void load(int[] record, boolean lazy, boolean publish, boolean event)
	{
		// The lazy, publish and event flags are never passed on, whatever the caller asks. The Board is
		// then re-synced from the loaded slots.
		super.load(record, false, false, false);
		rebuildBoard(board);
		setDirty(true);
	}

	@Override
	public final Pile createView()
	{
		return new Pile(this.slotBinder, firstLayer, 3, 0);
	}

	public final int encodeMove(Move move)
	{
		final int ppType;
		// Reverses square(): a rank index of 6 maps to internal rank 1.
		int fromx = move.from.file.index, fromy = 7 - move.from.rank.index;
		int tox = move.to.file.index, toy = 7 - move.to.rank.index;
		int a = squareIndex(fromx, fromy);
		int b = squareIndex(tox, toy);
		Piece promo = move.promotion;
		// Maps to the pieceKind numbers that applyMove reads from the flags; any other piece
		// encodes as 0.
		if (promo == null) ppType = 0;
		else if (promo instanceof Queen) ppType = 4;
		else if (promo instanceof Rook) ppType = 1;
		else if (promo instanceof Knight) ppType = 2;
		else ppType = promo instanceof Bishop ? 3 : 0;

		return slotView.computeValue(firstLayer.packIndex(a, 0), b, ppType, false);
	}

	public final void placePiece(int x, int y, ChainNode node)
	{
		firstLayer.move(node, squareIndex(x, y));
	}

	public final Piece pieceAt(int i) { return pieceTable[colorIndex(i)][pieceKind(i)]; }

	@Override
	public final void dispose()
	{
		super.dispose();
		// Both are static, so they are cleared for the whole process.
		Caches.instance = null;
		TableCache.instance = null;
	}

	@Override
	public final void refresh()
	{
		Board board = this.board;
		// Outcomes 3, 4 and 5 each add one moveCodec action, with values 3, 2 and 1, before the
		// legal moves.
		int outcome = Strings.ordinalOf(ChessRules.classifyState(board));

		switch (outcome) {
			case 3:
				addMove(moveCodec.withValue(activeMask, 3)); break;
			case 4:
				addMove(moveCodec.withValue(activeMask, 2)); break;
			case 5:
				addMove(moveCodec.withValue(activeMask, 1)); break;
		}

		ArrayList<Move> moves = MoveGenerator.getLegalMoves(board);

		for (Move move : moves)
			addMove(encodeMove(move));
	}

	/**
	 * Indexed [colorIndex][pieceKind]; the column order also fits the ppToken numbers.
	 */
	public final Piece [][] pieceTable = {
			{Pawn.WHITE, Rook.WHITE, Knight.WHITE, Bishop.WHITE, Queen.WHITE, King.WHITE,},
			{Pawn.BLACK, Rook.BLACK, Knight.BLACK, Bishop.BLACK, Queen.BLACK, King.BLACK,},
	};

	public final boolean matchesPosition(Board board)
	{

		//Move counters
		if (state.values[3] != board.halfMoveClock) return false;
		if (state.values[2] != board.moveNumber) return false;

		//Color
		int myColor = Integer.numberOfTrailingZeros(activeMask);
		// currentPlayer 1 maps to 0 (White) and 2 to 1 (Black).
		StoneColor side = myColor == 0
				? StoneColor.WHITE
				: StoneColor.BLACK;
		if (side != board.sideToMove) return false;

		//Board
		for (int y = 0; y < 8; ++y)
			for (int x = 0; x < 8; ++x) {
				int idx = squareIndex(x, y);
				Piece piece = board.pieceAt(square(x, y));
				// An empty slot needs an empty square; otherwise the top code's piece must equal
				// the Board's.
				if (firstLayer.isSlotEmpty(idx)) {
					if (piece != null)
						return false;
					continue;
				}
				else if (!pieceAt(firstLayer.slots[idx].value).equals(piece))
					return false;
			}

		//Castling
		int castling = state.values[0];
		// Fails when a bit and the Board's right disagree in either direction.
		if (((castling & 1) == 0) == board.hasCastlingRight(CastlingRight.WHITE_QUEENSIDE)) return false;
		if (((castling & 2) == 0) == board.hasCastlingRight(CastlingRight.WHITE_KINGSIDE)) return false;
		if (((castling & 4) == 0) == board.hasCastlingRight(CastlingRight.BLACK_QUEENSIDE)) return false;
		if (((castling & 8) == 0) == board.hasCastlingRight(CastlingRight.BLACK_KINGSIDE)) return false;

		//Enpassant
		int epidx = state.values[1];
		if (epidx == -1) {
			if (board.enPassant != null) return false;
		} else if (!square(epidx & 7, rankOf(epidx)).equals(board.enPassant)) return false;

		return true;
	}

	/**
	 * Tries the exact position, the other side to move, one move back and each legal move ahead,
	 * all of which keep the Board's history. Each failed try is undone before the next, and only
	 * then does the Board get a full rebuild.
	 */
	public final void rebuildBoard(Board board)
	{
		//Phase 0
		if (matchesPosition(board)) return;

		//Phase 1
		board.switchSide(); //try the other side to move
		if (matchesPosition(board)) return;

		//Phase 2
		board.switchSide(); //restore the side to move
		// The last move is read before undoMove so it can be replayed.
		List<HistoryEntry> history = Collections.unmodifiableList(board.history); //board's history
		Move m = null;
		if (history.size() > 0) {
			m = history.get(history.size() - 1).move; //last move
			board.undoMove(); //undo last move
			if (matchesPosition(board)) return;
			board.makeMove(m);
		}

		//Phase 3, compute all moves and try them
		ArrayList<Move> moves = MoveGenerator.getLegalMoves(board);
		for (Move move : moves) {
			board.makeMove(move);
			if (matchesPosition(board)) return;
			board.undoMove();
		}

		//Phase 4, full teardown
		//Remove Pieces
		for (Square s : Collections.unmodifiableList(Square.all))
			board.removePiece(s);
		// Nothing matched, so the Board is rebuilt from the slots and state and loses its history.
		board.resetState();

		//Disable castling
		for (CastlingRight cr : EnumSet.allOf(CastlingRight.class))
			board.removeCastlingRight(cr);

		//Move number and history
		board.moveNumber = 0;
		board.history.clear();

		//Pieces
		for (int y = 0; y < 8; ++y)
			for (int x = 0; x < 8; ++x) {
				int idx = squareIndex(x, y);

				//Set pieces
				if (firstLayer.isSlotEmpty(idx)) continue;
				board.putPiece(square(x, y),
						pieceAt(firstLayer.slots[idx].value));
			}

		//Colors
		if ((activeMask == 1 ? StoneColor.WHITE : StoneColor.BLACK) != board.sideToMove)
			board.switchSide();

		//Castling
		int castling = state.values[0];
		if (castling != 0) {
			if ((castling & 1) != 0) board.addCastlingRight(CastlingRight.WHITE_QUEENSIDE);
			if ((castling & 2) != 0) board.addCastlingRight(CastlingRight.WHITE_KINGSIDE);
			if ((castling & 4) != 0) board.addCastlingRight(CastlingRight.BLACK_QUEENSIDE);
			if ((castling & 8) != 0) board.addCastlingRight(CastlingRight.BLACK_KINGSIDE);
		}

		//Enpassant
		int epidx = state.values[1];
		if (epidx != -1)
		{
			board.enPassant = square(epidx & 7, rankOf(epidx));
			// enPassant is set directly, so its Zobrist key is folded into the hash by hand.
			board.hash ^= Zobrist.enPassantKey(board.enPassant);
		}

		//Clocks
		board.halfMoveClock = state.values[3];
		// Coming last, these override the moveNumber reset above.
		board.moveNumber = state.values[2];
	}

	/**
	 * When true, the pawn stays on the promotion square and the Board gets no promotion piece.
	 */
	public boolean promotionDisabled = false;


}
