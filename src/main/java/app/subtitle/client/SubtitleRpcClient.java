package app.subtitle.client;

import app.subtitle.model.SubtitleEntry;
import media.library.player.kit.core.subtitle.SubtitleInfo;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The OpenSubtitles XML-RPC API: log in, then search by file hash, text or IMDb id. The setting
 * (system property) "opensubtitles.url" points it at another server (its "/xml-rpc").
 */
public class SubtitleRpcClient {

    public static class RpcMethod {
        public static final String LOGIN = "LogIn";
        public static final String SEARCH = "SearchSubtitles";
    }

    /** Sent with the login, as the API asks of every client. */
    public static String userAgent = "TemporaryUserAgent";

    private static final String DEFAULT_URL = "https://api.opensubtitles.org/xml-rpc";
    private static final int HASH_CHUNK = 64 * 1024;

    public final XmlRpcClient client = new XmlRpcClient();

    public SubtitleRpcClient() {
        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
        String base = System.getProperty("opensubtitles.url");
        try {
            config.setServerURL(new URL(base == null ? DEFAULT_URL : base + "/xml-rpc"));
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
        config.setConnectionTimeout(15000);
        config.setReplyTimeout(15000);
        client.setConfig(config);
        client.setTypeFactory(new XmlRpcTypeFactory(client));
    }

    /**
     * Calls [method]; the answer's struct. When its status is not "200 OK" the struct also holds,
     * under "SubtitleInfo", a SubtitleInfo with the status code and message.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> call(String method, List<Object> params) throws ClientException {
        Map<String, Object> result;
        try {
            result = new HashMap<>((Map<String, Object>) client.execute(method, params));
        } catch (Exception e) {
            throw new ClientException(method + " failed", e);
        }
        String status = String.valueOf(result.get("status"));
        if (!status.startsWith("200")) {
            SubtitleInfo info = new SubtitleInfo();
            info.status = parseCode(status);
            info.msg = status;
            result.put(SubtitleInfo.class.getSimpleName(), info);
        }
        return result;
    }

    /** A query for subtitles of the video [file], by its OpenSubtitles hash and its size. */
    public Map<String, Object> buildFileQuery(File file, String languageId) throws IOException {
        Map<String, Object> query = new HashMap<>();
        query.put("moviehash", hash(file));
        query.put("moviebytesize", String.valueOf(file.length()));
        query.put("sublanguageid", languageId);
        return query;
    }

    /** A query by title text; a season or episode below 0 is left out. */
    public Map<String, Object> buildTextQuery(String text, String languageId, int season, int episode) {
        Map<String, Object> query = new HashMap<>();
        query.put("query", text);
        query.put("sublanguageid", languageId);
        if (season >= 0) query.put("season", season);
        if (episode >= 0) query.put("episode", episode);
        return query;
    }

    /** Searches with the logged-in [token]; the subtitles found (none when the server has none). */
    public SearchResult search(String token, List<Object> queries) throws ClientException {
        List<Object> params = new ArrayList<>();
        params.add(token);
        params.add(queries);
        Map<String, Object> answer = call(RpcMethod.SEARCH, params);
        ArrayList<SubtitleEntry> subtitles = new ArrayList<>();
        if (answer.get("data") instanceof Object[]) {
            for (Object item : (Object[]) answer.get("data")) {
                Map<?, ?> row = (Map<?, ?>) item;
                subtitles.add(new SubtitleEntry(text(row, "SubFileName"), text(row, "UserNickName"),
                        text(row, "SubSize"), String.valueOf(row.get("SubDownloadLink")), text(row, "SubFormat"),
                        toMillis(text(row, "SubLastTS"))));
            }
        }
        return new SearchResult((SubtitleInfo) answer.get(SubtitleInfo.class.getSimpleName()), subtitles);
    }

    /**
     * The OpenSubtitles hash: the file size plus the 64-bit little-endian words of its first and
     * last 64 KB, as 16 hex digits.
     */
    public static String hash(File file) throws IOException {
        long size = file.length();
        long sum = size;
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            sum += chunkSum(raf, 0, size);
            sum += chunkSum(raf, Math.max(0, size - HASH_CHUNK), size);
        }
        return String.format("%016x", sum);
    }

    private static long chunkSum(RandomAccessFile raf, long from, long size) throws IOException {
        byte[] chunk = new byte[(int) Math.min(HASH_CHUNK, size - from)];
        raf.seek(from);
        raf.readFully(chunk);
        ByteBuffer buffer = ByteBuffer.wrap(chunk).order(ByteOrder.LITTLE_ENDIAN);
        long sum = 0;
        while (buffer.remaining() >= 8) sum += buffer.getLong();
        return sum;
    }

    private static String text(Map<?, ?> row, String key) {
        Object value = row.get(key);
        return value == null ? null : value.toString();
    }

    private static int parseCode(String status) {
        try {
            return Integer.parseInt(status.split(" ")[0]);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** "01:30:05" -> 5405000; anything else is 0 (unknown). */
    private static long toMillis(String time) {
        String[] parts = time == null ? new String[0] : time.split(":");
        if (parts.length != 3) return 0;
        try {
            return ((Long.parseLong(parts[0]) * 60 + Long.parseLong(parts[1])) * 60 + Long.parseLong(parts[2])) * 1000;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
