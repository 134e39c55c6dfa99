// Stand-in for the Play Store billing service (Play Billing Library 3.x API), for the build and tests only.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
