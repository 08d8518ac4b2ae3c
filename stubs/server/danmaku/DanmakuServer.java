package server.danmaku;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import server.StandInHttp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the movie comment (danmaku) server of the player, which can't be had: a
 * small HTTP server on 127.0.0.1 that keeps the comments of each movie. "/danmaku/send" stores a
 * posted comment (msg, username, movie_id, offset_time, role); "/danmaku/list" answers the
 * comments of movie_id whose offset_time lies in [start_time, end_time), at most size of them;
 * "/danmaku/all" answers all of a movie's comments. Answers are the JSON that the app's
 * DanmakuDataCallback reads: status "1", size, total, start_time, end_time and data (id,
 * offset_time, msg, role). A test points the account's movie host at it with the setting
 * "elvino.hosts" (see hostsSetting()).
 */
public class DanmakuServer {
    public final HttpServer server;
    /** Every comment kept: movie_id, id, offset_time, msg, role, username. */
    public final List<Map<String, String>> comments = new CopyOnWriteArrayList<>();
    /** Every request: its path and its form or query parameters. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();

    public DanmakuServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The "elvino.hosts" value that sends the movie host (app.user.GuestAccount) here. */
    public String hostsSetting() {
        return "https://movie.appserver.example=" + baseUrl();
    }

    /** Keeps a comment as if a viewer had sent it. */
    public void addComment(String movieId, long offsetTime, String msg, int role) {
        Map<String, String> c = new HashMap<>();
        c.put("movie_id", movieId);
        c.put("offset_time", String.valueOf(offsetTime));
        c.put("msg", msg);
        c.put("role", String.valueOf(role));
        c.put("username", "");
        c.put("id", String.valueOf(comments.size() + 1));
        comments.add(c);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> params = StandInHttp.params(ex, StandInHttp.body(ex));
        String path = ex.getRequestURI().getPath();
        Map<String, String> record = new HashMap<>(params);
        record.put("path", path);
        requests.add(record);

        JsonObject answer = new JsonObject();
        String movie = params.getOrDefault("movie_id", "");
        if (path.endsWith("/danmaku/send")) {
            String msg = params.get("msg");
            if (msg == null || msg.isEmpty() || movie.isEmpty()) {
                answer.addProperty("status", "0");
                answer.addProperty("msg", "no comment");
            } else {
                addComment(movie, parseLong(params.get("offset_time"), 0), msg, (int) parseLong(params.get("role"), 0));
                comments.get(comments.size() - 1).put("username", params.getOrDefault("username", ""));
                answer.addProperty("status", "1");
            }
        } else if (path.endsWith("/danmaku/list") || path.endsWith("/danmaku/all")) {
            boolean all = path.endsWith("/danmaku/all");
            long start = all ? Long.MIN_VALUE : parseLong(params.get("start_time"), 0);
            long end = all ? Long.MAX_VALUE : parseLong(params.get("end_time"), Long.MAX_VALUE);
            long size = all ? Long.MAX_VALUE : parseLong(params.get("size"), Long.MAX_VALUE);
            JsonArray data = new JsonArray();
            int total = 0;
            for (Map<String, String> c : comments) {
                long t = parseLong(c.get("offset_time"), 0);
                if (!movie.equals(c.get("movie_id")) || t < start || t >= end) {
                    continue;
                }
                total++;
                if (data.size() < size) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", c.get("id"));
                    item.addProperty("offset_time", t);
                    item.addProperty("msg", c.get("msg"));
                    item.addProperty("role", Integer.parseInt(c.get("role")));
                    data.add(item);
                }
            }
            answer.addProperty("status", "1");
            answer.addProperty("size", data.size());
            answer.addProperty("total", total);
            if (!all) {
                answer.addProperty("start_time", start);
                answer.addProperty("end_time", end);
            }
            answer.add("data", data);
        } else {
            answer.addProperty("status", "0");
            answer.addProperty("msg", "unknown path " + path);
        }
        StandInHttp.sendJson(ex, 200, answer.toString());
    }

    private static long parseLong(String s, long fallback) {
        try {
            return s == null ? fallback : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
