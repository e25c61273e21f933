/*
 * Stand-in of the bingo game's content server. It is started in-process by
 * the tests and by the start command, binds 127.0.0.1 on a free port, and
 * serves fixed content from the class path:
 *
 *   POST /syncUserPost     -> /functions/example/content.json (every item, every time)
 *   GET  /images/<name>    -> /functions/example/images/<name> (image/png), 404 if absent
 *   POST /verifyPurchase   -> "failed" (the stand-in refuses every purchase verification;
 *                             only the real server could verify one)
 *   anything else          -> 404
 *
 * JDK only (com.sun.net.httpserver).
 */
package functions.example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Every request runs through handle on a pool of four daemon threads; handle first counts the
 * exact path in counts, which requestCount reads, so a miss or a 404 is counted too. Image names
 * that are empty or contain "/", "..", or "\" get a 404 without any class-path lookup. A
 * RuntimeException in a request is swallowed so the worker thread keeps serving. Call stop once
 * testing ends: it closes the socket, then shuts down the pool and waits up to two seconds.
 */
public final class GameServer {

    private static final String RESOURCE_BASE = "/functions/example/";
    private static final String IMAGES_PREFIX = "/images/";

    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();

    private GameServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /** Starts a server on 127.0.0.1 on a free port and returns it. */
    public static GameServer start() {
        try {
            HttpServer http = HttpServer.create(
                    new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "game-server");
                t.setDaemon(true);
                return t;
            });
            GameServer gs = new GameServer(http, pool);
            http.createContext("/", gs::handle);
            http.setExecutor(pool);
            http.start();
            return gs;
        } catch (IOException e) {
            throw new UncheckedIOException("could not start the game server", e);
        }
    }

    /** Base address, e.g. "http://127.0.0.1:12345". */
    public String address() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        try {
            executor.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Number of requests received for the exact path (e.g. "/syncUserPost", "/images/bingo.png"). */
    public int requestCount(String path) {
        AtomicInteger c = counts.get(path);
        return c == null ? 0 : c.get();
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            counts.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
            readAll(ex.getRequestBody());

            if (path.equals("/syncUserPost") && method.equals("POST")) {
                byte[] body = resource(RESOURCE_BASE + "content.json");
                if (body == null) {
                    send(ex, 500, "text/plain; charset=UTF-8", utf8("content.json missing"));
                } else {
                    send(ex, 200, "application/json; charset=UTF-8", body);
                }
            } else if (path.equals("/verifyPurchase") && method.equals("POST")) {
                send(ex, 200, "text/plain; charset=UTF-8", utf8("failed"));
            } else if (path.startsWith(IMAGES_PREFIX) && method.equals("GET")) {
                String name = path.substring(IMAGES_PREFIX.length());
                byte[] body = null;
                if (!name.isEmpty() && !name.contains("/") && !name.contains("..")
                        && !name.contains("\\")) {
                    body = resource(RESOURCE_BASE + "images/" + name);
                }
                if (body == null) {
                    notFound(ex);
                } else {
                    send(ex, 200, "image/png", body);
                }
            } else {
                notFound(ex);
            }
        } catch (RuntimeException e) {
            // keep the server thread alive; the client sees a closed exchange
        }
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=UTF-8", utf8("not found"));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = GameServer.class.getResourceAsStream(name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static void readAll(InputStream in) throws IOException {
        try (in) {
            in.readAllBytes();
        }
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
