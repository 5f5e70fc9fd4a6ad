// Stand-in for the app's own server: a small HTTP server on loopback that keeps its state in memory.
package esnserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the requests that the app sends to its server, under "/rest/": the invoke interfaces
 * ("/rest/<category>/<method>[.json]") and the REST ones of UrlConsts ("/rest/<area>/<name>");
 * the IM's REST and file server under "/sysadmin/rest/" (ImApi) with the IM long connection on a
 * second loopback port (ImServer); uploaded files under "/files/"; and the red packet SDK's server
 * ("/token/sign", "/api/hongbao/...", RedPacketApi). Parameters come from the query, a form body,
 * a multipart body (fields and files) or a JSON body.
 * Every answer is computed from the {@link Store}, which starts from the seed file esn-seed.json.
 * <p>
 * In tests: {@code EsnServer s = EsnServer.start(0);} then point the app at {@link #getBaseUrl()}
 * (system property "esn.server.url", or ESNUrlConstants.setServerUrl), and {@link #stop()} at the
 * end. The red packet SDK finds the same server through the system property "redpacket.server".
 * From a shell: {@code java -cp <classes>:<gson jar> esnserver.EsnServer [port]}.
 */
public final class EsnServer {

    /** Answers one request: the parameters and files it carries, the session of its token. */
    public interface Handler {
        JsonElement handle(Request request);
    }

    /** One request as the handlers see it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final Map<String, Store.StoredFile> files = new LinkedHashMap<String, Store.StoredFile>();
        public final Map<String, String> headers = new HashMap<String, String>();
        public String body;
        /** The body's bytes as sent (the attendance service's body is binary). */
        public byte[] rawBody;
        public Store.Session session;
        /** Set by a handler that answers with bytes (a download) instead of JSON. */
        public byte[] rawReply;
        /** The answer's HTTP status, where a handler refuses with one (FaceApi). */
        public int status = 200;

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String get(String name) {
            return params.get(name);
        }

        public String get(String name, String fallback) {
            String value = params.get(name);
            return value == null || value.length() == 0 ? fallback : value;
        }

        public int getInt(String name, int fallback) {
            String value = params.get(name);
            if (value == null || value.trim().length() == 0) {
                return fallback;
            }
            try {
                return (int) Double.parseDouble(value.trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final Map<String, Handler> openRoutes = new HashMap<String, Handler>();
    private final ImServer im;
    private final FaceApi face;

    private EsnServer(int port, Store store) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        im = new ImServer(store);
        SessionApi.register(this);
        StartApi.register(this);
        ImApi.register(this);
        RedPacketApi.register(this);
        ContactsApi.register(this);
        FeedApi.register(this);
        AttendanceApi.register(this);
        VoteApi.register(this);
        TaskApi.register(this);
        AnnounceApi.register(this);
        BookCarApi.register(this);
        ToutiaoApi.register(this);
        TopicApi.register(this);
        ScheduleApi.register(this);
        TalkApi.register(this);
        AppMarketApi.register(this);
        MemailApi.register(this);
        DocFileApi.register(this);
        ScanApi.register(this);
        EmmApi.register(this);
        PeopleApi.register(this);
        MailApi.register(this);
        MailAuthApi.register(this);
        RedPacketTransferApi.register(this);
        RedPacketAppApi.register(this);
        ImChatApi.register(this);
        CoreApi.register(this);
        DeptApi.register(this);
        AppApi.register(this);
        UserApi.register(this);
        FriendApi.register(this);
        TodoApi.register(this);
        ImNotices.register(this);
        PubAccountApi.register(this);
        TeamApi.register(this);
        UmServerApi.register(this);
        MeetingApi.register(this);
        SignApi.register(this);
        FeedTypeApi.register(this);
        VersionApi.register(this);
        MainPageApi.register(this);
        SportsApi.register(this);
        face = FaceApi.register(this);
    }

    /** Starts a server on loopback with the seed data; port 0 picks a free port. */
    public static EsnServer start(int port) {
        try {
            EsnServer s = new EsnServer(port, Store.fromSeed());
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("esn-server could not start", e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        im.stop();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for the app's setting "esn.server.url". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The value for the IM setting "im.server.address" (host:port of the long connection). */
    public String getImAddress() {
        return "127.0.0.1:" + im.getPort();
    }

    /** The value for the app's setting "face.pubkey" (the face service's public key, FaceApi). */
    public String getFacePublicKey() {
        return face.publicKey();
    }

    public Store getStore() {
        return store;
    }

    /** A route that needs a signed-in session (a valid access_token). */
    void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The handler of a signed-in route, for a later route that extends it (VoteApi, TopicApi, ...). */
    Handler routed(String path) {
        return routes.get(path);
    }

    /** A route that is answered without a session (login, registration checks). */
    void openRoute(String path, Handler handler) {
        openRoutes.put(path, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement reply;
        byte[] raw = null;
        try {
            String path = exchange.getRequestURI().getPath();
            if (exchange.getRequestURI().getRawAuthority() != null) {
                // "//rest/x" (a base URL ending in "/" + "/rest/x") is a path, as web servers take it
                path = "/" + exchange.getRequestURI().getRawAuthority() + path;
            }
            Request request = new Request(exchange.getRequestMethod(), path);
            parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
            for (Map.Entry<String, java.util.List<String>> h : exchange.getRequestHeaders().entrySet()) {
                request.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            readBody(exchange, request);
            String key = routeKey(path, request);
            if (path.startsWith(ImApi.REST)) {
                key = ImApi.ROUTE;
            } else if (path.startsWith(FeedApi.FILES)) {
                key = FeedApi.FILES_ROUTE;
            } else if (TodoApi.isReadedPath(path)) {
                key = TodoApi.READED_ROUTE;
            }
            Handler open = openRoutes.get(key);
            Handler handler = open != null ? open : routes.get(key);
            if (handler == null) {
                status = 404;
                reply = Replies.error(404, "not served by the stand-in: " + path);
                System.err.println("esn-server: no route for " + exchange.getRequestMethod() + " " + path);
            } else {
                synchronized (store) {
                    request.session = store.session(request.get("access_token"));
                    if (open == null && request.session == null) {
                        reply = Replies.error(100, "登录已失效，请重新登录");
                    } else {
                        reply = handler.handle(request);
                    }
                }
                raw = request.rawReply;
                status = request.status;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply = Replies.error(500, String.valueOf(e));
        }
        byte[] bytes;
        if (raw != null) {
            bytes = raw;
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        } else {
            bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** "/rest/user/getUserInfoInQz.json" -> "user/getUserInfoInQz"; "/rest/action?act=x" -> "action/x". */
    static String routeKey(String path, Request request) {
        String key = path;
        if (key.startsWith("/rest/")) {
            key = key.substring("/rest/".length());
        } else if (key.startsWith("/")) {
            key = key.substring(1);
        }
        if (key.endsWith(".json")) {
            key = key.substring(0, key.length() - ".json".length());
        }
        if ("action".equals(key) && request.get("act") != null) {
            key = "action/" + request.get("act");
        }
        return key;
    }

    private static void readBody(HttpExchange exchange, Request request) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        request.rawBody = body;
        if (body.length == 0) {
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.startsWith("multipart/form-data")) {
            Multipart.parse(body, type, request);
        } else if (type.startsWith("application/json")) {
            request.body = new String(body, StandardCharsets.UTF_8);
            JsonElement json = JsonParser.parseString(request.body);
            if (json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    request.params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        } else {
            request.body = new String(body, StandardCharsets.UTF_8);
            parseQuery(request.body, request.params);
        }
    }

    static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.length() == 0) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(name), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Start command: java esnserver.EsnServer [port] (default 8090); prints the base URL. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        final EsnServer s = start(port);
        System.out.println("esn-server stand-in on " + s.getBaseUrl() + ", IM on " + s.getImAddress()
                + " (run the app with -Desn.server.url=" + s.getBaseUrl()
                + " -Dim.server.address=" + s.getImAddress() + " -Dface.pubkey=" + s.getFacePublicKey() + ")");
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                s.stop();
            }
        });
        Thread.currentThread().join();
    }

    /** Builders of the answer shapes that the app's parsers read. */
    static final class Replies {
        private Replies() {
        }

        /** {"error_code":0,"data":data}: read by Jmodel/GsonUtils.getJmodel and org.json callers. */
        static JsonObject ok(JsonElement data) {
            JsonObject o = new JsonObject();
            o.addProperty("error_code", 0);
            if (data != null) {
                o.add("data", data);
            }
            return o;
        }

        static JsonObject error(int code, String description) {
            JsonObject o = new JsonObject();
            o.addProperty("error_code", code);
            o.addProperty("error", String.valueOf(code));
            o.addProperty("error_description", description);
            o.addProperty("tip_level", 1);
            return o;
        }

        /**
         * A flat answer (the object itself, as UserData.newInstance(reply) reads it), marked
         * "old_api" so that the client's HttpDispatchManager passes it on unchanged.
         */
        static JsonObject flat(JsonObject object) {
            JsonObject o = object.deepCopy();
            o.addProperty("error_code", 0);
            o.addProperty("old_api", true);
            return o;
        }
    }
}
