/*
 * IOException for preference parse errors, built either from a wrapped cause under a fixed message
 * or from a message with a null cause.
 */
package app.net;

import java.io.IOException;

public final class PreferencesParseException extends IOException {
    public PreferencesParseException(androidx.datastore.preferences.protobuf.h0_2 cause) {
        super("Unable to parse preferences proto.", cause);
    }

    public PreferencesParseException(String str) {
        super(str, null);
    }
}
