/*
 * Holds a JSON config that maps prices to store product ids, read from the
 * GoogleStoreProductInfoList array of objects with Money and GoogleStoreProductId fields.
 * setConfig parses the string; the lookup methods return empty results until a config has parsed.
 */
package com.dallalia.sdk.payment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付中的ProductID和USD价格体系套餐价格映射表
 * ***/
public class PaymentConfig {

    private JSONObject configJson = null;

    public PaymentConfig(){

    }

    public void setConfig(String config) {
        try {
            // On a parse failure the exception is caught, and the previous config, possibly null,
            // stays in place.
            configJson = new JSONObject(config);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String findProductID(String money){
        String productID = "";
        if(configJson == null){
            return "";
        }

        try {
            JSONArray jsonArray = configJson.getJSONArray("GoogleStoreProductInfoList");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                int iMoneyJson = object.getInt("Money");
                // The price is truncated to an int, so "6.99" matches an entry whose Money is 6;
                // the first matching entry wins.
                int moneyPrice = Double.valueOf(money).intValue();
                if(iMoneyJson == moneyPrice){
                    String storeProductIdJson = object.getString("GoogleStoreProductId");
                    return storeProductIdJson;
                }
            }
        }catch (Exception e){
            // A missing key or an unparsable price ends the search, and an empty string is
            // returned.
            e.printStackTrace();
        }

        return productID;
    }

    public ArrayList<String> getSkulist(){
        ArrayList<String> skulist = new ArrayList<>();
        try {
            if(configJson != null) {
                JSONArray jsonArray = configJson.getJSONArray("GoogleStoreProductInfoList");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String storeProductIdJson = object.getString("GoogleStoreProductId");
                    skulist.add(storeProductIdJson);
                }
            }
        }catch (Exception e){
            // A missing id stops the loop, so the list keeps only the ids read before that entry.
            e.printStackTrace();
        }

        return skulist;
    }
}
