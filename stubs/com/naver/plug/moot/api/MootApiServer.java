// Stand-in for the moot API server (post and text translation, poll votes), on 127.0.0.1.
package com.naver.plug.moot.api;

import com.naver.plug.moot.model.Post.Post;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Knows the posts put into it; "translates" a text by tagging it with the language and upper-casing it.
 * GET /posts/{no}/translation, GET /translation?text=, POST /posts/{no}/subjects/{subjectNo}/vote (vote=true|false).
 */
public class MootApiServer {
    private final HttpServer server;
    private final Map<Long, Post> posts = new ConcurrentHashMap<>();
    private final Map<String, Integer> voteCounts = new ConcurrentHashMap<>();
    /** "METHOD path" of each request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public MootApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void putPost(Post post) {
        posts.put(post.getPostNo(), post);
        for (Post.Content<?> content : post.getContents()) {
            if (content.getContent() instanceof Post.Content.Poll) {
                for (Post.Content.Poll.Subject subject : ((Post.Content.Poll) content.getContent()).subjects) {
                    voteCounts.put(post.getPostNo() + "/" + subject.getSubjectNo(), subject.getVoteCount());
                }
            }
        }
    }

    public int getVoteCount(long postNo, long subjectNo) {
        return voteCounts.get(postNo + "/" + subjectNo);
    }

    public void stop() {
        server.stop(0);
    }

    private static String translate(String text, String lang) {
        return "[" + lang + "] " + text.toUpperCase(Locale.ROOT);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path);
        String json;
        int status = 200;
        try {
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(read(exchange.getRequestBody())));
            Object data = answer(path.split("/"), params);
            json = data != null ? new JSONObject().put("data", data).toString() : null;
        } catch (Exception e) {
            json = "{\"message\":" + JSONObject.quote(String.valueOf(e)) + "}";
            status = 400;
        }
        if (json == null) {
            json = "{\"message\":" + JSONObject.quote("not found: " + path) + "}";
            status = 404;
        }
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    /** The response's data, or null for an unknown path, post or subject. */
    private Object answer(String[] parts, Map<String, String> params) throws Exception {
        String lang = params.containsKey("lang") ? params.get("lang") : "en";
        if (parts.length == 2 && parts[1].equals("translation") && params.containsKey("text")) {
            return translate(params.get("text"), lang);
        }
        if (parts.length == 4 && parts[1].equals("posts") && parts[3].equals("translation")) {
            Post post = posts.get(Long.parseLong(parts[2]));
            if (post == null) {
                return null;
            }
            JSONArray contents = new JSONArray();
            for (Post.Content<?> content : post.getContents()) {
                if (content.type.equals("text")) {
                    contents.put(translate((String) content.getContent(), lang));
                }
            }
            return new JSONObject().put("title", translate(post.getTitle(), lang)).put("contents", contents);
        }
        String key = parts.length == 6 && parts[1].equals("posts") && parts[5].equals("vote") ? parts[2] + "/" + parts[4] : null;
        if (key == null || !voteCounts.containsKey(key)) {
            return null;
        }
        int count = Math.max(0, voteCounts.get(key) + ("true".equals(params.get("vote")) ? 1 : -1));
        voteCounts.put(key, count);
        return count;
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
