package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import rules.BackgammonGame;

public final class FirstHouseClickListener extends ClickListener {

    public final BackgammonGameScreen screen;

    public FirstHouseClickListener(BackgammonGameScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void clicked(InputEvent inputevent, float x, float y) {
        // The click sound and the stage call run on every tap. The move is played only on the
        // local turn and only when it is legal.
        this.screen.sounds.playClick();
        this.screen.getStage().Q0(null, null);
        final int dest = ((BackgammonGame) this.screen.world).pathMoves.encode(2);
        if (this.screen.isLocalTurn(((BackgammonGame) this.screen.world).turnMask) && ((BackgammonGame) this.screen.world).isLegal(dest)) {
            this.screen.playMove(dest, true, false);
        }
    }

}
