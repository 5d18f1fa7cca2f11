/*
 * Callback for a consume outcome; BillingTask calls it once per consume task, on success and on
 * failure.
 */
package app.billing;

public interface ConsumeResponseListener {
    public void onConsumeResponse(BillingResult result, String purchaseToken);
}
