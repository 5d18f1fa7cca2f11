/*
 * Binder proxy to the remote ad manager creator. createAdManager marshals its arguments into one
 * request, sends transaction 2 and returns the raw binder of the created manager.
 */
package ads.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzavg;
import com.google.android.gms.internal.ads.zzavi;
import com.google.android.gms.internal.ads.zzbpr;

public
final class AdManagerCreatorProxy extends zzavg {

    public AdManagerCreatorProxy(final IBinder proxy) {
        super(proxy, "com.google.android.gms.ads.internal.client.IAdManagerCreator");
    }

    public final IBinder createAdManager(final dynamic.BinderWrapper context,
                                         final AdSizeParcel adSize,
                                         final String adUnitId,
                                         final zzbpr adBuilderCreator,
                                         final int version)
            throws RemoteException {
        // Parcels are decoded by position, so the write order is part of the format. The order is
        // wrapped context, size, unit id, creator binder, the constant 234310000, then the
        // caller's version.
        Parcel ret = zza();
        zzavi.zzf(ret, context);
        zzavi.zzd(ret, adSize);
        ret.writeString(adUnitId);
        zzavi.zzf(ret,adBuilderCreator);
        ret.writeInt(234310000);
        ret.writeInt(version);
        Parcel data = zzbh(2, ret);
        // The binder is read before recycle, because a reply must not be touched once recycled. A
        // null binder is passed through as null.
        IBinder output = data.readStrongBinder();
        data.recycle();
        return output;
    }
}
