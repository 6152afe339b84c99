/*
 * Callback for a OneStore purchase: the purchased items on success, or an error message.
 */
package com.dalvibex.international.sdk.othersdk.onestore;

import com.onestore.iap.api.PurchaseData;

import java.util.List;

public interface OneStorePayListener {
    void onSuccess(List<PurchaseData> purchaseData);

    void onError(String msg);
}
