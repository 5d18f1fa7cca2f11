/*
 * Singleton Provider that returns the current result of zzqj.zza() whenever get() is called.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.zzqj;

public final class ZzqjSupplier implements Provider {
    public static final ZzqjSupplier INSTANCE = new ZzqjSupplier();

    @Override
    public Object get()
    {
        return zzqj.zza();
    }
}
