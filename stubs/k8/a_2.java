// Stand-in for Firebase Analytics' process-wide instance holder (the FirebaseAnalytics singleton and its lock).
package k8;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class a_2 {
    public static volatile FirebaseAnalytics a;
    public static final Object b = new Object();

    private a_2() {
    }
}
