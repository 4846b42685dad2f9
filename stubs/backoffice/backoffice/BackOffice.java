package backoffice;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the operator's back office, which can't be had here: one small JDK HTTP server on
 * 127.0.0.1 that serves every end point the app's managers call (edge, prm, rs, mscs, imagesvc,
 * ... all on one port), from the catalogue in backoffice.json beside it. Each answer is computed
 * from the request; state (sessions, recordings, favourites, purchases) is kept in memory.
 * Billing always answers unpaid: only code among the tests may mark an item paid (paidItems).
 */
public final class BackOffice {

    /** Answers one request; the matcher holds the groups of the route's path pattern. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    /** An incoming request with its query and form parameters already decoded. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Matcher matcher;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final String body;
        public final Map<String, List<String>> headers;

        Request(String method, String path, Matcher matcher, Map<String, String> query, String body,
                Map<String, List<String>> headers) {
            this.method = method;
            this.path = path;
            this.matcher = matcher;
            this.query = query;
            this.body = body;
            this.headers = headers;
            String type = header("Content-Type");
            this.form = type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? parseParams(body) : new LinkedHashMap<>();
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        /** The bearer token of the Authorization header, or the value of the session cookie. */
        public String token() {
            String auth = header("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) {
                return auth.substring(7);
            }
            String cookie = header("Cookie");
            if (cookie != null) {
                for (String part : cookie.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(SESSION_COOKIE)) {
                        return kv[1];
                    }
                }
            }
            return null;
        }

        public JsonElement json() {
            return JsonParser.parseString(body);
        }

        public String param(String name) {
            String value = query.get(name);
            return value != null ? value : form.get(name);
        }
    }

    /** An answer: status, content type, body and extra headers. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(int status, JsonElement json) {
            return new Response(status, "application/json; charset=UTF-8",
                    json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Response json(JsonElement json) {
            return json(200, json);
        }

        public static Response text(int status, String text) {
            return new Response(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }

        /** A back-office error in the classic format that EdgeCommError reads. */
        public static Response error(int status, String code, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("code", code);
            o.addProperty("message", message);
            o.addProperty("name", "MinervaError");
            return json(status, o);
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    public static final String SESSION_COOKIE = "JSESSIONID";
    public static final Gson GSON = new Gson();

    /** The catalogue read from backoffice.json. */
    public final JsonObject data;
    /** Item ids that count as paid. Billing never adds to it; only code among the tests may. */
    public final Map<String, Boolean> paidItems = new ConcurrentHashMap<>();
    /** Free-form in-memory state of each area, by area name. */
    public final Map<String, Object> state = new ConcurrentHashMap<>();

    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;

    public BackOffice(JsonObject data) {
        this.data = data;
        SessionApi.register(this);
        ContentApi.register(this);
        EpgApi.register(this);
        PrmApi.register(this);
        MscsApi.register(this);
        PushApi.register(this);
        AnalyticsApi.register(this);
        RecordingsApi.register(this);
        PpvApi.register(this);
        LogglyApi.register(this);
        WatchWithMeApi.register(this);
    }

    /** Registers a handler for a method ("GET", "POST", ... or "*") and a path regex. */
    public void on(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    public static JsonObject loadCatalogue() {
        try (InputStream in = BackOffice.class.getResourceAsStream("backoffice.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Can't read backoffice.json", e);
        }
    }

    /** Starts a back office with the catalogue on 127.0.0.1 at the given port (0: any free one). */
    public static BackOffice start(int port) throws IOException {
        BackOffice backOffice = new BackOffice(loadCatalogue());
        backOffice.listen(port);
        return backOffice;
    }

    public void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address to type at the login wizard's server step. */
    public String getAddress() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
            server = null;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            response = dispatch(exchange);
        } catch (Exception e) {
            response = Response.error(500, "0000-0500", String.valueOf(e));
        }
        for (Map.Entry<String, String> h : response.headers.entrySet()) {
            exchange.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private Response dispatch(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        for (Route route : routes) {
            if (!route.method.equals("*") && !route.method.equals(method)) {
                continue;
            }
            Matcher m = route.path.matcher(path);
            if (m.matches()) {
                String body;
                try (InputStream in = exchange.getRequestBody()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                Request request = new Request(method, path, m, parseParams(exchange.getRequestURI().getRawQuery()),
                        body, exchange.getRequestHeaders());
                return route.handler.handle(request);
            }
        }
        return Response.error(404, "0000-0404", "No end point " + method + " " + path);
    }

    static Map<String, String> parseParams(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    /** Runs the back office as its own process: java backoffice.BackOffice [port]. */
    public static void main(String[] args) throws Exception {
        BackOffice backOffice = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Back office listening on " + backOffice.getAddress());
        Thread.currentThread().join();
    }
}
