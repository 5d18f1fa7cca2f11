/*
 * Plays a particle effect at the widget's own position and, once the effect's first emitter passes
 * 90 percent, hands control back to the owning battleship board a single time. The finished flag
 * guards that hand-off: it flushes the board's world, zooms to the pawn with the stored reverse
 * flag only if the world marks that pawn changed, and then clears the selected ship.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.ui.Widget;

public final class AnimatedPegWidget extends Widget {
	public boolean finished = false;
	public final BattleshipBoardWidget owner;
	public final int pawnIndex;
	public final com.badlogic.gdx.graphics.g2d.ParticleEffect animation;
	public final boolean reverse;

	@Override
	public final void act(float d) {
		super.act(d);
		animation.setPosition(getX(), getY());
		animation.update(d);
		// Removal and the release of the effect happen when the animation reports done, whatever the
		// finished flag says.
		if (animation.isComplete()) {
			remove();
			// The widget disposes the effect itself, so it owns the effect passed to the
			// constructor.
			animation.dispose();
		}

		if (!finished) {
			// progress of the first emitter
			com.badlogic.gdx.graphics.g2d.ParticleEmitter emitter = animation.getEmitters().first();
			if (emitter.getPercentComplete() > 0.9F) {
				finished = true;
				owner.world.flush();
				if (owner.world.changed.contains(pawnIndex)) {
					owner.setZoomMode(pawnIndex, reverse, false);
				}

				owner.selectedShip = -1;
			}
		}
	}

	@Override
	public final void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float f) {
		super.draw(batch, f);
		animation.draw(batch);
	}

	public AnimatedPegWidget(BattleshipBoardWidget owner, com.badlogic.gdx.graphics.g2d.ParticleEffect timeline, int pawnIndex, boolean reverse) {
		super();
		this.owner = owner;
		this.animation = timeline;
		this.pawnIndex = pawnIndex;
		this.reverse = reverse;
	}
}
