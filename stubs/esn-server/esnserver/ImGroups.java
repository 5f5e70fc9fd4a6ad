// Stand-in for the app's own server: the IM's chat groups after their creation (members, name, roles, announcement, banned lists).
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import esnserver.EsnServer.Request;

/**
 * Group packets of the long connection (ImServer.packet hands them here) and the group REST
 * addresses ".../<user>/muc/<group>/<action>" (ImApi). A change is answered to the user and
 * reaches the members as the app's ChatGroupHandler reads it: a MUCDetailInfoResultPacket of the
 * change's type (with the group's whole state), a MUCOperateResultPacket to those the group is
 * gone for, a MUCRoleConversionResultPacket for owner and admins. Store.groups keeps the groups;
 * what Store.Group has no field for is kept here beside it.
 */
final class ImGroups {

    static final String P = ImServer.PROTOCOL;
    static final String DETAIL = P + "muc.MUCDetailInfoResultPacket";
    static final String REMOVED = P + "muc.MUCOperateResultPacket";
    static final String ROLES = P + "muc.MUCRoleConversionResultPacket";

    /** A group's admins, announcement, banned state and messages. */
    static final class Extra {
        final Set<Integer> admins = new LinkedHashSet<Integer>();
        String announcement;
        int announcer;
        long announced;
        boolean banned;
        boolean memberAtAll;
        /** The messages sent to the group (history items), and how far a member has read (a sender his own). */
        final List<JsonObject> history = new ArrayList<JsonObject>();
        final Map<Integer, Long> read = new java.util.HashMap<Integer, Long>();
        final Set<Integer> blackList = new LinkedHashSet<Integer>();
        final Set<Integer> whiteList = new LinkedHashSet<Integer>();
    }

    private static final Map<Store.Group, Extra> EXTRAS = new WeakHashMap<Store.Group, Extra>();

    private ImGroups() {
    }

    private static synchronized Extra extra(Store.Group g) {
        Extra x = EXTRAS.get(g);
        if (x == null) {
            x = new Extra();
            EXTRAS.put(g, x);
        }
        return x;
    }

    /** "2002" -> "2002.app.etp", in the app and company of the group's jid (as the app's JUMPHelper.getFullId). */
    private static String fullId(Store.Group g, int member) {
        int dot = g.jid.indexOf('.');
        int at = g.jid.indexOf('@');
        return member + (dot > 0 ? g.jid.substring(dot, at > dot ? at : g.jid.length()) : "");
    }

    private static int memberId(String jid) {
        String id = ImServer.bareId(jid);
        return id.matches("\\d{1,9}") ? Integer.parseInt(id) : -1;
    }

    /** The members with their names and roles (owner, admin, member), as MucMemberItem. */
    static JsonArray members(Store store, Store.Group g, Iterable<Integer> ids) {
        JsonArray members = new JsonArray();
        for (int m : ids) {
            Store.Member member = store.members.get(m);
            Store.Account a = member == null ? null : store.accounts.get(member.userId);
            JsonObject item = new JsonObject();
            item.addProperty("jid", String.valueOf(m));
            item.addProperty("name", a == null ? null : a.name);
            item.addProperty("affiliation", m == g.owner ? "owner" : extra(g).admins.contains(m) ? "admin" : "member");
            item.addProperty("joinDate", g.created);
            members.add(item);
        }
        return members;
    }

    /** Member items with "id" for "jid", as YYChatGroupMembers.Member reads them. */
    private static JsonArray ids(JsonArray members) {
        for (JsonElement e : members) {
            e.getAsJsonObject().add("id", e.getAsJsonObject().remove("jid"));
        }
        return members;
    }

    /** The group's state as a MUCDetailInfoResultPacket of the type, by the operator. */
    static JsonObject detail(Store store, Store.Group g, String type, String operator, boolean withMembers) {
        Extra x = extra(g);
        JsonObject d = new JsonObject();
        d.addProperty("from", g.jid);
        d.addProperty("type", type);
        d.addProperty("naturalLanguageName", g.name);
        d.addProperty("numberOfMembers", g.members.size());
        d.addProperty("maxUsers", 200);
        d.addProperty("ts", g.created);
        d.addProperty("creationdate", System.currentTimeMillis());
        d.addProperty("operator", operator);
        d.addProperty("banned", x.banned);
        d.addProperty("memberAtAll", x.memberAtAll);
        if (x.announcement != null) {
            JsonObject a = new JsonObject();
            a.addProperty("content", x.announcement);
            a.addProperty("creator", String.valueOf(x.announcer));
            a.addProperty("ts", x.announced);
            d.add("announcement", a);
        }
        if (withMembers) {
            d.add("members", members(store, g, g.members));
        }
        return d;
    }

    static JsonObject frame(String type, String re, String cls, JsonObject body) {
        JsonObject o = new JsonObject();
        o.addProperty("t", type);
        o.addProperty("re", re);
        if (cls != null) {
            o.addProperty("cls", cls);
            o.addProperty("body", body.toString());
        }
        return o;
    }

    static JsonObject error(String re, int code, String msg) {
        JsonObject o = frame("error", re, null, null);
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    /** To every connection of each member but "except" (-1: all). */
    static void push(Store store, String cls, JsonObject body, Iterable<Integer> members, int except) {
        ImServer im = ImServer.of(store);
        for (int m : members) {
            if (m != except && im != null) {
                im.push(cls, body, m);
            }
        }
    }

    /** Keeps a message relayed to the group (as ImServer sends it) for its history; the sender has read it. */
    static void record(Store store, Store.Group g, JsonObject message, int sender) {
        JsonObject item = new JsonObject();
        item.addProperty("packetId", ImServer.text(message, "id"));
        item.addProperty("mucid", g.jid);
        item.addProperty("sender", String.valueOf(sender));
        item.addProperty("receiver", g.jid);
        item.addProperty("content", ImServer.text(message, "content"));
        item.add("contentType", message.get("contentType"));
        item.add("sessionVersion", message.get("sessionVersion"));
        item.add("version", message.get("sessionVersion"));
        item.add("ts", message.get("dateline"));
        item.add("statRead", message.get("statRead"));
        item.add("statMem", message.get("statMem"));
        synchronized (store) {
            extra(g).history.add(item);
            extra(g).read.put(sender, message.get("sessionVersion").getAsLong());
        }
    }

    /** The members whose reading of a kept message counts: statRead 1 all but its sender, 2 the mentioned (statMem). */
    private static List<Integer> readers(Store.Group g, JsonObject item) {
        int statRead = item.has("statRead") && !item.get("statRead").isJsonNull() ? item.get("statRead").getAsInt() : 0;
        Set<Integer> mentioned = new LinkedHashSet<Integer>();
        if (item.has("statMem") && item.get("statMem").isJsonArray()) {
            for (JsonElement e : item.getAsJsonArray("statMem")) {
                mentioned.add(memberId(e.getAsString()));
            }
        }
        List<Integer> readers = new ArrayList<Integer>();
        for (int m : g.members) {
            if (statRead > 0 && m != memberId(ImServer.text(item, "sender")) && (statRead == 1 || mentioned.contains(m))) {
                readers.add(m);
            }
        }
        return readers;
    }

    /** Those of the readers who have (true) or have not read the message, by their read versions. */
    private static List<Integer> readers(Store.Group g, JsonObject item, boolean read) {
        List<Integer> out = new ArrayList<Integer>();
        Map<Integer, Long> versions = extra(g).read;
        for (int m : readers(g, item)) {
            if (read == (versions.containsKey(m) && versions.get(m) >= item.get("sessionVersion").getAsLong())) {
                out.add(m);
            }
        }
        return out;
    }

    /** A message's read count as YYMucMessageReadStateList's items and MucOnlineDeliverPacket carry it. */
    private static JsonObject readState(Store.Group g, JsonObject item) {
        JsonObject o = new JsonObject();
        o.addProperty("packetId", ImServer.text(item, "packetId"));
        o.add("statRead", item.get("statRead"));
        o.addProperty("readCount", readers(g, item, true).size());
        o.addProperty("occupantCount", readers(g, item).size());
        return o;
    }

    /**
     * A member's read receipt for a group (the chat opened up to its version); false when it is no
     * group of his. The senders of the messages he has newly read, and whose readers he counts
     * among, hear their new counts (MucOnlineDeliverPacket, category statRead).
     */
    static boolean read(Store store, int me, String to, long version) {
        Store.Group g = store.groups.get(ImServer.bareId(to));
        if (g == null || !g.members.contains(me)) {
            return false;
        }
        Extra x = extra(g);
        List<JsonObject> notices = new ArrayList<JsonObject>();
        List<Integer> senders = new ArrayList<Integer>();
        synchronized (store) {
            long before = x.read.containsKey(me) ? x.read.get(me) : 0L;
            x.read.put(me, Math.max(before, version));
            for (JsonObject item : x.history) {
                long v = item.get("sessionVersion").getAsLong();
                if (v > before && v <= version && readers(g, item).contains(me)) {
                    JsonObject notice = readState(g, item);
                    notice.addProperty("category", "statRead");
                    notice.addProperty("from", g.jid);
                    notice.addProperty("mucId", g.jid);
                    notices.add(notice);
                    senders.add(memberId(ImServer.text(item, "sender")));
                }
            }
        }
        for (int i = 0; i < notices.size(); i++) {
            push(store, P + "support.MucOnlineDeliverPacket", notices.get(i), java.util.Collections.singletonList(senders.get(i)), -1);
        }
        return true;
    }

    /** The user's groups whose last message is newer than ts (-1: all), as YYMessageDigest items. */
    static void digest(Store store, int me, long ts, JsonArray list) {
        for (Store.Group g : store.groups.values()) {
            Extra x = extra(g);
            if (!g.members.contains(me) || x.history.isEmpty()) {
                continue;
            }
            JsonObject last = x.history.get(x.history.size() - 1);
            if (ts > 0 && last.get("ts").getAsLong() <= ts) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("jid", g.jid);
            item.addProperty("lastMessage", last.toString());
            item.addProperty("sessionVersion", g.version);
            item.addProperty("readedVersion", x.read.containsKey(me) ? x.read.get(me) : 0L);
            item.addProperty("contactReadedVersion", 0);
            list.add(item);
        }
    }

    /**
     * A group packet of the user "jid" on his connection ("out"); false when the class is none.
     * Only members may act on a group; renaming and removing members need an admin, dismissing and
     * handing the group on its owner.
     */
    static boolean packet(Store store, Store.Session session, String jid, String cls, String id, JsonObject frame,
                          AiApi.Sender out) {
        String op = cls == null || !cls.startsWith(P) ? "" : cls.substring(cls.lastIndexOf('.') + 1);
        if (!op.equals("MUCMemberItemsRequestPacket") && !op.equals("MUCInfoModifyPacket") && !op.equals("MUCInviterPacket")
                && !op.equals("MUCKickOutMemberPacket") && !op.equals("MUCMemberExitPacket") && !op.equals("MUCDismissPacket")
                && !op.equals("MUCRoleConversionPacket")) {
            return false;
        }
        JsonObject body = JsonParser.parseString(ImServer.text(frame, "body")).getAsJsonObject();
        int me = session.memberId;
        synchronized (store) {
            Store.Group g = store.groups.get(ImServer.bareId(ImServer.text(body, "to")));
            if (g == null || !g.members.contains(me)) {
                out.send(error(id, 404, "no such group: " + ImServer.text(body, "to")));
                return true;
            }
            Extra x = extra(g);
            boolean admin = g.owner == me || x.admins.contains(me);
            List<Integer> others = new ArrayList<Integer>(g.members);
            others.remove(Integer.valueOf(me));
            if (op.equals("MUCMemberItemsRequestPacket")) {
                JsonObject items = new JsonObject();
                items.addProperty("id", ImServer.text(body, "id"));
                items.addProperty("from", g.jid);
                items.add("items", members(store, g, g.members));
                out.send(frame("result", id, P + "IQ.items.result.MUCMemberItemsResultPacket", items));
            } else if (op.equals("MUCInfoModifyPacket")) {
                if (!admin) {
                    out.send(error(id, 5003, "not an admin of " + g.id));
                    return true;
                }
                g.name = ImServer.text(body, "naturalLanguageName");
                JsonObject d = detail(store, g, "modify", jid, false);
                out.send(frame("packet", id, DETAIL, d));
                push(store, DETAIL, d, others, me);
            } else if (op.equals("MUCInviterPacket")) {
                JsonArray added = new JsonArray();
                if (body.has("invitees") && body.get("invitees").isJsonArray()) {
                    for (JsonElement e : body.getAsJsonArray("invitees")) {
                        int m = memberId(e.getAsString());
                        if (store.members.containsKey(m) && !g.members.contains(m)) {
                            g.members.add(m);
                            added.add(fullId(g, m));
                        }
                    }
                }
                JsonObject d = detail(store, g, "invite", jid, true);
                d.add("operhand", added);
                out.send(frame("packet", id, DETAIL, d));
                push(store, DETAIL, d, g.members, me);
            } else if (op.equals("MUCKickOutMemberPacket")) {
                int m = memberId(ImServer.text(body, "member"));
                if (!admin || m == g.owner || !g.members.contains(m)) {
                    out.send(error(id, 403, "can't remove " + m + " from " + g.id));
                    return true;
                }
                g.members.remove(Integer.valueOf(m));
                x.admins.remove(m);
                x.blackList.remove(m);
                x.whiteList.remove(m);
                JsonArray hands = new JsonArray();
                hands.add(fullId(g, m));
                JsonObject d = detail(store, g, "kickmember", jid, false);
                d.add("operhand", hands);
                out.send(frame("packet", id, DETAIL, d));
                push(store, DETAIL, d, g.members, me);
                JsonObject gone = new JsonObject();
                gone.addProperty("from", g.jid);
                gone.addProperty("operator", jid);
                gone.add("operhand", hands);
                push(store, REMOVED, gone, java.util.Collections.singletonList(m), -1);
            } else if (op.equals("MUCMemberExitPacket")) {
                g.members.remove(Integer.valueOf(me));
                x.admins.remove(me);
                if (g.members.isEmpty()) {
                    store.groups.remove(g.id);
                } else if (g.owner == me) {
                    g.owner = g.members.get(0);
                    x.admins.remove(g.owner);
                }
                out.send(frame("result", id, null, null));
                push(store, DETAIL, detail(store, g, "exit", jid, true), g.members, me);
            } else if (op.equals("MUCDismissPacket")) {
                if (g.owner != me) {
                    out.send(error(id, 403, "not the owner of " + g.id));
                    return true;
                }
                store.groups.remove(g.id);
                JsonObject gone = new JsonObject();
                gone.addProperty("from", g.jid);
                gone.addProperty("operator", jid);
                out.send(frame("packet", id, REMOVED, gone));
                push(store, REMOVED, gone, others, me);
            } else {
                int owner = memberId(ImServer.text(body, "newOwner"));
                if (g.owner != me || !g.members.contains(owner)) {
                    out.send(error(id, 403, "can't make " + owner + " the owner of " + g.id));
                    return true;
                }
                g.owner = owner;
                x.admins.remove(owner);
                JsonObject roles = new JsonObject();
                roles.addProperty("from", g.jid);
                roles.add("memberItems", members(store, g, java.util.Arrays.asList(owner, me)));
                out.send(frame("packet", id, ROLES, roles));
                push(store, ROLES, roles, others, me);
            }
        }
        return true;
    }

    /** The jid a member's connection signed in with, or his id alone when he is not online. */
    private static String jidOf(Store store, int member) {
        ImServer im = ImServer.of(store);
        String jid = im == null ? null : im.jidOf(member);
        return jid == null ? String.valueOf(member) : jid;
    }

    /**
     * A team's chat room (TeamApi), "group_<qz>_<gid>" in the app and server of its creator's jid;
     * its details (type create) reach the members as a new group's do.
     */
    static Store.Group openRoom(Store store, String id, String name, int owner, List<Integer> members) {
        String ownerJid = jidOf(store, owner);
        Store.Group g = new Store.Group();
        g.id = id;
        g.jid = ImServer.groupJid(ownerJid, id);
        g.name = name;
        g.owner = owner;
        g.created = System.currentTimeMillis();
        g.members.addAll(members);
        store.groups.put(g.id, g);
        push(store, DETAIL, detail(store, g, "create", ownerJid, true), g.members, -1);
        return g;
    }

    /**
     * A team room's name and members as the team's (TeamApi): a new name reaches the members (type
     * modify), members it gains get its details (type invite), members it loses the removal, and a new
     * owner the role change; with no members left it is gone.
     */
    static void teamChanged(Store store, Store.Group g, String name, List<Integer> members, int owner, int operator) {
        if (!name.equals(g.name)) {
            g.name = name;
            push(store, DETAIL, detail(store, g, "modify", jidOf(store, operator), false), g.members, -1);
        }
        List<Integer> gone = new ArrayList<Integer>(g.members);
        gone.removeAll(members);
        boolean added = !g.members.containsAll(members);
        g.members.clear();
        g.members.addAll(members);
        JsonObject removed = new JsonObject();
        removed.addProperty("from", g.jid);
        removed.addProperty("operator", jidOf(store, operator));
        push(store, REMOVED, removed, gone, -1);
        if (members.isEmpty()) {
            store.groups.remove(g.id);
            return;
        }
        if (owner != g.owner) {
            int before = g.owner;
            g.owner = owner;
            extra(g).admins.remove(owner);
            JsonObject roles = new JsonObject();
            roles.addProperty("from", g.jid);
            roles.add("memberItems", members(store, g, java.util.Arrays.asList(owner, before)));
            push(store, ROLES, roles, g.members, -1);
        }
        if (added || !gone.isEmpty()) {
            push(store, DETAIL, detail(store, g, added ? "invite" : "exit", jidOf(store, operator), true), g.members, -1);
        }
    }

    /** QR code ids handed out by qrcode/create, with the group each names. */
    private static final Map<Store, Map<String, String>> QR_CODES = new WeakHashMap<Store, Map<String, String>>();

    /**
     * The groups' QR codes (parts: etp, app, "qrcode", action; the IM token as "token"):
     * create?mucid= answers {mucqr_id} for a member of the group; info?mucqr_id= answers the
     * group as YYQrcodeInfo (name, members, whether the user is one). Null for other addresses.
     */
    static JsonElement qrcode(Store store, String[] parts, Request r) {
        if (parts.length != 4 || !"qrcode".equals(parts[2])) {
            return null;
        }
        Store.Session session = store.imTokens.get(r.get("token"));
        if (session == null) {
            return EsnServer.Replies.error(4010, "authentication error");
        }
        Map<String, String> codes;
        synchronized (ImGroups.class) {
            codes = QR_CODES.get(store);
            if (codes == null) {
                codes = new java.util.HashMap<String, String>();
                QR_CODES.put(store, codes);
            }
        }
        String groupId = "create".equals(parts[3]) ? ImServer.bareId(r.get("mucid")) : codes.get(r.get("mucqr_id"));
        Store.Group g = groupId == null ? null : store.groups.get(groupId);
        if (g == null || ("create".equals(parts[3]) && !g.members.contains(session.memberId))) {
            return EsnServer.Replies.error(404, "no such group: " + groupId);
        }
        JsonObject o = new JsonObject();
        if ("create".equals(parts[3])) {
            String id = "q" + store.newId();
            codes.put(id, g.id);
            o.addProperty("mucqr_id", id);
            return o;
        }
        o.addProperty("id", g.jid);
        o.addProperty("qrid", r.get("mucqr_id"));
        o.addProperty("name", g.name);
        o.addProperty("naturalLanguageName", g.name);
        o.addProperty("memberCount", g.members.size());
        o.addProperty("maxUsers", 200);
        o.addProperty("joined", g.members.contains(session.memberId));
        JsonArray items = new JsonArray();
        for (JsonElement e : members(store, g, g.members)) {
            JsonObject m = e.getAsJsonObject();
            m.add("id", m.remove("jid"));
            m.addProperty("owner", "owner".equals(ImServer.text(m, "affiliation")));
            items.add(m);
        }
        o.add("items", items);
        return o;
    }

    /** YYMessageHistroy of a group of the user: its messages with sessionVersion in (startVersion, endVersion], paged. */
    private static JsonElement history(Store store, int me, Store.Group g, Request r) {
        if (g == null || !g.members.contains(me)) {
            return EsnServer.Replies.error(404, "no such group");
        }
        return page(extra(g).history, r);
    }

    /** YYMessageHistroy of kept history items: those with sessionVersion in (startVersion, endVersion], paged (ImNotices too). */
    static JsonElement page(List<JsonObject> history, Request r) {
        long startVersion = ContactsApi.parseLong(r.get("startVersion"));
        long endVersion = ContactsApi.parseLong(r.get("endVersion"));
        int start = Math.max(0, r.getInt("start", 0));
        int size = r.getInt("size", 20);
        JsonArray list = new JsonArray();
        int skipped = 0;
        for (JsonObject m : history) {
            long version = m.get("sessionVersion").getAsLong();
            if (version <= startVersion || (endVersion > 0 && version > endVersion) || skipped++ < start) {
                continue;
            }
            if (size > 0 && list.size() >= size) {
                break;
            }
            list.add(m);
        }
        JsonObject o = new JsonObject();
        o.addProperty("contactReadVersion", 0);
        o.add("list", list);
        return o;
    }

    /**
     * muc/active (ChatGroupHandler.loadActiveChatGroups): {"rooms": {group id: the time of its last
     * message}} for each group of the user with messages; the app orders and marks its groups by it.
     */
    private static JsonElement active(Store store, int me) {
        JsonObject rooms = new JsonObject();
        synchronized (store) {
            for (Store.Group g : store.groups.values()) {
                List<JsonObject> history = extra(g).history;
                if (g.members.contains(me) && !history.isEmpty()) {
                    rooms.add(g.id, history.get(history.size() - 1).get("ts"));
                }
            }
        }
        JsonObject o = new JsonObject();
        o.add("rooms", rooms);
        return o;
    }

    /**
     * The group REST addresses (parts: etp, app, user, "muc", group, action...): members (GET,
     * YYChatGroupMembers), readstate and readstate/<pid> (GET), announcement (PUT {content}), banned (PUT {banned}), atall (PUT
     * {memberAtAll}), banned/blacklist and banned/whitelist (PUT {members, to: add.../remove...}),
     * admins and admins/remove (POST [ids]). Null for other addresses.
     */
    static JsonElement rest(Store store, Store.Session session, String[] parts, Request r) {
        if (parts.length == 6 && "history".equals(parts[3]) && "groupchat".equals(parts[4])) {
            return history(store, session.memberId, store.groups.get(parts[5]), r);
        }
        if (parts.length == 5 && "muc".equals(parts[3]) && "active".equals(parts[4])) {
            return active(store, session.memberId);
        }
        if (parts.length < 6 || !"muc".equals(parts[3])) {
            return null;
        }
        Store.Group g = store.groups.get(parts[4]);
        int me = session.memberId;
        if (g == null || !g.members.contains(me)) {
            return EsnServer.Replies.error(404, "no such group: " + parts[4]);
        }
        Extra x = extra(g);
        String action = parts[5] + (parts.length > 6 ? "/" + parts[6] : "");
        JsonElement body = r.body == null || r.body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(r.body);
        JsonObject in = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        String jid = fullId(g, me);
        String type;
        if ("members".equals(action)) {
            JsonObject o = new JsonObject();
            o.add("list", ids(members(store, g, g.members)));
            return o;
        } else if ("readstate".equals(parts[5])) {
            // readstate: the counts of the user's messages that count readers; readstate/<pid>: who has and hasn't read it
            JsonObject o = new JsonObject();
            JsonArray list = new JsonArray();
            synchronized (store) {
                for (JsonObject item : x.history) {
                    if (readers(g, item).isEmpty() || memberId(ImServer.text(item, "sender")) != me) {
                        continue;
                    }
                    if (parts.length == 6) {
                        list.add(readState(g, item));
                    } else if (parts[6].equals(ImServer.text(item, "packetId"))) {
                        o.add("read", ids(members(store, g, readers(g, item, true))));
                        o.add("unread", ids(members(store, g, readers(g, item, false))));
                        return o;
                    }
                }
            }
            if (parts.length > 6) {
                return EsnServer.Replies.error(404, "no such message: " + parts[6]);
            }
            o.add("list", list);
            return o;
        } else if (g.owner != me && !x.admins.contains(me)) {
            return EsnServer.Replies.error(403, "not an admin of " + g.id);
        } else if ("announcement".equals(action)) {
            String content = ImServer.text(in, "content");
            x.announcement = content == null || content.isEmpty() ? null : content;
            x.announcer = me;
            x.announced = System.currentTimeMillis();
            type = "announcement";
        } else if ("banned".equals(action)) {
            x.banned = in.has("banned") && in.get("banned").getAsBoolean();
            type = x.banned ? "enableMucBanned" : "disableMucBanned";
        } else if ("atall".equals(action)) {
            x.memberAtAll = in.has("memberAtAll") && in.get("memberAtAll").getAsBoolean();
            type = x.memberAtAll ? "enableMemberAtAll" : "disableMemberAtAll";
        } else if ("banned/blacklist".equals(action) || "banned/whitelist".equals(action)) {
            type = ImServer.text(in, "to");
            Set<Integer> list = action.endsWith("blacklist") ? x.blackList : x.whiteList;
            if (type == null || !type.matches("(add|remove)" + (action.endsWith("blacklist") ? "BlackList" : "WhiteList"))) {
                return EsnServer.Replies.error(400, "no such operation: " + type);
            }
            for (JsonElement e : in.has("members") ? in.getAsJsonArray("members") : new JsonArray()) {
                int m = memberId(e.getAsString());
                if (type.startsWith("add") && g.members.contains(m) && m != g.owner) {
                    list.add(m);
                } else if (type.startsWith("remove")) {
                    list.remove(m);
                }
            }
        } else if ("admins".equals(action) || "admins/remove".equals(action)) {
            if (g.owner != me || !body.isJsonArray()) {
                return EsnServer.Replies.error(403, "not the owner of " + g.id);
            }
            List<Integer> changed = new ArrayList<Integer>();
            for (JsonElement e : body.getAsJsonArray()) {
                int m = memberId(e.getAsString());
                if (g.members.contains(m) && m != g.owner) {
                    if (action.equals("admins")) {
                        x.admins.add(m);
                    } else {
                        x.admins.remove(m);
                    }
                    changed.add(m);
                }
            }
            JsonObject roles = new JsonObject();
            roles.addProperty("from", g.jid);
            roles.add("memberItems", members(store, g, changed));
            push(store, ROLES, roles, g.members, -1);
            return new JsonObject();
        } else {
            return EsnServer.Replies.error(404, "not served by the stand-in: muc/" + action);
        }
        JsonObject d = detail(store, g, type, jid, false);
        JsonArray black = new JsonArray();
        for (int m : x.blackList) {
            black.add(fullId(g, m));
        }
        JsonArray white = new JsonArray();
        for (int m : x.whiteList) {
            white.add(fullId(g, m));
        }
        d.add("blackList", black);
        d.add("whiteList", white);
        push(store, DETAIL, d, g.members, -1);
        return new JsonObject();
    }
}
