package org.welvidex.bgl.ui.games;

import app.games2.PasseTrappeScreen;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import org.welvidex.bgl.ui.widgets.ModalBackground;

// Counts the label down from 5: first step after 1.25 s, then one every 0.75 s; at zero the dialog closes.
class CountdownAction extends Action {
	public float timeLeft = 0.5F;
	public int count = 5;
	public final PasseTrappeScreen game;
	public final ModalBackground dialog;

	public CountdownAction(PasseTrappeScreen game, ModalBackground dialog) {
		super();
		this.game = game;
		this.dialog = dialog;
	}

	@Override
	public final boolean act(float f) {
		timeLeft = timeLeft - f;
		// The threshold is below zero, so the first step waits 0.5 + 0.75 = 1.25 s; after each
		// reset to zero the wait is 0.75 s.
		if (timeLeft < -0.75F) {
			count = --count;
			if (count == 0) {
				dialog.hide();
				game.setEnabled(false);
				return true;
			}

			((Label) getActor()).setText(Integer.toString(count));
			// Overshoot past the threshold is dropped, so even a long frame advances only one
			// step.
			timeLeft = 0.0F;
		}
		return false;
	}
}
