/*
 * Full-screen callback for a loaded interstitial. On close it takes the pending
 * InterstitialCallback, clears it and, if one was pending, hands it to CallbackRunnable with code
 * 2, which calls finish(true).
 */
package app.ads2;

import com.badlogic.gdx.Gdx;

import android.util.Log;

import org.welvidex.fpack.widgets.InterstitialCallback;

public final class InterstitialCloseCallback extends t4.l_2 {
    public final AdMobService service;

    public InterstitialCloseCallback(AdMobService adMobService) {
        this.service = adMobService;
    }

    @Override // t4.l_2
    public final void a() {
        InterstitialCallback pending;
        Log.i("AdMobService", "onAdClosed");
        pending = this.service.pendingCallback;
        // The field is cleared before posting, so a repeated close finds null and posts nothing.
        this.service.pendingCallback = null;
        if (pending != null) {
            // finish(true) is posted through Gdx.app rather than run here.
            Gdx.app.postRunnable(new CallbackRunnable(pending, 2));
        }
    }
}
