/*
 * Wraps Google Play Billing for one-time in-app products and reports purchase outcomes to the SDK
 * manager's plugin through onChannelPayed. init builds the client with this object as the purchase
 * listener. Once the connection succeeds, it replays owned purchases and loads product details
 * into a JSON cache. Calls that need the service go through executeServiceRequest, which first
 * reconnects if the connection was lost. startPay saves which order number belongs to which
 * product in shared preferences, so a purchase found again on a later start can restore that order
 * number; consumption happens only when the host passes a reported purchase back to
 * consumePurchase.
 */
package com.dallalia.sdk.plugin.facebookgoogle;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dallalia.sdk.DallaliaSDKManager;
import com.dallalia.sdk.payment.PaymentManager;
import com.dallalia.sdk.profile.ProfileManager;
import com.dallalia.sdk.utils.SharedPreferencesHelper;
import com.dallalia.sdk.utils.StringUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A single shared instance; it receives purchase updates as the billing client's listener.
 */
public class GooglePayPlugin implements PurchasesUpdatedListener {
    private BillingClient mBillingClient;
    /**
     * Set on a successful setup and cleared on disconnect; executeServiceRequest uses it to choose
     * between running a request now and reconnecting first.
     */
    private boolean mIsServiceConnected;

    private static String TAG = "GooglePayPlugin";
    private static GooglePayPlugin instance = new GooglePayPlugin();
    private static String GOOGLE_SERVICE_UNAVAILABLE = "100001";
    private static String GOOGLE_PERMISSION_DENIED = "100002";
    /**
     * Last status sent to onChannelPayed: 1 with purchase data, 2 with "pay failed", 4 with "pay
     * canceled".
     */
    private int result = 2; //默认是错误的

    /**
     * Stays null until the first successful product query. Entries are merged, so a later query
     * adds or replaces ids without dropping the others.
     */
    private JSONObject productList = null;//商品列表信息，key为商品ID，value为SkuDetail的json（剔除了标题及描述）
    /**
     * Loaded lazily from shared preferences by dealLastPayOrder or savePayOrder, then kept in
     * memory and written back on each save.
     */
    private JSONObject payOrderInfo = null;//支付订单列表信息。key为ProductId，value为对应的支付OrderNo

    private GooglePayPlugin() {
    }

    public static GooglePayPlugin getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        // The billing library requires enablePendingPurchases before build; purchase updates from
        // this client go to onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();

        Log.d(TAG, "Starting setup.");
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Setup successful. Querying inventory.");

                // mIsServiceConnected is already true here, so queryPurchases runs synchronously
                // before the product query starts.
                queryPurchases();

                ArrayList<String> productIdList = PaymentManager.getInstance().getPaymentConfig().getSkulist();
                queryInventoryAsync(productIdList);
            }
        });
    }

    private void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "Setup finished. Response code: " + billingResult.getResponseCode());

                // Only response code 0 marks the service connected and runs the pending request;
                // any other code leaves the request unrun and the flag false.
                if (billingResult.getResponseCode() == 0) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Nothing reconnects here; the next executeServiceRequest call starts a new
                // connection.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * When disconnected, the request becomes the success action of a new connection attempt, so it
     * does not run if that setup fails.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }

    private void queryInventoryAsync(final ArrayList<String> skuList) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
                skuDetailsParamsBuilder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

                final BillingClient tmpClientForQueryInventory = mBillingClient;
                tmpClientForQueryInventory.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult,
                                                             List<SkuDetails> skuDetailsList) {
                                // Process the result.
                                if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {
                                    setProductInfo(skuDetailsList);
                                }
                            }
                        });
            }
        });
    }

    private void setProductInfo(List<SkuDetails> skuDetailsList) {
        try {
            if (productList == null) productList = new JSONObject();

            for (SkuDetails detail : skuDetailsList) {
                // Each entry is rebuilt from the library's original JSON, so startPay can later
                // recreate a SkuDetails from it; title and description are stripped before
                // storing.
                JSONObject skuDetailJson = new JSONObject(detail.getOriginalJson());
                //把title和description删除掉
                skuDetailJson.remove("title");
                skuDetailJson.remove("description");

                String productId = detail.getSku();

                // Keyed by sku, so a repeated sku overwrites the earlier entry.
                productList.put(productId, skuDetailJson);
            }
        } catch (Exception e) {
            // A JSON error stops the loop, keeping the entries stored before it.
            e.printStackTrace();
        }
    }

    public JSONObject getProductInfo(String productId) {
        try {
            // If no product query has succeeded yet, productList is null; the resulting exception
            // is caught and null is returned, as for an unknown id.
            if (productList.has(productId)) {
                return productList.getJSONObject(productId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void queryPurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                // Synchronous query of owned in-app purchases; the elapsed time is logged in
                // milliseconds.
                final Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                Log.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms");

                List<Purchase> purchaseList = purchasesResult.getPurchasesList();
                if (purchasesResult.getResponseCode() == 0 && purchaseList != null) {
                    for (Purchase purchase : purchaseList) {
                        // Purchases in any other state, such as pending, are skipped.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            // Restores the order number saved for this sku, so setLastPayOrder
                            // holds it when the purchase is reported. Example: with {"gem1":"A7"}
                            // saved, an owned gem1 purchase sets A7 and is then reported.
                            dealLastPayOrder(purchase.getSku());
                            handlePurchase(purchase);
                        }
                    }
                }
            }
        });
    }

    public void startPay(final Activity activity, final String productID, final String payload) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                try {
                    // Product details must already be cached; the SkuDetails is rebuilt from the
                    // stored JSON.
                    JSONObject skuDetailJson = getProductInfo(productID);
                    if (skuDetailJson == null) {
                        ArrayList<String> productIdList = PaymentManager.getInstance().getPaymentConfig().getSkulist();
                        // If the configured list is empty, the requested id is added so the
                        // refresh covers it.
                        if (productIdList.isEmpty()) productIdList.add(productID);
                        queryInventoryAsync(productIdList);

                        // This attempt fails with code 2 while the product query runs in the
                        // background; a retry after that query completes can find the details.
                        result = 2;
                        DallaliaSDKManager.getInstance().getPlugin().onChannelPayed(result, "pay failed", null);
                        return;
                    }

                    // Maps this product to the current last order number before the flow starts,
                    // so queryPurchases can recover it on a later start.
                    savePayOrder(DallaliaSDKManager.getInstance().getPlugin().getLastPayOrderNo(), productID);

                    SkuDetails productDetail = new SkuDetails(skuDetailJson.toString());

                    // The account id is the MD5 of the profile's user id; appending "" turns the
                    // id into text first.
                    BillingFlowParams.Builder billingFlowParamsBuilder =
                            BillingFlowParams.newBuilder().setSkuDetails(productDetail).setAccountId(StringUtils.MD5(ProfileManager.getInstance().getUserProfile().getUserId()+""));

                    // The outcome arrives later in onPurchasesUpdated, not here.
                    mBillingClient.launchBillingFlow(activity, billingFlowParamsBuilder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                    result = 2;
                    DallaliaSDKManager.getInstance().getPlugin().onChannelPayed(result, "pay failed", null);
                }
            }
        });
    }


    /**
     * Handler to billing updates
     */
    @Override
    public void onPurchasesUpdated(BillingResult responseCode, @Nullable List<Purchase> purchases) {
        // Code 0 with a list reports each purchase, and code 1 is reported as canceled with 4. Any
        // other code, or 0 with a null list, gives 2.
        if (responseCode.getResponseCode() == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (responseCode.getResponseCode() == 1) {
            result = 4;
            DallaliaSDKManager.getInstance().getPlugin().onChannelPayed(result, "pay canceled", null);
        } else {
            result = 2;
            DallaliaSDKManager.getInstance().getPlugin().onChannelPayed(result, "pay failed", null);
        }
    }

    /**
     * 把购买信息通过onChannelPayed返回
     */
    private void handlePurchase(Purchase purchase) {
        try {
            //value: "{"data_signature": "", "purchase_data": ""}"
            String param = "{\"data_signature\":\"" + URLEncoder.encode(purchase.getSignature(), "UTF-8")
                    + "\",\"purchase_data\":\"" + URLEncoder.encode(purchase.getOriginalJson(), "UTF-8") + "\"}";

            // Sent with code 1 whether the purchase came from a live update or from queryPurchases
            // at startup.
            result = 1;
            DallaliaSDKManager.getInstance().getPlugin().onChannelPayed(result, param, null);
        } catch (Exception e) {
            // Encoding errors are only printed; nothing is reported for that purchase.
            e.printStackTrace();
        }
    }

    /**
     * 通知Google消耗该购买
     * @param purchase The purchase to be consumed
     */
    private void consumeAsync(final Purchase purchase) {
        // The consume result is ignored.
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult responseCode, String purchaseToken) {}
        };

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // The developer payload is whatever getLastPayOrderNo returns when this request
                // runs.
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken())
                                .setDeveloperPayload(DallaliaSDKManager.getInstance().getPlugin().getLastPayOrderNo()).build();

                mBillingClient.consumeAsync(consumeParams, onConsumeListener);
            }
        });
    }

    public void consumePurchase(String purchaseInfo) {
        try {
            // Any parse, decode or constructor error below is swallowed, and then nothing is
            // consumed.
            JSONObject purchaseJson = new JSONObject(purchaseInfo);
            String signature = URLDecoder.decode(purchaseJson.getString("data_signature"), "UTF-8");
            String purchaseData = URLDecoder.decode(purchaseJson.getString("purchase_data"), "UTF-8");

            // The purchase is rebuilt from the decoded original JSON and signature to obtain its
            // purchase token.
            Purchase purchase = new Purchase(purchaseData, signature);
            consumeAsync(purchase);
        } catch (Exception e) {}
    }

    private void dealLastPayOrder(String productId) {
        try {
            if (payOrderInfo == null) {
                // A missing preference falls back to an empty JSON object.
                String orderInfoValue = SharedPreferencesHelper.getInstance().getSharedString("PaymentInfo", "payOrderInfo", "{}");
                payOrderInfo = new JSONObject(orderInfoValue);
            }

            //获取对应的lastOrderNo
            if (payOrderInfo.has(productId)) {
                String lastPayOrderNo = payOrderInfo.getString(productId);
                DallaliaSDKManager.getInstance().getPlugin().setLastPayOrder(lastPayOrderNo);
            }
        } catch (Exception e) {
        }
    }

    private void savePayOrder(String orderNO, String productId) {
        try {
            if (payOrderInfo == null) {
                String orderInfoValue = SharedPreferencesHelper.getInstance().getSharedString("PaymentInfo", "payOrderInfo", "{}");
                payOrderInfo = new JSONObject(orderInfoValue);
            }

            // One order per product: a new order for the same id replaces the old one. Example:
            // {"a":"1"} followed by savePayOrder("2","a") stores {"a":"2"}.
            payOrderInfo.put(productId, orderNO);

            // The whole map is written back under PaymentInfo/payOrderInfo after each change.
            SharedPreferencesHelper.getInstance().setSharedString("PaymentInfo", "payOrderInfo", payOrderInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResume() {
    }
}
