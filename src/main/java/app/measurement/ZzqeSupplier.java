/*
 * Stateless singleton Provider whose get() hands back zzqe.zzb() each time it is called.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.zzqe;

public final class ZzqeSupplier implements Provider {
    public static final ZzqeSupplier INSTANCE = new ZzqeSupplier();

    @Override
    public Object get()
    {
        return zzqe.zzb();
    }
}
