/*
 * Creator task that builds a banner ad manager through one of three paths. These are a
 * FallbackAdResult after reporting the "banner" label, a remote creation over a creator binder, or
 * a local AdManagerFactory. The remote path sends transaction 1 and the local path passes kind 1.
 * Otherwise it mirrors the app open task.
 */
package ads.client;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzavi;
import com.google.android.gms.internal.ads.zzbpo;
import com.google.android.gms.internal.ads.zzbpr;

public final class BannerAdManagerTask extends CreatorTask {
    public final AdSizeParcel adSizeParcel;
    public final zzbpr adBuilderCreator;
    public final android.support.v4.media.b_2 adManagerFactory;
    public final String adUnitId;
    public final Context ct;

    public BannerAdManagerTask(android.support.v4.media.b_2 aF, Context cc, AdSizeParcel aW, String s, zzbpo adManagerCreator) {
        adManagerFactory =
                aF;
        ct =
                cc;
        adSizeParcel =
                aW;
        adUnitId =
                s;
        adBuilderCreator =
                adManagerCreator;
    }

    @Override
    public final Object createFallback() {
        android.support.v4.media.b_2.a(
                ct, "banner");
        return new FallbackAdResult();
    }

    @Override
    public final Object createRemote(final RemoteCaller manager) throws RemoteException {
        dynamic.BinderWrapper
                wrapped =
                new dynamic.BinderWrapper(ct);
        // Arguments go in a fixed order: wrapped context, size, unit id, creator binder, then the
        // constant 234310000. The receiver decodes by position, so this order must not change.
        Parcel ret =
                manager.zza();

        zzavi.zzf(
                ret,
                wrapped);
        zzavi.zzd(
                ret,
                adSizeParcel);
        ret.writeString(
                adUnitId);
        zzavi.zzf(
                ret,
                adBuilderCreator);
        ret.writeInt(
                234310000);

        Parcel parcel =
                manager.zzbh(
                        1,
                        ret);
        // The binder is read before the reply is recycled, since a recycled parcel must not be
        // read.
        IBinder binder =
                parcel.readStrongBinder();
        AdManager adManager;
        if (binder == null) {
            adManager = null;
        } else {
            IInterface local =
                    binder.queryLocalInterface(
                            "com.google.android.gms.ads.internal.client.IAdManager");
            // queryLocalInterface returns the object itself when it lives in this process and
            // implements AdManager, so no proxy is needed. Any other non-null binder is wrapped in
            // MessageSink.
            adManager =
                    local instanceof AdManager ?
                            (AdManager) local :
                            new
                                    MessageSink(
                                        binder);
        }
        parcel.
                recycle();
        return adManager;
    }

    @Override
    public final Object createLocal() {
        return ( (AdManagerFactory) adManagerFactory.a )
                .newAdManager( ct, adSizeParcel, adUnitId, adBuilderCreator, 1 );
    }
}
