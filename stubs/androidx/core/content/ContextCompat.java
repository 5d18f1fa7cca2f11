// Stand-in for androidx.core's ContextCompat (Google Maven only): the permission check, answered by the platform Context.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
