/*
 * Sends app events to Firebase Analytics and applies an opt-out preference. onCreate must run
 * first: it gets the shared FirebaseAnalytics instance, which is created once under a lock, and
 * sets collection from the stored flag. logEvent and disableAnalytics use that instance. Button
 * presses and screen views go out as select_content with different parameter keys; any other
 * category is sent under its own name with action and label parameters.
 */
package app.ads2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Objects;

import app.core4.AnalyticsTracker;

public final class FirebaseAnalyticsService extends LifecycleAdapter implements AnalyticsTracker {
    public final Activity activity;
    public FirebaseAnalytics firebaseAnalytics;
    public String currentScreen;

    public FirebaseAnalyticsService(Activity activity) {
        this.activity = activity;
    }

    public final void logEvent(String category, String action, String label) {
        try {
            // A null category throws here; the catch below logs it, and no event is sent.
            if (category.equals("ui_button_press")) {
                r9.c_2 parameters = new r9.c_2(26);
                // Null or empty values are left out of the bundle instead of being sent as empty
                // parameters.
                if (action != null && action.length() != 0) {
                    parameters.k("content_type", action);
                }
                if (label != null && label.length() != 0) {
                    parameters.k("item_id", label);
                }
                // The Bundle built up by the parameter builder is read from its field b.
                this.firebaseAnalytics.a.zza("select_content", (Bundle) parameters.b);
                return;
            }
            if (category.equals("screen")) {
                r9.c_2 parameters2 = new r9.c_2(26);
                if (action != null && action.length() != 0) {
                    parameters2.k("screen_name", action);
                }
                if (label != null && label.length() != 0) {
                    parameters2.k("screen_class", label);
                }
                // Screen views are also logged as select_content, with only the parameter keys
                // marking them apart.
                this.firebaseAnalytics.a.zza("select_content", (Bundle) parameters2.b);
                return;
            }
            r9.c_2 parameters3 = new r9.c_2(26);
            if (action != null && action.length() != 0) {
                parameters3.k("action", action);
            }
            if (label != null && label.length() != 0) {
                parameters3.k("label", label);
            }
            this.firebaseAnalytics.a.zza(category, (Bundle) parameters3.b);
        } catch (Exception e) {
            Log.e("Firebase", "Failed to log event", e);
        }
    }

    public final void disableAnalytics() {
        // The opt-out flag is saved before the Firebase calls, so it persists even if those calls
        // throw.
        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit().putBoolean("analytics.opt.out", true).apply();
        try {
            this.firebaseAnalytics.a.zzb("allow_personalized_ads", "false");
            this.firebaseAnalytics.a.zza(Boolean.FALSE);
            this.firebaseAnalytics.a.zzj();
        } catch (Exception e) {
            Log.e("Firebase", "Failed to setup Firebase optIn", e);
        }
    }

    @Override
    public final void onCreate() {
        // Double-checked creation: the inner test stops a second instance when two threads pass
        // the outer one together.
        if (k8.a_2.a == null) {
            synchronized (k8.a_2.b) {
                if (k8.a_2.a == null) {
                    k8.a_2.a = FirebaseAnalytics.getInstance(this.activity.getApplicationContext());
                }
            }
        }
        FirebaseAnalytics instance = k8.a_2.a;
        Objects.requireNonNull(instance);
        this.firebaseAnalytics = instance;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.activity.getApplicationContext());
        try {
            this.firebaseAnalytics.a.zzb("allow_personalized_ads", "false");
            // The default is true, so collection stays off unless the flag was stored as false; a
            // fresh install with no flag gives collectionEnabled false.
            boolean collectionEnabled = !preferences.getBoolean("analytics.opt.out", true);
            this.firebaseAnalytics.a.zza(Boolean.valueOf(collectionEnabled));
        } catch (Exception e) {
            Log.e("Firebase", "Failed to setup Firebase", e);
        }
    }
}
