// Stand-in for the app's own server: a member's spaces, a company's labels and its service accounts.
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;
import esnserver.Store.Dept;
import esnserver.Store.Member;

import java.util.ArrayList;
import java.util.List;

/**
 * contacts/getMyQzList (ContactsManager.requestOrgSpaceList <- ContactsSpaceFragment, the space picker):
 * one OrgSpaceRespBean a company of the session's user: root_qz (qz_id, name, have_sub when the company
 * has departments), my_dept (the member's own department: qz_id, dept_id, dept_name, have_sub), no child_qz.
 * Follow groups, kept per member: user/addFollowGroup (FollowManagerActivity: name; data.id),
 * follow/getUserFollowGroup (ContactsGFollowFragment: id, name, userNum), user/getUserFollowGroupMembers
 * (ContactsGFollowSettingActivity: followid; the members as users), user/addFollowGroupMembers
 * (the settings' "add": gid, mids joined by ","); a group's members are
 * user/getUserListInQzNew request_type 3.
 * contacts/crossSpaceSearch (ContactsSearchFragment: crossSpaceId, 0 all the user's companies, keywords,
 * contact_flag 1 to search colleagues by name or phone): data.contactsList (users), departList (departments
 * by name), groupList (empty).
 * Invitations: SmsInvite/inviteReg (InvitePhoneActivity: phones joined by ",", qz_id), kept per company
 * and listed to their sender by user/getInviteList; user/hasInvitePermission (the company's member list offers
 * 邀请 with data.hasPower "1"): "1" for the company's admin (is_admin, the one role the seed gives), else "0";
 * quanzi/getCompanyName (InviteActivity: company_name, qz_name the short name).
 * Labels (seed section "labels": id, qz_id, name, members): user/getQzTagsList (ContactsGLabelFragment:
 * qz_id, keywords in the name, max_id the last page's cursor; data.tag_list of tag_id, name, count and
 * data.max_id, 0 once all are sent); a label's members are user/getUserListInQzNew request_type 5
 * (ContactsApi, through labelMembers).
 * Teams (seed section "teams": gid, qz_id, name, members): group/getGroupListInQz2 (ContactsGQunzuFragment, my
 * teams: qz_id, 0 any company, keywords; QunzuData gid, group_name, groupMemberCount, qz_id, qz_name) and
 * group/getGroupList (ContactsQunzuSelectActivity, the teams a post or vote may go to: Group gid, group_name,
 * member_count) and contacts/searchCrossGroupList (TeamManager.searchTeam <- the "my groups" tab of the picker),
 * all the session member's teams; a team's members are user/getUserListInQzNew request_type 1;
 * contacts/getMyQzsOfShowGroups (TeamTabFragment's tabs): the user's companies where he is in a team
 * (qz_id, qz_name, short_name).
 * Service accounts (seed section "pub_accounts": id, qz_id, name, desc, broadcast): contacts/getPubSpaceList
 * (SubscribeTabFragment's tabs: flag 0, result the ids of the user's companies that have any) and
 * pubaccount/getSubscribList (SubscribeFragment: qz_id, qp_name in the name, page_no, page_size; a list of
 * SubscribeBean, type 2 a broadcast account, 1 a service account) with the accounts the user follows (broadcast ones
 * always, others as PubAccountApi keeps them), and pubaccount/searchSubscribList (the manager, operate mode) with all.
 */
final class ContactsGroupApi {

    private static List<JsonObject> labels;
    private static List<JsonObject> teams;
    private static List<JsonObject> pubs;
    /** Follow groups: owning member id -> his groups (id, name, members), in the order made. */
    private static final java.util.Map<Integer, List<JsonObject>> followGroups = new java.util.HashMap<Integer, List<JsonObject>>();

    private ContactsGroupApi() {
    }

    static void register(EsnServer server) {
        final Store store = server.getStore();
        JsonObject seed = com.google.gson.JsonParser.parseString(Store.readSeed()).getAsJsonObject();
        labels = section(seed, "labels");
        pubs = section(seed, "pub_accounts");
        teams = section(seed, "teams");
        followGroups.clear();

        server.route("user/addFollowGroup", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String name = r.get("name", "").trim();
                if (name.length() == 0) {
                    return Replies.error(SessionApi.ERROR_NOT_MEMBER, "分组名称不能为空");
                }
                List<JsonObject> mine = followGroupsOf(r.session.memberId);
                JsonObject g = new JsonObject();
                int id = 7000;
                for (List<JsonObject> l : followGroups.values()) {
                    id += l.size();
                }
                g.addProperty("id", id + 1);
                g.addProperty("name", name);
                g.add("members", new JsonArray());
                mine.add(g);
                JsonObject data = new JsonObject();
                data.addProperty("id", id + 1);
                return Replies.ok(data);
            }
        });

        server.route("follow/getUserFollowGroup", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonArray list = new JsonArray();
                for (JsonObject g : followGroupsOf(r.session.memberId)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", g.get("id").getAsInt());
                    o.addProperty("name", g.get("name").getAsString());
                    o.addProperty("userNum", g.getAsJsonArray("members").size());
                    list.add(o);
                }
                return Replies.ok(list);
            }
        });

        server.route("user/getUserFollowGroupMembers", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject g = followGroup(r.session.memberId, r.getInt("followid", -1));
                if (g == null) {
                    return Replies.error(SessionApi.ERROR_NOT_MEMBER, "分组不存在");
                }
                JsonArray list = new JsonArray();
                for (JsonElement m : g.getAsJsonArray("members")) {
                    list.add(SessionApi.user(store, store.members.get(m.getAsInt())));
                }
                return Replies.ok(list);
            }
        });

        server.route("user/addFollowGroupMembers", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject g = followGroup(r.session.memberId, r.getInt("gid", -1));
                if (g == null) {
                    return Replies.error(SessionApi.ERROR_NOT_MEMBER, "分组不存在");
                }
                JsonArray members = g.getAsJsonArray("members");
                for (String mid : r.get("mids", "").split(",")) {
                    if (mid.trim().matches("\\d+") && store.members.containsKey(Integer.parseInt(mid.trim()))
                            && !members.contains(new com.google.gson.JsonPrimitive(Integer.parseInt(mid.trim())))) {
                        members.add(Integer.parseInt(mid.trim()));
                    }
                }
                return Replies.ok(null);
            }
        });

        // the session member's teams in qz_id (0: in any of his companies), keywords in the name
        EsnServer.Handler myTeams = new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int qzId = r.getInt("qz_id", 0);
                String keywords = r.get("keywords", "").toLowerCase();
                JsonArray list = new JsonArray();
                for (JsonObject t : teams) {
                    int tq = t.get("qz_id").getAsInt();
                    Member me = store.member(r.session.userId, tq);
                    if ((qzId != 0 && tq != qzId) || me == null || !inTeam(t.get("gid").getAsInt(), me.id)
                            || !t.get("name").getAsString().toLowerCase().contains(keywords)) {
                        continue;
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("gid", t.get("gid").getAsInt());
                    o.addProperty("group_name", t.get("name").getAsString());
                    o.addProperty("group_logo", "");
                    o.addProperty("description", "");
                    o.addProperty("pub", 0);
                    o.addProperty("member_count", t.getAsJsonArray("members").size());
                    o.addProperty("groupMemberCount", t.getAsJsonArray("members").size());
                    o.addProperty("qz_id", tq);
                    o.addProperty("qz_name", store.companies.get(tq).name);
                    list.add(o);
                }
                return Replies.ok(list);
            }
        };
        server.route("group/getGroupListInQz2", myTeams);
        server.route("group/getGroupList", myTeams);
        server.route("contacts/searchCrossGroupList", myTeams);

        // the user's companies in which he is in a team (TeamTabFragment's tabs, the group picker)
        server.route("contacts/getMyQzsOfShowGroups", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonArray list = new JsonArray();
                for (Store.Company qz : store.companies.values()) {
                    Member me = store.member(r.session.userId, qz.id);
                    for (JsonObject t : teams) {
                        if (me != null && t.get("qz_id").getAsInt() == qz.id && inTeam(t.get("gid").getAsInt(), me.id)) {
                            JsonObject o = new JsonObject();
                            o.addProperty("qz_id", String.valueOf(qz.id));
                            o.addProperty("qz_name", qz.name);
                            o.addProperty("short_name", qz.shortName);
                            list.add(o);
                            break;
                        }
                    }
                }
                return Replies.ok(list);
            }
        });

        // invitations by phone: the numbers each company has invited, in order
        final java.util.Map<Integer, List<String>> invited = new java.util.HashMap<Integer, List<String>>();
        // each invitation: the inviting member, the company, the number's place in its list
        final List<int[]> sent = new ArrayList<int[]>();
        server.route("SmsInvite/inviteReg", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int qzId = r.getInt("qz_id", r.session.qzId);
                if (store.member(r.session.userId, qzId) == null) {
                    return Replies.error(SessionApi.ERROR_NOT_MEMBER, "未加入该企业");
                }
                List<String> numbers = invited.get(qzId);
                if (numbers == null) {
                    numbers = new ArrayList<String>();
                    invited.put(qzId, numbers);
                }
                for (String phone : r.get("phones", "").split(",")) {
                    if (phone.trim().length() > 0 && !numbers.contains(phone.trim())) {
                        numbers.add(phone.trim());
                        sent.add(new int[] {store.member(r.session.userId, qzId).id, qzId, numbers.size() - 1});
                    }
                }
                return Replies.ok(null);
            }
        });
        // MyInviteListActivity (the me tab's 邀请同事): the numbers the member invited, newest first, as
        // InviteUserData (the invitee's name and member id once his account is in that company)
        server.route("user/getInviteList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int count = Math.max(1, r.getInt("count", 20));
                int skip = (Math.max(1, r.getInt("page", 1)) - 1) * count;
                JsonArray list = new JsonArray();
                for (int i = sent.size() - 1; i >= 0; i--) {
                    int[] invite = sent.get(i);
                    if (invite[0] != r.session.memberId || skip-- > 0 || list.size() >= count) {
                        continue;
                    }
                    String phone = invited.get(invite[1]).get(invite[2]);
                    Store.Account a = store.accountByLogin(phone);
                    Store.Member joined = a == null ? null : store.member(a.userId, invite[1]);
                    JsonObject o = new JsonObject();
                    o.addProperty("id", String.valueOf(i + 1));
                    o.addProperty("name", a == null ? phone : a.name);
                    o.addProperty("mobile_phone", phone);
                    o.addProperty("avatar", a == null ? "" : a.avatar);
                    o.addProperty("email", a == null ? "" : a.email);
                    o.addProperty("other_member_id", String.valueOf(joined == null ? 0 : joined.id));
                    list.add(o);
                }
                return Replies.ok(list);
            }
        });

        // UserInfoManager.requestInvitePermission (ContactsGroupActivity, ContactsGroupMemberActivity): the member of
        // qz_id may invite when he is its admin (the app's own isAdmin is not taken on trust)
        server.route("user/hasInvitePermission", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Member m = store.member(r.session.userId, r.getInt("qz_id", r.session.qzId));
                JsonObject o = new JsonObject();
                o.addProperty("hasPower", m != null && m.admin ? "1" : "0");
                return Replies.ok(o);
            }
        });

        server.route("quanzi/getCompanyName", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Store.Company qz = store.companies.get(r.getInt("qz_id", r.session.qzId));
                if (qz == null) {
                    return Replies.error(SessionApi.ERROR_NOT_MEMBER, "未加入该企业");
                }
                JsonObject o = new JsonObject();
                o.addProperty("company_name", qz.name);
                o.addProperty("qz_name", qz.shortName);
                return Replies.ok(o);
            }
        });

        // the contacts search: colleagues (contact_flag 1), teams and departments whose name has keywords
        server.route("contacts/crossSpaceSearch", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int qzId = r.getInt("crossSpaceId", 0);
                String keywords = r.get("keywords", "").toLowerCase();
                JsonArray contacts = new JsonArray();
                JsonArray depts = new JsonArray();
                for (Member mine : store.membershipsOf(r.session.userId)) {
                    if (qzId != 0 && mine.qzId != qzId) {
                        continue;
                    }
                    if (r.getInt("contact_flag", 1) == 1) {
                        for (Member m : store.membersOf(mine.qzId)) {
                            Store.Account a = store.accounts.get(m.userId);
                            if (keywords.length() > 0 && (a.name.toLowerCase().contains(keywords) || a.mobile.contains(keywords))) {
                                contacts.add(SessionApi.user(store, m));
                            }
                        }
                    }
                    for (Dept d : store.depts.values()) {
                        if (d.qzId == mine.qzId && keywords.length() > 0 && d.name.toLowerCase().contains(keywords)) {
                            JsonObject o = new JsonObject();
                            o.addProperty("id", d.id);
                            o.addProperty("name", d.name);
                            o.addProperty("type", 0);
                            o.addProperty("qzId", d.qzId);
                            depts.add(o);
                        }
                    }
                }
                JsonObject data = new JsonObject();
                data.add("contactsList", contacts);
                data.add("groupList", new JsonArray());
                data.add("departList", depts);
                return Replies.ok(data);
            }
        });

        server.route("contacts/getMyQzList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonArray list = new JsonArray();
                for (Member m : store.membershipsOf(r.session.userId)) {
                    JsonObject root = new JsonObject();
                    root.addProperty("qz_id", m.qzId);
                    root.addProperty("name", store.companies.get(m.qzId).name);
                    root.addProperty("logo", "");
                    root.addProperty("have_sub", hasDepts(store, m.qzId));
                    JsonArray mine = new JsonArray();
                    Dept d = store.depts.get(m.deptId);
                    if (d != null) {
                        JsonObject dept = new JsonObject();
                        dept.addProperty("qz_id", m.qzId);
                        dept.addProperty("dept_id", d.id);
                        dept.addProperty("dept_name", d.name);
                        dept.addProperty("have_sub", DeptApi.hasSub(store, d.id));
                        mine.add(dept);
                    }
                    JsonObject o = new JsonObject();
                    o.add("root_qz", root);
                    o.add("my_dept", mine);
                    o.add("child_qz", new JsonArray());
                    list.add(o);
                }
                return Replies.ok(list);
            }
        });

        server.route("user/getQzTagsList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int qzId = r.getInt("qz_id", r.session.qzId);
                int after = r.getInt("max_id", 0);
                String keywords = r.get("keywords", "").toLowerCase();
                JsonArray list = new JsonArray();
                for (JsonObject l : labels) {
                    int id = l.get("id").getAsInt();
                    if (l.get("qz_id").getAsInt() == qzId && id > after
                            && l.get("name").getAsString().toLowerCase().contains(keywords)) {
                        JsonObject o = new JsonObject();
                        o.addProperty("tag_id", String.valueOf(id));
                        o.addProperty("name", l.get("name").getAsString());
                        o.addProperty("count", String.valueOf(l.getAsJsonArray("members").size()));
                        list.add(o);
                    }
                }
                JsonObject data = new JsonObject();
                data.add("tag_list", list);
                // one page holds every label, so the next page starts after the last one
                data.addProperty("max_id", list.size() == 0 ? 0
                        : Integer.parseInt(list.get(list.size() - 1).getAsJsonObject().get("tag_id").getAsString()));
                return Replies.ok(data);
            }
        });

        server.route("contacts/getPubSpaceList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonArray ids = new JsonArray();
                for (Member m : store.membershipsOf(r.session.userId)) {
                    for (JsonObject p : pubs) {
                        if (p.get("qz_id").getAsInt() == m.qzId) {
                            ids.add(String.valueOf(m.qzId));
                            break;
                        }
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("flag", 0);
                o.add("result", ids);
                return Replies.flat(o);
            }
        });

        // getSubscribList: the accounts the user follows (PubAccountApi.subscribed); searchSubscribList
        // (the subscription manager): all of them, with the flag
        EsnServer.Handler pubList = new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                boolean all = r.path.endsWith("searchSubscribList");
                String qz = r.get("qz_id", "");
                String name = r.get("qp_name", "").toLowerCase();
                int size = Math.max(1, r.getInt("page_size", 30));
                int page = Math.max(1, r.getInt("page_no", 1));
                List<JsonObject> found = new ArrayList<JsonObject>();
                for (JsonObject p : pubs) {
                    int qzId = p.get("qz_id").getAsInt();
                    if (store.member(r.session.userId, qzId) != null && (qz.length() == 0 || qz.equals(String.valueOf(qzId)))
                            && p.get("name").getAsString().toLowerCase().contains(name) && (all || PubAccountApi.subscribed(r.session.userId, p))) {
                        found.add(p);
                    }
                }
                JsonArray list = new JsonArray();
                for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
                    JsonObject p = found.get(i);
                    JsonObject o = new JsonObject();
                    o.addProperty("pubAccId", p.get("id").getAsString());
                    o.addProperty("pubAccName", p.get("name").getAsString());
                    o.addProperty("icon", "");
                    o.addProperty("desc", p.get("desc").getAsString());
                    o.addProperty("szId", p.get("qz_id").getAsString());
                    o.addProperty("szName", store.companies.get(p.get("qz_id").getAsInt()).name);
                    o.addProperty("subscribed", PubAccountApi.subscribed(r.session.userId, p));
                    o.addProperty("type", p.get("broadcast").getAsBoolean() ? 2 : 1);
                    list.add(o);
                }
                return Replies.ok(list);
            }
        };
        server.route("pubaccount/getSubscribList", pubList);
        server.route("pubaccount/searchSubscribList", pubList);
    }

    /** A service account of the seed's "pub_accounts" by id, or null. */
    static JsonObject pub(String id) {
        for (JsonObject p : pubs) {
            if (p.get("id").getAsString().equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** Whether a member is in a label (user/getUserListInQzNew request_type 5, type_id the label). */
    static boolean labelMembers(int labelId, int memberId) {
        for (JsonObject l : labels) {
            if (l.get("id").getAsInt() == labelId) {
                for (JsonElement m : l.getAsJsonArray("members")) {
                    if (m.getAsInt() == memberId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Whether a member is in a team (user/getUserListInQzNew request_type 1, type_id the team's gid). */
    static boolean inTeam(int gid, int memberId) {
        JsonObject t = team(gid);
        if (t != null) {
            for (JsonElement m : t.getAsJsonArray("members")) {
                if (m.getAsInt() == memberId) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The team of that gid, or null. */
    static JsonObject team(int gid) {
        for (JsonObject t : teams) {
            if (t.get("gid").getAsInt() == gid) {
                return t;
            }
        }
        return null;
    }

    /** The teams as kept, in the order made (TeamApi makes and changes them). */
    static List<JsonObject> teams() {
        return teams;
    }

    private static List<JsonObject> followGroupsOf(int memberId) {
        List<JsonObject> mine = followGroups.get(memberId);
        if (mine == null) {
            mine = new ArrayList<JsonObject>();
            followGroups.put(memberId, mine);
        }
        return mine;
    }

    private static JsonObject followGroup(int owner, int gid) {
        for (JsonObject g : followGroupsOf(owner)) {
            if (g.get("id").getAsInt() == gid) {
                return g;
            }
        }
        return null;
    }

    /** Whether a member is in one of the viewer's follow groups (user/getUserListInQzNew request_type 3). */
    static boolean inFollowGroup(int owner, int gid, int memberId) {
        JsonObject g = followGroup(owner, gid);
        return g != null && g.getAsJsonArray("members").contains(new com.google.gson.JsonPrimitive(memberId));
    }

    private static boolean hasDepts(Store store, int qzId) {
        for (Dept d : store.depts.values()) {
            if (d.qzId == qzId) {
                return true;
            }
        }
        return false;
    }

    private static List<JsonObject> section(JsonObject seed, String name) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        if (seed.has(name)) {
            for (JsonElement e : seed.getAsJsonArray(name)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }
}
