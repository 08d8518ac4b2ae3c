/*
 * Answers GET, HEAD or POST requests whose query has type=decrypt and a path listed in
 * MediaServer.servedPaths. It decodes the query by hand and checks that the file exists. It then
 * turns the Range header into a start offset and opens a DecryptingInputStream, which it stores in
 * the worker thread's Session and returns as a 206 body. Other matching-method requests get an XML
 * error with status 417, and other methods throw so the HTTP service answers them.
 */
package app.stream.server;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.RequestLine;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

import app.log2.Logger2;

public class MediaRequestHandler implements HttpRequestHandler {

    public static final String TAG = MediaServer.class.getSimpleName() + "_" + MediaRequestHandler.class.getSimpleName();

    /**
     * Replaces the response with status 417 and a small XML body echoing method, URL and message.
     * Each value is HTML-escaped, and String.valueOf turns null into the text null.
     */
    public final void sendError(HttpResponse response, String method, String url, String errmsg) throws UnsupportedEncodingException {
        response.setStatusCode(HttpStatus.SC_EXPECTATION_FAILED);
        StringBuilder xml = new StringBuilder();
        // 转义内容，避免破坏 XML 结构
        xml.append("<xml>").append("<method>").append(TextUtils.htmlEncode(String.valueOf(method))).append("</method>").append("<url>").append(TextUtils.htmlEncode(String.valueOf(url))).append("</url>").append("<msg>").append(TextUtils.htmlEncode(String.valueOf(errmsg))).append("</msg>").append("</xml>");
        StringEntity entity = new StringEntity(xml.toString());
        response.setEntity(entity);
    }

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        RequestLine requestLine = request.getRequestLine();
        String method = requestLine.getMethod().toUpperCase(Locale.ENGLISH);
        if (method.equals("GET") || method.equals("HEAD") || method.equals("POST")) {
            String url = requestLine.getUri();
            Map<String, String> params = new LinkedHashMap<>();
            // Each &-separated piece is URL-decoded as UTF-8. A piece with no = becomes a key with
            // an empty value, and a repeated key keeps its last value, so ?type=decrypt&flag gives
            // type mapped to decrypt and flag mapped to an empty string.
            int thfenPos = url.indexOf("?");
            if (thfenPos >= 0) {
                String paramStr = url.substring(thfenPos + 1);
                if (paramStr.length() > 0) {
                    for (String param : paramStr.split("&")) {
                        int eqlPos = param.indexOf("=");
                        if (eqlPos < 0) {
                            params.put(URLDecoder.decode(param, "UTF-8"), "");
                            continue;
                        }
                        params.put(URLDecoder.decode(param.substring(0, eqlPos), "UTF-8"), URLDecoder.decode(param.substring(eqlPos + 1), "UTF-8"));
                    }
                }
            }
            // All checks must pass: type must be exactly decrypt, and path must be non-empty and
            // present verbatim in servedPaths after decoding. Anything else gets the error below.
            if(params.containsKey("type") && params.containsKey("path") && "decrypt".equals(params.get("type")) && !TextUtils.isEmpty(params.get("path")) && MediaServer.servedPaths.contains(params.get("path"))) {
                String encryptFile = params.get("path");
                File file = new File(encryptFile);
                if (!file.exists()) {
                    sendError(response, method, url, "File not exists!");
                } else {
                    try {
                        long startAt = 0;
                        long suffixLen = -1;
                        Header header = request.getFirstHeader("Range");
                        if(header != null) {
                            String rangeValue = header.getValue();
                            if(rangeValue != null) {
                                // Only the first range is read and its end is ignored. Both
                                // bytes=100-199 and bytes=100- start at 100, while bytes=-500
                                // leaves the first part empty and asks for the last 500 bytes. A
                                // non-numeric value throws and is reported through the catch
                                // below.
                                String[] arr = rangeValue.substring(rangeValue.indexOf("=") + 1).split("-");
                                if(arr.length > 1 && arr[0].isEmpty()) {
                                    suffixLen = Long.valueOf(arr[1].trim());
                                } else if(arr.length > 0) {
                                    startAt = Long.valueOf(arr[0]);
                                }
                            }
                        }
                        boolean pureAudio = "1".equals(params.get("pure_audio_mode"));
                        DecryptingInputStream inputStream = new DecryptingInputStream(encryptFile, pureAudio);
                        // The stream goes into this thread's Session so
                        // ConnectionWorker.releaseSession can close it when the connection ends. A
                        // later request on the same connection replaces the reference.
                        MediaServer.Session session = MediaServer.currentSession.get();
                        if(session == null) {
                            session = new MediaServer.Session();
                            MediaServer.currentSession.set(session);
                        }
                        session.stream = inputStream;
                        if(suffixLen >= 0) {
                            // With length 1000, a suffix of 300 gives startAt 700, and a suffix of
                            // 5000 is clamped to 0.
                            startAt = Math.max(0, inputStream.length() - suffixLen);
                        }
                        inputStream.skip(startAt);
                        // For startAt 700 and length 1000 this yields bytes 700-999/1000. The
                        // status is 206 even when no Range header was sent.
                        String contentRange = "bytes " + startAt + "-" + (inputStream.length() - 1) + "/" + inputStream.length();
                        response.setStatusCode(206);
                        response.setHeader("Accept-Ranges", "bytes");
                        response.setHeader("Content-Range", contentRange);
                        response.addHeader("Content-Disposition", "attachment;filename="+file.getName());
                        response.addHeader("Connection", "keep-alive");
                        BasicHttpEntity entity = new BasicHttpEntity();
                        entity.setContent(inputStream);
                        // The content length is whatever the reader reports as available after the
                        // skip, clamped to int by DecryptingInputStream.
                        entity.setContentLength(inputStream.available());
                        response.setEntity(entity);
                    } catch (Exception e) {
                        Logger2.stackTraceToString(e);
                        sendError(response, method, url, Logger2.stackTraceToString(e));
                    }
                }
            } else {
                sendError(response, method, url, "Condition does not match!");
            }
        } else {
            throw new MethodNotSupportedException(method + " method not supported");
        }
    }
}
