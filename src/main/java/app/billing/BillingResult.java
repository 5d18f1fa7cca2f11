/*
 * Holds an integer response code and a debug message; toString prints both, with the code passed
 * through zzb.zzg first.
 */
package app.billing;

import com.google.android.gms.internal.play_billing.zzb;

public final class BillingResult {
    public int responseCode;
    public String debugMessage;

    public static BillingResultBuilder newBuilder() {
        return new BillingResultBuilder();
    }

    @Override
    public final String toString() {
        return "Response Code: " + zzb.zzg(this.responseCode) + ", Debug Message: " + this.debugMessage;
    }
}
