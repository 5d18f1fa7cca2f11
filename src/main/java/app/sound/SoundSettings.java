/*
 * Builds a table of two rows, each a label and a slider. Each slider starts at the volume stored
 * in the screen's ListState and passes later moves to a SliderChangeListener on that same state,
 * so the stored values are read only once, when create runs.
 */
package app.sound;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.core4.ListState;
import app.font.PixelSnapLabel;
import app.game2.GameScreen;

import org.welvidex.fpack.widgets.SliderChangeListener;

/** The sound tab of the settings panels (menu and game): music and sound volume sliders. */
public final class SoundSettings {
    private SoundSettings() {
    }

    public static Actor create(GameScreen context) {
        ListState sound = context.soundSettings;
        Table table = new Table(context.skin);
        // Padding set here applies to every cell added afterwards.
        table.defaults().pad(5);
        // mode 0 sets the music volume, mode 1 the sound volume
        table.add(new PixelSnapLabel(context.strings.get("music.volume"), context.skin)).left();
        // expandX and fillX give the slider the width the label leaves, and row() ends the row.
        table.add(slider(context, sound, sound.musicVolume, 0)).expandX().fillX().row();
        table.add(new PixelSnapLabel(context.strings.get("sound.volume"), context.skin)).left();
        table.add(slider(context, sound, sound.soundVolume, 1)).expandX().fillX().row();
        return table;
    }

    private static Slider slider(GameScreen context, ListState sound, float value, int mode) {
        // Runs 0 to 1 in steps of 0.05, horizontal, in the skin's "android" style: 21 positions.
        Slider slider = new Slider(0, 1, 0.05f, false, context.skin, "android");
        // The value is set before the listener is attached, so the change event that setValue
        // fires is not written back.
        slider.setValue(value);
        slider.addListener(new SliderChangeListener(sound, slider, mode));
        return slider;
    }
}
