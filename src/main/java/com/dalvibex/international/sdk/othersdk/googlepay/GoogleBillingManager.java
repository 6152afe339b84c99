/*
 * Drives Google Play Billing for one-time in-app products on behalf of one Activity. Callers
 * connect first with startConnect, then resolve a product with getProductDetail or
 * querySkuDetails, launch checkout with startPay, and consume the returned purchase with consume.
 * searchPurchase lists the INAPP purchases the store returns for the user. Each step answers
 * through a GoogleBillingResultListener, except purchase results: the client delivers those to
 * onPurchasesUpdated, which forwards them to the listener saved by startPay. The connection flag
 * and the static retry counter are state that every startConnect call reads and changes.
 */
package com.dalvibex.international.sdk.othersdk.googlepay;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Because the constructor registers this object as the client's listener, every purchase outcome
 * arrives at onPurchasesUpdated.
 */
public class GoogleBillingManager implements PurchasesUpdatedListener {

    private BillingClient billingClient;
    /**
     * Static, so the count is shared by all instances; each failed setup or disconnect seen while
     * it is below 3 increments it and schedules another try.
     */
    public static int retryAttempt = 0; //重连次数
    private Activity activity;
    /**
     * Set true only after a successful setup and false on disconnect; while it is true,
     * startConnect reports success at once without contacting the service.
     */
    private boolean isGoogleConnected = false; //是否已连接上谷歌支付
    /**
     * Holds only the most recent startPay listener; a second startPay before the first result
     * arrives replaces it, and the earlier caller then hears nothing.
     */
    private GoogleBillingResultListener<List<Purchase>> payResultListener;

    public GoogleBillingManager(Activity activity) {
        this.activity = activity;

        // The client is built with this object as its purchases listener and with pending one-time
        // purchases enabled.
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build())
                .setListener(this)
                .build();
    }

    /**
     * 1、连接谷歌服务
     */
    public void startConnect(final GoogleBillingResultListener<Boolean> listener) {

        SpUtil.setTimeNode("sdk_start_connection");

        setLog("连接谷歌服务");

        // When already connected, the listener gets success immediately and no new connection is
        // started.
        if (isGoogleConnected) { //已经连上
            setLog("已连接");
            if (listener != null) {
                listener.onSuccess(true);
            }
            return;
        }

        setLog("正在连接...");

        // The setup result arrives asynchronously through this callback, not as a return value.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    setLog("连接成功");
                    isGoogleConnected = true;
                    if (listener != null) {
                        listener.onSuccess(true);
                    }
                } else {
                    setLog("连接失败： " + billingResult.getDebugMessage()
                            + "，code：" + billingResult.getResponseCode()
                            + "，重试次数retryAttempt：" + retryAttempt);

                    if (retryAttempt < 3) {
                        // The delay doubles on each try: counter values 0, 1 and 2 give 2^0, 2^1
                        // and 2^2 seconds, that is 1000, 2000 and 4000 ms. Because of the
                        // post-increment, the fourth failure sees 3 and reports onError instead.
                        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, retryAttempt++));

                        // new Handler() binds to the Looper of the thread running this callback.
                        // The retry reruns startConnect with the same listener, so that listener
                        // hears only the final outcome, not the intermediate failures.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startConnect(listener);
                            }
                        }, delayMillis);
                    } else {
                        if (listener != null) {
                            listener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                        }
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                setLog("谷歌服务连接断开");
                setLog("连接失败，重试次数retryAttempt：" + retryAttempt);
                // Clearing the flag makes the next startConnect open a new connection instead of
                // reporting success.
                isGoogleConnected = false;

                //连接失败时，多次运行此方法
                if (retryAttempt < 3) {
                    // Uses the same counter and backoff as failed setups, so disconnects and
                    // failed setups together use up the three retries.
                    long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, retryAttempt++));

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startConnect(listener);
                        }
                    }, delayMillis);
                } else {
                    // Once the retries are used up, no listener is called for the lost connection
                    // and the flag stays false.
                    isGoogleConnected = false;
                }
            }
        });
    }

    /**
     * 2、去谷歌商店拉去商品信息
     */
    public void getProductDetail(final String productId, final GoogleBillingResultListener<ProductDetails> listener) {
        SpUtil.setTimeNode("sdk_start_get_product_detail");

        setLog("查询商品：" + productId);
        // An empty or null id is rejected before any query and reported with the ERROR code.
        if (TextUtils.isEmpty(productId)) {
            setLog("查询失败，商品ID为空");
            if (listener != null) {
                // The library's ERROR response code is used here for failures found locally.
                listener.onError(BillingClient.BillingResponseCode.ERROR, "sku is empty");
            }
            return;
        }

        // The query asks for INAPP products, so a subscription id will not be found through this
        // method.
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();
        skuList.add(product);

        querySkuDetails(skuList, new GoogleBillingResultListener<List<ProductDetails>>() {

            @Override
            public void onSuccess(List<ProductDetails> result) {
                ProductDetails productDetail = null;
                // The response is searched for the exact id. If no entry matches, for example for
                // an unknown product, the listener gets ERROR with "SkuDetail is empty:" followed
                // by the id.
                if (result != null && result.size() > 0) {
                    for (ProductDetails skuDetails : result) {
                        if (productId.equals(skuDetails.getProductId())) {
                            setLog("查询到与ID：" + productId + " 匹配的商品");
                            productDetail = skuDetails;
                            break;
                        }
                    }
                }
                if (listener != null) {
                    if (productDetail != null) {
                        listener.onSuccess(productDetail);
                    } else {
                        listener.onError(BillingClient.BillingResponseCode.ERROR, "SkuDetail is empty:" + productId);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                if (listener != null) {
                    listener.onError(errorCode, error);
                }
            }
        });
    }

    /**
     * 2.1、查询商品详情
     */
    public void querySkuDetails(List<QueryProductDetailsParams.Product> skuList, final GoogleBillingResultListener<List<ProductDetails>> listener) {
        // A null or empty list is rejected locally, so no query reaches the client.
        if (skuList == null || skuList.size() == 0) {
            if (listener != null) listener.onError(BillingClient.BillingResponseCode.ERROR, "sku is empty");
            return;
        }
        QueryProductDetailsParams.Builder params = QueryProductDetailsParams.newBuilder();
        params.setProductList(skuList);


        billingClient.queryProductDetailsAsync(params.build(), new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                // Only OK passes the list through; the list can still be empty, which
                // getProductDetail treats as not found.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    setLog("查询成功");
                    if (listener != null) {
                        listener.onSuccess(list);
                    }
                } else {
                    setLog(billingResult.getResponseCode() + ",查询失败：" + billingResult.getDebugMessage());
                    if (listener != null) {
                        listener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                }
            }
        });
    }

    /**
     * 3、调起支付
     *
     * @param orderId 我们后台的订单号
     */
    public void startPay(ProductDetails productDetails, final String orderId, GoogleBillingResultListener<List<Purchase>> listener) {

        SpUtil.setTimeNode("sdk_start_pay");

        setLog("启动购买流程，调起 google 支付, orderId：" + orderId);

        if (TextUtils.isEmpty(orderId)) {
            if (listener != null) {
                listener.onError(BillingClient.BillingResponseCode.ERROR, "orderId is empty!");
            }
            setLog("调起失败，订单号为空");
            return;
        }
        // Saved before launching, because the purchase outcome reaches onPurchasesUpdated rather
        // than this method.
        payResultListener = listener;

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        // Retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                        .setProductDetails(productDetails)
                        .build()
        );

        // Launch the billing flow
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(orderId)
                .build();

        // Opens the Play purchase screen over the activity given to the constructor.
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Success needs both OK and a non-null list. A cancel or any other code goes to onError
        // with that code and the debug message.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            setLog("支付成功, list 商品ID:" + list.get(0).getProducts().get(0));
            if (payResultListener != null) {
                payResultListener.onSuccess(list);
            }
        } else {
            setLog(billingResult.getResponseCode() + "，支付失败：" + billingResult.getDebugMessage());
            if (payResultListener != null) {
                payResultListener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        }
    }

    /**
     * 4、商品消耗接口
     */
    public void consume(final Purchase purchase, final GoogleBillingResultListener<Purchase> listener) {
        setLog("消耗商品");
        // A null purchase is rejected locally with the ERROR code.
        if (purchase == null) {
            if (listener != null) listener.onError(BillingClient.BillingResponseCode.ERROR, "待消耗商品为空");
            return;
        }
        setLog("第三方订单：" + purchase.getAccountIdentifiers().getObfuscatedAccountId());
        // Consumption is keyed by the purchase token alone; once it succeeds the product is no
        // longer owned and can be bought again.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                // On success the listener receives the original Purchase, not the token passed
                // back in outToken.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (listener != null) {
                        listener.onSuccess(purchase);
                    }
                    setLog("消耗成功");
                } else {
                    if (listener != null) {
                        listener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                    setLog("消耗失败：" + billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * 查询未消耗商品
     */
    public void searchPurchase(final GoogleBillingResultListener<List<Purchase>> listener) {

        setLog("查询未消耗商品");

        // Asks only for INAPP purchases, the same product type used when querying details.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        // On OK the list is passed through unchanged and may be empty.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            setLog("查询成功:" + list);
                            if (listener != null) {
                                listener.onSuccess(list);
                            }
                        } else {
                            setLog(billingResult.getResponseCode() + "，查询失败：" + billingResult.getDebugMessage());
                            if (listener != null) {
                                listener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                            }
                        }
                    }
                });
    }


    public void disConnect() {
        // Ends the billing client's service connection.
        billingClient.endConnection();
    }

    private void setLog(String msg) {
        String TAG = "google_billing";
        LogUtil.d(TAG, msg);
    }

    /**
     * One callback shape serves every step. errorCode holds a BillingResponseCode, with ERROR used
     * for failures found locally, such as an empty id or a null purchase.
     */
    public interface GoogleBillingResultListener<T> {
        void onSuccess(T result);

        void onError(int errorCode, String error);
    }
}
