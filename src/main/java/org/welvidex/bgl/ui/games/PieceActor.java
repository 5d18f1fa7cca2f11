/*
 * Click listener that plays a click sound on every click. Unless the click lands inside the
 * end-of-deal dialog away from its modal background, it zooms to the world's loseSlot when
 * playable and hides that dialog.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import app.games.ReserveCardPlayer;
import org.welvidex.bgl.ui.widgets.ModalBackground;

public final class PieceActor extends ClickListener {
    public final KingsCornerWidget widget;

    public PieceActor(KingsCornerWidget widget) {
        this.widget = widget;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        var widget = this.widget;
        widget.soundManager.playClick();

        // Clicks on the end-of-deal dialog are ignored unless event.getTarget() is a ModalBackground.
        if (event.getListenerActor() == widget.endOfDealDialog && !(event.getTarget() instanceof ModalBackground)) {
            return;
        }
        // An unplayable loseSlot leaves the dialog open and the zoom unchanged.
        if (!((ReserveCardPlayer) widget.world).isPlayable(((ReserveCardPlayer) widget.world).loseSlot)) {
            return;
        }
        widget.setZoomMode(((ReserveCardPlayer) widget.world).loseSlot, true, false);
        widget.endOfDealDialog.hide();
    }
}
