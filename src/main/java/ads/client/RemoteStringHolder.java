/*
 * Holds a string fetched once from a StringResult at construction, by transaction 1 on its proxy,
 * and returns it from toString.
 */
package ads.client;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzcbn;

public
final class RemoteStringHolder
        implements mobileads.Describable {
    public final String text
            ;

    public final StringResult remote;

    public RemoteStringHolder(StringResult r) {
        remote = r;
        String msg;
        try {
            // The cast throws ClassCastException for any StringResult that is not a
            // StringResultProxy. Only RemoteException is caught; it is logged and leaves text
            // null, so toString can return null.
            StringResultProxy bridge = (StringResultProxy) r;
            Parcel ret = bridge.zzbh(0x1, bridge.zza());
            msg = ret.readString();
            ret.recycle();
        } catch (RemoteException e) {
            zzcbn.zzh(
                    "", e);
            msg =
                    null;
        }
        text =
                msg;
    }

    @Override
    public final String toString() {
        return
                text;
    }
}
