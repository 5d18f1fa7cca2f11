/*
 * Wraps another preferences store and, the first time each name is requested from this instance,
 * copies every value from libGDX's preferences of that name into the delegate's set. Later
 * requests for the same name go straight to the delegate. Disposal is passed on to the delegate.
 */
package app.core4;

import java.util.LinkedHashSet;

import app.game2.PrefsStore;
import com.badlogic.gdx.Gdx;

import prefs.Preferences;

public final class MigratingPreferences implements PreferencesStore {
    public final PreferencesStore delegate;
    /**
     * Names already copied during this instance's life; the set is not saved, so a new instance
     * copies each name again on first access.
     */
    public final LinkedHashSet migratedNames;

    public MigratingPreferences(PrefsStore preferencesManager) {
        this.delegate = preferencesManager;
        this.migratedNames = new LinkedHashSet();
    }

    @Override
    public final Preferences getPreferences(String name) {
        Preferences prefs;
        if (this.migratedNames.contains(name)) {
            prefs = this.delegate.getPreferences(name);
        } else {
            Gdx.app.log("PrefMigration", "Migrating preferences for '" + name + "'");
            // The name is recorded before the copy, so if the copy throws, later calls skip the
            // copy.
            this.migratedNames.add(name);
            com.badlogic.gdx.Preferences oldPrefs = Gdx.app.getPreferences(name);
            prefs = this.delegate.getPreferences(name);
            prefs.putAll(oldPrefs.get());
        }
        return prefs;
    }

    @Override
    public final void dispose() {
        this.delegate.dispose();
    }
}
