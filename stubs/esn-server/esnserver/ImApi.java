// Stand-in for the app's own server: the IM token and the IM's REST history of chat messages.
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.UUID;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;
import esnserver.Store.Message;
import esnserver.Store.Session;

/**
 * im/getImToken (CusTokenProvider reads YYToken {token, expiration}), im/getBindDgroup (the discussion
 * group of a business object: id, mQzId) and the IM REST addresses
 * under "/sysadmin/rest/<etp>/<app>/<user>/" that RestHandler calls with the IM token as
 * Authorization: history/chat/<id> (YYMessageHistroy), recent/digest (YYMessageDigest) and muc/list
 * (YYChatGroupList), chat/<id>/medias (ImMedias), task/url (TaskApi), clients (ImServer); version/servertime (no token); and
 * the IM file server under "/sysadmin/rest/resource/".
 */
final class ImApi {

    static final String REST = "/sysadmin/rest/";
    static final String ROUTE = "im-rest";
    static final long TOKEN_LIFE = 24L * 60 * 60 * 1000;

    private ImApi() {
    }

    static void register(EsnServer server) {
        final Store store = server.getStore();

        server.route("im/getImToken", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String token = "im" + UUID.randomUUID().toString().replace("-", "");
                // issued to the IM user that the app signs in as, the login's muid, also after a company switch
                // (which moves only the ESN session to the other company's member)
                Session im = new Session();
                im.token = r.session.token;
                im.userId = r.session.userId;
                im.memberId = r.session.muid;
                Store.Member member = store.members.get(im.memberId);
                im.qzId = member == null ? r.session.qzId : member.qzId;
                store.imTokens.put(token, im);
                JsonObject data = new JsonObject();
                data.addProperty("token", token);
                data.addProperty("expiration", String.valueOf(System.currentTimeMillis() + TOKEN_LIFE));
                return Replies.ok(data);
            }
        });

        // A business object's discussion group (BindDiscussionHandler, a web page's sendMessage): the one
        // bound to from_type/from_id, made in the asker's company on the first ask.
        final java.util.Map<String, JsonObject> bound = new java.util.HashMap<String, JsonObject>();
        server.route("im/getBindDgroup", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                if (r.get("from_type", "").length() == 0 || r.get("from_id", "").length() == 0) {
                    return Replies.error(1, "参数错误");
                }
                String key = r.get("from_type") + "_" + r.get("from_id");
                JsonObject group = bound.get(key);
                if (group == null) {
                    group = new JsonObject();
                    group.addProperty("id", bound.size() + 1);
                    group.addProperty("mQzId", r.session.qzId);
                    bound.put(key, group);
                }
                return Replies.ok(group);
            }
        });

        server.openRoute(ROUTE, new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String[] parts = r.path.substring(REST.length()).split("/");
                if (parts.length == 4 && "resource".equals(parts[0])) {
                    return resource(store, parts[3], r);
                }
                if (parts.length == 2 && "version".equals(parts[0]) && "servertime".equals(parts[1])) {
                    // ChatRestHandler.getServerDiffLoacalTime, asked without a token: the clock in ms, the body alone
                    r.rawReply = String.valueOf(System.currentTimeMillis()).getBytes(java.nio.charset.StandardCharsets.UTF_8);
                    return new JsonObject();
                }
                JsonElement profile = ImRoster.rest(store, parts, r);
                if (profile != null) return profile;
                JsonElement qrcode = ImGroups.qrcode(store, parts, r);
                if (qrcode != null) return qrcode;
                Session session = store.imTokens.get(r.headers.get("authorization"));
                // <etp>/<app>/<user>/<rest...>
                if (session == null || parts.length < 4 || !String.valueOf(session.memberId).equals(parts[2])) {
                    return Replies.error(4010, "authentication error");
                }
                if (parts.length == 6 && "history".equals(parts[3]) && "chat".equals(parts[4])) {
                    return history(store, session.memberId, ImServer.bareId(parts[5]), r);
                }
                if (parts.length == 5 && "recent".equals(parts[3]) && "digest".equals(parts[4])) {
                    return digest(store, session.memberId, "." + parts[1] + "." + parts[0], r);
                }
                if (parts.length == 5 && "muc".equals(parts[3]) && "list".equals(parts[4])) {
                    return groups(store, session.memberId, ContactsApi.parseLong(r.get("ts")));
                }
                JsonElement clients = ImServer.clients(store, session, parts, r);
                if (clients != null) return clients;
                JsonElement group = ImGroups.rest(store, session, parts, r);
                if (group != null) return group;
                JsonElement notice = ImNotices.rest(store, session, parts, r); if (notice != null) return notice;
                JsonElement medias = ImMedias.rest(store, session, parts, r);
                if (medias != null) return medias;
                JsonElement task = TaskApi.rest(server, session, parts, r);
                if (task != null) return task;
                JsonElement ai = AiApi.rest(store, session, parts, r);
                if (ai != null) return ai;
                return Replies.error(404, "not served by the stand-in: " + r.path);
            }
        });
    }

    /**
     * The IM file server, resource/<etp>/<app>/upload (MessageResUploadTask: multipart "file" and
     * the IM token as "token", answer {"attachId"}) and .../download?attachId= (the bytes; with the
     * IM token or, as JUMPHelper.getFullFilePath addresses a picture, without; "<id>.thumb.jpg" is
     * that picture).
     */
    static JsonElement resource(Store store, String action, Request r) {
        if ("download".equals(action)) {
            Store.StoredFile file = store.files.get((int) ContactsApi.parseLong(r.get("attachId", "").replace(".thumb.jpg", "")));
            if (file == null) {
                return Replies.error(404, "no such file");
            }
            r.rawReply = file.content;
            return new JsonObject();
        }
        Session session = store.imTokens.get(r.get("token"));
        if (session == null) {
            return Replies.error(4010, "authentication error");
        }
        if ("upload".equals(action)) {
            Store.StoredFile file = r.files.get("file");
            if (file == null) {
                return Replies.error(400, "no file");
            }
            file.id = store.newId();
            file.ownerMemberId = session.memberId;
            store.files.put(file.id, file);
            JsonObject o = new JsonObject();
            o.addProperty("attachId", String.valueOf(file.id));
            return o;
        }
        return Replies.error(404, "not served by the stand-in: " + r.path);
    }

    /**
     * YYChatGroupList: the user's groups made after ts as roomItems (with their members), the jids
     * of all his groups as roomNames, and the newest group's time as ts.
     */
    static JsonElement groups(Store store, int me, long ts) {
        JsonArray items = new JsonArray();
        JsonArray names = new JsonArray();
        long newest = ts;
        for (Store.Group g : store.groups.values()) {
            if (!g.members.contains(me)) {
                continue;
            }
            names.add(g.jid);
            if (g.created <= ts) {
                continue;
            }
            newest = Math.max(newest, g.created);
            JsonObject item = new JsonObject();
            item.addProperty("jid", g.jid);
            item.addProperty("name", g.name);
            item.addProperty("numberOfMembers", g.members.size());
            item.addProperty("maxUsers", 200);
            item.addProperty("ts", g.created);
            item.add("members", ImGroups.members(store, g, g.members));
            items.add(item);
        }
        JsonObject o = new JsonObject();
        o.add("roomItems", items);
        o.add("roomNames", names);
        o.addProperty("ts", newest);
        return o;
    }

    /**
     * YYMessageDigest: one item a conversation (with a person, a group or a service account) whose last
     * message is newer than ts (-1: all), with that message as lastMessage (a MessageHistoryItem in JSON)
     * and how far each side has read.
     */
    static JsonElement digest(Store store, int me, String idSuffix, Request r) {
        long ts = ContactsApi.parseLong(r.get("ts"));
        java.util.Map<Integer, Message> last = new java.util.LinkedHashMap<Integer, Message>();
        for (Message m : store.messages) {
            if (m.fromMemberId == me || m.toMemberId == me) {
                last.put(m.fromMemberId == me ? m.toMemberId : m.fromMemberId, m);
            }
        }
        JsonArray list = new JsonArray();
        long personal = 0;
        for (java.util.Map.Entry<Integer, Message> e : last.entrySet()) {
            Message m = e.getValue();
            personal += m.sessionVersion;
            if (ts > 0 && m.created <= ts) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("jid", e.getKey() + idSuffix);
            item.addProperty("lastMessage", historyItem(m).toString());
            item.addProperty("sessionVersion", m.sessionVersion);
            item.addProperty("readedVersion", store.readVersion(me, e.getKey()));
            item.addProperty("contactReadedVersion", store.readVersion(e.getKey(), me));
            list.add(item);
        }
        ImGroups.digest(store, me, ts, list);
        ImNotices.digest(store, me, idSuffix, ts, list);
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("personalVersion", personal);
        o.addProperty("ts", System.currentTimeMillis());
        return o;
    }

    static JsonObject historyItem(Message m) {
        JsonObject item = new JsonObject();
        item.addProperty("packetId", m.packetId);
        item.addProperty("sender", String.valueOf(m.fromMemberId));
        item.addProperty("receiver", String.valueOf(m.toMemberId));
        item.addProperty("content", m.content);
        item.addProperty("contentType", m.contentType);
        item.addProperty("sessionVersion", m.sessionVersion);
        item.addProperty("version", m.sessionVersion);
        item.addProperty("ts", m.created);
        return item;
    }

    /** YYMessageHistroy: the messages with sessionVersion in (startVersion, endVersion], paged. */
    static JsonElement history(Store store, int me, String other, Request r) {
        int otherId;
        try {
            otherId = Integer.parseInt(other);
        } catch (NumberFormatException e) {
            return Replies.error(404, "no such user: " + other);
        }
        long startVersion = ContactsApi.parseLong(r.get("startVersion"));
        long endVersion = ContactsApi.parseLong(r.get("endVersion"));
        int start = Math.max(0, r.getInt("start", 0));
        int size = r.getInt("size", 20);
        List<Message> all = store.conversation(me, otherId);
        JsonArray list = new JsonArray();
        int skipped = 0;
        for (Message m : all) {
            if (m.sessionVersion <= startVersion || (endVersion > 0 && m.sessionVersion > endVersion)) {
                continue;
            }
            if (skipped++ < start) {
                continue;
            }
            if (size > 0 && list.size() >= size) {
                break;
            }
            list.add(historyItem(m));
        }
        JsonObject o = new JsonObject();
        o.addProperty("contactReadVersion", store.readVersion(otherId, me));
        o.add("list", list);
        return o;
    }
}
