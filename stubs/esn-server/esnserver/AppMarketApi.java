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
 * ({typeName, type, list: [{name, isvName, logo, btnName, btnUrl}]}), the seed's "app_market".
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
    }
}
