/*
 * Adapts the billing library's one-argument acknowledge callback to a two-argument one, so the
 * handler learns which item the result belongs to.
 */
package game.kemco.billing.gplay;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

/**
 * 承認結果を商品IDと共に渡すAcknowledgePurchaseResponseListener
 */
public abstract class AcknowledgePurchaseResponseSkuIDListener implements AcknowledgePurchaseResponseListener {
    private final String payItemid;

    public AcknowledgePurchaseResponseSkuIDListener(String payItemid) {
        this.payItemid = payItemid;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // Adds the item id given at construction, because the library's result carries no item id.
        onAcknowledgePurchaseResponse(billingResult, payItemid);
    }

    public abstract void onAcknowledgePurchaseResponse(BillingResult billingResult, String payItemid);
}
