package org.welvidex.bgl.ui.games;

import app.games.BearOffSearch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import org.welvidex.bgl.ui.widgets.ModalBackground;

public final class NainJauneClickListener extends ClickListener {

    public final NainJauneBoard view;

    public NainJauneClickListener(NainJauneBoard view) {
        this.view = view;
    }

    @Override
    public final void clicked(InputEvent event, float xx, float yy) {
        final NainJauneBoard b = view;
        // The click sound plays even when no move follows.
        b.soundManager.playClick();
        // The end-of-deal move runs unless event.getListenerActor() is the end-of-deal table and event.getTarget() is not a
        // ModalBackground.
        if ((event.getListenerActor() != b.endOfDealTable) ||
            (event.getTarget() instanceof ModalBackground)) {
            final BearOffSearch g = (BearOffSearch) b.world;
            if (g.isLegal(g.startSlotA)) {
                b.setZoomMode(g.startSlotA, true, false);
                // The table is hidden only after the legal end-of-deal move was applied.
                b.endOfDealTable.hide();
            }
        }
    }
}
