package org.welvidex.fpack.widgets;

import app.game2.GameScreen;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import org.welvidex.bgl.ui.widgets.ModalBackground;

/**
 * Action 0 fades the dialog out, 1 hides it at once, and any other value fades it only when the
 * event is not handled yet.
 */
public final class DialogButtonListener extends ClickListener {
    public final int action;
    public final GameScreen game;
    public final ModalBackground dialog;

    public DialogButtonListener(GameScreen gameScreen, ModalBackground modalBackground, int i) {
        this.action = i;
        this.game = gameScreen;
        this.dialog = modalBackground;
    }

    @Override // com.badlogic.gdx.scenes.scene2d.utils.ClickListener
    public final void clicked(InputEvent event, float x, float y) {
        switch (this.action) {
            case 0:
                // Every closing path calls music.playSystemClick() before hiding the dialog.
                this.game.sounds.playSystemClick();
                this.dialog.hideWithFade();
                return;
            case 1:
                this.game.sounds.playSystemClick();
                this.dialog.hide();
                return;
            default:
                if (!event.isHandled()) {
                    this.game.sounds.playSystemClick();
                    this.dialog.hideWithFade();
                }
                return;
        }
    }
}
