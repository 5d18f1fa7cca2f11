package drive.query;

import com.google.android.gms.internal.drive.zzhs;
import com.google.android.gms.internal.drive.zzif;
import com.google.android.gms.internal.drive.zzig;

import drivefields.QueryField;

/**
 * Exposes the shared sort key; its static block also initializes zzif.
 */
public abstract class DriveConstants {
    public static final QueryField sortKey = zzhs.zzkn;

    static {
        // Reading the field makes zzif initialize along with this class.
        zzig field = zzif.zzld;
    }
}
