/*
 * Runs an in-app purchase through one of several store billing backends or a web page, and
 * regularly looks for purchases that were left unfinished. pay() stores the request and switches
 * to order mode; startPay then picks a backend from the static STORE_TYPE, fetches and caches a
 * server pay key when that backend needs one, and runs checkPayInfo to settle earlier purchases.
 * After that, getOrder asks the server for an order, and its switch_status chooses between web
 * payment, a choice dialog or channelPay. Channel payments end in paySuccess or payError, which
 * report to the PayCallback. The shared actionType field lets the 180-second timer start a
 * login-mode check only while no order or payment is running.
 */
package com.dalvibex.international.sdk.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.onestore.iap.api.PurchaseData;
import com.dalvibex.international.sdk.bean.PayInfo;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.callback.PayCallback;
import com.dalvibex.international.sdk.http.Api;
import com.dalvibex.international.sdk.http.WanRequestHelper;
import com.dalvibex.international.sdk.othersdk.SdkManager;
import com.dalvibex.international.sdk.othersdk.aptoide.EvrobexBillingHelper;
import com.dalvibex.international.sdk.othersdk.googlepay.GooglePayHelper;
import com.dalvibex.international.sdk.othersdk.huawei.HuaWeiCheckListener;
import com.dalvibex.international.sdk.othersdk.huawei.HuaWeiPayListener;
import com.dalvibex.international.sdk.othersdk.huawei.HuaWeiSdk;
import com.dalvibex.international.sdk.othersdk.onestore.OneStoreCheckListener;
import com.dalvibex.international.sdk.othersdk.onestore.OneStorePayListener;
import com.dalvibex.international.sdk.othersdk.onestore.OneStoreTakenListener;
import com.dalvibex.international.sdk.othersdk.onestore.PayOneStoreImpl;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.ResourceUtil;
import com.dalvibex.international.sdk.utils.SpUtil;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 支付管理
 */
public class PayImpl {

    /**
     * Store codes passed to setStoreType and compared by startPay and startTimerTask. A code not
     * listed here takes the Google branch in startPay but turns the timer off.
     */
    private static final int STORE_TYPE_DEFAULT = 1;                // 默认，离线网页支付
    private static final int STORE_TYPE_GOOGLE = 3;                 // google
    public static final int STORE_TYPE_HUAWEI = 6;                 // huawei
    private static final int STORE_TYPE_APTOIDE = 7;                // aptoide
    private static final int STORE_TYPE_ONESTROE = 5;               // onestore

    /**
     * Static, so it is shared by every instance and outlives clearCache.
     */
    private static int STORE_TYPE = STORE_TYPE_GOOGLE;          // 支付模式
    /**
     * Set by startPay and used as the backend switch in getPayKey, checkPayInfo and channelPay,
     * and as the label of the dialog's ok button. It reads "google" until the first startPay runs,
     * whatever STORE_TYPE is.
     */
    private static String PAY_TYPE = "google";                  // 支付类型, 名称

    /**
     * In login mode getOrder returns at once and payError does not call the callback, so
     * background checks never create orders or report to the caller.
     */
    public static final String ACTION_LOGIN_PAY = "login";      // 登录后定时检查补单时的支付行为
    private static final String ACTION_GET_ORDER = "order";     // 请求订单时，支付行为
    private static final String ACTION_PAY = "pay";             // 正常支付时，支付行为
    /**
     * Set by paySuccess and payError; together with the login value it marks the idle states in
     * which the timer may start a check.
     */
    private final String ACTION_PAY_FINISH = "pay_finish";      // 支付完成或错误时，支付行为

    /**
     * Created once. Later getInstance calls ignore their Activity, so the first Activity is used
     * until clearCache drops the instance.
     */
    private static PayImpl instance;

    private PayCallback payCallback;
    private PayInfo payInfo;
    private ProgressDialog dialog;

    private Activity context;
    private String actionType = ACTION_LOGIN_PAY;
    private GooglePayHelper googlePayHelper;
    private PayOneStoreImpl oneStorePayImpl;
    private EvrobexBillingHelper aptoideHelper;
    /**
     * Single-thread scheduler, created lazily; future holds the task from the latest
     * startTimerTask call.
     */
    private ScheduledExecutorService fqTimer;
    private ScheduledFuture future;
    /**
     * Server key for the OneStore and Aptoide backends, cached in SpUtil across runs.
     */
    private String payKey;

    private PayImpl(Activity context) {
        this.context = context;
    }

    public static String getPayType() {
        return PAY_TYPE;
    }

    /**
     * The lock is taken only while no instance exists, and the context argument matters only on
     * that first call.
     */
    public static PayImpl getInstance(Activity context) {
        if (null == instance) {
            synchronized (PayImpl.class) {
                if (null == instance) {
                    instance = new PayImpl(context);
                }
            }
        }
        return instance;
    }

    /**
     * 设置支付模式
     *
     * @param type {@link #STORE_TYPE_DEFAULT}, {@link #STORE_TYPE_HUAWEI},
     *             {@link #STORE_TYPE_APTOIDE}, {@link #STORE_TYPE_GOOGLE}, {@link #STORE_TYPE_ONESTROE}...
     */
    public void setStoreType(int type) {
        // Takes effect at the next startPay or startTimerTask; PAY_TYPE keeps its old value until
        // startPay runs again.
        STORE_TYPE = type;
    }

    /**
     * 支付
     *
     * @param payInfo
     * @param payCallback
     */
    public void pay(PayInfo payInfo, final PayCallback payCallback) {
        // Kept in fields because the result arrives later in asynchronous callbacks. A second
        // pay() before the first finishes replaces both fields, so later results go to the newer
        // callback.
        this.payCallback = payCallback;
        this.payInfo = payInfo;
        // Order mode makes startPay show the progress dialog and lets getOrder go on past its
        // guard. payInfo must be non-null, since the next line calls toString on it.
        actionType = ACTION_GET_ORDER;
        LogUtil.i("payInfo: " + payInfo.toString());
        startPay();
    }

    /**
     * 登录后检查是否有未支付订单
     */
    private void loginCheckAndPay() {
        // Login mode shows no progress dialog, requests no order and keeps errors from the
        // callback.
        actionType = ACTION_LOGIN_PAY;
        startPay();
    }

    private void startPay() {
        LogUtil.i("start paying...");
        // The offline branch skips the key, the checks and the dialog, and leaves actionType
        // unchanged, so the callback is never called on this path.
        if (STORE_TYPE == STORE_TYPE_DEFAULT) { // 离线支付
            LogUtil.i("Offline payment");
            payOffline();
            return;
        }

        // Timer-driven login checks run without a spinner.
        if (!actionType.equals(ACTION_LOGIN_PAY)){
            dialogShow(); //加载框
        }
        // OneStore and Aptoide need a server key. It is fetched only when the cache is empty, so a
        // stored key is reused on later runs; Huawei and Google go straight to checkPayInfo.
        if (STORE_TYPE == STORE_TYPE_ONESTROE) { //oneStore
            PAY_TYPE = PayOneStoreImpl.PAY_TYPE; //支付类型
            payKey = SpUtil.getPayKey(); //获取payKey

            if (TextUtils.isEmpty(payKey)) {
                LogUtil.e("pay key is null.");
                getPayKey(); //获取key
            } else {
                LogUtil.e("pay key is not null.");
                checkPayInfo(); //检查支付信息,是否完成
            }
        } else if (STORE_TYPE == STORE_TYPE_HUAWEI) {
            PAY_TYPE = "Hua Wei";
            checkPayInfo();
        } else if (STORE_TYPE == STORE_TYPE_APTOIDE) {
            PAY_TYPE = "aptoide";
            payKey = SpUtil.getPayKey();
            if (TextUtils.isEmpty(payKey)) {
                LogUtil.e("pay key is null.");
                getPayKey();
            } else {
                LogUtil.e("pay key is not null.");
                checkPayInfo();
            }
        } else {
            PAY_TYPE = "google";
            checkPayInfo();
        }
        // Logged once the branch is chosen; getPayKey or the purchase check may still be running
        // asynchronously.
        LogUtil.i("current pay type: " + PAY_TYPE);
    }

    /**
     * 从服务器获取支付key
     */
    private void getPayKey() {
        LogUtil.i("getting pay key...");
        WanRequestHelper.getPayKey(context, PAY_TYPE, new HttpCallback() {
            @Override
            public void onHttpSuccess(String data) {
                // The JSON field depends on PAY_TYPE: "one_store_key" for OneStore and
                // "google_pay_key" for every other type. For example, PAY_TYPE "aptoide" reads
                // google_pay_key.
                String keyString = "google_pay_key";
                if (PAY_TYPE.equals(PayOneStoreImpl.PAY_TYPE)) {
                    keyString = "one_store_key";
                }
                String key = JsonUtils.getStringValue(data, keyString);
                if (TextUtils.isEmpty(key)) {
                    // An empty key is not cached, so the next startPay fetches it again.
                    payError("sever return pay key is null!!");
                    return;
                }

                // Stored before checkPayInfo, which builds the OneStore helper with payKey. That
                // helper is built only once, so it keeps the first key it was given.
                SpUtil.setPayKey(key);
                payKey = key;
                LogUtil.i("get pay key success");
                checkPayInfo();
            }

            @Override
            public void onHttpError(String msg) {
                payError("get pay key error:" + msg);
            }
        });
    }

    /**
     * 检查支付信息
     */
    private void checkPayInfo() {
        // For OneStore and Huawei, getOrder follows both a passed and a failed check, so a failed
        // check never blocks a new order. In login mode getOrder returns at once, and the check is
        // all that happens.
        if (PAY_TYPE.equals(PayOneStoreImpl.PAY_TYPE)) {
            if (!SdkManager.isOneStoreUsable()) {
                // No order is requested; the payment ends with this error.
                payError("current version is not support oneStore pay!!");
                return;
            }
            if (null == oneStorePayImpl) {
                oneStorePayImpl = new PayOneStoreImpl(context, payKey);
            }
            oneStorePayImpl.checkingAndTake(new OneStoreCheckListener() {
                @Override
                public void onSuccess(List<PurchaseData> purchaseDataList) {
                    // Purchases the store reports are checked with the server first; either
                    // outcome moves on to getOrder.
                    oneStorePayImpl.purchaseSeverCheck(purchaseDataList, new OneStoreTakenListener() {
                        @Override
                        public void onSuccess() {
                            getOrder();
                        }

                        @Override
                        public void onError(String msg) {
                            getOrder();
                        }
                    });
                }

                @Override
                public void onError(String msg) {
                    getOrder();
                }
            });
        } else if (PAY_TYPE.equals("Hua Wei")) {
            // actionType is passed on so the Huawei check can tell a login check from an order.
            HuaWeiSdk.checkPurchases(context, actionType, new HuaWeiCheckListener() {
                @Override
                public void onSuccess() {
                    getOrder();
                }

                @Override
                public void onError(String msg) {
                    getOrder();
                }
            });
        } else if (PAY_TYPE.equals("aptoide")) {
            if (null == aptoideHelper) {
                aptoideHelper = new EvrobexBillingHelper(context);
            }
            // In order mode the check for untaken purchases is skipped and the order is requested
            // directly. In login mode only searchUnTaken runs and no order is requested.
            if (actionType.equals(ACTION_GET_ORDER)) {
                getOrder();
            } else {
                aptoideHelper.searchUnTaken();
            }
        } else {
            if (null == googlePayHelper) {
                googlePayHelper = new GooglePayHelper(context);
            }
            if (actionType.equals(ACTION_GET_ORDER)) {
                getOrder();
            } else {
                googlePayHelper.searchUnTaken();
            }
        }
    }

    private void getOrder() {
        // This guard keeps timer checks from ever creating orders.
        if (actionType.equals(ACTION_LOGIN_PAY)) {
            return;
        }
        // Clears the old time nodes so that the setTimeNode marks that follow belong to this order
        // only.
        SpUtil.clearPaymentTimeNode(); //清除支付时间节点
        LogUtil.i("getting order...");
        WanRequestHelper.getOrder(context, payInfo, new HttpCallback() {
            @Override
            public void onHttpSuccess(final String data) {
                SpUtil.setTimeNode("wd_get_order_success");

                // "2" with a non-empty command_tips opens the web page, and "3" with a URL shows
                // the choice dialog. Any other status, or an empty URL, goes to channelPay; for
                // example, status "3" with an empty command_tips pays through the channel.
                String isSwitch = JsonUtils.getStringValue(data, "switch_status");
                final String payUrl = JsonUtils.getStringValue(data, "command_tips");
                final String orderId = JsonUtils.getStringValue(data, "order_id");
                final String productId = JsonUtils.getStringValue(data, "product_id");
                LogUtil.i("getting order success.");
                LogUtil.i("orderId :" + orderId);
                LogUtil.i("productId :" + productId);

                // The spinner is closed before every branch, because each branch opens its own
                // screen.
                dialogDismiss();
                if ("2".equals(isSwitch) && !TextUtils.isEmpty(payUrl)) { // 切换到网页支付
                    LogUtil.i("use url..");
                    openWeb(payUrl); // 调用网页支付
                } else if ("3".equals(isSwitch) && !TextUtils.isEmpty(payUrl)) { // 选择
                    final Dialog dialog = new AlertDialog.Builder(context).create();
                    dialog.show();
                    // Not cancelable, so the user has to pick one of the two buttons.
                    dialog.setCancelable(false);
                    dialog.setContentView(ResourceUtil.getLayoutId("wan_dialog_pay"));
                    final TextView title = dialog.findViewById(ResourceUtil.getResId("wan_dialog_title"));
                    TextView content = dialog.findViewById(ResourceUtil.getResId("wan_dialog_content"));
                    TextView ok = dialog.findViewById(ResourceUtil.getResId("wan_dialog_ok"));
                    TextView cancel = dialog.findViewById(ResourceUtil.getResId("wan_dialog_cancel"));
                    content.setText(ResourceUtil.getResStr("wan_tips_choose_pay_type"));
                    ok.setText(PAY_TYPE);
                    cancel.setText(ResourceUtil.getResStr("wan_tips_pay_type_other"));
                    if(SdkManager.isAppsFlyUsable()){ //若是接入了AppsFly官方SDK
                        title.setVisibility(View.GONE);
                        title.setVisibility(View.VISIBLE);
                    }else{
                        try{
                            // Any Throwable from the title lookup, such as a missing string
                            // resource, hides the title instead of breaking the dialog.
                            title.setText(ResourceUtil.getResStr("wan_tips_pay_title"));
                        }catch (Throwable e){
                            title.setVisibility(View.GONE);
                        }
                    }
                    ok.setOnClickListener(new View.OnClickListener() { // 选择原来渠道支付
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // The whole response is passed on; channelPay reads order_id and
                            // product_id from it again.
                            channelPay(data);
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            openWeb(payUrl);
                        }
                    });
                } else {
                    channelPay(data); // 调用渠道支付
                }
            }

            @Override
            public void onHttpError(String msg) {
                LogUtil.i("getting order onHttpError :" + msg);
                SpUtil.setTimeNode("wd_get_order_error");
                payError(msg);
            }
        });
    }

    /**
     * Huawei gets the ids through payInfo, because HuaWeiSdk.pay takes only payInfo. The order id
     * goes into extra info, and the server's product id replaces the caller's. The other backends
     * receive the ids directly.
     */
    private void channelPay(String data) {
        String orderId = JsonUtils.getStringValue(data, "order_id");
        String productId = JsonUtils.getStringValue(data, "product_id");
        if (PAY_TYPE.equals(PayOneStoreImpl.PAY_TYPE)) {
            oneStorePay(orderId, productId);
        } else if (PAY_TYPE.equals("Hua Wei")) {
            payInfo.setExtraInfo(orderId);
            payInfo.setProductId(productId);
            huaweiPay();
        } else if (PAY_TYPE.equals("aptoide")) {
            aptoidePay(orderId, productId);
        } else {
            googlePay(orderId, productId);
        }
    }

    /**
     * The helper is never null here: order mode always passes through checkPayInfo, which creates
     * it. Errors are joined as code and message, so code 1 with "x" becomes "1, x".
     */
    private void aptoidePay(final String orderId, final String productId) {
        SpUtil.setTimeNode("sdk_pay_start");
        // Only the Google and Aptoide paths switch to pay mode; OneStore and Huawei stay in order
        // mode, which also keeps the timer idle.
        actionType = ACTION_PAY;
        aptoideHelper.startEvrobexBillingPay(orderId, productId, new EvrobexBillingHelper.PayListener() {
            @Override
            public void onSuccess() {
                paySuccess();
            }

            @Override
            public void onError(int code, String msg) {
                payError(code + ", " + msg);
            }
        });
    }

    private void googlePay(final String orderId, final String productId) {
        SpUtil.setTimeNode("sdk_pay_start");
        actionType = ACTION_PAY;
        googlePayHelper.startGooglePay(orderId, productId, new GooglePayHelper.PayListener() {
            @Override
            public void onSuccess() {
                paySuccess();
            }

            @Override
            public void onError(int code, String msg) {
                payError(code + ", " + msg);
            }
        });
    }

    /**
     * The store's own success is not final: the purchase is checked with the server, and only then
     * is paySuccess called.
     */
    private void oneStorePay(String orderId, String productId) {
        oneStorePayImpl.buy(context, orderId, productId, payInfo.getProductName(), new OneStorePayListener() {
            @Override
            public void onSuccess(List<PurchaseData> purchaseData) {
                oneStorePayImpl.purchaseSeverCheck(purchaseData, new OneStoreTakenListener() {
                    @Override
                    public void onSuccess() {
                        paySuccess();
                    }

                    @Override
                    public void onError(String msg) {
                        payError(msg);
                    }
                });
            }

            @Override
            public void onError(String msg) {
                payError(msg);
            }
        });
    }

    private void huaweiPay() {
        // Relies on channelPay having already put the server's order and product ids into payInfo.
        HuaWeiSdk.pay(context, payInfo, new HuaWeiPayListener() {
            @Override
            public void onSuccess() {
                paySuccess();
            }

            @Override
            public void onError(String msg) {
                payError(msg);
            }
        });
    }

    /**
     * Safe to call again after the choice dialog, since dialogDismiss does nothing when no spinner
     * is showing. The token is joined with "&", so payUrl is expected to carry a query already;
     * "...?a=1" becomes "...?a=1&token=...".
     */
    private void openWeb(String payUrl) {
        dialogDismiss();
        WebActivity.openWebPayView(context, payUrl + "&token=" + SpUtil.getSdkToken(), payInfo);
    }

    private void dialogShow() {
        // Avoids opening a window on a destroyed Activity. The ProgressDialog is created once and
        // reused.
        if (context.isDestroyed()) return;
        if (dialog == null) {
            dialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void dialogDismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public void paySuccess() {
        // The payment node is uploaded first, then the idle finished state lets the timer run
        // checks again.
        WanRequestHelper.uploadPaymentNodeTime(context, "paySuccess", "");
        actionType = ACTION_PAY_FINISH;
        dialogDismiss();
        if (payCallback != null) {
            payCallback.onSuccess();
        }
    }

    public void payError(String msg) {
        // The upload and the log happen in every mode. In login mode only the state change and the
        // callback are skipped, so actionType stays in login and the timer keeps checking.
        WanRequestHelper.uploadPaymentNodeTime(context, "payError", msg);
        LogUtil.e("payError:" + msg);
        if(actionType.equals(ACTION_LOGIN_PAY)){
            return;
        }
        actionType = ACTION_PAY_FINISH;
        dialogDismiss();
        if (payCallback != null) {
            payCallback.onError(msg);
        }
    }

    /*
     * pay offline
     */
    public void payOffline() {
        // The stored URL is relative and joined to Api.BASE_URL. An empty value returns silently
        // and reaches no callback.
        String payUrl = SpUtil.getPayOfflineUrl();
        if (TextUtils.isEmpty(payUrl)) {
            LogUtil.i("pay offline url is null...");
            return;
        }
        payUrl = Api.BASE_URL + payUrl + "&token=" + SpUtil.getSdkToken();
        WebActivity.openWebPayView(context, payUrl, null);
    }

    public void clearCache() {
        // Only the static reference is dropped. STORE_TYPE, PAY_TYPE and any running timer stay,
        // and the next getInstance builds a fresh instance with its own Activity.
        instance = null;
    }

    public void cancelTimerTask() {
        if (future != null) {
            LogUtil.i("stop timeTask!");
            // cancel(true) may interrupt a run in progress. The executor is kept so startTimerTask
            // can schedule on it again.
            future.cancel(true);
        }
    }

    public void startTimerTask() {
        // Offline mode and unknown store codes get no background check.
        if (STORE_TYPE != STORE_TYPE_ONESTROE && STORE_TYPE != STORE_TYPE_GOOGLE
                && STORE_TYPE != STORE_TYPE_HUAWEI && STORE_TYPE != STORE_TYPE_APTOIDE)
            return;

        LogUtil.i("open timeTask!");
        if (null == fqTimer) {
            fqTimer = new ScheduledThreadPoolExecutor(1);
        }
        // Runs first with no delay, then 180 seconds after each run ends; a run that ends at 0.1 s
        // is followed by one at 180.1 s.
        future = fqTimer.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                LogUtil.i("timeTask begin!");
                // Checks run only when idle: after login or after a payment has finished. An order
                // or payment in progress is never interrupted. The check runs on the main thread,
                // as pay() does, so a payment started meanwhile is never overwritten.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (actionType.equals(ACTION_LOGIN_PAY)
                                || actionType.equals(ACTION_PAY_FINISH)) {
                            loginCheckAndPay(); //登录或支付完成检查
                        } else {
                            LogUtil.i("busy type, return!");
                        }
                    }
                });
            }
        }, 0, 180, TimeUnit.SECONDS);
    }

    public void destroyTimerTask() {
        cancelTimerTask();
        if (fqTimer != null) {
            // Setting the field to null makes the next startTimerTask create a new executor, since
            // a shut-down one cannot accept tasks.
            fqTimer.shutdownNow();
            fqTimer = null;
        }
    }
}
