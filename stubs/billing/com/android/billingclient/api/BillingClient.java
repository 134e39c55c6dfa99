// Stand-in for the Play Store billing service (Play Billing Library 3.x API), for the build and tests only.
// It answers unpaid and signs nothing; only a test's own reportPurchase makes it report a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static BillingClient current;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private final List<Purchase> owned = new ArrayList<>();
    private final List<PurchaseHistoryRecord> history = new ArrayList<>();

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
        current = this;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here, while the real builder uses it to reach the Play Store
        // service.
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            // Does nothing here, unlike the real builder, which records that pending purchases are
            // supported.
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** For a test's own call: the store reports an unsigned purchase of sku to the connected client, if any. */
    public static void reportPurchase(String sku) {
        BillingClient client = current;
        if (client == null) return;
        Purchase purchase = new Purchase(sku, UUID.randomUUID().toString());
        client.owned.add(purchase);
        client.history.add(new PurchaseHistoryRecord(purchase));
        client.handler.post(() -> client.listener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase)));
    }

    public void startConnection(BillingClientStateListener l) {
        // Setup always succeeds here, while the real client reports the service's actual result.
        handler.post(() -> l.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void endConnection() {
        if (current == this) current = null;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        // Prices come from a catalogue.properties resource beside this class, and the sku type is
        // ignored; ids missing from that resource are dropped instead of looked up in the store.
        Properties catalogue = new Properties();
        try (InputStream in = BillingClient.class.getResourceAsStream("catalogue.properties")) {
            catalogue.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            if (catalogue.containsKey(sku)) details.add(new SkuDetails(sku, catalogue.getProperty(sku)));
        }
        handler.post(() -> l.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        handler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponseCode.OK, new ArrayList<>(owned));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener l) {
        List<PurchaseHistoryRecord> records = new ArrayList<>(history);
        handler.post(() -> l.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), records));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        Purchase purchase = owned(params.token);
        owned.remove(purchase);
        handler.post(() -> l.onConsumeResponse(result(purchase), params.token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        Purchase purchase = owned(params.token);
        if (purchase != null) purchase.acknowledged = true;
        handler.post(() -> l.onAcknowledgePurchaseResponse(result(purchase)));
    }

    private Purchase owned(String token) {
        for (Purchase p : owned) {
            if (p.getPurchaseToken().equals(token)) return p;
        }
        return null;
    }

    private static BillingResult result(Purchase purchase) {
        return new BillingResult(purchase == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK);
    }
}
