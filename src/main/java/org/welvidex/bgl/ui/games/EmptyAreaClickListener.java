package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class EmptyAreaClickListener extends ClickListener {

    public final PickGameView owner;

    public EmptyAreaClickListener(PickGameView owner) {
        this.owner = owner;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        final PickGameView cw = owner;
        // The picked piece and its highlight are cleared only on the local turn, when a piece is
        // picked, and when the event's e flag is false.
        if (cw.hasFlag(((rules.PickGame) cw.model).turn) && !event.isHandled() && cw.picked != null) {
            cw.picked = null;
            cw.highlighter.reset();
        }
    }

}
