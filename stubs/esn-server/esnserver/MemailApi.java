// Stand-in for the app's own server: micro-mail (message/*): write, send, boxes, read, folders, log, reminders.
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;
import esnserver.Store.Account;
import esnserver.Store.Member;

/**
 * Mails between members of one company (crossSpaceId, else the session's). Boxes of
 * message/getmessagetlistbypage "type": 0 inbox, 1 unread, 2 sent, 3 drafts, 4 deleted; "folderId"
 * lists a member's own folder instead. Pages go newest first by updatetime (epoch seconds, as
 * MemailBoxActivity multiplies by 1000), below "maxTime", "counts" rows. removemessage moves a mail
 * to the member's deleted box, recovermessage takes it back, deletemessage drops it for him;
 * cancle (sender) withdraws it from its receivers. messageinfo (Memail) marks it read for a
 * receiver; a mail the member can't see answers 24408 (ViewMemailActivity then closes).
 */
final class MemailApi {

    private static final int GONE = 24408;

    private MemailApi() {
    }

    static final class Mail {
        int id;
        int qzId;
        int sender;
        String title;
        String content;
        long created;
        long updated;
        boolean cancelled;
        final List<Integer> receivers = new ArrayList<Integer>();
        final Set<Integer> read = new LinkedHashSet<Integer>();
        /** member -> "trash" (deleted box) or "gone" (deleted for good). */
        final Map<Integer, String> state = new HashMap<Integer, String>();
        final Map<Integer, Integer> dirs = new HashMap<Integer, Integer>();
        final Set<Integer> quiet = new LinkedHashSet<Integer>();
        final List<JsonObject> logs = new ArrayList<JsonObject>();
    }

    static void register(final EsnServer server) {
        final Store store = server.getStore();
        final Map<Integer, Mail> mails = new LinkedHashMap<Integer, Mail>();
        /** member -> folders {id, name} in the member's order. */
        final Map<Integer, List<JsonObject>> folders = new HashMap<Integer, List<JsonObject>>();

        server.route("message/addmessage", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Mail m = new Mail();
                m.id = store.newId();
                m.qzId = qz(r);
                m.sender = r.session.memberId;
                m.created = now();
                String error = fill(store, m, r);
                if (error != null) {
                    return Replies.error(40001, error);
                }
                mails.put(m.id, m);
                log(store, m, r.session.memberId, "发送了微邮");
                return Replies.ok(mail(store, m, r.session.memberId));
            }
        });

        server.route("message/editmessage", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Mail m = mails.get(r.getInt("id", 0));
                if (m == null || m.sender != r.session.memberId || m.cancelled) {
                    return Replies.error(GONE, "微邮不存在");
                }
                String error = fill(store, m, r);
                if (error != null) {
                    return Replies.error(40001, error);
                }
                log(store, m, r.session.memberId, "编辑了微邮");
                return Replies.ok(mail(store, m, r.session.memberId));
            }
        });

        server.route("message/foldernum", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int me = r.session.memberId;
                int qz = qz(r);
                JsonObject o = new JsonObject();
                o.addProperty("receiveNum", box(mails, qz, me, 0, 0).size());
                o.addProperty("noreadNum", box(mails, qz, me, 1, 0).size());
                o.addProperty("draftNum", box(mails, qz, me, 3, 0).size());
                o.addProperty("sendNum", box(mails, qz, me, 2, 0).size());
                o.addProperty("deleteNum", box(mails, qz, me, 4, 0).size());
                return Replies.ok(o);
            }
        });

        server.route("message/getmessagetlistbypage", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int me = r.session.memberId;
                long maxTime = Long.parseLong(r.get("maxTime", String.valueOf(Integer.MAX_VALUE)));
                int counts = Math.max(1, r.getInt("counts", 30));
                String search = r.get("search", "");
                JsonArray page = new JsonArray();
                for (Mail m : box(mails, qz(r), me, r.getInt("type", 0), r.getInt("folderId", 0))) {
                    if (m.updated < maxTime && page.size() < counts
                            && (search.length() == 0 || m.title.contains(search) || m.content.contains(search))) {
                        page.add(mail(store, m, me));
                    }
                }
                return Replies.ok(page);
            }
        });

        server.route("message/messageinfo", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Mail m = visible(mails, r, r.getInt("id", 0));
                if (m == null) {
                    return Replies.error(GONE, "该微邮已被删除");
                }
                if (m.receivers.contains(r.session.memberId) && m.read.add(r.session.memberId)) {
                    log(store, m, r.session.memberId, "阅读了微邮");
                }
                return Replies.ok(mail(store, m, r.session.memberId));
            }
        });

        server.route("message/readmessage", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                boolean read = r.getInt("mark", 1) != 0;
                for (Mail m : listed(mails, r, r.get("ids", ""))) {
                    if (read) {
                        m.read.add(r.session.memberId);
                    } else {
                        m.read.remove(r.session.memberId);
                    }
                }
                return Replies.ok(null);
            }
        });

        EsnServer.Handler remove = new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String state = r.path.contains("removemessage") ? "trash" : "gone";
                for (Mail m : listed(mails, r, r.get("ids", ""))) {
                    m.state.put(r.session.memberId, state);
                }
                return Replies.ok(null);
            }
        };
        server.route("message/removemessage", remove);
        server.route("message/deletemessage", remove);

        server.route("message/recovermessage", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                for (Mail m : listed(mails, r, r.get("ids", ""))) {
                    if ("trash".equals(m.state.get(r.session.memberId))) {
                        m.state.remove(r.session.memberId);
                    }
                }
                return Replies.ok(null);
            }
        });

        server.route("message/cancle", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                for (Mail m : listed(mails, r, r.get("ids", ""))) {
                    if (m.sender != r.session.memberId) {
                        return Replies.error(40003, "只有发件人可以撤回");
                    }
                    m.cancelled = true;
                    log(store, m, r.session.memberId, "撤回了微邮");
                }
                return Replies.ok(null);
            }
        });

        server.route("message/log", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Mail m = visible(mails, r, r.getInt("email_id", 0));
                if (m == null) {
                    return Replies.error(GONE, "该微邮已被删除");
                }
                int size = Math.max(1, r.getInt("count", 20));
                int from = (Math.max(1, r.getInt("page", 1)) - 1) * size;
                JsonArray page = new JsonArray();
                for (int i = m.logs.size() - 1 - from; i >= 0 && page.size() < size; i--) {
                    page.add(m.logs.get(i));
                }
                return Replies.ok(page);
            }
        });

        server.route("message/remindmessage", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Mail m = visible(mails, r, r.getInt("id", 0));
                if (m == null) {
                    return Replies.error(GONE, "该微邮已被删除");
                }
                log(store, m, r.session.memberId, "设置了提醒 " + r.get("note", ""));
                return Replies.ok(null);
            }
        });

        server.route("message/isDisturbState", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                for (Mail m : listed(mails, r, r.get("id", ""))) {
                    if ("1".equals(r.get("disturbstates"))) {
                        m.quiet.add(r.session.memberId);
                    } else {
                        m.quiet.remove(r.session.memberId);
                    }
                }
                return Replies.ok(null);
            }
        });

        server.route("message/getReplyList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject o = new JsonObject();
                o.add("replies", new JsonArray());
                o.addProperty("totalCount", 0);
                o.addProperty("hasMore", 0);
                return Replies.ok(o);
            }
        });

        server.route("message/getDirList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonArray list = new JsonArray();
                for (JsonObject dir : dirsOf(folders, r.session.memberId)) {
                    list.add(dir.deepCopy());
                }
                return Replies.ok(list);
            }
        });

        server.route("message/createDir", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String name = r.get("name", "").trim();
                List<JsonObject> dirs = dirsOf(folders, r.session.memberId);
                if (name.length() == 0 || dir(dirs, name) != null) {
                    return Replies.error(40002, name.length() == 0 ? "请输入文件夹名称" : "文件夹已存在");
                }
                JsonObject dir = new JsonObject();
                dir.addProperty("id", store.newId());
                dir.addProperty("name", name);
                dirs.add(dir);
                return Replies.ok(dir.deepCopy());
            }
        });

        server.route("message/renameDir", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                List<JsonObject> dirs = dirsOf(folders, r.session.memberId);
                JsonObject dir = dir(dirs, r.getInt("dir_id", 0));
                String name = r.get("dir_name", "").trim();
                if (dir == null || name.length() == 0 || dir(dirs, name) != null) {
                    return Replies.error(40002, "无法重命名文件夹");
                }
                dir.addProperty("name", name);
                return Replies.ok(null);
            }
        });

        server.route("message/delDir", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int id = r.getInt("dir_id", 0);
                List<JsonObject> dirs = dirsOf(folders, r.session.memberId);
                if (!dirs.remove(dir(dirs, id))) {
                    return Replies.error(40004, "文件夹不存在");
                }
                for (Mail m : mails.values()) {
                    if (Integer.valueOf(id).equals(m.dirs.get(r.session.memberId))) {
                        m.dirs.remove(r.session.memberId);
                    }
                }
                return Replies.ok(null);
            }
        });

        server.route("message/reorderDir", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                List<JsonObject> dirs = dirsOf(folders, r.session.memberId);
                List<JsonObject> ordered = new ArrayList<JsonObject>();
                for (String id : r.get("ids_str", "").split(",")) {
                    JsonObject dir = id.trim().length() == 0 ? null : dir(dirs, Integer.parseInt(id.trim()));
                    if (dir != null && !ordered.contains(dir)) {
                        ordered.add(dir);
                    }
                }
                for (JsonObject dir : dirs) {
                    if (!ordered.contains(dir)) {
                        ordered.add(dir);
                    }
                }
                dirs.clear();
                dirs.addAll(ordered);
                return Replies.ok(null);
            }
        });

        server.route("message/moveToDir", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int dirId = r.getInt("dir_id", 0);
                if (dirId != 0 && dir(dirsOf(folders, r.session.memberId), dirId) == null) {
                    return Replies.error(40004, "文件夹不存在");
                }
                Mail last = null;
                for (Mail m : listed(mails, r, r.get("ids", ""))) {
                    if (dirId == 0) {
                        m.dirs.remove(r.session.memberId);
                    } else {
                        m.dirs.put(r.session.memberId, dirId);
                    }
                    last = m;
                }
                return Replies.ok(last == null ? null : mail(store, last, r.session.memberId));
            }
        });
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static int qz(Request r) {
        return r.getInt("crossSpaceId", r.session.qzId);
    }

    /** Title, content and receivers (comma member ids of the mail's company) of a new or edited mail. */
    private static String fill(Store store, Mail m, Request r) {
        String content = r.get("content", "").trim();
        List<Integer> receivers = new ArrayList<Integer>();
        for (String id : r.get("receivers", "").split(",")) {
            if (id.trim().length() == 0) {
                continue;
            }
            Member member = store.members.get(Integer.parseInt(id.trim()));
            if (member == null || member.qzId != m.qzId) {
                return "收件人不在本空间";
            }
            if (!receivers.contains(member.id)) {
                receivers.add(member.id);
            }
        }
        if (content.length() == 0 || receivers.isEmpty()) {
            return content.length() == 0 ? "请输入内容" : "请选择收件人";
        }
        m.title = r.get("title", "").trim();
        m.content = content;
        m.receivers.clear();
        m.receivers.addAll(receivers);
        m.updated = now();
        return null;
    }

    /** The mails of one box (or folder) of a member, newest first. */
    private static List<Mail> box(Map<Integer, Mail> mails, int qz, int me, int type, int folderId) {
        List<Mail> out = new ArrayList<Mail>();
        for (Mail m : mails.values()) {
            String state = m.state.get(me);
            boolean mine = m.sender == me;
            boolean received = m.receivers.contains(me) && !m.cancelled;
            boolean in;
            if (m.qzId != qz || "gone".equals(state) || !(mine || received)) {
                in = false;
            } else if (folderId != 0) {
                in = state == null && Integer.valueOf(folderId).equals(m.dirs.get(me));
            } else if (type == 4) {
                in = "trash".equals(state);
            } else if (state != null) {
                in = false;
            } else if (type == 0) {
                in = received;
            } else if (type == 1) {
                in = received && !m.read.contains(me);
            } else if (type == 2) {
                in = mine;
            } else {
                in = false;
            }
            if (in) {
                out.add(0, m);
            }
        }
        java.util.Collections.sort(out, new java.util.Comparator<Mail>() {
            @Override
            public int compare(Mail a, Mail b) {
                return a.updated != b.updated ? Long.compare(b.updated, a.updated) : b.id - a.id;
            }
        });
        return out;
    }

    private static Mail visible(Map<Integer, Mail> mails, Request r, int id) {
        Mail m = mails.get(id);
        int me = r.session.memberId;
        if (m == null || "gone".equals(m.state.get(me))
                || !(m.sender == me || (m.receivers.contains(me) && !m.cancelled))) {
            return null;
        }
        return m;
    }

    private static List<Mail> listed(Map<Integer, Mail> mails, Request r, String ids) {
        List<Mail> out = new ArrayList<Mail>();
        for (String id : ids.split(",")) {
            Mail m = id.trim().length() == 0 ? null : visible(mails, r, Integer.parseInt(id.trim()));
            if (m != null) {
                out.add(m);
            }
        }
        return out;
    }

    private static void log(Store store, Mail m, int memberId, String what) {
        Account a = account(store, memberId);
        JsonObject o = new JsonObject();
        o.addProperty("avatar", a == null ? "" : a.avatar);
        o.addProperty("user_name", a == null ? "" : a.name);
        o.addProperty("time", String.valueOf(System.currentTimeMillis()));
        o.addProperty("content", what);
        m.logs.add(o);
    }

    private static Account account(Store store, int memberId) {
        Member member = store.members.get(memberId);
        return member == null ? null : store.accounts.get(member.userId);
    }

    private static List<JsonObject> dirsOf(Map<Integer, List<JsonObject>> folders, int memberId) {
        List<JsonObject> dirs = folders.get(memberId);
        if (dirs == null) {
            dirs = new ArrayList<JsonObject>();
            folders.put(memberId, dirs);
        }
        return dirs;
    }

    private static JsonObject dir(List<JsonObject> dirs, Object idOrName) {
        for (JsonObject dir : dirs) {
            if (idOrName instanceof Integer ? dir.get("id").getAsInt() == (Integer) idOrName
                    : dir.get("name").getAsString().equals(idOrName)) {
                return dir;
            }
        }
        return null;
    }

    /** Memail's JSON names, as the member sees the mail. */
    private static JsonObject mail(Store store, Mail m, int me) {
        Account from = account(store, m.sender);
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(m.id));
        o.addProperty("title", m.title);
        o.addProperty("content", m.content);
        o.addProperty("send_member", String.valueOf(m.sender));
        o.addProperty("name", from == null ? "" : from.name);
        o.addProperty("avatar", from == null ? "" : from.avatar);
        o.addProperty("mobile", from == null ? "" : from.mobile);
        o.addProperty("created", String.valueOf(m.created));
        o.addProperty("updatetime", String.valueOf(m.updated));
        o.addProperty("has_read", m.sender == me || m.read.contains(me) ? "1" : "0");
        o.addProperty("secret", "0");
        o.addProperty("is_delete", m.cancelled ? "1" : "0");
        o.addProperty("reply_num", "0");
        o.addProperty("has_file", "0");
        o.addProperty("disturbState", m.quiet.contains(me));
        JsonArray members = new JsonArray();
        StringBuilder names = new StringBuilder();
        StringBuilder avatars = new StringBuilder();
        for (int id : m.receivers) {
            Account a = account(store, id);
            JsonObject member = new JsonObject();
            member.addProperty("id", id);
            member.addProperty("member_id", String.valueOf(id));
            member.addProperty("name", a == null ? "" : a.name);
            member.addProperty("avatar", a == null ? "" : a.avatar);
            member.addProperty("has_read", m.read.contains(id) ? "1" : "0");
            member.addProperty("content_read", m.read.contains(id) ? "1" : "0");
            members.add(member);
            names.append(names.length() == 0 ? "" : ",").append(a == null ? "" : a.name);
            avatars.append(avatars.length() == 0 ? "" : ",").append(a == null ? "" : a.avatar);
        }
        o.add("memberArr", members);
        o.add("copyMemberArr", new JsonArray());
        o.add("addition", new JsonArray());
        o.addProperty("names_receiver", names.toString());
        o.addProperty("avatars_receiver", avatars.toString());
        return o;
    }
}
