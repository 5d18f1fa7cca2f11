/*
 * Binder proxy that implements AdMetadataChangedListener by binding an IBinder to the metadata
 * changed listener descriptor. It adds no calls of its own.
 */
package ads.client;

import android.os.IBinder;

import com.google.android.gms.internal.ads.zzavg;

public final class AdMetadataChangedListenerProxy extends zzavg implements
        AdMetadataChangedListener {

    public AdMetadataChangedListenerProxy(final IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.client.IOnAdMetadataChangedListener");
    }
}
