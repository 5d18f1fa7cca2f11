/*
 * Keeps preferences in a HashMap of boxed values, so nothing reaches disk and flush does nothing.
 * Typed getters return a stored value of exactly the requested wrapper type, parse it when it is a
 * String, and otherwise give the caller's default. Two text encodings move the whole map
 * elsewhere: save and load copy entries into or out of another Preferences as strings tagged with
 * a one-letter type (S, L, I, F, B), and saveToString and loadFromString do the same in one
 * semicolon-separated string. The map returned by get and getMap is the live store, so edits
 * through it act on this object directly.
 */
package org.welvidex.bgl.model;

import com.badlogic.gdx.utils.reflect.ClassReflection;

import java.util.HashMap;
import java.util.Map;

import unnamed.ByteArrayPreferences;
import unnamed.Keys;
import unnamed.Log;
import unnamed.Preferences;

import static java.lang.Boolean.parseBoolean;
import static java.lang.Float.parseFloat;
import static java.lang.Integer.parseInt;
import static java.lang.Long.parseLong;

/**
 * {@link Preferences} implementation that resides in memory and doesn't persistently save any changes.
 */
public class InMemoryPreferences implements ByteArrayPreferences {


    /**
     * Internal preferences store
     */
    private final HashMap<String, Object> preferences = new HashMap<>();

    public void clear() {
        preferences.clear();
    }

    @Override
    public boolean contains(String key) {
        return preferences.containsKey(key);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InMemoryPreferences that = (InMemoryPreferences) o;

        // Equality depends only on the stored entries, matching hashCode; byte array values
        // compare by reference, since HashMap equality uses each value's own equals.
        return preferences.equals(that.preferences);
    }

    @Override
    public void flush() {
        // NOOP
    }

    public Object get(String key) {
        return preferences.get(key);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        // A stored String is parsed with Boolean.parseBoolean, which never throws and yields true
        // only for "true" in any letter case, so "yes" or "1" give false rather than defValue. A
        // value of any other type, such as an Integer, returns defValue.
        final var obj = preferences.get(key);
        if (obj != null) {
            if (obj instanceof Boolean)
                return (Boolean) obj;
            else if (obj instanceof String)
                try {
                    return parseBoolean((String) obj);
                } catch (Exception thr) {
                    return defValue;
                }
        }
        return defValue;
    }

    @Override
    public byte[] getByteArray(String key, byte[] defValue) {
        // No conversion is attempted: anything that is not a byte[], including a missing key,
        // gives defValue.
        final var obj = preferences.get(key);
        return (obj instanceof byte[]) ? (byte[]) obj : defValue;
    }

    @Override
    public float getFloat(String key, float defValue) {
        final var obj = preferences.get(key);
        // Only a Float matches, so a Double or Integer stored through put(Map) or put(String,
        // Object) returns defValue. A String "2.5" parses to 2.5f, while "abc" makes parseFloat
        // throw and also returns defValue.
        if (obj != null) {
            if (obj instanceof Float)
                return (float) obj;
            else if (obj instanceof String)
                try {
                    return parseFloat((String) obj);
                } catch (Exception thr) {
                    return defValue;
                }
        }
        return defValue;
    }

    @Override
    public int getInteger(String key, int defValue) {
        final var obj = preferences.get(key);
        if (obj != null) {
            // The type check is exact: a Long holding 5 returns defValue here, just as an Integer
            // does in getLong. A String outside the int range, such as "3000000000", fails to
            // parse and returns defValue.
            if (obj instanceof Integer)
                return (int) obj;
            else if (obj instanceof String)
                try {
                    return parseInt((String) obj);
                } catch (Exception thr) {
                    return defValue;
                }
        }
        return defValue;
    }

    @Override
    public long getLong(String key, long defValue) {
        final var obj = preferences.get(key);
        if (obj != null) {
            // A String "12" becomes 12L; a non-numeric or out-of-range string returns defValue.
            if (obj instanceof Long)
                return (long) obj;
            else if (obj instanceof String)
                try {
                    return parseLong((String) obj);
                } catch (Exception thr) {
                    return defValue;
                }
        }
        return defValue;
    }

    public HashMap<String, Object> getMap() {
        return preferences;
    }

    @Override
    public String getString(String key, String defValue) {
        final var obj = preferences.get(key);
        // Non-String values are not converted, so a stored Integer 7 gives defValue, not "7".
        return (obj instanceof String) ? (String) obj : defValue;
    }

    @Override
    public int hashCode() {
        return preferences.hashCode();
    }

    public boolean isEmpty() {
        return preferences.isEmpty();
    }

    /**
     * Loads the entries of the given {@link Preferences} whose keys start with the prefix
     */
    public void load(String prefix, Preferences preferences) {
        // Every matching value must be a non-empty String whose first character is the type tag,
        // as the cast and substring(1) assume. The prefix is cut from the key, so with prefix "p."
        // the entry "p.age"="I12" becomes "age"=12. Values with an unknown tag are skipped; a
        // number that fails to parse throws NumberFormatException out of the loop, leaving entries
        // already copied in place. Existing keys of this store are overwritten, not cleared first.
        int length = prefix.length();
        for (var entry : preferences.get().entrySet()) {
            var key = entry.getKey();
            if (key.startsWith(prefix)) {
                var value = (String) entry.getValue();
                var remainder = value.substring(1);
                if (value.startsWith("S")) {
                    this.preferences.put(key.substring(length), remainder);
                } else if (value.startsWith("L")) {
                    this.preferences.put(key.substring(length), parseLong(remainder));
                } else if (value.startsWith("I")) {
                    this.preferences.put(key.substring(length), parseInt(remainder));
                } else if (value.startsWith("F")) {
                    this.preferences.put(key.substring(length), parseFloat(remainder));
                } else if (value.startsWith("B")) {
                    this.preferences.put(key.substring(length), parseBoolean(remainder));
                }
            }
        }
    }

    /**
     * Loads entries from the given string representation
     */
    public void loadFromString(String str) {
        // String.split drops trailing empty elements, so "" yields one empty element and the loop
        // body never runs. Elements are read as key/value pairs and a lone trailing key is
        // ignored; "name;SBob;age;I5" stores "name"="Bob" and "age"=5. Entries already present
        // stay unless a key matches.
        var data = str.split(";");
        for (var l = 0; l + 1 < data.length; l += 2) {
            var key = data[l];
            var value = data[l + 1].substring(1);
            // The tag is the value element's first character; an unknown tag skips the pair, while
            // a malformed number throws NumberFormatException.
            var valuePrefix = data[l + 1].substring(0, 1);
            if (valuePrefix.startsWith("S")) {
                preferences.put(key, value);
            } else if (valuePrefix.startsWith("L")) {
                preferences.put(key, parseLong(value));
            } else if (valuePrefix.startsWith("I")) {
                preferences.put(key, parseInt(value));
            } else if (valuePrefix.startsWith("F")) {
                preferences.put(key, parseFloat(value));
            } else if (valuePrefix.startsWith("B")) {
                preferences.put(key, parseBoolean(value));
            }
        }
    }

    /**
     * Values are stored without type checks. A type other than String, Long, Integer, Float or
     * Boolean is later skipped by save and makes saveToString return null.
     */
    @Override
    public Preferences put(Map<String, ?> vals) {
        for (var entry : vals.entrySet()) {
            preferences.put(entry.getKey(), entry.getValue());
        }
        return this;
    }

    @Override
    public Preferences putBoolean(String key, boolean val) {
        preferences.put(key, val);
        return this;
    }

    @Override
    public ByteArrayPreferences putByteArray(String key, byte[] val) {
        preferences.put(key, val);
        return this;
    }

    @Override
    public Preferences putFloat(String key, float val) {
        preferences.put(key, val);
        return this;
    }

    @Override
    public Preferences putInteger(String key, int val) {
        // Autoboxing stores an Integer, the only type getInteger returns without parsing.
        preferences.put(key, val);
        return this;
    }

    @Override
    public Preferences putLong(String key, long val) {
        preferences.put(key, val);
        return this;
    }

    @Override
    public Preferences putString(String key, String val) {
        preferences.put(key, val);
        return this;
    }

    /**
     * Removes entry from internal preferences store
     */
    @Override
    public void remove(String key) {
        preferences.remove(key);
    }

    /**
     * Saves the entries into the given {@link Preferences} as typed strings under the prefix
     */
    public void save(String prefix, Preferences preferences) {
        // Each entry becomes its type letter followed by the value's toString, e.g. a Long 42 is
        // written as "L42" under Keys.join(prefix, key). Keys already in the target that this
        // store lacks are left untouched, since only puts are made.
        var map = this.preferences.entrySet();
        for (var entry : map) {
            if (ClassReflection.isInstance(String.class, entry.getValue())) {
                preferences.putString(Keys.join(prefix, entry.getKey()), "S" + entry.getValue());
            } else if (ClassReflection.isInstance(Long.class, entry.getValue())) {
                preferences.putString(Keys.join(prefix, entry.getKey()), "L" + entry.getValue());
            } else if (ClassReflection.isInstance(Integer.class, entry.getValue())) {
                preferences.putString(Keys.join(prefix, entry.getKey()), "I" + entry.getValue());
            } else if (ClassReflection.isInstance(Float.class, entry.getValue())) {
                preferences.putString(Keys.join(prefix, entry.getKey()), "F" + entry.getValue());
            } else if (ClassReflection.isInstance(Boolean.class, entry.getValue())) {
                preferences.putString(Keys.join(prefix, entry.getKey()), "B" + entry.getValue());
            } else {
                Log.error("Unsupported data type: " + entry.getValue());
                // Skips the unsupported value. The remaining entries are still written.
                continue;
            }
        }
    }

    /**
     * Saves the entries to an easy to parse string representation
     */
    public String saveToString() {
        // HashMap iteration order is unspecified, so the order of pairs can vary between calls;
        // loadFromString does not depend on it. An empty store gives "". For {"a"=1 as Integer,
        // "b"=true} the result is "a;I1;b;Btrue" or "b;Btrue;a;I1".
        var builder = new StringBuilder();
        for (var entry : preferences.entrySet()) {
            // Pattern: key;value;key2;value2
            // Each value is prefixed by its data type: `S` `L` `I` `F` `B`
            builder.append(entry.getKey());
            builder.append(";");
            if (ClassReflection.isInstance(String.class, entry.getValue())) {
                // A ';' inside a String value would split it into extra elements on load, so the
                // whole result is abandoned with null rather than returned partially.
                if (((String) entry.getValue()).contains(";")) {
                    Log.error("';' is not supported when saving to string");
                    return null;
                }
                builder.append("S");
                builder.append(entry.getValue());
            } else if (ClassReflection.isInstance(Long.class, entry.getValue())) {
                builder.append("L");
                builder.append(entry.getValue());
            } else if (ClassReflection.isInstance(Integer.class, entry.getValue())) {
                builder.append("I");
                builder.append(entry.getValue());
            } else if (ClassReflection.isInstance(Float.class, entry.getValue())) {
                builder.append("F");
                builder.append(entry.getValue());
            } else if (ClassReflection.isInstance(Boolean.class, entry.getValue())) {
                builder.append("B");
                builder.append(entry.getValue());
            } else {
                // Unlike save, which skips such values, one unsupported value here makes the whole
                // result null.
                Log.error("Unsupported data type: " + entry.getValue());
                return null;
            }
            builder.append(";");
        }
        // Drop the trailing separator
        if (builder.length() > 0)
            builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    @Override
    public Map<String, ?> get() {
        return preferences;
    }

    @Override
    public String getString(String key) {
        return getString(key, "");
    }

    @Override
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    @Override
    public float getFloat(String key) {
        return getFloat(key, 0.0f);
    }

    @Override
    public int getInteger(String key) {
        return getInteger(key, 0);
    }

    public long getLong(String key) {
        return getLong(key, 0);
    }

    /**
     * Stores any object unchecked, like put(Map); its runtime type later decides what the typed
     * getters and the two save methods do with it.
     */
    public Preferences put(String key, Object val) {
        preferences.put(key, val);
        return this;
    }
}
