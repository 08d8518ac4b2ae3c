package server.opensubtitles;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the OpenSubtitles REST server (the subtitle search of the player, job H15), run on
 * 127.0.0.1 by a test or a local start: it searches its own catalogue by query words and language
 * and serves each subtitle gzip-compressed, as the real service does. Point the app at it with the
 * setting "opensubtitles.url" = url().
 */
public final class OpenSubtitlesServer {

    private static final class Subtitle {
        final int id;
        final String fileName, language, format, lastTs, uploader, content;

        Subtitle(int id, String fileName, String language, String format, String lastTs, String uploader, String content) {
            this.id = id;
            this.fileName = fileName;
            this.language = language;
            this.format = format;
            this.lastTs = lastTs;
            this.uploader = uploader;
            this.content = content;
        }
    }

    private final List<Subtitle> catalogue = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public OpenSubtitlesServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/search", this::search);
        server.createContext("/download", this::download);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Adds a subtitle file; lastTs is the film length it is timed for ("01:30:05"). */
    public void add(String fileName, String language, String format, String lastTs, String uploader, String content) {
        catalogue.add(new Subtitle(catalogue.size() + 1, fileName, language, format, lastTs, uploader, content));
    }

    public void stop() {
        server.stop(0);
    }

    /** GET /search[/page-N]/query-WORDS/sublanguageid-ID[,ID]; needs an X-User-Agent. */
    private void search(HttpExchange exchange) throws IOException {
        String agent = exchange.getRequestHeaders().getFirst("X-User-Agent");
        if (agent == null || agent.isEmpty()) {
            send(exchange, 403, "text/plain", "missing X-User-Agent".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String query = "";
        List<String> languages = new CopyOnWriteArrayList<>();
        for (String part : exchange.getRequestURI().getRawPath().split("/")) {
            if (part.startsWith("query-")) {
                query = URLDecoder.decode(part.substring(6), "UTF-8").toLowerCase(Locale.ENGLISH);
            } else if (part.startsWith("sublanguageid-")) {
                for (String id : part.substring(14).split(",")) {
                    languages.add(id);
                }
            }
        }
        JsonArray found = new JsonArray();
        for (Subtitle subtitle : catalogue) {
            boolean match = languages.contains("all") || languages.contains(subtitle.language);
            for (String word : query.split("\\s+")) {
                match &= subtitle.fileName.toLowerCase(Locale.ENGLISH).contains(word);
            }
            if (match) {
                JsonObject row = new JsonObject();
                row.addProperty("IDSubtitleFile", String.valueOf(subtitle.id));
                row.addProperty("SubFileName", subtitle.fileName);
                row.addProperty("MovieReleaseName", subtitle.fileName.replaceFirst("\\.[^.]*$", ""));
                row.addProperty("UserNickName", subtitle.uploader);
                row.addProperty("SubSize", String.valueOf(subtitle.content.getBytes(StandardCharsets.UTF_8).length));
                row.addProperty("SubFormat", subtitle.format);
                row.addProperty("SubLastTS", subtitle.lastTs);
                row.addProperty("SubLanguageID", subtitle.language);
                row.addProperty("SubDownloadLink", url() + "/download/" + subtitle.id + ".gz");
                found.add(row);
            }
        }
        send(exchange, 200, "application/json", found.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** GET /download/ID.gz: the subtitle text, gzip-compressed. */
    private void download(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/download/".length());
        for (Subtitle subtitle : catalogue) {
            if (name.equals(subtitle.id + ".gz")) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
                    gzip.write(subtitle.content.getBytes(StandardCharsets.UTF_8));
                }
                send(exchange, 200, "application/x-gzip", bytes.toByteArray());
                return;
            }
        }
        send(exchange, 404, "text/plain", "no such subtitle".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
