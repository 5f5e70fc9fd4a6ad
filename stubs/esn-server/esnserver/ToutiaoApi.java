// Stand-in for the app's own server: the news app (toutiao): channels, article lists, collect and dislike, from the seed.
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;

/**
 * Seed "toutiao": channels {id, name} and articles {id, class_id, column, recommend, title, site,
 * image, content, updatetime, sharenum}. NewsMenuFragment: toutiao/getsubclasses (List<ChannelItem>);
 * ToutiaoListTab: toutiao/getrecommendlist (columnid, page, count; the recommended articles) and
 * toutiao/getdatalist (classid, maxitemid: articles with a lower id, 0 for the newest, count), both
 * List<Items>; ChannelSettingsFragment: toutiao/getsingleitemnum and toutiao/saveorcanclecollect
 * (itemid = content_id; cancel 0 collects, 1 takes it back) answer Items with the counts,
 * toutiao/saveunlike drops the article from the member's lists. An article's url is its page
 * here, toutiao/page?itemid=.
 */
final class ToutiaoApi {

    private ToutiaoApi() {
    }

    static void register(final EsnServer server) {
        JsonObject seed = JsonParser.parseString(Store.readSeed()).getAsJsonObject();
        JsonObject toutiao = seed.has("toutiao") ? seed.getAsJsonObject("toutiao") : new JsonObject();
        final JsonArray channels = toutiao.has("channels") ? toutiao.getAsJsonArray("channels") : new JsonArray();
        final List<JsonObject> articles = new ArrayList<JsonObject>();
        if (toutiao.has("articles")) {
            for (JsonElement e : toutiao.getAsJsonArray("articles")) {
                articles.add(e.getAsJsonObject());
            }
        }
        /** content_id -> the members who collected it; member id -> the articles they disliked. */
        final Map<String, Set<Integer>> collectors = new HashMap<String, Set<Integer>>();
        final Map<Integer, Set<String>> disliked = new HashMap<Integer, Set<String>>();

        server.route("toutiao/getsubclasses", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                return Replies.ok(channels.deepCopy());
            }
        });

        server.route("toutiao/getrecommendlist", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int column = r.getInt("columnid", 1);
                int count = Math.max(1, r.getInt("count", 10));
                int from = (Math.max(1, r.getInt("page", 1)) - 1) * count;
                JsonArray page = new JsonArray();
                int n = 0;
                for (int i = articles.size() - 1; i >= 0; i--) {
                    JsonObject a = articles.get(i);
                    if (a.has("recommend") && a.get("recommend").getAsBoolean() && a.get("column").getAsInt() == column
                            && !isDisliked(disliked, r, a) && n++ >= from && page.size() < count) {
                        page.add(item(server, a, collectors, r.session.memberId));
                    }
                }
                return Replies.ok(page);
            }
        });

        server.route("toutiao/getdatalist", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int classId = r.getInt("classid", 0);
                long maxId = ContactsApi.parseLong(r.get("maxitemid"));
                maxId = maxId <= 0 ? Long.MAX_VALUE : maxId;
                int count = Math.max(1, r.getInt("count", 10));
                JsonArray page = new JsonArray();
                for (int i = articles.size() - 1; i >= 0 && page.size() < count; i--) {
                    JsonObject a = articles.get(i);
                    if (a.get("class_id").getAsInt() == classId && a.get("id").getAsInt() < maxId && !isDisliked(disliked, r, a)) {
                        page.add(item(server, a, collectors, r.session.memberId));
                    }
                }
                return Replies.ok(page);
            }
        });

        server.route("toutiao/getsingleitemnum", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject a = find(articles, r.get("itemid"));
                return a == null ? Replies.error(40004, "文章不存在") : Replies.ok(item(server, a, collectors, r.session.memberId));
            }
        });

        server.route("toutiao/saveorcanclecollect", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject a = find(articles, r.get("itemid"));
                if (a == null) {
                    return Replies.error(40004, "文章不存在");
                }
                String contentId = a.get("id").getAsString();
                Set<Integer> who = collectors.get(contentId);
                if (who == null) {
                    who = new LinkedHashSet<Integer>();
                    collectors.put(contentId, who);
                }
                if (r.getInt("cancel", 0) == 1) {
                    who.remove(r.session.memberId);
                } else {
                    who.add(r.session.memberId);
                }
                return Replies.ok(item(server, a, collectors, r.session.memberId));
            }
        });

        server.route("toutiao/saveunlike", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject a = find(articles, r.get("itemid"));
                if (a == null) {
                    return Replies.error(40004, "文章不存在");
                }
                Set<String> mine = disliked.get(r.session.memberId);
                if (mine == null) {
                    mine = new LinkedHashSet<String>();
                    disliked.put(r.session.memberId, mine);
                }
                mine.add(a.get("id").getAsString());
                return Replies.ok(null);
            }
        });

        // The article page that ToutiaoActivity opens in the in-app browser.
        server.openRoute("toutiao/page", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject a = find(articles, r.get("itemid"));
                if (a == null) {
                    return Replies.error(404, "文章不存在");
                }
                r.rawReply = ("<html><body><h1>" + a.get("title").getAsString() + "</h1><p>"
                        + a.get("content").getAsString() + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
                return new JsonObject();
            }
        });
    }

    private static boolean isDisliked(Map<Integer, Set<String>> disliked, Request r, JsonObject a) {
        Set<String> mine = disliked.get(r.session.memberId);
        return mine != null && mine.contains(a.get("id").getAsString());
    }

    private static JsonObject find(List<JsonObject> articles, String contentId) {
        for (JsonObject a : articles) {
            if (a.get("id").getAsString().equals(contentId)) {
                return a;
            }
        }
        return null;
    }

    /** Items' JSON names; content_id is the article's id. */
    private static JsonObject item(EsnServer server, JsonObject a, Map<String, Set<Integer>> collectors, int memberId) {
        String contentId = a.get("id").getAsString();
        Set<Integer> who = collectors.get(contentId);
        JsonObject o = new JsonObject();
        o.addProperty("id", a.get("id").getAsInt());
        o.addProperty("content_id", contentId);
        o.addProperty("title", a.get("title").getAsString());
        o.addProperty("site", a.get("site").getAsString());
        o.addProperty("image", a.has("image") ? a.get("image").getAsString() : "");
        o.addProperty("content", a.get("content").getAsString());
        o.addProperty("updatetime", a.get("updatetime").getAsString());
        o.addProperty("url", server.getBaseUrl() + "/toutiao/page?itemid=" + contentId);
        o.addProperty("sharenum", a.has("sharenum") ? a.get("sharenum").getAsInt() : 0);
        o.addProperty("collectnum", who == null ? 0 : who.size());
        o.addProperty("is_collect", who != null && who.contains(memberId) ? "1" : "0");
        return o;
    }
}
