package server.translate;

import com.google.gson.JsonArray;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import server.StandInHttp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Google's batch translation endpoint (translate.googleapis.com/translate_a/t, the
 * subtitle translation of the player), run on 127.0.0.1 by a test or a local start. It
 * translates word by word from its own glossary (a word it doesn't know stays as it is) and
 * answers in the nested-array form the app parses. A request needs a token ("number.number") in
 * its query parameter tk and the target language in tl; the texts come as form values named q.
 * Point the app at it with the setting "elvino.hosts" = hostsSetting().
 */
public final class TranslateServer {

    private static final Pattern TOKEN_AND_TARGET = Pattern.compile("^(?=(?:.*&)?tk=(\\d+\\.\\d+)(?:&|$))(?=(?:.*&)?tl=([A-Za-z-]+)(?:&|$))");

    private final Map<String, Map<String, String>> glossary = new ConcurrentHashMap<>();
    private final HttpServer server;
    /** When not 0, every translation request is answered with this HTTP status. */
    private volatile int failWith;

    public TranslateServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/translate_a/t", this::translate);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The "elvino.hosts" value that sends the batch translation host to this server. */
    public String hostsSetting() {
        return "https://translate.googleapis.com=" + url();
    }

    /** Teaches the glossary that [word] is [translation] in [language]. */
    public void addWord(String language, String word, String translation) {
        glossary.computeIfAbsent(language, k -> new ConcurrentHashMap<>())
                .put(word.toLowerCase(Locale.ROOT), translation);
    }

    /** Answers every later translation with [status] (for example 429, too many requests); 0 ends it. */
    public void failWith(int status) {
        failWith = status;
    }

    public void stop() {
        server.stop(0);
    }

    private void translate(HttpExchange exchange) throws IOException {
        byte[] body = StandInHttp.readAll(exchange.getRequestBody());
        if (failWith != 0) {
            send(exchange, failWith, "refused".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Matcher m = TOKEN_AND_TARGET.matcher(exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery());
        if (!"POST".equals(exchange.getRequestMethod()) || !m.find()) {
            send(exchange, 400, "token and target language expected".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> words = glossary.getOrDefault(m.group(2), new ConcurrentHashMap<>());
        JsonArray texts = new JsonArray();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            if (!pair.startsWith("q=")) continue;
            String text = URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8");
            JsonArray inner = new JsonArray();
            inner.add(translateText(text, words));
            JsonArray middle = new JsonArray();
            middle.add(inner);
            JsonArray entry = new JsonArray();
            entry.add(middle);
            texts.add(entry);
        }
        JsonArray answer = new JsonArray();
        answer.add(texts);
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String translateText(String text, Map<String, String> words) {
        List<String> out = new ArrayList<>();
        for (String word : text.split(" ")) {
            out.add(words.getOrDefault(word.toLowerCase(Locale.ROOT), word));
        }
        return String.join(" ", out);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        StandInHttp.send(exchange, status, "application/json; charset=utf-8", body);
    }
}
