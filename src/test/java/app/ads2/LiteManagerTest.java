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
        LiteManager lite = new LiteManager(context);
        assertFalse(lite.isFullVersion());
        // The gates the menu, the shop, the skins and the ads read stay closed with it.
        assertFalse(lite.isUnlocked());
        assertFalse(lite.hasFullVersion());
        assertFalse(lite.isAdFree());
    }
}
