package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import app.games.MinesweeperGame2;

public final class DeselectClickListener extends ClickListener {

    public final AbstractExplosionBoard board;

    public DeselectClickListener(AbstractExplosionBoard board) {
        this.board = board;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        var board = this.board;
        // The zoom listener is cleared only with the game's playerMask flag and event.isHandled() false.
        if (board.hasFlag(((MinesweeperGame2) board.world).activeMask) && !event.isHandled())
            board.setZoomListener(null);
    }
}
