// Stand-in for the app's own server: usage events of DataCollectionManager (data/appCollection, data/collection, promotion/onceOpen).
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.GZIPInputStream;

/**
 * DataCollectionManager signs its requests with "token" (not access_token), so both routes are open
 * and look the session up themselves. data/appCollection carries one event (form field json_data);
 * data/collection a gzipped JSON array of events (file json_data_file) and is answered {"ecode":"0"},
 * on which the app deletes its gzip copy. promotion/onceOpen (WelcomeActivity's first launch, before any
 * login: imei, mac and the channel "from"; the app reads nothing of the answer) is answered ok: no
 * promotion channel is counted here.
 */
public final class CoreApi {

    private static final Map<EsnServer, List<JsonObject>> EVENTS =
            Collections.synchronizedMap(new WeakHashMap<EsnServer, List<JsonObject>>());

    private CoreApi() {
    }

    /** The usage events this server has received, in arrival order. */
    public static List<JsonObject> events(EsnServer server) {
        List<JsonObject> events = EVENTS.get(server);
        synchronized (events) {
            return new ArrayList<JsonObject>(events);
        }
    }

    static void register(EsnServer server) {
        final Store store = server.getStore();
        final List<JsonObject> events = Collections.synchronizedList(new ArrayList<JsonObject>());
        EVENTS.put(server, events);
        server.openRoute("data/appCollection", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                if (store.session(r.get("token")) == null) {
                    return Replies.error(100, "登录已失效，请重新登录");
                }
                events.add(JsonParser.parseString(r.get("json_data", "{}")).getAsJsonObject());
                return Replies.ok(null);
            }
        });
        server.openRoute("promotion/onceOpen", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                return Replies.ok(null);
            }
        });
        server.openRoute("data/collection", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject reply = new JsonObject();
                Store.StoredFile file = r.files.get("json_data_file");
                if (store.session(r.get("token")) == null || file == null) {
                    reply.addProperty("ecode", "1");
                    return reply;
                }
                try {
                    GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(file.content));
                    JsonArray array = JsonParser.parseString(
                            new String(EsnServer.readAll(in), StandardCharsets.UTF_8)).getAsJsonArray();
                    for (JsonElement e : array) {
                        events.add(e.getAsJsonObject());
                    }
                    reply.addProperty("ecode", "0");
                } catch (IOException | RuntimeException e) {
                    reply.addProperty("ecode", "2");
                }
                return reply;
            }
        });
    }
}
