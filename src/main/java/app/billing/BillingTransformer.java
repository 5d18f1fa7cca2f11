/*
 * Maps each incoming event by casting it to the billing library's zzfz and returning its zzc()
 * result; INSTANCE is a shared instance, and isMainThread compares the current looper with the
 * main looper.
 */
package app.billing;

import android.os.Looper;

import app.transport.api.EventTransformer;

import com.google.android.gms.internal.play_billing.zzfz;

public final class BillingTransformer implements EventTransformer {
    public static final BillingTransformer INSTANCE = new BillingTransformer();

    public BillingTransformer(int variant) {
    }

    public static boolean isMainThread() {
        return (Looper.myLooper() == Looper.getMainLooper());
    }

    @Override
    public Object apply(Object e) {
        return ((zzfz) e).zzc();
    }

    public BillingTransformer() {
    }
    
}
