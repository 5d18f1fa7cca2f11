/*
 * Stateless singleton Provider; each get() call returns the result of zzoc.zzb() without caching
 * it.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.zzoc;

public final class ZzocSupplier implements Provider {
    public static final ZzocSupplier INSTANCE = new ZzocSupplier();

    @Override
    public Object get()
    {
        return zzoc.zzb();
    }
}
