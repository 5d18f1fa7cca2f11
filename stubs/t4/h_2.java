// Stand-in for Google Mobile Ads' AdSize: width and height in dp; a(context) is the height in pixels.
package t4;

import android.content.Context;

public final class h_2 {
    /** BANNER (320x50), FLUID and INVALID. */
    public static final h_2 i = new h_2(320, 50);
    public static final h_2 j = new h_2(-3, -4);
    public static final h_2 k = new h_2(0, 0);

    public final int c;
    public final int b;
    /** Set on an adaptive size. */
    public boolean d;

    public h_2(int width, int height) {
        this.c = width;
        this.b = height;
    }

    public int a(Context context) {
        return Math.round(b * context.getResources().getDisplayMetrics().density);
    }
}
