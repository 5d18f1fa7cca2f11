package app.ads2;

import android.media.MediaPlayer;

import org.welvidex.fpack.widgets.InterstitialCallback;

import app.core4.SoundManager;

/**
 * Runs one interstitial step on callback: 0 when the ad is shown, 1 finishes with false, any other
 * value finishes with true.
 */
public final class CallbackRunnable implements Runnable {
    public final int action;
    public final InterstitialCallback callback;

    public CallbackRunnable(InterstitialCallback interstitialCallback, int i) {
        this.action = i;
        this.callback = interstitialCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                // The ad is being shown: stop rendering and pause any playing music.
                InterstitialCallback callback = this.callback;
                callback.shown = true;
                m6.g_2.d_3.s(false);
                SoundManager soundManager = callback.game.services.soundManager;
                MediaPlayer player;
                if (soundManager.currentMusic != null && (player = soundManager.currentMusic.b) != null) {
                    try {
                        // Only music that is actually playing is paused and flagged. An
                        // IllegalStateException from a player in an invalid state skips the pause
                        // as well.
                        if (!player.isPlaying()) {
                            return;
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        return;
                    }
                    soundManager.musicLooping = true;
                    soundManager.currentMusic.a();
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
