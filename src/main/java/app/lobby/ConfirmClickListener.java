/*
 * Two click behaviours for the piece-set dialog, picked by mode when the listener is built. Each
 * click plays the click sound, then hides the dialog, then runs the callback. Mode 0 also resets
 * the network manager to offline before the callback runs.
 */
package app.lobby;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.game2.GameScreen;
import app.games2.PieceSetChooser;

public final class ConfirmClickListener extends ClickListener {
    /**
     * In mode 0 this is run without a null check, so it must be non-null there; other modes treat
     * null as "no action".
     */
    public final Runnable callback;
    public final GameScreen context;
    public final PieceSetChooser dialog;
    public final int mode;

    @Override // com.badlogic.gdx.scenes.scene2d.utils.ClickListener
    public final void clicked(InputEvent event, float x, float y) {
        switch (this.mode) {
            case 0:
                GameScreen gameScreen = this.context;
                gameScreen.sounds.playClick();
                this.dialog.hide();
                // The reset comes after hiding and before the callback, so the callback already
                // sees the offline state.
                gameScreen.networkManager.resetToOffline();
                this.callback.run();
                return;
            default:
                this.context.sounds.playClick();
                this.dialog.hide();
                Runnable callback = this.callback;
                if (callback != null) {
                    callback.run();
                    return;
                }
                return;
        }
    }

    public ConfirmClickListener(GameScreen gameScreen, PieceSetChooser dialog, Runnable runnable, int i) {
        this.mode = i;
        this.context = gameScreen;
        this.dialog = dialog;
        this.callback = runnable;
    }
}
