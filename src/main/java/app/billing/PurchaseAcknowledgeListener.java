/*
 * Callback interface that receives the result of a purchase acknowledgement request.
 */
package app.billing;

public interface PurchaseAcknowledgeListener {

    void onAcknowledgePurchaseResponse(final BillingResult billingResult);

}
