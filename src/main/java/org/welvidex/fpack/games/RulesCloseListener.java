package org.welvidex.fpack.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import org.welvidex.bgl.ui.widgets.ModalBackground;

/**
 * The rules screen's play button (kind 2 of ClickAndKeyListener): a click sound, then the rules
 * background fades out.
 */
public final class RulesCloseListener extends ClickListener {
    public final GameScreen screen;
    public final ModalBackground background;

    public RulesCloseListener(GameScreen screen, ModalBackground background) {
        this.screen = screen;
        this.background = background;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        screen.params.sounds.playClick();
        background.hideWithFade();
    }
}
