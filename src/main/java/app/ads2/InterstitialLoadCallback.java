/*
 * On a successful interstitial load, attaches the close callback and stores the ad, where
 * AdActionRunnable checks it before loading again.
 */
package app.ads2;

public final class InterstitialLoadCallback extends c5.b_2 {
    public final AdMobService service;

    public InterstitialLoadCallback(AdMobService adMobService) {
        this.service = adMobService;
    }

    @Override
    public final void b(Object obj) {
        c5.a_2 interstitialAd = (c5.a_2) obj;
        AdMobService adMobService = this.service;
        interstitialAd.setFullScreenContentCallback(new InterstitialCloseCallback(adMobService));
        adMobService.interstitial = interstitialAd;
    }
}
