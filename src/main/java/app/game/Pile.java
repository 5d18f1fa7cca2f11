/*
 * Encodes a board move into an int and decodes it with FieldSlot's extract, where field 0 is the
 * pawn's position or index, field 1 the target slot, field 2 a whole-pile flag and field 3 the
 * flags. mode selects how field 0 is read: 0 as a packed board position, 1 as a pawn index in
 * board.items, and any other value as a per-position value, with the layout slot number kept above
 * layout.maxBits. clearSlot applies a decoded move to board.
 */
package app.game;

import app.games.ResultNotifier;
import text.Strings;

public class Pile extends FieldSlot
	{
	/**
	 * The board that decoded moves refer to and that clearSlot changes.
	 */
	public final PackedSlotMap board;
	// 0: addressed by board position, 1: addressed by pawn index, 2: value stored per board position
	public int mode;

	public Pile( ResultNotifier notifier, final PackedSlotMap board )
		{
		this( notifier, board, 1, 0 );
		}

	/**
	 * In mode 0, withValue(a, b) goes through withValues3(a, b, 1) and computeValue to
	 * withValues4(a, b, 1, 1).
	 */
	@Override
	public final int withValue( int layoutIndex, int index )
		{
		switch( mode )
			{
		case 0:
			return super.withValues3( layoutIndex, index, 1 );
		case 1:
			return super.withValue( layoutIndex, index );
		default:
			return super.withValue( layoutIndex, index );
			}
		}

	@Override
	public final int withValues3( int layoutIndex, int index, int fieldOwner )
		{
		switch( mode )
			{
		case 0:
			return computeValue( layoutIndex, index, fieldOwner, true );
		case 1:
			return super.withValues3( layoutIndex, index, fieldOwner );
		default:
			return super.withValues3( layoutIndex, index, fieldOwner );
			}
		}

	/**
	 * Applies the encoded move. A set pile flag calls relocate, and a clear one calls move, with
	 * field 1 as the target. The default mode instead writes field 1 of the encoding's own layout
	 * slot as the pawn's value.
	 */
	@Override
	public void clearSlot( int index )
		{
		switch( mode )
			{
		case 0:
			{
			var node = board.getPacked( getPosition( index ) );
			if( hasFlag( index ) )
				{
				board.relocate( node, getTarget( index ), null );
				} else
				{
				board.move( node, getTarget( index ) );
				}
			break;
			}
		case 1:
			{
			var pawn = board.getItem( extract( index, 0 ) );
			if( hasFlag( index ) )
				{
				board.relocate( pawn, getTarget( index ), null );
				} else
				{
				board.move( pawn, getTarget( index ) );
				}
			break;
			}
		default:
			{
			var pawn = board.getPacked( getPosition( index ) );
			// The slot number is read from the bits above maxBits, the same bits encodeFor sets
			// with layoutIndex << maxBits.
			final int targetSlot = (layout.fullMask & index) >> layout.maxBits;
			board.setValue( pawn, layout.slots.get( targetSlot ).extract( index, 1 ) );
			break;
			}
			}
		}

	/**
	 * Shows slot.element => target and Pawn or Pile for mode 0, the pawn number for mode 1, and
	 * the raw hex int for other modes. Flags are included when masks.length / 2 is 4.
	 */
	@Override
	public final String describe( int index )
		{
		switch( mode )
			{
		case 0:
			{
			if( masks.length / 2 == 4 )
				return Strings.format( "[%02d.%02d => %02d %s, Flags: 0x%02x]", board.slotOf( getPosition( index ) ), getPosition( index ) & board.elementMask, getTarget( index ), !hasFlag( index ) ? "Pawn" : "Pile", getFlags( index ) );
			return Strings.format( "[%02d.%02d => %02d %s]", board.slotOf( getPosition( index ) ), getPosition( index ) & board.elementMask, getTarget( index ), !hasFlag( index ) ? "Pawn" : "Pile" );
			}
		case 1:
			{
			String result;
			if( masks.length / 2 == 4 )
				{
				result = String.format( "[Pawn #%02d => %02d %s, Flags: 0x%02x]", extract( index, 0 ), getTarget( index ), !hasFlag( index ) ? "Pawn" : "Pile", getFlags( index ) );
				} else
				{
				result = String.format( "[Pawn #%02d => %02d %s]", extract( index, 0 ), getTarget( index ), !hasFlag( index ) ? "Pawn" : "Pile" );
				}
			return result;
			}
		default:
			return Strings.format( "%08x BoardPawn State", index );
			}
		}

	/**
	 * The fieldOwner passed from withValues3 arrives here as newVal, and the flag becomes 1 or 0.
	 */
	public final int computeValue( int layoutIndex, int index, int newVal, boolean computeFlags )
		{
		switch( mode )
			{
		case 0:
			return withValues4( layoutIndex, index, computeFlags ? 1 : 0, newVal );
		default:
			return withValues4( layoutIndex, index, computeFlags ? 1 : 0, newVal );
			}
		}

	public final int computeBase( int layoutIndex, int index, boolean computeFlags )
		{
		return super.withValues3( layoutIndex, index, computeFlags ? 1 : 0 );
		}

	public final int encodeFor( ChainNode item, int newVal )
		{
		switch( mode )
			{
		case 0:
			return super.withValues3( item.index, newVal, 1 );
		default:
			// Encodes with this codec's slot layout, then ORs layoutIndex in above maxBits so
			// getPosition and clearSlot can find the slot again.
			return layout.slots.get( layoutIndex ).withValue( item.index, newVal ) | (layoutIndex << layout.maxBits);
			}
		}

	public final int computeFor( ChainNode item, int newVal, boolean computeFlags )
		{
		return super.withValues3( item.index, newVal, computeFlags ? 1 : 0 );
		}

	public final int getTarget( int layoutIndex )
		{
		switch( mode )
			{
		case 0:
			return extract( layoutIndex, 1 );
		default:
			return extract( layoutIndex, 1 );
			}
		}

	public final int getFlags( int index )
		{
		switch( mode )
			{
		case 0:
			return extract( index, 3 );
		default:
			return extract( index, 3 );
			}
		}

	/**
	 * Mode 0 looks the pawn up by packed position, and every other mode looks it up by pawn index
	 * in field 0.
	 */
	public final ChainNode getPawn( int index )
		{
		switch( mode )
			{
		case 0:
			return board.getPacked( getPosition( index ) );
		default:
			return board.getItem( extract( index, 0 ) );
			}
		}

	public final int getPosition( int index )
		{
		switch( mode )
			{
		case 0:
			return extract( index, 0 );
		default:
			{
			// Decodes field 0 with the slot layout named by the bits above maxBits, not with this
			// codec's own fields.
			final int targetSlot = (layout.fullMask & index) >> layout.maxBits;
			return layout.slots.get( targetSlot ).extract( index, 0 );
			}
			}
		}

	/**
	 * Reads field 0 as a packed board position in every mode and returns the slot part of it.
	 */
	public final int getOwner( int index )
		{
		final int indexInBoard = extract( index, 0 );
		return board.slotOf( indexInBoard );
		}

	/**
	 * Keeps only the element bits of field 0, the same value describe prints after the dot.
	 */
	public final int getMaskedField( int index )
		{
		final int indexInBoard = extract( index, 0 );
		return indexInBoard & board.elementMask;
		}

	public final boolean hasFlag( int index )
		{
		switch( mode )
			{
		case 0:
			return extract( index, 2 ) != 0;
		default:
			return extract( index, 2 ) != 0;
			}
		}

	/**
	 * Sizes field 0 by board.totalBits, so it can hold any packed board position.
	 */
	public Pile( final BitLayout layout, final PackedSlotMap board, int mode )
		{
		super( layout, board.totalBits, board.slotBits, 1 );
		this.mode = mode;
		this.board = board;
		}

	public Pile( final BitLayout layout, final PackedSlotMap board, int extraBits, int mode )
		{
		// Mode 1 sizes the first field by the number of pawns on the board
		super( layout, mode == 1 ? BitLayout.bitsFor( board.items.size ) : board.totalBits, board.slotBits, 1, extraBits );
		this.mode = mode;
		this.board = board;
		}
	
	/** Same as isActive: a pawn move of this codec. */
	public boolean isMove( int index )
		{
		return isActive( index );
		}

	/** Same as getTarget. */
	public final int targetOf( int index )
		{
		return getTarget( index );
		}

	/** Same as hasFlag: the move carries the pawn with all those stacked on it. */
	public final boolean isFilled( int index )
		{
		return hasFlag( index );
		}

	/** Slot the moved pawn leaves (= getOwner). */
	public final int firstSide( int index )
		{
		return getOwner( index );
		}

	/** Slot the pawn goes to (= getTarget). */
	public final int secondSide( int index )
		{
		return getTarget( index );
		}

	/** Pawns under the moved one in its slot (= getMaskedField). */
	public final int stackSize( int index )
		{
		return getMaskedField( index );
		}

	/** Packed board position of the moved pawn (= getPosition). */
	public final int topIndex( int index )
		{
		return getPosition( index );
		}
}
