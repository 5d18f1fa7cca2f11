package org.welvidex.gsm;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.Action;

import app.core4.SoundManager;

/**
 * Plays a loaded sound once, at the manager's volume, when the action runs; done at once.
 */
public class PlaySoundAction extends Action {
    public SoundManager soundManager;
    public String soundName;

    @Override
    public boolean act(float delta) {
        if (soundManager.soundsEnabled && soundManager.assetManager.isLoaded(soundName, Sound.class)) {
            soundManager.assetManager.get(soundName, Sound.class).play(soundManager.soundVolume);
        }
        return true;
    }

    @Override
    public void reset() {
        super.reset();
        soundManager = null;
        soundName = null;
    }
}
