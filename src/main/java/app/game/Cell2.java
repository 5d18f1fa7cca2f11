package app.game;

/**
 * slot is fixed once built. count starts at zero unless a quota is given.
 */
public abstract class Cell2
	{
	public final int slot;
	/** The pawn's code (card, piece, tile), slot as built; AI views copy it from their source. */
	public int value;
	public int count;
	public Object payload;

	public Cell2( int targetSlot )
		{
		this.slot = targetSlot;
		this.value = targetSlot;
		}

	public Cell2( int targetSlot, int initialQuota )
		{
		this.slot = targetSlot;
		this.value = targetSlot;
		this.count = initialQuota;
		}
	}
