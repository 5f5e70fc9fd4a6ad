// Stand-in for the app's own server: the work apps of the app tab (app/getList) and each user's order of them.
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;

/**
 * AppDataManager.fetchAppList reads app/getList: data is the list of app categories (AppInfo:
 * id, name, icon, mtime, display_order, app_datas: [AppDate: id, name, icon, app_type, classify_id,
 * is_home, display_order, ...]), the seed's "apps". AppEditActivity/AppDataManager post
 * app/uploadAppOrder with apply = [{id, is_home}, ...] in the user's order (answer {result: 1});
 * later lists of that user in that company follow it (display_order = place, is_home as sent).
 */
final class AppApi {

    private AppApi() {
    }

    static void register(EsnServer server) {
        JsonObject seed = JsonParser.parseString(Store.readSeed()).getAsJsonObject();
        final JsonArray categories = seed.has("apps") ? seed.getAsJsonArray("apps") : new JsonArray();
        /** "userId_qzId" -> app id -> {place, is_home} of the user's last upload. */
        final Map<String, Map<String, String[]>> orders = new LinkedHashMap<String, Map<String, String[]>>();

        server.route("app/getList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Map<String, String[]> order = orders.get(r.session.userId + "_" + r.session.qzId);
                JsonArray list = new JsonArray();
                for (JsonElement c : categories) {
                    JsonObject category = c.getAsJsonObject().deepCopy();
                    if (category.has("qz_id") && category.get("qz_id").getAsInt() != r.session.qzId) {
                        continue;
                    }
                    if (order != null) {
                        for (JsonElement a : category.getAsJsonArray("app_datas")) {
                            String[] mine = order.get(a.getAsJsonObject().get("id").getAsString());
                            if (mine != null) {
                                a.getAsJsonObject().addProperty("display_order", Integer.parseInt(mine[0]));
                                a.getAsJsonObject().addProperty("is_home", mine[1]);
                            }
                        }
                    }
                    list.add(category);
                }
                return Replies.ok(list);
            }
        });

        server.route("app/uploadAppOrder", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonArray apply;
                try {
                    apply = JsonParser.parseString(r.get("apply", "")).getAsJsonArray();
                } catch (RuntimeException e) {
                    return Replies.error(40001, "参数错误");
                }
                Map<String, String[]> order = new LinkedHashMap<String, String[]>();
                for (JsonElement e : apply) {
                    JsonObject app = e.getAsJsonObject();
                    String isHome = app.has("is_home") && !app.get("is_home").isJsonNull() ? app.get("is_home").getAsString() : "0";
                    order.put(app.get("id").getAsString(), new String[] {String.valueOf(order.size() + 1), isHome});
                }
                orders.put(r.session.userId + "_" + r.session.qzId, order);
                JsonObject result = new JsonObject();
                result.addProperty("result", 1);
                return Replies.ok(result);
            }
        });
    }
}
