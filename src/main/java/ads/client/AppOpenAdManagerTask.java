/*
 * Creator task that produces an app open ad manager in one of three ways: a fallback result, a
 * remote call through a creator binder, or a local factory. Each path uses the context, size, unit
 * id and creator captured in the constructor. The remote path sends transaction 13 and the local
 * path passes kind 4, where the banner task uses 1 for both.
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

public
final class AppOpenAdManagerTask
        extends CreatorTask {
    public final AdSizeParcel adSizeParcel;
    public final zzbpr adLoaderCreator;
    public final android.support.v4.media.b_2 adManagerFactory;
    public final String adUnitId;
    public final Context ct;

    public
    AppOpenAdManagerTask(
            android.support.v4.media.b_2 aF,
            Context cc,
            AdSizeParcel aW,
            String s,
            zzbpo adManagerCreator
    ) {
        adManagerFactory =
                aF;
        ct =
                cc;
        adSizeParcel =
                aW;
        adUnitId =
                s;
        adLoaderCreator =
                adManagerCreator;
    }

    @Override
    public final
    Object createFallback() {
        // Hands the context and the "app_open" label to b_2.a, then returns a FallbackAdResult
        // instead of a manager.
        android.support.v4.media.b_2.a( ct, "app_open" );
        return new FallbackAdResult();
    }

    @Override
    public final
    Object createRemote(
            final RemoteCaller manager
    )
            throws RemoteException {
        dynamic.BinderWrapper wrapped = new dynamic.BinderWrapper( ct );
        Parcel ret = manager.zza();
        
        zzavi.zzf( ret, wrapped );
        zzavi.zzd( ret, adSizeParcel );
        ret.writeString( adUnitId );
        zzavi.zzf( ret, adLoaderCreator );
        ret.writeInt( 234310000 );
        
        Parcel parcel = manager.zzbh( 13, ret );
        IBinder binder = parcel.readStrongBinder();
        AdManager adManager;
        if ( binder == null ) {
            adManager = null;
        } else {
            IInterface local = binder.queryLocalInterface( "com.google.android.gms.ads.internal.client.IAdManager" );
            // A binder from this process may already implement AdManager, and it is then used as
            // is. Any other binder is wrapped in MessageSink, and a null binder yields null.
            adManager = local instanceof AdManager ? ( AdManager )local : new MessageSink( binder );
        }
        parcel.recycle();
        return adManager;
    }

    @Override
    public final
    Object createLocal() {
        // adManagerFactory.a must hold an AdManagerFactory, or the cast throws ClassCastException.
        return (
                ( AdManagerFactory ) adManagerFactory.a ).newAdManager(
                ct, adSizeParcel, adUnitId, adLoaderCreator, 4
        );
    }
}
