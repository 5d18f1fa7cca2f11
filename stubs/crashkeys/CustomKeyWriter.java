// Stand-in for the Crashlytics custom-key store: keys live in memory only.
package crashkeys;

import java.util.HashMap;

public final class CustomKeyWriter {
    public final HashMap<String, String> keys = new HashMap<>();

    public void setKey(String key, String value) {
        if (key == null) throw new IllegalArgumentException("Custom attribute key must not be null.");
        keys.put(key, value);
    }
}
