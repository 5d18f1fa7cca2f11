// Stand-in for Firebase Analytics (FirebaseAnalytics and its measurement client `a`): events stay in memory, nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public final class FirebaseAnalytics {
    public final Client a = new Client();

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    /** The measurement client: zza(name, params) logs an event, zzb sets a user property, zza(Boolean) turns collection on or off, zzj resets the data. */
    public static final class Client {
        public final ArrayList<String> events = new ArrayList<>();
        public final HashMap<String, String> userProperties = new HashMap<>();
        public boolean collectionEnabled = true;

        public void zza(String name, Bundle params) {
            if (!collectionEnabled) return;
            events.add(name + " " + params);
            Log.d("FirebaseAnalytics", "Event " + name + " " + params);
        }

        public void zzb(String name, String value) {
            userProperties.put(name, value);
        }

        public void zza(Boolean enabled) {
            collectionEnabled = enabled;
        }

        public void zzj() {
            events.clear();
            userProperties.clear();
        }
    }
}
