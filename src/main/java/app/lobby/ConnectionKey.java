/*
 * Wraps one connection key string in a final field.
 */
package app.lobby;

public final class ConnectionKey {
    public final String key;

    public ConnectionKey(String key) {
        this.key = key;
    }
}
