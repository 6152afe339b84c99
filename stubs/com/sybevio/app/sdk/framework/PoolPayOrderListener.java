// Stand-in for the Pool framework: the result of PoolPayCreateOrder.createOrder.
package com.sybevio.app.sdk.framework;

public interface PoolPayOrderListener {
    void onCreateOrderSuccess(PoolPayOrderInfo orderInfo);

    void onCreateOrderFailed(String msg);
}
