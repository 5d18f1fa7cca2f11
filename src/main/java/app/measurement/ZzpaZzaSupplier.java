/*
 * Singleton Provider whose get() returns zzpa.zza(), fetched again on each call.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.zzpa;

public final class ZzpaZzaSupplier implements Provider {
    public static final ZzpaZzaSupplier INSTANCE = new ZzpaZzaSupplier();

    @Override
    public Object get()
    {
        return zzpa.zza();
    }
}
