/*
 * Unity activity that bridges the game to the U8 platform SDK. onCreate registers one
 * U8InitListener. Platform results arrive there and are forwarded to the Unity object "SSSdkProxy"
 * through sendCallback, mostly as JSON strings. The public methods wrap U8Platform or U8User
 * calls; pay and submitExtraData first parse the JSON they receive into PayParams or
 * UserExtraData. Every lifecycle override hands the event to U8SDK before the superclass runs it.
 * The class also reports device details and an emulator flag, computed from Build fields and from
 * system properties read by reflection.
 */
package com.weltevex.mhtx;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ssu8.sdk.PayParams;
import com.ssu8.sdk.ProductQueryResult;
import com.ssu8.sdk.U8SDK;
import com.ssu8.sdk.UserExtraData;
import com.ssu8.sdk.platform.U8ExitListener;
import com.ssu8.sdk.platform.U8InitListener;
import com.ssu8.sdk.platform.U8Platform;
import com.ssu8.sdk.plugin.U8User;
import com.ssu8.sdk.verify.UToken;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class U8UnityContext extends UnityPlayerActivity {
    
    /**
     * Unity GameObject that receives every callback. The constants below are the method names
     * invoked on it, so they must match the script attached to that object.
     */
    public static final String CALLBACK_GAMEOBJECT_NAME = "SSSdkProxy";
    
    public static final String CALLBACK_INIT = "OnInitSuc";
    public static final String CALLBACK_INIT_FAIL = "OnInitFail";
    public static final String CALLBACK_LOGIN = "OnLoginSuc";
    public static final String CALLBACK_RELOGIN = "OnForceRelogin";
    public static final String CALLBACK_LOGOUT = "OnLogout";
    public static final String CALLBACK_PAY = "OnPaySuc";
    public static final String CALLBACK_SWITCH_LOGIN = "OnSwitchLogin";
    
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registers the platform listener while the activity is created, so results from later
        // platform calls have a receiver.
        this.init();
    }
    
    private void init() {
        U8Platform.getInstance().init(this, new U8InitListener() {
            @Override
            public void onProductQueryResult(List<ProductQueryResult> list) {
            
            }
            
            @Override
            public void onInitResult(int code, String msg) {
                Log.d("U8SDK", "init result.code:" + code + ";msg:" + msg);
                // Code 1 sends OnInitSuc with {"channelKey": <game sub key>, "extraData": ""}.
                // Code 2 shows a toast and sends OnInitFail with an empty string. Any other code
                // is ignored.
                switch (code) {
                    case 1:
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("channelKey", getGameSubKey());
                            jsonObject.put("extraData", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        sendCallback(CALLBACK_INIT, jsonObject.toString());
                        break;
                    case 2:
                        U8UnityContext.this.tip("初始化失败");
                        sendCallback(CALLBACK_INIT_FAIL, null);
                        break;
                }
            }
            
            @Override
            public void onLoginResult(int code, UToken token) {
                // Code 4 forwards the token as a login result. Code 5 only shows a toast, and
                // Unity receives nothing. Other codes are ignored.
                switch (code) {
                    case 4:
                        sendLoginResult(token, false);
                        break;
                    case 5:
                        U8UnityContext.this.tip("登录失败");
                        break;
                }
            }
            
            @Override
            public void onSwitchAccount(UToken token) {
                // A null token means the switch failed, and only a toast is shown. Otherwise the
                // result is sent through OnLoginSuc, just like a normal login.
                if (token == null) {
                    U8UnityContext.this.tip("切换帐号失败，请重试");
                } else {
                    sendLoginResult(token, true);
                }
            }
            
            @Override
            public void onLogout() {
                sendCallback(CALLBACK_LOGOUT, null);
            }
            
            @Override
            public void onForceRelogin() {
                sendCallback(CALLBACK_RELOGIN, null);
            }
            
            @Override
            public void onPayResult(int code, String msg) {
                // Pay results are only logged here; no callback is sent to Unity from this
                // listener.
                Log.d("U8SDK", "pay result. code:" + code + ";msg:" + msg);
            }
        });
    }
    
    // 初始化SDK
    public void initSDK() {
        Log.d("U8SDK", "run initSDK");
        U8Platform.getInstance().initSDK(this);
    }
    
    public void setupWithParams(String dataString) {
        this.nativeLog("setupWithParams:" + dataString);
        U8Platform.getInstance().setupWithParams(dataString);
    }
    
    /**
     * token must be non-null; when isSuc is false only isSuc is sent, and the switch flag comes
     * from the token, not from isSwitchAccount.
     */
    public void sendLoginResult(UToken token, boolean isSwitchAccount) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isSuc", token.isSuc());
            if (token.isSuc()) {
                jsonObject.put("isSwitchAccount", token.isSwitchAccount());
                jsonObject.put("isShowCenter", token.isShowCenter());
                jsonObject.put("userType", token.getUserType());
                jsonObject.put("openId", token.getOpenId());
                jsonObject.put("timestamp", token.getTimestamp());
                jsonObject.put("serverSign", token.getServerSign());
                jsonObject.put("subKey", token.getSubKey());
                jsonObject.put("extraData", token.getExtraData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent even if a put failed, so Unity may receive a partial object. A failed login
        // produces {"isSuc":false}.
        this.sendCallback(CALLBACK_LOGIN, jsonObject.toString());
    }
    
    public void nativeLog(String message) {
        Log.d("U8_LOG_UNITY", message);
    }
    
    
    public void login() {
        System.out.println("U8UnityContext----login");
        U8Platform.getInstance().login(this);
    }
    
    public void showAccountCenter() {
        U8Platform.getInstance().showAccountCenter();
    }
    
    public void logout() {
        U8Platform.getInstance().logout();
    }
    
    public void submitExtraData(String jsonData) {
        // If the JSON is bad, the fields after the failing key stay unset, but the partly filled
        // object is still submitted.
        UserExtraData userExtraData = this.parseGameData(jsonData);
        U8Platform.getInstance().submitExtraData(userExtraData);
    }
    
    public void exit() {
        // The exit listener takes no action. Within this class, finish is called only by exitGame.
        U8Platform.getInstance().exitSDK(new U8ExitListener() {
            @Override
            public void onGameExit() {
            }
        });
    }
    
    public void pay(String jsonData) {
        PayParams payParams = this.parsePayParams(jsonData);
        // As with submitExtraData, a parse failure still sends the partly filled PayParams to the
        // platform.
        U8Platform.getInstance().pay(this, payParams);
    }
    
    public boolean isSupportAccountCenter() {
        // Each isSupport check below asks U8User by plugin method name: "showAccountCenter",
        // "exit" or "logout".
        return U8User.getInstance().isSupport("showAccountCenter");
    }
    
    public boolean isSupportExit() {
        return U8User.getInstance().isSupport("exit");
    }
    
    public boolean isSupportLogout() {
        return U8User.getInstance().isSupport("logout");
    }
    
    public void sendCallback(String method, String data) {
        // Unity receives "" instead of null when no data is given, as with OnLogout,
        // OnForceRelogin and OnInitFail.
        if (data == null) {
            data = "";
        }
        UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJECT_NAME, method, data);
    }
    
    public String getGameSubKey() {
        // Also used as channelKey in the init-success payload.
        return U8User.getInstance().getGameSubKey();
    }
    
    private UserExtraData parseGameData(String jsonData) {
        this.nativeLog("report data info: " + jsonData);
        UserExtraData userExtraData = new UserExtraData();
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            // getInt and getLong also accept numeric strings. A missing key throws and stops
            // filling at that field.
            userExtraData.setDataType(jsonObject.getInt("dataType"));
            userExtraData.setRoleID(jsonObject.getString("roleID"));
            userExtraData.setRoleName(jsonObject.getString("roleName"));
            userExtraData.setRoleLevel(jsonObject.getString("roleLevel"));
            userExtraData.setServerID(jsonObject.getInt("serverID"));
            userExtraData.setServerName(jsonObject.getString("serverName"));
            userExtraData.setRegistTime(jsonObject.getLong("registTime"));
            userExtraData.setChangeTime(jsonObject.getLong("changeTime"));
            userExtraData.setCustom(jsonObject.getString("custom"));
            userExtraData.setRoleSex(jsonObject.getString("roleSex"));
            userExtraData.setPartyName(jsonObject.getString("partyName"));
            userExtraData.setRoleType(jsonObject.getString("roleType"));
            userExtraData.setVipLevel(jsonObject.getInt("vipLevel"));
            userExtraData.setDiamond(jsonObject.getInt("diamond"));
            userExtraData.setMoneyType(jsonObject.getString("moneyType"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userExtraData;
    }
    
    private PayParams parsePayParams(String jsonData) {
        this.nativeLog("pay data info: " + jsonData);
        PayParams payParams = new PayParams();
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            payParams.setUserId(jsonObject.getString("userId"));
            payParams.setPlayerId(jsonObject.getString("playerId"));
            payParams.setPlayerName(jsonObject.getString("playerName"));
            payParams.setPlayerLevel(jsonObject.getString("playerLevel"));
            payParams.setProductId(jsonObject.getString("productId"));
            payParams.setProductName(jsonObject.getString("productName"));
            payParams.setProductDesc(jsonObject.getString("productDesc"));
            payParams.setServerId(jsonObject.getString("serverId"));
            payParams.setServerName(jsonObject.getString("serverName"));
            // postAmount is read as an integer, divided by 100.0 and turned into a string. For
            // example, 600 gives "6.0", 99 gives "0.99" and 1234 gives "12.34".
            String price = jsonObject.getInt("postAmount") / 100.0 + "";
            nativeLog("price=" + price);
            payParams.setPostAmount(price);
            payParams.setTimestamp(jsonObject.getString("timestamp"));
            payParams.setCustom(jsonObject.getString("custom"));
            payParams.setExchange(jsonObject.getString("exchange"));
        } catch (Exception e) {
            // Any exception, not only JSONException, stops parsing here, and the partly filled
            // params are returned.
            e.printStackTrace();
        }
        return payParams;
    }
    
    public String getDeviceInfo() {
        return getHandSetInfo();
    }
    
    // 是否刘海屏/打孔屏
    public boolean isHairScreen() {
        System.out.println("U8UnityContext===isHairScreen");
        // setLayoutParams runs on each call, before the platform is asked about the cutout.
        setLayoutParams();
        return U8Platform.getInstance().isHairScreen();
    }
    
    /**
     * 获取是否模拟器标识
     */
    public String getSimulatorCode() {
        // The encoding is inverted: "0" means an emulator was detected, and "1" means all three
        // checks passed.
        boolean flag = isAndroidEmulator();
        if (flag) {
            return "0";
        } else {
            return "1";
        }
    }
    
    /**
     * 复制内容到剪切板
     */
    public void copyTextToClipboard(final String text) {
        System.out.println("text===" + text);
        // Clipboard access is posted to the UI thread. The clip is labelled "playerId" whatever
        // the text holds.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cm = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("playerId", text); // 将内容放入粘贴管理器，剪切板类型
                cm.setPrimaryClip(mClipData); // 传入到系统的剪切板中
            }
        });
        
    }
    
    /**
     * 退出游戏
     */
    public void exitGame() {
        System.out.println("未初始化，退出游戏");
        this.finish();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each override from here on forwards the event to U8SDK first, then to the superclass.
        U8SDK.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onStart() {
        U8SDK.getInstance().onStart();
        super.onStart();
    }
    
    @Override
    public void onPause() {
        U8SDK.getInstance().onPause();
        super.onPause();
    }
    
    @Override
    public void onResume() {
        U8SDK.getInstance().onResume();
        super.onResume();
    }
    
    @Override
    public void onNewIntent(Intent intent) {
        U8SDK.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
    }

    
    @Override
    public void onStop() {
        U8SDK.getInstance().onStop();
        super.onStop();
    }
    
    @Override
    public void onDestroy() {
        U8SDK.getInstance().onDestroy();
        super.onDestroy();
    }
    
    @Override
    public void onRestart() {
        U8SDK.getInstance().onRestart();
        super.onRestart();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        U8SDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    private void tip(final String tip) {
        // Posted through U8SDK.runOnMainThread, so the Toast is created on the main thread
        // whichever thread the listener callback ran on.
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                Toast.makeText(U8UnityContext.this, tip, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    //获取当前手机型号
    private String getHandSetInfo() {
        String info = "";
        // 手机型号
        String model = Build.MODEL;
        // SDK版本
        int osVersion = Build.VERSION.SDK_INT;
        // 系统版本
        String release = Build.VERSION.RELEASE;
        // Joined with underscores as model, API level and release, for example "ModelX_33_13".
        info += model + "_" + osVersion + "_" + release;
        System.out.println("handSetInfo:" + info);
        return info;
    }
    
    /**
     * 检测是否模拟器
     */
    public static boolean isAndroidEmulator() {
        // Any one of the three checks is enough to report an emulator: the ARM ISA property reads
        // "x86", the native bridge is libnb.so, or "x86" appears among the ABIs.
        return isX86Cpu() || isSupportedNativeBridge() || isSupportX86CpuAbi();
    }
    
    public static boolean isSupportedNativeBridge() {
        return TextUtils.equals(BRIDGE_NAME, getString(NATIVE_BRIDGE));
    }
    
    private static boolean isX86Cpu() {
        // Exact, case-sensitive comparison with "x86". An unset property reads "unknown" and a
        // reflection failure reads "", so both give false.
        return TextUtils.equals(X86_CPU_NAME, getString(CPU_ARM_ABI));
    }
    
    private static boolean isSupportX86CpuAbi() {
        boolean result = false;
        // Before Lollipop, the single ABI and ABI2 values are compared, case-insensitively for the
        // Build fields. From Lollipop on, the ABI lists are searched for an exact "x86" entry, so
        // a list holding only "x86_64" does not match.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            result = TextUtils.equals(X86_CPU_NAME, getString(CPU_ABI))
                    || X86_CPU_NAME.equalsIgnoreCase(Build.CPU_ABI)
                    || TextUtils.equals(X86_CPU_NAME, getString(CPU_ABI2))
                    || X86_CPU_NAME.equalsIgnoreCase(Build.CPU_ABI2);
        } else {
            result = binarySearch(getStringList(CPU_ABILIST, ","), X86_CPU_NAME)
                    || binarySearch(Build.SUPPORTED_ABIS, X86_CPU_NAME)
                    || binarySearch(getStringList(CPU_ABILIST32, ","), X86_CPU_NAME)
                    || binarySearch(getStringList(CPU_ABILIST64, ","), X86_CPU_NAME);
        }
        return result;
    }
    
    /**
     * Keys of read-only system properties queried through getString and getStringList, plus the
     * values they are compared against.
     */
    private static final String NATIVE_BRIDGE = "ro.dalvik.vm.native.bridge";
    private static final String X86_CPU_NAME = "x86";
    private static final String CPU_ARM_ABI = "ro.dalvik.vm.isa.arm";
    private static final String CPU_ABI = "ro.product.cpu.abi";
    private static final String CPU_ABI2 = "ro.product.cpu.abi2";
    private static final String CPU_ABILIST = "ro.product.cpu.abilist";
    private static final String CPU_ABILIST32 = "ro.product.cpu.abilist32";
    private static final String CPU_ABILIST64 = "ro.product.cpu.abilist64";
    private static final String BRIDGE_NAME = "libnb.so";
    
    
    // get single value
    public static String getString(String property) {
        String r;
        try {
            // android.os.SystemProperties is not part of the public SDK, so it is reached by
            // reflection. The static get is invoked with the class as receiver, which a static
            // call ignores. The call passes "unknown" as the default, and any reflection failure
            // gives "".
            Class clzz = Class.forName("android.os.SystemProperties");
            Method get_m = clzz.getMethod("get", new Class[]{String.class, String.class});
            r = (String) get_m.invoke(clzz, new Object[]{property, "unknown"});
        } catch (Exception e) {
            r = "";
        }
        
        return r;
    }
    
    // get multiple value
    public static String[] getStringList(String property, String spacer) {
        String[] r = null;
        try {
            Class clzz = Class.forName("android.os.SystemProperties");
            Method get_m = clzz.getMethod("get", new Class[]{String.class});
            // The one-argument get is used here. An empty value gives an empty array and a
            // reflection failure gives null. Otherwise the value is split on spacer, for example
            // "x86_64,x86" gives ["x86_64","x86"].
            String value = (String) get_m.invoke(clzz, new Object[]{property});
            System.out.println("value===" + value);
            if (value.isEmpty()) {
                return new String[0];
            }
            r = value.split(spacer);
        } catch (Exception e) {
            System.out.println("null");
            return null;
        }
        
        return r;
    }
    
    /**
     * Sorts a copy of the given array before searching, so the caller's array keeps its order.
     */
    private static boolean binarySearch(String[] strings, String string) {
        // Arrays.binarySearch needs sorted input. For example, ["x86_64","x86","arm64-v8a"] sorts
        // to ["arm64-v8a","x86","x86_64"], and "x86" is found at index 1.
        strings = strings.clone();
        Arrays.sort(strings);
        return Arrays.binarySearch(strings, string) >= 0;
    }
    
    /**
     * Facebook分享
     */
    public void facebookshare(String content) {
        Log.d("U8UnityContext", "facebookshare: " + content);
        // Logs the content, then passes it unchanged to U8SDK's share call.
        U8SDK.getInstance().ShowFaceBookShare(content);
    }
    
}
