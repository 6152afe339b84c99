package com.dalvibex.international.sdk.othersdk.googlepay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.http.WanRequestHelper;
import com.dalvibex.international.sdk.utils.EventCountUtil;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Google Play payment: buy through GoogleBillingManager, let the server verify the purchase, then
 * consume what the server accepted and count it.
 */
public class GooglePayHelper {

    private static final String PAY_TYPE = "google";

    private final Activity activity;
    private final GoogleBillingManager billingManager;

    public GooglePayHelper(Activity activity) {
        this.activity = activity;
        billingManager = new GoogleBillingManager(activity);
    }

    /**
     * @param orderId   our server's order id, carried in the purchase as obfuscated account id
     * @param productId the store product to buy
     */
    public void startGooglePay(final String orderId, final String productId, final PayListener payListener) {
        // Each nested Step gets the same listener, so whichever call fails reports its own code to
        // the caller.
        billingManager.startConnect(new Step<Boolean>(payListener) {
            @Override
            public void onSuccess(Boolean connected) {
                billingManager.getProductDetail(productId, new Step<ProductDetails>(payListener) {
                    @Override
                    public void onSuccess(final ProductDetails details) {
                        billingManager.startPay(details, orderId, new Step<List<Purchase>>(payListener) {
                            @Override
                            public void onSuccess(List<Purchase> purchases) {
                                // The details list holds only the bought product, matching the
                                // purchases from this single pay.
                                checkAndConsume(purchases, Collections.singletonList(details), payListener);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Settles purchases paid earlier but never consumed (e.g. the app died before the server check).
     */
    public void searchUnTaken() {
        // The timer calls this from its own thread; billing work runs on the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null listener means every failure on this path is only a log line.
                billingManager.startConnect(new Step<Boolean>(null) {
                    @Override
                    public void onSuccess(Boolean connected) {
                        billingManager.searchPurchase(new Step<List<Purchase>>(null) {
                            @Override
                            public void onSuccess(final List<Purchase> purchases) {
                                if (purchases == null || purchases.isEmpty()) {
                                    setLog("no untaken purchases");
                                    return;
                                }
                                // A purchase may hold several product ids. One INAPP query entry
                                // is built per id, so details for every bought product can go to
                                // the server along with the purchases.
                                List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                                for (Purchase purchase : purchases) {
                                    for (String id : purchase.getProducts()) {
                                        products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id)
                                                .setProductType(BillingClient.ProductType.INAPP).build());
                                    }
                                }
                                billingManager.querySkuDetails(products, new Step<List<ProductDetails>>(null) {
                                    @Override
                                    public void onSuccess(List<ProductDetails> details) {
                                        checkAndConsume(purchases, details, null);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Sends the purchases to the server's pay verify; the reply lists the accepted purchase tokens
     * with amount and currency. Only accepted purchases are consumed and counted.
     */
    private void checkAndConsume(final List<Purchase> purchases, List<ProductDetails> details, final PayListener payListener) {
        // JsonUtils builds the payload from both lists. The reply lists the accepted purchase
        // tokens and, for each token, the amount and currency.
        final String payData = JsonUtils.getPayData(purchases, details);
        WanRequestHelper.getPayCallback(activity, PAY_TYPE, payData, new HttpCallback() {
            @Override
            public void onHttpSuccess(String data) {
                List<String> tokens = JsonUtils.getStringJSONArray(data);
                final List<Map<String, String>> counts = JsonUtils.getPayCountInfo(data);
                boolean accepted = false;
                for (Purchase purchase : purchases) {
                    // A purchase whose token the server did not return is skipped without an
                    // error. The error below fires only when no token matched.
                    if (!tokens.contains(purchase.getPurchaseToken())) continue;
                    accepted = true;
                    billingManager.consume(purchase, new Step<Purchase>(payListener) {
                        @Override
                        public void onSuccess(Purchase taken) {
                            for (Map<String, String> map : counts) {
                                if (taken.getPurchaseToken().equals(map.get("purchaseToken"))) {
                                    EventCountUtil.paySuccess(map.get("amount"), map.get("currency"),
                                            taken.getAccountIdentifiers().getObfuscatedAccountId(), PAY_TYPE);
                                }
                            }
                            // Called once per consumed purchase.
                            if (payListener != null) payListener.onSuccess();
                        }

                        @Override
                        public void onError(int errorCode, String error) {
                            // super reports the failure to the listener first, and then the
                            // request payload and the error are uploaded as a log.
                            super.onError(errorCode, error);
                            WanRequestHelper.uploadLog(activity, "request:\n" + payData + "\nresult:\n" + error, null);
                        }
                    });
                }
                // Checked right after the loop, before any consume answer arrives.
                if (!accepted) {
                    fail(payListener, BillingClient.BillingResponseCode.ERROR, "server checking data is empty.");
                }
            }

            @Override
            public void onHttpError(String msg) {
                fail(payListener, BillingClient.BillingResponseCode.ERROR, msg);
            }
        });
    }

    /**
     * A billing step whose failure ends the payment with that error.
     */
    private abstract static class Step<T> implements GoogleBillingManager.GoogleBillingResultListener<T> {
        /**
         * Null on the searchUnTaken path, so fail only logs errors there.
         */
        private final PayListener payListener;

        Step(PayListener payListener) {
            this.payListener = payListener;
        }

        @Override
        public void onSuccess(T result) {
        }

        @Override
        public void onError(int errorCode, String error) {
            fail(payListener, errorCode, error);
        }
    }

    private static void fail(PayListener payListener, int code, String msg) {
        setLog("google pay error: " + code + ", " + msg);
        if (payListener != null) payListener.onError(code, msg);
    }

    private static void setLog(String msg) {
        LogUtil.d("google_pay", msg);
    }

    /**
     * onError carries a BillingClient response code, either from a failed step or the generic
     * ERROR used for server-side failures.
     */
    public interface PayListener {
        void onSuccess();

        void onError(int code, String msg);
    }
}
