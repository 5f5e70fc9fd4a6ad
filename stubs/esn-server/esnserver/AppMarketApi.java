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
    }
}
