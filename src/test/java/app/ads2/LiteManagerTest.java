/*
 * Checks that true booleans in the default shared preferences under three other names still leave
 * LiteManager reporting no full version.
 */
package app.ads2;

import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LiteManagerTest {

    @Test
    public void fullVersionStaysLockedWithoutTheDeviceKey() {
        Context context = RuntimeEnvironment.getApplication();
        // Values under other names, including the fallback key and the entitlement's name, unlock nothing.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("lite_key", true).putBoolean("full_version", true).putBoolean("settings.full", true).commit();
        // commit() writes synchronously, so a manager built here already sees the values.
        assertFalse(new LiteManager(context).isFullVersion());
    }
}
