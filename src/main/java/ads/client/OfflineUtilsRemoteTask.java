/*
 * Creator task for offline utilities that has no fallback object. The remote path sends
 * transaction 15 with the wrapped context, the parameters and the constant 234310000. The local
 * path calls a dynamite implementation with the same three values.
 */
package ads.client;

import android.content.Context;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzavi;
import com.google.android.gms.internal.ads.zzbpo;
import com.google.android.gms.internal.ads.zzbpr;
import com.google.android.gms.internal.ads.zzbth;
import com.google.android.gms.internal.ads.zzbti;
import com.google.android.gms.internal.ads.zzbtk;
import com.google.android.gms.internal.ads.zzbtl;
import com.google.android.gms.internal.ads.zzcbq;
import com.google.android.gms.internal.ads.zzcbr;

public final class OfflineUtilsRemoteTask extends CreatorTask {
    public final Context context;
    public final zzbpr offlineUtilsParams;

    public OfflineUtilsRemoteTask(Context context, zzbpo offlineUtilsParams) {
        this.context = context;
        this.offlineUtilsParams = offlineUtilsParams;
    }

    @Override
    public final Object createFallback() {
        // Callers get null here just as when createLocal fails, so null alone cannot tell the two
        // cases apart.
        return null;
    }

    @Override
    public final Object createRemote(RemoteCaller remoteCreator) throws RemoteException {
        dynamic.BinderWrapper wrappedContext = new dynamic.BinderWrapper(context);
        Parcel data = remoteCreator.zza();
        zzavi.zzf(data, wrappedContext);
        zzavi.zzf(data, offlineUtilsParams);
        data.writeInt(234310000);
        Parcel reply = remoteCreator.zzbh(15, data);
        // zzbth.zzb converts the reply's strong binder into a zzbti before the reply is recycled.
        zzbti result = zzbth.zzb(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    @Override
    public final Object createLocal() {
        dynamic.BinderWrapper wrappedContext = new dynamic.BinderWrapper(context);
        zzbti result = null;
        // Any failure to load the dynamite module leaves the result null.
        try {
            // The implementation class name and zzbtk::zzb go to zzcbr.zzb. The result is cast to
            // zzbtl, and zze takes the arguments in the same order as the remote path.
            result = ((zzbtl) zzcbr.zzb(context, "com.google.android.gms.ads.DynamiteOfflineUtilsCreatorImpl", zzbtk::zzb))
                    .zze(wrappedContext, offlineUtilsParams, 234310000);
        } catch (zzcbq e) {
        } catch (RemoteException e) {
        } catch (NullPointerException e) {
        }
        return result;
    }
}
