// Stand-in for the Pool framework: creates the Pool order for a payment and hands it on.
package com.sybevio.app.sdk.framework;

import android.app.Activity;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class PoolPayCreateOrder {
    private static final AtomicInteger SEQ = new AtomicInteger();
    private final PoolPayInfo payInfo;
    private final String sdkUserId;
    private final String url;

    public PoolPayCreateOrder(PoolPayInfo payInfo, String sdkUserId, String url) {
        this.payInfo = payInfo;
        this.sdkUserId = sdkUserId;
        this.url = url;
    }

    // Needs a checked login and an amount; the order's query id is issued here and the product
    // list comes from the "products" config.
    public void createOrder(Activity activity, PoolPayOrderListener listener) {
        if (TextUtils.isEmpty(sdkUserId)) {
            listener.onCreateOrderFailed("user not logged in");
            return;
        }
        if (TextUtils.isEmpty(payInfo.getAmount())) {
            listener.onCreateOrderFailed("amount is empty");
            return;
        }
        String queryId = "PQ" + sdkUserId + "-" + System.currentTimeMillis() + "-" + SEQ.incrementAndGet();
        PoolSdkLog.logInfo("order " + queryId + " created at " + url);
        String products = PoolSdkConfig.getConfigByKey("products");
        listener.onCreateOrderSuccess(new PoolPayOrderInfo(queryId, payInfo.getAmount(),
                TextUtils.isEmpty(products) ? "{}" : products));
    }
}
