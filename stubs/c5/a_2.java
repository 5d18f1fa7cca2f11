// Stand-in for Google Mobile Ads' InterstitialAd: no ad network here, so load never delivers an ad.
package c5;

import android.app.Activity;

import t4.g_2;
import t4.l_2;

public abstract class a_2 {
    public static void load(Activity activity, String adUnitId, g_2 request, b_2 callback) {
    }

    public abstract void setFullScreenContentCallback(l_2 callback);

    public abstract void show(Activity activity);
}
