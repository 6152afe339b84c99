// Stand-in for the Pool framework: an order made by PoolPayCreateOrder.
package com.sybevio.app.sdk.framework;

public class PoolPayOrderInfo {
    private final String queryId;
    private final String postAmount;
    private final String products;

    PoolPayOrderInfo(String queryId, String postAmount, String products) {
        this.queryId = queryId;
        this.postAmount = postAmount;
        this.products = products;
    }

    public String getQueryId() {
        return queryId;
    }

    public String getPostAmount() {
        return postAmount;
    }

    // JSON keyed by product id, each entry with "amount" and "name".
    public String getProducts() {
        return products;
    }
}
