/*
 * Converts data between JSON strings, Bundles, Maps and Play Billing objects for the SDK's payment
 * and event code. The parsing helpers catch JSONException and return whatever they had built so
 * far (null, or a partial list or array) instead of throwing. getPayData packs local purchases,
 * with their matching product details, into a JSON array. getStringJSONArray and getPayCountInfo
 * unpack a server JSON array, reading either a purchase token or a purchase id from each entry
 * according to PayImpl.getPayType().
 */
package com.dalvibex.international.sdk.utils;

import android.os.Bundle;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.dalvibex.international.sdk.impl.PayImpl;
import com.dalvibex.international.sdk.othersdk.onestore.PayOneStoreImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类
 */

public class JsonUtils {

    /**
     * 获取json字符串对应key的value
     *
     * @param jsonInfo 原json字符串
     * @param key      查询关键字
     * @return 查询结果
     */
    public static String getStringValue(String jsonInfo, String key) {
        // Stays null when the text is not a JSON object or the key is absent, because both cases
        // raise JSONException, which is caught below.
        String value = null;
        try {
            JSONObject object = new JSONObject(jsonInfo);
            value = object.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static Map<String, Object> bundleToMap(Bundle bundle) {
        // A null bundle gives null, not an empty map, and count passes that null on to AppsFlyer.
        if (bundle == null) return null;
        Set<String> set = bundle.keySet();
        Map<String, Object> queryMap = new HashMap<>();
        for (String s : set) {
            // Values are stored as the Bundle holds them, so an int extra becomes an Integer in
            // the map.
            queryMap.put(s, bundle.get(s));
        }
        return queryMap;
    }

    /**
     * Map转换成Json字符串
     */
    public static String mapToJsonString(Map map) {
        return new JSONObject(map).toString();
    }

    public static String getPayData(List<Purchase> allPurchases, List<ProductDetails> allSkuDetails) {
        // A null or empty purchase list returns null rather than "[]".
        if (allPurchases != null && allPurchases.size() != 0) {
            JSONArray array = new JSONArray();
            try {
                for (Purchase purchase : allPurchases) {
                    JSONObject object = new JSONObject();

                    // The purchase's own JSON is nested as an object under INAPP_PURCHASE_DATA,
                    // and its signature is stored beside it, so the receiver gets the signed data
                    // and the signature together.
                    JSONObject obj = new JSONObject(purchase.getOriginalJson());
                    object.put("INAPP_PURCHASE_DATA", obj);
                    object.put("INAPP_DATA_SIGNATURE", purchase.getSignature());
                    //遍历商品详情列表，按购买记录中的商品 id 获取商品信息
                    for (ProductDetails sku : allSkuDetails) {
                        for (String str : purchase.getProducts()) {
                            if (sku.getProductId().equals(str)) {
                                JSONObject orderJson = new JSONObject();
                                orderJson.put("price_amount_micros", sku.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                                orderJson.put("price_currency_code", sku.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                                orderJson.put("title", sku.getTitle());
                                orderJson.put("description", sku.getDescription());
                                orderJson.put("price_currency_price", sku.getOneTimePurchaseOfferDetails().getFormattedPrice());
                                object.put("INAPP_ORDER_DETAIL", orderJson);
                            }
                        }
                    }
                    object.put("role_info", SpUtil.getRoleInfo());
                    array.put(object);
                }
            } catch (JSONException e) {
                // A JSONException ends the loop, and the entries added before it are still
                // returned in the array.
                e.printStackTrace();
            }

            return array.toString();
        }
        return null;

    }

    /**
     * 遍历服务器数据列表获取列表
     *
     * @param s 服务器数据列表json字符串
     * @return 订单列表
     */
    public static List<String> getStringJSONArray(String s) {
        JSONArray jsonArray;
        List<String> proList = new ArrayList<>();
        try {
            jsonArray = new JSONArray(s);
            LogUtil.e("server size : " + jsonArray.length());

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject message = (JSONObject) jsonArray.get(i);
                LogUtil.e(message.toString());
                // The pay types "google", "Hua Wei" and "aptoide" are read by purchaseToken; any
                // other pay type is read by purchase_id. Each element is cast to JSONObject, so
                // the array is expected to hold objects.
                if (PayImpl.getPayType().equals("google") || PayImpl.getPayType().equals("Hua Wei") || PayImpl.getPayType().equals("aptoide")) {
                    LogUtil.e("token add");
                    proList.add(message.getString("purchaseToken"));
                } else {
                    proList.add(message.getString("purchase_id"));
                }
            }
        } catch (JSONException e) {
            // On a parse error the list keeps the values read before the failing element, so a
            // partial list is returned instead of an error.
            e.printStackTrace();
        }

        return proList;
    }

    /**
     * 遍历服务器数据列表获取列表
     *
     * @param s 服务器数据列表json字符串
     * @return 订单列表
     */
    public static List<Map<String, String>> getPayCountInfo(String s) {
        JSONArray jsonArray;
        List<Map<String, String>> proList = new ArrayList<>();
        try {
            jsonArray = new JSONArray(s);
            for (int i = 0; i < jsonArray.length(); i++) {
                Map<String, String> priceMap = new HashMap<>();
                JSONObject message = (JSONObject) jsonArray.get(i);
                // Here only the OneStore pay type reads purchase_id; every other type reads
                // purchaseToken. Each map also holds amount and currency as strings, for example
                // {"purchaseToken":"t1","amount":"4.99","currency":"USD"}.
                if (PayImpl.getPayType().equals(PayOneStoreImpl.PAY_TYPE)) {

                    priceMap.put("purchase_id", message.getString("purchase_id"));
                } else {
                    priceMap.put("purchaseToken", message.getString("purchaseToken"));
                }
                priceMap.put("amount", message.getString("amount"));
                priceMap.put("currency", message.getString("currency"));
                proList.add(priceMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return proList;
    }

}
