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
 * (PostFeedOrMemailJob reads data.fid) and a post's detail (FeedData).
 */
final class FeedApi {

    /** FeedFragment keeps items of type 15 as FeedData. */
    static final int TYPE_SPEECH = 15;

    private FeedApi() {
    }

    static void register(EsnServer server) {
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
                JsonArray list = new JsonArray();
                for (Post p : newestFirst(store, qzId)) {
                    if (p.id >= maxId || list.size() >= count) {
                        continue;
                    }
                    if ("dept".equals(category) && store.members.get(p.memberId).deptId != deptId) {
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
                Post p = new Post();
                p.id = store.newId();
                p.qzId = qzId;
                p.memberId = me.id;
                p.content = content;
                p.created = System.currentTimeMillis();
                store.posts.put(p.id, p);
                return Replies.ok(feed(store, p, me.id));
            }
        };
        server.route("feed/speech", speech);
        server.route("aggregation/speech", speech);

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
        o.addProperty("userUpdateTime", author.updateTime);
        return o;
    }
}
