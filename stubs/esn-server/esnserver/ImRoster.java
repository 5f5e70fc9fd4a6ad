// Stand-in for the app's own server: the IM rosters (friends and friend requests) on the IM connection.
package esnserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Two-way friends kept in Store.rosters (owner -> other -> RosterItem as JSON: jid, name,
 * subscription, ask, recv). A subscribe presence asks (ask on the asker's item, recv on the
 * other's) and reaches the other member; subscribed makes both friends, unsubscribed drops the
 * request; a RosterPacket with subscription "remove" ends the friendship on both sides, any other
 * renames. Each change is pushed to both members as a RosterPacket; RosterItemsRequestPacket
 * answers the user's items. Also the user's IM profile with its silence mode and its muted and top
 * chats, and public accounts' information (rest).
 */
final class ImRoster {

    static final String PRESENCE_CLASS = ImServer.PROTOCOL + "presence.PresencePacket";
    static final String ROSTER_CLASS = ImServer.PROTOCOL + "IQ.roster.RosterPacket";
    static final String ITEMS_CLASS = ImServer.PROTOCOL + "IQ.items.request.RosterItemsRequestPacket";

    /** Sends a packet to the connections of a member other than the sender's. */
    interface Relay {
        void relay(String cls, JsonObject body, int toMember);
    }

    private ImRoster() {
    }

    /** Serves the packet when it is a roster packet; false otherwise. */
    static boolean packet(Store store, Store.Session session, String jid, String cls, String id, JsonObject frame,
                          AiApi.Sender out, Relay relay) {
        if (!PRESENCE_CLASS.equals(cls) && !ROSTER_CLASS.equals(cls) && !ITEMS_CLASS.equals(cls)) {
            return false;
        }
        JsonObject body = JsonParser.parseString(ImServer.text(frame, "body")).getAsJsonObject();
        int me = session.memberId;
        if (ITEMS_CLASS.equals(cls)) {
            JsonObject result = new JsonObject();
            result.addProperty("id", ImServer.text(body, "id"));
            JsonArray items = new JsonArray();
            synchronized (store) {
                for (JsonObject item : items(store, me).values()) {
                    items.add(item.deepCopy());
                }
            }
            result.add("items", items);
            out.send(frame("result", id, ITEMS_CLASS.replace("request.RosterItemsRequest", "result.RosterItemsResult"), result));
            return true;
        }
        JsonObject item = body.has("item") && body.get("item").isJsonObject() ? body.getAsJsonObject("item") : null;
        String other = ImServer.bareId(PRESENCE_CLASS.equals(cls) ? ImServer.text(body, "to") : item == null ? null : ImServer.text(item, "jid"));
        int o = other.matches("\\d{1,9}") ? Integer.parseInt(other) : -1;
        JsonObject mine;
        JsonObject theirs;
        synchronized (store) {
            if (o < 0 || o == me || !store.members.containsKey(o)) {
                out.send(error(id, 404, "no such user: " + other));
                return true;
            }
            mine = item(store, me, o, jid);
            theirs = item(store, o, me, jid);
            if (PRESENCE_CLASS.equals(cls)) {
                String type = ImServer.text(body, "type");
                boolean friends = "both".equals(ImServer.text(mine, "subscription"));
                if ("subscribe".equals(type) && !friends) {
                    mine.addProperty("ask", 1);
                    theirs.addProperty("recv", 1);
                } else if ("subscribed".equals(type) && mine.get("recv").getAsInt() == 1) {
                    for (JsonObject i : new JsonObject[]{mine, theirs}) {
                        i.addProperty("subscription", "both");
                        i.addProperty("ask", 0);
                        i.addProperty("recv", 0);
                    }
                } else if ("unsubscribed".equals(type) && !friends) {
                    items(store, me).remove(o);
                    items(store, o).remove(me);
                } else {
                    tidy(store, me, o);
                    return true;
                }
            } else if ("remove".equals(ImServer.text(item, "subscription"))) {
                items(store, me).remove(o);
                items(store, o).remove(me);
                mine.addProperty("subscription", "remove");
                theirs.addProperty("subscription", "remove");
            } else if (item.has("name")) {
                mine.addProperty("name", ImServer.text(item, "name"));
            }
            tidy(store, me, o);
        }
        if (PRESENCE_CLASS.equals(cls)) {
            body.addProperty("from", jid);
            relay.relay(cls, body, o);
            if ("subscribe".equals(ImServer.text(body, "type"))) {
                return true;
            }
        }
        // the change reaches both members' rosters (the request's own answer for a RosterPacket)
        out.send(frame("packet", ROSTER_CLASS.equals(cls) ? id : null, ROSTER_CLASS, push(mine)));
        relay.relay(ROSTER_CLASS, push(theirs), o);
        return true;
    }

    private static JsonObject push(JsonObject item) {
        JsonObject packet = new JsonObject();
        packet.add("item", item.deepCopy());
        return packet;
    }

    /**
     * The IM REST profile (under "/sysadmin/rest/<etp>/<app>/<user>/", the IM token as Authorization
     * or "token"): GET profile (YYUserProfile: the reminders on, silence mode as kept, the muted and
     * the stuck on top chats), POST / DELETE profile/silence, which turn silence mode on / off,
     * POST / DELETE profile/mute and profile/push, which add / remove a chat ("bareJID") of the muted
     * / stuck on top ones, GET pubaccount/<id>, and GET
     * pubaccount?key= (the public accounts whose name holds the key, any case).
     * Null for other addresses.
     */
    static JsonElement rest(Store store, String[] parts, EsnServer.Request r) {
        if (parts.length < 4 || !"profile".equals(parts[3]) && !(parts.length <= 5 && "pubaccount".equals(parts[3]))) {
            return null;
        }
        String token = r.headers.get("authorization") != null ? r.headers.get("authorization") : r.get("token");
        synchronized (store) {
            Store.Session session = store.imTokens.get(token);
            if (session == null || !String.valueOf(session.memberId).equals(parts[2])) {
                return EsnServer.Replies.error(4010, "authentication error");
            }
            if (parts.length == 5 && ("mute".equals(parts[4]) || "push".equals(parts[4]))) {
                if ("DELETE".equals(r.method)) {
                    items(store, session.memberId, parts[4]).remove(r.get("bareJID", ""));
                } else {
                    items(store, session.memberId, parts[4]).add(r.get("bareJID", ""));
                }
                return new JsonObject();
            }
            if (parts.length == 5 && "silence".equals(parts[4])) {
                if ("DELETE".equals(r.method)) {
                    store.silenced.remove(session.memberId);
                } else {
                    store.silenced.add(session.memberId);
                }
                return new JsonObject();
            }
            if ("pubaccount".equals(parts[3])) {
                return parts.length == 4 ? pubAccounts(r.get("key", "")) : pubAccount(parts[4]);
            }
            JsonObject profile = new JsonObject();
            for (String on : new String[]{"remind", "preview", "sound", "vibration"}) {
                profile.addProperty(on, true);
            }
            profile.addProperty("silenceModeSwitch", store.silenced.contains(session.memberId) ? "on" : "off");
            JsonObject o = new JsonObject();
            o.addProperty("noPushStatus", 0);
            o.add("profile", profile);
            o.add("muteItems", new Gson().toJsonTree(items(store, session.memberId, "mute")));
            o.add("stickItems", new Gson().toJsonTree(items(store, session.memberId, "push")));
            return o;
        }
    }

    /** The member's muted ("mute") or stuck on top ("push") chats, their bare JIDs. */
    private static Set<String> items(Store store, int memberId, String kind) {
        String key = memberId + "/" + kind;
        if (!store.profileItems.containsKey(key)) {
            store.profileItems.put(key, new LinkedHashSet<String>());
        }
        return store.profileItems.get(key);
    }

    /**
     * YYPubAccountInfo of a public account: the seed's "im_pub_accounts" (jid, name, type, group)
     * and the service accounts of "pub_accounts" (id, name; type 2 when broadcast).
     */
    private static JsonElement pubAccount(String id) {
        for (JsonObject data : pubAccounts()) {
            if (data.get("jid").getAsString().equals(id)) {
                JsonObject o = new JsonObject();
                o.add("data", data);
                return o;
            }
        }
        return EsnServer.Replies.error(404, "no such public account: " + id);
    }

    /** {"data": the public accounts whose name holds the key}. */
    private static JsonElement pubAccounts(String key) {
        JsonArray found = new JsonArray();
        for (JsonObject data : pubAccounts()) {
            if (data.get("name").getAsString().toLowerCase().contains(key.toLowerCase())) {
                found.add(data);
            }
        }
        JsonObject o = new JsonObject();
        o.add("data", found);
        return o;
    }

    private static java.util.List<JsonObject> pubAccounts() {
        java.util.List<JsonObject> accounts = new java.util.ArrayList<JsonObject>();
        JsonObject seed = JsonParser.parseString(Store.readSeed()).getAsJsonObject();
        for (String section : new String[]{"im_pub_accounts", "pub_accounts"}) {
            if (!seed.has(section)) {
                continue;
            }
            for (JsonElement e : seed.getAsJsonArray(section)) {
                JsonObject a = e.getAsJsonObject();
                JsonObject data = new JsonObject();
                data.addProperty("jid", a.has("jid") ? a.get("jid").getAsString() : a.get("id").getAsString());
                data.addProperty("name", a.get("name").getAsString());
                data.addProperty("type", a.has("type") ? a.get("type").getAsInt()
                        : a.has("broadcast") && a.get("broadcast").getAsBoolean() ? 2 : 1);
                data.addProperty("group", a.has("group") ? a.get("group").getAsString() : null);
                accounts.add(data);
            }
        }
        return accounts;
    }

    /** Whether the two members are friends (contacts/getMemberCard's is_friend). */
    static boolean friends(Store store, int a, int b) {
        Map<Integer, JsonObject> items = store.rosters.get(a);
        return items != null && items.get(b) != null && "both".equals(ImServer.text(items.get(b), "subscription"));
    }

    /** Items of the two that hold neither a friendship nor a request are dropped. */
    private static void tidy(Store store, int a, int b) {
        for (int[] pair : new int[][]{{a, b}, {b, a}}) {
            JsonObject i = items(store, pair[0]).get(pair[1]);
            if (i != null && "none".equals(ImServer.text(i, "subscription"))
                    && i.get("ask").getAsInt() == 0 && i.get("recv").getAsInt() == 0) {
                items(store, pair[0]).remove(pair[1]);
            }
        }
    }

    private static Map<Integer, JsonObject> items(Store store, int owner) {
        Map<Integer, JsonObject> items = store.rosters.get(owner);
        if (items == null) {
            items = new LinkedHashMap<Integer, JsonObject>();
            store.rosters.put(owner, items);
        }
        return items;
    }

    /** The owner's item for the other member, made (no subscription yet) when there is none. */
    private static JsonObject item(Store store, int owner, int other, String someJid) {
        JsonObject item = items(store, owner).get(other);
        if (item == null) {
            Store.Account a = store.accounts.get(store.members.get(other).userId);
            String bare = someJid.indexOf('/') >= 0 ? someJid.substring(0, someJid.indexOf('/')) : someJid;
            int at = bare.indexOf('@');
            String user = at >= 0 ? bare.substring(0, at) : bare;
            item = new JsonObject();
            item.addProperty("jid", other + (user.indexOf('.') > 0 ? user.substring(user.indexOf('.')) : "")
                    + (at >= 0 ? bare.substring(at) : ""));
            item.addProperty("name", a == null ? null : a.name);
            item.addProperty("subscription", "none");
            item.addProperty("ask", 0);
            item.addProperty("recv", 0);
            items(store, owner).put(other, item);
        }
        return item;
    }

    private static JsonObject frame(String type, String re, String cls, JsonObject body) {
        JsonObject o = new JsonObject();
        o.addProperty("t", type);
        if (re != null) {
            o.addProperty("re", re);
        }
        o.addProperty("cls", cls);
        o.addProperty("body", body.toString());
        return o;
    }

    private static JsonObject error(String re, int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("t", "error");
        o.addProperty("re", re);
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }
}
