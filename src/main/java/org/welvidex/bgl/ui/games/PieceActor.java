package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import games.CornerGame;
import org.welvidex.bgl.ui.widgets.ModalBackground;

public final class PieceActor extends ClickListener {
    public final KingsCornerWidget widget;

    public PieceActor(KingsCornerWidget widget) {
        this.widget = widget;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        var widget = this.widget;
        widget.sounds.click();

        // Clicks on the end-of-deal dialog are ignored unless event.b is a ModalBackground.
        if (event.c == widget.endOfDealDialog && !(event.b instanceof ModalBackground)) {
            return;
        }
        if (!((CornerGame) widget.world).isPlayable(((CornerGame) widget.world).pendingMove)) {
            return;
        }
        // Reached only when pendingMove is playable. It zooms to that move, then hides the dialog.
        widget.setZoomMode(((CornerGame) widget.world).pendingMove, true, false);
        widget.endOfDealDialog.hide();
    }
}
