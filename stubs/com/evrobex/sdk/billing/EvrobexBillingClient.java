// Stand-in for the evrobex (Aptoide store) billing client: a local store keeping the purchases owned on this device.
package com.evrobex.sdk.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class EvrobexBillingClient {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_SERVICE_UNAVAILABLE = 2;
    public static final int RESULT_DEVELOPER_ERROR = 5;
    public static final int RESULT_ERROR = 6;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    public interface StateListener {
        void onBillingSetupFinished(int responseCode);
    }

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    public interface ConsumeResponseListener {
        void onConsumeResponse(int responseCode, String purchaseToken);
    }

    public static class Purchase {
        private final String originalJson;
        private final String signature;
        private final JSONObject json;

        Purchase(String originalJson, String signature) throws JSONException {
            this.originalJson = originalJson;
            this.signature = signature;
            this.json = new JSONObject(originalJson);
        }

        public String getToken() {
            return json.optString("purchaseToken");
        }

        public String getDeveloperPayload() {
            return json.optString("developerPayload");
        }

        public String getOriginalJson() {
            return originalJson;
        }

        public String getSignature() {
            return signature;
        }
    }

    // The purchases owned on this device, shared by all clients.
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean payNext = false;
    private static boolean failConsume = false;

    /**
     * Test hook: the next billing flow ends paid. By default the user leaves it unpaid.
     */
    public static void payNext() {
        payNext = true;
    }

    /**
     * Test hook: the next consume fails as if the store could not be reached; the purchase stays owned.
     */
    public static void failNextConsume() {
        failConsume = true;
    }

    private final Context context;
    private final String publicKey;
    private final PurchasesUpdatedListener listener;
    private boolean connected = false;

    public EvrobexBillingClient(Context context, String publicKey, PurchasesUpdatedListener listener) {
        this.context = context;
        this.publicKey = publicKey;
        this.listener = listener;
    }

    /**
     * The app's public key is required; without it setup fails with a developer error.
     */
    public void startConnection(StateListener stateListener) {
        connected = !TextUtils.isEmpty(publicKey);
        stateListener.onBillingSetupFinished(connected ? RESULT_OK : RESULT_DEVELOPER_ERROR);
    }

    public List<Purchase> queryPurchases() {
        return connected ? new ArrayList<>(owned) : new ArrayList<Purchase>();
    }

    /**
     * Returns whether the flow started; its outcome goes to the PurchasesUpdatedListener.
     */
    public int launchBillingFlow(Activity activity, String sku, String developerPayload) {
        if (!connected) return RESULT_SERVICE_UNAVAILABLE;
        if (!payNext) {
            listener.onPurchasesUpdated(RESULT_USER_CANCELED, null);
            return RESULT_OK;
        }
        payNext = false;
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "EVX." + UUID.randomUUID());
            json.put("packageName", context.getPackageName());
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("developerPayload", developerPayload);
            byte[] d = MessageDigest.getInstance("SHA-256").digest(json.toString().getBytes("UTF-8"));
            // Base64 SHA-256 of the purchase JSON stands in for the store's RSA signature.
            Purchase purchase = new Purchase(json.toString(), Base64.encodeToString(d, Base64.NO_WRAP));
            owned.add(purchase);
            listener.onPurchasesUpdated(RESULT_OK, Collections.singletonList(purchase));
        } catch (Exception e) {
            listener.onPurchasesUpdated(RESULT_ERROR, null);
        }
        return RESULT_OK;
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        if (failConsume) {
            failConsume = false;
            consumeListener.onConsumeResponse(RESULT_SERVICE_UNAVAILABLE, purchaseToken);
            return;
        }
        int code = connected ? RESULT_ITEM_NOT_OWNED : RESULT_SERVICE_UNAVAILABLE;
        for (Purchase p : owned) {
            if (connected && p.getToken().equals(purchaseToken)) {
                owned.remove(p);
                code = RESULT_OK;
                break;
            }
        }
        consumeListener.onConsumeResponse(code, purchaseToken);
    }
}
