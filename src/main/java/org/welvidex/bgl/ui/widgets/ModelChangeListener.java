package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import app.core4.AssetRequest;
import app.game.ChainNode;
import app.game.PawnListener;

public final class ModelChangeListener implements PawnListener {
	public final AbstractCardBoard model;
	public final AssetRequest source;
	public final AssetRequest target;

	public ModelChangeListener(AbstractCardBoard model, AssetRequest source, AssetRequest target) {
		this.model = model;
		this.source = source;
		this.target = target;
	}


	@Override
	public void onPawnEvent(final ChainNode pawn, int slot, int id, Object key) {
		// Each flag bit is set once per frame (act clears renderCount), so repeated events in a frame
		// play a single flip sound or schedule a single move sound rather than one per event.
		if (id != pawn.value) {
			if ((model.renderCount & 0x20000) == 0) {
				model.renderCount |= 0x20000;
				model.soundManager.playSound(target);
			}
		} else if (slot != pawn.index) {
			//Schedule the move sound after 100ms
			if ((model.renderCount & 0x10000) == 0) {
				model.renderCount |= 0x10000;
				model.addAction(Actions.delay(0.1f, model.soundManager.createSoundAction(source)));
			}
		}
	}

}
