package app.games;

import app.game.BitLayout;
import app.game.CellUtil;
import app.game.FieldSlot;
import app.game.ObservedIntArray;
import app.game.PawnBuffer;
import app.game.PawnSnapshot;
import app.game.TablePawn;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import text.Strings;

public final class PlayTableMoveSet extends FieldSlot
{
	public final DominoGame board;
	public final PawnBuffer logic;
	public final Array<PawnSnapshot> entries;
	public final Pool<PawnSnapshot> entryPool;

	public PlayTableMoveSet(DominoGame game) {
		super(game.layout, BitLayout.bitsFor(36));
		this.board = game;
		this.logic = game.sprites;
		this.entryPool = new Pool<PawnSnapshot>() {
			@Override
			protected PawnSnapshot newObject() {
				return new PawnSnapshot();
			}
		};
		this.entries = new Array<>();
	}

	@Override
	public void clearSlot(int move)
	{
		final DominoGame board1 = this.board;
		// The player whose turn it is is the lowest set bit of activeMask.
		final int turn = Integer.numberOfTrailingZeros(board1.activeMask);

		final PlayTableMoveSet records1 = board1.helper;
		final TablePawn piece0 = records1.movedPiece(move);
		final PawnSnapshot entry = records1.entries.get(records1.extract(move, 0));
		final int core = entry.flags;
		// The pose is read now: moving the tile lays the hand out again, and its refresh empties entries.
		final float snapX = entry.snapX, snapY = entry.snapY, snapRotation = entry.snapRotation;

		final int cornerCell = board1.slotMap.slotSize(1) + 1;
		final ObservedIntArray boardSlots = board1.slots;
		boardSlots.setIfChanged(cornerCell, core);
		board1.slotMap.move(piece0, 1);

		board1.slotMap.setValue(piece0, 1);

		final int face = piece0.value;
		final int flags = core;
		// A low byte of 0xFF marks the first tile; otherwise bits 8-15 name the open end the tile
		// attaches to.
		if ((flags & 0xFF) != 0xFF)
		{
			final int snapValue = (flags >> 8) & 0xFF;

			for (int i = DominoGame.FIRST_SLOT; i <= DominoGame.LAST_SLOT; i ++)
			{
				// Open-end codes are the face value shifted left by 8, with bit 0 choosing which
				// pip of that face is open.
				final int bitCode = boardSlots.values[i], value = bitCode >> 8;
				final boolean firstValue = (bitCode & 1) == 0;
				final int activePip = CellUtil.pipOf(value, firstValue ? 0 : 1);

				if (value != snapValue) continue;
				if ((face & 0xF) == activePip || CellUtil.secondPip(face) == activePip)
				{
					final boolean value2 = CellUtil.pipOf(face,0) == activePip;
					// The tile replaces the matched end, and its open pip becomes the one it was
					// not attached by.
					final int id = face << 8 | (value2 ? 1 : 0);
					boardSlots.setIfChanged(i, id);
					break;
				}
			}
		}
		/* First tile on the table: both open ends take its faces.
		 */
		else
		{
			int slotIndex = DominoGame.FIRST_SLOT;
			final int first = face << 8;
			boardSlots.setIfChanged(slotIndex, first);
			boardSlots.setIfChanged(slotIndex + 1, first | 1);
		}

		this.logic.placePawn(piece0, snapX, snapY, snapRotation);
		if (board1.variant == 2)
		{
			// Doubles count twice; for example, ends of 3, 2 and a double 5 sum to 15, which
			// scores because it is a multiple of 5.
			int sum = 0;
			for (int i = DominoGame.FIRST_SLOT; i <= DominoGame.LAST_SLOT; i ++)
			{
				final int value = boardSlots.values[i], faceValue = value >> 8;
				if (value == -1) continue;
				final boolean firstValue = (value & 1) == 0;
				final int pip = CellUtil.pipOf(faceValue, firstValue ? 0 : 1);
				if (CellUtil.isDouble(faceValue)) sum += 2 * pip;
				else sum += pip;
			}
			if (sum % 5 == 0) board1.pathfinder.addValue(turn, sum, true);
		}
		// The turn passes on while the hand in slot 2 + turn still holds dominoes.
		if (!board1.slotMap.isSlotEmpty(2 + turn)) board1.advance();
		board1.setDirty(true);
	}

	@Override
	public String describe(int flags)
	{
		final int eIndex = this.extract(flags, 0);
		// An out-of-range index returns a fallback string instead of throwing.
		if ((eIndex >= 0) && eIndex < entries.size)
		{
			final PawnSnapshot entry = this.entries.get(eIndex);
			return Strings.format("Move on table Pawn #%04x to %r, %r with rotation %r [%08x]", entry.id, entry.snapX, entry.snapY, entry.snapRotation, flags);
		}
		return "PlayTableMove: Invalid move #" + eIndex;
	}

	/** Adds the specified move description and returns a move
	 * reference. {@link PawnSnapshot#id} holds the index of the piece to move
	 * in the pawn array of the logic layer.
	 * @param id the piece/pawn to move
	 * @param flags value written into the table slots when the move is played
	 * @param x snap x coordinate
	 * @param y snap y coordinate
	 * @param d the snap rotation
	 * @return an encoded reference for the move just added
	 */
	public int addMove(final TablePawn id, final float x, final float y, final float d, final int flags)
	{
		// The index is taken before the add, so the returned reference points at this entry.
		final int index = this.entries.size;
		final PawnSnapshot entry = this.entryPool.obtain();

		// indexOf compares by identity and yields -1 when the pawn is not in the array.
		entry.id = this.logic.pawns.indexOf(id, true);
		entry.snapX = x;
		entry.snapY = y;
		entry.snapRotation = d;
		entry.flags = flags;
		this.entries.add(entry);
		return getValue(index);
	}

	public TablePawn movedPiece(int move) {
		return logic.pawns.get(entries.get(this.extract(move, 0)).id);
	}

	/** True when move is one of this slot's piece moves (= isActive). */
	public final boolean ownsMove(int move) {
		return isActive(move);
	}

	/** Same as ownsMove. */
	public final boolean isMovable(int move) {
		return isActive(move);
	}
}
