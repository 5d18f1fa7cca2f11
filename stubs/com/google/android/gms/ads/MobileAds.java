// Stand-in for Google Mobile Ads' MobileAds (SDK start and request configuration): no ad network here.
package com.google.android.gms.ads;

import android.content.Context;

import t4.t_2;

public final class MobileAds {
    public static boolean initialized;
    public static t_2 requestConfiguration;

    private MobileAds() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }

    /** setRequestConfiguration. */
    public static void a(t_2 configuration) {
        requestConfiguration = configuration;
    }
}
