/*
 * Plays sound effects and a single looping music track through a libGDX AssetManager, honouring
 * on/off switches and volumes. Effects play only if their asset is already loaded, and nothing
 * here loads them. playMusic loads the current music path synchronously and starts it. The setters
 * apply changes to the running track at once. assetManager has to be assigned before any play
 * method that uses it.
 */
package app.core4;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import org.welvidex.gsm.PlaySoundAction;

import com.badlogic.gdx.Gdx;

public abstract class SoundManager {
    public AssetManager assetManager = null;

    public boolean soundsEnabled = true;
    /**
     * Both volumes start at 0, so nothing is audible until they are set.
     */
    public float soundVolume = 0;
    public Music currentMusic;
    public boolean musicPausedByAd;
    public String musicPath;
    public boolean musicEnabled = true;
    public Sound clickSound;
    public float musicVolume = 0;

    public abstract void playSystemClick();

    public final void setMusicEnabled(boolean enabled) {
        // Setting the current value again does nothing, so a track is not restarted or paused
        // twice.
        if (this.musicEnabled == enabled) return;
        this.musicEnabled = enabled;
        if (enabled && this.musicPath != null) {
            // The first enable with a path loads and starts the track; later enables resume the
            // paused one.
            if (this.currentMusic == null) {
                this.playMusic();
            } else {
                this.currentMusic.play();
            }
        }
        if (!enabled && this.currentMusic != null) {
            // Pausing keeps the position, so turning music back on resumes where it stopped.
            this.currentMusic.pause();
        }
    }
    public final void setMusicVolume(float volume) {
        // Only a changed value is stored, and the running track, if any, gets the new volume at
        // once.
        if (this.musicVolume == volume) return;
        this.musicVolume = volume;
        if (this.currentMusic != null) {
            this.currentMusic.setVolume(volume);
        }
    }

    public final void playSound(AssetRequest assetName) {
        if (this.soundsEnabled) {
            // Sounds not yet loaded are skipped without a message.
            if (this.assetManager.isLoaded(assetName.fileName, assetName.type)) {
                Gdx.app.debug("SoundManager", "Playing sound : " + assetName.fileName);
                ((Sound) assetName.get(this.assetManager)).play(this.soundVolume);
            }
        }
    }

    /** The click of a button or a board cell; silent until the click sound is set. */
    public final void playClick() {
        if (this.soundsEnabled && this.clickSound != null) {
            this.clickSound.play(this.soundVolume);
        }
    }

    /**
     * The scale multiplies the base volume: with a volume of 0.8 and a scale of 0.5, the sound
     * plays at 0.4.
     */
    public final void playSoundScaled(AssetRequest assetName, float scale) {
        if (this.soundsEnabled) {
            if (this.assetManager.isLoaded(assetName.fileName, assetName.type)) {
                Gdx.app.debug("SoundManager", "Playing sound : " + assetName.fileName);
                ((Sound) assetName.get(this.assetManager)).play(this.soundVolume * scale);
            }
        }
    }
    public final PlaySoundAction createSoundAction(AssetRequest assetName) {
        String fileName = assetName.fileName;
        // Actions.action takes the instance from libGDX's pool; it carries only this manager and
        // the file name, not the type.
        PlaySoundAction action = Actions.action(PlaySoundAction.class);
        action.soundManager = this;
        action.soundName = fileName;
        return action;
    }

    public final void playMusic() {
        Gdx.app.debug("SoundManager", "Loading and playing music : " + this.musicPath);
        // Queuing locks the manager, as AssetRequest does, and finishLoading then blocks until
        // every queued asset is loaded.
        synchronized (this.assetManager) {
            this.assetManager.load(this.musicPath, Music.class, null);
        }
        this.assetManager.finishLoading();
        this.currentMusic = this.assetManager.get(this.musicPath, Music.class);
        this.currentMusic.setVolume(this.musicVolume);
        this.currentMusic.setLooping(true);
        this.currentMusic.play();
    }
}
