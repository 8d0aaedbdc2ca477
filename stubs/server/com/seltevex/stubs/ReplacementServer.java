// Stands in for every web server the app talks to (route web service, notices, arrival-time feed,
// update server, interchange query, stop images and the house-ad service). One small local HTTP
// server on 127.0.0.1 ports 80 and 1933; the host names reach it through stubs/hosts
// (-Djdk.net.hosts.file). It dispatches on the path and the "action"/"type" parameter, ignores the
// host, and computes every reply from the request, the route database source (src/main/db/kmb.sql)
// and its own small data (stubs/server/data/server.properties); see Replies.
package com.seltevex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.*;
import java.util.zip.*;

public final class ReplacementServer {
    /**
     * The running server and the logs live in one map kept in the system properties, so that every
     * copy of this class (each Robolectric sandbox loads its own) shares one server and one log.
     */
    @SuppressWarnings("unchecked")
    private static final Map<String, Object> STATE = (Map<String, Object>) System.getProperties()
            .computeIfAbsent("com.seltevex.stubs.ReplacementServer", k -> newState());

    /** Every request received, in order, as "host/path?query" (the raw query). Thread-safe. */
    @SuppressWarnings("unchecked")
    public static final List<String> requests = (List<String>) STATE.get("requests");
    /** Push tokens reported through action=registergcm, in order. Thread-safe. */
    @SuppressWarnings("unchecked")
    public static final List<String> tokens = (List<String>) STATE.get("tokens");
    /** Ad logs received through action=updatelogging, as "biid=..&log_type=..&stay_time=..&action_para=..". Safe to stream while the server adds. */
    @SuppressWarnings("unchecked")
    public static final List<String> adLogs = (List<String>) STATE.get("adLogs");

    /** Longest time a repeated arrival-time request with nothing newer is held. */
    static final long HOLD_MS = 20000;

    private ReplacementServer() {
    }

    private static Map<String, Object> newState() {
        Map<String, Object> m = new ConcurrentHashMap<>();
        m.put("requests", Collections.synchronizedList(new ArrayList<String>()));
        m.put("tokens", Collections.synchronizedList(new ArrayList<String>()));
        m.put("adLogs", new CopyOnWriteArrayList<String>());
        m.put("counter", new AtomicInteger());
        return m;
    }

    /** Starts listening on 127.0.0.1:80 and :1933; does nothing when already running. */
    public static void start() {
        synchronized (STATE) {
            if (STATE.containsKey("servers")) return;
            List<HttpServer> servers = new ArrayList<>();
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "replacement-server");
                t.setDaemon(true);
                return t;
            });
            try {
                Replies replies = new Replies(Paths.get("").toAbsolutePath(), (AtomicInteger) STATE.get("counter"));
                for (int port : new int[] {80, 1933}) {
                    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
                    server.createContext("/", exchange -> handle(replies, exchange));
                    server.setExecutor(pool);
                    server.start();
                    servers.add(server);
                }
            } catch (IOException e) {
                for (HttpServer s : servers) s.stop(0);
                pool.shutdownNow();
                throw new IllegalStateException("replacement server cannot start: " + e, e);
            }
            STATE.put("servers", servers);
            STATE.put("pool", pool);
        }
    }

    /** Stops listening; held requests are answered first. start() may be called again afterwards. */
    @SuppressWarnings("unchecked")
    public static void stop() {
        List<HttpServer> servers;
        ExecutorService pool;
        synchronized (STATE) {
            servers = (List<HttpServer>) STATE.remove("servers");
            pool = (ExecutorService) STATE.remove("pool");
            STATE.notifyAll();
        }
        if (servers == null) return;
        for (HttpServer s : servers) s.stop(1);
        pool.shutdownNow();
    }

    public static boolean isRunning() {
        return STATE.containsKey("servers");
    }

    /** The requests received so far whose query holds action=<action> (or type=<action>). */
    public static List<String> requests(String action) {
        List<String> out = new ArrayList<>();
        synchronized (requests) {
            for (String r : requests)
                if (r.contains("action=" + action + "&") || r.endsWith("action=" + action)
                        || r.contains("type=" + action)) out.add(r);
        }
        return out;
    }

    /** Empties the request, token and ad logs. */
    public static void clearLogs() {
        requests.clear();
        tokens.clear();
        adLogs.clear();
    }

    /** Waits up to ms, returning early when the server stops. */
    static void pause(long ms) throws InterruptedException {
        if (ms <= 0) return;
        synchronized (STATE) {
            if (isRunning()) STATE.wait(ms);
        }
    }

    private static void handle(Replies replies, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestHeaders().getFirst("Host") + path + (query == null ? "" : "?" + query));
        Reply reply;
        try {
            reply = replies.reply(path, query == null ? "" : query);
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** Runs the server alone until the process is ended. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Replacement server on 127.0.0.1:80 and :1933 (data from " + Paths.get("").toAbsolutePath() + ")");
        Thread.currentThread().join();
    }

    /** One reply: status, content type and body. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Reply(int status, String type, String body) {
            this(status, type, body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    // ---- encoders ----

    /** JSON of maps, lists, strings, numbers, booleans and null; non-ASCII as \\u escapes. */
    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        json(o, b);
        return b.toString();
    }

    private static void json(Object o, StringBuilder b) {
        if (o == null) b.append("null");
        else if (o instanceof Number || o instanceof Boolean) b.append(o);
        else if (o instanceof Map) {
            String sep = "{";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(sep);
                json(String.valueOf(e.getKey()), b);
                b.append(':');
                json(e.getValue(), b);
                sep = ",";
            }
            b.append(sep.equals("{") ? "{}" : "}");
        } else if (o instanceof List) {
            String sep = "[";
            for (Object e : (List<?>) o) {
                b.append(sep);
                json(e, b);
                sep = ",";
            }
            b.append(sep.equals("[") ? "[]" : "]");
        } else {
            b.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 32 || c > 126) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }

    /** Text for XML and HTML; non-ASCII as character references. */
    static String xml(String s) {
        StringBuilder b = new StringBuilder();
        String.valueOf(s).codePoints().forEach(c -> {
            if (c == '<') b.append("&lt;");
            else if (c == '>') b.append("&gt;");
            else if (c == '&') b.append("&amp;");
            else if (c == '"') b.append("&quot;");
            else if (c > 126) b.append("&#").append(c).append(';');
            else b.appendCodePoint(c);
        });
        return b.toString();
    }

    /** A promotion's video: an MP4 container with its file-type box and no frames (a placeholder; nothing here plays it). */
    static byte[] clip() {
        return new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
    }

    /** A w x h PNG of one colour with a darker one-pixel frame. */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                byte[] row = new byte[1 + 3 * w];
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int c = (x == 0 || y == 0 || x == w - 1 || y == h - 1) ? (rgb >> 1) & 0x7f7f7f : rgb;
                        row[1 + 3 * x] = (byte) (c >> 16);
                        row[2 + 3 * x] = (byte) (c >> 8);
                        row[3 + 3 * x] = (byte) c;
                    }
                    z.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            byte[] header = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
            for (int i = 0; i < 4; i++) {
                header[i] = (byte) (w >> (24 - 8 * i));
                header[4 + i] = (byte) (h >> (24 - 8 * i));
            }
            chunk(out, "IHDR", header);
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        int n = data.length;
        out.write(new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        byte[] t = type.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
