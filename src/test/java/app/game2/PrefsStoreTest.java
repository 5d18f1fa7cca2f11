package app.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import prefs.Preferences;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PrefsStoreTest {

    @Test
    public void flushedValuesSurviveARestart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PrefsStore store = new PrefsStore(context);
        Preferences settings = store.getPreferences("fpack");
        settings.putString("settings.last.played.game", "chess");
        settings.putInteger(-3, "settings.version");
        settings.putLong(1L << 40, "settings.dice.6.stats.0");
        settings.putFloat("sound.volume", 0.25f);
        settings.putBoolean("settings.left.handed", true);
        store.getPreferences("fpack.chess").putBoolean("autosave", true);
        settings.flush();
        store.dispose();
        assertTrue(store.executor.awaitTermination(5, TimeUnit.SECONDS));

        PrefsStore restarted = new PrefsStore(context);
        Preferences loaded = restarted.getPreferences("fpack");
        assertEquals("chess", loaded.getString("settings.last.played.game", null));
        assertEquals(-3, loaded.getInteger(0, "settings.version"));
        assertEquals(1L << 40, loaded.getLong("settings.dice.6.stats.0", 0));
        assertEquals(0.25f, loaded.getFloat("sound.volume", 0), 0f);
        assertTrue(loaded.getBoolean("settings.left.handed", false));
        assertTrue(restarted.getPreferences("fpack.chess").getBoolean("autosave", false));
        assertFalse(restarted.getPreferences("fpack.reversi").contains("autosave"));
        restarted.dispose();
    }
}
