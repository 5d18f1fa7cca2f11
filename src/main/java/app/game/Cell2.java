package app.game;

/**
 * slot is fixed once built. count starts at zero unless a quota is given.
 */
public abstract class Cell2
	{
	public final int slot;
	public int count;
	public Object payload;

	public Cell2( int targetSlot )
		{
		this.slot = targetSlot;
		}

	public Cell2( int targetSlot, int initialQuota )
		{
		this.slot = targetSlot;
		this.count = initialQuota;
		}
	}
