// Stand-in for the app's own server: revoking IM messages, and the app notifications ("notify_app") pushed over IM.
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;

/**
 * App notifications: where the app's server tells a member of something over IM, here the
 * invitation of the schedule app (newSchedule/new invites its participants), a public-account
 * message from "notify_app" (PubAccountMessagePacket) whose content carries the ESN notice
 * (esnNotice.esndata: ESNSrcData, type_detail "schedule_invite", from_id the schedule), as
 * AppNotifyFragment and AppNotifyMessageRow read it; msgPending/getPendingScheduleInvite answers
 * the invitations' states (0 waiting, 1 accepted, 2 refused: the answers of
 * newSchedule/inviteSingle|inviteMulti) as YYEsnPendingResult reads them ({"data": {sid: state}}).
 * And IM REST ".../<user>/revoke/chat|groupchat/<to>/<pid>" (MessageRestHandler): the message is kept
 * as revoked (type 13, what the history then gives) and a "revoke" notice (UserOnlineDeliverPacket,
 * MucOnlineDeliverPacket in a group, from ".../<revoker>") reaches both sides' connections, which
 * DeliverHandler turns into the revoke row.
 * And the notice list (NoticeListActivity: notice/getNoticeListInQz, qzid, page, count): the notices
 * kept for the session's member of that company, newest first, as NoticeData reads each row (a JSON
 * array as the whole answer); TeamApi adds its team notices (group_join, ...) by {@link #notice}.
 * And a service account's chat history, ".../<user>/history/pubaccountchat/<account>" (ChatFragment's
 * first load, as history/chat for a person): the messages that the account has sent the user, those
 * of the seed's "pub_messages" (from the account's id, to a member) and the "notify_app" ones sent since; the
 * last of each account is its conversation in recent/digest ({@link #digest}).
 */
final class ImNotices {

    static final String P = ImServer.PROTOCOL;
    static final int CONTENT_REVOKE = 13;

    static final String NOTIFY_APP = "notify_app";
    static final String SCHEDULE_INVITE = "schedule_invite";
    /** The schedule app's id (seed "apps"): the notice's type, which files it under that app. */
    static final int SCHEDULE_APP = 25;

    /** Per store: "<schedule>_<member>" -> the member's answer to the invitation (1 accepted, 2 refused). */
    private static final Map<Store, Map<String, Integer>> ANSWERS = new WeakHashMap<Store, Map<String, Integer>>();
    /** Per store: member -> the messages service accounts have sent him, oldest first (history items, the account's id as sender). */
    private static final Map<Store, Map<Integer, List<JsonObject>>> PUB_HISTORY = new WeakHashMap<Store, Map<Integer, List<JsonObject>>>();
    /** Per store: member -> his notices of the notice list, oldest first. */
    private static final Map<Store, Map<Integer, List<JsonObject>>> NOTICES = new WeakHashMap<Store, Map<Integer, List<JsonObject>>>();

    private ImNotices() {
    }

    /** The schedule app's routes that make or answer invitations (after ScheduleApi, EsnServer). */
    static void register(final EsnServer server) {
        final Store store = server.getStore();
        synchronized (ImNotices.class) {
            ANSWERS.put(store, new java.util.HashMap<String, Integer>());
            PUB_HISTORY.put(store, new java.util.HashMap<Integer, List<JsonObject>>());
            NOTICES.put(store, new java.util.HashMap<Integer, List<JsonObject>>());
        }
        JsonObject seed = com.google.gson.JsonParser.parseString(Store.readSeed()).getAsJsonObject();
        for (JsonElement e : seed.has("pub_messages") ? seed.getAsJsonArray("pub_messages") : new JsonArray()) {
            JsonObject m = e.getAsJsonObject();
            JsonObject content = new JsonObject();
            content.addProperty("message", ImServer.text(m, "content"));
            sent(store, ImServer.text(m, "from"), m.get("to").getAsInt(), "seed" + ImServer.text(m, "id"), 2,
                    content.toString(), m.get("created").getAsLong());
        }
        server.route("notice/getNoticeListInQz", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Store.Member me = store.member(r.session.userId, r.getInt("qzid", r.session.qzId));
                JsonArray page = new JsonArray();
                synchronized (ImNotices.class) {
                    List<JsonObject> mine = me == null ? null : NOTICES.get(store).get(me.id);
                    int count = r.getInt("count", 30);
                    for (int i = (r.getInt("page", 1) - 1) * count; mine != null && i < mine.size() && page.size() < count; i++) {
                        page.add(mine.get(mine.size() - 1 - i));
                    }
                }
                return page;
            }
        });
        final EsnServer.Handler create = server.routed("newSchedule/new");
        server.route("newSchedule/new", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                boolean invites = r.getInt("scheduleId", 0) <= 0;
                JsonObject reply = create.handle(r).getAsJsonObject();
                if (invites && reply.has("data")) {
                    int sid = reply.getAsJsonObject("data").get("scheduleId").getAsInt();
                    for (int m : ScheduleApi.members(store, r.session.qzId, r.get("partIds", ""))) {
                        if (m != r.session.memberId) {
                            scheduleInvite(store, m, r.session.memberId, r.session.qzId, sid, r);
                        }
                    }
                }
                return reply;
            }
        });
        for (String route : new String[] {"newSchedule/inviteSingle", "newSchedule/inviteMulti"}) {
            final EsnServer.Handler answer = server.routed(route);
            server.route(route, new EsnServer.Handler() {
                @Override
                public JsonElement handle(Request r) {
                    JsonObject reply = answer.handle(r).getAsJsonObject();
                    if (reply.has("error_code") && reply.get("error_code").getAsInt() == 0) {
                        for (String id : r.get("scheduleIds", r.get("scheduleId", "")).split(",")) {
                            answers(store).put(id.trim() + "_" + r.session.memberId, r.getInt("type", 1) == 1 ? 1 : 2);
                        }
                    }
                    return reply;
                }
            });
        }
        server.route("msgPending/getPendingScheduleInvite", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject data = new JsonObject();
                for (String id : r.get("sidList", "").replace("[", "").replace("]", "").split(",")) {
                    if (id.trim().length() > 0) {
                        Integer state = answers(store).get(id.trim() + "_" + r.getInt("memberId", r.session.memberId));
                        data.addProperty(id.trim(), state == null ? 0 : state);
                    }
                }
                return Replies.ok(data);
            }
        });
    }

    /** A row of the member's notice list (NoticeData's keys). */
    static synchronized void notice(Store store, int member, JsonObject row) {
        List<JsonObject> mine = NOTICES.get(store).get(member);
        if (mine == null) {
            NOTICES.get(store).put(member, mine = new ArrayList<JsonObject>());
        }
        mine.add(row);
    }

    private static synchronized Map<String, Integer> answers(Store store) {
        return ANSWERS.get(store);
    }

    /** The invitation of a participant to the new schedule, from "notify_app" to his connections. */
    private static void scheduleInvite(Store store, int member, int author, int qzId, int sid, Request r) {
        JsonObject src = new JsonObject();
        src.addProperty("title", r.get("title", ""));
        src.addProperty("address", r.get("addr", ""));
        src.addProperty("starttime", r.get("start_time", ""));
        src.addProperty("endtime", r.get("end_time", ""));
        JsonObject data = new JsonObject();
        data.addProperty("authorid", author);
        data.addProperty("content", "invited you to the schedule " + r.get("title", ""));
        data.addProperty("title", r.get("title", ""));
        data.addProperty("highlight", r.get("title", ""));
        data.addProperty("type", SCHEDULE_APP);
        data.addProperty("type_detail", SCHEDULE_INVITE);
        data.addProperty("from_id", sid);
        data.addProperty("qz_id", qzId);
        data.addProperty("created", System.currentTimeMillis() / 1000);
        data.add("srcData", src);
        notifyApp(store, member, data);
    }

    /** A "notify_app" message with the notice's data, as the app's server pushes it. */
    static void notifyApp(Store store, int member, JsonObject esnData) {
        JsonObject notice = new JsonObject();
        notice.addProperty("displayText", ImServer.text(esnData, "content"));
        notice.addProperty("esndata", esnData.toString());
        JsonObject content = new JsonObject();
        content.addProperty("type", 2);
        content.addProperty("message", ImServer.text(esnData, "content"));
        content.add("esnNotice", notice);
        content.addProperty("extend", notice.toString()); // what ESNUIRouter hands a group notice's screen
        JsonObject body = new JsonObject();
        body.addProperty("id", "notify" + store.newId());
        body.addProperty("from", pubAccountJid(store, NOTIFY_APP, member));
        body.addProperty("to", String.valueOf(member));
        body.addProperty("contentType", 2);
        body.addProperty("content", content.toString());
        body.addProperty("dateline", System.currentTimeMillis());
        body.addProperty("sessionVersion", sent(store, NOTIFY_APP, member, ImServer.text(body, "id"), 2, content.toString(),
                body.get("dateline").getAsLong()));
        push(store, P + "message.PubAccountMessagePacket", body, member);
    }

    /** Keeps a message of the account to the member for their chat's history; its session version there. */
    private static synchronized long sent(Store store, String account, int member, String packetId, int contentType,
                                          String content, long ts) {
        List<JsonObject> mine = PUB_HISTORY.get(store).get(member);
        if (mine == null) {
            PUB_HISTORY.get(store).put(member, mine = new ArrayList<JsonObject>());
        }
        long version = history(store, member, account).size() + 1;
        JsonObject item = new JsonObject();
        item.addProperty("packetId", packetId);
        item.addProperty("sender", account);
        item.addProperty("receiver", String.valueOf(member));
        item.addProperty("content", content);
        item.addProperty("contentType", contentType);
        item.addProperty("sessionVersion", version);
        item.addProperty("version", version);
        item.addProperty("ts", ts);
        mine.add(item);
        return version;
    }

    /**
     * recent/digest (ImApi): an item for each account that has sent the member a message, its jid
     * "<account><idSuffix>@pubaccount" (JUMPHelper.isPubAccountJid) and its last message, if newer than ts.
     */
    static synchronized void digest(Store store, int member, String idSuffix, long ts, JsonArray list) {
        Map<String, JsonObject> last = new java.util.LinkedHashMap<String, JsonObject>();
        List<JsonObject> mine = PUB_HISTORY.get(store).get(member);
        for (JsonObject m : mine == null ? new ArrayList<JsonObject>() : mine) {
            last.put(ImServer.text(m, "sender").toLowerCase(), m);
        }
        for (JsonObject m : last.values()) {
            if (ts > 0 && m.get("ts").getAsLong() <= ts) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("jid", ImServer.text(m, "sender") + idSuffix + "@pubaccount");
            item.addProperty("lastMessage", m.toString());
            item.addProperty("sessionVersion", m.get("sessionVersion").getAsLong());
            item.addProperty("readedVersion", 0);
            item.addProperty("contactReadedVersion", 0);
            list.add(item);
        }
    }

    /** The messages of the account to the member, oldest first. */
    private static synchronized List<JsonObject> history(Store store, int member, String account) {
        List<JsonObject> chat = new ArrayList<JsonObject>();
        List<JsonObject> mine = PUB_HISTORY.get(store).get(member);
        for (JsonObject item : mine == null ? new ArrayList<JsonObject>() : mine) {
            if (account.equalsIgnoreCase(ImServer.text(item, "sender"))) {
                chat.add(item);
            }
        }
        return chat;
    }

    /** "notify_app" -> "notify_app.app.etp@pubaccount.im.example", in the app, company and server of the member's jid. */
    private static String pubAccountJid(Store store, String account, int member) {
        ImServer im = ImServer.of(store);
        String jid = im == null ? null : im.jidOf(member);
        if (jid == null || jid.indexOf('@') < 0) {
            return account;
        }
        String user = jid.substring(0, jid.indexOf('@'));
        String server = jid.substring(jid.indexOf('@') + 1).split("/")[0];
        return account + (user.indexOf('.') > 0 ? user.substring(user.indexOf('.')) : "") + "@pubaccount." + server;
    }

    static void push(Store store, String cls, JsonObject body, int member) {
        ImServer im = ImServer.of(store);
        if (im != null) {
            im.push(cls, body, member);
        }
    }

    /** The IM REST addresses of this file (ImApi), null for others. */
    static JsonElement rest(Store store, Store.Session session, String[] parts, Request r) {
        if (parts.length == 7 && "revoke".equals(parts[3])) {
            return revoke(store, session.memberId, parts[4], parts[5], parts[6], r);
        }
        if (parts.length == 6 && "history".equals(parts[3]) && "pubaccountchat".equals(parts[4])) {
            return ImGroups.page(history(store, session.memberId, parts[5]), r);
        }
        return null;
    }

    private static JsonElement revoke(Store store, int me, String type, String to, String pid, Request r) {
        JsonObject notice = new JsonObject();
        notice.addProperty("category", "revoke");
        JsonObject attributes = new JsonObject();
        attributes.addProperty("packetId", pid);
        notice.add("attributes", attributes);
        if ("groupchat".equals(type)) {
            Store.Group g = store.groups.get(to);
            if (g == null || !g.members.contains(me)) {
                return Replies.error(404, "no such group: " + to);
            }
            boolean noLimit = "true".equals(r.get("nolimit"));
            if (noLimit && g.owner != me) {
                return Replies.error(403, "only the owner revokes others' messages");
            }
            notice.addProperty("from", g.jid + "/" + (noLimit ? ImServer.bareId(r.get("sender")) : String.valueOf(me)));
            for (int m : g.members) {
                push(store, P + "support.MucOnlineDeliverPacket", notice, m);
            }
            return new JsonObject();
        }
        Store.Message revoked = null;
        synchronized (store) {
            for (Store.Message m : store.messages) {
                if (pid.equals(m.packetId) && m.fromMemberId == me && String.valueOf(m.toMemberId).equals(ImServer.bareId(to))) {
                    m.contentType = CONTENT_REVOKE;
                    revoked = m;
                }
            }
        }
        if (revoked == null) {
            return Replies.error(404, "no such message: " + pid);
        }
        notice.addProperty("from", "im/" + me);
        push(store, P + "support.UserOnlineDeliverPacket", notice, revoked.fromMemberId);
        push(store, P + "support.UserOnlineDeliverPacket", notice, revoked.toMemberId);
        return new JsonObject();
    }
}
