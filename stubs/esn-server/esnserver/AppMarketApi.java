// Stand-in for the app's own server: the app market's sections (AppMarketFragment) and each section's
// apps (AppMarketClssifyActivity), from the seed.
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;

/**
 * AppMarketFragment reads app/getIndexSuiteMarket: data is the list of sections
 * ({typeName, type, list: [{name, isvName, logo, btnName, btnUrl}]}), the seed's "app_market".
 * AppMarketClssifyActivity (a section's 更多) reads app/market: the apps of the section whose type
 * is typeId, page currentPage of pageSize, as data {totalPage, list}.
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
        // The join guide that AppMarketActivity's title opens: documentApp/insertGuide names it
        // ({error: "false", data: {joinGuide: {name, url}}}), its page is the seed's "app_join_guide".
        final JsonObject guide = seed.getAsJsonObject("app_join_guide");
        final String page = "html/appmarket/joinGuide.html";
        final String url = server.getBaseUrl() + "/" + page;
        server.route("documentApp/insertGuide", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject joinGuide = new JsonObject();
                joinGuide.add("name", guide.get("name"));
                joinGuide.addProperty("url", url);
                JsonObject data = new JsonObject();
                data.add("joinGuide", joinGuide);
                JsonObject o = Replies.ok(data);
                o.addProperty("error", "false");
                return o;
            }
        });
        server.openRoute(page, new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                r.rawReply = ("<html><head><meta charset=\"utf-8\"><title>" + guide.get("name").getAsString() + "</title></head><body>"
                        + guide.get("content").getAsString() + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
                return new JsonObject();
            }
        });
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
                for (int i = from; i < Math.min(apps.size(), from + size); i++) {
                    page.add(apps.get(i).deepCopy());
                }
                JsonObject data = new JsonObject();
                data.addProperty("totalPage", Math.max(1, (apps.size() + size - 1) / size));
                data.add("list", page);
                return Replies.ok(data);
            }
        });
    }
}
