// Stand-in for Google Play services' GoogleApiAvailability: the services count as present on this host, and the
// sign-in and games stand-ins beside it answer for them (nobody is ever signed in).
package playservices;

import android.content.Context;

public final class AvailabilityChecker {
    /** ConnectionResult.SUCCESS. */
    public static final int SUCCESS = 0;
    public static final AvailabilityChecker instance = new AvailabilityChecker();

    public int isGooglePlayServicesAvailable(Context context, int minVersion) {
        return SUCCESS;
    }

    /** Nothing here is an error the user could recover from. */
    public boolean isUserRecoverable(int status) {
        return false;
    }
}
