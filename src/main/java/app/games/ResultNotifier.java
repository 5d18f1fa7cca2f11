package app.games;

import app.game.BitLayout;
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
			// Kind 0 serves GridGame, 1 YahtzeeLogic and 2 PawnGroup; each marks its owner's moves
			// for a rebuild.
			case 0:
			{
				// The slot is cleared before the refresh so the refresh sees it empty.
				super.clearSlotAt(slot);
				owner.setDirty(false);
			} break;
			case 1:
			{
				super.clearSlotAt(slot);
				owner.setDirty(false);
			} break;
			default:
			{
				super.clearSlotAt(slot);
				owner.setDirty(false);
			} break;
		}
	}

	/** The turn passed to seat: the owner's moves are rebuilt. */
	public void update(int seat) {
		owner.setDirty(false);
	}
}
