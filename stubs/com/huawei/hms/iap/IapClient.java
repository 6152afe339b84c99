// Stand-in for HMS IAP's IapClient: a local store keeping the purchases owned on this device.
// The cashier screen's outcome is folded into createPurchaseIntent's answer.
package com.huawei.hms.iap;

import android.app.Activity;
import android.util.Base64;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class IapClient {
    // Owned purchases: {token, purchase data JSON, signature}.
    private static final List<String[]> owned = new ArrayList<>();
    private static boolean payNext = false;
    private static boolean failConsume = false;

    /**
     * Test hook: the next purchase ends paid. By default the user leaves it unpaid.
     */
    public static void payNext() {
        payNext = true;
    }

    /**
     * Test hook: the next consume fails as if the store could not be reached; the purchase stays owned.
     */
    public static void failNextConsume() {
        failConsume = true;
    }

    private final Activity activity;

    IapClient(Activity activity) {
        this.activity = activity;
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        for (String[] p : owned) {
            data.add(p[1]);
            signatures.add(p[2]);
        }
        return new Task<>(new OwnedPurchasesResult(data, signatures), null);
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        if (!payNext) {
            return new Task<>(new PurchaseIntentResult(60000, "User canceled", null, null), null);
        }
        payNext = false;
        try {
            String token = UUID.randomUUID().toString();
            JSONObject json = new JSONObject();
            json.put("orderId", "HW." + UUID.randomUUID());
            json.put("packageName", activity.getPackageName());
            json.put("productId", req.productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", token);
            json.put("developerPayload", req.developerPayload);
            byte[] d = MessageDigest.getInstance("SHA-256").digest(json.toString().getBytes("UTF-8"));
            // Base64 SHA-256 of the purchase JSON stands in for HMS's RSA signature.
            String sign = Base64.encodeToString(d, Base64.NO_WRAP);
            owned.add(new String[]{token, json.toString(), sign});
            return new Task<>(new PurchaseIntentResult(0, "success", json.toString(), sign), null);
        } catch (Exception e) {
            return new Task<>(null, e);
        }
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        if (failConsume) {
            failConsume = false;
            return new Task<>(null, new Exception("-1: network error"));
        }
        for (String[] p : owned) {
            if (p[0].equals(req.purchaseToken)) {
                owned.remove(p);
                return new Task<>(new ConsumeOwnedPurchaseResult(), null);
            }
        }
        return new Task<>(null, new Exception("60051: product not owned"));
    }
}
