// Stand-in for Google Play Billing's Purchase (com.android.billingclient.api): a purchase's JSON and signature.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    public @interface PurchaseState { int PURCHASED = 1; }

    private final String json, signature;
    private final JSONObject parsed;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        json = jsonPurchaseInfo;
        this.signature = signature;
        parsed = new JSONObject(jsonPurchaseInfo);
    }

    /**
     * Returns the raw JSON field, 0 when it is absent; the Play library maps a stored 4 to PENDING
     * and other values to PURCHASED.
     */
    public int getPurchaseState() { return parsed.optInt("purchaseState"); }

    public String getSku() { return parsed.optString("productId"); }

    public String getPurchaseToken() { return parsed.optString("purchaseToken"); }

    public String getSignature() { return signature; }

    public String getOriginalJson() { return json; }

    public static class PurchasesResult {
        private final BillingResult result;
        private final List<Purchase> purchases;

        PurchasesResult(BillingResult result, List<Purchase> purchases) {
            this.result = result;
            this.purchases = purchases;
        }

        public int getResponseCode() { return result.getResponseCode(); }

        public List<Purchase> getPurchasesList() { return purchases; }
    }
}
