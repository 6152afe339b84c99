// Stand-in for the ONE store IAP PurchaseData: read from its purchase JSON.
package com.onestore.iap.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {
    private final String purchaseData;
    private final String signature;
    private JSONObject json = new JSONObject();

    public PurchaseData(String purchaseData, String signature) {
        this.purchaseData = purchaseData;
        this.signature = signature;
        try {
            json = new JSONObject(purchaseData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getPurchaseId() {
        return json.optString("purchaseId");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getSignature() {
        return signature;
    }
}
