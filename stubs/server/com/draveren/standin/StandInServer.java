// Stands in for the Draveren app's JSON web API, since the real server can't be had.
// A small, real, in-memory server (JDK HttpServer + Gson) seeded from stubs/server/seed.json;
// every reply is computed from its state and the request. Endpoints are served under /api/.
package com.draveren.standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public final class StandInServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Model model;
    private final Api api;

    private StandInServer(HttpServer http, ExecutorService pool, Model model) {
        this.http = http;
        this.pool = pool;
        this.model = model;
        this.api = new Api(model);
    }

    /** Loads the seed and starts serving on the port (0 = any free port). */
    public static StandInServer start(int port) throws IOException {
        Path seed = seedPath();
        if (!Files.isRegularFile(seed))
            throw new FileNotFoundException("Seed not found: " + seed.toAbsolutePath() + " (run from the repo root or set -Ddraveren.seed)");
        Model model = Model.load(seed);
        HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
        ExecutorService pool = Executors.newCachedThreadPool();
        StandInServer server = new StandInServer(http, pool, model);
        http.createContext("/api/", server::handle);
        http.setExecutor(pool);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The GCM registration id last stored for the user by set_regid.php ("" if none, null for an unknown user). */
    public String regId(String userId) {
        synchronized (model) {
            return model.regId(userId);
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Draveren stand-in API: http://localhost:" + server.port() + "/api/");
        Thread.currentThread().join();
    }

    /** System property draveren.seed, else stubs/server/seed.json under the working directory (or one of its parents). */
    static Path seedPath() {
        String prop = System.getProperty("draveren.seed");
        if (prop != null && !prop.isBlank()) return Path.of(prop);
        Path rel = Path.of("stubs", "server", "seed.json");
        for (Path dir = Path.of("").toAbsolutePath(); dir != null; dir = dir.getParent())
            if (Files.isRegularFile(dir.resolve(rel))) return dir.resolve(rel);
        return rel;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), name = path.substring("/api/".length());
            Req r = new Req(ex);
            if (name.equals("photo.php")) {
                photo(ex, r);
                return;
            }
            Function<Req, Object> endpoint = api.routes.get(name);
            if (endpoint == null) {
                send(ex, 404, Api.fail("Unknown endpoint: " + path));
                return;
            }
            Object reply;
            synchronized (model) {
                reply = api.call(endpoint, r);
            }
            send(ex, 200, reply);
        } catch (RuntimeException e) {
            send(ex, 500, Api.fail("Server error: " + e));
        } finally {
            ex.close();
        }
    }

    private void photo(HttpExchange ex, Req r) throws IOException {
        byte[] data;
        synchronized (model) {
            Model.Photo p = model.photos.get(r.num("id"));
            data = p == null ? null : p.data;
        }
        if (data == null) {
            send(ex, 404, Api.fail("Unknown photo"));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", contentType(data));
        write(ex, 200, data);
    }

    private static String contentType(byte[] d) {
        if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return "image/png";
        if (d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8 && (d[2] & 0xff) == 0xff) return "image/jpeg";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, Object reply) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        write(ex, status, GSON.toJson(reply).getBytes(UTF_8));
    }

    private static void write(HttpExchange ex, int status, byte[] body) throws IOException {
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
