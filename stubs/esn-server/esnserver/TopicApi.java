// Stand-in for the app's own server: topics (#name# in a post) and subjects (topics with a host).
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;
import esnserver.Store.Account;
import esnserver.Store.Member;
import esnserver.Store.Post;

/**
 * A post belongs to a topic when its content holds "#name#" (FeedOperateActivity writes topics so);
 * a topic's speeches, documents and pictures are those posts and their files.
 * TopicAddActivity: topic/addTopic; TopicCreateActivity: topic/createSubject (the creator hosts it),
 * both after filesys/onlyUploadFile (file_upload; FileInfo). TopicListFragment: topic/getHotTopic,
 * getNewTopic, getMyTopic (type 0 created, 1 followed, 2 posted in) and topic/delTopic; TopicActivity:
 * topic/getRecommendTopicList (data.topicList; feedList, the feed's pinned posts) and topic/getMoreTopic; TopicDetailFragment:
 * topic/getTopicDetail (id or name; error 7 once gone), topic/changeFollow
 * (data.topicFollowStatus), topic/getFeedList (List<FeedData>, key: older than that fid);
 * SubjectListFragment: topic/getSubjectList, topic/sortSubject (ids); DeleteSubjectActivity:
 * topic/deleteSubject, topic/exitOrApplyHost (exitOrApply 0 leaves, 1 applies); TopicEditActivity:
 * topic/editTopic (desc, filepath), topic/recommendTopic (is_recommend); TopicSearchResultActivity:
 * topic/searchTopic (keywords); TopicDocsActivity/TopicPicActivity: topic/getDocList, getPicList
 * (TopicFile: fileList below max_key); TagActivity: topic/addSubjectTopic (a subject's topic_list). All lists
 * are List<TopicInfo> in "data".
 */
final class TopicApi {

    static final int ERROR_GONE = 7;

    static final class Topic {
        int id;
        int qzId;
        String name;
        String desc = "";
        String logo = "";
        boolean subject;
        int creatorId;
        int hostId;
        boolean recommend;
        int order;
        final Set<Integer> fans = new LinkedHashSet<Integer>();
        /** A subject's topics, id -> name (TopicEditActivity's topic list). */
        final Map<Integer, String> topics = new LinkedHashMap<Integer, String>();
    }

    private TopicApi() {
    }

    static void register(final EsnServer server) {
        final Store store = server.getStore();
        final Map<Integer, Topic> topics = new LinkedHashMap<Integer, Topic>();
        // seed "topics": id, qz_id, name, desc, subject, creator and host (member ids), post
        JsonObject seed = JsonParser.parseString(Store.readSeed()).getAsJsonObject();
        for (JsonElement e : seed.has("topics") ? seed.getAsJsonArray("topics") : new JsonArray()) {
            JsonObject o = e.getAsJsonObject();
            Topic t = new Topic();
            t.id = o.get("id").getAsInt();
            t.qzId = o.get("qz_id").getAsInt();
            t.name = o.get("name").getAsString();
            t.desc = o.has("desc") ? o.get("desc").getAsString() : "";
            t.subject = o.has("subject") && o.get("subject").getAsBoolean();
            t.creatorId = o.get("creator").getAsInt();
            t.hostId = o.has("host") ? o.get("host").getAsInt() : 0;
            t.order = t.id;
            topics.put(t.id, t);
            if (o.has("post")) { // a post in the topic ("#name# " + content) with files (named; content: the name)
                JsonObject po = o.getAsJsonObject("post");
                Post p = new Post();
                p.id = po.get("id").getAsInt();
                p.qzId = t.qzId;
                p.memberId = po.get("member_id").getAsInt();
                p.content = "#" + t.name + "# " + po.get("content").getAsString();
                p.created = po.get("created").getAsLong();
                for (JsonElement name : po.getAsJsonArray("files")) {
                    Store.StoredFile f = new Store.StoredFile(name.getAsString(), name.getAsString().getBytes());
                    f.id = store.newId();
                    f.ownerMemberId = p.memberId;
                    store.files.put(f.id, f);
                    p.fileIds.add(f.id);
                }
                store.posts.put(p.id, p);
            }
        }
        final EsnServer.Handler feedList = server.routed("aggregation/getFeedListInQz24");
        VOTE_LISTS.put(store, feedList);
        // VoteActivity in a topic: type 65, category "topic", categoryId the topic.
        server.route("aggregation/getFeedListInQz24", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                if (r.getInt("type", 0) != VoteApi.TYPE_VOTE || !"topic".equals(r.get("category"))) {
                    return feedList.handle(r);
                }
                Topic t = visible(store, topics, r, "categoryId");
                if (t == null) {
                    return Replies.error(ERROR_GONE, "话题不存在或已被删除");
                }
                JsonArray page = new JsonArray();
                for (JsonElement vote : votes(store, t, r)) {
                    if (page.size() < r.getInt("count", 10)) {
                        page.add(vote);
                    }
                }
                return Replies.ok(page);
            }
        });

        final EsnServer.Handler upload = server.routed("filesys/uploadFile");
        server.route("filesys/onlyUploadFile", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                if (r.files.containsKey("file_upload")) {
                    r.files.put("file", r.files.get("file_upload"));
                }
                return upload.handle(r);
            }
        });

        class Create implements EsnServer.Handler {
            final boolean subject;

            Create(boolean subject) {
                this.subject = subject;
            }

            @Override
            public JsonElement handle(Request r) {
                Member me = store.member(r.session.userId, r.session.qzId);
                String name = r.get("name", "").trim();
                if (me == null || name.length() == 0) {
                    return Replies.error(40001, "话题名称不能为空");
                }
                if (byName(topics, me.qzId, name) != null) {
                    return Replies.error(40002, "话题已存在");
                }
                Topic t = new Topic();
                t.id = store.newId();
                t.qzId = me.qzId;
                t.name = name;
                t.desc = r.get("desc", "");
                t.logo = r.get("filepath", "");
                t.subject = subject;
                t.creatorId = me.id;
                t.hostId = subject ? me.id : 0;
                t.order = t.id;
                topics.put(t.id, t);
                return Replies.ok(topic(store, t, r));
            }
        }
        server.route("topic/addTopic", new Create(false));
        server.route("topic/createSubject", new Create(true));

        // TagActivity (from a subject's edit screen): its host adds the company's topic of that name
        // (made when there is none) to the subject (id); TopicSimpleInfo {id, name}
        server.route("topic/addSubjectTopic", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Topic subject = visible(store, topics, r, "id");
                String name = r.get("name", "").trim();
                if (subject == null || !subject.subject) {
                    return Replies.error(ERROR_GONE, "话题不存在或已被删除");
                }
                if (!mayManage(store, subject, r)) {
                    return Replies.error(40003, "只有主持人可以编辑专题");
                }
                if (name.length() == 0) {
                    return Replies.error(40001, "话题名称不能为空");
                }
                Topic topic = null;
                for (Topic t : topics.values()) {
                    if (t.qzId == subject.qzId && !t.subject && t.name.equalsIgnoreCase(name)) {
                        topic = t;
                    }
                }
                if (topic == null) {
                    topic = new Topic();
                    topic.id = store.newId();
                    topic.qzId = subject.qzId;
                    topic.name = name;
                    topic.creatorId = r.session.memberId;
                    topic.order = topic.id;
                    topics.put(topic.id, topic);
                }
                subject.topics.put(topic.id, topic.name);
                JsonObject o = new JsonObject();
                o.addProperty("id", topic.id);
                o.addProperty("name", topic.name);
                return Replies.ok(o);
            }
        });

        server.route("topic/getTopicDetail", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Topic t = topics.get(r.getInt("id", -1));
                if (t == null) {
                    t = byName(topics, r.session.qzId, r.get("name", ""));
                }
                if (t == null || store.member(r.session.userId, t.qzId) == null) {
                    return Replies.error(ERROR_GONE, "话题不存在或已被删除");
                }
                return Replies.ok(topic(store, t, r));
            }
        });

        server.route("topic/changeFollow", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Topic t = visible(store, topics, r, "topic_id");
                if (t == null) {
                    return Replies.error(ERROR_GONE, "话题不存在或已被删除");
                }
                int status = r.getInt("followstate", 1) == 1 ? 1 : 0;
                if (status == 1) {
                    t.fans.add(r.session.memberId);
                } else {
                    t.fans.remove(r.session.memberId);
                }
                JsonObject data = new JsonObject();
                data.addProperty("topicFollowStatus", status);
                return Replies.ok(data);
            }
        });

        server.route("topic/getFeedList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Topic t = visible(store, topics, r, "topic_id");
                if (t == null) {
                    return Replies.error(ERROR_GONE, "话题不存在或已被删除");
                }
                long key = ContactsApi.parseLong(r.get("key"));
                key = key <= 0 ? Long.MAX_VALUE : key;
                int count = r.getInt("count", 10);
                JsonArray list = new JsonArray();
                for (Post p : posts(store, t)) {
                    if (p.id < key && list.size() < count) {
                        JsonObject feed = FeedApi.feed(store, p, r.session.memberId);
                        feed.addProperty("key", String.valueOf(p.id));
                        list.add(feed);
                    }
                }
                return Replies.ok(list);
            }
        });

        server.route("topic/getHotTopic", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                List<Topic> list = of(store, topics, r, false);
                final Map<Topic, Integer> speeches = new LinkedHashMap<Topic, Integer>();
                for (Topic t : list) {
                    speeches.put(t, posts(store, t).size());
                }
                Collections.sort(list, new Comparator<Topic>() {
                    @Override
                    public int compare(Topic x, Topic y) {
                        return speeches.get(y) - speeches.get(x);
                    }
                });
                return page(store, list.subList(0, Math.min(20, list.size())), r, 20);
            }
        });

        EsnServer.Handler newest = new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                return page(store, of(store, topics, r, false), r, 20);
            }
        };
        server.route("topic/getNewTopic", newest);
        server.route("topic/getMoreTopic", newest);

        server.route("topic/getMyTopic", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int type = r.getInt("type", 0);
                int me = r.session.memberId;
                List<Topic> mine = new ArrayList<Topic>();
                for (Topic t : of(store, topics, r, false)) {
                    boolean posted = false;
                    for (Post p : posts(store, t)) {
                        posted |= p.memberId == me;
                    }
                    if ((type == 0 && t.creatorId == me) || (type == 1 && t.fans.contains(me)) || (type == 2 && posted)) {
                        mine.add(t);
                    }
                }
                return page(store, mine, r, 20);
            }
        });

        server.route("topic/getRecommendTopicList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonArray list = new JsonArray();
                for (Topic t : of(store, topics, r, false)) {
                    if (t.recommend) {
                        list.add(topic(store, t, r));
                    }
                }
                JsonObject data = new JsonObject();
                data.add("topicList", list);
                data.add("feedList", FeedApi.pinned(store, r.session));
                return Replies.ok(data);
            }
        });

        server.route("topic/searchTopic", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String keywords = r.get("keywords", "").toLowerCase();
                List<Topic> found = new ArrayList<Topic>();
                for (Topic t : of(store, topics, r, false)) {
                    if (t.name.toLowerCase().contains(keywords)) {
                        found.add(t);
                    }
                }
                return page(store, found, r, 20);
            }
        });

        server.route("topic/getSubjectList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                List<Topic> subjects = of(store, topics, r, true);
                JsonArray list = new JsonArray();
                for (Topic t : subjects) {
                    list.add(topic(store, t, r));
                }
                return Replies.ok(list);
            }
        });

        server.route("topic/sortSubject", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Member me = store.member(r.session.userId, r.session.qzId);
                if (me == null || !me.admin) {
                    return Replies.error(40003, "无权排序");
                }
                int order = 0;
                for (String id : r.get("ids", "").split(",")) {
                    Topic t = topics.get((int) ContactsApi.parseLong(id.trim()));
                    if (t != null && t.qzId == me.qzId && t.subject) {
                        t.order = ++order;
                    }
                }
                return Replies.ok(null);
            }
        });

        server.route("topic/deleteSubject", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                return delete(store, topics, r, "id");
            }
        });
        server.route("topic/delTopic", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                return delete(store, topics, r, "topicId");
            }
        });

        server.route("topic/exitOrApplyHost", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Topic t = visible(store, topics, r, "id");
                if (t == null) {
                    return Replies.error(ERROR_GONE, "话题不存在或已被删除");
                }
                if (r.getInt("exitOrApply", 0) == 0) {
                    if (t.hostId != r.session.memberId) {
                        return Replies.error(40003, "您不是主持人");
                    }
                    t.hostId = 0;
                } else {
                    if (t.hostId != 0) {
                        return Replies.error(40003, "该话题已有主持人");
                    }
                    t.hostId = r.session.memberId;
                }
                return Replies.ok(null);
            }
        });

        server.route("topic/editTopic", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Topic t = visible(store, topics, r, "id");
                if (t == null) {
                    return Replies.error(ERROR_GONE, "话题不存在或已被删除");
                }
                if (!mayManage(store, t, r)) {
                    return Replies.error(40003, "无权编辑");
                }
                t.desc = r.get("desc") == null ? t.desc : r.get("desc");
                t.logo = r.get("filepath") == null ? t.logo : r.get("filepath");
                return Replies.ok(null);
            }
        });

        server.route("topic/recommendTopic", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Topic t = visible(store, topics, r, "topic_id");
                if (t == null) {
                    return Replies.error(ERROR_GONE, "话题不存在或已被删除");
                }
                Member me = store.member(r.session.userId, t.qzId);
                if (!me.admin) {
                    return Replies.error(40003, "只有管理员可以推荐");
                }
                t.recommend = r.getInt("is_recommend", 1) == 1;
                return Replies.ok(null);
            }
        });

        class Files implements EsnServer.Handler {
            final boolean pictures;

            Files(boolean pictures) {
                this.pictures = pictures;
            }

            @Override
            public JsonElement handle(Request r) {
                Topic t = visible(store, topics, r, "topic_id");
                if (t == null) {
                    return Replies.error(ERROR_GONE, "话题不存在或已被删除");
                }
                long maxKey = ContactsApi.parseLong(r.get("max_key"));
                maxKey = maxKey <= 0 ? Long.MAX_VALUE : maxKey;
                int count = r.getInt("count", 20);
                JsonArray files = new JsonArray();
                for (Post p : posts(store, t)) {
                    for (int i = p.fileIds.size() - 1; i >= 0; i--) {
                        Store.StoredFile f = store.files.get(p.fileIds.get(i));
                        if (f == null || f.id >= maxKey || isPicture(f.name) != pictures || files.size() >= count) {
                            continue;
                        }
                        int dot = f.name.lastIndexOf('.');
                        JsonObject file = new JsonObject();
                        file.addProperty("id", String.valueOf(f.id));
                        file.addProperty("key", String.valueOf(f.id));
                        file.addProperty("name", f.name);
                        file.addProperty("title", f.name);
                        file.addProperty("filepath", server.getBaseUrl() + FeedApi.FILES + f.id + "/" + f.name);
                        file.addProperty("filesize", f.content.length);
                        file.addProperty("fileext", dot > 0 ? f.name.substring(dot + 1) : "");
                        file.addProperty("img", pictures);
                        JsonObject ext = new JsonObject(); // FvExtData: always an object (the app's cache parses it back)
                        ext.addProperty("timeLong", p.created);
                        ext.addProperty("type", pictures ? "image" : "file");
                        file.add("fvExtData", ext);
                        files.add(file);
                    }
                }
                JsonObject data = new JsonObject();
                data.add("fileList", files);
                data.add("delList", new JsonArray());
                return Replies.ok(data);
            }
        }
        server.route("topic/getDocList", new Files(false));
        server.route("topic/getPicList", new Files(true));
    }

    static boolean isPicture(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".gif") || n.endsWith(".bmp");
    }

    private static Topic byName(Map<Integer, Topic> topics, int qzId, String name) {
        for (Topic t : topics.values()) {
            if (t.qzId == qzId && t.name.equals(name)) {
                return t;
            }
        }
        return null;
    }

    /** The topic of param idName, if the caller is a member of its company. */
    private static Topic visible(Store store, Map<Integer, Topic> topics, Request r, String idName) {
        Topic t = topics.get(r.getInt(idName, -1));
        return t == null || store.member(r.session.userId, t.qzId) == null ? null : t;
    }

    /** The creator or host of a topic, or an admin of its company. */
    private static boolean mayManage(Store store, Topic t, Request r) {
        Member me = store.member(r.session.userId, t.qzId);
        return me.admin || me.id == t.creatorId || me.id == t.hostId;
    }

    private static JsonElement delete(Store store, Map<Integer, Topic> topics, Request r, String idName) {
        Topic t = visible(store, topics, r, idName);
        if (t == null) {
            return Replies.error(ERROR_GONE, "话题已被删除");
        }
        if (!mayManage(store, t, r)) {
            return Replies.error(40003, "无权删除");
        }
        topics.remove(t.id);
        return Replies.ok(null);
    }

    /** Topics (or subjects, in their sort order) of the asked company (crossSpaceId) or the session's, newest first. */
    private static List<Topic> of(Store store, Map<Integer, Topic> topics, Request r, boolean subjects) {
        int qzId = r.getInt("crossSpaceId", r.session.qzId);
        List<Topic> list = new ArrayList<Topic>();
        if (store.member(r.session.userId, qzId) == null) {
            return list;
        }
        for (Topic t : topics.values()) {
            if (t.qzId == qzId && (!subjects || t.subject)) {
                list.add(t);
            }
        }
        Collections.sort(list, new Comparator<Topic>() {
            @Override
            public int compare(Topic x, Topic y) {
                return subjects ? x.order - y.order : y.id - x.id;
            }
        });
        return list;
    }

    /** Page "page" (from 1) of "count" topics. */
    private static JsonElement page(Store store, List<Topic> list, Request r, int defaultCount) {
        int count = Math.max(1, r.getInt("count", defaultCount));
        int from = (Math.max(1, r.getInt("page", 1)) - 1) * count;
        JsonArray page = new JsonArray();
        for (int i = from; i < list.size() && page.size() < count; i++) {
            page.add(topic(store, list.get(i), r));
        }
        return Replies.ok(page);
    }

    /** The company's posts that name the topic, newest first. */
    static List<Post> posts(Store store, Topic t) {
        List<Post> list = new ArrayList<Post>();
        for (Post p : FeedApi.newestFirst(store, t.qzId)) {
            if (p.content.contains("#" + t.name + "#")) {
                list.add(p);
            }
        }
        return list;
    }

    /** The company's votes through VoteApi's list, by the store's server. */
    private static final Map<Store, EsnServer.Handler> VOTE_LISTS = new java.util.WeakHashMap<Store, EsnServer.Handler>();

    /** The votes (newest first, below r's max_id) whose title or description names the topic. */
    private static JsonArray votes(Store store, Topic t, Request r) {
        Request list = new Request("GET", "aggregation/getFeedListInQz24");
        list.session = r.session;
        list.params.put("type", String.valueOf(VoteApi.TYPE_VOTE));
        list.params.put("max_id", r.get("max_id", "0"));
        list.params.put("crossSpaceId", String.valueOf(t.qzId));
        list.params.put("category", "all");
        list.params.put("count", String.valueOf(Integer.MAX_VALUE));
        JsonArray found = new JsonArray();
        JsonElement data = VOTE_LISTS.get(store).handle(list).getAsJsonObject().get("data");
        for (JsonElement e : data == null ? new JsonArray() : data.getAsJsonArray()) {
            JsonObject vote = e.getAsJsonObject();
            String text = vote.get("title").getAsString() + " " + vote.get("vote_des").getAsString();
            if (text.contains("#" + t.name + "#")) {
                found.add(vote);
            }
        }
        return found;
    }

    /** TopicInfo's JSON names. */
    static JsonObject topic(Store store, Topic t, Request r) {
        int viewerMemberId = r.session.memberId;
        int files = 0;
        List<Post> posts = posts(store, t);
        for (Post p : posts) {
            files += p.fileIds.size();
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("key", String.valueOf(t.id));
        o.addProperty("name", t.name);
        o.addProperty("desc", t.desc);
        o.addProperty("logo", t.logo);
        o.addProperty("is_subject", t.subject ? 1 : 0);
        o.addProperty("is_recommend", t.recommend ? 1 : 0);
        o.addProperty("feed_count", posts.size());
        o.addProperty("speech_count", posts.size());
        o.addProperty("fans_count", String.valueOf(t.fans.size()));
        o.addProperty("files_count", String.valueOf(files));
        o.addProperty("vote_count", String.valueOf(votes(store, t, r).size()));
        o.addProperty("follow_status", t.fans.contains(viewerMemberId) ? 1 : 0);
        if (t.subject) {
            JsonArray list = new JsonArray();
            for (Map.Entry<Integer, String> e : t.topics.entrySet()) {
                JsonObject topic = new JsonObject();
                topic.addProperty("id", e.getKey());
                topic.addProperty("name", e.getValue());
                list.add(topic);
            }
            o.add("topic_list", list);
        }
        if (t.hostId != 0) {
            Member host = store.members.get(t.hostId);
            Account a = store.accounts.get(host.userId);
            JsonObject h = new JsonObject();
            h.addProperty("muid", host.id);
            h.addProperty("name", a.name);
            h.addProperty("avatar", a.avatar);
            o.add("host", h);
        }
        return o;
    }
}
