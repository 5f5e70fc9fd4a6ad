// Stand-in for the app's own server: the conference call app (talk/*). No telephone network stands behind it:
// a call is a session whose members stay "calling" until it is closed.
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;
import esnserver.Store.Account;
import esnserver.Store.Member;

/**
 * Seed "talk": minutes per member ("accounts") and call coupons ("coupons"); minutes only go down.
 * TalkUserInfoActivity: talk/getAccountInfo (TalkAccountInfo); TalkCallActivity: talk/call (qz_id,
 * members[member id]=phone, phones[name]=phone; data.session_id, callerphone, id, info),
 * talk/recall (talk_id), talk/getTalkLog (session_id; TalkLogRecord), talk/addTalkUsers,
 * talk/deleteTalkUsers (tel[]; the caller's own number ends the call), talk/closeTalk (the minutes
 * used are charged); TalkActivity: talk/getTalkRecord (max_id; List<TalkRecord>, newest first);
 * TalkRecordInfoActivity: talk/getTalkRecordInfo (talk_id; TalkRecordInfo: the sessions of that
 * talk), talk/deleteTalkRecord (id); TalkCouponActivity: talk/getQuanByMid (List<TalkCoupon>);
 * TalkRestActivity: talk/getTalkDetailByMid (List<TalkBalance>: minutes used per call);
 * TalkRechargeFragment: talk/getVerifyCode (uuid) draws a code kept for that uuid; talk/checkCardNum refuses a
 * wrong code (400001) and is otherwise a payment: no card is ever valid here (400000).
 */
final class TalkApi {

    static final int ERROR_NO_MINUTES = 27001;
    static final int ERROR_NO_TALK = 27002;

    static final class Session {
        int id;
        String sessionId;
        int talkId;
        int qzId;
        int callerId;
        long created;
        long closed;
        /** name -> phone, and the member id (0: an outside number) of each phone. */
        final Map<String, String> linkers = new LinkedHashMap<String, String>();
        final Map<String, Integer> memberIds = new LinkedHashMap<String, Integer>();
    }

    private TalkApi() {
    }

    static void register(EsnServer server) {
        final Store store = server.getStore();
        JsonObject seed = JsonParser.parseString(Store.readSeed()).getAsJsonObject();
        JsonObject talk = seed.has("talk") ? seed.getAsJsonObject("talk") : new JsonObject();
        final Map<Integer, Integer> minutes = new LinkedHashMap<Integer, Integer>();
        final Map<Integer, Integer> used = new LinkedHashMap<Integer, Integer>();
        for (JsonElement e : talk.has("accounts") ? talk.getAsJsonArray("accounts") : new JsonArray()) {
            minutes.put(e.getAsJsonObject().get("member_id").getAsInt(), e.getAsJsonObject().get("minutes").getAsInt());
        }
        final JsonArray coupons = talk.has("coupons") ? talk.getAsJsonArray("coupons") : new JsonArray();
        final Map<String, Session> sessions = new LinkedHashMap<String, Session>();

        server.route("talk/getAccountInfo", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int me = r.session.memberId;
                int cards = 0;
                for (JsonElement c : coupons) {
                    if (c.getAsJsonObject().get("member_id").getAsInt() == me && c.getAsJsonObject().get("status").getAsInt() == 0) {
                        cards++;
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("cards", String.valueOf(cards));
                o.addProperty("cardUnit", "张");
                o.addProperty("restTime", rest(minutes, me));
                o.addProperty("unit", "分钟");
                o.addProperty("totalTime", rest(minutes, me) + (used.containsKey(me) ? used.get(me) : 0));
                o.addProperty("usedTime", used.containsKey(me) ? used.get(me) : 0);
                return Replies.ok(o);
            }
        });

        class Call implements EsnServer.Handler {
            final boolean again;

            Call(boolean again) {
                this.again = again;
            }

            @Override
            public JsonElement handle(Request r) {
                Member me = store.member(r.session.userId, r.getInt("qz_id", r.session.qzId));
                if (me == null) {
                    return Replies.error(SessionApi.ERROR_NOT_MEMBER, "未加入该企业");
                }
                if (rest(minutes, me.id) <= 0) {
                    return Replies.error(ERROR_NO_MINUTES, "通话时长不足，请充值");
                }
                Session s = new Session();
                s.id = store.newId();
                s.sessionId = "talk" + s.id;
                s.qzId = me.qzId;
                s.callerId = me.id;
                s.created = System.currentTimeMillis() / 1000L;
                Account a = store.accounts.get(me.userId);
                s.linkers.put(a.name, a.mobile);
                s.memberIds.put(a.mobile, me.id);
                if (again) {
                    Session old = byTalk(sessions, r.getInt("talk_id", -1), me.id);
                    if (old == null) {
                        return Replies.error(ERROR_NO_TALK, "通话记录不存在");
                    }
                    s.talkId = old.talkId;
                    s.linkers.putAll(old.linkers);
                    s.memberIds.putAll(old.memberIds);
                } else {
                    s.talkId = s.id;
                    add(store, s, r);
                }
                if (s.linkers.size() < 2) {
                    return Replies.error(40001, "请选择通话成员");
                }
                sessions.put(s.sessionId, s);
                JsonObject data = new JsonObject();
                data.addProperty("session_id", s.sessionId);
                data.addProperty("callerphone", a.mobile);
                data.addProperty("id", "");
                data.addProperty("info", "");
                return Replies.ok(data);
            }
        }
        server.route("talk/call", new Call(false));
        server.route("talk/recall", new Call(true));

        server.route("talk/addTalkUsers", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Session s = open(sessions, r);
                if (s == null) {
                    return Replies.error(ERROR_NO_TALK, "通话已结束");
                }
                add(store, s, r);
                JsonObject data = new JsonObject();
                data.addProperty("id", "");
                data.addProperty("info", "");
                return Replies.ok(data);
            }
        });

        server.route("talk/deleteTalkUsers", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Session s = open(sessions, r);
                if (s == null) {
                    return Replies.error(ERROR_NO_TALK, "通话已结束");
                }
                String tel = r.get("tel[]", "");
                if (Integer.valueOf(s.callerId).equals(s.memberIds.get(tel))) {
                    close(s, minutes, used);
                } else {
                    s.linkers.values().remove(tel);
                }
                return Replies.ok(null);
            }
        });

        server.route("talk/closeTalk", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Session s = open(sessions, r);
                if (s == null) {
                    return Replies.error(ERROR_NO_TALK, "通话已结束");
                }
                close(s, minutes, used);
                return Replies.ok(null);
            }
        });

        server.route("talk/getTalkLog", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Session s = sessions.get(r.get("session_id", ""));
                if (s == null || s.callerId != r.session.memberId) {
                    return Replies.error(ERROR_NO_TALK, "通话不存在");
                }
                JsonObject o = new JsonObject();
                o.addProperty("talkStatus", s.closed > 0 ? 1 : 0);
                o.add("linker", linkers(store, s));
                o.add("record", new JsonArray());
                return Replies.ok(o);
            }
        });

        server.route("talk/getTalkRecord", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                long maxId = ContactsApi.parseLong(r.get("max_id"));
                maxId = maxId <= 0 ? Long.MAX_VALUE : maxId;
                List<Session> mine = new ArrayList<Session>(sessions.values());
                JsonArray list = new JsonArray();
                for (int i = mine.size() - 1; i >= 0 && list.size() < 20; i--) {
                    Session s = mine.get(i);
                    if (s.callerId == r.session.memberId && s.id < maxId) {
                        list.add(record(store, s));
                    }
                }
                return Replies.ok(list);
            }
        });

        server.route("talk/getTalkRecordInfo", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Session last = byTalk(sessions, r.getInt("talk_id", -1), r.session.memberId);
                if (last == null) {
                    return Replies.error(ERROR_NO_TALK, "通话记录不存在");
                }
                JsonArray log = new JsonArray();
                for (Session s : sessions.values()) {
                    if (s.talkId == last.talkId) {
                        log.add(record(store, s));
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(last.talkId));
                o.add("linker", linkers(store, last));
                o.add("log", log);
                return Replies.ok(o);
            }
        });

        server.route("talk/deleteTalkRecord", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                for (Session s : new ArrayList<Session>(sessions.values())) {
                    if (s.id == r.getInt("id", -1) && s.callerId == r.session.memberId) {
                        sessions.remove(s.sessionId);
                        return Replies.ok(null);
                    }
                }
                return Replies.error(ERROR_NO_TALK, "通话记录不存在");
            }
        });

        server.route("talk/getQuanByMid", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int count = Math.max(1, r.getInt("count", 10));
                int from = (Math.max(1, r.getInt("page", 1)) - 1) * count;
                JsonArray page = new JsonArray();
                int n = 0;
                for (JsonElement c : coupons) {
                    if (c.getAsJsonObject().get("member_id").getAsInt() == r.session.memberId && n++ >= from && page.size() < count) {
                        JsonObject o = c.getAsJsonObject().deepCopy();
                        o.remove("member_id");
                        page.add(o);
                    }
                }
                return Replies.ok(page);
            }
        });

        server.route("talk/getTalkDetailByMid", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int count = Math.max(1, r.getInt("count", 10));
                int from = (Math.max(1, r.getInt("page", 1)) - 1) * count;
                List<Session> mine = new ArrayList<Session>(sessions.values());
                JsonArray page = new JsonArray();
                int n = 0;
                for (int i = mine.size() - 1; i >= 0; i--) {
                    Session s = mine.get(i);
                    if (s.callerId == r.session.memberId && s.closed > 0 && n++ >= from && page.size() < count) {
                        JsonObject o = new JsonObject();
                        o.addProperty("type", 1);
                        o.addProperty("typeName", "通话");
                        o.addProperty("time", s.closed);
                        o.addProperty("minute", "-" + charged(s));
                        page.add(o);
                    }
                }
                return Replies.ok(page);
            }
        });

        // TalkRechargeFragment: the picture of a code kept for the form's uuid (each uuid once).
        server.route("talk/getVerifyCode", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String code = String.valueOf(1000 + new java.util.Random().nextInt(9000));
                store.verifyCodes.put(r.get("uuid", ""), new String[] {String.valueOf(r.session.memberId), code});
                r.rawReply = codePicture(code);
                return new JsonObject();
            }
        });

        server.route("talk/checkCardNum", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String[] shown = store.verifyCodes.remove(r.get("uuid", ""));
                if (shown == null || !shown[0].equals(String.valueOf(r.session.memberId))
                        || !shown[1].equals(r.get("verifyCode", "").trim())) {
                    return Replies.error(400001, "图形验证码错误");
                }
                return Replies.error(400000, "充值卡号或密码错误");
            }
        });
    }

    /** The segments (bits a..g: top, upper right, lower right, bottom, lower left, upper left, middle) of 0..9. */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    /** A PNG of the digits drawn as seven-segment figures (no font needed), dark on light. */
    static byte[] codePicture(String digits) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(24 * digits.length() + 8, 40,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(0xEEF2F7));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(new java.awt.Color(0x1A237E));
        for (int i = 0; i < digits.length(); i++) {
            int on = SEGMENTS[digits.charAt(i) - '0'];
            int x = 8 + 24 * i;
            int[][] bars = {{x, 6, 14, 3}, {x + 12, 6, 3, 14}, {x + 12, 20, 3, 14}, {x, 31, 14, 3},
                    {x, 20, 3, 14}, {x, 6, 3, 14}, {x, 19, 14, 3}};
            for (int s = 0; s < 7; s++) {
                if ((on & (1 << s)) != 0) {
                    g.fillRect(bars[s][0], bars[s][1], bars[s][2], bars[s][3]);
                }
            }
        }
        g.dispose();
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int rest(Map<Integer, Integer> minutes, int memberId) {
        return minutes.containsKey(memberId) ? minutes.get(memberId) : 0;
    }

    /** Whole minutes of a closed call, at least one. */
    private static int charged(Session s) {
        return (int) Math.max(1, (s.closed - s.created + 59) / 60);
    }

    private static void close(Session s, Map<Integer, Integer> minutes, Map<Integer, Integer> used) {
        s.closed = System.currentTimeMillis() / 1000L;
        minutes.put(s.callerId, Math.max(0, rest(minutes, s.callerId) - charged(s)));
        used.put(s.callerId, (used.containsKey(s.callerId) ? used.get(s.callerId) : 0) + charged(s));
    }

    /** The caller's running session of param session_id. */
    private static Session open(Map<String, Session> sessions, Request r) {
        Session s = sessions.get(r.get("session_id", ""));
        return s == null || s.closed > 0 || s.callerId != r.session.memberId ? null : s;
    }

    /** The newest session of a talk that the member called. */
    private static Session byTalk(Map<String, Session> sessions, int talkId, int callerId) {
        Session found = null;
        for (Session s : sessions.values()) {
            if (s.talkId == talkId && s.callerId == callerId) {
                found = s;
            }
        }
        return found;
    }

    /** members[member id]=phone (members of the company) and phones[name]=phone. */
    private static void add(Store store, Session s, Request r) {
        for (Map.Entry<String, String> p : r.params.entrySet()) {
            String key = p.getKey();
            if (key.startsWith("members[") && key.endsWith("]")) {
                Member m = store.members.get((int) ContactsApi.parseLong(key.substring(8, key.length() - 1)));
                if (m != null && m.qzId == s.qzId) {
                    s.linkers.put(store.accounts.get(m.userId).name, p.getValue());
                    s.memberIds.put(p.getValue(), m.id);
                }
            } else if (key.startsWith("phones[") && key.endsWith("]") && p.getValue().length() > 0) {
                s.linkers.put(key.substring(7, key.length() - 1), p.getValue());
                s.memberIds.put(p.getValue(), 0);
            }
        }
    }

    /** TalkMember's JSON names; type 0: being called (no telephone network answers here). */
    private static JsonArray linkers(Store store, Session s) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> l : s.linkers.entrySet()) {
            int memberId = s.memberIds.containsKey(l.getValue()) ? s.memberIds.get(l.getValue()) : 0;
            JsonObject o = new JsonObject();
            o.addProperty("id", memberId);
            o.addProperty("member_id", memberId);
            o.addProperty("name", l.getKey());
            o.addProperty("tel", l.getValue());
            o.addProperty("avatar", memberId == 0 ? "" : store.accounts.get(store.members.get(memberId).userId).avatar);
            o.addProperty("is_caller", memberId == s.callerId ? 1 : 0);
            o.addProperty("member_type", memberId == 0 ? 1 : 0);
            o.addProperty("in_qz", memberId == 0 ? 0 : 1);
            o.addProperty("type", s.closed > 0 ? 2 : 0);
            list.add(o);
        }
        return list;
    }

    /** TalkRecord's JSON names; members: the called ones (the caller is the user). */
    private static JsonObject record(Store store, Session s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("sessionId", s.sessionId);
        o.addProperty("talkId", String.valueOf(s.talkId));
        o.addProperty("memberCount", s.linkers.size() - 1);
        o.addProperty("caller", true);
        o.addProperty("created", s.created);
        o.addProperty("totalTime", s.closed > 0 ? s.closed - s.created : 0);
        o.addProperty("telValue", String.join(",", s.linkers.values()));
        JsonArray called = new JsonArray();
        for (JsonElement m : linkers(store, s)) {
            if (m.getAsJsonObject().get("is_caller").getAsInt() == 0) {
                called.add(m);
            }
        }
        o.add("members", called);
        return o;
    }
}
