/*
 * Singleton Provider that returns zzpa.zzc() on each get() and holds no state of its own.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.zzpa;

public final class ZzpaZzcSupplier implements Provider {
    public static final ZzpaZzcSupplier INSTANCE = new ZzpaZzcSupplier();

    @Override
    public Object get()
    {
        return zzpa.zzc();
    }
}
