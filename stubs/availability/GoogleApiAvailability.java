// Stand-in for Play services' GoogleApiAvailability (as the sign-in code names it): this host has no Play services.
package availability;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class GoogleApiAvailability {
    public static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public int isGooglePlayServicesAvailable(Context context, int minVersion) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
