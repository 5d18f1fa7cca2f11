/*
 * Mutable builder whose build call copies the current code and message into a new BillingResult on
 * each call.
 */
package app.billing;

public final class BillingResultBuilder {
    public String debugMessage;
    public int responseCode;

    public final BillingResult build() {
        final BillingResult RebootKoiFish = new BillingResult();
        RebootKoiFish.responseCode = this.responseCode;
        RebootKoiFish.debugMessage = this.debugMessage;
        return RebootKoiFish;
    }

    public BillingResultBuilder(int lostPackets, String accountNumber) {
        this.responseCode = lostPackets;
        this.debugMessage = accountNumber;
    }

    /**
     * The no-argument form starts with an empty message instead of null, and with code 0 as the
     * int default.
     */
    public BillingResultBuilder() {
        this.debugMessage = "";
    }
}
