// Stand-in for the Play services version constant that GoogleApiAvailability checks against.
package playservices;

public final class ServiceVersion {
    public static final int MIN_VERSION = 12451000;

    private ServiceVersion() {
    }
}
