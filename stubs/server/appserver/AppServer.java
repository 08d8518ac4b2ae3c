package server.appserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import server.StandInHttp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the elviNo back end (api.appserver.example and l.appserver.example), which can't
 * be had: a small HTTP server on 127.0.0.1 that does the servers' work for the app's requests.
 * Usage statistics (/api/log/addlogs) are kept as received events; the remote configuration
 * (/api/appconfig/config/get) hands out what was published with publishConfig; device activation
 * (/api/dev/device/get_did2, install2, signin2) gives each new device an id and records installs
 * and sign-ins; feedback (api.filedrop.example: /api/feedback/feedback/add_feedback, then
 * /sapi/media/mw/upload_tmp for an upload URL that takes the file by PUT) is kept as posted. A start or test points the app's hosts here with the system property
 * "elvino.hosts" (see hostsSetting()). The "data" of API answers goes out encrypted as the
 * app's Decryptor reads it: AES/CBC (zero padded, IV = key) with the key of code 'a', that code
 * byte appended, in Base64.
 */
public class AppServer {
    public final HttpServer server;
    /** Every request: its path and its form or query parameters. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    /** Every statistics event received, in arrival order. */
    public final List<JsonObject> events = new CopyOnWriteArrayList<>();
    public final Map<String, String> devices = new HashMap<>();
    /** Each feedback posted (its form fields and the feedback_id it was given). */
    public final List<Map<String, String>> feedbacks = new CopyOnWriteArrayList<>();
    /** Files put to an upload URL, by the name the URL was asked for. */
    public final Map<String, byte[]> uploads = new java.util.concurrent.ConcurrentHashMap<>();
    private volatile String config = "{}";
    /** The app's response key of code 'a' (app.crypto.KeyTable). */
    public static final String KEY = "YOUR_AES_KEY_097";

    public AppServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The "elvino.hosts" value that sends both back-end hosts to this server. */
    public String hostsSetting() {
        return "https://api.appserver.example=" + baseUrl() + ",https://l.appserver.example=" + baseUrl()
                + ",https://api.filedrop.example=" + baseUrl();
    }

    /** The configuration (sections of functions) the config endpoint hands out from now on. */
    public void publishConfig(String json) {
        config = json;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = StandInHttp.body(ex);
        Map<String, String> params = StandInHttp.params(ex, body);
        String path = ex.getRequestURI().getPath();
        Map<String, String> record = new HashMap<>(params);
        record.put("path", path);
        requests.add(record);

        JsonObject answer = new JsonObject();
        int code = 200;
        if (path.endsWith("/log/addlogs") || path.endsWith("/app_log/addlogs")) {
            JsonElement data = JsonParser.parseString(params.getOrDefault("logdata", "[]"));
            if (data.isJsonArray()) {
                for (JsonElement e : (JsonArray) data) {
                    events.add(e.getAsJsonObject());
                }
                answer.addProperty("status", 1);
            } else {
                answer.addProperty("status", 0);
                answer.addProperty("msg", "logdata is not a list");
            }
        } else if (path.endsWith("/config/get")) {
            answer.addProperty("status", 1);
            answer.addProperty("data", encrypt(config));
        } else if (path.endsWith("/device/get_did2")) {
            answer.addProperty("status", 1);
            answer.addProperty("data", encrypt(device(params, false).toString()));
        } else if (path.endsWith("/device/install2")) {
            answer.addProperty("status", 1);
            answer.addProperty("data", encrypt(device(params, false).toString()));
        } else if (path.endsWith("/device/signin2")) {
            answer.addProperty("status", 1);
            answer.addProperty("data", encrypt(device(params, true).toString()));
        } else if (path.endsWith("/feedback/add_feedback")) {
            String id = String.valueOf(feedbacks.size() + 1);
            params.put("feedback_id", id);
            feedbacks.add(params);
            JsonObject d = new JsonObject();
            d.addProperty("feedback_id", id);
            answer.addProperty("status", 1);
            answer.addProperty("data", encrypt(d.toString()));
        } else if (path.endsWith("/upload_tmp")) {
            String name = params.get("filename");
            if (name == null || name.isEmpty()) {
                answer.addProperty("status", 0);
                answer.addProperty("msg", "no filename");
            } else {
                JsonObject d = new JsonObject();
                d.addProperty("filename", name);
                d.addProperty("url_put", baseUrl() + "/put/" + name);
                answer.addProperty("status", 1);
                answer.addProperty("data", encrypt(d.toString()));
            }
        } else if (path.startsWith("/put/") && "PUT".equals(ex.getRequestMethod())) {
            uploads.put(path.substring("/put/".length()), body);
            answer.addProperty("status", 1);
        } else {
            code = 404;
            answer.addProperty("status", 0);
            answer.addProperty("msg", "no such api: " + path);
        }
        StandInHttp.sendJson(ex, code, new Gson().toJson(answer));
    }

    /** The device's id (made on its first request, keyed by its session id) and its A/B slot. */
    private synchronized JsonObject device(Map<String, String> params, boolean signin) {
        String key = params.getOrDefault("sid", params.getOrDefault("aid", ""));
        String did = devices.get(key);
        if (did == null) {
            did = UUID.randomUUID().toString().replace("-", "");
            devices.put(key, did);
        }
        JsonObject d = new JsonObject();
        d.addProperty("did", did);
        d.addProperty("abslot", String.valueOf(Math.abs(did.hashCode()) % 100));
        d.addProperty("genTime", System.currentTimeMillis());
        if (signin) {
            d.addProperty("ipcountry", params.getOrDefault("cou", ""));
            d.addProperty("reinstall", 0);
        }
        return d;
    }

    /** The text encrypted for the app's Decryptor (see the class comment). */
    public static String encrypt(String text) {
        try {
            byte[] plain = text.getBytes(StandardCharsets.UTF_8);
            byte[] padded = java.util.Arrays.copyOf(plain, (plain.length + 15) / 16 * 16);
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/NoPadding");
            byte[] key = KEY.getBytes(StandardCharsets.UTF_8);
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"),
                    new javax.crypto.spec.IvParameterSpec(key));
            byte[] enc = cipher.doFinal(padded);
            byte[] out = java.util.Arrays.copyOf(enc, enc.length + 1);
            out[enc.length] = (byte) 'a';
            return java.util.Base64.getEncoder().encodeToString(out);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
