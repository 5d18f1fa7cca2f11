/*
 * Handles taps on the pyramid screen. When input is allowed, it cancels all touch focus, then
 * zooms to the world's target score if that is playable, or clears the zoom listener otherwise.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import app.games.SolvablePuzzleGame;

public final class MoveClickListener extends ClickListener {
    public final PyramidGameScreen screen;

    public MoveClickListener(PyramidGameScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        var screen = this.screen;
        if (!screen.hasFlag(((SolvablePuzzleGame) screen.world).activeMask)) return;

        screen.getStage().cancelTouchFocusExcept(null, null);

        // targetScore is used both for the playability check and as the zoom target.
        if (((SolvablePuzzleGame) screen.world).isPlayable(((SolvablePuzzleGame) screen.world).targetScore))
            screen.setZoomMode(((SolvablePuzzleGame) screen.world).targetScore, true, false);
        else
            screen.setZoomListener(null);

    }
}
