/*
 * Runs one of three AdMobService actions chosen by the int code. Code 0 rebuilds the banner, code
 * 1 starts an interstitial load, and any other code calls the consent SDK with a
 * ConsentErrorLogger.
 */
package app.ads2;

import com.google.android.gms.internal.consent_sdk.zza;

import java.util.Objects;

public final class AdActionRunnable implements Runnable {
    public final int action;
    public final AdMobService service;

    public AdActionRunnable(AdMobService adMobService, int action) {
        this.action = action;
        this.service = adMobService;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                this.service.rebuildBanner();
                return;
            case 1:
                // A load starts only while no interstitial is held; InterstitialLoadCallback fills
                // service.interstitial once a load succeeds.
                if (this.service.interstitial == null) {
                    t4.g_2 request = this.service.adRequest;
                    Objects.requireNonNull(request);
                    c5.a_2.load(this.service.activity, this.service.interstitialId, request, new InterstitialLoadCallback(this.service));
                }
                return;
            default:
                zza.zza(this.service.activity).zzc().zze(this.service.activity, new ConsentErrorLogger());
                return;
        }
    }
}
