/*
 * Binder proxy that binds a given IBinder to the ad inspector closed listener descriptor through
 * the zzavg base.
 */
package ads.client;

import android.os.IBinder;

import com.google.android.gms.internal.ads.zzavg;

public final class AdInspectorClosedListenerProxy extends zzavg {

    public AdInspectorClosedListenerProxy(final IBinder proxy) {
        super(proxy, "com.google.android.gms.ads.internal.client.IOnAdInspectorClosedListener");
    }
}
