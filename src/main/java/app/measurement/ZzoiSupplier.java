/*
 * Singleton Provider that forwards every get() call to zzoi.zzc() and returns its result.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.zzoi;

public final class ZzoiSupplier implements Provider {
    public static final ZzoiSupplier INSTANCE = new ZzoiSupplier();

    @Override
    public Object get()
    {
        return zzoi.zzc();
    }
}
