/*
 * Checks that an interstitial close callback called twice runs the pending step's proceed once,
 * with adShown true, clears the service's pending callback and clears the sound manager's ad-pause
 * flag. Gdx.app becomes a proxy that runs posted runnables inline, so every effect lands before
 * the asserts.
 */
package app.ads2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.welvidex.fpack.widgets.InterstitialCallback;

import java.lang.reflect.Proxy;

import app.core4.SoundManager;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class InterstitialCloseTest {

    @Test
    public void closingTheAdFinishesThePendingStepOnceAndResumesTheMusic() {
        // Gdx.app runs posted runnables at once, as the render thread would.
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class[]{Application.class},
                (proxy, method, args) -> {
                    // Every other Application method does nothing and returns null, so only
                    // posting has a behaviour here.
                    if (method.getName().equals("postRunnable")) ((Runnable) args[0]).run();
                    return null;
                });
        SoundManager music = new SoundManager() {
            @Override
            public void playSystemClick() {
            }
        };
        // The music was paused for the ad (CallbackRunnable kind 0).
        music.musicPausedByAd = true;
        // calls[0] counts proceed calls and calls[1] those with adShown true; an array lets the
        // anonymous class change them.
        final int[] calls = new int[2];
        InterstitialCallback step = new InterstitialCallback(music) {
            @Override
            public void proceed(boolean adShown) {
                calls[0]++;
                if (adShown) calls[1]++;
            }
        };
        AdMobService ads = new AdMobService(null, null, "banner", "interstitial");
        ads.pendingCallback = step;
        InterstitialCloseCallback close = new InterstitialCloseCallback(ads);

        // The second call is a repeated close; the asserts expect it to change nothing.
        close.a();
        close.a();

        assertNull(ads.pendingCallback);
        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);
        assertFalse(music.musicPausedByAd);
    }
}
