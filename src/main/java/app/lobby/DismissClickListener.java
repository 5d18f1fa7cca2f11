/*
 * Closes the piece-set dialog on click: it plays the click sound, then hides the dialog. Both
 * modes do the same thing, except that non-zero modes first reject a null event.
 */
package app.lobby;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.games2.PieceSetChooser;
import app.game2.GameScreen;
import kotlin.jvm.internal.Intrinsics;

public final class DismissClickListener extends ClickListener {
    public final GameScreen context;
    public final PieceSetChooser dialog;
    /**
     * Only tells 0 apart from everything else; any non-zero value takes the default branch.
     */
    public final int mode;

    @Override // com.badlogic.gdx.scenes.scene2d.utils.ClickListener
    public final void clicked(InputEvent event, float x, float y) {
        switch (this.mode) {
            case 0:
                GameScreen gameScreen = this.context;
                gameScreen.sounds.playClick();
                this.dialog.hide();
                return;
            default:
                // Throws NullPointerException on a null event, before any sound is played or the
                // dialog is hidden.
                Intrinsics.checkNotNullParameter(event, "event");
                this.context.sounds.playClick();
                this.dialog.hide();
                return;
        }
    }

    public DismissClickListener(GameScreen gameScreen, PieceSetChooser dialog, int i) {
        this.mode = i;
        this.context = gameScreen;
        this.dialog = dialog;
    }
}
