/*
 * Exposes one boolean key in a Preferences store through the BooleanSetting interface, so that
 * widgets can read and write it without knowing where it is stored. The Game constructors take the
 * store from ensureState. The GameSetup constructor binds the "color.blind" key in that setup's
 * options.
 */
package org.welvidex.fpack.widgets;

import app.game.GameSetup;
import prefs.Preferences;

public final class BooleanPreference implements BooleanSetting {
  public final Preferences settings;
  public final String key;
  public final Boolean defaultValue;

  @Override
  public final void setValue(boolean selected) {
    settings.putBoolean(key, selected);
  }

  @Override
  public final boolean get() {
    // A null default is never passed to getBoolean: get reads through getBooleanOrFalse instead,
    // and the given default is used only when one was supplied.
    return (defaultValue == null) ? settings.getBooleanOrFalse(key) : settings.getBoolean(key, defaultValue);
  }

  public BooleanPreference(Preferences settings, String key, Boolean defaultValue) {
    this.settings = settings;
    this.key = key;
    this.defaultValue = defaultValue;
  }

  public BooleanPreference(app.game.Game state, String key) {
    this(state.ensureState(), key, null);
  }

  public BooleanPreference(app.game.Game state, String key, Boolean defaultValue) {
    this(state.ensureState(), key, defaultValue);
  }

  public BooleanPreference(GameSetup s, Boolean defaults) {
    this(s.options, "color.blind", defaults);
  }
}
