/*
 * Resolves a DataStore file and checks it before returning it. Kind 0 takes the file from a
 * CardBase's fileProducer and registers its absolute path as active. Any other kind takes the file
 * from an ob.a_2 source and tests its name through vb.h_2.t0 and ib.f_2.a against preferences_pb.
 * Both paths throw IllegalStateException instead of returning a file that fails its check.
 */
package app.net;

import java.io.File;
import java.util.Set;

// Kinds 0 and 1 of TaskRunner: androidx DataStore's preferences-file checks (outside library internals, out of the build).
final class TaskRunnerInternals {
    public final int kind;
    public final Object source;

    TaskRunnerInternals(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    public final File resolveFile() {
        int mode = this.kind;
        Object obj = this.source;
        if (mode != 0) {
            File file = (File) ((ob.a_2) obj).c();
            String name = file.getName();
            if (!ib.f_2.a(vb.h_2.t0(name, ""), "preferences_pb")) {
                StringBuilder sb5 = new StringBuilder("File extension for file: ");
                sb5.append(file);
                sb5.append(" does not match required extension for Preferences file: preferences_pb");
                throw new IllegalStateException(sb5.toString().toString());
            }
            return file;
        }
        File file2 = (File) ((CardBase) obj).fileProducer.c();
        final String absolutePath = file2.getAbsolutePath();
        // The membership check and the add run under the same CardBase.lock, so two callers racing
        // on one path cannot both register it; a second call for the same absolute path throws.
        synchronized (CardBase.lock) {
            final Set set = CardBase.activeFiles;
            if (!set.contains(absolutePath)) {
                set.add(absolutePath);
            } else {
                StringBuilder sb4 = new StringBuilder("There are multiple DataStores active for the same file: ");
                sb4.append(file2);
                sb4.append(". You should either maintain your DataStore as a singleton or confirm that there is no two DataStore's active on the same file (by confirming that the scope is cancelled).");
                throw new IllegalStateException(sb4.toString().toString());
            }
        }
        return file2;
    }

}
