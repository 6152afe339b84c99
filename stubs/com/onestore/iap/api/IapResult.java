// Stand-in for the ONE store IAP result codes.
package com.onestore.iap.api;

public enum IapResult {
    RESULT_USER_CANCELED,
    RESULT_ERROR,
    RESULT_ITEM_NOT_OWNED
}
