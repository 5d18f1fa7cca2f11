/*
 * Consent callback that logs any error as a warning, then, with or without an error, starts ads if
 * the stored consent state allows.
 */
package app.ads2;

import android.util.Log;

import com.google.android.gms.internal.consent_sdk.zzj;

import java.util.Arrays;

public final class ConsentUpdateFailureListener implements c8.c_2 {
    public final AdMobService service;

    public ConsentUpdateFailureListener(AdMobService adMobService) {
        this.service = adMobService;
    }

    @Override // c8.c_2
    public final void a(c8.i_2 error) {
        AdMobService service = this.service;
        if (error != null) {
            String str = String.format("%s: %s", Arrays.copyOf(new Object[]{Integer.valueOf(error.a), error.b}, 2));
            Log.w("AdMobService", str);
        }
        // requestConsent sets consentInfo before this listener is created, so the field is
        // non-null here.
        zzj consentInformation = service.consentInfo;
        if (consentInformation.canRequestAds()) {
            service.initializeAds();
        }
    }
}
