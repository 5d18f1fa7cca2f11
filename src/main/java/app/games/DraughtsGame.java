/*
 * Runs draughts on a slot layer where a square's index holds its column in the low four bits and
 * its row in bits 4–7; slots 256 and 257 pool each colour's unplaced pieces. applyMove finds a
 * move's final target, crowns a lone piece reaching the far row by stacking a pooled piece on it,
 * then advances. refresh runs IterativeSearch and loads its root moves.
 */
package app.games;

import app.game.ChainNode;
import app.game.CompositeAction;
import app.game.GameSetup;
import app.game.PawnGroup;
import app.game.Pile;
import app.game.ReadOnlyPawnView;
import app.game.SlotGroup;
import com.badlogic.gdx.utils.IntArray;
import util.Random2;

public final class DraughtsGame extends PawnGroup
{
	public final int variant;
	public final CompositeAction moveStack;
	public final SlotGroup slotGroup;
	public final IterativeSearch search;

	public DraughtsGame(final GameSetup gs)
	{
		super(gs, 258, 40, new SlotGroup(2, Random2.create()));

		variant = gs.options.getInt(0, "variant");
		moveStack = new CompositeAction(slotBinder, 64);
		slotGroup = getModule(SlotGroup.class);
		// Build board
		int units = variant == 0 ? 5 : 4; // pieces per row
		int half = units*(units-1)*2;

		// Add pieces
		for (int p = 0; p < half*2; ++p) {
			final int color = p*2/(half*2);
			firstLayer.add(new ChainNode(color*40 + p - color*half), pieceCodes[color]);
		}

		search = new IterativeSearch(this, 0, 0, 0, false);

		for (int line = 0; line < units; ++line)
			for (int ll = 0; ll < units - 1; ++ll) {
				// Takes each pool's top piece; the row parity shifts the column onto the playable
				// square.
				firstLayer.move(firstLayer.slots[pieceCodes[0]], (line*2+(ll&1))+(ll<<4));
				firstLayer.move(firstLayer.slots[pieceCodes[1]], (line*2+((ll+units+1)&1))+((ll+units+1)<<4));
			}
	}

	@Override
	public final ReadOnlyPawnView getView()
	{
		return new ReadOnlyPawnView(this, new DraughtsGame(setup));
	}

	@Override
	public final void applyMove(int moveCode)
	{
		super.applyMove(moveCode);

		// destination square
		final int to;

		if (slotView.isActive(moveCode))
			to = slotView.getTarget(moveCode);
		else {
			IntArray moves = moveStack.childrenOf(moveCode);
			// Only the last step's target matters here.
			moveCode = moves.get(moves.size - 1);
			to = slotView.getTarget(moveCode);
		}

		final int sqi = to >> 4 & 0xf;

		// king promote
		final int rank = variant == 0
				? 10 - 1
				: 8 - 1;
		// Size 1 means an uncrowned piece; White (1) crowns on the top row and Black on row 0,
		// while pieces remain pooled.
		if (firstLayer.slotSize(to) == 1
				&& (activeMask == 1 && sqi == rank
				|| activeMask == 2 && sqi == 0)) {
			int pieceCode = pieceCodes[activeMask - 1];
			if (!firstLayer.isSlotEmpty(pieceCode))
				firstLayer.move(firstLayer.slots[pieceCode], to);

		}

		advance();

		// Nothing changed after advance, so activeMask ^ 3 (1 ↔ 2), the side that just moved,
		// wins.
		if (!hasChanges()) {
			int color = activeMask ^ 3;
			slotGroup.addValue(color - 1, 0, true);
			endGame(color);
		} else
			notifyListeners();
	}

	@Override
	public final Pile createView()
	{
		return new DraughtsMoves(this);
	}

	@Override
	public final int mapIndex(int index)
	{
		if (moveStack.isActive(index)) {
			IntArray moves = moveStack.childrenOf(index);
			// Reports a composite move as one move from its first step's position to its last
			// step's target.
			index = moves != null ? slotView.withValue(slotView.getPosition(moves.first()), slotView.getTarget(moves.peek())) : index;
		}
		return index;
	}

	@Override
	public final void refresh()
	{
		search.run();
		clearChanged();
		search.generateRootMoves(changed);
	}

	public static final int [] pieceCodes = {256, 257};

	public static boolean isPieceCode(int code) { return code == pieceCodes[0] || code == pieceCodes[1]; }
}
