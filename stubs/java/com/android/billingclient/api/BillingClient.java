// Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api): a small store that
// answers unpaid (the purchase flow ends USER_CANCELED) unless a test sets the next purchase result.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public @interface SkuType { String INAPP = "inapp"; }

    private static final int OK = 0, USER_CANCELED = 1, ITEM_NOT_OWNED = 8;
    private static final Map<String, Long> prices = new HashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<String> consumed = new ArrayList<>();
    private static Integer nextCode;
    private static boolean nextPurchased;
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

    // Test hook: sets a sku's price (micros) in the store's catalog; a negative price takes the sku out.
    public static void setSkuPrice(String sku, long priceMicros) { prices.put(sku, priceMicros); }

    // Test hook: the next purchase flow ends with responseCode; purchased makes a real purchase of the sku.
    public static void setNextPurchaseResult(int responseCode, boolean purchased) {
        nextCode = responseCode;
        nextPurchased = purchased;
    }

    // Test-readable: the purchase tokens consumed so far.
    public static List<String> consumedTokens() { return consumed; }

    public static Builder newBuilder(Context context) { return new Builder(); }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }

        public Builder enablePendingPurchases() { return this; }

        /**
         * build accepts a null listener and a missing enablePendingPurchases call, where the Play
         * Billing library's build throws IllegalArgumentException for either.
         */
        public BillingClient build() { return new BillingClient(listener); }
    }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    /**
     * Always reports OK on the main looper with no Play service behind it, so
     * onBillingServiceDisconnected is never called.
     */
    public void startConnection(final BillingClientStateListener l) {
        post(new Runnable() {
            @Override
            public void run() { l.onBillingSetupFinished(new BillingResult(OK)); }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener l) {
        final List<SkuDetails> found = new ArrayList<>();
        try {
            for (String sku : params.skus) {
                Long micros = prices.get(sku);
                // A sku not set with setSkuPrice gets a made-up price where Play would leave it
                // out, e.g. a hash remainder of 3 gives 990000 × 4 = $3.96.
                if (micros == null) micros = 990000L * (1 + (sku.hashCode() & 0x7fffffff) % 20);
                if (micros < 0) continue;
                found.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.type)
                        .put("price", String.format(Locale.US, "$%.2f", micros / 1e6)).put("price_amount_micros", micros)
                        .put("price_currency_code", "USD").put("title", sku).put("description", sku).toString()));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        post(new Runnable() {
            @Override
            public void run() { l.onSkuDetailsResponse(new BillingResult(OK), found); }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new BillingResult(OK), new ArrayList<>(owned));
    }

    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        final int code = nextCode == null ? USER_CANCELED : nextCode;
        List<Purchase> bought = null;
        if (nextCode != null && nextPurchased) {
            try {
                String token = UUID.randomUUID().toString();
                String json = new JSONObject().put("orderId", "GPA." + (long) (Math.random() * 1e16))
                        .put("packageName", activity.getPackageName()).put("productId", params.skuDetails.getSku())
                        .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", Purchase.PurchaseState.PURCHASED)
                        .put("purchaseToken", token).put("obfuscatedAccountId", params.accountId).toString();
                // The signature is a bare SHA-256 digest of the JSON, not the RSA signature Play
                // returns, so a check against the app's license key won't accept it.
                byte[] sig = MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8"));
                bought = Collections.singletonList(new Purchase(json, Base64.encodeToString(sig, Base64.NO_WRAP)));
                owned.addAll(bought);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        nextCode = null;
        final List<Purchase> purchases = bought;
        post(new Runnable() {
            @Override
            public void run() { listener.onPurchasesUpdated(new BillingResult(code), purchases); }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener l) {
        boolean found = false;
        for (Purchase p : owned) {
            if (p.getPurchaseToken().equals(params.purchaseToken)) {
                owned.remove(p);
                consumed.add(params.purchaseToken);
                found = true;
                break;
            }
        }
        final int code = found ? OK : ITEM_NOT_OWNED;
        post(new Runnable() {
            @Override
            public void run() { l.onConsumeResponse(new BillingResult(code), params.purchaseToken); }
        });
    }
}
