// Stand-in for the app's own server: face-to-face groups (面对面建群) over the IM long connection.
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * MUCFaceOperatePacket (ChatGroupHandler: cipher, operationType): "participation" (with longitude
 * and latitude) puts the user in the room of those who typed the same four digits within
 * {@link #NEARBY_METRES} of the room's first place, or opens one; the room's members answer as a
 * MUCFaceNotifyPacket (from the room's group jid, the operator, members as MucMemberItem) and reach
 * the others, whose screen lists them. "join" (to the room's jid) makes the room the user's chat
 * group, its first joiner the owner, and answers its details (MUCDetailInfoResultPacket, type join,
 * with the cipher), which the group's other members get too; "exit" takes the user out of the
 * room (a notify of type exit to him and the rest); a room nobody is left in is gone.
 */
final class ImFaceGroups {

    static final String OPERATE = ImServer.PROTOCOL + "muc.MUCFaceOperatePacket";
    static final String NOTIFY = ImServer.PROTOCOL + "muc.MUCFaceNotifyPacket";
    static final double NEARBY_METRES = 1000;

    /** Those who typed one cipher near one place: the group that joining makes. */
    static final class Room {
        String cipher;
        double latitude;
        double longitude;
        String id;
        String jid;
        final List<Integer> members = new ArrayList<Integer>();
    }

    private static final Map<Store, List<Room>> ROOMS = new WeakHashMap<Store, List<Room>>();

    private ImFaceGroups() {
    }

    private static synchronized List<Room> rooms(Store store) {
        List<Room> rooms = ROOMS.get(store);
        if (rooms == null) {
            rooms = new ArrayList<Room>();
            ROOMS.put(store, rooms);
        }
        return rooms;
    }

    /** A face-to-face packet of the user "jid"; false when the class is another. */
    static boolean packet(Store store, Store.Session session, String jid, String cls, String id, JsonObject frame,
                          AiApi.Sender out) {
        if (!OPERATE.equals(cls)) {
            return false;
        }
        JsonObject body = JsonParser.parseString(ImServer.text(frame, "body")).getAsJsonObject();
        String cipher = ImServer.text(body, "cipher");
        String type = ImServer.text(body, "operationType");
        int me = session.memberId;
        synchronized (store) {
            List<Room> rooms = rooms(store);
            Room room = null;
            if ("participation".equals(type)) {
                double latitude = body.get("latitude").getAsDouble();
                double longitude = body.get("longitude").getAsDouble();
                for (Room r : rooms) {
                    if (r.cipher.equals(cipher) && AttendanceApi.distance(r.latitude, r.longitude, latitude, longitude) <= NEARBY_METRES) {
                        room = r;
                    }
                }
                if (room == null) {
                    room = new Room();
                    room.cipher = cipher;
                    room.latitude = latitude;
                    room.longitude = longitude;
                    room.id = "face" + store.newId();
                    room.jid = ImServer.groupJid(jid, room.id);
                    rooms.add(room);
                }
                if (!room.members.contains(me)) {
                    room.members.add(me);
                }
                notify(store, room, "participation", jid, me, id, out);
                return true;
            }
            for (Room r : rooms) {
                if (r.cipher.equals(cipher) && r.id.equals(ImServer.bareId(ImServer.text(body, "to")))) {
                    room = r;
                }
            }
            if (room == null || !room.members.contains(me)) {
                out.send(ImGroups.error(id, 404, "no face-to-face group " + cipher + " here"));
                return true;
            }
            if ("join".equals(type)) {
                Store.Group g = store.groups.get(room.id);
                if (g == null) {
                    g = new Store.Group();
                    g.id = room.id;
                    g.jid = room.jid;
                    g.owner = me;
                    g.created = System.currentTimeMillis();
                    store.groups.put(g.id, g);
                }
                if (!g.members.contains(me)) {
                    g.members.add(me);
                }
                JsonObject detail = ImGroups.detail(store, g, "join", jid, true);
                detail.addProperty("cipher", cipher);
                out.send(ImGroups.frame("packet", id, ImGroups.DETAIL, detail));
                ImGroups.push(store, ImGroups.DETAIL, detail, g.members, me);
            } else {
                room.members.remove(Integer.valueOf(me));
                notify(store, room, "exit", jid, me, id, out);
                if (room.members.isEmpty()) {
                    rooms.remove(room);
                }
            }
        }
        return true;
    }

    /** The room's members as a MUCFaceNotifyPacket of the type, to the operator and the others. */
    private static void notify(Store store, Room room, String type, String operator, int me, String id, AiApi.Sender out) {
        JsonArray members = new JsonArray();
        for (int m : room.members) {
            Store.Member member = store.members.get(m);
            Store.Account a = member == null ? null : store.accounts.get(member.userId);
            JsonObject item = new JsonObject();
            item.addProperty("jid", String.valueOf(m));
            item.addProperty("name", a == null ? null : a.name);
            item.addProperty("photo", a == null ? null : a.avatar);
            members.add(item);
        }
        JsonObject n = new JsonObject();
        n.addProperty("from", room.jid);
        n.addProperty("cipher", room.cipher);
        n.addProperty("operationType", type);
        n.addProperty("operator", operator);
        n.add("members", members);
        out.send(ImGroups.frame("packet", id, NOTIFY, n));
        ImGroups.push(store, NOTIFY, n, room.members, me);
    }
}
