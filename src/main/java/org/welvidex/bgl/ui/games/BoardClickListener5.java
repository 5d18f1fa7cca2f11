package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import rules.ZanzibarGame;

public final class BoardClickListener5 extends ClickListener {
    public final ZanzibarWidget owner;

    public BoardClickListener5(ZanzibarWidget zanzibarWidget) {
        this.owner = zanzibarWidget;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        owner.feedback.trigger();
        if (!owner.hasFlag(((ZanzibarGame) owner.world).activeMask))
            return;
        if (((ZanzibarGame) owner.world).canSelect(((ZanzibarGame) owner.world).wasteAction))
            owner.setZoomMode(((ZanzibarGame) owner.world).wasteAction, true, false);
    }
}
