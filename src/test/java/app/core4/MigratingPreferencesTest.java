/*
 * Checks that MigratingPreferences copies the values of the SharedPreferences file with the same
 * name into a PrefsStore the first time that name is asked for. It also checks that the copy and
 * later edits survive into a new store. Old values are written with commit, then read and edited
 * through the migrated preferences. The test then disposes and waits for the store's executor
 * before reading through a fresh PrefsStore.
 */
package app.core4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationLogger;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.game2.PrefsStore;
import prefs.Preferences;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MigratingPreferencesTest {

    @Test
    public void oldPreferencesMoveIntoTheStoreOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Gdx.app is an activity that is built but not created; only its logger is set.
        AndroidApplication app = Robolectric.buildActivity(AndroidApplication.class).get();
        app.setApplicationLogger(new AndroidApplicationLogger());
        Gdx.app = app;
        context.getSharedPreferences("fpack", Context.MODE_PRIVATE).edit()
                .putString("settings.last.played.game", "reversi").putBoolean("settings.left.handed", true).commit();

        PrefsStore store = new PrefsStore(context);
        MigratingPreferences migrating = new MigratingPreferences(store);
        Preferences settings = migrating.getPreferences("fpack");
        assertEquals("reversi", settings.getString("settings.last.played.game", null));
        settings.putString("settings.last.played.game", "chess");
        // A second request for the same name does not copy the old values again.
        assertEquals("chess", migrating.getPreferences("fpack").getString("settings.last.played.game", null));
        settings.flush();
        migrating.dispose();
        // awaitTermination returns true only once the executor has been shut down and its queued
        // tasks have finished, so this waits for the flushed values to be written.
        assertTrue(store.executor.awaitTermination(5, TimeUnit.SECONDS));

        // A new store on the same context must find what the first store wrote, not what it held
        // in memory.
        Preferences restarted = new PrefsStore(context).getPreferences("fpack");
        assertEquals("chess", restarted.getString("settings.last.played.game", null));
        // The left-handed flag was never read or written through settings, so it can only have
        // arrived by the migration copy.
        assertTrue(restarted.getBoolean("settings.left.handed", false));
    }
}
