package app.device;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import app.device.rpc.Device;
import app.device.rpc.ServiceDescription;
import net.gardanex.CodedException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * The platform's connection framing over a plain transport: HTTP/1.1 style. The client side
 * (client=true) sends a request line naming the service and headers naming the calling device,
 * channel and connection, then its calls as chunks; the server side reads those headers first, and
 * answers with a status line (statusCode) and headers before its replies. Each flush sends one chunk.
 */
public class HttpTransport extends TTransport {
    public static final String HEADER_DEVICE_UUID = "x-amzn-dev-uuid";
    public static final String HEADER_DEVICE_NAME = "x-amzn-dev-name";
    public static final String HEADER_CHANNEL = "x-amzn-channel";
    public static final String HEADER_CONNECTION_ID = "x-amzn-conn-id";
    public static final String HEADER_ACCESS_LEVEL = "x-amzn-access-level";
    public static final String HEADER_SERVICE_VERSION = "x-amzn-svc-version";
    public static final String HEADER_AUTH_TOKEN = "x-amzn-auth-token";
    public static final String HEADER_APP_CONN_INFO = "x-amzn-app-conn-info";
    public static final String HEADER_ASSOCIATED = "x-amzn-assoc-id";
    public static final String HEADER_DIRECT = "x-amzn-direct-app-conn";

    public static int connectionCounter = 0;

    public final TTransport innerTransport;
    public TTransport associatedTransport;
    public final boolean client;
    public String associatedId;
    /** The service asked for (client: the target; server: read from the request line). */
    public ServiceDescription service;
    /** The device at the other end (client: the target; server: read from the headers). */
    public Device remoteDevice;
    public Device sourceDevice;
    public String channel;
    public String connectionId;
    public String path;
    public String label;
    public String deviceName;
    public boolean remote;
    public int accessLevel;
    public int serviceVersion;
    public int protocolVersion;
    public int security;
    /** Set when the client's connection settings ask for a secure connection. */
    public boolean secure;
    public int retryCount;
    public int readTimeout;
    public int connectionTimeout;
    public String encoding;
    public String compression;
    public String authToken;
    public String appConnectionInfo;
    public boolean directAppConnection;
    public boolean requestsConnectionInfo;
    public Map<String, String> channelOptions;
    public Map<String, String> extraHeaders;
    public Map<String, String> cachedHeaders;
    public Map<String, String> responseHeaders;
    /** The status the server side answers with. */
    public int statusCode = 200;
    /** The status the client side read, -1 until read. */
    public int responseCode = -1;
    /** True while the headers are not sent yet, so the routing fields may still change. */
    public boolean headersWritable = true;
    public boolean headersRead;
    public boolean processing;

    private final ByteArrayOutputStream writeBuffer = new ByteArrayOutputStream();
    private int chunkLeft;
    private boolean ended;

    public HttpTransport(TTransport innerTransport, String associatedId, ServiceDescription service, Device sourceDevice,
                         Device targetDevice, boolean client, String authToken, Map<String, String> extraHeaders,
                         String channel, String connectionId, boolean directAppConnection, String path, int readTimeout,
                         String label, String deviceName, Boolean remote) {
        this.innerTransport = innerTransport;
        this.associatedId = associatedId;
        this.service = service;
        this.sourceDevice = sourceDevice;
        this.remoteDevice = targetDevice;
        this.client = client;
        this.authToken = authToken;
        this.extraHeaders = extraHeaders;
        this.channel = channel;
        this.connectionId = connectionId;
        this.directAppConnection = directAppConnection;
        this.path = path;
        this.readTimeout = readTimeout;
        this.label = label;
        this.deviceName = deviceName;
        this.remote = remote != null && remote;
        if (client && this.connectionId == null) {
            synchronized (HttpTransport.class) {
                this.connectionId = String.valueOf(++connectionCounter);
            }
        }
    }

    /** The code's error for an HTTP status that a connection was refused with. */
    public static CodedException exceptionFor(int status) {
        switch (status) {
            case 404:
                return new CodedException(1006, "Service not found");
            case 503:
                return new CodedException(1003, "Service unavailable");
            case 504:
                return new CodedException(1002, "Timed out");
            case 505:
                return new CodedException(1005, "Device not found");
            case 506:
                return new CodedException(1007, "Direct connection not supported");
            case 507:
                return new CodedException(1004, "Service busy");
            default:
                return new CodedException(1001, "Connection failed: " + status);
        }
    }

    public Device getSourceDevice() {
        return sourceDevice != null ? sourceDevice : remoteDevice;
    }

    public TProtocol getProtocol() {
        return createProtocol(this);
    }

    public TProtocol createProtocol(TTransport transport) {
        return new TBinaryProtocol(transport);
    }

    @Override
    public boolean isOpen() {
        return innerTransport.isOpen();
    }

    @Override
    public void open() throws TTransportException {
        if (!innerTransport.isOpen()) {
            innerTransport.open();
        }
    }

    @Override
    public void close() {
        innerTransport.close();
        if (associatedTransport != null) {
            associatedTransport.close();
        }
    }

    /** Server side: the request's headers are read, so the connection may be served now. */
    public void startProcessing() throws TTransportException {
        readHeaders();
        processing = true;
    }

    /** Client side: reads the server's status line and headers if not read yet. */
    public void readResponse() throws TTransportException {
        readHeaders();
    }

    /** Sends the headers now, with no body yet. */
    public void flushHeaders() throws TTransportException {
        writeHeaders();
        innerTransport.flush();
    }

    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        readHeaders();
        if (ended) {
            throw new TTransportException(TTransportException.END_OF_FILE, "Connection closed by " + describe());
        }
        while (chunkLeft == 0) {
            chunkLeft = Integer.parseInt(readLine().trim(), 16);
            if (chunkLeft == 0) {
                readLine();
                ended = true;
                throw new TTransportException(TTransportException.END_OF_FILE, "Connection ended by " + describe());
            }
        }
        int n = innerTransport.read(buf, off, Math.min(len, chunkLeft));
        chunkLeft -= n;
        if (chunkLeft == 0) {
            readLine();
        }
        return n;
    }

    @Override
    public void write(byte[] buf, int off, int len) throws TTransportException {
        writeBuffer.write(buf, off, len);
    }

    @Override
    public void flush() throws TTransportException {
        writeHeaders();
        byte[] body = writeBuffer.toByteArray();
        writeBuffer.reset();
        if (body.length > 0) {
            writeAscii(Integer.toHexString(body.length) + "\r\n");
            innerTransport.write(body);
            writeAscii("\r\n");
        }
        innerTransport.flush();
    }

    public String describe() {
        return "HttpTransport(connection=" + connectionId + ", channel=" + channel
                + ", service=" + (service != null ? service.sid : null)
                + ", device=" + (remoteDevice != null ? remoteDevice.uuid : null) + ")";
    }

    private void writeHeaders() throws TTransportException {
        if (!headersWritable) {
            return;
        }
        headersWritable = false;
        Map<String, String> headers = new HashMap<String, String>();
        StringBuilder sb = new StringBuilder();
        if (client) {
            sb.append("POST /").append(service != null ? service.sid : "").append(path != null ? path : "").append(" HTTP/1.1\r\n");
            Device from = sourceDevice;
            if (from != null) {
                put(headers, HEADER_DEVICE_UUID, from.uuid);
                put(headers, HEADER_DEVICE_NAME, from.friendlyName);
            }
            put(headers, HEADER_CHANNEL, channel);
            put(headers, HEADER_CONNECTION_ID, connectionId);
            put(headers, HEADER_ACCESS_LEVEL, String.valueOf(accessLevel));
            put(headers, HEADER_SERVICE_VERSION, String.valueOf(serviceVersion));
            put(headers, HEADER_AUTH_TOKEN, authToken);
            put(headers, HEADER_ASSOCIATED, associatedId);
            if (directAppConnection) {
                put(headers, HEADER_DIRECT, "true");
            }
        } else {
            sb.append("HTTP/1.1 ").append(statusCode).append(statusCode == 200 ? " OK" : " Error").append("\r\n");
            if (responseHeaders != null) {
                headers.putAll(responseHeaders);
            }
        }
        if (extraHeaders != null) {
            headers.putAll(extraHeaders);
        }
        headers.put("Transfer-Encoding", "chunked");
        for (Map.Entry<String, String> h : headers.entrySet()) {
            sb.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        sb.append("\r\n");
        writeAscii(sb.toString());
    }

    private void readHeaders() throws TTransportException {
        if (headersRead) {
            return;
        }
        headersRead = true;
        String first = readLine();
        Map<String, String> headers = new HashMap<String, String>();
        for (String line = readLine(); !line.isEmpty(); line = readLine()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        }
        String[] parts = first.split(" ");
        if (client) {
            responseCode = parts.length > 1 ? Integer.parseInt(parts[1]) : -1;
            responseHeaders = headers;
            appConnectionInfo = headers.get(HEADER_APP_CONN_INFO);
            if (responseCode != 200) {
                throw exceptionFor(responseCode);
            }
        } else {
            cachedHeaders = headers;
            service = new ServiceDescription();
            service.sid = parts.length > 1 ? parts[1].substring(1) : "";
            remoteDevice = new Device();
            remoteDevice.uuid = headers.get(HEADER_DEVICE_UUID);
            remoteDevice.friendlyName = headers.get(HEADER_DEVICE_NAME);
            channel = headers.get(HEADER_CHANNEL);
            connectionId = headers.get(HEADER_CONNECTION_ID);
            authToken = headers.get(HEADER_AUTH_TOKEN);
            associatedId = headers.get(HEADER_ASSOCIATED);
            directAppConnection = "true".equals(headers.get(HEADER_DIRECT));
            requestsConnectionInfo = directAppConnection;
            accessLevel = parseInt(headers.get(HEADER_ACCESS_LEVEL));
            serviceVersion = parseInt(headers.get(HEADER_SERVICE_VERSION));
        }
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void put(Map<String, String> headers, String name, String value) {
        if (value != null) {
            headers.put(name, value);
        }
    }

    private void writeAscii(String s) throws TTransportException {
        innerTransport.write(s.getBytes(StandardCharsets.UTF_8));
    }

    private String readLine() throws TTransportException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        byte[] one = new byte[1];
        while (true) {
            innerTransport.readAll(one, 0, 1);
            if (one[0] == '\n') {
                break;
            }
            if (one[0] != '\r') {
                line.write(one[0]);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }
}
