/*
 * A Runnable that fades its screen to black. Kind 0 does so only when the screen is a GameScreen;
 * other kinds cast it and call the fade directly.
 */
package app.lobby;

import org.welvidex.fpack.games.GameScreen;
import app.boot.BaseScreen;

public final class ScreenAction implements Runnable {
	public final int kind;
	public final BaseScreen screen;

	public ScreenAction(BaseScreen screen, int kind) {
		this.kind = kind;
		this.screen = screen;
	}

	@Override
	public void run() {
		switch (kind) {
		case 0: {
			if (screen instanceof GameScreen) {
				((GameScreen) screen).fadeToBlack();
			}
			break;
		}
		default: {
			((GameScreen) screen).fadeToBlack();
			break;
		}
		}
	}
}
