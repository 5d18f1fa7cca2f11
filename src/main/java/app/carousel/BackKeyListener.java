/*
 * Handles the Escape and Android Back keys for a menu screen, and passes every other key to the
 * default listener. On a back press it first lets the screen's background handle it. It then
 * ignores the key while a Dialog or ModalBackground is the topmost stage child, and otherwise
 * finishes the Android activity.
 */
package app.carousel;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.Array;
import org.welvidex.bgl.ui.widgets.ModalBackground;
import app.game2.GameScreen;

public final class BackKeyListener extends InputListener {

	public final MenuScreen owner;

	public BackKeyListener(MenuScreen owner) {
		this.owner = owner;
	}

	@Override
	public final boolean keyDown(InputEvent event, int keycode) {
		switch (keycode) {
			default:
			return super.keyDown(event, keycode);
			case Input.Keys.ESCAPE:
			case Input.Keys.BACK:

					// background is null without Play services.
					if (((GameScreen) owner.params).background != null) ((GameScreen) owner.params).background.handleBack();

					// Only the last root child is checked, because it is the one drawn on top. An
					// open dialog or modal layer therefore blocks exiting, while the background's
					// handleBack has already been called.
					final Array<Actor> children = owner.stage.getRoot().getChildren();
					if (children.size > 0 && children.get(children.size - 1) instanceof Dialog)
						return false;
					else if (children.size > 0 && children.get(children.size - 1) instanceof ModalBackground)
						return false; // modal background, can't exit now
					// The finish is posted to run on the next frame instead of immediately. The
					// cast assumes the Android backend; on any other backend Gdx.app is not an
					// Activity and the cast would throw.
					com.badlogic.gdx.Gdx.app.postRunnable(() -> ((android.app.Activity) com.badlogic.gdx.Gdx.app).finish());
					return true;


		}
	}
}
