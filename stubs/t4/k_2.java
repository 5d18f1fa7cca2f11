// Stand-in for Google Mobile Ads' BaseAdView: an empty view (a = destroy, c = pause, d = resume).
package t4;

import android.content.Context;
import android.widget.FrameLayout;

public class k_2 extends FrameLayout {
    public g_2 request;

    public k_2(Context context) {
        super(context);
    }

    public void a() {
        request = null;
    }

    public void c() {
    }

    public void d() {
    }
}
