package app.carousel;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.core4.SoundManager;

import org.welvidex.fpack.widgets.ShaderToggleButton;

/**
 * Flips a toggle with a click sound; added to the toggle and to its label (the toggle kinds of
 * ClickDispatcher and ClickAndKeyListener, un-merged).
 */
public final class ToggleClickListener extends ClickListener {
    public final SoundManager sounds;
    public final ShaderToggleButton toggle;

    public ToggleClickListener(SoundManager sounds, ShaderToggleButton toggle) {
        this.sounds = sounds;
        this.toggle = toggle;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        sounds.playClick();
        toggle.setChecked(!toggle.checked);
    }
}
