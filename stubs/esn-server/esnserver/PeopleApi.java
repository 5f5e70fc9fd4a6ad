// Stand-in for the app's own server: member cards, profiles, the file library and favourites.
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;
import esnserver.Store.Account;
import esnserver.Store.Company;
import esnserver.Store.Member;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * contacts/getMemberCard (ContactsManager.getMemberCardFor50 <- UserInfoActivity: MemberCardRespBean;
 * user_flag "user", have_same_company when the viewer shares a company with the member, company_list
 * of those shared companies, company_info "<company> <duty>").
 * user/getSimpleInfo (UserFragment2, the me tab: MyInfo of the session's member, speechCount = its posts),
 * user/getFullInfo (UserInfoModifyActivity: MyUserInfo with baseInfo, firstQzInfo, qzList),
 * user/editCrossMember and user/editMemberInfo (UserInfoModifyActivity: sex, birthday, constellation,
 * city; the account's own name as "username"), kept per account and read back by the two info routes.
 * aggregation/getLikeList (FeedDetailActivity's likes tab: LikeUser list, newest first, likeId the
 * like's position, paged below likeId) and feed/getShareList (its shares tab: a bare array; sharing
 * a post is not served, so a post has no shares).
 * favorite/add, favorite/batchAdd (favData: a JSON array of the same fields), favorite/list (page from 1,
 * count, favType 0 = all, keyworkds in the content or extra; newest first) and favorite/delete (id) of
 * FavoriteManager: YYFavoriteList.Favorite, kept per member.
 */
final class PeopleApi {

    private PeopleApi() {
    }

    static void register(EsnServer server) {
        final Store store = server.getStore();
        // Profile fields the store does not hold, per account: sex, birthday, constellation, city.
        final Map<Integer, Map<String, String>> profiles = new HashMap<Integer, Map<String, String>>();

        server.route("contacts/getMemberCard", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Member m = store.members.get(r.getInt("member_id", -1));
                if (m == null) {
                    return Replies.error(SessionApi.ERROR_NOT_MEMBER, "成员不存在");
                }
                Account a = store.accounts.get(m.userId);
                JsonArray shared = new JsonArray();
                for (Member other : store.membershipsOf(m.userId)) {
                    if (store.member(r.session.userId, other.qzId) != null) {
                        JsonObject c = new JsonObject();
                        c.addProperty("company_qz_id", other.qzId);
                        c.addProperty("company_name", store.companies.get(other.qzId).name);
                        shared.add(c);
                    }
                }
                Company qz = store.companies.get(m.qzId);
                JsonObject o = new JsonObject();
                o.addProperty("member_id", m.id);
                o.addProperty("user_flag", "user");
                o.addProperty("is_friend", false);
                o.addProperty("have_same_company", shared.size() > 0);
                o.addProperty("name", a.name);
                o.addProperty("avatar", a.avatar);
                o.addProperty("phone", a.mobile);
                o.addProperty("email", a.email);
                o.addProperty("sex", "");
                o.addProperty("company_name", qz.name);
                o.addProperty("company_info", qz.name + (m.duty == null ? "" : " " + m.duty));
                o.add("company_list", shared);
                return Replies.ok(o);
            }
        });
            server.route("aggregation/getLikeList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Store.Post p = store.posts.get(r.getInt("fid", -1));
                if (p == null || store.member(r.session.userId, p.qzId) == null) {
                    return Replies.error(40004, "动态不存在");
                }
                int below = r.getInt("likeId", 0);
                int count = r.getInt("count", 10);
                Integer[] likes = p.likes.toArray(new Integer[0]);
                JsonArray list = new JsonArray();
                for (int i = likes.length; i >= 1 && list.size() < count; i--) {
                    if (below > 0 && i >= below) {
                        continue;
                    }
                    Member m = store.members.get(likes[i - 1]);
                    Account a = store.accounts.get(m.userId);
                    JsonObject o = new JsonObject();
                    o.addProperty("likeId", i);
                    o.addProperty("muid", m.id);
                    o.addProperty("uid", a.userId);
                    o.addProperty("name", a.name);
                    o.addProperty("avatar", a.avatar);
                    list.add(o);
                }
                return Replies.ok(list);
            }
        });

        server.route("feed/getShareList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                return new JsonArray();
            }
        });

        final java.util.List<JsonObject> favorites = new java.util.ArrayList<JsonObject>();
        EsnServer.Handler favAdd = new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonArray items = new JsonArray();
                if (r.get("favData") != null) {
                    items = com.google.gson.JsonParser.parseString(r.get("favData")).getAsJsonArray();
                } else {
                    JsonObject one = new JsonObject();
                    for (String key : new String[] {"favMid", "content", "objType", "objId", "favType", "extra"}) {
                        if (r.get(key) != null) {
                            one.addProperty(key, r.get(key));
                        }
                    }
                    items.add(one);
                }
                Member me = store.members.get(r.session.memberId);
                for (JsonElement e : items) {
                    JsonObject in = e.getAsJsonObject();
                    JsonObject fav = new JsonObject();
                    fav.addProperty("id", String.valueOf(store.newId()));
                    fav.addProperty("created", System.currentTimeMillis() / 1000L);
                    fav.addProperty("member_id", String.valueOf(me.id));
                    for (String key : new String[] {"favMid", "content", "objType", "objId", "favType", "extra"}) {
                        fav.addProperty(key, in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : "");
                    }
                    Member from = store.members.get((int) ContactsApi.parseLong(fav.get("favMid").getAsString()));
                    Account a = from == null ? null : store.accounts.get(from.userId);
                    fav.addProperty("favName", a == null ? "" : a.name);
                    fav.addProperty("favAvatar", a == null ? "" : a.avatar);
                    favorites.add(0, fav);
                }
                return Replies.ok(new JsonObject());
            }
        };
        server.route("favorite/add", favAdd);
        server.route("favorite/batchAdd", favAdd);

        server.route("favorite/list", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String me = String.valueOf(r.session.memberId);
                int type = r.getInt("favType", 0);
                String keyword = r.get("keyworkds", "");
                int count = r.getInt("count", 10);
                int skip = (Math.max(r.getInt("page", 1), 1) - 1) * count;
                JsonArray list = new JsonArray();
                for (JsonObject fav : favorites) {
                    if (!me.equals(fav.get("member_id").getAsString())
                            || (type != 0 && !String.valueOf(type).equals(fav.get("favType").getAsString()))
                            || !(fav.get("content").getAsString() + fav.get("extra").getAsString()).contains(keyword)) {
                        continue;
                    }
                    if (skip-- > 0) {
                        continue;
                    }
                    if (list.size() < count) {
                        list.add(fav);
                    }
                }
                return Replies.ok(list);
            }
        });

        server.route("favorite/delete", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String me = String.valueOf(r.session.memberId);
                for (java.util.Iterator<JsonObject> it = favorites.iterator(); it.hasNext();) {
                    JsonObject fav = it.next();
                    if (fav.get("id").getAsString().equals(r.get("id")) && me.equals(fav.get("member_id").getAsString())) {
                        it.remove();
                        return Replies.ok(new JsonObject());
                    }
                }
                return Replies.error(40004, "收藏不存在");
            }
        });

        server.route("user/getSimpleInfo", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Member m = store.members.get(r.session.memberId);
                Account a = store.accounts.get(m.userId);
                int speeches = 0;
                for (Store.Post p : store.posts.values()) {
                    if (p.memberId == m.id) {
                        speeches++;
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("memberId", String.valueOf(m.id));
                o.addProperty("avatar", a.avatar);
                o.addProperty("name", a.name);
                o.addProperty("companyInfo", store.companies.get(m.qzId).name);
                o.addProperty("duty", m.duty);
                o.addProperty("speechCount", String.valueOf(speeches));
                o.addProperty("collectCount", "0");
                o.addProperty("scheduleCount", "0");
                return Replies.ok(o);
            }
        });

        server.route("user/getFullInfo", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Member m = store.members.get(r.session.memberId);
                Account a = store.accounts.get(m.userId);
                Company qz = store.companies.get(m.qzId);
                Map<String, String> extra = profile(profiles, a.userId);
                JsonObject base = new JsonObject();
                base.addProperty("memberId", m.id);
                base.addProperty("username", a.name);
                base.addProperty("avatar", a.avatar);
                base.addProperty("sex", extra.get("sex"));
                base.addProperty("birthday", extra.get("birthday"));
                base.addProperty("company", qz.name);
                base.addProperty("duty", m.duty);
                base.addProperty("mobile", a.mobile);
                base.addProperty("email", a.email);
                base.addProperty("phone", a.mobile);
                JsonObject companyUser = new JsonObject();
                companyUser.addProperty("companyId", qz.id);
                companyUser.addProperty("companyName", qz.name);
                companyUser.addProperty("position", m.duty);
                companyUser.addProperty("jobNumber", m.jobNumber);
                companyUser.addProperty("workEmail", a.email);
                JsonArray depts = new JsonArray();
                Store.Dept dept = store.depts.get(m.deptId);
                if (dept != null) {
                    JsonObject d = new JsonObject();
                    d.addProperty("is_main", true);
                    d.addProperty("company", qz.name);
                    d.addProperty("deptName", dept.name);
                    d.addProperty("duty", m.duty);
                    depts.add(d);
                }
                JsonObject first = new JsonObject();
                first.add("companyUser", companyUser);
                first.add("deptInfoList", depts);
                JsonArray qzList = new JsonArray();
                for (Member own : store.membershipsOf(a.userId)) {
                    JsonObject q = new JsonObject();
                    q.addProperty("qzId", own.qzId);
                    q.addProperty("qzName", store.companies.get(own.qzId).name);
                    qzList.add(q);
                }
                JsonObject o = new JsonObject();
                o.add("baseInfo", base);
                o.add("firstQzInfo", first);
                o.add("qzList", qzList);
                return Replies.ok(o);
            }
        });

        EsnServer.Handler edit = new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Account a = store.accounts.get(r.session.userId);
                Map<String, String> extra = profile(profiles, a.userId);
                for (String key : new String[] {"sex", "birthday", "constellation", "city"}) {
                    if (r.get(key) != null) {
                        extra.put(key, r.get(key));
                    }
                }
                if (r.get("username", "").trim().length() > 0) {
                    a.name = r.get("username").trim();
                }
                return Replies.ok(new JsonObject());
            }
        };
        server.route("user/editCrossMember", edit);
        server.route("user/editMemberInfo", edit);
    }

    static Map<String, String> profile(Map<Integer, Map<String, String>> profiles, int userId) {
        synchronized (profiles) {
            Map<String, String> p = profiles.get(userId);
            if (p == null) {
                p = new LinkedHashMap<String, String>();
                profiles.put(userId, p);
            }
            return p;
        }
    }
}
