package app.core4;

/**
 * Usage events of the program; FirebaseAnalyticsService sends them.
 */
public interface AnalyticsTracker {
    void logEvent(String category, String action, String label);

    void disableAnalytics();
}
