// Stand-in for the window helper bundled with Google's UMP consent SDK: lets the surface draw under the display cutout.
package com.google.android.gms.internal.consent_sdk;

import android.view.WindowManager;

public final class a_2 {
    private a_2() {
    }

    public static void t(WindowManager.LayoutParams attributes) {
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
