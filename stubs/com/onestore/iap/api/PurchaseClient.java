// Stand-in for the ONE store IAP PurchaseClient: a local store keeping the purchases owned on this device.
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PurchaseClient {

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    public interface QueryPurchaseListener {
        void onSuccess(List<PurchaseData> purchaseDataList, String productType);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();

        void onError(IapResult result);
    }

    public interface PurchaseFlowListener {
        void onSuccess(PurchaseData purchaseData);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();

        void onError(IapResult result);
    }

    public interface ConsumeListener {
        void onSuccess(PurchaseData purchaseData);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();

        void onError(IapResult result);
    }

    // The purchases owned on this device, shared by all clients.
    private static final List<PurchaseData> owned = new ArrayList<>();
    private static boolean payNext = false;
    private static boolean failConsume = false;

    /**
     * Test hook: the next purchase flow ends paid. By default the user leaves it unpaid.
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
    private boolean connected = false;

    public PurchaseClient(Context context, String base64PublicKey) {
        this.context = context;
    }

    public void connect(ServiceConnectionListener listener) {
        // This connects at once and never reports onDisconnected or onErrorNeedUpdateException,
        // which ONE store's client uses when its service is lost or must be updated.
        connected = true;
        listener.onConnected();
    }

    public void queryPurchasesAsync(int apiVersion, String productType, QueryPurchaseListener listener) {
        if (!connected) {
            listener.onErrorRemoteException();
            return;
        }
        // Every owned purchase comes back whatever the productType, whereas ONE store's query
        // returns only purchases of that type.
        listener.onSuccess(new ArrayList<>(owned), productType);
    }

    /**
     * The payment screen's outcome goes straight to the listener.
     */
    public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId,
                                        String productName, String productType, String devPayload,
                                        String gameUserId, boolean promotionApplicable, PurchaseFlowListener listener) {
        if (!connected) {
            listener.onErrorRemoteException();
            return;
        }
        // No payment screen opens and requestCode goes unused, whereas ONE store's client starts
        // its payment activity and reports only after the app passes that result to
        // handlePurchaseData.
        if (!payNext) {
            listener.onError(IapResult.RESULT_USER_CANCELED);
            return;
        }
        payNext = false;
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "ONESTORE7_" + UUID.randomUUID());
            json.put("packageName", context.getPackageName());
            json.put("productId", productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseId", UUID.randomUUID().toString());
            json.put("purchaseState", 0);
            json.put("developerPayload", devPayload);
            byte[] d = MessageDigest.getInstance("SHA-256").digest(json.toString().getBytes("UTF-8"));
            // Base64 SHA-256 of the purchase JSON stands in for the store's RSA signature.
            PurchaseData data = new PurchaseData(json.toString(), Base64.encodeToString(d, Base64.NO_WRAP));
            owned.add(data);
            listener.onSuccess(data);
        } catch (Exception e) {
            listener.onError(IapResult.RESULT_ERROR);
        }
    }

    public void consumeAsync(int apiVersion, PurchaseData purchaseData, ConsumeListener listener) {
        if (!connected || failConsume) {
            failConsume = false;
            listener.onErrorRemoteException();
            return;
        }
        for (PurchaseData p : owned) {
            if (p.getPurchaseId().equals(purchaseData.getPurchaseId())) {
                owned.remove(p);
                listener.onSuccess(purchaseData);
                return;
            }
        }
        listener.onError(IapResult.RESULT_ITEM_NOT_OWNED);
    }
}
