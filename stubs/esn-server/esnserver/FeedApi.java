// Stand-in for the app's own server: the company's feed (posts).
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;
import esnserver.Store.Account;
import esnserver.Store.Company;
import esnserver.Store.Dept;
import esnserver.Store.Member;
import esnserver.Store.Post;

/**
 * Feed pages of FeedFragment (type 15 items read as FeedData), the post of a speech
 * (PostFeedOrMemailJob reads data.fid), a post's detail (FeedData), its replies and likes, and
 * the uploaded files that posts carry, and the feed's search (aggregation/search24); the refresh of
 * a shown list's counts (aggregation/getsrl24), its authors (user/getUserInfosInQz) and a post's
 * replies (feed/getReplyPraise); an admin's pins (aggregation/setTop).
 */
final class FeedApi {

    /** Where uploaded files are fetched: /files/<fid>/<name>. */
    static final String FILES = "/files/";
    static final String FILES_ROUTE = "files";

    /** FeedFragment keeps items of type 15 as FeedData. */
    static final int TYPE_SPEECH = 15;

    /** Where this server's files are fetched (set when the routes are registered). */
    static volatile String filesUrl = FILES;

    private FeedApi() {
    }

    static void register(final EsnServer server) {
        final Store store = server.getStore();

        // FeedFragment.startLoader: newest first, ids below max_id, count items; category "all"
        // or "dept" (categoryId) of the company given as crossSpaceId (default: the session's).
        server.route("aggregation/getFeedListInQz24", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int qzId = r.getInt("crossSpaceId", r.session.qzId);
                Member me = store.member(r.session.userId, qzId);
                if (me == null) {
                    return Replies.error(SessionApi.ERROR_NOT_MEMBER, "未加入该企业");
                }
                long maxId = ContactsApi.parseLong(r.get("max_id"));
                if (maxId <= 0) {
                    maxId = Long.MAX_VALUE;
                }
                int count = r.getInt("count", 10);
                String category = r.get("category", "all");
                int deptId = r.getInt("categoryId", -1);
                // "totalMe" (我的动态, FeedActivity): categoryId is the person's member id, in any of his companies
                Member person = store.members.get(deptId);
                JsonArray list = new JsonArray();
                for (Post p : newestFirst(store, qzId)) {
                    if (p.id >= maxId || list.size() >= count) {
                        continue;
                    }
                    if ("dept".equals(category) && store.members.get(p.memberId).deptId != deptId) {
                        continue;
                    }
                    if ("totalMe".equals(category) && (person == null || store.members.get(p.memberId).userId != person.userId)) {
                        continue;
                    }
                    list.add(feed(store, p, me.id));
                }
                return Replies.ok(list);
            }
        });

        // Draft.getUrlByType / FeedOperateActivity: a new speech of the session's member.
        EsnServer.Handler speech = new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String content = r.get("content", "").trim();
                if (content.length() == 0) {
                    return Replies.error(40001, "内容不能为空");
                }
                int qzId = r.getInt("crossSpaceId", r.getInt("qz_id", r.session.qzId));
                Member me = store.member(r.session.userId, qzId);
                if (me == null) {
                    return Replies.error(SessionApi.ERROR_NOT_MEMBER, "未加入该企业");
                }
                Post p = keep(store, r, qzId, me, content);
                // The scope picker's 同步 (FeedOperateActivity): "travel" names the user's other
                // companies that the post goes to as well; the current one always keeps it.
                List<Integer> kept = new ArrayList<Integer>(Collections.singleton(qzId));
                for (String travel : r.get("travel", "").split(",")) {
                    int otherQz = (int) ContactsApi.parseLong(travel);
                    Member there = store.member(r.session.userId, otherQz);
                    if (there != null && !kept.contains(otherQz)) {
                        kept.add(otherQz);
                        keep(store, r, otherQz, there, content);
                    }
                }
                return Replies.ok(feed(store, p, me.id));
            }
        };
        registerActions(server);
        registerFiles(server);
        registerReplies(server);
        registerRefreshes(server);
        server.route("feed/speech", speech);
        server.route("aggregation/speech", speech);

        // FeedSearchActivity: the company's feed items (as its feed list gives them, posts, votes
        // and the rest) whose content or title holds the keyword, newest first, data.lists by page
        server.route("aggregation/search24", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String keyword = r.get("keyword", "").toLowerCase();
                Request all = new Request("GET", "aggregation/getFeedListInQz24");
                all.session = r.session;
                all.params.put("count", String.valueOf(Integer.MAX_VALUE));
                JsonObject feed = server.routed("aggregation/getFeedListInQz24").handle(all).getAsJsonObject();
                if (!feed.has("data")) {
                    return feed;
                }
                int count = r.getInt("count", 10);
                int skip = (Math.max(r.getInt("page", 1), 1) - 1) * count;
                JsonArray lists = new JsonArray();
                for (JsonElement e : feed.getAsJsonArray("data")) {
                    JsonObject item = e.getAsJsonObject();
                    String text = "";
                    for (String field : new String[] {"content", "title"}) {
                        text += item.has(field) && item.get(field).isJsonPrimitive() ? item.get(field).getAsString() + " " : "";
                    }
                    if (keyword.length() > 0 && text.toLowerCase().contains(keyword) && skip-- <= 0 && lists.size() < count) {
                        lists.add(item);
                    }
                }
                JsonObject data = new JsonObject();
                data.add("lists", lists);
                return Replies.ok(data);
            }
        });

        // PostFeedOrMemailJob: the posted feed again, by fid.
        server.route("aggregation/detail", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Post p = store.posts.get(r.getInt("fid", -1));
                Member me = p == null ? null : store.member(r.session.userId, p.qzId);
                if (me == null) {
                    return Replies.error(40004, "动态不存在");
                }
                return Replies.ok(feed(store, p, me.id));
            }
        });

        // 置顶 / 取消置顶 of an admin's more sheet (FeedContentView): pins the post in the feed of topicId
        // (0: the company's), or unpins it there; the company's pinned ones are listed by pinned()
        server.route("aggregation/setTop", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Post p = store.posts.get(r.getInt("fid", -1));
                Member me = p == null ? null : store.member(r.session.userId, p.qzId);
                if (me == null || !me.admin) {
                    return Replies.error(40004, "动态不存在或无权置顶");
                }
                if (p.tops.remove(r.getInt("topicId", 0)) == null) {
                    p.tops.put(r.getInt("topicId", 0), store.newId());
                }
                return Replies.ok(null);
            }
        });
    }

    /** The posts pinned in the company's feed, the last pinned first (topic/getRecommendTopicList's feedList). */
    static JsonArray pinned(Store store, Store.Session session) {
        List<Post> posts = new ArrayList<Post>();
        for (Post p : newestFirst(store, session.qzId)) {
            if (p.tops.containsKey(0)) {
                posts.add(p);
            }
        }
        Collections.sort(posts, new Comparator<Post>() {
            @Override
            public int compare(Post x, Post y) {
                return y.tops.get(0) - x.tops.get(0);
            }
        });
        JsonArray list = new JsonArray();
        for (Post p : posts) {
            list.add(feed(store, p, session.memberId));
        }
        return list;
    }

    /** A new post of the member in the company, with the request's ukey and files. */
    private static Post keep(Store store, Request r, int qzId, Member author, String content) {
        Post p = new Post();
        p.id = store.newId();
        p.qzId = qzId;
        p.memberId = author.id;
        p.content = content;
        p.created = System.currentTimeMillis();
        p.ukey = r.get("ukey");
        for (String fid : r.get("fids", "").split(",")) {
            Store.StoredFile f = fid.trim().length() == 0 ? null : store.files.get((int) ContactsApi.parseLong(fid.trim()));
            if (f != null) {
                p.fileIds.add(f.id);
            }
        }
        store.posts.put(p.id, p);
        return p;
    }

    /**
     * PostFeedOrMemailJob: filesys/uploadFile (multipart "file" or "file[]") answers FileInfo
     * {fid, fname, path, filesize}; the file is then fetched at its path.
     */
    static void registerFiles(final EsnServer server) {
        final Store store = server.getStore();
        filesUrl = server.getBaseUrl() + FILES;
        server.route("filesys/uploadFile", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Store.StoredFile f = r.files.get("file");
                if (f == null) {
                    f = r.files.get("file[]");
                }
                if (f == null) {
                    return Replies.error(40010, "没有文件");
                }
                f.id = store.newId();
                f.ownerMemberId = r.session.memberId;
                store.files.put(f.id, f);
                int dot = f.name.lastIndexOf('.');
                JsonObject info = new JsonObject();
                info.addProperty("fid", f.id);
                info.addProperty("fname", dot > 0 ? f.name.substring(0, dot) : f.name);
                info.addProperty("path", server.getBaseUrl() + FILES + f.id + "/" + f.name);
                info.addProperty("filesize", f.content.length);
                return Replies.ok(info);
            }
        });
        server.openRoute(FILES_ROUTE, new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String[] parts = r.path.substring(FILES.length()).split("/");
                Store.StoredFile f;
                try {
                    f = store.files.get(Integer.parseInt(parts[0]));
                } catch (NumberFormatException e) {
                    f = null;
                }
                if (f == null) {
                    return Replies.error(404, "no such file");
                }
                r.rawReply = f.content;
                return new JsonObject();
            }
        });
    }

    /**
     * FeedOperateActivity posts feed/reply (fid, content, rid of the reply answered);
     * FeedDetailActivity reads feed/getFeedReplyListInQz (fid, count, max_id) as List<ReplyData>, and
     * asks again of the shown ones with feed/getReplyPraise (fid, rid: their ids, comma separated):
     * ReplyData {rid, delete 1 for a reply that the post no longer holds (feed/deleteReply)}, which
     * takes it off the list; replies have no likes here, so praise and praisenum stay 0.
     */
    static void registerReplies(EsnServer server) {
        final Store store = server.getStore();
        server.route("feed/reply", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Post p = store.posts.get(r.getInt("fid", -1));
                Member me = p == null ? null : store.member(r.session.userId, p.qzId);
                if (me == null) {
                    return Replies.error(40004, "动态不存在");
                }
                String content = r.get("content", "").trim();
                if (content.length() == 0) {
                    return Replies.error(40001, "内容不能为空");
                }
                Store.Reply reply = new Store.Reply();
                reply.id = store.newId();
                reply.memberId = me.id;
                reply.content = content;
                reply.created = System.currentTimeMillis();
                reply.replyTo = r.getInt("rid", 0);
                p.replies.add(reply);
                // PostFeedOrMemailJob.updateDB reads the new reply's id as data.fid.replyid.
                JsonObject out = reply(store, p, reply);
                JsonObject ids = new JsonObject();
                ids.addProperty("fid", p.id);
                ids.addProperty("replyid", reply.id);
                out.add("fid", ids);
                return Replies.ok(out);
            }
        });
        server.route("feed/getReplyPraise", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Post p = store.posts.get(r.getInt("fid", -1));
                if (p == null || store.member(r.session.userId, p.qzId) == null) {
                    return Replies.error(40004, "动态不存在");
                }
                JsonArray list = new JsonArray();
                for (String rid : r.get("rid", "").split(",")) {
                    int id = (int) ContactsApi.parseLong(rid);
                    if (id == 0) {
                        continue;
                    }
                    boolean held = false;
                    for (Store.Reply reply : p.replies) {
                        held |= reply.id == id;
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("rid", id);
                    o.addProperty("delete", held ? 0 : 1);
                    list.add(o);
                }
                return Replies.ok(list);
            }
        });
        server.route("feed/getFeedReplyListInQz", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Post p = store.posts.get(r.getInt("fid", -1));
                if (p == null || store.member(r.session.userId, p.qzId) == null) {
                    return Replies.error(40004, "动态不存在");
                }
                long maxId = ContactsApi.parseLong(r.get("max_id"));
                maxId = maxId <= 0 ? Long.MAX_VALUE : maxId;
                int count = r.getInt("count", 10);
                JsonArray list = new JsonArray();
                for (int i = p.replies.size() - 1; i >= 0 && list.size() < count; i--) {
                    Store.Reply reply = p.replies.get(i);
                    if (reply.id < maxId) {
                        list.add(reply(store, p, reply));
                    }
                }
                return Replies.ok(list);
            }
        });
    }

    /**
     * What a shown list asks again of its items. BaseFeedFragment2.fetchFeedSrl sends the listed
     * feed ids (ids, comma separated); aggregation/getsrl24 answers FeedSrl {id, type, like, hasLiked,
     * reply} of each post from its likes and replies (shares are not served: share stays 0), and
     * {id, delete 1} for an id that is no post of the user's companies (any more), which takes it off
     * the list (the lists that ask hold posts only; votes have their own list). fetchUserInfos of
     * BaseFeedFragment2 and FeedDetailActivity sends update_ids ("muid|updatetime," of the shown
     * authors) and qz_id (default the session's); user/getUserInfosInQz answers the UserData {muid,
     * uname, avatar, dept_id, dept_name, updatetime} of those members of the company changed since
     * that time, whose new name, avatar and department the list then shows.
     */
    static void registerRefreshes(EsnServer server) {
        final Store store = server.getStore();
        server.route("aggregation/getsrl24", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonArray list = new JsonArray();
                for (String id : r.get("ids", "").split(",")) {
                    int fid = (int) ContactsApi.parseLong(id);
                    if (fid == 0) {
                        continue;
                    }
                    Post p = store.posts.get(fid);
                    Member me = p == null ? null : store.member(r.session.userId, p.qzId);
                    JsonObject srl = new JsonObject();
                    srl.addProperty("id", fid);
                    if (me == null) {
                        srl.addProperty("delete", 1);
                    } else {
                        srl.addProperty("type", TYPE_SPEECH);
                        srl.addProperty("like", p.likes.size());
                        srl.addProperty("hasLiked", p.likes.contains(me.id) ? 1 : 0);
                        srl.addProperty("reply", p.replies.size());
                    }
                    list.add(srl);
                }
                return Replies.ok(list);
            }
        });
        server.route("user/getUserInfosInQz", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int qzId = r.getInt("qz_id", r.session.qzId);
                if (store.member(r.session.userId, qzId) == null) {
                    return Replies.error(SessionApi.ERROR_NOT_MEMBER, "未加入该企业");
                }
                JsonArray list = new JsonArray();
                for (String idTime : r.get("update_ids", "").split(",")) {
                    String[] parts = idTime.split("\\|");
                    Member m = store.members.get((int) ContactsApi.parseLong(parts[0]));
                    if (m == null || m.qzId != qzId || m.updateTime <= ContactsApi.parseLong(parts.length > 1 ? parts[1] : "")) {
                        continue;
                    }
                    Account a = store.accounts.get(m.userId);
                    Dept dept = store.depts.get(m.deptId);
                    JsonObject o = new JsonObject();
                    o.addProperty("muid", m.id);
                    o.addProperty("uname", a.name);
                    o.addProperty("avatar", a.avatar);
                    o.addProperty("dept_id", m.deptId);
                    o.addProperty("dept_name", dept == null ? "" : dept.name);
                    o.addProperty("updatetime", m.updateTime);
                    list.add(o);
                }
                return Replies.ok(list);
            }
        });
    }

    /** ReplyData's JSON names (BaseJob plus rid, fid, fcontent, runame/rmuid of the reply answered). */
    static JsonObject reply(Store store, Post p, Store.Reply reply) {
        Member author = store.members.get(reply.memberId);
        Account a = store.accounts.get(author.userId);
        JsonObject o = new JsonObject();
        o.addProperty("id", reply.id);
        o.addProperty("rid", reply.id);
        o.addProperty("fid", p.id);
        o.addProperty("fcontent", p.content);
        o.addProperty("qz_id", String.valueOf(p.qzId));
        o.addProperty("content", reply.content);
        o.addProperty("created", reply.created / 1000L);
        o.addProperty("createdTime", reply.created);
        o.addProperty("muid", author.id);
        o.addProperty("uid", a.userId);
        o.addProperty("uname", a.name);
        o.addProperty("avatar", a.avatar);
        o.addProperty("client_type", 4);
        for (Store.Reply answered : p.replies) {
            if (answered.id == reply.replyTo) {
                Member am = store.members.get(answered.memberId);
                o.addProperty("prid", answered.id);
                o.addProperty("rmuid", am.id);
                o.addProperty("runame", store.accounts.get(am.userId).name);
                o.addProperty("ravatar", store.accounts.get(am.userId).avatar);
            }
        }
        return o;
    }

    /** FeedContentView: feed/like (fid, status 1 likes, 0 takes it back), feed/deleteFeed (fid). */
    static void registerActions(EsnServer server) {
        final Store store = server.getStore();
        server.route("feed/like", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Post p = store.posts.get(r.getInt("fid", -1));
                Member me = p == null ? null : store.member(r.session.userId, p.qzId);
                if (me == null) {
                    return Replies.error(40004, "动态不存在");
                }
                if (r.getInt("status", 1) == 1) {
                    p.likes.add(me.id);
                } else {
                    p.likes.remove(me.id);
                }
                return Replies.ok(null);
            }
        });
        server.route("feed/deleteFeed", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Post p = store.posts.get(r.getInt("fid", -1));
                Member me = p == null ? null : store.member(r.session.userId, p.qzId);
                if (me == null) {
                    return Replies.error(40004, "动态不存在");
                }
                if (p.memberId != me.id && !me.admin) {
                    return Replies.error(40003, "无权删除");
                }
                store.posts.remove(p.id);
                return Replies.ok(null);
            }
        });
    }

    static List<Post> newestFirst(Store store, int qzId) {
        List<Post> list = new ArrayList<Post>();
        for (Post p : store.posts.values()) {
            if (p.qzId == qzId) {
                list.add(p);
            }
        }
        Collections.sort(list, new Comparator<Post>() {
            @Override
            public int compare(Post x, Post y) {
                return x.id > y.id ? -1 : (x.id == y.id ? 0 : 1);
            }
        });
        return list;
    }

    /** FeedData's JSON names (BaseJob, BaseFeed); created in seconds. */
    static JsonObject feed(Store store, Post p, int viewerMemberId) {
        Member author = store.members.get(p.memberId);
        Account a = store.accounts.get(author.userId);
        Dept dept = store.depts.get(author.deptId);
        Company qz = store.companies.get(p.qzId);
        JsonObject o = new JsonObject();
        o.addProperty("type", TYPE_SPEECH);
        o.addProperty("fid", p.id);
        o.addProperty("id", p.id);
        o.addProperty("ukey", p.ukey);
        o.addProperty("qz_id", String.valueOf(p.qzId));
        o.addProperty("qzName", qz.name);
        o.addProperty("qzShortName", qz.shortName);
        o.addProperty("content", p.content);
        o.addProperty("created", p.created / 1000L);
        o.addProperty("client_type", 4);
        o.addProperty("muid", author.id);
        o.addProperty("uid", a.userId);
        o.addProperty("uname", a.name);
        o.addProperty("avatar", a.avatar);
        o.addProperty("deptname", dept == null ? "" : dept.name);
        o.addProperty("rnum", p.replies.size());
        o.addProperty("lnum", p.likes.size());
        o.addProperty("like", p.likes.contains(viewerMemberId) ? 1 : 0);
        o.addProperty("is_top", p.tops.containsKey(0) ? 1 : 0);
        o.addProperty("userUpdateTime", author.updateTime);
        // Its pictures (Files.image: MemailFile), shown from their preview/filepath URLs.
        JsonArray images = new JsonArray();
        for (int fid : p.fileIds) {
            Store.StoredFile f = store.files.get(fid);
            if (f != null) {
                JsonObject image = new JsonObject();
                image.addProperty("id", String.valueOf(f.id));
                image.addProperty("name", f.name);
                image.addProperty("fileext", f.name.substring(f.name.lastIndexOf('.') + 1));
                image.addProperty("filesize", f.content.length);
                image.addProperty("preview", filesUrl + f.id + "/" + f.name);
                image.addProperty("filepath", filesUrl + f.id + "/" + f.name);
                images.add(image);
            }
        }
        if (images.size() > 0) {
            JsonObject files = new JsonObject();
            files.add("image", images);
            o.add("files", files);
        }
        return o;
    }
}
