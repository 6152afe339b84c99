// Stand-in for Google Play Billing's BillingClient: a local store keeping its product catalogue and the purchases owned.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    // The store side: its catalogue and the purchases owned on this device, shared by all clients.
    private static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean payNext = false;
    private static boolean failConsume = false;

    /**
     * Adds a product to the store's catalogue (what the Play Console holds).
     */
    public static void putProduct(String productId, String title, long priceMicros, String currency) {
        products.put(productId, new ProductDetails(productId, title, priceMicros, currency));
    }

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
    private final PurchasesUpdatedListener listener;
    private boolean connected = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Checks nothing; Play Billing's build throws IllegalArgumentException when no listener
         * was set or pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /**
     * Connects and reports OK at once on the calling thread. Play Billing answers asynchronously,
     * can fail, and may later call onBillingServiceDisconnected, which this stub never does.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        connected = false;
    }

    private BillingResult check() {
        return connected ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            if (connected && products.containsKey(p.productId)) list.add(products.get(p.productId));
        }
        l.onProductDetailsResponse(check(), list);
    }

    /**
     * The purchase outcome goes to the PurchasesUpdatedListener, as the Play purchase screen would send it.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The listener hears the outcome before this returns, and without payNext the outcome is
        // always USER_CANCELED; Play delivers it only after the user leaves the purchase screen.
        BillingResult result = check();
        if (!connected) {
            listener.onPurchasesUpdated(result, null);
            return result;
        }
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        if (!payNext) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
            return result;
        }
        payNext = false;
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("packageName", context.getPackageName());
            json.put("productId", details.getProductId());
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("obfuscatedAccountId", params.obfuscatedAccountId);
            Purchase purchase = new Purchase(json.toString(), sign(json.toString()));
            owned.add(purchase);
            listener.onPurchasesUpdated(result, Collections.singletonList(purchase));
        } catch (Exception e) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ERROR, e.toString()), null);
        }
        return result;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        l.onQueryPurchasesResponse(check(), connected ? new ArrayList<>(owned) : new ArrayList<Purchase>());
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        BillingResult result = check();
        if (failConsume) {
            failConsume = false;
            result = new BillingResult(BillingResponseCode.SERVICE_UNAVAILABLE, "Network connection is down");
        } else if (connected) {
            result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
            for (Purchase p : owned) {
                if (p.getPurchaseToken().equals(params.purchaseToken)) {
                    owned.remove(p);
                    result = new BillingResult(BillingResponseCode.OK, "");
                    break;
                }
            }
        }
        l.onConsumeResponse(result, params.purchaseToken);
    }

    // Stands in for Play's RSA signature: Base64 of the SHA-256 of the purchase JSON.
    static String sign(String data) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"));
        return Base64.encodeToString(d, Base64.NO_WRAP);
    }
}
