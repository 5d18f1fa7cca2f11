/*
 * Configures a race game with per-seat tables for four seats, one or two dice and optional safe
 * spots. After each move, it appends each seat whose finish slot is full to a packed finishing
 * order, and it ends the game once all but one seat have finished.
 */
package app.games;

import app.game.GameSetup;
import app.game.ReadOnlyPawnView;

public final class LudoGame2 extends AbstractStackGame {
	public LudoGame2(GameSetup setup) {
		super(setup, 0, 4, setup.options.getBoolean("two.dice", false) ? 2 : 1, 52,
			new int[] {76, 80, 84, 88},
			new int[] {1, 14, 27, 40},
			new int[] {51, 12, 25, 38},
			new int[] {52, 58, 64, 70},
			setup.options.getBoolean("safe.spots", false) ? new int[] {9, 22, 35, 48} : new int[0]);
	}

	@Override public final void afterPieceMoved() {
		GameSetup setup = this.setup;
		for(int i = 0, n = setup.seats.size; i<n; i++) {
			int home = secondaryTargets[i];
			int destSlot = home+5;
			if(firstLayer.slotSize(destSlot)==slotsPerCell) {
				final int FRAGMENTS_SLOT = 4;
				// Record the seat once in the finishing order, 6 bits per entry
				int count = Integer.bitCount(counters.values[FRAGMENTS_SLOT]), bit = 1<<i;
				boolean recorded = false;
				for(int k=0; k<count; k++) if((counters.values[FRAGMENTS_SLOT]>>(k*6)&0x3f)==bit) {
					recorded = true;
					break;
				}
				if(recorded)
					continue;
				counters.setIfChanged(FRAGMENTS_SLOT, counters.values[FRAGMENTS_SLOT]|bit<<count*6);
				if(++count>=setup.seats.size-1) {
					// endGame receives the mask of the first seat to finish.
					endGame(counters.values[FRAGMENTS_SLOT]&0x3f);
					return;
				}
			}
		}
	}

	@Override public final ReadOnlyPawnView getView() {
		GameSetup setup = this.setup;
		return new ReadOnlyPawnView(this, new LudoGame2(setup));
	}
}
