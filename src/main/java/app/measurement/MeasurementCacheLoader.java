/*
 * Fills a cache entry for an app key from a MeasurementStore. When the store's configs hold a
 * non-null config for that key whose zza() is nonzero, it applies that config and returns the
 * value for the key from a snapshot of the store's cache. Otherwise it returns null.
 */
package app.measurement;

import android.text.TextUtils;

import com.google.android.gms.internal.measurement.zzb;
import com.google.android.gms.internal.measurement.zzfc;

public final class MeasurementCacheLoader extends o.f_2 {

    public MeasurementCacheLoader(MeasurementStore store)
    {
        super(20);
        this.store = store;
    }

    @Override
    public Object create(Object obj)
    {
        String key = (String)obj;
        p4.e_2.e(key);
        MeasurementStore store = this.store;
        store.checkOnWorkerThread();
        p4.e_2.e(key);
        boolean empty = TextUtils.isEmpty(key);
        zzb result = null;
        o.k_2 configs = store.configs;
        boolean hasConfig = false;
        // An empty key skips the lookup, so hasConfig stays false and the result is null.
        if (!empty)
        {
            zzfc.zzd config = (zzfc.zzd)configs.getOrDefault(key, null);
            if (config != null && config.zza() != 0)
            {
                hasConfig = true;
            }
        }
        if (hasConfig)
        {
            if (configs.containsKey(key) && configs.getOrDefault(key, null) != null)
            {
                store.applyConfig(key, (zzfc.zzd)configs.getOrDefault(key, null));
            } else
            {
                store.loadConfig(key);
            }
            result = (zzb)store.cache.snapshot().get(key);
        }
        return result;
    }

    public final MeasurementStore store;
}
