package app.network.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/** Request parameters as a URL query string. */
public final class GetCurrentUserInfoResult {
    private GetCurrentUserInfoResult() {
    }

    /** "k1=v1&k2=v2", keys and values URL-encoded; entries with a null key or value are left out. */
    public static String toQueryString(Map<String, String> query) {
        StringBuilder sb = new StringBuilder();
        if (query == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> e : query.entrySet()) {
                if (e.getKey() == null || e.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
