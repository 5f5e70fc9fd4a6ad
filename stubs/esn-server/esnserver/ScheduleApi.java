// Stand-in for the app's own server: the schedule app (schedule/*): schedules, their members and calendar sharing.
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;
import esnserver.Store.Account;
import esnserver.Store.Member;

/**
 * Times are in seconds. CreateScheduleActivity: schedule/checkScheduleTime (UrlConsts; data.rs 1
 * when the caller has another schedule in that time) and schedule/new through PostScheduleJob
 * (title, start_time, end_time, addr, is_all_day, is_public, remindTime, remind_type, content,
 * partIds, knowerIds, fids; scheduleId edits). ScheduleActivity/DateScheduleActivity/
 * ScheduleActivityWithoutCalendar: schedule/getListByDayNew (member_id, date: List<ScheduleData>),
 * schedule/getListByMonth (start_date, end_date: the days that hold a schedule), schedule/flag,
 * schedule/getSharedList (type 1: members sharing their calendar with me, else the members I
 * share with), schedule/getSharedUnreadList (a member's schedules, ScheduleDataWithCount, key:
 * below that id). ScheduleDetailActivity: schedule/getScheduleDetail (error 28001 once gone,
 * 28004 not visible), schedule/deleteSchedule (the initiator), schedule/modifyRemindTime,
 * schedule/getScheduleReplyList (MemailReplyInfo). ScheduleSearchResultActivity:
 * schedule/getScheduleList (search; SearchInfoData). ScheduleUsersActivity: schedule/addJoinUsers
 * and removeJoinUsers (joinType 1 participants, 2 informed; the added List<Member>).
 * ScheduleShareActivity: schedule/addShared (other_member_ids), removeShared and removeShareMe
 * (other_member_id). The second schedule app's routes: registerNew. A member sees a schedule of one he shares a calendar with, a private one
 * under its times only (the app hides the title).
 */
final class ScheduleApi {

    static final int ERROR_GONE = 28001;
    static final int ERROR_HIDDEN = 28004;

    static final class Schedule {
        int id;
        int qzId;
        int initiatorId;
        String title;
        long start;
        long end;
        String addr;
        int allDay;
        String isPublic;
        int remindType;
        String content;
        final Set<Integer> part = new LinkedHashSet<Integer>();
        final Set<Integer> knower = new LinkedHashSet<Integer>();
        final List<Integer> fileIds = new ArrayList<Integer>();
        /** Per member: remind minutes, important flag. */
        final Map<Integer, Integer> remind = new LinkedHashMap<Integer, Integer>();
        final Set<Integer> important = new LinkedHashSet<Integer>();
        /** The schedule app's invitations (newSchedule): participant -> 1 accepted, 0 refused. */
        final Map<Integer, Integer> answers = new LinkedHashMap<Integer, Integer>();
        /** The members who have read it (schedule/readedSchedule). */
        final Set<Integer> readers = new LinkedHashSet<Integer>();
        /** Its last change (made, edited, a member added), in the store's id order: newSchedule/partSync's hash. */
        int changed;

        boolean involves(int memberId) {
            return initiatorId == memberId || part.contains(memberId) || knower.contains(memberId);
        }
    }

    private ScheduleApi() {
    }

    static void register(final EsnServer server) {
        final Store store = server.getStore();
        final Map<Integer, Schedule> schedules = new LinkedHashMap<Integer, Schedule>();
        /** sharer member id -> the members who may see the sharer's calendar. */
        final Map<Integer, Set<Integer>> shares = new LinkedHashMap<Integer, Set<Integer>>();
        // seed "schedules": id, qz_id, initiator, title, content, start/end (seconds), part (member ids)
        JsonObject seed = JsonParser.parseString(Store.readSeed()).getAsJsonObject();
        for (JsonElement e : seed.has("schedules") ? seed.getAsJsonArray("schedules") : new JsonArray()) {
            JsonObject o = e.getAsJsonObject();
            Schedule s = new Schedule();
            s.id = o.get("id").getAsInt();
            s.qzId = o.get("qz_id").getAsInt();
            s.initiatorId = o.get("initiator").getAsInt();
            s.title = o.get("title").getAsString();
            s.content = o.get("content").getAsString();
            s.start = o.get("start").getAsLong();
            s.end = o.get("end").getAsLong();
            s.addr = "";
            s.isPublic = "1";
            for (JsonElement id : o.getAsJsonArray("part")) {
                s.part.add(id.getAsInt());
            }
            schedules.put(s.id, s);
        }

        server.route("schedule/checkScheduleTime", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                long start = ContactsApi.parseLong(r.get("start"));
                long end = ContactsApi.parseLong(r.get("end"));
                int self = r.getInt("id", 0);
                int rs = 0;
                for (Schedule s : schedules.values()) {
                    if (s.id != self && s.involves(r.session.memberId) && s.start < end && start < s.end) {
                        rs = 1;
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("rs", rs);
                return Replies.ok(data);
            }
        });

        server.route("schedule/new", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Member me = store.member(r.session.userId, r.getInt("qz_id", r.session.qzId));
                if (me == null) {
                    return Replies.error(SessionApi.ERROR_NOT_MEMBER, "未加入该企业");
                }
                Schedule s;
                if (r.getInt("scheduleId", 0) > 0) {
                    s = schedules.get(r.getInt("scheduleId", 0));
                    if (s == null) {
                        return Replies.error(ERROR_GONE, "日程已被删除");
                    }
                    if (s.initiatorId != me.id) {
                        return Replies.error(ERROR_HIDDEN, "只有发起人可以修改日程");
                    }
                } else {
                    s = new Schedule();
                    s.id = store.newId();
                    s.qzId = me.qzId;
                    s.initiatorId = me.id;
                }
                String title = r.get("title", "").trim();
                long start = ContactsApi.parseLong(r.get("start_time"));
                long end = ContactsApi.parseLong(r.get("end_time"));
                if (title.length() == 0 || start <= 0 || end < start) {
                    return Replies.error(40001, "日程主题和时间不能为空");
                }
                s.title = title;
                s.start = start;
                s.end = end;
                s.addr = r.get("addr", "");
                s.allDay = r.getInt("is_all_day", 0);
                s.isPublic = r.get("is_public", "1");
                s.remindType = r.getInt("remind_type", 0);
                s.remind.put(me.id, r.getInt("remindTime", 0));
                s.content = r.get("content", "");
                s.part.clear();
                s.knower.clear();
                s.part.addAll(members(store, s.qzId, r.get("partIds", "")));
                s.knower.addAll(members(store, s.qzId, r.get("knowerIds", "")));
                for (String fid : r.get("fids", "").split(",")) {
                    Store.StoredFile f = fid.trim().length() == 0 ? null : store.files.get((int) ContactsApi.parseLong(fid.trim()));
                    if (f != null) {
                        s.fileIds.add(f.id);
                    }
                }
                s.changed = store.newId();
                schedules.put(s.id, s);
                return Replies.ok(schedule(server, store, s, me.id));
            }
        });

        server.route("schedule/getListByDayNew", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int owner = r.getInt("member_id", r.session.memberId);
                if (!maySee(store, shares, r, owner)) {
                    return Replies.error(ERROR_HIDDEN, "无权查看该日程");
                }
                long day = ContactsApi.parseLong(r.get("date"));
                List<Schedule> list = new ArrayList<Schedule>();
                for (Schedule s : byStart(schedules, owner)) {
                    if (s.start < day + 24 * 3600 && s.end >= day) {
                        list.add(s);
                    }
                }
                int count = Math.max(1, r.getInt("count", 20));
                int from = (Math.max(1, r.getInt("page", 1)) - 1) * count;
                JsonArray page = new JsonArray();
                for (int i = from; i < list.size() && page.size() < count; i++) {
                    page.add(schedule(server, store, list.get(i), r.session.memberId));
                }
                return Replies.ok(page);
            }
        });

        server.route("schedule/getListByMonth", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int owner = r.getInt("member_id", r.session.memberId);
                if (!maySee(store, shares, r, owner)) {
                    return Replies.error(ERROR_HIDDEN, "无权查看该日程");
                }
                long from = ContactsApi.parseLong(r.get("start_date"));
                long to = ContactsApi.parseLong(r.get("end_date"));
                Set<Long> days = new TreeSet<Long>();
                for (Schedule s : byStart(schedules, owner)) {
                    for (long day = dayStart(s.start); day <= s.end; day = dayStart(day + 36 * 3600)) {
                        if (day >= dayStart(from) && day <= to) {
                            days.add(day);
                        }
                    }
                }
                JsonArray list = new JsonArray();
                for (Long day : days) {
                    list.add(String.valueOf(day));
                }
                return Replies.ok(list);
            }
        });

        server.route("schedule/getSharedUnreadList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int owner = r.getInt("member_id", r.session.memberId);
                if (!maySee(store, shares, r, owner)) {
                    return Replies.error(ERROR_HIDDEN, "无权查看该日程");
                }
                long key = ContactsApi.parseLong(r.get("key"));
                key = key <= 0 ? Long.MAX_VALUE : key;
                int count = Math.max(1, r.getInt("count", 20));
                List<Schedule> all = byStart(schedules, owner);
                Collections.reverse(all);
                JsonArray list = new JsonArray();
                int left = 0;
                for (Schedule s : all) {
                    if (s.id < key) {
                        if (list.size() < count) {
                            list.add(schedule(server, store, s, r.session.memberId));
                        } else {
                            left++;
                        }
                    }
                }
                JsonObject data = new JsonObject();
                data.add("list", list);
                data.addProperty("total_count", all.size());
                data.addProperty("has_more", left > 0 ? "1" : "0");
                return Replies.ok(data);
            }
        });

        server.route("schedule/getScheduleDetail", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Schedule s = schedules.get(r.getInt("scheduleId", -1));
                if (s == null) {
                    return Replies.error(ERROR_GONE, "日程已被删除");
                }
                if (!s.involves(r.session.memberId) && !inSharedCalendar(shares, s, r.session.memberId)) {
                    return Replies.error(ERROR_HIDDEN, "无权查看该日程");
                }
                return Replies.ok(schedule(server, store, s, r.session.memberId));
            }
        });

        server.route("schedule/deleteSchedule", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Schedule s = schedules.get(r.getInt("scheduleId", -1));
                if (s == null) {
                    return Replies.error(ERROR_GONE, "日程已被删除");
                }
                if (s.initiatorId != r.session.memberId) {
                    return Replies.error(ERROR_HIDDEN, "只有发起人可以删除日程");
                }
                schedules.remove(s.id);
                return Replies.ok(null);
            }
        });

        server.route("schedule/modifyRemindTime", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Schedule s = mine(schedules, r, "scheduleId");
                if (s == null) {
                    return Replies.error(ERROR_GONE, "日程已被删除");
                }
                s.remind.put(r.session.memberId, r.getInt("remindTime", 0));
                return Replies.ok(schedule(server, store, s, r.session.memberId));
            }
        });

        server.route("schedule/flag", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Schedule s = mine(schedules, r, "id");
                if (s == null) {
                    return Replies.error(ERROR_GONE, "日程已被删除");
                }
                if (r.getInt("flag", 0) == 1) {
                    s.important.add(r.session.memberId);
                } else {
                    s.important.remove(r.session.memberId);
                }
                return Replies.ok(null);
            }
        });

        // No request of the app adds a reply to a schedule, so the list is always empty.
        server.route("schedule/getScheduleReplyList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                if (mine(schedules, r, "schedule_id") == null) {
                    return Replies.error(ERROR_GONE, "日程已被删除");
                }
                JsonObject data = new JsonObject();
                data.add("replies", new JsonArray());
                data.addProperty("totalCount", 0);
                data.addProperty("hasMore", 0);
                return Replies.ok(data);
            }
        });

        server.route("schedule/getScheduleList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                return Replies.ok(search(store, schedules, null, r));
            }
        });

        server.route("schedule/addJoinUsers", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Schedule s = schedules.get(r.getInt("id", -1));
                if (s == null) {
                    return Replies.error(ERROR_GONE, "日程已被删除");
                }
                if (s.initiatorId != r.session.memberId) {
                    return Replies.error(ERROR_HIDDEN, "只有发起人可以修改成员");
                }
                Set<Integer> into = r.getInt("joinType", 1) == 2 ? s.knower : s.part;
                JsonArray added = new JsonArray();
                for (int id : members(store, s.qzId, r.get("memberIds", ""))) {
                    if (into.add(id)) {
                        s.changed = store.newId();
                        Account a = store.accounts.get(store.members.get(id).userId);
                        JsonObject m = new JsonObject();
                        m.addProperty("id", id);
                        m.addProperty("member_id", String.valueOf(id));
                        m.addProperty("name", a.name);
                        m.addProperty("photo", a.avatar);
                        m.addProperty("email", a.email);
                        added.add(m);
                    }
                }
                return Replies.ok(added.size() == 0 ? null : added);
            }
        });

        server.route("schedule/removeJoinUsers", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Schedule s = schedules.get(r.getInt("id", -1));
                if (s == null) {
                    return Replies.error(ERROR_GONE, "日程已被删除");
                }
                if (s.initiatorId != r.session.memberId) {
                    return Replies.error(ERROR_HIDDEN, "只有发起人可以修改成员");
                }
                (r.getInt("joinType", 1) == 2 ? s.knower : s.part).removeAll(members(store, s.qzId, r.get("memberIds", "")));
                return Replies.ok(null);
            }
        });

        server.route("schedule/getSharedList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int me = r.session.memberId;
                JsonArray list = new JsonArray();
                List<Integer> others = new ArrayList<Integer>();
                if (r.getInt("type", 0) == 1) {
                    for (Map.Entry<Integer, Set<Integer>> e : shares.entrySet()) {
                        if (e.getValue().contains(me)) {
                            others.add(e.getKey());
                        }
                    }
                } else if (shares.containsKey(me)) {
                    others.addAll(shares.get(me));
                }
                for (int other : others) {
                    Account a = store.accounts.get(store.members.get(other).userId);
                    JsonObject o = new JsonObject();
                    o.addProperty("id", other);
                    o.addProperty("other_member_id", other);
                    o.addProperty("name", a.name);
                    o.addProperty("avatar", a.avatar);
                    o.addProperty("unread_num", 0);
                    o.addProperty("share_state", r.getInt("type", 0)); // the tab's cache key (0 mine, 1 shared with me)
                    list.add(o);
                }
                return Replies.ok(list);
            }
        });

        server.route("schedule/addShared", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Set<Integer> mine = shares.get(r.session.memberId);
                if (mine == null) {
                    mine = new LinkedHashSet<Integer>();
                    shares.put(r.session.memberId, mine);
                }
                JsonArray added = new JsonArray();
                for (int id : members(store, r.session.qzId, r.get("other_member_ids", ""))) {
                    if (id != r.session.memberId && mine.add(id)) {
                        added.add(String.valueOf(id));
                    }
                }
                return Replies.ok(added);
            }
        });

        // removeShared: I stop sharing with other_member_id; removeShareMe: I stop seeing theirs.
        server.route("schedule/removeShared", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Set<Integer> mine = shares.get(r.session.memberId);
                if (mine != null) {
                    mine.remove(r.getInt("other_member_id", -1));
                }
                return Replies.ok(new JsonArray());
            }
        });
        server.route("schedule/removeShareMe", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Set<Integer> theirs = shares.get(r.getInt("other_member_id", -1));
                if (theirs != null) {
                    theirs.remove(r.session.memberId);
                }
                return Replies.ok(new JsonArray());
            }
        });
        registerUnread(server, schedules);
        registerNew(server, schedules, shares);
        registerSettings(server, shares);
    }

    /**
     * NewScheduleSettingActivity: newSchedule/getScheduleSetting (data.disturbstates: the schedule
     * messages shared, schedule/shareMessage status; data.show_schedule: newSchedule/setShowSchedule
     * status), per member. ScheduleSyncActivity: newSchedule/getScheduleSync (the seed's
     * "schedule_sync" items {id, title} with the member's status, 1 on unless turned off) and
     * setScheduleSync (sync: {"<position from 1>": status}). NewScheduleShareActivity:
     * newSchedule/getSharedList (as schedule/getSharedList), setShared (other_member_ids; type 0
     * shares my calendar with them, 1 stops), removeShareMe (other_member_ids: I stop seeing theirs),
     * inviteSchduleShare (invite_ids: each gets a "calendar_share_invite" notice, objectId the
     * inviter) and schedule/agreeOrRefuseShareToOther (share_id the inviter, type 1: the invitee's
     * calendar is then shared with him).
     */
    private static void registerSettings(final EsnServer server, final Map<Integer, Set<Integer>> shares) {
        final Store store = server.getStore();
        final Map<String, Integer> settings = new LinkedHashMap<String, Integer>();
        final JsonArray syncItems = JsonParser.parseString(Store.readSeed()).getAsJsonObject().getAsJsonArray("schedule_sync");
        server.route("newSchedule/getScheduleSetting", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject data = new JsonObject();
                for (String name : new String[] {"disturbstates", "show_schedule"}) {
                    Integer value = settings.get(r.session.memberId + name);
                    data.addProperty(name, value == null ? 0 : value);
                }
                return Replies.ok(data);
            }
        });
        for (final String[] route : new String[][] {{"schedule/shareMessage", "disturbstates"},
                {"newSchedule/setShowSchedule", "show_schedule"}}) {
            server.route(route[0], new EsnServer.Handler() {
                @Override
                public JsonElement handle(Request r) {
                    settings.put(r.session.memberId + route[1], r.getInt("status", 0) == 1 ? 1 : 0);
                    return Replies.ok(null);
                }
            });
        }
        server.route("newSchedule/getScheduleSync", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonArray list = new JsonArray();
                for (int i = 0; i < syncItems.size(); i++) {
                    JsonObject item = syncItems.get(i).getAsJsonObject().deepCopy();
                    Integer status = settings.get(r.session.memberId + "sync" + (i + 1));
                    item.addProperty("status", status == null ? 1 : status);
                    list.add(item);
                }
                return Replies.ok(list);
            }
        });
        server.route("newSchedule/setScheduleSync", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(r.get("sync", "{}")).getAsJsonObject().entrySet()) {
                    settings.put(r.session.memberId + "sync" + e.getKey(), e.getValue().getAsInt() == 1 ? 1 : 0);
                }
                return Replies.ok(null);
            }
        });
        server.route("newSchedule/getSharedList", server.routed("schedule/getSharedList"));
        server.route("newSchedule/setShared", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                if (r.getInt("type", 0) == 0) {
                    return server.routed("schedule/addShared").handle(r);
                }
                for (int id : members(store, r.session.qzId, r.get("other_member_ids", ""))) {
                    r.params.put("other_member_id", String.valueOf(id));
                    server.routed("schedule/removeShared").handle(r);
                }
                return Replies.ok(new JsonArray());
            }
        });
        server.route("newSchedule/removeShareMe", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                for (String id : r.get("other_member_ids", "").split(",")) {
                    r.params.put("other_member_id", id.trim());
                    server.routed("schedule/removeShareMe").handle(r);
                }
                return Replies.ok(new JsonArray());
            }
        });
        server.route("newSchedule/inviteSchduleShare", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Account me = store.accounts.get(r.session.userId);
                JsonArray invited = new JsonArray();
                for (int id : members(store, r.session.qzId, r.get("invite_ids", ""))) {
                    JsonObject row = new JsonObject();
                    row.addProperty("typeDetail", "calendar_share_invite");
                    row.addProperty("objectId", r.session.memberId);
                    row.addProperty("muid", String.valueOf(r.session.memberId));
                    row.addProperty("uname", me.name);
                    row.addProperty("avatar", me.avatar);
                    row.addProperty("content", me.name + "邀请你共享日历");
                    row.addProperty("highLight", me.name);
                    row.addProperty("typeName", "日程");
                    row.addProperty("mIsNew", true);
                    row.addProperty("created", System.currentTimeMillis());
                    ImNotices.notice(store, id, row);
                    invited.add(String.valueOf(id));
                }
                return Replies.ok(invited);
            }
        });
        server.route("schedule/agreeOrRefuseShareToOther", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int inviter = r.getInt("share_id", -1);
                if (members(store, r.session.qzId, String.valueOf(inviter)).isEmpty()) {
                    return Replies.error(ERROR_HIDDEN, "邀请已失效");
                }
                if (r.getInt("type", 0) == 1) {
                    Set<Integer> mine = shares.get(r.session.memberId);
                    if (mine == null) {
                        shares.put(r.session.memberId, mine = new LinkedHashSet<Integer>());
                    }
                    mine.add(inviter);
                }
                JsonObject reply = Replies.ok(null);
                reply.addProperty("error_description", r.getInt("type", 0) == 1 ? "已同意共享日历" : "已拒绝");
                return reply;
            }
        });
    }

    /**
     * ScheduleActivityWithoutCalendar: schedule/getUnreadList (the caller's schedules of others
     * not read yet, by page; ScheduleDataWithCount) and schedule/readedSchedule (UrlConsts; sids).
     * ScheduleSettingActivity: schedule/getDisturbStates (data.status) and setDisturbStates (status).
     */
    private static void registerUnread(final EsnServer server, final Map<Integer, Schedule> schedules) {
        final Store store = server.getStore();
        final Map<Integer, Integer> disturb = new LinkedHashMap<Integer, Integer>();
        server.route("schedule/getUnreadList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int me = r.session.memberId;
                List<Schedule> unread = new ArrayList<Schedule>();
                for (Schedule s : byStart(schedules, me)) {
                    if (s.initiatorId != me && !s.readers.contains(me)) {
                        unread.add(s);
                    }
                }
                int count = Math.max(1, r.getInt("count", 20));
                int from = (Math.max(1, r.getInt("page", 1)) - 1) * count;
                JsonArray list = new JsonArray();
                for (int i = from; i < unread.size() && list.size() < count; i++) {
                    list.add(schedule(server, store, unread.get(i), me));
                }
                JsonObject data = new JsonObject();
                data.add("list", list);
                data.addProperty("total_count", unread.size());
                data.addProperty("has_more", from + list.size() < unread.size() ? "1" : "0");
                return Replies.ok(data);
            }
        });
        server.route("schedule/readedSchedule", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                for (String id : r.get("sids", "").split(",")) {
                    Schedule s = schedules.get((int) ContactsApi.parseLong(id.trim()));
                    if (s != null && s.involves(r.session.memberId)) {
                        s.readers.add(r.session.memberId);
                    }
                }
                return Replies.ok(null);
            }
        });
        server.route("schedule/getDisturbStates", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject data = new JsonObject();
                Integer status = disturb.get(r.session.memberId);
                data.addProperty("status", status == null ? 0 : status);
                return Replies.ok(data);
            }
        });
        server.route("schedule/setDisturbStates", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                disturb.put(r.session.memberId, r.getInt("status", 0) == 1 ? 1 : 0);
                return Replies.ok(null);
            }
        });
    }

    /**
     * The second schedule app (schedule2, category newSchedule) on the same schedules: participants
     * are invited and accept or refuse. NewCreateScheduleActivity: newSchedule/new (is_private;
     * data.scheduleId); NewScheduleActivity: newSchedule/getScheduleListByDay (List<NewScheduleData>),
     * getScheduleListByMonth (data: {day seconds: {"day": 1}}), getMessageCount (data.total: open
     * invitations); NewScheduleDetailActivity: getScheduleDetail (error 100250000 once gone or not
     * visible), deleteScheduleNew, getScheduleReplyList, inviteSingle (type 1 accepts, 0 refuses);
     * schedule/checkScheduleConflict (UrlConsts; the busy ones of memberIds);
     * ScheduleMessageActivity: getMessageList (ScheduleMessageData, maxId: below that sid),
     * inviteSingle/inviteMulti (scheduleIds); NewScheduleSearchActivity: newSchedule/search (keywords; the
     * caller's schedules with relation 1, and those of calendars shared with him with isShareMe 1).
     */
    private static void registerNew(final EsnServer server, final Map<Integer, Schedule> schedules,
            final Map<Integer, Set<Integer>> shares) {
        final Store store = server.getStore();
        // NewCreateScheduleActivity (UrlConsts): the asked members who have another schedule then.
        server.route("schedule/checkScheduleConflict", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                long start = ContactsApi.parseLong(r.get("start"));
                long end = ContactsApi.parseLong(r.get("end"));
                int self = r.getInt("scheduleId", 0);
                JsonArray busy = new JsonArray();
                for (int id : members(store, r.session.qzId, r.get("memberIds", ""))) {
                    for (Schedule s : schedules.values()) {
                        Integer answer = s.answers.get(id);
                        if (s.id != self && s.involves(id) && (answer == null || answer != 0) && s.start < end && start < s.end) {
                            busy.add(user(store, id));
                            break;
                        }
                    }
                }
                return Replies.ok(busy);
            }
        });

        final EsnServer.Handler create = server.routed("schedule/new");
        server.route("newSchedule/new", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                r.params.put("is_public", r.getInt("is_private", 0) == 1 ? "0" : "1");
                JsonObject reply = create.handle(r).getAsJsonObject();
                if (!reply.has("data")) {
                    return reply;
                }
                Schedule s = schedules.get(reply.getAsJsonObject("data").get("id").getAsInt());
                s.answers.keySet().retainAll(s.part);
                JsonObject data = new JsonObject();
                data.addProperty("scheduleId", s.id);
                return Replies.ok(data);
            }
        });

        server.route("newSchedule/getScheduleListByDay", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject reply = server.routed("schedule/getListByDayNew").handle(r).getAsJsonObject();
                if (reply.has("data")) {
                    JsonArray list = new JsonArray();
                    for (JsonElement e : reply.getAsJsonArray("data")) {
                        Schedule s = schedules.get(e.getAsJsonObject().get("id").getAsInt());
                        Integer answer = s.answers.get(r.getInt("member_id", r.session.memberId));
                        if (answer == null || answer != 0) {
                            JsonObject item = asNew(store, s, e.getAsJsonObject(), ContactsApi.parseLong(r.get("date")));
                            // NewScheduleActivity opens an item only for one related to it ("1") or shared with the viewer
                            int viewer = r.session.memberId;
                            item.addProperty("relation", s.involves(viewer) ? "1" : "0");
                            item.addProperty("isShareMe", r.getInt("member_id", viewer) != viewer ? 1 : 0);
                            list.add(item);
                        }
                    }
                    reply.add("data", list);
                }
                return reply;
            }
        });

        server.route("newSchedule/getScheduleListByMonth", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject reply = server.routed("schedule/getListByMonth").handle(r).getAsJsonObject();
                if (reply.has("data")) {
                    JsonObject days = new JsonObject();
                    for (JsonElement day : reply.getAsJsonArray("data")) {
                        JsonObject mark = new JsonObject();
                        mark.addProperty("day", 1);
                        days.add(day.getAsString(), mark);
                    }
                    reply.add("data", days);
                }
                return reply;
            }
        });

        server.route("newSchedule/getScheduleDetail", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject reply = server.routed("schedule/getScheduleDetail").handle(r).getAsJsonObject();
                if (!reply.has("data")) {
                    return Replies.error(ERROR_NEW_GONE, reply.get("error_description").getAsString());
                }
                Schedule s = schedules.get(r.getInt("scheduleId", -1));
                java.util.Calendar day = java.util.Calendar.getInstance();
                day.setTimeInMillis(s.start * 1000L);
                day.set(java.util.Calendar.HOUR_OF_DAY, 0);
                day.set(java.util.Calendar.MINUTE, 0);
                day.set(java.util.Calendar.SECOND, 0);
                return Replies.ok(asNew(store, s, reply.getAsJsonObject("data"), day.getTimeInMillis() / 1000L));
            }
        });

        final EsnServer.Handler delete = server.routed("schedule/deleteSchedule");
        server.route("newSchedule/deleteScheduleNew", delete);
        server.route("newSchedule/getScheduleReplyList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                r.params.put("schedule_id", r.get("scheduleId", r.get("schedule_id", "")));
                return server.routed("schedule/getScheduleReplyList").handle(r);
            }
        });

        // ScheduleLocalManager.partUpdate (a screen's start): the caller's schedules that end from start_time on,
        // changed after the hash sent (none sent: all), for the phone's calendar; the new hash beside data.
        server.route("newSchedule/partSync", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                long from = ContactsApi.parseLong(r.get("start_time"));
                int since = r.get("hash", "").length() == 0 ? -1 : (int) ContactsApi.parseLong(r.get("hash"));
                int hash = Math.max(since, 0);
                JsonArray list = new JsonArray();
                for (Schedule s : byStart(schedules, r.session.memberId)) {
                    hash = Math.max(hash, s.changed);
                    if (s.changed > since && s.end >= from) {
                        list.add(asNew(store, s, schedule(server, store, s, r.session.memberId), dayStart(s.start)));
                    }
                }
                JsonObject reply = Replies.ok(list);
                reply.addProperty("hash", String.valueOf(hash));
                return reply;
            }
        });

        server.route("newSchedule/getMessageCount", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject data = new JsonObject();
                data.addProperty("total", invitations(schedules, r.session.memberId).size());
                return Replies.ok(data);
            }
        });

        server.route("newSchedule/getMessageList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                long maxId = ContactsApi.parseLong(r.get("maxId"));
                maxId = maxId <= 0 ? Long.MAX_VALUE : maxId;
                int count = Math.max(1, r.getInt("count", 20));
                List<Schedule> open = invitations(schedules, r.session.memberId);
                Collections.reverse(open);
                JsonArray list = new JsonArray();
                int left = 0;
                for (Schedule s : open) {
                    if (s.id >= maxId) {
                        continue;
                    }
                    if (list.size() == count) {
                        left++;
                        continue;
                    }
                    JsonObject m = new JsonObject();
                    m.addProperty("sid", s.id);
                    m.addProperty("title", s.title);
                    m.addProperty("starttime", String.valueOf(s.start));
                    m.addProperty("endtime", String.valueOf(s.end));
                    m.addProperty("show_time", showTime(s));
                    list.add(m);
                }
                JsonObject data = new JsonObject();
                data.addProperty("is_have", left > 0 ? 1 : 0);
                data.add("list", list);
                return Replies.ok(data);
            }
        });

        EsnServer.Handler answer = new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int type = r.getInt("type", 1) == 1 ? 1 : 0;
                String ids = r.get("scheduleIds", r.get("scheduleId", ""));
                for (String id : ids.split(",")) {
                    Schedule s = schedules.get((int) ContactsApi.parseLong(id.trim()));
                    if (s == null) {
                        return Replies.error(ERROR_GONE, "日程已被删除");
                    }
                    if (!s.part.contains(r.session.memberId)) {
                        return Replies.error(ERROR_HIDDEN, "您不是该日程的参与人");
                    }
                    s.answers.put(r.session.memberId, type);
                }
                return Replies.ok(null);
            }
        };
        server.route("newSchedule/inviteSingle", answer);
        server.route("newSchedule/inviteMulti", answer);

        server.route("newSchedule/search", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                r.params.put("search", r.get("keywords", ""));
                JsonObject reply = Replies.ok(search(store, schedules, shares, r));
                if (reply.has("data")) {
                    JsonObject data = reply.getAsJsonObject("data");
                    int total = Integer.parseInt(data.get("total_count").getAsString());
                    data.addProperty("has_more", total > data.getAsJsonArray("list").size() ? 1 : 0);
                    // every schedule found involves the viewer ("relation" 1, which opens it)
                    for (JsonElement item : data.getAsJsonArray("list")) {
                        item.getAsJsonObject().addProperty("relation", "1");
                    }
                }
                return reply;
            }
        });
    }

    static final int ERROR_NEW_GONE = 100250000;

    /**
     * The search's rows (SearchInfoData) among the caller's schedules and, given shares, those of the
     * calendars shared with him (isShareMe 1; relation 1 for his own), newest first below key.
     */
    private static JsonObject search(Store store, Map<Integer, Schedule> schedules, Map<Integer, Set<Integer>> shares, Request r) {
        String search = r.get("search", "").toLowerCase();
        long key = ContactsApi.parseLong(r.get("key"));
        key = key <= 0 ? Long.MAX_VALUE : key;
        int count = Math.max(1, r.getInt("count", 20));
        List<Schedule> found = new ArrayList<Schedule>();
        for (Schedule s : schedules.values()) {
            if ((s.involves(r.session.memberId) || (shares != null && inSharedCalendar(shares, s, r.session.memberId))) && (s.title.toLowerCase().contains(search)
                    || s.content.toLowerCase().contains(search))) {
                found.add(s);
            }
        }
        Collections.reverse(found);
        JsonArray list = new JsonArray();
        for (Schedule s : found) {
            if (s.id < key && list.size() < count) {
                Account a = store.accounts.get(store.members.get(s.initiatorId).userId);
                JsonObject o = new JsonObject();
                o.addProperty("id", s.id);
                o.addProperty("key", String.valueOf(s.id));
                o.addProperty("title", s.title);
                o.addProperty("start_time", String.valueOf(s.start));
                o.addProperty("end_time", String.valueOf(s.end));
                o.addProperty("is_public", s.isPublic);
                o.addProperty("name", a.name);
                o.addProperty("avatar", a.avatar);
                o.addProperty("role", role(s, r.session.memberId));
                if (shares != null) {
                    o.addProperty("relation", s.involves(r.session.memberId) ? 1 : 0);
                    o.addProperty("isShareMe", s.involves(r.session.memberId) ? 0 : 1);
                }
                list.add(o);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("total_count", String.valueOf(found.size()));
        return data;
    }

    /** The schedules that invite the member and have no answer of his yet, oldest first. */
    private static List<Schedule> invitations(Map<Integer, Schedule> schedules, int memberId) {
        List<Schedule> list = new ArrayList<Schedule>();
        for (Schedule s : schedules.values()) {
            if (s.part.contains(memberId) && !s.answers.containsKey(memberId)) {
                list.add(s);
            }
        }
        return list;
    }

    private static String showTime(Schedule s) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
        return f.format(new java.util.Date(s.start * 1000L)) + " - " + f.format(new java.util.Date(s.end * 1000L));
    }

    /** A time as the day list's rows print it (seconds): "HH:mm" on the listed day (seconds at its 00:00), else "MM-dd HH:mm". */
    private static String rowTime(long seconds, long day) {
        String pattern = seconds >= day && seconds < day + 24 * 3600 ? "HH:mm" : "MM-dd HH:mm";
        return new java.text.SimpleDateFormat(pattern).format(new java.util.Date(seconds * 1000L));
    }

    /**
     * NewScheduleData's JSON names: part as {wait, accept, refused}, all_member, show_time, and
     * show_start_time / show_end_time for the rows of the day (seconds at its 00:00).
     */
    private static JsonObject asNew(Store store, Schedule s, JsonObject o, long day) {
        JsonObject part = new JsonObject();
        JsonArray wait = new JsonArray();
        JsonArray accept = new JsonArray();
        JsonArray refused = new JsonArray();
        JsonArray all = new JsonArray();
        all.add(user(store, s.initiatorId));
        for (int id : s.part) {
            Integer a = s.answers.get(id);
            (a == null ? wait : a == 1 ? accept : refused).add(user(store, id));
            all.add(user(store, id));
        }
        part.add("wait", wait);
        part.add("accept", accept);
        part.add("refused", refused);
        o.add("part", part);
        o.add("all_member", all);
        o.addProperty("show_time", showTime(s));
        o.addProperty("show_start_time", rowTime(s.start, day));
        o.addProperty("show_end_time", rowTime(s.end, day));
        return o;
    }

    private static boolean shared(Map<Integer, Set<Integer>> shares, int owner, int viewer) {
        return shares.containsKey(owner) && shares.get(owner).contains(viewer);
    }

    /** The schedule is in the calendar of a member who shares it with the viewer. */
    private static boolean inSharedCalendar(Map<Integer, Set<Integer>> shares, Schedule s, int viewer) {
        for (Map.Entry<Integer, Set<Integer>> e : shares.entrySet()) {
            if (e.getValue().contains(viewer) && s.involves(e.getKey())) {
                return true;
            }
        }
        return false;
    }

    /** The caller's own calendar, or one that its owner shares with the caller. */
    private static boolean maySee(Store store, Map<Integer, Set<Integer>> shares, Request r, int owner) {
        return owner == r.session.memberId || shared(shares, owner, r.session.memberId);
    }

    /** The schedule of param idName, if the caller takes part in it. */
    private static Schedule mine(Map<Integer, Schedule> schedules, Request r, String idName) {
        Schedule s = schedules.get(r.getInt(idName, -1));
        return s == null || !s.involves(r.session.memberId) ? null : s;
    }

    /** The member's schedules, earliest first. */
    private static List<Schedule> byStart(Map<Integer, Schedule> schedules, int memberId) {
        List<Schedule> list = new ArrayList<Schedule>();
        for (Schedule s : schedules.values()) {
            if (s.involves(memberId)) {
                list.add(s);
            }
        }
        Collections.sort(list, new Comparator<Schedule>() {
            @Override
            public int compare(Schedule x, Schedule y) {
                return Long.compare(x.start, y.start);
            }
        });
        return list;
    }

    /** Midnight (local time) of the day of t, in seconds. */
    static long dayStart(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000L);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000L;
    }

    /** Comma-separated member ids of the company, unknown ones left out. */
    static List<Integer> members(Store store, int qzId, String csv) {
        List<Integer> list = new ArrayList<Integer>();
        for (String id : csv.split(",")) {
            Member m = store.members.get((int) ContactsApi.parseLong(id.trim()));
            if (m != null && m.qzId == qzId && !list.contains(m.id)) {
                list.add(m.id);
            }
        }
        return list;
    }

    /** "1" the initiator, "0" a participant, "2" informed (the labels of ScheduleAdapter). */
    private static String role(Schedule s, int memberId) {
        return s.initiatorId == memberId ? "1" : s.part.contains(memberId) ? "0" : s.knower.contains(memberId) ? "2" : "";
    }

    /** ScheduleUser's JSON names. */
    private static JsonObject user(Store store, int memberId) {
        Account a = store.accounts.get(store.members.get(memberId).userId);
        JsonObject o = new JsonObject();
        o.addProperty("member_id", memberId);
        o.addProperty("name", a.name);
        o.addProperty("avatar", a.avatar);
        o.addProperty("mobile", a.mobile);
        return o;
    }

    /** ScheduleData's JSON names, as the viewer sees it. */
    private static JsonObject schedule(EsnServer server, Store store, Schedule s, int viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("key", String.valueOf(s.id));
        o.addProperty("title", s.title);
        o.addProperty("start_time", String.valueOf(s.start));
        o.addProperty("end_time", String.valueOf(s.end));
        o.addProperty("addr", s.addr);
        o.addProperty("is_all_day", s.allDay);
        o.addProperty("is_public", s.isPublic);
        o.addProperty("is_important", s.important.contains(viewer) ? "1" : "0");
        o.addProperty("remindTime", s.remind.containsKey(viewer) ? s.remind.get(viewer) : 0);
        o.addProperty("remind_type", s.remindType);
        o.addProperty("content", s.content);
        o.addProperty("initiator_id", s.initiatorId);
        o.addProperty("role", role(s, viewer));
        o.addProperty("avatar", store.accounts.get(store.members.get(s.initiatorId).userId).avatar);
        o.add("initiator", user(store, s.initiatorId));
        JsonArray part = new JsonArray();
        for (int id : s.part) {
            part.add(user(store, id));
        }
        o.add("part", part);
        JsonArray knower = new JsonArray();
        for (int id : s.knower) {
            knower.add(user(store, id));
        }
        o.add("knower", knower);
        JsonArray files = new JsonArray();
        for (int fid : s.fileIds) {
            Store.StoredFile f = store.files.get(fid);
            int dot = f.name.lastIndexOf('.');
            JsonObject file = new JsonObject();
            file.addProperty("id", String.valueOf(f.id));
            file.addProperty("name", f.name);
            file.addProperty("filepath", server.getBaseUrl() + FeedApi.FILES + f.id + "/" + f.name);
            file.addProperty("filesize", f.content.length);
            file.addProperty("fileext", dot > 0 ? f.name.substring(dot + 1) : "");
            files.add(file);
        }
        JsonObject attachs = new JsonObject();
        attachs.add("file", files);
        o.add("attachs", attachs);
        return o;
    }
}
