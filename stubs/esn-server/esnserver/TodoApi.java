// Stand-in for the app's own server: the IM todo centre's items.
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;

/**
 * todocenter/user/todo/incremental (ToDoCenterRestHandler.getTodoIncrementalData: the IM token as
 * "token", startTs): YYToDoList, the user's todos (seed section "todos": id, member_id, title,
 * content, app_name, type_name, created) made after startTs, none done or read yet.
 */
final class TodoApi {

    private TodoApi() {
    }

    static void register(EsnServer server) {
        final Store store = server.getStore();
        final JsonArray todos = JsonParser.parseString(Store.readSeed()).getAsJsonObject().has("todos")
                ? JsonParser.parseString(Store.readSeed()).getAsJsonObject().getAsJsonArray("todos") : new JsonArray();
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
                    item.addProperty("memId", String.valueOf(session.memberId));
                    item.addProperty("qzId", String.valueOf(session.qzId));
                    item.addProperty("doneStatus", 0);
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
    }
}
