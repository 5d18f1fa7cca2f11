// Stand-in for Google Play services' GoogleApiAvailability: this host has no Play services.
package playservices;

import android.content.Context;

public final class AvailabilityChecker {
    /** ConnectionResult.SERVICE_MISSING. */
    public static final int SERVICE_MISSING = 1;
    public static final AvailabilityChecker instance = new AvailabilityChecker();

    public int isGooglePlayServicesAvailable(Context context, int minVersion) {
        return SERVICE_MISSING;
    }

    /** Nothing the user could install here makes the services appear. */
    public boolean isUserRecoverable(int status) {
        return false;
    }
}
