/*
 * Wraps the consume callback so the subclass receives the item id fixed at construction alongside
 * the result and purchase token.
 */
package game.kemco.billing.gplay;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

/**
 * 消費結果を商品IDと共に渡すConsumeResponseListener
 */
public abstract class ConsumeResponseSkuListener implements ConsumeResponseListener {
    private final String payItemid;

    public ConsumeResponseSkuListener(String payItemid) {
        this.payItemid = payItemid;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String outToken) {
        // The token passed on is the one the library reports, not one stored here.
        onConsumeResponse(billingResult, payItemid, outToken);
    }

    public abstract void onConsumeResponse(BillingResult billingResult, String payItemid, String outToken);
}
