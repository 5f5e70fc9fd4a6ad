// Stand-in for the app's own server: tasks (the task screens opened from the task web app).
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;
import esnserver.Store.Account;
import esnserver.Store.Member;

/**
 * A chat message's 创建任务: the IM REST's task/url names the task page (PAGE), whose form posts
 * task/createOrEdit. TaskEditActivity: task/createOrEdit (through PostFeedOrMemailJob, modes 15/16: title, desc,
 * start_time/end_time in seconds, director_id, join_ids, know_ids, is_important, remind_*, fids of
 * uploaded files; task_id when editing) and task/getDetail (task_id; CTask). TaskCommentActivity:
 * task/comment (task_id, score, content). TaskLogActivity: task/getLog (List<TaskLog>, newest
 * first). TaskUserActivity: task/getMemberList (flag 0 the director, 1 joiners, 2 informed;
 * List<User>).
 */
final class TaskApi {

    static final class Task {
        int id;
        int qzId;
        int creatorId;
        String title;
        String desc;
        String start;
        String end;
        int directorId;
        List<Integer> joiners = new ArrayList<Integer>();
        List<Integer> knowers = new ArrayList<Integer>();
        String important;
        String remindType;
        String remindTime;
        String remindUnit;
        int typeId;
        int type;
        final List<Integer> fileIds = new ArrayList<Integer>();
        final List<String[]> log = new ArrayList<String[]>();
    }

    private TaskApi() {
    }

    static void register(EsnServer server) {
        final Store store = server.getStore();
        final Map<Integer, Task> tasks = new LinkedHashMap<Integer, Task>();
        // seed "tasks": id, qz_id, creator, title, director, joiners, knowers (member ids), log [{member, text}]
        JsonObject seed = JsonParser.parseString(Store.readSeed()).getAsJsonObject();
        for (JsonElement e : seed.has("tasks") ? seed.getAsJsonArray("tasks") : new JsonArray()) {
            JsonObject o = e.getAsJsonObject();
            Task t = new Task();
            t.id = o.get("id").getAsInt();
            t.qzId = o.get("qz_id").getAsInt();
            t.creatorId = o.get("creator").getAsInt();
            t.title = o.get("title").getAsString();
            t.desc = "";
            t.start = t.end = String.valueOf(System.currentTimeMillis() / 1000L);
            t.directorId = o.get("director").getAsInt();
            for (JsonElement id : o.getAsJsonArray("joiners")) {
                t.joiners.add(id.getAsInt());
            }
            for (JsonElement id : o.getAsJsonArray("knowers")) {
                t.knowers.add(id.getAsInt());
            }
            t.important = t.remindType = t.remindTime = t.remindUnit = "0";
            for (JsonElement l : o.getAsJsonArray("log")) {
                log(store, t, store.members.get(l.getAsJsonObject().get("member").getAsInt()), l.getAsJsonObject().get("text").getAsString());
            }
            tasks.put(t.id, t);
        }

        server.route("task/createOrEdit", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int qzId = r.getInt("qz_id", r.session.qzId);
                Member me = store.member(r.session.userId, qzId);
                if (me == null) {
                    return Replies.error(SessionApi.ERROR_NOT_MEMBER, "未加入该企业");
                }
                Task t;
                if (r.get("task_id", "").length() > 0) {
                    t = tasks.get(r.getInt("task_id", -1));
                    if (t == null || t.qzId != qzId) {
                        return Replies.error(40004, "任务不存在");
                    }
                } else {
                    t = new Task();
                    t.id = store.newId();
                    t.qzId = qzId;
                    t.creatorId = me.id;
                }
                String title = r.get("title", "").trim();
                if (title.length() == 0) {
                    return Replies.error(40001, "任务标题不能为空");
                }
                t.title = title;
                t.desc = r.get("desc", "");
                t.start = r.get("start_time", String.valueOf(System.currentTimeMillis() / 1000L));
                t.end = r.get("end_time", t.start);
                t.directorId = r.getInt("director_id", me.id);
                t.joiners = ids(store, qzId, r.get("join_ids", ""));
                t.knowers = ids(store, qzId, r.get("know_ids", ""));
                t.important = r.get("is_important", "0");
                t.remindType = r.get("remind_type", "0");
                t.remindTime = r.get("remind_time", "0");
                t.remindUnit = r.get("remind_unit", "0");
                t.typeId = r.getInt("type_id", 0);
                t.type = r.getInt("type", 0);
                for (String fid : r.get("del_fids", "").split(",")) {
                    t.fileIds.remove(Integer.valueOf((int) ContactsApi.parseLong(fid.trim())));
                }
                String added = r.get("fids", "") + "," + r.get("add_fids", "");
                for (String fid : added.split(",")) {
                    Store.StoredFile f = fid.trim().length() == 0 ? null : store.files.get((int) ContactsApi.parseLong(fid.trim()));
                    if (f != null && !t.fileIds.contains(f.id)) {
                        t.fileIds.add(f.id);
                    }
                }
                boolean created = !tasks.containsKey(t.id);
                tasks.put(t.id, t);
                log(store, t, me, created ? "创建了任务" : "修改了任务");
                return Replies.ok(task(server, store, t));
            }
        });

        // PAGE?access_token=&applyId=&taskTitle=: a form with the title filled in; 保存 makes the task in the user's company
        server.route(PAGE, new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String title = r.get("taskTitle", "").replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
                r.rawReply = ("<html><head><meta charset=\"utf-8\"><title>新建任务</title></head><body>"
                        + "<form method=\"post\" action=\"/rest/task/createOrEdit.json?access_token=" + r.session.token + "\">"
                        + "<input name=\"title\" value=\"" + title + "\"><button type=\"submit\">保存</button></form></body></html>")
                        .getBytes(StandardCharsets.UTF_8);
                return new JsonObject();
            }
        });

        server.route("task/getDetail", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Task t = visible(store, tasks, r);
                return t == null ? Replies.error(40004, "任务不存在") : Replies.ok(task(server, store, t));
            }
        });

        server.route("task/comment", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Task t = visible(store, tasks, r);
                if (t == null) {
                    return Replies.error(40004, "任务不存在");
                }
                String content = r.get("content", "").trim();
                if (content.length() == 0) {
                    return Replies.error(40001, "评价内容不能为空");
                }
                log(store, t, store.member(r.session.userId, t.qzId), "评价了任务(" + r.get("score", "0") + "): " + content);
                return Replies.ok(task(server, store, t));
            }
        });

        server.route("task/getLog", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Task t = visible(store, tasks, r);
                if (t == null) {
                    return Replies.error(40004, "任务不存在");
                }
                int page = Math.max(1, r.getInt("page", 1));
                int size = Math.max(1, r.getInt("page_count", 20));
                JsonArray list = new JsonArray();
                int skip = (page - 1) * size;
                for (int i = t.log.size() - 1 - skip; i >= 0 && list.size() < size; i--) {
                    String[] entry = t.log.get(i);
                    Member m = store.members.get(Integer.parseInt(entry[0]));
                    Account a = store.accounts.get(m.userId);
                    JsonObject o = new JsonObject();
                    o.addProperty("member_id", entry[0]);
                    o.addProperty("name", a.name);
                    o.addProperty("avatar", a.avatar);
                    o.addProperty("date", entry[1]);
                    o.addProperty("hourMin", entry[2]);
                    o.addProperty("log_text", entry[3]);
                    list.add(o);
                }
                return Replies.ok(list);
            }
        });

        server.route("task/getMemberList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Task t = visible(store, tasks, r);
                if (t == null) {
                    return Replies.error(40004, "任务不存在");
                }
                int flag = r.getInt("flag", 0);
                List<Integer> ids = new ArrayList<Integer>();
                if (flag == 0) {
                    ids.add(t.directorId);
                } else {
                    ids = flag == 1 ? t.joiners : t.knowers;
                }
                JsonArray list = new JsonArray();
                for (int id : ids) {
                    list.add(user(store, id));
                }
                return Replies.ok(list);
            }
        });
    }

    /** The task page that a chat message's 创建任务 opens: its text as the title, 保存 posts it to task/createOrEdit. */
    static final String PAGE = "html/task/create.html";

    /** The IM REST's task/url (MessageRestHandler.getEsnChangeToTaskUrl): the task page's address for the IM session's user, as text. */
    static JsonElement rest(EsnServer server, Store.Session session, String[] parts, Request r) {
        if (parts.length != 5 || !"task".equals(parts[3]) || !"url".equals(parts[4])) {
            return null;
        }
        r.rawReply = (server.getBaseUrl() + "/" + PAGE + "?access_token=" + session.token).getBytes(StandardCharsets.UTF_8);
        return new JsonObject();
    }

    /** The task of param task_id, if the caller is a member of its company. */
    private static Task visible(Store store, Map<Integer, Task> tasks, Request r) {
        Task t = tasks.get(r.getInt("task_id", -1));
        return t == null || store.member(r.session.userId, t.qzId) == null ? null : t;
    }

    /** Comma-separated member ids of the company, unknown ones left out. */
    private static List<Integer> ids(Store store, int qzId, String csv) {
        List<Integer> list = new ArrayList<Integer>();
        for (String id : csv.split(",")) {
            Member m = store.members.get((int) ContactsApi.parseLong(id.trim()));
            if (m != null && m.qzId == qzId && !list.contains(m.id)) {
                list.add(m.id);
            }
        }
        return list;
    }

    private static void log(Store store, Task t, Member who, String text) {
        Date now = new Date();
        t.log.add(new String[] {String.valueOf(who.id), new SimpleDateFormat("yyyy-MM-dd").format(now),
                new SimpleDateFormat("HH:mm").format(now), text});
    }

    /** User's JSON names (memberId, name, avatar, mobile). */
    static JsonObject user(Store store, int memberId) {
        Member m = store.members.get(memberId);
        Account a = store.accounts.get(m.userId);
        JsonObject o = new JsonObject();
        o.addProperty("memberId", m.id);
        o.addProperty("name", a.name);
        o.addProperty("avatar", a.avatar);
        o.addProperty("mobile", a.mobile);
        o.addProperty("duty", m.duty);
        return o;
    }

    /** CTask's JSON names; attachs as Files {file: [MemailFile]}. */
    private static JsonObject task(EsnServer server, Store store, Task t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("task_id", t.id);
        o.addProperty("title", t.title);
        o.addProperty("task_desc", t.desc);
        o.addProperty("start_time", t.start);
        o.addProperty("end_time", t.end);
        o.addProperty("remind_type", t.remindType);
        o.addProperty("remind_time", t.remindTime);
        o.addProperty("remind_unit", t.remindUnit);
        o.addProperty("is_important", t.important);
        o.addProperty("type_id", t.typeId);
        o.addProperty("type", t.type);
        o.add("manager", user(store, t.directorId));
        JsonArray joiners = new JsonArray();
        for (int id : t.joiners) {
            joiners.add(user(store, id));
        }
        o.add("joiner_list", joiners);
        JsonArray knowers = new JsonArray();
        for (int id : t.knowers) {
            knowers.add(user(store, id));
        }
        o.add("knower_list", knowers);
        JsonArray files = new JsonArray();
        for (int fid : t.fileIds) {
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
