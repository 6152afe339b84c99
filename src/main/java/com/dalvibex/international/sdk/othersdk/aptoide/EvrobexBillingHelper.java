/*
 * Runs one Aptoide store purchase end to end with the evrobex billing client.
 * startEvrobexBillingPay keeps the listener in a field, connects once and launches the buy screen.
 * The client's purchase-update callback then hands the purchases to checkAndConsume, which posts
 * them to the server, consumes the tokens the server accepted and counts each one. searchUnTaken
 * runs the same verify-and-consume path with no listener. The connected flag and the payListener
 * field are shared across calls, so a second pay started before the first reports replaces the
 * listener that the update callback uses.
 */
package com.dalvibex.international.sdk.othersdk.aptoide;

import android.app.Activity;

import com.evrobex.sdk.billing.EvrobexBillingClient;
import com.evrobex.sdk.billing.EvrobexBillingClient.Purchase;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.http.WanRequestHelper;
import com.dalvibex.international.sdk.utils.EventCountUtil;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.SpUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Aptoide store payment through the evrobex billing client: buy, let the server verify, then
 * consume what the server accepted and count it.
 */
public class EvrobexBillingHelper {

    private static final String PAY_TYPE = "aptoide";

    private final Activity activity;
    private final EvrobexBillingClient billingClient;
    /**
     * Set only after a successful setup. Once it is true, connect runs the next step at once
     * without setting up again.
     */
    private boolean connected = false;
    /**
     * Read when the purchase-update callback fires, not when the callback was made.
     * startEvrobexBillingPay sets it.
     */
    private PayListener payListener;

    public EvrobexBillingHelper(Activity activity) {
        this.activity = activity;
        // The client's public key is the pay key PayImpl got from the server.
        billingClient = new EvrobexBillingClient(activity, SpUtil.getPayKey(), new EvrobexBillingClient.PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                // Only an OK code with at least one purchase goes on to server verify. A cancel,
                // an error or an OK with no purchases ends the pay with that code.
                if (responseCode == EvrobexBillingClient.RESULT_OK && purchases != null && !purchases.isEmpty()) {
                    checkAndConsume(purchases, payListener);
                } else {
                    fail(payListener, responseCode, "pay not completed");
                }
            }
        });
    }

    private void connect(final Runnable then, final PayListener listener) {
        if (connected) {
            then.run();
            return;
        }
        // On a failed setup the next step never runs and connected stays false, so the next call
        // tries setup again.
        billingClient.startConnection(new EvrobexBillingClient.StateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == EvrobexBillingClient.RESULT_OK) {
                    connected = true;
                    then.run();
                } else {
                    fail(listener, responseCode, "billing setup failed");
                }
            }
        });
    }

    /**
     * @param orderId our server's order id, carried in the purchase as developer payload
     */
    public void startEvrobexBillingPay(final String orderId, final String productId, final PayListener listener) {
        payListener = listener;
        connect(new Runnable() {
            @Override
            public void run() {
                // The order id goes in as developer payload. A code other than OK means the flow
                // did not start, and the pay ends here.
                int code = billingClient.launchBillingFlow(activity, productId, orderId);
                if (code != EvrobexBillingClient.RESULT_OK) {
                    fail(listener, code, "billing flow not started");
                }
            }
        }, listener);
    }

    /**
     * Settles purchases paid earlier but never consumed.
     */
    public void searchUnTaken() {
        // The timer calls this from its own thread; billing work runs on the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connect(new Runnable() {
                    @Override
                    public void run() {
                        List<Purchase> purchases = billingClient.queryPurchases();
                        // Nothing is reported when no purchases are found, since this path has no
                        // listener.
                        if (purchases.isEmpty()) {
                            setLog("no untaken purchases");
                            return;
                        }
                        checkAndConsume(purchases, null);
                    }
                }, null);
            }
        });
    }

    /**
     * The server's pay verify answers with the accepted purchase tokens and their amount and currency.
     */
    private void checkAndConsume(final List<Purchase> purchases, final PayListener listener) {
        final String payData = getPayData(purchases);
        WanRequestHelper.getPayCallback(activity, PAY_TYPE, payData, new HttpCallback() {
            @Override
            public void onHttpSuccess(String data) {
                // tokens holds the accepted purchase tokens. counts holds one map per accepted
                // purchase with purchaseToken, amount and currency.
                List<String> tokens = JsonUtils.getStringJSONArray(data);
                final List<Map<String, String>> counts = JsonUtils.getPayCountInfo(data);
                boolean accepted = false;
                for (final Purchase purchase : purchases) {
                    // Purchases the server left out are neither consumed nor reported. For
                    // example, local tokens A and B with a reply of [B] consume only B and raise
                    // no error for A.
                    if (!tokens.contains(purchase.getToken())) continue;
                    accepted = true;
                    billingClient.consumeAsync(purchase.getToken(), new EvrobexBillingClient.ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(int responseCode, String purchaseToken) {
                            // A failed consume reports the error, uploads the request payload with
                            // the code for this purchase, and then skips counting.
                            if (responseCode != EvrobexBillingClient.RESULT_OK) {
                                fail(listener, responseCode, "consume failed");
                                WanRequestHelper.uploadLog(activity, "request:\n" + payData + "\nresult:\nconsume failed " + responseCode, null);
                                return;
                            }
                            // Every count entry whose token matches is counted, using the
                            // developer payload (our order id) as the order.
                            for (Map<String, String> map : counts) {
                                if (purchaseToken.equals(map.get("purchaseToken"))) {
                                    EventCountUtil.paySuccess(map.get("amount"), map.get("currency"), purchase.getDeveloperPayload(), PAY_TYPE);
                                }
                            }
                            // Reached once per consumed purchase, so a pay that settles several
                            // purchases calls onSuccess several times.
                            if (listener != null) listener.onSuccess();
                        }
                    });
                }
                // Runs right after the loop, before any consume answer arrives. It fires only when
                // no local token appeared in the reply.
                if (!accepted) fail(listener, EvrobexBillingClient.RESULT_ERROR, "server checking data is empty.");
            }

            @Override
            public void onHttpError(String msg) {
                fail(listener, EvrobexBillingClient.RESULT_ERROR, msg);
            }
        });
    }

    /**
     * One JSON entry per purchase: purchase data, signature and the stored role info.
     */
    private static String getPayData(List<Purchase> purchases) {
        JSONArray array = new JSONArray();
        try {
            for (Purchase purchase : purchases) {
                JSONObject object = new JSONObject();
                // new JSONObject throws on purchase JSON it cannot parse. The catch then ends the
                // loop, so the array holds only the entries built before that point.
                object.put("INAPP_PURCHASE_DATA", new JSONObject(purchase.getOriginalJson()));
                object.put("INAPP_DATA_SIGNATURE", purchase.getSignature());
                object.put("role_info", SpUtil.getRoleInfo());
                array.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    private static void fail(PayListener listener, int code, String msg) {
        setLog("aptoide pay error: " + code + ", " + msg);
        // With no listener, as in searchUnTaken, a failure is only logged.
        if (listener != null) listener.onError(code, msg);
    }

    private static void setLog(String msg) {
        LogUtil.d("aptoide_billing", msg);
    }

    /**
     * onSuccess may be called once per consumed purchase, and onError carries an evrobex result
     * code.
     */
    public interface PayListener {
        void onSuccess();

        void onError(int code, String msg);
    }
}
