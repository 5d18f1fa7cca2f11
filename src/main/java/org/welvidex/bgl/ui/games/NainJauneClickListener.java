package org.welvidex.bgl.ui.games;

import app.games.NainJauneGame;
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
        b.sounds.playClick();
        // The offer move runs unless event.c is the offer dialog and event.b is not a
        // ModalBackground.
        if ((event.c != b.offerDialog) ||
            (event.b instanceof ModalBackground)) {
            final NainJauneGame g = (NainJauneGame) b.game;
            if (g.isLegal(g.offerMove)) {
                b.setZoomMode(((NainJauneGame) b.game).offerMove, true, false);
                // The dialog is hidden only after a legal offer move was applied.
                b.offerDialog.hide();
            }
        }
    }
}
