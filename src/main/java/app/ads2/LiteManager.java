/*
 * Records whether the full version is unlocked on this device. The constructor builds a device
 * key: the uppercase hex MD5 of the joined Build fields, or the text lite_key when MD5 is
 * unavailable. isFullVersion reads from default shared preferences whether that key exists and
 * caches the answer. setFullVersion sets the cache and stores or removes the key. The four other
 * query methods all return isFullVersion.
 */
package app.ads2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import android.preference.PreferenceManager;

import java.nio.charset.StandardCharsets;

/**
 * Treats the full version as unlocked when deviceKey is present in the default shared
 * preferences.
 */
public final class LiteManager {

    public final String deviceKey;

    /**
     * Stays true until a preferences read succeeds; while true, each isFullVersion call reads
     * storage again.
     */
    public boolean stateUnknown;

    public boolean fullState;

    public final Context context;

    public LiteManager(final Context context) {
        this.context = context;
        stateUnknown = true;

        final StringBuilder hashID = new StringBuilder();
        try {
            final String id = Build.BOARD +
                    Build.BRAND +
                    Build.DEVICE +
                    Build.DISPLAY +
                    Build.HOST +
                    Build.ID +
                    Build.MANUFACTURER +
                    Build.MODEL +
                    Build.PRODUCT +
                    Build.TAGS +
                    Build.TYPE +
                    Build.USER;
            final byte[] data = id.getBytes(StandardCharsets.UTF_8);
            final MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(data, 0, data.length);
            final byte[] digest = m.digest();
            for (final byte datum : digest) {
                // %02X always prints two hex digits per byte, with negative bytes shown unsigned,
                // so the 16-byte digest gives a 32-character key.
                hashID.append(String.format("%02X", datum));
            }
        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
            hashID.append("lite_key");
        }

        deviceKey = hashID.toString();
    }

    public final boolean isFullVersion() {
        if (stateUnknown) {
            try {
                // Only the key's presence counts, not its stored boolean; setFullVersion removes
                // the key on false so the two agree.
                fullState = PreferenceManager.getDefaultSharedPreferences(context).contains(deviceKey);
                stateUnknown = false;
                Log.d("LiteManager", "Lite manager initialized (Full state is '" + fullState + "').");
            } catch (final Exception e) {
                // After a failure stateUnknown stays true, so the next call retries; this call
                // returns the current fullState, false unless set.
                Log.e("LiteManager", "Exception while retrieving full state", e);
            }
        }
        return fullState;
    }

    /** The full version unlocks the locked games and skins, removes the ads and hides the upgrade badges. */
    public final boolean isUnlocked() {
        return isFullVersion();
    }

    public final boolean hasFullVersion() {
        return isFullVersion();
    }

    public final boolean isAdFree() {
        return isFullVersion();
    }

    public final boolean isEnabled() {
        return isFullVersion();
    }

    final public void setFullVersion(boolean state) {
        // The cache changes even if saving fails, so this instance reports the new state.
        fullState = state;
        try {
            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            if (fullState)
                editor.putBoolean(deviceKey, fullState);
            else
                editor.remove(deviceKey);
            editor.apply();
        } catch (final Exception e) {
            Log.e("LiteManager", "Exception while persisting full state", e);
        }
    }
}
