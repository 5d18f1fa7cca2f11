package app.games;

import app.game.BitLayout;
import app.game.PawnGroup;
import app.game.SyncState;

/** Bit layout which refreshes its owning game logic once a slot got cleared. */
public final class ResultNotifier extends BitLayout
{
	public final int kind;
	public final SyncState owner;

	public ResultNotifier(SyncState owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public void clearSlotAt(int slot)
	{
		switch (this.kind)
		{
			// Each kind casts owner to a different class; a mismatched owner throws
			// ClassCastException.
			case 0:
			{
				// The slot is cleared before the refresh so the refresh sees it empty.
				super.clearSlotAt(slot);
				((BoardState) owner).refresh(false);
			} break;
			case 1:
			{
				super.clearSlotAt(slot);
				((ScoreGame) owner).refresh(false);
			} break;
			default:
			{
				super.clearSlotAt(slot);
				((PawnGroup) owner).refresh(false);
			} break;
		}
	}
}
