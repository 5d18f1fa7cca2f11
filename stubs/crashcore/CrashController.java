// Stand-in for the Crashlytics controller that holds the report metadata (custom keys).
package crashcore;

import android.content.Context;

import crashkeys.CustomKeyWriter;

public final class CrashController {
    public Context context;
    public final Metadata metadata = new Metadata();

    public void setKey(String key, String value) {
        ((CustomKeyWriter) metadata.customKeys).setKey(key, value);
    }

    public static final class Metadata {
        public final Object customKeys = new CustomKeyWriter();
    }
}
