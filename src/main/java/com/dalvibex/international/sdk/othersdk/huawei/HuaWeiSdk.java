/*
 * Signs a player in through the HMS account service and the games player client, and handles
 * HUAWEI in-app purchases of consumables. login keeps the callback in a static field and opens the
 * sign-in screen. The host activity must pass its result to onLoginActivityResult, which fetches
 * the current player and answers that callback. pay and checkPurchases both feed purchase data and
 * signatures into checkAndConsume. That method posts them to the server's pay verify, then
 * consumes the accepted tokens one at a time through consumeNext and counts each consumed
 * purchase. Payment listeners are answered once, not once per purchase.
 */
package com.dalvibex.international.sdk.othersdk.huawei;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.dalvibex.international.sdk.bean.PayInfo;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.http.WanRequestHelper;
import com.dalvibex.international.sdk.utils.EventCountUtil;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.SpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HUAWEI sign-in (HMS account + game player) and HUAWEI in-app payment with server verify.
 */
public class HuaWeiSdk {

    /**
     * The request code that onLoginActivityResult matches to pick out the sign-in result from
     * other activity results.
     */
    private static final int RC_SIGN_IN = 8888;
    private static final String PAY_TYPE = "Hua Wei";
    /**
     * Passed to both the owned-purchase query and the purchase request, so only consumables are
     * bought and settled here.
     */
    private static final int PRICE_TYPE_CONSUMABLE = 0;

    /**
     * Shared by login and onLoginActivityResult. A later login replaces it, and when it is null
     * the results are only logged.
     */
    private static HuaWeiLoginCallback loginCallback;

    /**
     * Opens the HMS sign-in screen; the answer comes back through onLoginActivityResult.
     */
    public static void login(Activity activity, HuaWeiLoginCallback callback) {
        loginCallback = callback;
        Intent signInIntent = AccountAuthManager.getService(activity, AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME).getSignInIntent();
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public static void onLoginActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results for other request codes belong to other screens and are left alone.
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        Task<AuthAccount> authTask = AccountAuthManager.parseAuthResultFromIntent(data);
        // A failed task reports its exception message. The player lookup is tried only after a
        // successful sign-in.
        if (!authTask.isSuccessful()) {
            loginError("sign in failed: " + authTask.getException().getMessage());
            return;
        }
        setLog("signed in, openId: " + authTask.getResult().getOpenId());
        // The caller receives the Player, not the signed-in account; the openId above is only
        // logged.
        Games.getPlayersClient(activity).getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
            @Override
            public void onSuccess(Player player) {
                setLog("player: " + player.getPlayerId());
                if (loginCallback != null) loginCallback.onSuccess(player);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                loginError("get player failed: " + e.getMessage());
            }
        });
    }

    private static void loginError(String msg) {
        setLog(msg);
        if (loginCallback != null) loginCallback.onError(msg);
    }

    /**
     * Settles owned purchases not yet consumed: server verify, consume, count. No purchases is a success.
     */
    public static void checkPurchases(final Activity activity, String actionType, final HuaWeiCheckListener listener) {
        setLog("check owned purchases, action: " + actionType);
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        // Settles only consumables, matching the price type that pay uses.
        req.setPriceType(PRICE_TYPE_CONSUMABLE);
        Iap.getIapClient(activity).obtainOwnedPurchases(req).addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                // A null or empty list means there is nothing to settle, and that is reported as
                // success.
                if (result.getInAppPurchaseDataList() == null || result.getInAppPurchaseDataList().isEmpty()) {
                    // listener is called here and below with no null check, so callers must pass
                    // one.
                    listener.onSuccess();
                    return;
                }
                // checkAndConsume pairs the data list and the signature list by index.
                checkAndConsume(activity, result.getInAppPurchaseDataList(), result.getInAppSignature(), new HuaWeiPayListener() {
                    @Override
                    public void onSuccess() {
                        listener.onSuccess();
                    }

                    @Override
                    public void onError(String msg) {
                        listener.onError(msg);
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                listener.onError("obtain owned purchases failed: " + e.getMessage());
            }
        });
    }

    /**
     * Buys payInfo's product; our order id (extra info) travels as developer payload.
     */
    public static void pay(final Activity activity, PayInfo payInfo, final HuaWeiPayListener listener) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(payInfo.getProductId());
        req.setPriceType(PRICE_TYPE_CONSUMABLE);
        // The extra info is our order id. It comes back as developerPayload and is counted as the
        // order.
        req.setDeveloperPayload(payInfo.getExtraInfo());
        Iap.getIapClient(activity).createPurchaseIntent(req).addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                // Any nonzero return code ends the pay, reporting the code and message joined by a
                // comma.
                if (result.getReturnCode() != 0) {
                    listener.onError(result.getReturnCode() + ", " + result.getErrMsg());
                    return;
                }
                // The single payment is wrapped in one-element lists so it takes the same verify
                // path as owned purchases.
                checkAndConsume(activity, Collections.singletonList(result.getPaymentData()),
                        Collections.singletonList(result.getPaymentSignature()), listener);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                listener.onError("purchase failed: " + e.getMessage());
            }
        });
    }

    /**
     * The server's pay verify answers with the accepted purchase tokens and their amount and
     * currency; those are consumed and counted. Reports once, after all are consumed.
     */
    private static void checkAndConsume(final Activity activity, List<String> dataList, List<String> signatures,
                                        final HuaWeiPayListener listener) {
        final List<JSONObject> purchases = new ArrayList<>();
        JSONArray payInfo = new JSONArray();
        try {
            // Signatures are paired with data by index. An entry that is not valid JSON throws,
            // and the catch ends the loop, so purchases and payInfo keep only the entries before
            // it.
            for (int i = 0; i < dataList.size(); i++) {
                JSONObject purchase = new JSONObject(dataList.get(i));
                purchases.add(purchase);
                JSONObject object = new JSONObject();
                object.put("INAPP_PURCHASE_DATA", purchase);
                object.put("INAPP_DATA_SIGNATURE", signatures.get(i));
                object.put("role_info", SpUtil.getRoleInfo());
                payInfo.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WanRequestHelper.getPayCallback(activity, PAY_TYPE, payInfo.toString(), new HttpCallback() {
            @Override
            public void onHttpSuccess(String data) {
                List<String> tokens = JsonUtils.getStringJSONArray(data);
                List<JSONObject> accepted = new ArrayList<>();
                for (JSONObject purchase : purchases) {
                    // A purchase is kept when its purchaseToken field appears among the tokens in
                    // the server reply.
                    if (tokens.contains(purchase.optString("purchaseToken"))) accepted.add(purchase);
                }
                // If no local token is in the reply, the pay ends with an error and nothing is
                // consumed.
                if (accepted.isEmpty()) {
                    listener.onError("server checking data is empty.");
                    return;
                }
                // accepted is handed over, and consumeNext removes purchases from it as it goes.
                // The starting flag of false means no consume has succeeded yet.
                consumeNext(activity, accepted, JsonUtils.getPayCountInfo(data), false, listener);
            }

            @Override
            public void onHttpError(String msg) {
                listener.onError(msg);
            }
        });
    }

    private static void consumeNext(final Activity activity, final List<JSONObject> left, final List<Map<String, String>> counts,
                                    final boolean consumed, final HuaWeiPayListener listener) {
        // Once the list is used up, the result is success if at least one consume worked. For
        // example, three accepted purchases where the first consume fails and the other two
        // succeed end in one onSuccess, while three failures end in one onError.
        if (left.isEmpty()) {
            if (consumed) {
                listener.onSuccess();
            } else {
                listener.onError("consume failed");
            }
            return;
        }
        // Taking the head means each recursive call handles the next purchase only after the
        // current consume has answered.
        final JSONObject purchase = left.remove(0);
        final String token = purchase.optString("purchaseToken");
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        req.setPurchaseToken(token);
        Iap.getIapClient(activity).consumeOwnedPurchase(req).addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                for (Map<String, String> map : counts) {
                    if (token.equals(map.get("purchaseToken"))) {
                        // Counted with the developer payload (our order id) and the amount and
                        // currency the server gave for this token.
                        EventCountUtil.paySuccess(map.get("amount"), map.get("currency"), purchase.optString("developerPayload"), PAY_TYPE);
                    }
                }
                consumeNext(activity, left, counts, true, listener);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                setLog("consume failed: " + e.getMessage());
                // A failed consume is logged and skipped. consumed keeps its earlier value, so a
                // single earlier success still wins.
                consumeNext(activity, left, counts, consumed, listener);
            }
        });
    }

    private static void setLog(String msg) {
        LogUtil.d("huawei_sdk", msg);
    }
}
