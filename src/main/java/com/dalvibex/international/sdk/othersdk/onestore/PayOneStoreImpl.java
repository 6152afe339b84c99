/*
 * Wraps the ONE store in-app billing flow: reconnecting and querying purchases that are still
 * unconsumed, starting a purchase, and settling purchases through the game server. The usual order
 * is checkingAndTake to collect pending purchases, then purchaseSeverCheck on that list.
 * purchaseSeverCheck posts the signed purchase data to the server, consumes only the purchases
 * whose IDs the server returns, then records a pay event for each consumed one. Instances keep a
 * connection flag and the latest check listener, which the asynchronous callbacks read and update.
 */
package com.dalvibex.international.sdk.othersdk.onestore;

import android.app.Activity;

import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.http.WanRequestHelper;
import com.dalvibex.international.sdk.utils.EventCountUtil;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayOneStoreImpl {
    /**
     * Sent as the pay type with each server verification request.
     */
    public static String PAY_TYPE = "One Store";

    private Activity context;
    private String payKey;
    /**
     * Set true only in onConnected, and cleared on disconnect and on the remote, security and
     * update errors, so the next checkingAndTake reconnects instead of querying a dead client.
     */
    private boolean isConnect = false;  // 是否已连接

    /**
     * Held in a field because the check results arrive in asynchronous callbacks; each
     * checkingAndTake call replaces it.
     */
    private OneStoreCheckListener oneStoreCheckListener;

    public PayOneStoreImpl(Activity context, String payKey) {
        this.context = context;
        this.payKey = payKey;
    }

    /**
     * Checking Untake Purchase
     */
    public void checkingAndTake(OneStoreCheckListener checkListener) {
        // Stored before branching so both the already-connected path and the connect callbacks
        // report to this caller.
        oneStoreCheckListener = checkListener;

        if (isConnect){
            LogUtil.i("one store has connected.");
            startChecking();
        } else {
            LogUtil.i("one store is connecting...");
            OneStorePayHelper.connect(context, payKey, new PurchaseClient.ServiceConnectionListener() {
                @Override
                public void onConnected() {
                    isConnect = true;
                    LogUtil.i("one store is connected.");
                    startChecking();
                }

                @Override
                public void onDisconnected() {
                    isConnect = false;
                    checkError("one store is disconnected.");
                }

                @Override
                public void onErrorNeedUpdateException() {
                    isConnect = false;
                    checkError("one store is errorNeedUpdateException.");
                }

            });
        }
    }

    /**
     * Queries purchases through the helper; results reach the caller only through checkSuccess or
     * checkError.
     */
    private void startChecking() {
        LogUtil.i("one store UnTake purchase checking ...");
        OneStorePayHelper.search(context, new PurchaseClient.QueryPurchaseListener() {
            @Override
            public void onSuccess(List<PurchaseData> purchaseDataList, String productType) {
                LogUtil.i("checking onSuccess... ");
                // An empty or null result is reported through onError rather than as an empty
                // success, so callers only see onSuccess with at least one purchase.
                if (purchaseDataList == null || purchaseDataList.size() == 0) {
                    LogUtil.i("no purchases");
                    checkError("no purchases");
                    return;
                }

                checkSuccess(purchaseDataList);
            }

            @Override
            public void onErrorRemoteException() {
                // These three errors mark the connection as lost; the generic onError below leaves
                // the flag unchanged.
                isConnect = false;
                checkError("checking onError, 无法连接ONE store服务");
            }

            @Override
            public void onErrorSecurityException() {
                isConnect = false;
                checkError("checking onError, 应用状态异常下请求支付");
            }

            @Override
            public void onErrorNeedUpdateException() {
                isConnect = false;
                checkError("checking onError, 需要更新ONE store客户端 ");
            }

            @Override
            public void onError(IapResult result) {
                checkError("checking onError, " + result.toString());
            }
        });
    }

    private void checkSuccess(List<PurchaseData> purchaseDataList){
        if(oneStoreCheckListener != null)
            oneStoreCheckListener.onSuccess(purchaseDataList);
    }

    private void checkError(String msg){
        LogUtil.e(msg);
        if(oneStoreCheckListener != null)
            oneStoreCheckListener.onError(msg);
    }

    /**
     * buy
     */
    public void buy(Activity context, final String orderID, String productId, String productName,
                                 final OneStorePayListener storePayListener) {
        if(storePayListener == null) {
            LogUtil.e("OneStorePayListener is null");
        }

        // Uses the Activity passed to this method, not the one given to the constructor, and
        // forwards both results unchanged to the caller's listener.
        OneStorePayHelper.buy(context, orderID, productId, productName, new OneStorePayListener() {
            @Override
            public void onSuccess(List<PurchaseData> purchaseData) {
                storePayListener.onSuccess(purchaseData);
            }

            @Override
            public void onError(String msg) {
                storePayListener.onError(msg);
            }
        });
    }

    /**
     * 发送给服务端校验
     */
    public void purchaseSeverCheck(final List<PurchaseData> purchases, final OneStoreTakenListener takenListener){

        // Without a listener no result could be delivered, so nothing is sent to the server.
        if(takenListener == null){
            LogUtil.e("OneStoreTakenListener is null.");
            return;
        }

        if(purchases == null || purchases.size() == 0) {
            takenListener.onError("purchases data is empty.");
            return;
        }

        LogUtil.i("purchases Sever Check...");
        // Kept final so the consume-failure path can attach the same request body to its uploaded
        // log.
        final String payInfo = getPayData(purchases);
        WanRequestHelper.getPayCallback(context, PAY_TYPE, payInfo, new HttpCallback() {
            @Override
            public void onHttpSuccess(final String data) {
                LogUtil.i("purchases Sever Check Success.");
                // The server answers with an array of verified purchase IDs.
                List<String> list = JsonUtils.getStringJSONArray(data);
                LogUtil.i("purchases check success size :" + list.size());
                if(list.size() == 0) {
                    takenListener.onError("sever checking data is empty.");
                    return;
                }

                List<PurchaseData> purchasesOk = new ArrayList<>();
                // Keeps only purchases the server approved, e.g. sent p1 and p2, server returns
                // ["p1"], so only p1 is consumed and p2 stays pending for a later check; a
                // repeated ID adds the purchase twice.
                for (String id : list) {
                    for (PurchaseData purchase : purchases) {
                        if(id.equals(purchase.getPurchaseId()))
                            purchasesOk.add(purchase);
                    }
                }

                // consume
                LogUtil.i("purchases consume...");
                // Consumes only the server-approved purchases.
                OneStorePayHelper.consumeAsync(purchasesOk, new OneStoreConsumeListener<List<PurchaseData>>() {
                    @Override
                    public void onSuccess(List<PurchaseData> consumedPurchases) {
                        LogUtil.i("purchases onSuccess...");
                        if (consumedPurchases == null || consumedPurchases.size() == 0) {
                            takenListener.onError("purchases onSuccess list is empty.");
                            return;
                        }

                        // Success is reported before the analytics loop, so counting never delays
                        // or blocks the caller.
                        takenListener.onSuccess();

                        // log count
                        LogUtil.i("counting...");
                        // The same server response is parsed again for per-purchase entries
                        // holding purchase_id, currency and amount. Each consumed purchase is
                        // matched by ID and logged with its developer payload used as the order
                        // ID.
                        List<Map<String, String>> okMap = JsonUtils.getPayCountInfo(data);
                        for (PurchaseData takenPurchase : consumedPurchases) {
                            for (Map<String, String> map : okMap) {
                                String purchaseId = map.get("purchase_id");
                                if(takenPurchase.getPurchaseId().equals(purchaseId)) {
                                    String currencyCode = map.get("currency");
                                    String orderId = takenPurchase.getDeveloperPayload();
                                    String amount = map.get("amount");
                                    EventCountUtil.paySuccess(amount, currencyCode, orderId, "oneStore");
                                    LogUtil.i("counted :"+ orderId + "  currencyCode:" + currencyCode + "  amount：" + amount);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        LogUtil.i("purchases onError:" + msg);
                        takenListener.onError(msg);
                        // The failed consume is uploaded with the original request JSON for later
                        // inspection; the upload has no callback.
                        String record = "request:\n" + payInfo + "\nresult:\n" + msg;
                        WanRequestHelper.uploadLog(context, record, null);
                    }
                });
            }

            @Override
            public void onHttpError(String msg) {
                // On an HTTP failure nothing is consumed, so the purchases remain available to the
                // next check.
                takenListener.onError(msg);
            }
        });
    }

    /**
     * 组装sever data数据
     */
    private static String getPayData(List<PurchaseData> purchases) {
        // Returns null for no purchases; purchaseSeverCheck rejects that case before calling.
        if(purchases == null || purchases.size() == 0)
            return null;

        // Each purchase becomes an object with purchaseData and purchaseSignature. On a
        // JSONException the array built so far is still returned.
        JSONArray payInfo = new JSONArray();
        try {
            for (PurchaseData purchase : purchases) {
                JSONObject object = new JSONObject();
                object.put("purchaseData", purchase.getPurchaseData());
                object.put("purchaseSignature", purchase.getSignature());
                payInfo.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payInfo.toString();
    }

}
