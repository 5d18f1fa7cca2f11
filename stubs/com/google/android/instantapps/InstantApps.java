// Stand-in for Google Play Instant's InstantApps (com.google.android.instantapps): asks the platform, and the install prompt opens the given page.
package com.google.android.instantapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class InstantApps {
    private InstantApps() {
    }

    public static boolean isInstantApp(Context context) {
        return context.getPackageManager().isInstantApp();
    }

    /** The install prompt: shows the page of the installable app. */
    public static void a(Activity activity, Intent postInstallIntent) {
        activity.startActivity(postInstallIntent);
    }
}
