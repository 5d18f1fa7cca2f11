// Stand-in for Google Mobile Ads' InterstitialAdLoadCallback (b = onAdLoaded).
package c5;

public abstract class b_2 {
    public void b(Object interstitialAd) {
    }
}
