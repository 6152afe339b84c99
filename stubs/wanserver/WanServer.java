// Stand-in for the Wan game server (sign-in, pay and settings API the SDK calls): a small HTTP server on 127.0.0.1.
package wanserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Answers {"errno":..,"msg":..,"data":..}: 1 ok, 2 token not issued here, 3 bad sign, 4 not logged in or
 * unknown user, 5 bad request, 6 wrong password. State lives in memory; the public fields below are the
 * settings the next answers depend on, and the state a test may read.
 */
public class WanServer {
    private static final String[] ORDER_KEYS = {"developerPayload", "obfuscatedAccountId"};

    public final int port;
    // Sign key (the WanConfig "channelKey"): sign = md5(body bytes + appKey).
    public volatile String appKey = "wan-channel-key";
    // Init answer: urls relative to BASE_URL, and whether pages show the company line.
    public volatile String offlineUrl = "/page/pay?type=offline";
    public volatile String friendsUrl = "/page/friends?type=facebook";
    public volatile String showLtd = "1";
    // Order answer: "1" store pay, "2" web pay, "3" the user chooses.
    public volatile String switchStatus = "1";
    public volatile String googlePayKey = "google-pay-key";
    public volatile String oneStoreKey = "one-store-key";
    public volatile String currency = "USD";
    // Login answer isShowFloat, and the float menu entries (none: no float window).
    public volatile boolean showFloat = true;
    public final List<String> floatMenus = new CopyOnWriteArrayList<>(Arrays.asList("user", "service"));
    public volatile long menuTime = System.currentTimeMillis() / 1000;

    // token -> session {sdk_cache, uid}; uid -> user; order id -> order; logs the SDK sent.
    public final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    public final List<JSONObject> logs = new CopyOnWriteArrayList<>();
    private final AtomicInteger seq = new AtomicInteger();
    private HttpServer server;

    // The port of the SDK's server address (the SDKConfig sdkUrl).
    public WanServer(int port) {
        this.port = port;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answerExchange(exchange);
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void answerExchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        // The session cookie stands in for a token the URL lacks.
        String token = q.containsKey("token") ? q.get("token") : cookie(ex.getRequestHeaders().getFirst("Cookie"));
        String type = "application/json; charset=utf-8";
        int code = 200;
        byte[] out;
        try {
            if (path.startsWith("/v4/img/")) {
                out = png(path);
                type = "image/png";
            } else if (path.equals("/v4/home/index") || path.startsWith("/v4/page/")) {
                out = page(path, q, token).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                String answer = api(path, q, token, body);
                if (answer == null) {
                    code = 404;
                    answer = "not found";
                } else if (path.equals("/v4/game/token") && answer.contains("\"errno\":1")) {
                    ex.getResponseHeaders().add("Set-Cookie", "wan_token=" + new JSONObject(answer)
                            .getJSONObject("data").getString("token") + "; Path=/");
                }
                out = answer.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            out = ("{\"errno\":5,\"msg\":" + JSONObject.quote("bad request: " + e) + ",\"data\":null}")
                    .getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private String api(String path, Map<String, String> q, String token, byte[] raw) throws Exception {
        String body = new String(raw, StandardCharsets.UTF_8);
        JSONObject p = body.trim().startsWith("{") ? new JSONObject(body) : new JSONObject();
        if (path.equals("/v4/android-log")) {
            // Payment time nodes; no token or sign.
            logs.add(new JSONObject(q).put("path", path));
            return answer(1, "ok", new JSONObject().put("logged", logs.size()));
        }
        if (path.equals("/v4/game/init") || path.equals("/v4/game/token") || path.equals("/v4/game/sdklog")) {
            if (!md5(raw, appKey).equals(q.get("sign"))) {
                return answer(3, "sign error", null);
            }
            if (path.endsWith("/init")) {
                String cache = str(p, "sdk_cache");
                return answer(1, "ok", new JSONObject().put("sdk_cache", cache.isEmpty() ? newId() : cache)
                        .put("pay_offline_url", offlineUrl)
                        .put("facebook_friends_url", friendsUrl).put("show_ltd", showLtd));
            }
            if (path.endsWith("/token")) {
                String newToken = newId();
                tokens.put(newToken, new JSONObject().put("sdk_cache", str(p, "sdk_cache")));
                return answer(1, "ok", new JSONObject().put("token", newToken));
            }
            logs.add(p.put("path", path));
            return answer(1, "ok", new JSONObject().put("logged", logs.size()));
        }
        boolean verify = path.startsWith("/v4/pay/verify/");
        if (!verify && !Arrays.asList("/v4/user/login", "/v4/sdk/setting", "/v4/home/iconlist", "/v4/user/create_role",
                "/v4/pay/init", "/v4/user/head_image", "/v4/game/msg/token", "/v4/adlog/max").contains(path)) {
            return null;
        }
        JSONObject session = token == null ? null : tokens.get(token);
        if (session == null) {
            return answer(2, "token invalid", null);
        }
        if (path.equals("/v4/user/login")) {
            return login(token, body);
        }
        if (path.equals("/v4/sdk/setting")) {
            boolean oneStore = "One Store".equals(str(p, "type"));
            return answer(1, "ok", new JSONObject().put(oneStore ? "one_store_key" : "google_pay_key",
                    oneStore ? oneStoreKey : googlePayKey));
        }
        String uid = str(session, "uid");
        if (uid.isEmpty()) {
            return answer(4, "not logged in", null);
        }
        JSONObject user = users.get(uid);
        switch (path) {
            case "/v4/home/iconlist":
                return answer(1, "ok", floatInfo(token));
            case "/v4/user/create_role":
                user.put("role", p);
                return answer(1, "ok", new JSONObject(p.toString()).put("uid", uid));
            case "/v4/pay/init":
                return newOrder(uid, p);
            case "/v4/user/head_image":
                String of = String.valueOf(q.get("user_id"));
                if (!users.containsKey(of)) {
                    return answer(4, "user not found", null);
                }
                return answer(1, "ok", new JSONObject().put("user_id", of).put("head_image", img("head_" + of)));
            case "/v4/game/msg/token":
                // The push token with the Firebase project it belongs to.
                user.put("firebase_token", str(p, "firebase_token")).put("project_number", str(p, "project_number"))
                        .put("project_id", str(p, "project_id"));
                return answer(1, "ok", new JSONObject().put("firebase_token", str(p, "firebase_token")));
            case "/v4/adlog/max":
                logs.add(p.put("path", path).put("uid", uid));
                return answer(1, "ok", new JSONObject().put("logged", logs.size()));
            default:
                return verify(uid, path.substring("/v4/pay/verify/".length()), body);
        }
    }

    /**
     * The login page's call (POST /v4/user/login?token=, body {"type":"quick"|"account"|"facebook"|...,
     * "account","password","userToken"}): finds or makes the user and binds it to the token. A host that
     * plays the page may call it directly; it returns the same answer.
     */
    public String login(String token, String body) throws JSONException {
        JSONObject session = token == null ? null : tokens.get(token);
        if (session == null) {
            return answer(2, "token invalid", null);
        }
        JSONObject p = new JSONObject(body == null || body.isEmpty() ? "{}" : body);
        String type = str(p, "type").isEmpty() ? "quick" : str(p, "type");
        String cache = str(session, "sdk_cache");
        String key = "quick".equals(type) ? (cache.isEmpty() ? token : cache)
                : "account".equals(type) ? str(p, "account") : str(p, "userToken");
        if (key.isEmpty()) {
            return answer(5, "account is empty", null);
        }
        JSONObject user = null;
        for (JSONObject u : users.values()) {
            if ((type + ":" + key).equals(u.getString("key"))) {
                user = u;
            }
        }
        boolean isNew = user == null;
        if (isNew) {
            String uid = String.valueOf(10000 + seq.incrementAndGet());
            user = new JSONObject().put("uid", uid).put("key", type + ":" + key).put("password", str(p, "password"));
            users.put(uid, user);
        } else if ("account".equals(type) && !user.getString("password").equals(str(p, "password"))) {
            return answer(6, "wrong password", null);
        }
        String uid = user.getString("uid");
        session.put("uid", uid);
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        return answer(1, "ok", new JSONObject().put("uid", uid).put("timestamp", time)
                .put("sign", md5((uid + time).getBytes(StandardCharsets.UTF_8), appKey))
                .put("isNewUser", isNew ? "1" : "0").put("isGuest", "quick".equals(type) ? "1" : "0")
                .put("isShowFloat", showFloat ? "1" : "0").put("loginType", type));
    }

    private String newOrder(String uid, JSONObject p) throws JSONException {
        if (str(p, "product_id").isEmpty() || str(p, "amount").isEmpty()) {
            return answer(5, "product_id or amount is empty", null);
        }
        String id = "W" + System.currentTimeMillis() + seq.incrementAndGet();
        JSONObject order = new JSONObject().put("order_id", id).put("uid", uid).put("product_id", str(p, "product_id"))
                .put("amount", str(p, "amount")).put("extra_info", str(p, "extra_info")).put("status", "unpaid");
        orders.put(id, order);
        String web = "2".equals(switchStatus) || "3".equals(switchStatus) ? baseUrl() + "/v4/page/pay?order_id=" + id : "";
        return answer(1, "ok", new JSONObject(order.toString()).put("switch_status", switchStatus).put("command_tips", web));
    }

    /**
     * Accepts each purchase that names an order this user made here (developerPayload or obfuscatedAccountId),
     * for that order's product, with a purchaseToken or purchaseId, unless another purchase already paid
     * that order. Answers the accepted ones with their amount and currency.
     */
    private String verify(String uid, String payType, String body) throws JSONException {
        JSONArray accepted = new JSONArray();
        JSONArray purchases = body.trim().startsWith("[") ? new JSONArray(body) : new JSONArray();
        for (int i = 0; i < purchases.length(); i++) {
            JSONObject purchase = purchaseData(purchases.optJSONObject(i));
            JSONObject order = purchase == null ? null : orders.get(orderRef(purchase));
            if (order == null || !uid.equals(order.getString("uid"))) {
                continue;
            }
            String product = str(purchase, "productId");
            String token = str(purchase, "purchaseToken");
            String purchaseId = str(purchase, "purchaseId");
            String ref = token.isEmpty() ? purchaseId : token;
            String used = str(order, "purchase");
            if (ref.isEmpty() || (!product.isEmpty() && !product.equals(order.getString("product_id")))
                    || (!used.isEmpty() && !used.equals(ref))) {
                continue;
            }
            order.put("status", "paid").put("purchase", ref).put("pay_type", payType);
            accepted.put(new JSONObject().put("order_id", order.getString("order_id")).put("purchaseToken", token)
                    .put("purchase_id", purchaseId).put("amount", order.getString("amount")).put("currency", currency));
        }
        return answer(1, "ok", accepted);
    }

    // The purchase record inside one entry: the object (or JSON text) that names an order, else the entry.
    private JSONObject purchaseData(JSONObject entry) {
        if (entry == null) {
            return null;
        }
        for (Iterator<String> it = entry.keys(); it.hasNext(); ) {
            Object value = entry.opt(it.next());
            JSONObject o = value instanceof JSONObject ? (JSONObject) value : null;
            if (value instanceof String && ((String) value).trim().startsWith("{")) {
                try {
                    o = new JSONObject((String) value);
                } catch (JSONException e) {
                    o = null;
                }
            }
            if (o != null && !orderRef(o).isEmpty()) {
                return o;
            }
        }
        return entry;
    }

    private String orderRef(JSONObject purchase) {
        for (String key : ORDER_KEYS) {
            if (orders.containsKey(str(purchase, key))) {
                return str(purchase, key);
            }
        }
        return "";
    }

    private JSONObject floatInfo(String token) throws JSONException {
        JSONArray menu = new JSONArray();
        for (String type : floatMenus) {
            menu.put(new JSONObject().put("type", type).put("img", img("menu_" + type))
                    .put("time", String.valueOf(menuTime)).put("url", baseUrl() + "/v4/home/index?page=" + type + "&token=" + token));
        }
        return new JSONObject().put("logo", new JSONObject().put("bg_color", "#80000000")
                        .put("left_img", img("logo_left")).put("left_msg_img", img("logo_left_msg"))
                        .put("right_img", img("logo_right")).put("right_msg_img", img("logo_right_msg")))
                .put("close", new JSONObject().put("left_img", img("close_left")).put("right_img", img("close_right")))
                .put("menu", menu);
    }

    private String img(String name) {
        return baseUrl() + "/v4/img/" + name + ".png";
    }

    // A small solid PNG: red for "msg" images, grey for "close", otherwise a colour from the name.
    private static byte[] png(String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int rgb = name.contains("msg") ? 0xE53935 : name.contains("close") ? 0x757575 : name.hashCode() & 0xFFFFFF;
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // The H5 pages: login (quick or account, through /v4/user/login), user center and float menu pages, pay.
    private String page(String path, Map<String, String> q, String token) {
        JSONObject session = token == null ? null : tokens.get(token);
        String body;
        if (session == null) {
            body = "<p>token invalid</p><button onclick=\"call('tokenInvaild')\">OK</button>";
        } else if (path.equals("/v4/page/pay")) {
            JSONObject order = orders.get(String.valueOf(q.get("order_id")));
            body = "<p>" + (order == null ? "offline pay" : "order " + order.optString("order_id") + ": "
                    + order.optString("amount") + " " + currency + ", " + order.optString("status"))
                    + "</p><button onclick=\"call('closePayWindow')\">Close</button>";
        } else if (path.equals("/v4/home/index") && !q.containsKey("page") && str(session, "uid").isEmpty()) {
            body = "<button onclick=\"login('quick')\">Quick login</button><p><input id=a placeholder=account>"
                    + "<input id=p type=password><button onclick=\"login('account')\">Login</button></p>"
                    + "<button onclick=\"call('closeLoginWindow')\">Close</button>";
        } else {
            String name = String.valueOf(q.getOrDefault("page", path.substring(path.lastIndexOf('/') + 1)));
            body = "<p>" + name.replace("<", "&lt;") + " - user " + str(session, "uid")
                    + "</p><button onclick=\"call('closeFloatWindow')\">Close</button>";
        }
        return "<!DOCTYPE html><html><head><meta charset=utf-8><title>Wan</title><script>"
                + "function call(a,j){AndroidBox.H5GameMutually(a,j||'{}')}"
                + "function v(i){var e=document.getElementById(i);return e?e.value:''}"
                + "function login(t){var x=new XMLHttpRequest();x.open('POST','/v4/user/login?token=" + token + "',false);"
                + "x.send(JSON.stringify({type:t,account:v('a'),password:v('p')}));var r=JSON.parse(x.responseText);"
                + "if(r.errno!=1){alert(r.msg);return}call('loginSuccess',JSON.stringify(r.data));call('closeLoginWindow')}"
                + "</script></head><body>" + body + "</body></html>";
    }

    private String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String answer(int errno, String msg, Object data) throws JSONException {
        return new JSONObject().put("errno", errno).put("msg", msg).put("data", data == null ? JSONObject.NULL : data)
                .toString();
    }

    // "" for a missing or null value.
    private static String str(JSONObject o, String key) {
        return o.isNull(key) ? "" : o.optString(key);
    }

    // The request sign rule of DesTool.getSign, and the login sign: md5 of the bytes followed by the key.
    private static String md5(byte[] data, String key) throws JSONException {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(data);
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest(key.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new JSONException(e.toString());
        }
    }

    private static String cookie(String header) {
        if (header != null) {
            for (String part : header.split(";")) {
                if (part.trim().startsWith("wan_token=")) {
                    return part.trim().substring("wan_token=".length());
                }
            }
        }
        return null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                String value = kv.length > 1 ? kv[1] : "";
                try {
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (Exception e) {
                    // keep the raw value
                }
                q.put(kv[0], value);
            }
        }
        return q;
    }
}
