// Stand-in for the app's own server: the app market's sections (AppMarketFragment), from the seed.
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;

/**
 * AppMarketFragment reads app/getIndexSuiteMarket: data is the list of sections
 * ({typeName, type, list: [{name, isvName, logo, btnName, btnUrl}]}), the seed's "app_market";
 * AppMarketClssifyActivity pages one section's apps with app/market.
 */
final class AppMarketApi {

    private AppMarketApi() {
    }

    static void register(EsnServer server) {
        JsonObject seed = JsonParser.parseString(Store.readSeed()).getAsJsonObject();
        final JsonArray sections = seed.has("app_market") ? seed.getAsJsonArray("app_market") : new JsonArray();
        server.route("app/getIndexSuiteMarket", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                return Replies.ok(sections.deepCopy());
            }
        });
        // AppMarketClssifyActivity (a section's 更多): the apps of section typeId, pageSize a page from
        // currentPage 1, with totalPage; it reads data_error_code 200 as success
        server.route("app/market", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonArray apps = new JsonArray();
                for (JsonElement section : sections) {
                    if (section.getAsJsonObject().get("type").getAsInt() == r.getInt("typeId", 0)) {
                        apps = section.getAsJsonObject().getAsJsonArray("list");
                    }
                }
                int size = Math.max(1, r.getInt("pageSize", 20));
                int from = (Math.max(1, r.getInt("currentPage", 1)) - 1) * size;
                JsonArray page = new JsonArray();
                for (int i = from; i < apps.size() && page.size() < size; i++) {
                    page.add(apps.get(i).deepCopy());
                }
                JsonObject data = new JsonObject();
                data.addProperty("totalPage", Math.max(1, (apps.size() + size - 1) / size));
                data.add("list", page);
                JsonObject reply = Replies.ok(data);
                reply.addProperty("data_error_code", 200);
                return reply;
            }
        });
    }
}
