package app.ads2;

import com.badlogic.gdx.Gdx;

import org.welvidex.fpack.widgets.InterstitialCallback;

import app.core4.SoundManager;

/**
 * Runs one interstitial step on callback: 0 when the ad is shown, 1 finishes with false, any other
 * value finishes with true.
 */
public final class CallbackRunnable implements Runnable {
    public final int action;
    public final InterstitialCallback callback;

    public CallbackRunnable(InterstitialCallback interstitialCallback, int action) {
        this.action = action;
        this.callback = interstitialCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                // The ad is being shown: stop rendering and pause any playing music.
                InterstitialCallback callback = this.callback;
                callback.shown = true;
                Gdx.graphics.setContinuousRendering(false);
                SoundManager soundManager = callback.music;
                if (soundManager.currentMusic != null && soundManager.currentMusic.isPlaying()) {
                    // Only music that is actually playing is paused and flagged; a player in an
                    // invalid state counts as not playing.
                    soundManager.musicPausedByAd = true;
                    soundManager.currentMusic.pause();
                }
                return;
            case 1:
                this.callback.finish(false);
                return;
            default:
                this.callback.finish(true);
                return;
        }
    }
}
