// Stand-in for the SDK's game server on loopback: an HTTP proxy that accepts CONNECT, ends TLS with the build's own certificate and hands each request to GameBackend.
package com.lanrato.standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The SDK reaches this server through JVM settings only:
 * {@code -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=<port>} (and {@code http.*} for plain http),
 * plus {@code -Djavax.net.ssl.trustStore=<trust store holding the stand-in's certificate>}.
 * The key store is read from the system property {@value #KEY_STORE_PROPERTY} (default
 * {@value #DEFAULT_KEY_STORE}), its password from {@value #KEY_STORE_PASSWORD_PROPERTY} (default
 * {@value #DEFAULT_PASSWORD}).
 */
public final class StandInServer {
    private static final String TAG = "StandInServer";

    public static final String KEY_STORE_PROPERTY = "standin.keyStore";
    public static final String KEY_STORE_PASSWORD_PROPERTY = "standin.keyStorePassword";
    public static final String DEFAULT_KEY_STORE = "target/standin/server.p12";
    public static final String DEFAULT_PASSWORD = "standin";

    /** One request as received: method, host, path (no leading '/') and its query and form parameters. */
    public static final class RecordedRequest {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> params;

        RecordedRequest(String method, String host, String path, Map<String, String> params) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.params = Collections.unmodifiableMap(new LinkedHashMap<>(params));
        }

        @Override
        public String toString() {
            return method + " " + host + "/" + path + " " + params;
        }
    }

    /** Request line and headers (header names lower case). */
    private static final class Head {
        String method;
        String target;
        final Map<String, String> headers = new LinkedHashMap<>();
    }

    private final ServerSocket serverSocket;
    private final SSLSocketFactory tlsFactory;
    private final GameBackend backend = new GameBackend();
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private final Set<Socket> openSockets = ConcurrentHashMap.newKeySet();
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin-connection");
        t.setDaemon(true);
        return t;
    });
    private final Thread acceptThread;
    private volatile boolean running = true;
    private volatile boolean verbose;

    private StandInServer(int port, SSLSocketFactory tlsFactory) throws IOException {
        this.tlsFactory = tlsFactory;
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.acceptThread = new Thread(this::acceptLoop, "standin-accept");
        this.acceptThread.setDaemon(true);
        this.acceptThread.start();
    }

    /** Starts the stand-in on 127.0.0.1:port (0 = any free port) with the key store named by the system properties. */
    public static StandInServer start(int port) throws IOException {
        return start(port, System.getProperty(KEY_STORE_PROPERTY, DEFAULT_KEY_STORE));
    }

    public static StandInServer start(int port, String keyStorePath) throws IOException {
        String password = System.getProperty(KEY_STORE_PASSWORD_PROPERTY, DEFAULT_PASSWORD);
        return new StandInServer(port, tlsFactory(keyStorePath, password.toCharArray()));
    }

    private static SSLSocketFactory tlsFactory(String keyStorePath, char[] password) throws IOException {
        try (InputStream in = new FileInputStream(keyStorePath)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot load the stand-in key store " + keyStorePath, e);
        }
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Requests received so far, oldest first. */
    public List<RecordedRequest> getRequests() {
        return new ArrayList<>(requests);
    }

    /** Requests received so far for one path (e.g. "direct_login"), oldest first. */
    public List<RecordedRequest> getRequests(String path) {
        List<RecordedRequest> result = new ArrayList<>();
        for (RecordedRequest request : requests) {
            if (request.path.equals(path)) {
                result.add(request);
            }
        }
        return result;
    }

    /** The verification code the stand-in "sends" by email_login/send_ebl or phone_login/send_ebl to an email address or phone number. */
    public static String verifyCode(String address) {
        return GameBackend.verifyCode(address);
    }

    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Socket socket : openSockets) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        workers.shutdownNow();
    }

    private void acceptLoop() {
        while (running) {
            try {
                final Socket socket = serverSocket.accept();
                workers.execute(() -> handleConnection(socket));
            } catch (IOException e) {
                if (running) {
                    log("accept failed: " + e);
                }
            }
        }
    }

    private void handleConnection(Socket socket) {
        openSockets.add(socket);
        Socket tls = null;
        try {
            socket.setSoTimeout(120_000);
            // The first head is read byte by byte from the raw stream, so nothing meant for the
            // TLS layer is swallowed by a buffer.
            InputStream raw = socket.getInputStream();
            Head head = readHead(raw);
            if (head == null) {
                return;
            }
            if ("CONNECT".equals(head.method)) {
                String authority = head.target;
                int colon = authority.lastIndexOf(':');
                String host = colon > 0 ? authority.substring(0, colon) : authority;
                int port = colon > 0 ? Integer.parseInt(authority.substring(colon + 1)) : 443;
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket sslSocket = (SSLSocket) tlsFactory.createSocket(socket, host, port, true);
                tls = sslSocket;
                openSockets.add(sslSocket);
                sslSocket.setUseClientMode(false);
                sslSocket.startHandshake();
                serve(new BufferedInputStream(sslSocket.getInputStream()),
                        new BufferedOutputStream(sslSocket.getOutputStream()), host.toLowerCase(Locale.ROOT), null);
            } else {
                serve(new BufferedInputStream(raw), new BufferedOutputStream(socket.getOutputStream()), null, head);
            }
        } catch (SocketException | EOFException e) {
            // The client closed or reset the connection.
        } catch (IOException | RuntimeException e) {
            if (running) {
                log("connection failed: " + e);
            }
        } finally {
            close(tls);
            close(socket);
        }
    }

    private void close(Socket socket) {
        if (socket != null) {
            openSockets.remove(socket);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Serves requests on one connection until the client closes it; tunnelHost is the CONNECT target, if any. */
    private void serve(InputStream in, OutputStream out, String tunnelHost, Head first) throws IOException {
        Head head = first;
        while (true) {
            if (head == null) {
                head = readHead(in);
                if (head == null) {
                    return;
                }
            }
            byte[] body = readBody(in, head);
            respond(out, head, body, tunnelHost);
            out.flush();
            if ("close".equalsIgnoreCase(head.headers.get("connection"))) {
                return;
            }
            head = null;
        }
    }

    private void respond(OutputStream out, Head head, byte[] body, String tunnelHost) throws IOException {
        String target = head.target;
        String host = tunnelHost;
        // A plain proxied request names the whole URL; a request in a tunnel names only the path.
        int scheme = target.indexOf("://");
        if (scheme > 0) {
            int pathStart = target.indexOf('/', scheme + 3);
            String authority = pathStart < 0 ? target.substring(scheme + 3) : target.substring(scheme + 3, pathStart);
            target = pathStart < 0 ? "/" : target.substring(pathStart);
            if (host == null) {
                host = authority;
            }
        }
        if (host == null) {
            host = head.headers.getOrDefault("host", "");
        }
        int colon = host.lastIndexOf(':');
        if (colon > 0 && host.indexOf(']') < colon) {
            host = host.substring(0, colon);
        }
        host = host.toLowerCase(Locale.ROOT);

        int query = target.indexOf('?');
        String path = decode(query < 0 ? target : target.substring(0, query)).trim();
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        Map<String, String> params = new LinkedHashMap<>();
        if (query >= 0) {
            parseForm(target.substring(query + 1), params);
        }
        String contentType = head.headers.getOrDefault("content-type", "").toLowerCase(Locale.ROOT);
        if (body.length > 0 && contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        } else if (body.length > 0 && contentType.startsWith("multipart/form-data")) {
            parseMultipart(body, head.headers.get("content-type"), params);
        }
        requests.add(new RecordedRequest(head.method, host, path, params));

        GameBackend.Reply reply;
        try {
            reply = backend.handle(head.method, host, path, params, head.headers);
        } catch (RuntimeException e) {
            reply = GameBackend.Reply.error(500, "server error: " + e);
        }
        if (verbose) {
            log(head.method + " " + host + "/" + path + " " + params + " -> " + reply.status + " " + reply.body);
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        String status = reply.status == 200 ? "OK" : reply.status == 404 ? "Not Found" : "Error";
        String headers = "HTTP/1.1 " + reply.status + " " + status + "\r\n"
                + "Content-Type: " + reply.contentType + "\r\n"
                + "Content-Length: " + bytes.length + "\r\n"
                + "\r\n";
        out.write(headers.getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
    }

    private static void parseForm(String form, Map<String, String> into) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.put(name, value);
        }
    }

    /**
     * The parts of a multipart form by name: text fields as UTF-8, file parts (those with a
     * filename) byte for byte as ISO-8859-1 text.
     */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> into) {
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String boundary = "--" + contentType.substring(at + "boundary=".length()).replace("\"", "").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String partHead = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(partHead);
            if (!name.find()) {
                continue;
            }
            boolean file = partHead.contains("filename=");
            into.put(name.group(1), file ? content
                    : new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // A stray '%' that is not an escape: keep the text as sent.
            return s;
        }
    }

    /** Reads a request line and headers; null at end of stream. */
    private static Head readHead(InputStream in) throws IOException {
        String line = readLine(in);
        while (line != null && line.isEmpty()) {
            line = readLine(in);
        }
        if (line == null) {
            return null;
        }
        String[] parts = line.split(" ");
        if (parts.length < 2) {
            throw new IOException("bad request line: " + line);
        }
        Head head = new Head();
        head.method = parts[0].toUpperCase(Locale.ROOT);
        head.target = parts[1];
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                head.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        return head;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                break;
            }
            if (b != '\r') {
                line.write(b);
            }
            if (line.size() > 65536) {
                throw new IOException("header line too long");
            }
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static byte[] readBody(InputStream in, Head head) throws IOException {
        if ("chunked".equalsIgnoreCase(head.headers.get("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while (true) {
                String sizeLine = readLine(in);
                if (sizeLine == null) {
                    throw new EOFException();
                }
                int semicolon = sizeLine.indexOf(';');
                int size = Integer.parseInt((semicolon < 0 ? sizeLine : sizeLine.substring(0, semicolon)).trim(), 16);
                if (size == 0) {
                    // Trailers, up to the blank line.
                    String trailer;
                    while ((trailer = readLine(in)) != null && !trailer.isEmpty()) {
                    }
                    return body.toByteArray();
                }
                body.write(readExactly(in, size));
                readLine(in);
            }
        }
        String length = head.headers.get("content-length");
        return length == null ? new byte[0] : readExactly(in, Integer.parseInt(length.trim()));
    }

    private static byte[] readExactly(InputStream in, int size) throws IOException {
        byte[] bytes = in.readNBytes(size);
        if (bytes.length < size) {
            throw new EOFException();
        }
        return bytes;
    }

    private static void log(String message) {
        System.out.println(TAG + ": " + message);
    }

    /**
     * Runs the stand-in until the process ends: {@code StandInServer [port [keyStorePath]]}; port 0
     * or none picks a free port. Each request is printed.
     */
    /**
     * Starts the stand-in in its own JVM (same class path and standin.* settings) on the given port and
     * waits until it accepts connections. For callers whose own JVM runs Robolectric, whose
     * security provider takes over the JDK's TLS server code.
     */
    public static Process startInOwnJvm(int port) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"),
                "-D" + KEY_STORE_PROPERTY + "=" + System.getProperty(KEY_STORE_PROPERTY, DEFAULT_KEY_STORE)));
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("standin.") && !name.equals(KEY_STORE_PROPERTY)) {
                command.add("-D" + name + "=" + System.getProperty(name));
            }
        }
        command.add(StandInServer.class.getName());
        command.add(String.valueOf(port));
        Process process = new ProcessBuilder(command).inheritIO().start();
        for (int i = 0; i < 100; i++) {
            try (java.net.Socket socket = new java.net.Socket("127.0.0.1", port)) {
                return process;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        process.destroy();
        throw new IOException("the server stand-in did not start");
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StandInServer server = args.length > 1 ? start(port, args[1]) : start(port);
        server.verbose = true;
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        log("proxy listening on 127.0.0.1:" + server.getPort()
                + " (SDK side: -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + server.getPort()
                + " -Djavax.net.ssl.trustStore=<trust store with the stand-in certificate>)");
        server.acceptThread.join();
    }
}
