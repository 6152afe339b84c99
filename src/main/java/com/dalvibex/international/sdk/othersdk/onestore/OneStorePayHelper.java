/*
 * Wraps the ONE store PurchaseClient held in a static field. connect builds the client from the
 * pay key and connects it, and search, buy and consumeAsync all use that instance, so connect must
 * run first or those calls throw NullPointerException. buy reports its single purchase as a list.
 * consumeAsync consumes a list one purchase at a time and collects the ones that worked.
 */
package com.dalvibex.international.sdk.othersdk.onestore;

import android.app.Activity;

import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.dalvibex.international.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Thin calls on the ONE store PurchaseClient made by connect.
 */
public class OneStorePayHelper {

    /**
     * Passed as the IAP API version on every client call.
     */
    private static final int IAP_API_VERSION = 5;
    /**
     * Request code for the purchase screen that buy launches.
     */
    private static final int PURCHASE_REQUEST_CODE = 1001;
    private static final String PRODUCT_TYPE_IN_APP = "inapp";

    /**
     * Replaced by each connect, so the other methods use whichever client was built last.
     */
    private static PurchaseClient purchaseClient;

    public static void connect(Activity context, String payKey, PurchaseClient.ServiceConnectionListener listener) {
        purchaseClient = new PurchaseClient(context, payKey);
        purchaseClient.connect(listener);
    }

    /**
     * Looks up in-app purchases not yet consumed.
     */
    public static void search(Activity context, PurchaseClient.QueryPurchaseListener listener) {
        purchaseClient.queryPurchasesAsync(IAP_API_VERSION, PRODUCT_TYPE_IN_APP, listener);
    }

    /**
     * The order id travels as developer payload, so the server can match the purchase to it.
     */
    public static void buy(Activity context, String orderId, String productId, String productName,
                           final OneStorePayListener payListener) {
        // orderId is passed as developer payload, and the product is bought as a one-time in-app
        // item.
        purchaseClient.launchPurchaseFlowAsync(IAP_API_VERSION, context, PURCHASE_REQUEST_CODE, productId, productName,
                PRODUCT_TYPE_IN_APP, orderId, "", false, new PurchaseClient.PurchaseFlowListener() {
                    @Override
                    public void onSuccess(PurchaseData purchaseData) {
                        LogUtil.i("one store buy success: " + purchaseData.getPurchaseId());
                        payListener.onSuccess(Collections.singletonList(purchaseData));
                    }

                    @Override
                    public void onErrorRemoteException() {
                        payListener.onError("buy onError, cannot reach ONE store service");
                    }

                    @Override
                    public void onErrorSecurityException() {
                        payListener.onError("buy onError, app state not allowed to pay");
                    }

                    @Override
                    public void onErrorNeedUpdateException() {
                        payListener.onError("buy onError, ONE store client needs update");
                    }

                    @Override
                    public void onError(IapResult result) {
                        payListener.onError("buy onError, " + result);
                    }
                });
    }

    /**
     * Consumes the purchases one after another. Succeeds with those consumed; fails only when
     * none could be consumed.
     */
    public static void consumeAsync(List<PurchaseData> purchases, OneStoreConsumeListener<List<PurchaseData>> listener) {
        // Works on a copy, so the caller's list is never emptied. An empty input ends at once with
        // onSuccess and an empty list, because there is no last error.
        consumeNext(new ArrayList<>(purchases), new ArrayList<PurchaseData>(), null, listener);
    }

    private static void consumeNext(final List<PurchaseData> left, final List<PurchaseData> consumed, String lastError,
                                    final OneStoreConsumeListener<List<PurchaseData>> listener) {
        if (left.isEmpty()) {
            // Failure requires both that nothing was consumed and that an error occurred. For
            // example, two purchases where the first consumes and the second fails give onSuccess
            // with one item, while two failures give onError with the second failure's message.
            if (consumed.isEmpty() && lastError != null) {
                listener.onError(lastError);
            } else {
                listener.onSuccess(consumed);
            }
            return;
        }
        // The head is removed before the call so that each callback carries on with the rest.
        purchaseClient.consumeAsync(IAP_API_VERSION, left.remove(0), new PurchaseClient.ConsumeListener() {
            @Override
            public void onSuccess(PurchaseData purchaseData) {
                // consumed grows only here, on a successful consume.
                consumed.add(purchaseData);
                consumeNext(left, consumed, null, listener);
            }

            @Override
            public void onErrorRemoteException() {
                // Each failure moves on to the next purchase, passing its own message along as
                // lastError.
                consumeNext(left, consumed, "consume onError, cannot reach ONE store service", listener);
            }

            @Override
            public void onErrorSecurityException() {
                consumeNext(left, consumed, "consume onError, app state not allowed to consume", listener);
            }

            @Override
            public void onErrorNeedUpdateException() {
                consumeNext(left, consumed, "consume onError, ONE store client needs update", listener);
            }

            @Override
            public void onError(IapResult result) {
                consumeNext(left, consumed, "consume onError, " + result, listener);
            }
        });
    }
}
