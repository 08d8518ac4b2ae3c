/*
 * Process-wide request settings and helpers that build URLs, merge common parameters and sign
 * them. Callers' parameters are merged over commonParams into a TreeMap, so keys come out sorted.
 * The result is encoded either as a JSON object or as key=value pairs joined by &. signParams
 * appends signKey to that encoding and passes it to Logger2.digest.
 */
package app.network.http;

import android.text.TextUtils;

import app.activation.state.Logger2;

import app.common.CommonEnv;
import util.text.StringFormatter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求相关参数
 */
public final class RequestParams {

    public static String signKey = "";
    public static String cacheDir;
    public static final Map<String, String> commonParams = new HashMap<>();
    public static Map<String, String> headers;
    public static ConfigProvider configProvider;
    public static MetricsReporter reporter;

    /**
     * Joins base and path, treating an empty base as null, then appends the query string only when
     * it is not empty.
     */
    public static String buildSignedUrl(String base, String path, Map<String, String> query) {
        String full = StringFormatter.joinPath(TextUtils.isEmpty(base) ? null : base, path);
        String qs = GetCurrentUserInfoResult.toQueryString(query);
        if (!TextUtils.isEmpty(qs)) full = StringFormatter.appendQuery(full, "", qs);
        return full;
    }

    /**
     * Plain mode example: sorted {a=1, b=2} gives a=1&b=2, with the trailing & cut off. Encrypt
     * mode gives the JSON text of the same pairs. Entries with a null key or value are skipped in
     * both modes.
     */
    public static String encodeParams(Map<String, String> params, boolean encrypt) {
        StringBuilder sb = new StringBuilder();
        JSONObject jsonData = new JSONObject();

        if (encrypt) {

            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    try {
                        if (entry.getKey() != null && entry.getValue() != null) {
                            jsonData.put(entry.getKey(), entry.getValue());
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
            }
            sb.append(jsonData.toString());

        } else {

            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
                    }
                }
                int len = sb.length() - 1;
                // Keeps setLength from receiving -1 when nothing was appended, so empty input
                // yields an empty string.
                if (len < 0) len = 0;
                sb.setLength(len);
            }
        }
        return sb.toString();
    }

    /**
     * Caller values override common ones with the same key. In encrypt mode, the JSON text is
     * wrapped as the single entry named data.
     */
    public static Map<String, String> packParams(Map<String, String> params, boolean encrypt) {
        Map<String, String> map = new TreeMap<>();
        map.putAll(commonParams);
        if (params != null) {
            map.putAll(params);
        }
        if (encrypt) {
            String data = encodeParams(map, true);
            Map<String, String> dataWrapper = new TreeMap<>();
            dataWrapper.put("data", data);
            return dataWrapper;
        }
        return map;
    }

    public static String joinUrl(String base, String path) {
        String full = StringFormatter.joinPath(TextUtils.isEmpty(base) ? null : base, path);
        return full;
    }

    public static synchronized Map<String, String> defaultHeaders() {
        // The map is rebuilt whenever it is null or empty. The shared map itself is returned, so
        // changes made by callers affect later calls.
        if (headers == null || headers.isEmpty()) {
            headers = new HashMap<>();
            headers.put("User-Agent", "");
            headers.put("Accept-Encoding", "gzip");
        }
        return headers;
    }

    public static Map<String, String> signParams(Map<String, String> params, boolean encrypt) {
        TreeMap<String, String> res = new TreeMap<>();
        res.putAll(commonParams);
        if (params != null) {
            res.putAll(params);
        }

        if (encrypt) {

            // Encrypt mode returns only sign and data, where sign is the digest of the JSON text
            // followed by signKey.
            String data = encodeParams(res, true);

            TreeMap<String, String> resData = new TreeMap<>();

            StringBuilder preSign = StringFormatter.newBuilder(data).append(signKey);
            byte[] signBytes = preSign.toString().getBytes();
            String signMD5 = Logger2.digest(signBytes);
            resData.put("sign", signMD5);
            resData.put("data", data);

            return resData;

        } else {

            // Plain mode example: {b=2, a=1} with no common params digests a=1&b=2 plus signKey,
            // then adds sign to the same map. Because sign is added after encoding, it is not part
            // of its own input.
            String signParams = encodeParams(res, false);

            StringBuilder preSign = StringFormatter.newBuilder(signParams).append(signKey);
            byte[] signBytes = preSign.toString().getBytes();
            String signMD5 = Logger2.digest(signBytes);

            res.put("sign", signMD5);
        }

        return res;
    }

    /**
     * Resolves the app cache directory path on first use and keeps it. The path stays null if the
     * context returns no directory.
     */
    public static String getCacheDir() {
        if (TextUtils.isEmpty(cacheDir)) {
            File f = CommonEnv.getAppContext().getCacheDir();
            if (f != null) {
                cacheDir = f.getAbsolutePath();
            }
        }
        return cacheDir;
    }
}
