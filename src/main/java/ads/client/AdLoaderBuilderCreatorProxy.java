/*
 * Binder proxy that pairs a given IBinder with the ad loader builder creator descriptor through
 * the zzavg base. RemoteCreatorSelector returns it for every type except 0.
 */
package ads.client;

import android.os.IBinder;

import com.google.android.gms.internal.ads.zzavg;

public final class AdLoaderBuilderCreatorProxy extends zzavg {
    public AdLoaderBuilderCreatorProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IAdLoaderBuilderCreator");
    }
}
