// Stand-in for Google Play Billing's Purchase: read from its purchase JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String json;
    private final String signature;
    private final JSONObject object;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.json = jsonPurchaseInfo;
        this.signature = signature;
        this.object = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return json;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return object.optString("purchaseToken");
    }

    public List<String> getProducts() {
        return Collections.singletonList(object.optString("productId"));
    }

    /**
     * Never null here: a missing id gives an empty string, where Play Billing returns null.
     */
    public AccountIdentifiers getAccountIdentifiers() {
        return new AccountIdentifiers(object.optString("obfuscatedAccountId"));
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + json;
    }
}
