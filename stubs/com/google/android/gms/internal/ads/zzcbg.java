// Stand-in for the Mobile Ads helper that computes an anchored adaptive banner size for a width in dp.
package com.google.android.gms.internal.ads;

import android.content.Context;

import t4.h_2;

public final class zzcbg {
    private zzcbg() {
    }

    /** The adaptive size for the width: a height of about 15% of it, between 50 and 90 dp. */
    public static h_2 zzc(Context context, int widthDp, int minHeight, int orientation) {
        return new h_2(widthDp, Math.max(minHeight, Math.min(90, Math.round(widthDp * 0.15f))));
    }
}
