package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import app.core4.ListState;
import app.core4.SoundManager;

/**
 * Copies the slider value onto the owner and into every SoundManager in owner.soundManagers.
 */
public final class SliderChangeListener extends ChangeListener {
    // Mode 0 updates the music volume, any other mode the sound volume.
    public final int mode;
    public final ListState owner;
    public final Slider slider;

    public SliderChangeListener(ListState owner, Slider slider, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.slider = slider;
    }

    @Override
    public final void changed(ChangeListener.ChangeEvent event, Actor target) {
        int i = this.mode;
        int i2 = 0;
        Slider slider = this.slider;
        ListState owner = this.owner;
        switch (i) {
            case 0:
                float value = slider.getValue();
                // The value is stored on the owner even when soundManagers is null.
                owner.musicVolume = value;
                // With null soundManagers only the owner field changes.
                if (owner.soundManagers != null) {
                    while (true) {
                        Array array = owner.soundManagers;
                        if (i2 < array.size) {
                            ((SoundManager) array.get(i2)).setMusicVolume(value);
                            i2++;
                        } else {
                            return;
                        }
                    }
                } else {
                    return;
                }
            // Any mode other than 0 lands here.
            default:
                float value2 = slider.getValue();
                owner.soundVolume = value2;
                if (owner.soundManagers != null) {
                    while (true) {
                        Array array2 = owner.soundManagers;
                        if (i2 < array2.size) {
                            ((SoundManager) array2.get(i2)).soundVolume = value2;
                            i2++;
                        } else {
                            return;
                        }
                    }
                } else {
                    return;
                }
        }
    }
}
