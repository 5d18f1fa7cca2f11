/*
 * Runnable for a game screen that picks its action by type: 0 posts a DispatchTask with code 10 to
 * run on a later frame, 1 fades the screen to black, and any other value shows the end dialog with
 * false.
 */
package org.welvidex.fpack.games;

import channel.DispatchTask;
import com.badlogic.gdx.Gdx;

public final class GameRunnable implements Runnable {

    public final GameScreen screen;
    public final int type;

    public GameRunnable(GameScreen gameScreen, int i) {
        this.type = i;
        this.screen = gameScreen;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                Gdx.app.postRunnable(new DispatchTask(this, 10));
                return;
            case 1:
                this.screen.fadeToBlack();
                return;
            default:
                this.screen.showEndDialog(false);
                return;
        }
    }
}
