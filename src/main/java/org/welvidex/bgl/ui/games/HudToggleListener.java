package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * The minesweeper HUD's face button (GameActionListener mode 0): a click toggles the board between
 * digging and flagging while the game runs, and the cover is tinted while pressed.
 */
public final class HudToggleListener extends ClickListener {

    public final MinesweeperHud hud;
    public final AbstractExplosionBoard board;
    /** White at alpha 0.25 while pressed and 0.15 when idle. */
    public final Color pressedColor = new Color(1, 1, 1, 0.25f);
    public final Color idleColor = new Color(1, 1, 1, 0.15f);

    public HudToggleListener(MinesweeperHud hud, AbstractExplosionBoard board) {
        this.hud = hud;
        this.board = board;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        board.soundManager.playSound(board.soundClick);
        // The click sound plays either way, but the mode can only be toggled while the game runs.
        if (!board.world.hasStage()) {
            board.paused2 ^= true;
        }
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        // The colour is set after super so that isPressed() reflects this event.
        boolean touchDown = super.touchDown(event, x, y, pointer, button);
        hud.cover.setColor(isPressed() ? pressedColor : idleColor);
        return touchDown;
    }

    @Override
    public void touchDragged(InputEvent event, float x, float y, int pointer) {
        super.touchDragged(event, x, y, pointer);
        hud.cover.setColor(isPressed() ? pressedColor : idleColor);
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        super.touchUp(event, x, y, pointer, button);
        hud.cover.setColor(isPressed() ? pressedColor : idleColor);
    }
}
