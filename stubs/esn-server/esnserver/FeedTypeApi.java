// Stand-in for the app's own server: the feed's categories (feed/typeList), from the seed.
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;

/**
 * TypeApi.getFeedTypes (the feed tab's category grid, TypeActivity, the post editor's TypeSelectActivity):
 * feed/typeList (crossSpaceId) answers the company's categories, List<TypeModel> {id, title, logo}, from
 * the seed's "feed_types" (qz_id, id, title). A company that has categories uses them (Company.feedType:
 * Quanzi.isFeedType and isOnFeedType of the company switches), so the post editor shows its 分类 row.
 */
final class FeedTypeApi {

    private FeedTypeApi() {
    }

    static void register(EsnServer server) {
        final Store store = server.getStore();
        JsonObject seed = JsonParser.parseString(Store.readSeed()).getAsJsonObject();
        final JsonArray types = seed.has("feed_types") ? seed.getAsJsonArray("feed_types") : new JsonArray();
        for (JsonElement e : types) {
            store.companies.get(e.getAsJsonObject().get("qz_id").getAsInt()).feedType = true;
        }
        server.route("feed/typeList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int qzId = r.getInt("crossSpaceId", r.session.qzId);
                if (store.member(r.session.userId, qzId) == null) {
                    return Replies.error(SessionApi.ERROR_NOT_MEMBER, "未加入该企业");
                }
                JsonArray list = new JsonArray();
                for (JsonElement e : types) {
                    JsonObject t = e.getAsJsonObject();
                    if (t.get("qz_id").getAsInt() == qzId) {
                        JsonObject o = new JsonObject();
                        o.addProperty("id", t.get("id").getAsString());
                        o.addProperty("title", t.get("title").getAsString());
                        o.addProperty("logo", "");
                        list.add(o);
                    }
                }
                return Replies.ok(list);
            }
        });
    }
}
