// Stand-in for Google Mobile Ads' AdView (banner): keeps its unit id and size; b(request) = loadAd, and no ad arrives.
package t4;

import android.content.Context;

public final class i_2 extends k_2 {
    public String adUnitId;
    public h_2 adSize;

    public i_2(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(h_2 adSize) {
        this.adSize = adSize;
    }

    public void b(g_2 request) {
        this.request = request;
    }
}
