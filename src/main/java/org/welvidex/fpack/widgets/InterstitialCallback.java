package org.welvidex.fpack.widgets;

import app.core4.SoundManager;

/**
 * The step of the end-of-game flow that waits on an interstitial ad (AdMobService.pendingCallback):
 * CallbackRunnable marks it shown and pauses the music while the ad is up, then finishes it with
 * true when the ad is closed or false when none was shown. proceed goes on with the flow.
 */
public abstract class InterstitialCallback {
    public final SoundManager music;
    public boolean shown;

    protected InterstitialCallback(SoundManager music) {
        this.music = music;
    }

    /** Resumes the music the ad paused (musicPausedByAd marks it), then goes on with the flow. */
    public void finish(boolean adShown) {
        if (music.musicPausedByAd) {
            music.musicPausedByAd = false;
            if (music.currentMusic != null) music.currentMusic.play();
        }
        proceed(adShown);
    }

    public abstract void proceed(boolean adShown);
}
