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
        if (!owner.hasFlag(((ZanzibarGame) owner.model).activeMask))
            return;
        if (((ZanzibarGame) owner.model).canSelect(((ZanzibarGame) owner.model).wasteAction))
            owner.setZoomMode(((ZanzibarGame) owner.model).wasteAction, true, false);
    }
}
