package prefs;

import java.util.Map;

/**
 * Key-value settings store; the value comes before the key in the int and long setters and in
 * getInteger's default.
 */
public interface Preferences {

    Preferences putString(String key, String val);

    Preferences putBoolean(String key, boolean val);

    Preferences putFloat(String key, float val);

    Preferences putInteger(int val, String key);

    Preferences putLong(long val, String key);

    Preferences putAll(Map val);

    String getString(String key, String defaultValue);

    String getStringOrEmpty(String key);

    boolean getBoolean(String key, boolean defaultValue);

    boolean getBooleanOrFalse(String key);

    /** getBoolean under the name the boards read their rule options by. */
    default boolean getFlag(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }

    int getInteger(int defaultValue, String key);

    long getLong(String key, long defaultValue);

    float getFloat(String key, float defaultValue);

    float getFloatOrZero(String key);

    boolean contains(String key);

    void remove(String key);

    Map get();

    void flush();

    /** Same as getInteger. */
    default int getInt(int defaultValue, String key) {
        return getInteger(defaultValue, key);
    }

    /** Same as putInteger. */
    default Preferences putInt(int val, String key) {
        return putInteger(val, key);
    }
}
