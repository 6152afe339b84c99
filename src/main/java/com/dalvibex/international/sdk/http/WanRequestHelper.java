/*
 * Builds the request for each SDK server call and hands it to the WanRequest singleton. The token,
 * init and log-upload calls send their parameters as the body and get a signature appended to the
 * URL, while most other calls append the SDK token stored in SpUtil. getOrder stores the
 * "wd_get_order" time node that uploadPaymentNodeTime requires. That upload then sends every
 * payment time node as query parameters and clears the stored nodes.
 */
package com.dalvibex.international.sdk.http;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.dalvibex.international.sdk.bean.PayInfo;
import com.dalvibex.international.sdk.bean.RoleInfo;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.config.Constants;
import com.dalvibex.international.sdk.impl.PayImpl;
import com.dalvibex.international.sdk.othersdk.firebase.FirebasePushHelper;
import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.DeviceUtils;
import com.dalvibex.international.sdk.utils.FileUtils;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.SpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 网络请求相关接口
 */
public class WanRequestHelper {


    //获取登录验证token
    public static void getToken(Activity context, HttpCallback callBackListener) {
        // No SDK token is appended here; the URL ends in "sign=" and takes the signature of this
        // body.
        Map<String, Object> params = new HashMap<>();
        params.put("package_id", SpUtil.getGameId()); //游戏id
        params.put("client", "1");//设备类型，Android:1
        params.put("sdk_cache", SpUtil.getSdkCache());
        WanRequest.getInstance().post(context, Api.URL_SDK_GET_TOKEN, params, true, callBackListener);
    }

    public static void init(Activity context, HttpCallback callBackListener) {
        // Every value is read from SpUtil, AppUtils, DeviceUtils or Constants at the moment of the
        // call; client is fixed at "1".
        Map<String, Object> params = new HashMap<>();
        params.put("package_id", SpUtil.getGameId()); //游戏id
        params.put("ad_id", SpUtil.getChannelId()); //渠道id
        params.put("sdk_cache", SpUtil.getSdkCache());
        params.put("client", "1");//设备类型，Android:1
        params.put("imei", SpUtil.getPhoneIMei());
        params.put("mac", SpUtil.getPhoneMac());
        params.put("gadid", SpUtil.getGoogleADID());
        params.put("random_id", SpUtil.getPhoneRandomId());
        params.put("brand", SpUtil.getPhoneBrand());
        params.put("model", SpUtil.getPhoneModel());
        params.put("net_type", SpUtil.getPhoneNetType());
        params.put("game_version", AppUtils.getVersionName());
        params.put("sdk_version", Constants.SDK_VERSION); //SDK版本
        params.put("os_version", SpUtil.getPhoneApi());
        params.put("language", AppUtils.getLanguage());
        params.put("country", AppUtils.getCountry());
        params.put("android_id", DeviceUtils.getAndroidId());

        LogUtil.e("imei:"+SpUtil.getPhoneIMei());
        LogUtil.e("androidId:"+DeviceUtils.getAndroidId());

        // The signature is computed over the JSON of this whole map and becomes the value of
        // "sign=".
        WanRequest.getInstance().post(context, Api.URL_SDK_INIT, params, true, callBackListener);
    }

    /*
       获取float icon列表
     */
    public static void getFloatIcon(Activity context, HttpCallback callBackListener) {
        // This goes through get, which sends nothing when callBackListener is null.
        String url = Api.URL_SDK_GET_ICON_LIST + SpUtil.getSdkToken(); // 需要加入token数据
        WanRequest.getInstance().get(context, url, callBackListener);
    }

    /*
        上报角色信息
        */
    public static void upRoleInfo(Activity context, RoleInfo roleInfo, HttpCallback callBackListener) {
        Map<String, Object> params = new HashMap<>();
        // The role fields are copied flat into the body, so the server gets them as top-level
        // keys.
        params.putAll(roleInfo.getJson());
        String url = Api.URL_SDK_UP_USER_INFO + SpUtil.getSdkToken(); // 上报角色信息地址也需要加token数据
        WanRequest.getInstance().post(context, url, params, false, callBackListener);
    }

    //获取支付渠道商密钥
    public static void getPayKey(Activity context, String keyType, HttpCallback callBackListener) {
        //地址后面需要添加token数据
        String url = Api.URL_SDK_PAY_KEY + SpUtil.getSdkToken();
        // The body holds only the provider type, which selects which provider settings the server
        // returns.
        Map<String, Object> params = new HashMap<>();
        //渠道商类型
        params.put("type", keyType);
        WanRequest.getInstance().post(context, url, params, false, callBackListener);
    }

    /**
     * 支付-支付渠道商回调
     */
    public static void getPayCallback(Activity context, String keyType, String params, HttpCallback callBackListener) {
        //支付回调地址后面需要添加token数据
        String url = String.format(Api.URL_SDK_PAY_CALLBACK, Uri.encode(keyType)) + SpUtil.getSdkToken();
        // keyType is Uri-encoded into the %s path segment; for example "google play" gives
        // "/pay/verify/google%20play?token=" followed by the token, and params is sent unchanged
        // and unsigned through pay.
        WanRequest.getInstance().pay(context, url, params, callBackListener);
    }

    /**
     * 支付-获取订单
     */
    public static void getOrder(Activity context, PayInfo payInfo, HttpCallback callBackListener) {

        // payInfo.getRoleInfo() must not be null, since its getJson is called directly.
        Map<String, Object> params = new HashMap<>();
        params.put("extra_info", payInfo.getExtraInfo());
        params.put("amount", payInfo.getMoney());
        params.put("product_name", payInfo.getProductName());
        params.put("product_id", payInfo.getProductId());
        // 角色信息以JSON字符串上传
        params.put("role_info", JsonUtils.mapToJsonString(payInfo.getRoleInfo().getJson()));
        // 这里也需要接上token信息
        String url = Api.URL_SDK_PAY_INIT + SpUtil.getSdkToken();
        // 设置节点开始时间戳
        SpUtil.setTimeNode("wd_get_order");
        // The time node is stored before the request is queued; without it uploadPaymentNodeTime
        // returns early and sends nothing.
        WanRequest.getInstance().post(context, url, params, false, callBackListener);
    }

    /**
     * 上传log
     */
    public static void uploadLog(Activity context, String content, HttpCallback callBackListener) {

        // Empty or null content returns without any callback, so the caller gets neither
        // onHttpStart nor onHttpEnd.
        if (TextUtils.isEmpty(content)) {
            return;
        }

        //把上传的信息在本地也进行记录一下
        FileUtils.writeStringToFile(content);

        // The local copy is written before the request is sent, so it is kept even when the upload
        // fails.
        Map<String, Object> params = new HashMap<>();
        params.put("tag", "android");
        params.put("package_id", SpUtil.getGameId());//gameID
        params.put("user_id", SpUtil.getUserId());//访问过程中的玩家id
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 格式化时间，使用GMT+08时区
        Date date = new Date(System.currentTimeMillis());
        // The time is shown in GMT+08 whatever the device zone; an instant at 00:30 UTC is written
        // as 08:30:00.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String format = formatter.format(date);
        //日志头加个时间
        params.put("content", format+"\n"+content);

        // Signed in the same way as init, over the JSON that includes the timestamped content.
        WanRequest.getInstance().post(context, Api.URL_SDK_UPLOAD_LOG, params, true, callBackListener);

    }

    /**
     * 上传支付节点对应的时间戳
     */
    public static void uploadPaymentNodeTime(Activity context, String payStatus, String logMsg) {
        String orderTime = SpUtil.getTimeNode("wd_get_order");
        if(TextUtils.isEmpty(orderTime)){
            //如果这个值为空，则表示没有正常获得订单
            LogUtil.e("wd_get_order time is null");
            return;
        }

        // The values are read in NODE_TIME order, so nodes.get(i) below pairs with NODE_TIME[i].
        List<String> nodes = new ArrayList<>();
        for (String item : SpUtil.NODE_TIME) {
            nodes.add(SpUtil.getTimeNode(item));
        }

        StringBuilder msg = new StringBuilder();
        // Each pair ends in "&" so that the fixed parameters follow at once; with nodes a=1 and
        // b=2 the query becomes "a=1&b=2&pay_status=...", where only the last three values are
        // Uri-encoded.
        for (int i = 0; i < nodes.size(); i++) {
            msg.append(SpUtil.NODE_TIME[i]);
            msg.append("=");
            msg.append(nodes.get(i));
            msg.append("&");
        }
        String url = Api.URL_SDK_PAYMENT_NODE_TIME + msg + "pay_status="+Uri.encode(payStatus)+"&pay_type="+Uri.encode(PayImpl.getPayType())
                + "&logMsg=" + Uri.encode(logMsg);
        LogUtil.e("uploadPaymentNodeTime url: "+url);
        // The nodes are cleared right after this call queues the request, without waiting for its
        // result, so they are gone whether the upload succeeds or not.
        WanRequest.getInstance().get(context, url, new HttpCallback() {
            @Override
            public void onHttpSuccess(String data) {
                LogUtil.i("uploadPaymentNodeTime success, data: "+data);
            }
            @Override
            public void onHttpError(String msg) {
                LogUtil.e("uploadPaymentNodeTime error, msg: "+msg);
            }
        });

        //上传完毕后，清除掉
        SpUtil.clearPaymentTimeNode();

    }

    //获取用户头像
    public static void getUserIcon(Activity context, String uid, HttpCallback httpCallback) {
        // uid and the token are inserted by format without encoding, as the values of user_id and
        // token.
        String url = String.format(Api.URL_SDK_GET_USER_ICON, uid, SpUtil.getSdkToken());
        WanRequest.getInstance().get(context, url, httpCallback);
    }

    //setFirebasePushToken
    public static void setFirebasePushToken(Activity context, String pushToken, HttpCallback httpCallback) {
        String url = Api.URL_SDK_SET_PUSH_TOKEN + SpUtil.getSdkToken();
        Map<String, Object> params = new HashMap<>();
        // The body pairs the push token with the Firebase project number and id that
        // FirebasePushHelper holds at call time.
        params.put("firebase_token",pushToken);
        //projectNumber projectId
        params.put("project_number",FirebasePushHelper.getInstance().getProjectNumber());
        params.put("project_id",FirebasePushHelper.getInstance().getProjectId());

        WanRequest.getInstance().post(context, url, params, false, httpCallback);
    }

    // 上报MAX广告状态
    public static void uploadMAXAdStatus(Activity context, String ad_unit_id, String ad_status, HttpCallback callBackListener) {
        // The unit id and status are sent as given, in a body posted unsigned to a URL that ends
        // with the SDK token.
        Map<String, Object> params = new HashMap<>();
        params.put("ad_unit_id",ad_unit_id);
        params.put("ad_status",ad_status);
        String url = Api.URL_SDK_UP_MAX_AD_STATUS + SpUtil.getSdkToken();
        WanRequest.getInstance().post(context, url, params, false, callBackListener);
    }


}
