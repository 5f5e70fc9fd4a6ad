// Stand-in for the app's own server: its state (accounts, companies, members, posts, messages, files).
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Everything the server knows, kept in memory. It starts from the seed file esn-seed.json (a
 * class-path resource, or stubs/esn-server/esn-seed.json) and changes only through requests.
 */
public final class Store {

    public static final String SEED = "esn-seed.json";

    public static final class Account {
        public int userId;
        public String login;
        public String mobile;
        public String email;
        public String password;
        public String name;
        public String avatar;
        public int defaultQzId;
        /** The NC sign-in that the login answer carries (seed "nc", NCUserInfo's JSON names); null: none. */
        public JsonObject nc;
    }

    public static final class Company {
        public int id;
        public String name;
        public String shortName;
        public int instanceId;
        public String tenantId;
        /** An outer space (qz_state "1") rather than the members' own company. */
        public boolean outer;
        /** Members may invite face to face with the company's code (seed "qz_qc_show", SessionApi's qzQcShow). */
        public boolean qcShow;
        /** Last day of a trial company (seed "trial_end", yyyy-MM-dd); null: not a trial. */
        public java.util.Date trialEnd;
        /** The company pays for its edition (SessionApi's qz/getMemberPaidStatus); no payment is made here, only a test's own call sets it. */
        public boolean paid;
        /** The company sorts its feed into categories (FeedTypeApi: it has some in the seed's "feed_types"). */
        public boolean feedType;

        /** Days from today to the trial's end (negative once it is over); null: not a trial. */
        public Integer trialDaysLeft() {
            if (trialEnd == null) {
                return null;
            }
            long day = 24L * 60 * 60 * 1000;
            return Integer.valueOf((int) Math.floor((trialEnd.getTime() + day - System.currentTimeMillis()) / (double) day));
        }
    }

    public static final class Dept {
        public int id;
        public int qzId;
        public int parentId;
        public String name;
    }

    public static final class Member {
        public int id;
        public int userId;
        public int qzId;
        public int deptId;
        public String duty;
        public boolean admin;
        public String jobNumber;
        public long updateTime;
        /** Signs in with his face where the attendance shift asks for it (seed "sign_face": 1). */
        public boolean signFace;
    }

    public static final class Group {
        public String id;
        /** The group's jid as its members' apps name it. */
        public String jid;
        public String name;
        public int owner;
        /** Member ids, the owner first. */
        public final List<Integer> members = new ArrayList<Integer>();
        public long created;
        /** Messages sent to the group so far (the last one's session version). */
        public long version;
    }

    public static final class Session {
        public String token;
        public int userId;
        public int qzId;
        public int memberId;
        /** The login's muid, which the app keeps through a company switch and signs in to the IM as (im/getImToken). */
        public int muid;
    }

    public static final class Post {
        public int id;
        public int qzId;
        public int memberId;
        public String content;
        public long created;
        /** The key the post was sent with (PostFeedOrMemailJob's "ukey"), given back with it. */
        public String ukey;
        public final List<Reply> replies = new ArrayList<Reply>();
        public final Set<Integer> likes = new LinkedHashSet<Integer>();
        public final List<Integer> fileIds = new ArrayList<Integer>();
        /** The feeds it is pinned in (aggregation/setTop's topicId, 0: the company's) and the order of pinning. */
        public final Map<Integer, Integer> tops = new LinkedHashMap<Integer, Integer>();
    }

    public static final class Reply {
        public int id;
        public int memberId;
        /** The reply this one answers (0: the post itself). */
        public int replyTo;
        public String content;
        public long created;
    }

    /** One chat message: content is the packet's content as the client sent it. */
    public static final class Message {
        public long id;
        public String packetId;
        public int qzId;
        public int fromMemberId;
        public int toMemberId;
        public int contentType;
        public String content;
        public long created;
        public long sessionVersion;
    }

    public static final class StoredFile {
        public int id;
        public int ownerMemberId;
        public final String name;
        public final byte[] content;

        public StoredFile(String name, byte[] content) {
            this.name = name;
            this.content = content;
        }
    }

    public final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
    public final Map<Integer, Company> companies = new LinkedHashMap<Integer, Company>();
    public final Map<Integer, Dept> depts = new LinkedHashMap<Integer, Dept>();
    public final Map<Integer, Member> members = new LinkedHashMap<Integer, Member>();
    public final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
    /**
     * Verification codes "sent" by SMS or mail (no gateway here: printed on stderr), by sessid: {address, code};
     * and the codes of the call recharge's pictures, by uuid: {member id, code}.
     */
    public final Map<String, String[]> verifyCodes = new LinkedHashMap<String, String[]>();
    /** IM tokens (im/getImToken) and the session each was issued to, as it was then (its ESN token names the session now). */
    public final Map<String, Session> imTokens = new LinkedHashMap<String, Session>();
    /** Out-of-office sign records of the attendance service (AttendanceApi), by the user's uid, oldest first. */
    public final Map<String, List<JsonObject>> signRecords = new LinkedHashMap<String, List<JsonObject>>();
    /** Recorded faces of the face service (FaceApi), by user id: the picture's thumbnail. */
    public final Map<String, int[]> faces = new LinkedHashMap<String, int[]>();
    /** Attendance fill-in requests (补考勤) by attendance uid (AttendanceApi UpdateDayPatch). */
    public final Map<String, List<JsonObject>> signPatches = new LinkedHashMap<String, List<JsonObject>>();
    public final Map<Integer, Post> posts = new LinkedHashMap<Integer, Post>();
    public final List<Message> messages = new ArrayList<Message>();
    /** IM chat groups (ImServer), by group id. */
    public final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    /** How far each member has read each chat: "reader/other" -> session version (ImServer, ImApi). */
    public final Map<String, Long> readVersions = new LinkedHashMap<String, Long>();
    /** IM rosters (ImRoster): owner member -> other member -> roster item (jid, name, subscription, ask, recv). */
    public final Map<Integer, Map<Integer, JsonObject>> rosters = new LinkedHashMap<Integer, Map<Integer, JsonObject>>();
    /** Members whose IM silence mode is on (ImRoster.rest). */
    public final Set<Integer> silenced = new LinkedHashSet<Integer>();
    /** Each member's muted and stuck on top IM chats, by "member/mute" and "member/push" (ImRoster.rest). */
    public final Map<String, Set<String>> profileItems = new LinkedHashMap<String, Set<String>>();
    public final Map<Integer, StoredFile> files = new LinkedHashMap<Integer, StoredFile>();
    /** The red packet server's wallets and packets (RedPacketApi). */
    RedPacketApi.State redPackets = new RedPacketApi.State();
    /** The days' steps that the step counter uploaded (SportsApi), by member id: day (seconds of its start) -> steps. */
    public final Map<Integer, Map<Long, Integer>> steps = new LinkedHashMap<Integer, Map<Long, Integer>>();
    private int nextId = 100000;

    public synchronized int newId() {
        return ++nextId;
    }

    public long readVersion(int reader, int other) {
        Long v = readVersions.get(reader + "/" + other);
        return v == null ? 0 : v;
    }

    /** The reader has read the chat with the other member up to the version (it never goes back). */
    public void read(int reader, int other, long version) {
        if (version > readVersion(reader, other)) {
            readVersions.put(reader + "/" + other, version);
        }
    }

    /** The chat messages between two members, oldest first. */
    public List<Message> conversation(int memberA, int memberB) {
        List<Message> list = new ArrayList<Message>();
        for (Message m : messages) {
            if ((m.fromMemberId == memberA && m.toMemberId == memberB)
                    || (m.fromMemberId == memberB && m.toMemberId == memberA)) {
                list.add(m);
            }
        }
        return list;
    }

    // ---- queries ----

    public Account accountByLogin(String login) {
        if (login == null) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (login.equalsIgnoreCase(a.login) || login.equals(a.mobile) || login.equalsIgnoreCase(a.email)) {
                return a;
            }
        }
        return null;
    }

    /** The companies the user belongs to, in seed order. */
    public List<Member> membershipsOf(int userId) {
        List<Member> list = new ArrayList<Member>();
        for (Member m : members.values()) {
            if (m.userId == userId) {
                list.add(m);
            }
        }
        return list;
    }

    public Member member(int userId, int qzId) {
        for (Member m : members.values()) {
            if (m.userId == userId && m.qzId == qzId) {
                return m;
            }
        }
        return null;
    }

    public List<Member> membersOf(int qzId) {
        List<Member> list = new ArrayList<Member>();
        for (Member m : members.values()) {
            if (m.qzId == qzId) {
                list.add(m);
            }
        }
        return list;
    }

    public Session session(String token) {
        return token == null ? null : sessions.get(token);
    }

    public synchronized Session openSession(Account account, Member member) {
        Session s = new Session();
        s.token = UUID.randomUUID().toString().replace("-", "");
        s.userId = account.userId;
        s.qzId = member == null ? 0 : member.qzId;
        s.memberId = member == null ? 0 : member.id;
        s.muid = member == null ? account.userId : member.id;
        sessions.put(s.token, s);
        return s;
    }

    // ---- seed ----

    public static Store fromSeed() {
        return fromJson(readSeed());
    }

    static String readSeed() {
        try {
            InputStream in = Store.class.getClassLoader().getResourceAsStream(SEED);
            if (in == null) {
                File f = new File("stubs/esn-server/" + SEED);
                if (!f.exists()) {
                    throw new IllegalStateException("seed file " + SEED + " is neither on the class path nor in stubs/esn-server");
                }
                in = new FileInputStream(f);
            }
            try {
                return new String(EsnServer.readAll(in), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Store fromJson(String json) {
        JsonObject seed = JsonParser.parseString(json).getAsJsonObject();
        Store s = new Store();
        for (JsonElement e : array(seed, "companies")) {
            JsonObject o = e.getAsJsonObject();
            Company c = new Company();
            c.id = o.get("id").getAsInt();
            c.name = str(o, "name");
            c.shortName = o.has("short_name") ? str(o, "short_name") : c.name;
            c.instanceId = o.has("instance_id") ? o.get("instance_id").getAsInt() : c.id;
            c.tenantId = o.has("tenant_id") ? str(o, "tenant_id") : "t" + c.id;
            c.outer = o.has("outer") && o.get("outer").getAsBoolean();
            c.qcShow = o.has("qz_qc_show") && o.get("qz_qc_show").getAsInt() == 1;
            if (o.has("trial_end")) {
                try {
                    c.trialEnd = new java.text.SimpleDateFormat("yyyy-MM-dd").parse(str(o, "trial_end"));
                } catch (java.text.ParseException bad) {
                    throw new IllegalStateException("trial_end of company " + c.id, bad);
                }
            }
            s.companies.put(c.id, c);
        }
        for (JsonElement e : array(seed, "depts")) {
            JsonObject o = e.getAsJsonObject();
            Dept d = new Dept();
            d.id = o.get("id").getAsInt();
            d.qzId = o.get("qz_id").getAsInt();
            d.parentId = o.has("parent_id") ? o.get("parent_id").getAsInt() : 0;
            d.name = str(o, "name");
            s.depts.put(d.id, d);
        }
        for (JsonElement e : array(seed, "accounts")) {
            JsonObject o = e.getAsJsonObject();
            Account a = new Account();
            a.userId = o.get("user_id").getAsInt();
            a.login = str(o, "login");
            a.mobile = o.has("mobile") ? str(o, "mobile") : a.login;
            a.email = str(o, "email");
            a.password = str(o, "password");
            a.name = str(o, "name");
            a.avatar = str(o, "avatar");
            a.defaultQzId = o.has("default_qz_id") ? o.get("default_qz_id").getAsInt() : 0;
            a.nc = o.has("nc") ? o.getAsJsonObject("nc") : null;
            s.accounts.put(a.userId, a);
        }
        for (JsonElement e : array(seed, "members")) {
            JsonObject o = e.getAsJsonObject();
            Member m = new Member();
            m.id = o.get("id").getAsInt();
            m.userId = o.get("user_id").getAsInt();
            m.qzId = o.get("qz_id").getAsInt();
            m.deptId = o.has("dept_id") ? o.get("dept_id").getAsInt() : 0;
            m.duty = str(o, "duty");
            m.admin = o.has("is_admin") && o.get("is_admin").getAsInt() == 1;
            m.jobNumber = str(o, "job_number");
            m.updateTime = o.has("updatetime") ? o.get("updatetime").getAsLong() : 0L;
            m.signFace = o.has("sign_face") && o.get("sign_face").getAsInt() == 1;
            s.members.put(m.id, m);
        }
        for (JsonElement e : array(seed, "posts")) {
            JsonObject o = e.getAsJsonObject();
            Post p = new Post();
            p.id = o.get("id").getAsInt();
            p.memberId = o.get("member_id").getAsInt();
            Member author = s.members.get(p.memberId);
            p.qzId = author == null ? 0 : author.qzId;
            p.content = str(o, "content");
            p.created = o.get("created").getAsLong();
            s.posts.put(p.id, p);
        }
        for (JsonElement e : array(seed, "messages")) {
            JsonObject o = e.getAsJsonObject();
            Message m = new Message();
            m.id = o.get("id").getAsLong();
            m.fromMemberId = o.get("from").getAsInt();
            m.toMemberId = o.get("to").getAsInt();
            Member from = s.members.get(m.fromMemberId);
            m.qzId = from == null ? 0 : from.qzId;
            m.packetId = "seed" + m.id;
            m.contentType = 2; // text
            JsonObject content = new JsonObject();
            content.addProperty("message", str(o, "content"));
            m.content = content.toString();
            m.created = o.get("created").getAsLong();
            m.sessionVersion = s.conversation(m.fromMemberId, m.toMemberId).size() + 1;
            s.messages.add(m);
            s.read(m.fromMemberId, m.toMemberId, m.sessionVersion);
        }
        s.redPackets = RedPacketApi.stateFromSeed(seed.has("redpacket") ? seed.getAsJsonObject("redpacket") : null);
        return s;
    }

    private static JsonArray array(JsonObject o, String name) {
        return o.has(name) ? o.getAsJsonArray(name) : new JsonArray();
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }
}
