// Stand-in for Google's UMP consent SDK entry (UserMessagingPlatform): zzb() = the consent information, zzc() = the consent forms.
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;
import android.content.Context;

import c8.c_2;

public final class zza {
    private static final zzj information = new zzj();

    public static zza zza(Context context) {
        return new zza();
    }

    public zzj zzb() {
        return information;
    }

    public Forms zzc() {
        return new Forms();
    }

    /** No consent form exists here: each form is dismissed at once, without error. */
    public static final class Forms {
        /** Shows the consent form when one is required. */
        public void zzd(Activity activity, c_2 onDismissed) {
            onDismissed.a(null);
        }

        /** Shows the privacy options form. */
        public void zze(Activity activity, c_2 onDismissed) {
            onDismissed.a(null);
        }
    }
}
