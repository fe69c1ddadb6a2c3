/*
 * Builds and sends payment orders, and keeps the price-to-product table used to fill them.
 * createPluginOrder checks login, input and the pending-order flag, then stores the order info. It
 * assembles a parameter map from the caller's map, device ids, channel config, configurator and
 * plugin values, signs it and posts it to the payment host. onChannelPayReturn signs and sends a
 * third-party payment result. SyncPaymentConfig loads the cached config from shared preferences,
 * then requests a fresh one from the server and stores it; failed requests retry a few times, and
 * onResume starts them again.
 */
package com.dallalia.sdk.payment;

import android.util.Log;

import com.dallalia.sdk.DallaliaSDKManager;
import com.dallalia.sdk.JniHelper;
import com.dallalia.sdk.core.RequestHelper;
import com.dallalia.sdk.plugin.PluginProtocol;
import com.dallalia.sdk.profile.ProfileManager;
import com.dallalia.sdk.utils.ChannelConfigHelper;
import com.dallalia.sdk.utils.HardwareUtil;
import com.dallalia.sdk.utils.PackageUtilsInCommon;
import com.dallalia.sdk.utils.PayUtility;
import com.dallalia.sdk.utils.SharedPreferencesHelper;
import com.dallalia.sdk.utils.StringUtils;
import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付模块对外提供的类和接口.
 * <p>
 */
public class PaymentManager {

    /**
     * Eagerly created singleton; all order and config state lives on this one instance.
     */
    private static PaymentManager instance = new PaymentManager();
    /**
     * Set when an order request starts. createPluginOrder never clears it, so it has to be reset
     * through setPreOrderUnFinish before another order is accepted.
     */
    private boolean isPreOrderUnFinish = false; //正在预下单
    private PayInfo payInfo;

    private PaymentConfig paymentConfig = new PaymentConfig();

    private PaymentManager() {
    }

    /**
     * 获取单例
     *
     * @return
     */
    public static PaymentManager getInstance() {
        return instance;
    }

    /***
     * 检测是否满足支付条件
     * @param payInfo
     * @param listener
     * @return
     */
    private boolean checkPayState(Map<String, Object> payInfo, final PayJsonResponse listener) {

        // Checks run in the order login, parameters, pending order. The first that fails reports
        // -1 with its message, and the order stops.
        if (!ProfileManager.getInstance().hasSignedIn()) {
            listener.onFailed(-1, "用户未登录");
            return false;
        }

        if (payInfo == null || payInfo.isEmpty()) {
            listener.onFailed(-1, "创建订单参数异常");
            return false;
        }
        if (isPreOrderUnFinish) {
            listener.onFailed(-1, "交易订单还未完成");
            return false;
        }

        return true;
    }

    /**
     * 创建插件支付订单
     *
     * @param payInfo  支付信息
     * @param payType  PAY_BANK 银行卡支付 其他类型支付
     * @param listener
     */
    public void createPluginOrder(Map<String, Object> payInfo, final int payType, final PayJsonResponse listener) {
        if (!checkPayState(payInfo, listener)) {
            return;
        }
        // Stored before the flag is set and before any parameter work, so getPayInfo returns this
        // order even if later steps fail.
        setPayInfo(payInfo);

        isPreOrderUnFinish = true;//改变预下单状态

        Map<String, Object> mapparams = new HashMap<>();

        if(DallaliaSDKManager.getInstance().getConfigurator().getPayProxy() != null) {
            mapparams.put("way_op", DallaliaSDKManager.getInstance().getConfigurator().getPayProxy());
        }

        // Product_Price must be present; if the key is missing, toString throws out of this method
        // after the pending flag is already set.
        String tcyProductPrice = payInfo.get("Product_Price").toString();
        String googleStoreProductID = paymentConfig.findProductID(tcyProductPrice);


        String str_ext_args = "";

        // A mapped store id takes precedence; only when the price has no match is the caller's
        // Product_Id used as store_product_id.
        if(googleStoreProductID == null || googleStoreProductID.equals(""))
        {
            buildOrderInfo(mapparams, payInfo, "Product_Id", "store_product_id");
        }else{
            mapparams.put("store_product_id", googleStoreProductID);
        }

        buildOrderInfo(mapparams, payInfo, "Role_Id", "user_id");

        buildOrderInfo(mapparams, payInfo, "Product_Price", "price");
        buildOrderInfo(mapparams, payInfo, "Role_Name", "user_name");
        buildOrderInfo(mapparams, payInfo, "Client_Id", "app_client_id");
        buildOrderInfo(mapparams, payInfo, "Game_Id", "game_id");
        buildOrderInfo(mapparams, payInfo, "Channel_Id", "client_channel_id");

        // exchange_id defaults to 1 when the caller gives none.
        if(payInfo.containsKey("Exchange_Id")) {
            buildOrderInfo(mapparams, payInfo, "Exchange_Id", "exchange_id");
        }else{
            mapparams.put("exchange_id", 1);
        }

        buildOrderInfo(mapparams, payInfo, "Out_Order_No", "out_order_no");
        buildOrderInfo(mapparams, payInfo, "Product_Currency", "price_currency");

        mapparams.put("mac_address", JniHelper.GetHardId());
        mapparams.put("imei", HardwareUtil.getImei());
        mapparams.put("system_id",HardwareUtil.getSystemId());

        //固定参数
        mapparams.put("input_charset", "UTF-8");

        // op defaults to tcy_wap_create_tctb. Way_Op, when given, replaces the configurator's pay
        // proxy set earlier.
        if(payInfo.containsKey("OP")) {
            buildOrderInfo(mapparams, payInfo, "OP", "op");
        }else{
            mapparams.put("op", "tcy_wap_create_tctb");
        }

        if(payInfo.containsKey("Way_Op")) {
            buildOrderInfo(mapparams, payInfo, "Way_Op", "way_op");
        }

        if(payInfo.containsKey("Way_Version_No")) {
            buildOrderInfo(mapparams, payInfo, "Way_Version_No", "way_version_no");
        }

        if (payInfo.containsKey("through_data")) {
            try {
                // through_data is URL-decoded before sending. A decode failure goes to
                // listener.onError, which PayJsonResponse by default turns into onFailed with the
                // generic message.
                mapparams.put("through_data", URLDecoder.decode(payInfo.get("through_data").toString(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                listener.onError(-1, new Exception("create order params error"), null);
                return;
            }
        }

        String partnerID = ChannelConfigHelper.getInstance().getPartnerID();
        if (partnerID != null && !"".equals(partnerID)) {
            mapparams.put("partner_app_id", partnerID);
        }

        // Channel pay params are added after the caller's values, so a key present in both ends up
        // with the channel value.
        putPayParamsHashtable(mapparams);

        if (payInfo.containsKey("ext_args")) {
            try {
                String ext_args = payInfo.get("ext_args").toString();
                String decode_args = URLDecoder.decode(ext_args, "utf-8");
                str_ext_args = decode_args;
                mapparams.put("ext_args", decode_args);
            } catch (UnsupportedEncodingException e) {
                listener.onFailed(-1, "create order params error");
                return;
            }
        }

        // Replaces any ext_args put above with the decoded value merged with the default fields,
        // or with the defaults alone when none was given.
        mapparams.put("ext_args", getDefaultExtargs(str_ext_args));

        mapparams.put("app_version_no", PackageUtilsInCommon.getGameVersionName());
        mapparams.put("nonce_str", PayUtility.getNonceStr());
        // Configurator pay params, then plugin extra url params, are copied in after everything
        // above, so on a shared key the later source wins; configurator values are stored as
        // strings.
        if(DallaliaSDKManager.getInstance().getConfigurator().getPayParams() != null){
            Map<String, Object> paramsMap = DallaliaSDKManager.getInstance().getConfigurator().getPayParams();
            Set<String> skeys = paramsMap.keySet();
            Iterator<String> sIterator = skeys.iterator();
            while (sIterator.hasNext()) {
                String skey = sIterator.next();
                String svalue = paramsMap.get(skey).toString();
                mapparams.put(skey,svalue);
            }
        }
        if(DallaliaSDKManager.getInstance().getPlugin().getPayExtraUrl() != null){
            Map<String, String> paramsMap = DallaliaSDKManager.getInstance().getPlugin().getPayExtraUrl();
            Set<String> skeys = paramsMap.keySet();
            Iterator<String> sIterator = skeys.iterator();
            while (sIterator.hasNext()) {
                String skey = sIterator.next();
                Object svalue = paramsMap.get(skey);
                mapparams.put(skey,svalue);
            }
        }

        // Reapplied last, so the caller's Game_Id and GameVersion override any value the two loops
        // above copied in.
        buildOrderInfo(mapparams, payInfo, "Game_Id", "game_id");
        buildOrderInfo(mapparams, payInfo, "GameVersion", "game_version_no");

        try {
            // If no store_product_id was set, this throws, and the catch skips the product,
            // third_open_id and user_type steps.
            String productID = mapparams.get("store_product_id").toString();
            JSONObject productInfo = DallaliaSDKManager.getInstance().getPlugin().getProductInfo(productID);

            //用商品信息替换金额和币种
            if(productInfo != null) {
                // price_amount_micros counts millionths, so 1990000 becomes a price of 1.99. The
                // plugin's currency code also replaces price_currency and the order_currency
                // inside ext_args.
                mapparams.put("price", productInfo.getDouble("price_amount_micros") / 1000000.0);
                mapparams.put("price_currency", productInfo.getString("price_currency_code"));

                JSONObject extargsUS = new JSONObject(mapparams.get("ext_args").toString());
                extargsUS.put("order_currency", productInfo.getString("price_currency_code"));
                mapparams.put("ext_args", extargsUS.toString());

                if (mapparams.containsKey("through_data")) {
                    // through_data must already hold a JSON object string here; otherwise the
                    // exception skips the remaining steps of this try.
                    JSONObject throughDataUS = new JSONObject(mapparams.get("through_data").toString());
                    throughDataUS.put("product_info", productInfo);
                    mapparams.put("through_data", throughDataUS.toString());
                }
            }

            if(DallaliaSDKManager.getInstance().getPlugin().getThirdUserId() != null){
                mapparams.put("third_open_id", DallaliaSDKManager.getInstance().getPlugin().getThirdUserId());
            }

            mapparams.put("user_type", DallaliaSDKManager.getInstance().getPlugin().getUserType());
        }catch (Exception e){
            e.printStackTrace();
        }

        // Signed after every parameter is in place; a value added after this line would not be
        // covered by the signature.
        mapparams.put("sign", StringUtils.signedPaymentUrl(mapparams));

        String url = RequestHelper.getInstance().getPaymentBaseUrl() + "thirdpay/createtrade.aspx";

        // Bank payments go to the bank host; every other type uses the payment host with the same
        // path.
        if (payType == PluginProtocol.PAY_BANK) {
            url = RequestHelper.getInstance().getPayBankBaseUrl() + "thirdpay/createtrade.aspx";
        }

        try {
            // The response reaches listener, which decides success by return_code.
            RequestHelper.getInstance().sendPriorityURLEncodedRequest(mapparams, url, listener);//发送插件支付请求
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            listener.onFailed(-1, "create order failed");
        }

    }

    public void setPreOrderUnFinish(boolean finish){
        isPreOrderUnFinish = finish;
    }

    /**
     * Copies srcKey's value under dstKey only when srcKey exists, so an absent key leaves any
     * earlier dstKey value untouched.
     */
    private void buildOrderInfo(Map<String, Object> dstParams, Map<String, Object> srcParams, String srcKey, String dstKey) {
        if (srcParams.containsKey(srcKey)) {
            dstParams.put(dstKey, srcParams.get(srcKey));
        }
    }

    /**
     * 第三方支付回调返回
     *
     * @param param
     * @param payType
     * @param listener
     */
    public void onChannelPayReturn(HashMap<String, Object> param, int payType, final BaseListener.Listener<JSONObject> listener) {

        // Copies the entries into a new map, so adding sign does not change the caller's param.
        Map<String, Object> mapparams = new HashMap<>();
        Set set = param.entrySet();
        Iterator<Map.Entry<String, Object>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            mapparams.put(entry.getKey(), entry.getValue());
        }

        // Uses signedPaymentUrlEx, not the signedPaymentUrl used for order creation.
        mapparams.put("sign", StringUtils.signedPaymentUrlEx(mapparams));

        String url = RequestHelper.getInstance().getPaymentBaseUrl() + "thirdpay/returntrade.aspx";
        if (payType == PluginProtocol.PAY_BANK) {
            url = RequestHelper.getInstance().getPayBankBaseUrl() + "thirdpay/returntrade.aspx";
        }

        RequestHelper.getInstance().sendGetJsonRequest(mapparams, url, listener);
    }

    /**
     * Copies each entry under the payparams object of the channel config into map as a string; a
     * value that cannot be read is stored as an empty string.
     */
    private void putPayParamsHashtable(Map<String, Object> map) {
        if (map != null) {
            JSONObject hasTable = ChannelConfigHelper.getInstance().getPayParamsHashtable();
            if (hasTable != null) {
                try {
                    if (hasTable.has("payparams")) {
                        JSONObject payParamsHashtable = hasTable.getJSONObject("payparams");
                        for (Iterator iterator = payParamsHashtable.keys(); iterator.hasNext(); ) {
                            String key = (String) iterator.next();
                            String value = "";
                            try {
                                value = payParamsHashtable.get(key).toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            map.put(key, value);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /***   *
     * 合并默认订单信息到ext_args字段
     * @param src
     * @return
     */
    private String getDefaultExtargs(String src) {
        JSONObject jsonObj = null;
        try {
            // Null, empty and "{}" all start from an empty object. Any other text must be valid
            // JSON, or the catch returns src unchanged.
            if (src == null || src.equals("") || src.equals("{}")) {
                jsonObj = new JSONObject();
            } else {
                jsonObj = new JSONObject(src);
            }
            // Example: "" becomes an object holding these two fixed ids plus the plugin currency
            // as order_currency; existing keys with these names are overwritten.
            jsonObj.put("platform_app_client_id", "200001");
            jsonObj.put("platform_cooperate_way_id", "100002");
            jsonObj.put("order_currency", DallaliaSDKManager.getInstance().getPlugin().getCurrency());
            src = jsonObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return src;
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }

    private void setPayInfo(Map<String, Object> mapData) {
        payInfo = new PayInfo(mapData);
    }

    public PaymentConfig getPaymentConfig(){
        return paymentConfig;
    }

    private void setPaymentConfig(String config) {
        // An empty string is not parsed, so the current config stays as it is, but the empty
        // string is still written to shared preferences.
        if(!config.equals("")) {
            paymentConfig.setConfig(config);
        }
        SharedPreferencesHelper.getInstance().setSharedString("PaymentConfig", "ConfigString", config);
    }

    public void SyncPaymentConfig()
    {
        // Loads the cached config first, so lookups work before the server answers.
        setPaymentConfig(SharedPreferencesHelper.getInstance().getSharedString("PaymentConfig", "ConfigString", ""));
        getPaymentConfigFromServer();
    }

    /**
     * Counts failed requests since the last onResume; retries stop after five.
     */
    private int retryCount = 0;
    /**
     * Set on the first response with Code 9000; once it is true, onError and onResume no longer
     * start requests.
     */
    private boolean paymentConfigAlready = false;
    private void getPaymentConfigFromServer() {
        if(DallaliaSDKManager.getInstance().getApplicationContext() == null){
            return;
        }

        // The same timestamp goes into both the request signature and the response key, so the two
        // stay tied to this request.
        final String Timestamp = System.currentTimeMillis() + "";
        String packageName = DallaliaSDKManager.getInstance().getApplicationContext().getPackageName();
        final String Md5Key;
        if (DallaliaSDKManager.getInstance().getConfigurator().isDev()) {
            Md5Key = "YOUR_DEV_SIGN_KEY";
        }else{
            Md5Key = "YOUR_SIGN_KEY";
        }

        // The request signature is the MD5 of the package name, timestamp and key joined with "|".
        String sign = StringUtils.MD5(packageName + "|" + Timestamp + "|" + Md5Key);

        final String url = RequestHelper.getInstance().getGetPayConfigHost() +
                "?Timestamp=" + Timestamp +
                "&PackageName=" + packageName +
                "&Sign=" + sign;

        RequestHelper.getInstance().sendCommonGetJsonRequest(null, url, new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object, BaseResponse response) {
                try {
                    // Only Code 9000 is handled; any other code is dropped without a retry.
                    if(object.getInt("Code") == 9000)
                    {
                        paymentConfigAlready = true;
                        String data = object.getString("Data");
                        // The key passed to StringUtils.AES is the first 16 characters of the MD5
                        // of the timestamp and key, and the result is used as the config string.
                        String key = StringUtils.MD5(Timestamp + "|" + Md5Key).substring(0,16);
                        String configString = StringUtils.AES(data,key,1);
                        setPaymentConfig(configString);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(int code, Exception error, BaseResponse response) {
                Log.d("getPaymentConfig", "onError: ");
                // retryCount rises on each counted failure, but a new request starts only while
                // the SKU list is still empty, so a cached config stops retries early.
                if(retryCount < 5 && !paymentConfigAlready) {
                    retryCount++;
                    if(getPaymentConfig().getSkulist().isEmpty()) {
                        getPaymentConfigFromServer();
                    }
                }
            }
        });
    }

    public void onResume(){
        // Until a config arrives, each resume resets the retry budget and asks again, but only
        // when no SKU is known.
        if(!paymentConfigAlready) {
            retryCount = 0;

            if(getPaymentConfig().getSkulist().isEmpty()) {
                getPaymentConfigFromServer();
            }
        }
    }
}
