// Stand-in for Google Play Billing's SkuDetails (com.android.billingclient.api): a product's JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String json;
    private final String sku;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        json = jsonSkuDetails;
        sku = new JSONObject(jsonSkuDetails).getString("productId");
    }

    public String getOriginalJson() { return json; }

    public String getSku() { return sku; }
}
