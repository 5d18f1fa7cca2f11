/*
 * Breaks a composite action's list of moves into runs that share a rotation flag, and clears one
 * layout entry per run. Each entry is computed from the run's first actor, its last target and its
 * rotation.
 */
package app.games;

import app.game.CompositeAction;
import com.badlogic.gdx.utils.IntArray;

public final class TrailSegmenter extends CompositeAction {
	public final SixtyFourBoard game;
	public TrailSegmenter(SixtyFourBoard game, ResultNotifier owner) {
		super(owner, 1);
		this.game = game;
	}
	@Override
	public final void clearSlot(int slot) {
		IntArray hits = childrenOf(slot);
		int previousRotation = -1;
		int previousActor = -1;
		int previousTarget = -1;
		for (int i = 0, n = hits.size; i < n; i++) {
			int index = hits.get(i);
			int actor = game.slotView.getPosition(index);
			int target = game.slotView.getTarget(index);
			int rotation = game.slotView.getFlags(index);
			if (i == 0) {
				previousRotation = rotation;
				previousActor = actor;
			}
			// a change of rotation closes the current segment
			if (previousRotation != rotation) {
				// Rotations a, a, b clear entries for hit 0's actor to hit 1's target under a, and
				// then for hit 2's actor to hit 2's target under b.
				layout.clearSlotAt(game.slotView.computeValue(previousActor, previousTarget, previousRotation, false));
				previousRotation = rotation;
				previousActor = actor;
			}
			if (i == hits.size - 1) {
				// The final hit closes the run that is still open; an empty list clears nothing.
				layout.clearSlotAt(game.slotView.computeValue(previousActor, target, previousRotation, false));
			}
			previousTarget = target;
		}
	}
}
