package server.opensubtitles;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import static server.StandInHttp.send;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the OpenSubtitles REST server (the subtitle search of the player), run on
 * 127.0.0.1 by a test or a local start: it searches its own catalogue by query words and language
 * and serves each subtitle gzip-compressed, as the real service does. Its XML-RPC API ("/xml-rpc":
 * LogIn, then SearchSubtitles by movie hash, text or IMDb id) answers from the same catalogue.
 * Point the app at it with the setting "opensubtitles.url" = url().
 */
public final class OpenSubtitlesServer {

    private static final class Subtitle {
        final int id;
        final String fileName, language, format, lastTs, uploader, content;
        String movieHash, imdbId;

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
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    public OpenSubtitlesServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/search", this::search);
        server.createContext("/download", this::download);
        server.createContext("/xml-rpc", this::xmlRpc);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Adds a subtitle file; lastTs is the film length it is timed for ("01:30:05"). */
    public void add(String fileName, String language, String format, String lastTs, String uploader, String content) {
        catalogue.add(new Subtitle(catalogue.size() + 1, fileName, language, format, lastTs, uploader, content));
    }

    /** Adds a subtitle of the video with the OpenSubtitles hash movieHash and the IMDb id imdbId. */
    public void addForVideo(String movieHash, String imdbId, String fileName, String language, String format, String lastTs, String uploader, String content) {
        Subtitle subtitle = new Subtitle(catalogue.size() + 1, fileName, language, format, lastTs, uploader, content);
        subtitle.movieHash = movieHash;
        subtitle.imdbId = imdbId;
        catalogue.add(subtitle);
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
                found.add(row(subtitle));
            }
        }
        send(exchange, 200, "application/json", found.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject row(Subtitle subtitle) {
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
        return row;
    }

    /** POST /xml-rpc: LogIn(user, password, language, userAgent) and SearchSubtitles(token, [query]). */
    private void xmlRpc(HttpExchange exchange) throws IOException {
        String method;
        List<Object> params = new ArrayList<>();
        try {
            Element call = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(exchange.getRequestBody()).getDocumentElement();
            method = call.getElementsByTagName("methodName").item(0).getTextContent().trim();
            NodeList values = call.getElementsByTagName("param");
            for (int i = 0; i < values.getLength(); i++) params.add(value(child((Element) values.item(i), "value")));
        } catch (Exception e) {
            send(exchange, 400, "text/plain", "not an XML-RPC call".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder members = new StringBuilder();
        if ("LogIn".equals(method)) {
            if (params.size() < 4 || String.valueOf(params.get(3)).isEmpty()) {
                member(members, "status", "<string>414 Unknown User Agent</string>");
            } else {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                member(members, "status", "<string>200 OK</string>");
                member(members, "token", "<string>" + token + "</string>");
            }
        } else if ("SearchSubtitles".equals(method)) {
            if (params.size() < 2 || !tokens.contains(String.valueOf(params.get(0)))) {
                member(members, "status", "<string>401 Unauthorized</string>");
            } else {
                StringBuilder data = new StringBuilder();
                for (Subtitle subtitle : catalogue) {
                    for (Object query : (List<?>) params.get(1)) {
                        if (matches(subtitle, (Map<?, ?>) query)) {
                            StringBuilder row = new StringBuilder();
                            for (Map.Entry<String, JsonElement> field : row(subtitle).entrySet()) {
                                member(row, field.getKey(), "<string>" + escape(field.getValue().getAsString()) + "</string>");
                            }
                            data.append("<value><struct>").append(row).append("</struct></value>");
                            break;
                        }
                    }
                }
                member(members, "status", "<string>200 OK</string>");
                member(members, "data", data.length() == 0 ? "<boolean>0</boolean>" : "<array><data>" + data + "</data></array>");
            }
        } else {
            member(members, "status", "<string>405 Method not found</string>");
        }
        send(exchange, 200, "text/xml", ("<?xml version=\"1.0\"?><methodResponse><params><param><value><struct>"
                + members + "</struct></value></param></params></methodResponse>").getBytes(StandardCharsets.UTF_8));
    }

    private static boolean matches(Subtitle subtitle, Map<?, ?> query) {
        Object language = query.get("sublanguageid");
        if (language != null && !"all".equals(language) && !subtitle.language.equals(language)) return false;
        if (query.get("moviehash") != null) return query.get("moviehash").equals(subtitle.movieHash);
        if (query.get("imdbid") != null) return query.get("imdbid").equals(subtitle.imdbId);
        if (query.get("query") == null) return false;
        for (String word : query.get("query").toString().toLowerCase(Locale.ENGLISH).split("\\s+")) {
            if (!subtitle.fileName.toLowerCase(Locale.ENGLISH).contains(word)) return false;
        }
        return true;
    }

    /** An XML-RPC value: structs become maps, arrays lists, everything else its text. */
    private static Object value(Element value) {
        for (Node node = value.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (!(node instanceof Element)) continue;
            Element typed = (Element) node;
            if ("struct".equals(typed.getTagName())) {
                Map<String, Object> map = new HashMap<>();
                for (Node m = typed.getFirstChild(); m != null; m = m.getNextSibling()) {
                    if (m instanceof Element) {
                        map.put(child((Element) m, "name").getTextContent(), value(child((Element) m, "value")));
                    }
                }
                return map;
            }
            if ("array".equals(typed.getTagName())) {
                List<Object> list = new ArrayList<>();
                for (Node v = child(typed, "data").getFirstChild(); v != null; v = v.getNextSibling()) {
                    if (v instanceof Element) list.add(value((Element) v));
                }
                return list;
            }
            return typed.getTextContent();
        }
        return value.getTextContent();
    }

    private static Element child(Element parent, String tag) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && tag.equals(((Element) node).getTagName())) return (Element) node;
        }
        throw new IllegalArgumentException("no " + tag);
    }

    private static void member(StringBuilder out, String name, String value) {
        out.append("<member><name>").append(name).append("</name><value>").append(value).append("</value></member>");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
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
}
