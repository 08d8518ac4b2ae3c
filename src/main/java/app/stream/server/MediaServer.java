/*
 * Runs a local HTTP server on port 59999 that streams decrypted media through MediaRequestHandler.
 * start() creates at most one ListenerThread per instance. That thread accepts sockets, binds each
 * to an HttpComponents connection and hands it to its own daemon ConnectionWorker. A worker serves
 * requests until its connection closes or fails, then shuts the connection and closes the stream
 * the handler left in the thread-local Session. servedPaths is the shared list the handler checks,
 * so a path must be added there before it can be requested.
 */
package app.stream.server;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;

import app.log2.Logger2;

/**
 * 解密流媒体服务器
 *
 *      请求URL示例：
 *          http://127.0.0.1:59999?type=decrypt&path=raw.mp4&pure_audio_mode=1
 */
public class MediaServer {

    /**
     * Each ConnectionWorker handles its requests on its own thread. The handler's Session
     * therefore lands in that thread's slot, and releaseSession on the same thread finds it.
     */
    public static final ThreadLocal<Session> currentSession = new ThreadLocal<>();

    /** The paths the app has handed out a URL for; the server serves no other file. */
    public static final Set<String> servedPaths = Collections.synchronizedSet(new HashSet<String>());

    public static class Session {
        public DecryptingInputStream stream;
    }

    public static class Holder {
        /**
         * Created when Holder is first initialized, which getInstance triggers.
         */
        public static MediaServer INSTANCE = new MediaServer();
    }

    static public MediaServer getInstance() {
        return Holder.INSTANCE;
    }

    static public String getLabel() {
        return "c";
    }

    /**
     * Set once start() builds the listener, and while it is non-null further start() calls do
     * nothing. If the listener constructor throws it stays null, so start can be tried again.
     */
    public Thread serverThread = null;

    public class ListenerThread extends Thread {
        public final ServerSocket serverSocket;
        public final HttpParams params;
        public final HttpService service;

        public ListenerThread() throws IOException {
            // The port is fixed, so while one listener holds it, constructing another fails with
            // IOException. Up to 50 pending connections are queued.
            this.serverSocket = new ServerSocket(59999, 50);
            this.params = new BasicHttpParams();
            // An 8 second socket timeout ends a worker whose client stays idle, through the
            // IOException caught in ConnectionWorker.run.
            this.params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 8000)
                    .setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8 * 1024)
                    .setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
                    .setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true)
                    .setParameter(CoreProtocolPNames.ORIGIN_SERVER, "HttpComponents/1.1");
            // httpProcessor:
            BasicHttpProcessor httpProcessor = new BasicHttpProcessor();
            // requestHandler registry:
            HttpRequestHandlerRegistry registry = new HttpRequestHandlerRegistry();
            // The pattern * sends every URI to the one handler, which filters by query parameters
            // instead of by path.
            registry.register("*", new MediaRequestHandler());
            this.service = new HttpService(httpProcessor, new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory());
            this.service.setHandlerResolver(registry);
            this.service.setParams(this.params);
        }

        @Override
        public void run() {
            while (!Thread.interrupted()) {
                try {
                    // 此方法会阻塞，等待新链接
                    Socket socket = this.serverSocket.accept();
                    DefaultHttpServerConnection conn = new DefaultHttpServerConnection();
                    conn.bind(socket, this.params);
                    Thread workerThread = new ConnectionWorker(this.service, conn);
                    workerThread.setDaemon(true);
                    workerThread.start();
                } catch (InterruptedIOException ex) {
                    Logger2.stackTraceToString(ex);
                    break;
                } catch (IOException e) {
                    Logger2.stackTraceToString(e);
                } catch (Exception e) {
                    Logger2.stackTraceToString(e);
                }
            }
        }
    }

    public class ConnectionWorker extends Thread {
        public final HttpService service;
        public final HttpServerConnection conn;

        public ConnectionWorker(HttpService service, HttpServerConnection conn) {
            this.service = service;
            this.conn = conn;
        }

        /**
         * Must run on the worker thread, since the ThreadLocal only holds that thread's Session.
         * It closes the stream the handler stored and then clears the slot.
         */
        public final void releaseSession() {
            if(currentSession.get() != null) {
                Session session = currentSession.get();
                try {
                    Thread.currentThread().getName();
                    if(session != null && session.stream != null) {
                        session.stream.close();
                    }
                    currentSession.set(null);
                    currentSession.remove();
                } catch (Exception e) {
                    Logger2.stackTraceToString(e);
                }
            }
        }

        @Override
        public void run() {
            MediaServer.getLabel();
            getName();
            try {
                BasicHttpContext context = new BasicHttpContext(null);
                // Keeps serving requests on the same connection with one shared context until the
                // client closes it, the thread is interrupted or an exception leaves the loop.
                while (!Thread.interrupted() && this.conn.isOpen()) {
                    this.service.handleRequest(this.conn, context);
                }
            } catch (ConnectionClosedException ex) {
                Logger2.stackTraceToString(ex);
            } catch (IOException ex) {
                Logger2.stackTraceToString(ex);
            } catch (HttpException ex) {
                Logger2.stackTraceToString(ex);
            } catch (Exception ex) {
                Logger2.stackTraceToString(ex);
            } finally {
                try {
                    // Runs whether the loop ended normally or by exception, so the connection is
                    // shut and the decrypting stream released on every exit.
                    this.conn.shutdown();
                } catch (Exception ex) {
                    Logger2.stackTraceToString(ex);
                }
                releaseSession();
            }
        }
    }

    public MediaServer() {
    }

    /**
     * Synchronized so concurrent callers cannot create two listeners for the same instance.
     */
    public synchronized void start() {
        if (this.serverThread == null) {
            try {
                this.serverThread = new ListenerThread();
                boolean useDaemonThread = false;
                this.serverThread.setDaemon(useDaemonThread);
                // 启动线程来等待客户端的连接
                this.serverThread.start();
                try {
                    // Pauses 10 ms after starting the listener, and if interrupted, restores the
                    // interrupt flag on the caller's thread.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch(Exception E) {
                E.printStackTrace();
            }
        }
    }

}
