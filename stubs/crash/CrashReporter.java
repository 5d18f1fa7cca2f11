// Stand-in for Firebase Crashlytics (FirebaseCrashlytics and the core it holds): keeps custom keys in memory, sends nothing.
package crash;

import crashcore.CrashController;

public final class CrashReporter {
    private static final CrashReporter INSTANCE = new CrashReporter();

    public final Core core = new Core();

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    public static final class Core {
        public final CrashController controller = new CrashController();
    }
}
