// Stand-in for the Play services version constant that GoogleApiAvailability checks against.
package availability;

public final class ApiAvailabilityCodes {
    public static final int MIN_VERSION = 12451000;

    private ApiAvailabilityCodes() {
    }
}
