/*
 * Callable that passes stored arguments straight to billingClient.zzg and returns its result. The
 * arguments are the API version, the panel context's package name, sku, skuType, null in the fifth
 * position, and the extra bundle.
 */
package app.billing;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.concurrent.Callable;

public final class BuyIntentTask implements Callable {
    public final Bundle extraParams;
    public final String sku;
    public final String skuType;
    public final int apiVersion;
    public final GoalPanel client;

    /**
     * sku and skuType become the third and fourth arguments of zzg, in that order.
     */
    public BuyIntentTask(GoalPanel goalClient, int apiVersion, String param, String param2, RequestParams param3, Bundle param4) {
        client = goalClient;
        this.apiVersion = apiVersion;
        sku = param;
        skuType = param2;
        extraParams = param4;
    }

    @Override
    public final Object call() throws RemoteException {
        GoalPanel complexClient = client;
        int param = apiVersion;
        String param2 = sku;
        String param3 = skuType;
        Bundle param4 = extraParams;
        return complexClient.billingClient.zzg(param, complexClient.context.getPackageName(), param2, param3, null, param4);
    }
}
