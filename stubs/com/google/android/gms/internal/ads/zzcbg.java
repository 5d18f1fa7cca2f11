// Stand-in for the Mobile Ads helper that computes an anchored adaptive banner size for a width in dp.
package com.google.android.gms.internal.ads;

import android.content.Context;

import t4.h_2;

public final class zzcbg {
    private zzcbg() {
    }

    /** The banner size for the width, at the height the caller asks for. */
    public static h_2 zzc(Context context, int widthDp, int height, int orientation) {
        return new h_2(widthDp, height);
    }
}
