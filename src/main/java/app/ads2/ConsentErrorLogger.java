/*
 * Consent error callback that logs a non-null error as "code: message" at error level.
 */
package app.ads2;

import android.util.Log;

import java.util.Arrays;

public final class ConsentErrorLogger implements c8.c_2 {
    @Override // c8.c_2
    public final void a(c8.i_2 error) {
        if (error != null) {
            String str = String.format("%s: %s", Arrays.copyOf(new Object[]{Integer.valueOf(error.a), error.b}, 2));
            Log.e("AdMobService", str);
        }
    }
}
