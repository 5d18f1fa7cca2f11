// Stand-in for UMP's ConsentInformation: consent is not required on this host, so ads may be requested once the update ran.
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;

import c8.c_2;
import c8.h_2;

public final class zzj {
    public boolean updated;

    public void requestConsentInfoUpdate(Activity activity, h_2 parameters, Runnable onSuccess, c_2 onFailure) {
        updated = true;
        onSuccess.run();
    }

    public boolean canRequestAds() {
        return updated;
    }
}
