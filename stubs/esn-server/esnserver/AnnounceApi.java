// Stand-in for the app's own server: company announcements (seeded; the app only reads and replies).
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;
import esnserver.Store.Member;
import esnserver.Store.Post;

/**
 * Announcements come from the seed ("announce_classes", "announces"); each has a feed post (its
 * feed_id) that carries its replies (FeedApi's feed/reply and feed/getFeedReplyListInQz).
 * AnnounceListActivity/AnnounceListFragment: announce/getAnnounceClassList and
 * announce/getAnnouncelist (cid, page, count; bare JSON arrays of AnnounceClassData / AnnounceData);
 * AnnounceSearchActivity: announce/searchAnnouncelist (keyword) and getAnnounceSearchCount
 * (data.total); AnnounceDetailActivity: announce/getAnnounceInfoById (the Announce object itself,
 * null once gone; marks it read), announce/getAnnounceContentById (the HTML body), the page that
 * AnnounceDetail2Activity opens at the portal address (html/announce/index.html),
 * feed/getReplyCount ({"count": n}) and feed/deleteReply (rid).
 */
final class AnnounceApi {

    static final class Announce {
        int id;
        int qzId;
        int classId;
        String title;
        String html;
        boolean top;
        boolean allowComment;
        long created;
        Post post;
        final Set<Integer> readers = new LinkedHashSet<Integer>();
    }

    private AnnounceApi() {
    }

    static void register(EsnServer server) {
        final Store store = server.getStore();
        final Map<Integer, String[]> classes = new LinkedHashMap<Integer, String[]>();
        final Map<Integer, Announce> announces = new LinkedHashMap<Integer, Announce>();
        JsonObject seed = JsonParser.parseString(Store.readSeed()).getAsJsonObject();
        if (seed.has("announce_classes")) {
            for (JsonElement e : seed.getAsJsonArray("announce_classes")) {
                JsonObject o = e.getAsJsonObject();
                classes.put(o.get("id").getAsInt(), new String[] {o.get("qz_id").getAsString(), o.get("name").getAsString()});
            }
        }
        if (seed.has("announces")) {
            for (JsonElement e : seed.getAsJsonArray("announces")) {
                JsonObject o = e.getAsJsonObject();
                Announce a = new Announce();
                a.id = o.get("id").getAsInt();
                a.classId = o.get("class_id").getAsInt();
                a.qzId = Integer.parseInt(classes.get(a.classId)[0]);
                a.title = o.get("title").getAsString();
                a.html = o.get("html").getAsString();
                a.top = o.has("top") && o.get("top").getAsBoolean();
                a.allowComment = !o.has("allow_comment") || o.get("allow_comment").getAsBoolean();
                a.created = o.get("created").getAsLong();
                a.post = new Post();
                a.post.id = store.newId();
                a.post.qzId = a.qzId;
                a.post.memberId = o.get("member_id").getAsInt();
                a.post.content = a.title;
                a.post.created = a.created;
                store.posts.put(a.post.id, a.post);
                announces.put(a.id, a);
            }
        }

        // An announcement's post carries its replies only: the feed pages leave it out.
        final EsnServer.Handler feedList = server.routed("aggregation/getFeedListInQz24");
        server.route("aggregation/getFeedListInQz24", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonElement reply = feedList.handle(r);
                JsonElement data = reply.isJsonObject() ? reply.getAsJsonObject().get("data") : null;
                if (data != null && data.isJsonArray()) {
                    for (java.util.Iterator<JsonElement> it = data.getAsJsonArray().iterator(); it.hasNext();) {
                        JsonElement item = it.next();
                        for (Announce a : announces.values()) {
                            if (item.getAsJsonObject().get("fid").getAsInt() == a.post.id) {
                                it.remove();
                                break;
                            }
                        }
                    }
                }
                return reply;
            }
        });

        server.route("announce/getAnnounceClassList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonArray list = new JsonArray();
                for (Map.Entry<Integer, String[]> c : classes.entrySet()) {
                    if (Integer.parseInt(c.getValue()[0]) == r.session.qzId) {
                        JsonObject o = new JsonObject();
                        o.addProperty("id", c.getKey());
                        o.addProperty("name", c.getValue()[1]);
                        list.add(o);
                    }
                }
                return list;
            }
        });

        EsnServer.Handler list = new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                List<Announce> found = find(store, announces, r);
                int count = Math.max(1, r.getInt("count", 50));
                int from = (Math.max(1, r.getInt("page", 1)) - 1) * count;
                JsonArray page = new JsonArray();
                for (int i = from; i < found.size() && page.size() < count; i++) {
                    Announce a = found.get(i);
                    JsonObject o = new JsonObject();
                    o.addProperty("id", a.id);
                    o.addProperty("read", a.readers.contains(r.session.memberId));
                    o.addProperty("isTop", a.top ? "1" : "0");
                    o.addProperty("title", a.title);
                    o.addProperty("createTime", a.created);
                    o.addProperty("typeName", classes.get(a.classId)[1]);
                    page.add(o);
                }
                return page;
            }
        };
        server.route("announce/getAnnouncelist", list);
        server.route("announce/searchAnnouncelist", list);

        server.route("announce/getAnnounceSearchCount", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject count = new JsonObject();
                count.addProperty("total", find(store, announces, r).size());
                return Replies.ok(count);
            }
        });

        server.route("announce/getAnnounceInfoById", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Announce a = announces.get(r.getInt("id", -1));
                Member me = a == null ? null : store.member(r.session.userId, a.qzId);
                if (me == null) {
                    return JsonNull.INSTANCE;
                }
                a.readers.add(me.id);
                Store.Dept dept = store.depts.get(store.members.get(a.post.memberId).deptId);
                JsonObject o = new JsonObject();
                o.addProperty("announce_id", String.valueOf(a.id));
                o.addProperty("title", a.title);
                o.addProperty("dept_name", dept == null ? "" : dept.name);
                o.addProperty("created", a.created);
                o.addProperty("allowcomment", a.allowComment ? "1" : "0");
                o.addProperty("feed_id", a.post.id);
                o.addProperty("urltype", "0");
                o.add("files", new JsonArray());
                return Replies.flat(o);
            }
        });

        server.route("announce/getAnnounceContentById", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Announce a = announces.get(r.getInt("id", -1));
                if (a == null || store.member(r.session.userId, a.qzId) == null) {
                    return Replies.error(40004, "公告不存在");
                }
                r.rawReply = ("<html><body>" + a.html + "</body></html>").getBytes(StandardCharsets.UTF_8);
                return new JsonObject();
            }
        });

        // AnnounceDetail2Activity's page, at the portal address (setting "portal.server.url"):
        // html/announce/index.html?aid=..&token=.. (the session's token), the announcement's title and body.
        server.openRoute("html/announce/index.html", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Store.Session s = store.session(r.get("token"));
                Announce a = announces.get(r.getInt("aid", -1));
                if (s == null || a == null || store.member(s.userId, a.qzId) == null) {
                    r.rawReply = "<html><body>公告不存在</body></html>".getBytes(StandardCharsets.UTF_8);
                    return new JsonObject();
                }
                a.readers.add(store.member(s.userId, a.qzId).id);
                r.rawReply = ("<html><head><meta charset=\"utf-8\"><title>" + a.title + "</title></head><body><h1>" + a.title
                        + "</h1>" + a.html + "</body></html>").getBytes(StandardCharsets.UTF_8);
                return new JsonObject();
            }
        });

        server.route("feed/getReplyCount", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Post p = store.posts.get(r.getInt("fid", -1));
                if (p == null || store.member(r.session.userId, p.qzId) == null) {
                    return Replies.error(40004, "动态不存在");
                }
                JsonObject o = new JsonObject();
                o.addProperty("count", p.replies.size());
                return Replies.flat(o);
            }
        });

        // The reply's author, or an admin of the post's company, deletes it.
        server.route("feed/deleteReply", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int rid = r.getInt("rid", -1);
                for (Post p : store.posts.values()) {
                    Member me = store.member(r.session.userId, p.qzId);
                    for (Store.Reply reply : p.replies) {
                        if (reply.id == rid && me != null) {
                            if (reply.memberId != me.id && !me.admin) {
                                return Replies.error(40003, "无权删除");
                            }
                            p.replies.remove(reply);
                            return Replies.ok(null);
                        }
                    }
                }
                return Replies.error(40004, "评论不存在");
            }
        });
    }

    /** The company's announcements of class cid (0: all) whose title holds keyword; top ones first, then newest. */
    private static List<Announce> find(Store store, Map<Integer, Announce> announces, Request r) {
        int qzId = r.getInt("qz_id", r.session.qzId);
        if (store.member(r.session.userId, qzId) == null) {
            return new ArrayList<Announce>();
        }
        int cid = r.getInt("cid", 0);
        String keyword = r.get("keyword", "");
        List<Announce> found = new ArrayList<Announce>();
        for (Announce a : announces.values()) {
            if (a.qzId == qzId && (cid == 0 || a.classId == cid) && a.title.contains(keyword)) {
                found.add(a);
            }
        }
        java.util.Collections.sort(found, new java.util.Comparator<Announce>() {
            @Override
            public int compare(Announce x, Announce y) {
                if (x.top != y.top) {
                    return x.top ? -1 : 1;
                }
                return Long.compare(y.created, x.created);
            }
        });
        return found;
    }
}
