/*
 * Stand-in for the app's servers (api.example, ws.service.example, sdkphoto.example and the
 * enhancement service), on 127.0.0.1. It is not their code: a small HTTP server written from the
 * app's calls, keeping its state in memory. Tests start it on a free port and point
 * AppConfig.serverUrl at it; `main` starts it by hand.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends every request through one context to the route whose path matches exactly, with no check
 * of method or query; an unknown path gets 404, a Refusal its own status and any other exception
 * 500, each in the error envelope. A byte[] answer goes out as octet-stream, and anything else as
 * its string form labelled JSON. start registers all routes before the server starts.
 */
public class StubServer {

    /** One endpoint: answers a request with a JSON object, or with raw bytes. */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    /** What a route sees of a request. */
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;

        Request(HttpExchange exchange, byte[] body) {
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.query = exchange.getRequestURI().getRawQuery();
            // Header names are lowercased, and only the first value of a repeated header is kept.
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /**
         * The body as a JSON object; an empty object when the body is not JSON. A JSONObject that
         * Retrofit's Gson converter wrote comes as {"nameValuePairs": {...}}: its fields are read.
         */
        public JsonObject json() {
            try {
                JsonElement element = JsonParser.parseString(text());
                if (element.isJsonObject() && element.getAsJsonObject().size() == 1
                        && element.getAsJsonObject().has("nameValuePairs")) {
                    element = element.getAsJsonObject().get("nameValuePairs");
                }
                return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }
    }

    /** A refusal: answered with the given HTTP status and message. */
    public static class Refusal extends RuntimeException {
        public final int status;

        public Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final HttpServer server;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    /** The accounts (AccountApi). */
    public final Users users;
    /** Update messages that start-config serves (WWData.UpdateMsg objects); empty until a test adds some. */
    public final JsonArray messageInfos = new JsonArray();
    /** The pay orders (PayApi) by trade number: user, priceType, payMethod, amount, paid (never true). */
    public final Map<String, JsonObject> orders = new java.util.concurrent.ConcurrentHashMap<>();

    private StubServer(int port) throws IOException {
        users = new Users(JsonParser.parseString(new String(Files.readAllBytes(dataFile("new-user.json")),
                StandardCharsets.UTF_8)).getAsJsonObject());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::dispatch);
    }

    /** Starts a server with every endpoint on the port (0: a free one). */
    public static StubServer start(int port) throws IOException {
        StubServer stub = new StubServer(port);
        // each area's endpoints register their routes here
        ApkApi.register(stub);
        AccountApi.register(stub);
        FeedbackApi.register(stub);
        GoodCommentApi.register(stub);
        UpgradeApi.register(stub);
        PayApi.register(stub);
        RepairApi.register(stub);
        stub.server.start();
        return stub;
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for AppConfig.serverUrl. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            Request request = new Request(exchange, readAll(in));
            Route route = routes.get(request.path);
            Object answer;
            int status = 200;
            if (route == null) {
                status = 404;
                answer = error("no such endpoint: " + request.path);
            } else {
                try {
                    answer = route.handle(request);
                } catch (Refusal refusal) {
                    status = refusal.status;
                    answer = error(refusal.getMessage());
                } catch (Exception e) {
                    status = 500;
                    answer = error(String.valueOf(e));
                }
            }
            byte[] bytes;
            if (answer instanceof byte[]) {
                bytes = (byte[]) answer;
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            } else {
                bytes = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            // HttpServer takes length -1 to mean no body, so an empty answer is sent without one.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    /** The app's reply envelope (WWBaseRes): isSucceed, statusCode, message, timestamp, data. */
    public static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("isSucceed", true);
        reply.addProperty("statusCode", 200);
        reply.addProperty("message", "success");
        reply.addProperty("timestamp", System.currentTimeMillis());
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    public static JsonObject error(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("isSucceed", false);
        reply.addProperty("statusCode", 400);
        reply.addProperty("message", message);
        reply.addProperty("timestamp", System.currentTimeMillis());
        return reply;
    }

    /** A data file of the stand-ins: stubs/data/NAME, or under the folder -Dstub.data names. */
    public static Path dataFile(String name) {
        return Paths.get(System.getProperty("stub.data", "stubs/data"), name);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 8080));
        System.out.println("stub server on " + stub.url());
    }
}
