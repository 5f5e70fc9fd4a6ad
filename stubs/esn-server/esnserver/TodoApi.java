// Stand-in for the app's own server: the IM todo centre's items.
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;

/**
 * todocenter/user/todo/incremental (ToDoCenterRestHandler.getTodoIncrementalData: the IM token as
 * "token", startTs): YYToDoList, the user's todos (seed section "todos": id, member_id, title,
 * content, app_name, type_name, app_id, business_key, created) made after startTs, with their
 * read time and done status. todocenter/user/todo/types: the type names of the user's todos (the
 * todo centre's tabs). PUT todocenter/{qz}/{appId}/user/{uid}/todo/{businessKey}/readed (the ESN
 * token as "accessToken"; TodoCenterFragment's tap): that todo of the token's member is read.
 * POST todocenter/user/todo/item/status ({ids, status}; a long press's 取消待办, status 11): the
 * todos get that done status, and a TODO_DONE notice tells the member's IM connection.
 * TeamApi adds a team owner's todo for a request to join (innerType "joinGroup", its businessData) by
 * {@link #todo}, and marks it done when he answers by {@link #done}.
 */
final class TodoApi {

    /** Where the readed request of one todo goes: /todocenter/{qz}/{appId}/user/{uid}/todo/{businessKey}/readed. */
    static final String READED_ROUTE = "todocenter/item/readed";

    static boolean isReadedPath(String path) {
        return path.matches("/todocenter/[^/]+/[^/]+/user/[^/]+/todo/[^/]+/readed");
    }

    /** Per store: its todos, the seed's and those added since. */
    private static final java.util.Map<Store, JsonArray> TODOS = new java.util.WeakHashMap<Store, JsonArray>();

    private TodoApi() {
    }

    /** A new todo (the seed's keys) for its member. */
    static synchronized void todo(Store store, JsonObject t) {
        t.addProperty("id", 9000 + TODOS.get(store).size());
        TODOS.get(store).add(t);
    }

    /** The todos of that business key are done (status 1). */
    static synchronized void done(Store store, String businessKey) {
        for (JsonElement e : TODOS.get(store)) {
            if (e.getAsJsonObject().get("business_key").getAsString().equals(businessKey)) {
                e.getAsJsonObject().addProperty("done_status", 1);
            }
        }
    }

    static void register(EsnServer server) {
        final Store store = server.getStore();
        JsonObject seed = JsonParser.parseString(Store.readSeed()).getAsJsonObject();
        final JsonArray todos = seed.has("todos") ? seed.getAsJsonArray("todos") : new JsonArray();
        synchronized (TodoApi.class) {
            TODOS.put(store, todos);
        }
        server.openRoute("todocenter/user/todo/incremental", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Store.Session session;
                synchronized (store) {
                    session = store.imTokens.get(r.get("token"));
                }
                if (session == null) {
                    return Replies.error(4010, "authentication error");
                }
                long since = ContactsApi.parseLong(r.get("startTs"));
                JsonArray items = new JsonArray();
                for (JsonElement e : todos) {
                    JsonObject t = e.getAsJsonObject();
                    if (t.get("member_id").getAsInt() != session.memberId || t.get("created").getAsLong() <= since) {
                        continue;
                    }
                    JsonObject item = new JsonObject();
                    item.addProperty("id", t.get("id").getAsInt());
                    item.addProperty("title", t.get("title").getAsString());
                    item.addProperty("content", t.get("content").getAsString());
                    item.addProperty("appName", t.get("app_name").getAsString());
                    item.addProperty("typeName", t.get("type_name").getAsString());
                    item.addProperty("createTime", t.get("created").getAsLong());
                    item.addProperty("updateTime", t.get("created").getAsLong());
                    item.addProperty("appId", t.get("app_id").getAsString());
                    item.addProperty("businessKey", t.get("business_key").getAsString());
                    item.addProperty("memId", String.valueOf(session.memberId));
                    item.addProperty("qzId", String.valueOf(session.qzId));
                    item.addProperty("doneStatus", t.has("done_status") ? t.get("done_status").getAsInt() : 0);
                    item.addProperty("readTs", t.has("read_ts") ? t.get("read_ts").getAsLong() : 0L);
                    if (t.has("inner_type")) {
                        item.addProperty("innerType", t.get("inner_type").getAsString());
                        item.addProperty("businessData", t.get("business_data").getAsString());
                    }
                    items.add(item);
                }
                JsonObject result = new JsonObject();
                result.add("items", items);
                result.addProperty("latestReadTs", 0);
                result.addProperty("todoCount", items.size());
                result.addProperty("unReadCount", items.size());
                result.addProperty("ts", System.currentTimeMillis());
                JsonObject o = new JsonObject();
                o.addProperty("flag", 0);
                o.add("result", result);
                return o;
            }
        });
        server.openRoute("todocenter/user/todo/types", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Store.Session session;
                synchronized (store) {
                    session = store.imTokens.get(r.get("token"));
                }
                if (session == null) {
                    return Replies.error(4010, "authentication error");
                }
                JsonArray types = new JsonArray();
                for (JsonElement e : todos) {
                    JsonObject t = e.getAsJsonObject();
                    if (t.get("member_id").getAsInt() == session.memberId && !types.contains(t.get("type_name"))) {
                        types.add(t.get("type_name"));
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("flag", 0);
                o.add("result", types);
                return o;
            }
        });
        server.openRoute(READED_ROUTE, new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Store.Session session = store.session(r.get("accessToken"));
                if (session == null) {
                    return Replies.error(100, "登录已失效，请重新登录");
                }
                String[] parts = r.path.split("/");
                for (JsonElement e : todos) {
                    JsonObject t = e.getAsJsonObject();
                    if (t.get("member_id").getAsInt() == session.memberId && t.get("app_id").getAsString().equals(parts[3])
                            && t.get("business_key").getAsString().equals(parts[7])) {
                        t.addProperty("read_ts", System.currentTimeMillis());
                        return new JsonPrimitive("ok");
                    }
                }
                return Replies.error(40004, "待办不存在");
            }
        });
        server.openRoute("todocenter/user/todo/item/status", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Store.Session session = store.imTokens.get(r.get("token"));
                if (session == null) {
                    return Replies.error(4010, "authentication error");
                }
                JsonArray ids = JsonParser.parseString(r.get("ids", "[]")).getAsJsonArray();
                int status = r.getInt("status", 0);
                java.util.List<JsonObject> changed = new java.util.ArrayList<JsonObject>();
                int open = 0;
                for (JsonElement e : todos) {
                    JsonObject t = e.getAsJsonObject();
                    if (t.get("member_id").getAsInt() != session.memberId) {
                        continue;
                    }
                    for (JsonElement id : ids) {
                        if (id.getAsString().equals(t.get("id").getAsString())) {
                            t.addProperty("done_status", status);
                            changed.add(t);
                        }
                    }
                    open += t.has("done_status") && t.get("done_status").getAsInt() != 0 ? 0 : 1;
                }
                for (JsonObject t : changed) {
                    JsonObject detail = new JsonObject();
                    detail.addProperty("id", t.get("id").getAsInt());
                    detail.addProperty("doneStatus", status);
                    JsonObject attributes = new JsonObject();
                    attributes.add("detailData", detail);
                    attributes.addProperty("todoCount", open);
                    attributes.addProperty("unReadCount", 0);
                    JsonObject notice = new JsonObject();
                    notice.addProperty("category", "TODO_DONE");
                    notice.add("attributes", attributes);
                    ImNotices.push(store, ImServer.PROTOCOL + "support.UserOnlineDeliverPacket", notice, session.memberId);
                }
                JsonObject o = new JsonObject();
                o.addProperty("flag", 0);
                return o;
            }
        });
    }
}
