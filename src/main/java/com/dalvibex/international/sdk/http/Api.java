package com.dalvibex.international.sdk.http;

import com.dalvibex.international.sdk.config.Constants;

/**
 * 接口列表
 */
public class Api {

    //接口请求地址
    public final static String BASE_URL = Constants.API_BASE+"/v4";

    //sdk初始化
    public final static String URL_SDK_INIT = BASE_URL+"/game/init?sign=";
    //获取sdk登陆验证Token
    public final static String URL_SDK_GET_TOKEN = BASE_URL+"/game/token?sign=";

    //sdk首页
    public final static String URL_SDK_HOME = BASE_URL+"/home/index?token=";
    // 绑定其它账号
    public final static String URL_SDK_BIND_ACCOUNT = BASE_URL + "/home/index?page=bindthirdpartyaccount&token=";

    //获取float icon列表
    public final static String URL_SDK_GET_ICON_LIST = BASE_URL+"/home/iconlist?token=";

    //上报角色信息
    public final static String URL_SDK_UP_USER_INFO = BASE_URL+"/user/create_role?token=";

    //支付-获取订单
    public final static String URL_SDK_PAY_INIT = BASE_URL + "/pay/init?token=";
    //支付-获取支付渠道商密钥
    public final static String URL_SDK_PAY_KEY = BASE_URL + "/sdk/setting?token=";
    //支付-支付渠道商回调
    public final static String URL_SDK_PAY_CALLBACK = BASE_URL + "/pay/verify/%s?token=";

    //上传log
    public final static String URL_SDK_UPLOAD_LOG = BASE_URL + "/game/sdklog?sign=";

    //获取用户头像
    public final static String URL_SDK_GET_USER_ICON = BASE_URL +"/user/head_image?user_id=%s&token=%s";

    //setFirebasePushToken
    public final static String URL_SDK_SET_PUSH_TOKEN = BASE_URL +"/game/msg/token?token=";

    //上传支付节点时间
    public final static String URL_SDK_PAYMENT_NODE_TIME = BASE_URL+"/android-log?";
    // MAX 广告状态
    public final static String URL_SDK_UP_MAX_AD_STATUS = BASE_URL + "/adlog/max?token=";
}
