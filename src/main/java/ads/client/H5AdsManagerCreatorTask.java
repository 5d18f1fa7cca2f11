/*
 * Creator task for an H5 ads manager that uses a fallback zzbll, a remote creator call, or a
 * dynamite implementation named by class. The remote and local paths pass the same inputs in the
 * same order. These are the wrapped context, the creator, the constant 234310000, and the caller's
 * H5EventCallback wrapped in a zzbky.
 */
package ads.client;

import android.content.Context;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzavi;
import com.google.android.gms.internal.ads.zzbky;
import com.google.android.gms.internal.ads.zzbld;
import com.google.android.gms.internal.ads.zzble;
import com.google.android.gms.internal.ads.zzblg;
import com.google.android.gms.internal.ads.zzblh;
import com.google.android.gms.internal.ads.zzbll;
import com.google.android.gms.internal.ads.zzbpo;
import com.google.android.gms.internal.ads.zzbpr;
import com.google.android.gms.internal.ads.zzcbq;
import com.google.android.gms.internal.ads.zzcbr;

public final class H5AdsManagerCreatorTask extends CreatorTask {
    public final Context context;
    public final h5.H5EventCallback h5AdsListener;
    public final zzbpr h5AdsManagerCreator;

    public H5AdsManagerCreatorTask(Context context, zzbpo h5AdsManagerCreator, h5.H5EventCallback h5AdsListener) {
        this.context = context;
        this.h5AdsManagerCreator = h5AdsManagerCreator;
        this.h5AdsListener = h5AdsListener;
    }

    @Override
    public final Object createFallback() {
        return new zzbll();
    }

    @Override
    public final Object createRemote(RemoteCaller h5AdsManagerCreatorRemoteCreator) throws RemoteException {
        dynamic.BinderWrapper wrappedContext = new dynamic.BinderWrapper(context);
        // A fresh zzbky is made on each call, so each creation gets its own wrapper around the
        // same callback.
        zzbky listenerWrapper = new zzbky(h5AdsListener);
        Parcel data = h5AdsManagerCreatorRemoteCreator.zza();
        zzavi.zzf(data, wrappedContext);
        zzavi.zzf(data, h5AdsManagerCreator);
        data.writeInt(234310000);
        zzavi.zzf(data, listenerWrapper);
        Parcel reply = h5AdsManagerCreatorRemoteCreator.zzbh(16, data);
        // zzbld.zzb turns the reply binder into a zzble. The reply is recycled only after that
        // conversion has read it.
        zzble result = zzbld.zzb(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    @Override
    public final Object createLocal() {
        dynamic.BinderWrapper wrappedContext = new dynamic.BinderWrapper(context);
        zzble result = null;
        // Any failure to load the dynamite module leaves the result null.
        try {
            // zzcbr.zzb is given the implementation class name and zzblg::zzb. Its result is cast
            // to zzblh, and zze is then called with the same arguments as the remote path.
            result = ((zzblh) zzcbr.zzb(context, "com.google.android.gms.ads.DynamiteH5AdsManagerCreatorImpl", zzblg::zzb))
                    .zze(wrappedContext, h5AdsManagerCreator, 234310000, new zzbky(h5AdsListener));
        } catch (zzcbq e) {
        } catch (RemoteException e1) {
        } catch (NullPointerException e2) {
        }
        return result;
    }
}
