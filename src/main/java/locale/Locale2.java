package locale;

import android.util.Log;

import crash.CrashReporter;

/**
 * Error reports: exceptions go to the log and, while reporting is enabled, to the crash reporter's
 * custom keys. configure takes the user's privacy choice (npa: no personalised data).
 */
public final class Locale2 {
    public static boolean debugMode;
    public static boolean enabled = true;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void configure(boolean npa) {
        CrashReporter.getInstance().core.controller.setKey("npa", Boolean.toString(npa));
    }

    public static void reportException(Throwable throwable) {
        Log.e("FPack", "Reported exception", throwable);
        if (enabled && !debugMode) {
            CrashReporter.getInstance().core.controller.setKey("last.exception", String.valueOf(throwable));
        }
    }

    public static void logError(Object error) {
        Log.e("FPack", String.valueOf(error));
    }

    public final void setEnabled(boolean enabled) {
        Locale2.enabled = enabled;
    }
}
