/*
 * A source of named preference sets that also has to be disposed.
 */
package app.core4;

import com.badlogic.gdx.utils.Disposable;

import prefs.Preferences;

public interface PreferencesStore extends Disposable {
    Preferences getPreferences(String name);
}
