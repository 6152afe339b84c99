package com.dalvibex.international.sdk.othersdk.onestore;

import com.onestore.iap.api.PurchaseData;

import java.util.List;

/**
 * Result of looking up purchases not yet consumed.
 */
public interface OneStoreCheckListener {
    void onSuccess(List<PurchaseData> purchaseDataList);

    void onError(String msg);
}
