/*
 * Binder proxy that implements AdMetadataListener by attaching an IBinder to the ad metadata
 * listener descriptor, adding no methods.
 */
package ads.client;

import android.os.IBinder;

import com.google.android.gms.internal.ads.zzavg;

public final class AdMetadataListenerProxy extends zzavg implements AdMetadataListener {

    public AdMetadataListenerProxy(final IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.client.IAdMetadataListener");
    }
}
