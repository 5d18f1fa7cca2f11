/*
 * Click handler for the buttons of a piece-set chooser dialog. Action 0 plays a click, hides the
 * dialog, resets the network manager to offline and fades the lobby modal out. Any other action
 * only plays the click and hides the dialog.
 */
package app.lobby;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.games2.PieceSetChooser;
import org.welvidex.bgl.ui.widgets.ModalBackground;

public final class DialogButtonListener extends ClickListener {
    /**
     * Set from the constructor's int. Only 0 takes the offline-reset path.
     */
    public final int action;
    public final LobbyModal screen;
    public final PieceSetChooser dialog;

    public DialogButtonListener(LobbyModal lobbyScreen, PieceSetChooser dialog, int i) {
        this.action = i;
        this.screen = lobbyScreen;
        this.dialog = dialog;
    }

    @Override // com.badlogic.gdx.scenes.scene2d.utils.ClickListener
    public final void clicked(InputEvent inputEvent, float x, float y) {
        int i = this.action;
        ModalBackground modalBackground = this.dialog;
        LobbyModal lobbyModal = this.screen;
        switch (i) {
            case 0:
                lobbyModal.context.sounds.playClick();
                modalBackground.hide();
                // Runs before hideWithFade, so the reset is requested before the modal starts
                // fading.
                lobbyModal.context.networkManager.resetToOffline();
                lobbyModal.hideWithFade();
                break;
            default:
                lobbyModal.context.sounds.playClick();
                modalBackground.hide();
                break;
        }
    }
}
