// Stand-in for the app's own server: the company's contacts (members, their cards, updates).
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;
import esnserver.Store.Account;
import esnserver.Store.Company;
import esnserver.Store.Dept;
import esnserver.Store.Member;

/**
 * The member lists of the session's company: the full download and the updates of
 * ContactsLocalManager (ContactsMember, ContactsUpdateData) and the pages of ContactsFragment
 * (UserData objects), 常用联系人 (contacts/getRecentMembers) from the stored chat messages; integrate/getThirdId, the
 * members' third-party ids (their job numbers); contacts/batchCheckQzPermission, whom the user may see in each of
 * his companies (everyone). contacts/getAvatarPlusImgs (MainActivity: data, a map of
 * avatar decorations to their pictures) has no data: the store keeps no decorations, so the app clears
 * its AvatarPlusImgCache and asks no further (contacts/getMembersImgAvatars).
 */
final class ContactsApi {

    static final int PAGE = 50;
    /** Companies up to this size are downloaded whole and searched on the device. */
    static final int LOCAL_SEARCH_LIMIT = 5000;
    /** The most members that 常用联系人 lists. */
    static final int RECENT = 50;

    private ContactsApi() {
    }

    static void register(EsnServer server) {
        final Store store = server.getStore();

        // The web picker's third-party ids (ThirdIdContactsSelectBridge): the members of qzId whose ids the
        // body lists, each with its job number, the id that the company's other systems know it by.
        server.openRoute("integrate/getThirdId", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonArray list = new JsonArray();
                for (JsonElement id : com.google.gson.JsonParser.parseString(r.body == null ? "[]" : r.body).getAsJsonArray()) {
                    Member m = store.members.get(id.getAsInt());
                    if (m != null && m.qzId == r.getInt("qzId", 0) && m.jobNumber != null) {
                        JsonObject o = new JsonObject();
                        o.addProperty("memberId", String.valueOf(m.id));
                        o.addProperty("thirdId", m.jobNumber);
                        list.add(o);
                    }
                }
                return list;
            }
        });

        server.route("contacts/getAvatarPlusImgs", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                return Replies.ok(null);
            }
        });

        // ContactsManager.requestAllContacts: members after start_id, in id order, one page.
        server.route("contacts/getAllMemberInfos", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int startId = r.getInt("start_id", 0);
                JsonArray list = new JsonArray();
                for (Member m : sorted(store.membersOf(r.session.qzId))) {
                    if (m.id > startId && list.size() < PAGE) {
                        list.add(contact(store, m));
                    }
                }
                return Replies.ok(list);
            }
        });

        // ContactsManager.requestServerTime (QzContactMember): the server's time, from which the
        // later updates count, and whether the company is small enough to be searched locally.
        server.route("contacts/getMaxThresholdCount", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject data = new JsonObject();
                data.addProperty("time", System.currentTimeMillis());
                data.addProperty("canSearchFromLocal", store.membersOf(r.session.qzId).size() <= LOCAL_SEARCH_LIMIT);
                return Replies.ok(data);
            }
        });

        // ContactsManager.requestUpdateContacts: members changed after update_time, by page.
        server.route("contacts/getUpdatedMemberInfos", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                long since = parseLong(r.get("update_time"));
                int page = Math.max(1, r.getInt("page", 1));
                List<Member> changed = new ArrayList<Member>();
                long latest = since;
                for (Member m : sorted(store.membersOf(r.session.qzId))) {
                    if (m.updateTime > since) {
                        changed.add(m);
                    }
                    latest = Math.max(latest, m.updateTime);
                }
                JsonArray update = new JsonArray();
                for (int i = (page - 1) * PAGE; i < Math.min(changed.size(), page * PAGE); i++) {
                    update.add(contact(store, changed.get(i)));
                }
                JsonObject data = new JsonObject();
                data.addProperty("forceClearCache", false);
                data.add("update", update);
                data.add("del", new JsonArray());
                data.addProperty("updatetime", latest);
                return Replies.ok(data);
            }
        });

        // ContactsLocalManager.updateQzContactsPermission after a contacts update (QzPermissionRespBean): qzhash is
        // the app's {qzId: hash} of what it applied last. For each of the user's companies, the hash of whom the
        // user may see there, isChange when it differs: everyone (the seed restricts nobody's view, so isSetting is
        // false and the app enables all the company's rows, as contact() sends them).
        server.route("contacts/batchCheckQzPermission", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject applied;
                try {
                    applied = com.google.gson.JsonParser.parseString(r.get("qzhash", "{}")).getAsJsonObject();
                } catch (RuntimeException e) {
                    applied = new JsonObject();
                }
                JsonArray list = new JsonArray();
                for (Member mine : store.membershipsOf(r.session.userId)) {
                    StringBuilder seen = new StringBuilder();
                    for (Member m : sorted(store.membersOf(mine.qzId))) {
                        seen.append(m.id).append(',');
                    }
                    String hash = Integer.toHexString(seen.toString().hashCode());
                    String was = applied.has(String.valueOf(mine.qzId)) ? applied.get(String.valueOf(mine.qzId)).getAsString() : "";
                    JsonObject o = new JsonObject();
                    o.addProperty("qzId", mine.qzId);
                    o.addProperty("hash", hash);
                    o.addProperty("isChange", !hash.equals(was));
                    o.addProperty("isSetting", false);
                    list.add(o);
                }
                return Replies.ok(list);
            }
        });

        // ContactsFragment (request_type 0 all, 4 a department with type_id, 5 a label, 1 a team, 3 a follow group), keywords, page.
        server.route("user/getUserListInQzNew", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int qzId = r.getInt("qz_id", r.session.qzId);
                if (store.member(r.session.userId, qzId) == null) {
                    return Replies.error(SessionApi.ERROR_NOT_MEMBER, "未加入该企业");
                }
                String type = r.get("request_type", "0");
                int deptId = r.getInt("type_id", 0);
                String keywords = r.get("keywords", "").toLowerCase();
                int count = r.getInt("count", 20);
                int page = Math.max(1, r.getInt("page", 1));
                List<Member> found = new ArrayList<Member>();
                for (Member m : sorted(store.membersOf(qzId))) {
                    Account a = store.accounts.get(m.userId);
                    if ("4".equals(type) && deptId != 0 && m.deptId != deptId) { // type_id 0: the company's top
                        continue;
                    }
                    if ("5".equals(type) && !ContactsGroupApi.labelMembers(deptId, m.id)) { // a label's members
                        continue;
                    }
                    if ("1".equals(type) && !ContactsGroupApi.inTeam(deptId, m.id)) { // a team's members
                        continue;
                    }
                    if ("3".equals(type) && !ContactsGroupApi.inFollowGroup(r.session.memberId, deptId, m.id)) { // a follow group's
                        continue;
                    }
                    if (keywords.length() > 0 && !a.name.toLowerCase().contains(keywords)
                            && !a.mobile.contains(keywords)) {
                        continue;
                    }
                    found.add(m);
                }
                JsonArray list = new JsonArray();
                for (int i = (page - 1) * count; i < Math.min(found.size(), page * count); i++) {
                    list.add(SessionApi.user(store, found.get(i)));
                }
                return Replies.ok(list);
            }
        });

        // UserInfoApiManager.getHisBaseInfo (User): another member's card.
        server.route("user/getHisBaseMemberInfo", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Member m = store.members.get(r.getInt("member_id", -1));
                if (m == null) {
                    return Replies.error(SessionApi.ERROR_NOT_MEMBER, "成员不存在");
                }
                return Replies.ok(member(store, m));
            }
        });
        // ContactsManager.getRecentMembers (常用联系人, RecentContactsRespBean): the members the session's member last
        // exchanged chat messages with, newest first, up to RECENT; one of another company is listed as a friend.
        server.route("contacts/getRecentMembers", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                java.util.LinkedHashSet<Integer> others = new java.util.LinkedHashSet<Integer>();
                for (int i = store.messages.size() - 1; i >= 0 && others.size() < RECENT; i--) {
                    Store.Message m = store.messages.get(i);
                    if (m.fromMemberId == r.session.memberId || m.toMemberId == r.session.memberId) {
                        int other = m.fromMemberId == r.session.memberId ? m.toMemberId : m.fromMemberId;
                        if (other != r.session.memberId && store.members.containsKey(other)) {
                            others.add(other);
                        }
                    }
                }
                JsonArray list = new JsonArray();
                for (int id : others) {
                    Member m = store.members.get(id);
                    Account a = store.accounts.get(m.userId);
                    Dept dept = store.depts.get(m.deptId);
                    JsonObject o = new JsonObject();
                    o.addProperty("member_id", m.id);
                    o.addProperty("user_name", a.name);
                    o.addProperty("avatar", a.avatar);
                    o.addProperty("is_friend", m.qzId != r.session.qzId);
                    o.addProperty("dept_name", dept == null ? "" : dept.name);
                    o.addProperty("company_name", store.companies.get(m.qzId).name);
                    o.addProperty("phone", a.mobile);
                    list.add(o);
                }
                return Replies.ok(list);
            }
        });
    }

    /** User's JSON names (UserInfoApiManager.getHisBaseInfo). */
    static JsonObject member(Store store, Member m) {
        Account a = store.accounts.get(m.userId);
        Dept dept = store.depts.get(m.deptId);
        JsonObject o = new JsonObject();
        o.addProperty("memberId", m.id);
        o.addProperty("uId", String.valueOf(a.userId));
        o.addProperty("name", a.name);
        o.addProperty("avatar", a.avatar);
        o.addProperty("mobile", a.mobile);
        o.addProperty("phone", a.mobile);
        o.addProperty("email", a.email);
        o.addProperty("jobNumber", m.jobNumber);
        o.addProperty("duty", m.duty);
        o.addProperty("deptId", String.valueOf(m.deptId));
        o.addProperty("deptName", dept == null ? "" : dept.name);
        o.addProperty("is_admin", m.admin ? "1" : "0");
        return o;
    }

    /** ContactsMember's JSON names; startId is the paging cursor of the full download. */
    static JsonObject contact(Store store, Member m) {
        Account a = store.accounts.get(m.userId);
        Dept dept = store.depts.get(m.deptId);
        Company qz = store.companies.get(m.qzId);
        JsonObject o = new JsonObject();
        o.addProperty("member_id", String.valueOf(m.id));
        o.addProperty("id", m.id);
        o.addProperty("name", a.name);
        o.addProperty("user_name", a.login);
        o.addProperty("avatar", a.avatar);
        o.addProperty("mobile", a.mobile);
        o.addProperty("email", a.email);
        o.addProperty("work_phone", "");
        o.addProperty("dept_id", String.valueOf(m.deptId));
        o.addProperty("dept_name", dept == null ? "" : dept.name);
        o.addProperty("org_name", qz.name);
        o.addProperty("qz_id", qz.id);
        o.addProperty("instance_id", String.valueOf(qz.instanceId));
        o.addProperty("enable", "1");
        o.addProperty("is_admin", m.admin);
        return o;
    }

    static List<Member> sorted(List<Member> members) {
        List<Member> list = new ArrayList<Member>(members);
        java.util.Collections.sort(list, new java.util.Comparator<Member>() {
            @Override
            public int compare(Member x, Member y) {
                return x.id < y.id ? -1 : (x.id == y.id ? 0 : 1);
            }
        });
        return list;
    }

    static long parseLong(String s) {
        try {
            return s == null || s.length() == 0 ? 0L : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
