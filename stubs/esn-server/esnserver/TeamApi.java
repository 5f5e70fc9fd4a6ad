// Stand-in for the app's own server: teams (internal groups of a company) made and run from the IM screens.
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;
import esnserver.Store.Member;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Teams are kept in ContactsGroupApi's list (gid, qz_id, name, members, and here owner, pub, logo,
 * description, size_state), so a team made here shows in the contacts' team lists. Each team made here
 * has a chat room "group_<qz_id>_<gid>" (ImGroups), as the app opens it (JUMPHelper.buildImGroupIdWithQz).
 * group/getInOrOrdinaryLists (CreateGroupActivity: member_ids): the companies that every chosen member's
 * account belongs to; isInGroup when there is one. group/verifyUnique (qz_id, name): a name no team of
 * the company has. group/createGroupAddMids (qz_id, group_name, pub, group_logo, member_ids; each member
 * as his account's member of that company): the team as Group, its maker the owner.
 * group/getGroupInfoInQz3 (with its members), group/getGroupMemberList (gid: the owner in adminList, the
 * others in memberList, each with his key), group/getGroupUpdateList (gid, max_key: the members who joined or left,
 * or whom an owner change made or unmade its owner, after that key, as the team's "log" keeps them), setGroupInfo
 * (owner), addGroupMember, exitGroup (an owner's team passes to the next member), transferGroup (owner:
 * member_id), dismissGroup (owner); group/getTeamSizeUpdateState (gid: data.status, 2 never asked, 0 asked,
 * 4 withdrawn) and group/applyNumExpand (the owner: is_apply 1 asks, 0 withdraws).
 * A team that changes for a member leaves him a notice in his notice list (ImNotices.notice; objectId
 * the gid): group_join to each member added, group_owner_trans to a new owner, group_exit to the owner
 * when a member leaves. group/getGroupInfoInQz2 (gid, NoticeListActivity and GroupFeedFragment): the
 * team as QunzuData reads it. The team's feed (aggregation/getFeedListInQz24, category "group"):
 * no post is kept for a team, so none. im/getSceneInfo: the team chat's tabs, its 日志 tab the team's
 * log page (team/log?teamId=: the team's name and members).
 * group/groupApplyJoin (gid, qz_id; GroupCardActivity): the session's member of the team's company asks
 * to join (data.state 2 when he is in already, else 1); the team keeps his request in "applies" (member
 * -> 0 waiting, 1 accepted, -1 refused) and its owner gets a group_apply notice (notice list and
 * "notify_app", ImNotices) and a todo of innerType joinGroup (TodoApi). group/acceptGroupApply and
 * group/refuseGroupApply (the owner: gid, member_id) answer a waiting request: accepted, he is a member
 * (group_person_accept notice) and the todo is done. msgPending/getPendingGroupApply (gidMemberIdList,
 * [{gid, memberId}]): data "gid_memberId" -> the request's state. The team's Group has the viewer's state
 * (0 may ask, 1 waiting, 2 member).
 */
final class TeamApi {

    private TeamApi() {
    }

    static void register(EsnServer server) {
        final Store store = server.getStore();

        server.route("group/getInOrOrdinaryLists", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Set<Integer> shared = null;
                for (String id : r.get("member_ids", "").split(",")) {
                    Member m = chosen(store, id);
                    Set<Integer> companies = new LinkedHashSet<Integer>();
                    if (m != null) {
                        for (Member mine : store.membershipsOf(m.userId)) {
                            companies.add(mine.qzId);
                        }
                    }
                    if (shared == null) {
                        shared = companies;
                    } else {
                        shared.retainAll(companies);
                    }
                }
                JsonArray list = new JsonArray();
                for (int qzId : shared) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", String.valueOf(qzId));
                    o.addProperty("name", store.companies.get(qzId).name);
                    list.add(o);
                }
                JsonObject data = new JsonObject();
                data.addProperty("isInGroup", list.size() > 0);
                data.add("qzList", list);
                return Replies.ok(data);
            }
        });

        server.route("group/verifyUnique", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int qzId = r.getInt("qz_id", r.session.qzId);
                if (store.member(r.session.userId, qzId) == null) {
                    return Replies.error(SessionApi.ERROR_NOT_MEMBER, "未加入该企业");
                }
                for (JsonObject t : ContactsGroupApi.teams()) {
                    if (t.get("qz_id").getAsInt() == qzId && t.get("name").getAsString().equals(r.get("name", "").trim())) {
                        return Replies.error(26001, "团队名称已存在");
                    }
                }
                return Replies.ok(null);
            }
        });

        server.route("group/createGroupAddMids", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int qzId = r.getInt("qz_id", r.session.qzId);
                Member me = store.member(r.session.userId, qzId);
                String name = r.get("group_name", "").trim();
                if (me == null || name.length() == 0) {
                    return Replies.error(SessionApi.ERROR_NOT_MEMBER, me == null ? "未加入该企业" : "团队名称不能为空");
                }
                int gid = 6000;
                for (JsonObject t : ContactsGroupApi.teams()) {
                    gid = Math.max(gid, t.get("gid").getAsInt());
                }
                JsonObject t = new JsonObject();
                t.addProperty("gid", gid + 1);
                t.addProperty("qz_id", qzId);
                t.addProperty("name", name);
                JsonArray members = new JsonArray();
                members.add(me.id);
                t.add("members", members);
                t.addProperty("owner", me.id);
                t.addProperty("pub", r.getInt("pub", 1));
                t.addProperty("logo", r.get("group_logo", ""));
                t.addProperty("description", "");
                t.addProperty("created", System.currentTimeMillis());
                addMembers(store, t, r.get("member_ids", ""));
                ContactsGroupApi.teams().add(t);
                notices(store, t, me, ids(t).subList(1, ids(t).size()), "group_join", "added you to the team ");
                ImGroups.openRoom(store, room(t), name, me.id, ids(t));
                return Replies.ok(group(store, t, me.id));
            }
        });

        server.route("group/groupApplyJoin", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject t = ContactsGroupApi.team(r.getInt("gid", -1));
                Member me = t == null ? null : store.member(r.session.userId, t.get("qz_id").getAsInt());
                if (me == null) {
                    return Replies.error(SessionApi.ERROR_NOT_MEMBER, "团队不存在");
                }
                JsonObject data = new JsonObject();
                data.addProperty("state", state(t, me.id));
                if (state(t, me.id) == 0) {
                    if (!t.has("applies")) {
                        t.add("applies", new JsonObject());
                    }
                    t.getAsJsonObject("applies").addProperty(String.valueOf(me.id), 0);
                    data.addProperty("state", 1);
                    String name = store.accounts.get(me.userId).name;
                    String text = "asks to join the team ";
                    notices(store, t, me, Arrays.asList(owner(t)), "group_apply", text);
                    JsonObject esn = new JsonObject();
                    esn.addProperty("authorid", me.id);
                    esn.addProperty("content", text + t.get("name").getAsString());
                    esn.addProperty("title", t.get("name").getAsString());
                    esn.addProperty("highlight", t.get("name").getAsString());
                    esn.addProperty("type_detail", "group_apply");
                    esn.addProperty("from_id", t.get("gid").getAsInt());
                    esn.addProperty("qz_id", me.qzId);
                    esn.addProperty("created", System.currentTimeMillis() / 1000);
                    ImNotices.notifyApp(store, owner(t), esn);
                    JsonObject business = new JsonObject();
                    business.addProperty("groupId", String.valueOf(t.get("gid").getAsInt()));
                    business.addProperty("memberId", String.valueOf(me.id));
                    business.addProperty("qzId", String.valueOf(me.qzId));
                    business.addProperty("highlight", name);
                    business.addProperty("applyMemberId", String.valueOf(me.id));
                    JsonObject todo = new JsonObject();
                    todo.addProperty("member_id", owner(t));
                    todo.addProperty("title", t.get("name").getAsString());
                    todo.addProperty("content", name + " " + text + t.get("name").getAsString());
                    todo.addProperty("app_name", "团队");
                    todo.addProperty("type_name", "团队");
                    todo.addProperty("app_id", "group");
                    todo.addProperty("business_key", "group_apply_" + t.get("gid").getAsInt() + "_" + me.id);
                    todo.addProperty("created", System.currentTimeMillis());
                    todo.addProperty("inner_type", "joinGroup");
                    todo.addProperty("business_data", business.toString());
                    TodoApi.todo(store, todo);
                }
                return Replies.ok(data);
            }
        });

        // the owner answers a waiting request (acceptGroupApply, refuseGroupApply: gid, member_id)
        EsnServer.Handler answer = new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject t = ContactsGroupApi.team(r.getInt("gid", -1));
                Member me = t == null ? null : store.member(r.session.userId, t.get("qz_id").getAsInt());
                if (me == null || owner(t) != me.id) {
                    return Replies.error(26002, "只有群主可以操作");
                }
                int member = r.getInt("member_id", -1);
                if (state(t, member) != 1) {
                    return Replies.error(26003, "没有待处理的申请");
                }
                boolean accept = r.path.contains("accept");
                t.getAsJsonObject("applies").addProperty(String.valueOf(member), accept ? 1 : -1);
                TodoApi.done(store, "group_apply_" + t.get("gid").getAsInt() + "_" + member);
                if (accept) {
                    List<Integer> before = ids(t);
                    t.getAsJsonArray("members").add(member);
                    logChanges(t, before);
                    notices(store, t, me, Arrays.asList(member), "group_person_accept", "accepted you into the team ");
                    Store.Group g = store.groups.get(room(t));
                    if (g != null) {
                        ImGroups.teamChanged(store, g, t.get("name").getAsString(), ids(t), owner(t), me.id);
                    }
                }
                return Replies.ok(null);
            }
        };
        server.route("group/acceptGroupApply", answer);
        server.route("group/refuseGroupApply", answer);

        server.route("msgPending/getPendingGroupApply", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject data = new JsonObject();
                for (JsonElement e : JsonParser.parseString(r.get("gidMemberIdList", "[]")).getAsJsonArray()) {
                    JsonObject id = e.getAsJsonObject();
                    JsonObject t = ContactsGroupApi.team(id.get("gid").getAsInt());
                    JsonObject applies = t == null || !t.has("applies") ? new JsonObject() : t.getAsJsonObject("applies");
                    String key = id.get("memberId").getAsString();
                    data.addProperty(id.get("gid").getAsString() + "_" + key, applies.has(key) ? applies.get(key).getAsInt() : 0);
                }
                return Replies.ok(data);
            }
        });

        final EsnServer.Handler feeds = server.routed("aggregation/getFeedListInQz24");
        server.route("aggregation/getFeedListInQz24", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                return "group".equals(r.get("category")) ? Replies.ok(new JsonArray()) : feeds.handle(r);
            }
        });

        // Qz3 (GroupRestHandler) reads the Group; Qz2 (NoticeListActivity, GroupFeedFragment) also its company and size
        EsnServer.Handler info = new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject t = ContactsGroupApi.team(r.getInt("gid", -1));
                Member me = t == null ? null : store.member(r.session.userId, t.get("qz_id").getAsInt());
                if (me == null) {
                    return Replies.error(SessionApi.ERROR_NOT_MEMBER, "团队不存在");
                }
                JsonObject o = group(store, t, me.id);
                o.addProperty("qz_id", me.qzId);
                o.addProperty("qz_name", store.companies.get(me.qzId).name);
                o.addProperty("groupMemberCount", ids(t).size());
                return Replies.ok(o);
            }
        };
        server.route("group/getGroupInfoInQz2", info);
        server.route("group/getGroupInfoInQz3", info);

        // group/getGroupMemberList (gid; GroupAllMemberActivity): the owner in adminList, the others in memberList
        server.route("group/getGroupMemberList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject t = ContactsGroupApi.team(r.getInt("gid", -1));
                if (t == null || store.member(r.session.userId, t.get("qz_id").getAsInt()) == null) {
                    return Replies.error(SessionApi.ERROR_NOT_MEMBER, "团队不存在");
                }
                JsonObject o = new JsonObject();
                o.add("adminList", new JsonArray());
                o.add("memberList", new JsonArray());
                for (int id : ids(t)) {
                    Member m = store.members.get(id);
                    if (m != null) {
                        o.getAsJsonArray(id == owner(t) ? "adminList" : "memberList").add(listed(store, t, m));
                    }
                }
                return Replies.ok(o);
            }
        });

        // group/getGroupUpdateList (gid, max_key; GroupFeedFragment, ContactsGroupTransferFragment, GroupAllMemberActivity):
        // of the members logged after max_key, those in the team in adminList / memberList, the others' ids in delList
        server.route("group/getGroupUpdateList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject t = ContactsGroupApi.team(r.getInt("gid", -1));
                if (t == null || store.member(r.session.userId, t.get("qz_id").getAsInt()) == null) {
                    return Replies.error(SessionApi.ERROR_NOT_MEMBER, "团队不存在");
                }
                Set<Integer> changed = new LinkedHashSet<Integer>();
                for (JsonElement e : log(t)) {
                    if (e.getAsJsonObject().get("key").getAsInt() > r.getInt("max_key", 0)) {
                        changed.add(e.getAsJsonObject().get("member").getAsInt());
                    }
                }
                JsonObject o = new JsonObject();
                o.add("adminList", new JsonArray());
                o.add("memberList", new JsonArray());
                o.add("delList", new JsonArray());
                List<Integer> in = ids(t);
                for (int id : changed) {
                    Member m = store.members.get(id);
                    if (!in.contains(id)) {
                        o.getAsJsonArray("delList").add(id);
                    } else if (m != null) {
                        o.getAsJsonArray(id == owner(t) ? "adminList" : "memberList").add(listed(store, t, m));
                    }
                }
                return Replies.ok(o);
            }
        });

        // the team's owner (setGroupInfo, transferGroup, dismissGroup, applyNumExpand) or member (the others)
        EsnServer.Handler change = new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject t = ContactsGroupApi.team(r.getInt("gid", -1));
                Member me = t == null ? null : store.member(r.session.userId, t.get("qz_id").getAsInt());
                String op = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".json", "");
                if (me == null || !ids(t).contains(me.id)) {
                    return Replies.error(SessionApi.ERROR_NOT_MEMBER, "不是团队成员");
                }
                boolean owner = owner(t) == me.id;
                if (!owner && !op.equals("addGroupMember") && !op.equals("exitGroup")) {
                    return Replies.error(26002, "只有群主可以操作");
                }
                List<Integer> before = ids(t);
                int ownerBefore = owner(t);
                if (op.equals("setGroupInfo")) {
                    if (r.get("group_name") != null) {
                        t.addProperty("name", r.get("group_name"));
                    }
                    t.addProperty("pub", r.getInt("pub", t.has("pub") ? t.get("pub").getAsInt() : 1));
                    t.addProperty("logo", r.get("group_logo", t.has("logo") ? t.get("logo").getAsString() : ""));
                    t.addProperty("description", r.get("description", t.has("description") ? t.get("description").getAsString() : ""));
                } else if (op.equals("getTeamSizeUpdateState")) {
                    JsonObject data = new JsonObject();
                    data.addProperty("status", t.has("size_state") ? t.get("size_state").getAsInt() : 2);
                    return Replies.ok(data);
                } else if (op.equals("applyNumExpand")) {
                    t.addProperty("size_state", r.getInt("is_apply", 1) == 1 ? 0 : 4);
                    return Replies.ok(null);
                } else if (op.equals("addGroupMember")) {
                    addMembers(store, t, r.get("member_ids", ""));
                    notices(store, t, me, ids(t).subList(before.size(), ids(t).size()), "group_join", "added you to the team ");
                } else if (op.equals("exitGroup")) {
                    JsonArray left = new JsonArray();
                    for (int m : before) {
                        if (m != me.id) {
                            left.add(m);
                        }
                    }
                    t.add("members", left);
                    if (owner && left.size() > 0) {
                        t.addProperty("owner", left.get(0).getAsInt());
                    }
                    if (!owner) {
                        notices(store, t, me, Arrays.asList(owner(t)), "group_exit", "left the team ");
                    }
                } else if (op.equals("transferGroup")) {
                    if (!before.contains(r.getInt("member_id", -1))) {
                        return Replies.error(26003, "不是团队成员");
                    }
                    t.addProperty("owner", r.getInt("member_id", -1));
                    notices(store, t, me, Arrays.asList(owner(t)), "group_owner_trans", "handed you the team ");
                } else {
                    t.add("members", new JsonArray());
                }
                logChanges(t, before);
                // an owner change (transferGroup, the owner's exitGroup): the old and the new owner, each still in it
                if (owner(t) != ownerBefore) {
                    for (int m : new int[] {ownerBefore, owner(t)}) {
                        if (ids(t).contains(m)) {
                            logged(t, m, true);
                        }
                    }
                }
                if (ids(t).isEmpty()) {
                    ContactsGroupApi.teams().remove(t);
                }
                Store.Group g = store.groups.get(room(t));
                if (g != null) {
                    ImGroups.teamChanged(store, g, t.get("name").getAsString(), ids(t), owner(t), me.id);
                }
                return Replies.ok(op.equals("setGroupInfo") ? group(store, t, me.id) : null);
            }
        };
        for (String op : new String[]{"setGroupInfo", "addGroupMember", "exitGroup", "transferGroup", "dismissGroup",
                "getTeamSizeUpdateState", "applyNumExpand"}) {
            server.route("group/" + op, change);
        }

        // ChatActivity's team chat tabs (im/getSceneInfo: flag 0, result.team.sceneTabs): the chat itself and
        // 日志, the team's log page of this server (team/log; the app adds teamId and teamName).
        final String logPage = server.getBaseUrl() + "/team/log";
        server.route("im/getSceneInfo", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonArray tabs = new JsonArray();
                for (String[] tab : new String[][] {{"聊天", "native", ""}, {"日志", "web", logPage}}) {
                    JsonObject o = new JsonObject();
                    o.addProperty("tabName", tab[0]);
                    o.addProperty("tabType", tab[1]);
                    o.addProperty("tabInfo", tab[2]);
                    tabs.add(o);
                }
                JsonObject team = new JsonObject();
                team.add("sceneTabs", tabs);
                JsonObject result = new JsonObject();
                result.add("team", team);
                JsonObject o = new JsonObject();
                o.addProperty("flag", 0);
                o.add("result", result);
                return Replies.flat(o);
            }
        });
        // the log page of a team: its name and members
        server.openRoute("team/log", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>日志</title></head><body>");
                JsonObject team = null;
                for (JsonObject t : ContactsGroupApi.teams()) {
                    team = t.get("gid").getAsInt() == r.getInt("teamId", -1) ? t : team;
                }
                if (team == null) {
                    page.append("<p>团队不存在</p>");
                } else {
                    page.append("<h1>").append(team.get("name").getAsString()).append(" · 日志</h1><ul>");
                    for (int id : ids(team)) {
                        Member m = store.members.get(id);
                        page.append("<li>").append(m == null ? "" : store.accounts.get(m.userId).name).append("</li>");
                    }
                    page.append("</ul>");
                }
                r.rawReply = page.append("</body></html>").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
                return new JsonObject();
            }
        });
    }

    /** The member's state in the team: 2 member, 1 his request waits, 0 neither. */
    private static int state(JsonObject t, int member) {
        JsonObject applies = t.has("applies") ? t.getAsJsonObject("applies") : new JsonObject();
        return ids(t).contains(member) ? 2 : applies.has(String.valueOf(member)) && applies.get(String.valueOf(member)).getAsInt() == 0 ? 1 : 0;
    }

    /** The owner: as kept, else (a seeded team) its first member. */
    private static int owner(JsonObject t) {
        return t.has("owner") ? t.get("owner").getAsInt() : t.getAsJsonArray("members").size() > 0 ? t.getAsJsonArray("members").get(0).getAsInt() : -1;
    }

    private static String room(JsonObject t) {
        return "group_" + t.get("qz_id").getAsInt() + "_" + t.get("gid").getAsInt();
    }

    private static List<Integer> ids(JsonObject t) {
        List<Integer> ids = new ArrayList<Integer>();
        for (JsonElement m : t.getAsJsonArray("members")) {
            ids.add(m.getAsInt());
        }
        return ids;
    }

    /** The team's log of members joining, leaving and changing role by an owner change (key, member, in), keys 1, 2, ... as they came. */
    private static JsonArray log(JsonObject t) {
        if (!t.has("log")) {
            t.add("log", new JsonArray());
        }
        return t.getAsJsonArray("log");
    }

    /** Logs each member who joined or left the team since it had the members before. */
    private static void logChanges(JsonObject t, List<Integer> before) {
        List<Integer> now = ids(t);
        for (int m : now) {
            if (!before.contains(m)) {
                logged(t, m, true);
            }
        }
        for (int m : before) {
            if (!now.contains(m)) {
                logged(t, m, false);
            }
        }
    }

    private static void logged(JsonObject t, int member, boolean in) {
        JsonObject e = new JsonObject();
        e.addProperty("key", log(t).size() + 1);
        e.addProperty("member", member);
        e.addProperty("in", in);
        log(t).add(e);
    }

    /** A team member as its member lists give him, with the key of his last joining or owner change (0: neither since it was made). */
    private static JsonObject listed(Store store, JsonObject t, Member m) {
        JsonObject o = SessionApi.user(store, m);
        int key = 0;
        for (JsonElement e : log(t)) {
            if (e.getAsJsonObject().get("member").getAsInt() == m.id && e.getAsJsonObject().get("in").getAsBoolean()) {
                key = e.getAsJsonObject().get("key").getAsInt();
            }
        }
        o.addProperty("key", key);
        return o;
    }

    /** A member id of the member_ids list (null: none such). */
    private static Member chosen(Store store, String id) {
        return id.trim().matches("\\d{1,9}") ? store.members.get(Integer.parseInt(id.trim())) : null;
    }

    /** Each chosen member (of any company) joins as his account's member of the team's company. */
    private static void addMembers(Store store, JsonObject t, String memberIds) {
        JsonArray members = t.getAsJsonArray("members");
        for (String id : memberIds.split(",")) {
            Member chosen = chosen(store, id);
            Member m = chosen == null ? null : store.member(chosen.userId, t.get("qz_id").getAsInt());
            if (m != null && !ids(t).contains(m.id)) {
                members.add(m.id);
            }
        }
    }

    /** A notice of the team's change by the actor to each of the members (NoticeData's keys). */
    private static void notices(Store store, JsonObject t, Member actor, List<Integer> to, String kind, String text) {
        String name = t.get("name").getAsString();
        for (int m : to) {
            JsonObject row = new JsonObject();
            row.addProperty("typeDetail", kind);
            row.addProperty("objectId", t.get("gid").getAsInt());
            row.addProperty("muid", String.valueOf(actor.id));
            row.addProperty("uname", store.accounts.get(actor.userId).name);
            row.addProperty("avatar", store.accounts.get(actor.userId).avatar);
            row.addProperty("content", text + name);
            row.addProperty("highLight", name);
            row.addProperty("typeName", "团队");
            row.addProperty("mIsNew", true);
            row.addProperty("created", System.currentTimeMillis());
            ImNotices.notice(store, m, row);
        }
    }

    /** The team as the app's Group (level 2 owner, 1 member, as the viewer sees it). */
    private static JsonObject group(Store store, JsonObject t, int viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("gid", String.valueOf(t.get("gid").getAsInt()));
        o.addProperty("group_name", t.get("name").getAsString());
        o.addProperty("group_logo", t.has("logo") ? t.get("logo").getAsString() : "");
        o.addProperty("description", t.has("description") ? t.get("description").getAsString() : "");
        o.addProperty("pub", t.has("pub") ? t.get("pub").getAsInt() : 1);
        int owner = owner(t);
        o.addProperty("level", owner == viewer ? 2 : 1);
        o.addProperty("state", state(t, viewer));
        o.addProperty("member_count", t.getAsJsonArray("members").size());
        o.addProperty("create_time", String.valueOf(t.has("created") ? t.get("created").getAsLong() : 0));
        Member creator = store.members.get(owner);
        if (creator != null) {
            o.add("creator", SessionApi.user(store, creator));
        }
        JsonArray members = new JsonArray();
        for (int id : ids(t)) {
            if (store.members.get(id) != null) {
                members.add(SessionApi.user(store, store.members.get(id)));
            }
        }
        o.add("members", members);
        return o;
    }
}
