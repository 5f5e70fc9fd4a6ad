// Stand-in for the app's own server: member cards, profiles, the file library and favourites.
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;
import esnserver.Store.Account;
import esnserver.Store.Company;
import esnserver.Store.Member;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * contacts/getMemberCard (ContactsManager.getMemberCardFor50 <- UserInfoActivity: MemberCardRespBean;
 * user_flag "user", have_same_company when the viewer shares a company with the member, company_list
 * of those shared companies, company_info "<company> <duty>", isEspecialFollow: the viewer's special follow).
 * follow/toggleSpecialFocus (UserInfoApiManager.toggleSpcacialFocus <- UserInfoActivity's options: esMid;
 * data.isEspecialFollow is the new state), kept per viewing member.
 * user/getSimpleInfo (UserFragment2, the me tab: MyInfo of the session's member, speechCount = its posts),
 * user/getFullInfo (UserInfoModifyActivity: MyUserInfo with baseInfo, firstQzInfo, qzList),
 * user/editCrossMember and user/editMemberInfo (UserInfoModifyActivity: sex, birthday, constellation,
 * city; the account's own name as "username"), kept per account and read back by the two info routes.
 * aggregation/getLikeList (FeedDetailActivity's likes tab: LikeUser list, newest first, likeId the
 * like's position, paged below likeId) and feed/getShareList (its shares tab: a bare array; sharing
 * a post is not served, so a post has no shares).
 * favorite/add, favorite/batchAdd (favData: a JSON array of the same fields), favorite/list (page from 1,
 * count, favType 0 = all, keyworkds in the content or extra; newest first) and favorite/delete (id) of
 * FavoriteManager: YYFavoriteList.Favorite, kept per member. feed/favorite (a post's "favourite" action: fid,
 * status 1 add / 0 remove) files the post as a feed favourite (favType 1, extra the post's JSON); the post's
 * detail and feed pages (aggregation/detail, getFeedListInQz24, wrapped) then carry fav 1 for that member.
 * The file library (seed section "library": folders and files of a company's shared documents,
 * first_type 1): doc/getDoclist (LibraryListFragment: data.list of FileModel in folder third_type or
 * else second_type, 0 the top), doc/preview (LibraryContentActivity: the FileModel list of fids),
 * doc/getFilesByFids (a chat's picked files: FileModel by fid, with newfid and filepath) and doc/upload (a file
 * uploaded by filesys/uploadFile filed into that folder; doc/uploadSizeLimit: no limit), doc/searchDoc (LibrarySearchActivity: by name), doc/createDir (CreateDirActivity),
 * doc/renameFile, doc/deletedoc and doc/copyOrMove (LibraryListActivity's row dialog and multi-select bar: for the
 * document's owner and the company's admins, whose rows' powers hold them); doc/getPreviewCode (the session's preview
 * code, LibraryRequestTool) and doc/view (the page a FileModel's filePreviewUrl names: the file's text,
 * for the session whose code it carries). A document's fid is its stored
 * file's id, so DocFileApi's doc/download serves its bytes.
 */
final class PeopleApi {

    private PeopleApi() {
    }

    static void register(final EsnServer server) {
        final Store store = server.getStore();
        // Profile fields the store does not hold, per account: sex, birthday, constellation, city.
        final Map<Integer, Map<String, String>> profiles = new HashMap<Integer, Map<String, String>>();
        // Special follows: viewing member id -> the member ids he follows specially.
        final Map<Integer, java.util.Set<Integer>> follows = new HashMap<Integer, java.util.Set<Integer>>();

        server.route("contacts/getMemberCard", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Member m = store.members.get(r.getInt("member_id", -1));
                if (m == null) {
                    return Replies.error(SessionApi.ERROR_NOT_MEMBER, "成员不存在");
                }
                Account a = store.accounts.get(m.userId);
                JsonArray shared = new JsonArray();
                for (Member other : store.membershipsOf(m.userId)) {
                    if (store.member(r.session.userId, other.qzId) != null) {
                        JsonObject c = new JsonObject();
                        c.addProperty("company_qz_id", other.qzId);
                        c.addProperty("company_name", store.companies.get(other.qzId).name);
                        shared.add(c);
                    }
                }
                Company qz = store.companies.get(m.qzId);
                JsonObject o = new JsonObject();
                o.addProperty("member_id", m.id);
                o.addProperty("user_flag", "user");
                o.addProperty("is_friend", ImRoster.friends(store, r.session.memberId, m.id));
                o.addProperty("have_same_company", shared.size() > 0);
                o.addProperty("name", a.name);
                o.addProperty("avatar", a.avatar);
                o.addProperty("phone", a.mobile);
                o.addProperty("email", a.email);
                o.addProperty("sex", "");
                o.addProperty("company_name", qz.name);
                o.addProperty("company_info", qz.name + (m.duty == null ? "" : " " + m.duty));
                o.add("company_list", shared);
                o.addProperty("isEspecialFollow", following(follows, r.session.memberId).contains(m.id));
                return Replies.ok(o);
            }
        });

        server.route("follow/toggleSpecialFocus", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Member m = store.members.get(r.getInt("esMid", -1));
                if (m == null) {
                    return Replies.error(SessionApi.ERROR_NOT_MEMBER, "成员不存在");
                }
                java.util.Set<Integer> mine = following(follows, r.session.memberId);
                if (!mine.remove(m.id)) {
                    mine.add(m.id);
                }
                JsonObject o = new JsonObject();
                o.addProperty("isEspecialFollow", mine.contains(m.id));
                return Replies.ok(o);
            }
        });
        // follow/getEspecialFollowList (SpecialFollowManager <- SpecialFollowFragment: page from 1, count)
        // and follow/getAllEspecialFollowList: the viewer's special follows as SpecialFollowRespBean,
        // in the order they were set; follow/batchAddEspecialFollow: esMids, member ids joined by ",".
        EsnServer.Handler followList = new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Integer[] ids = following(follows, r.session.memberId).toArray(new Integer[0]);
                int count = r.get("count") == null ? ids.length : Math.max(1, r.getInt("count", 20));
                int skip = (Math.max(1, r.getInt("page", 1)) - 1) * count;
                JsonArray list = new JsonArray();
                for (int i = skip; i < Math.min(ids.length, skip + count); i++) {
                    Account a = store.accounts.get(store.members.get(ids[i]).userId);
                    JsonObject o = new JsonObject();
                    o.addProperty("memberId", String.valueOf(ids[i]));
                    o.addProperty("username", a.name);
                    o.addProperty("avatar", a.avatar);
                    list.add(o);
                }
                return Replies.ok(list);
            }
        };
        server.route("follow/getEspecialFollowList", followList);
        server.route("follow/getAllEspecialFollowList", followList);
        server.route("follow/batchAddEspecialFollow", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                java.util.Set<Integer> mine = following(follows, r.session.memberId);
                for (String id : r.get("esMids", "").split(",")) {
                    Member m = store.members.get((int) ContactsApi.parseLong(id));
                    if (m != null) {
                        mine.add(m.id);
                    }
                }
                return Replies.ok(new JsonObject());
            }
        });
            server.route("aggregation/getLikeList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Store.Post p = store.posts.get(r.getInt("fid", -1));
                if (p == null || store.member(r.session.userId, p.qzId) == null) {
                    return Replies.error(40004, "动态不存在");
                }
                int below = r.getInt("likeId", 0);
                int count = r.getInt("count", 10);
                Integer[] likes = p.likes.toArray(new Integer[0]);
                JsonArray list = new JsonArray();
                for (int i = likes.length; i >= 1 && list.size() < count; i--) {
                    if (below > 0 && i >= below) {
                        continue;
                    }
                    Member m = store.members.get(likes[i - 1]);
                    Account a = store.accounts.get(m.userId);
                    JsonObject o = new JsonObject();
                    o.addProperty("likeId", i);
                    o.addProperty("muid", m.id);
                    o.addProperty("uid", a.userId);
                    o.addProperty("name", a.name);
                    o.addProperty("avatar", a.avatar);
                    list.add(o);
                }
                return Replies.ok(list);
            }
        });

        server.route("feed/getShareList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                return new JsonArray();
            }
        });

        final java.util.List<JsonObject> favorites = new java.util.ArrayList<JsonObject>();
        EsnServer.Handler favAdd = new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonArray items = new JsonArray();
                if (r.get("favData") != null) {
                    items = com.google.gson.JsonParser.parseString(r.get("favData")).getAsJsonArray();
                } else {
                    JsonObject one = new JsonObject();
                    for (String key : new String[] {"favMid", "content", "objType", "objId", "favType", "extra"}) {
                        if (r.get(key) != null) {
                            one.addProperty(key, r.get(key));
                        }
                    }
                    items.add(one);
                }
                Member me = store.members.get(r.session.memberId);
                for (JsonElement e : items) {
                    JsonObject in = e.getAsJsonObject();
                    JsonObject fav = new JsonObject();
                    fav.addProperty("id", String.valueOf(store.newId()));
                    fav.addProperty("created", System.currentTimeMillis() / 1000L);
                    fav.addProperty("member_id", String.valueOf(me.id));
                    for (String key : new String[] {"favMid", "content", "objType", "objId", "favType", "extra"}) {
                        fav.addProperty(key, in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : "");
                    }
                    Member from = store.members.get((int) ContactsApi.parseLong(fav.get("favMid").getAsString()));
                    Account a = from == null ? null : store.accounts.get(from.userId);
                    fav.addProperty("favName", a == null ? "" : a.name);
                    fav.addProperty("favAvatar", a == null ? "" : a.avatar);
                    favorites.add(0, fav);
                }
                return Replies.ok(new JsonObject());
            }
        };
        server.route("favorite/add", favAdd);
        server.route("favorite/batchAdd", favAdd);

        server.route("feed/favorite", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Store.Post p = store.posts.get(r.getInt("fid", -1));
                if (p == null || store.member(r.session.userId, p.qzId) == null) {
                    return Replies.error(40004, "动态不存在");
                }
                JsonObject old = feedFavorite(favorites, r.session.memberId, p.id);
                if (r.getInt("status", 1) == 1 && old == null) {
                    JsonObject fav = new JsonObject();
                    fav.addProperty("id", String.valueOf(store.newId()));
                    fav.addProperty("created", System.currentTimeMillis() / 1000L);
                    fav.addProperty("member_id", String.valueOf(r.session.memberId));
                    fav.addProperty("favMid", String.valueOf(p.memberId));
                    Account a = store.accounts.get(store.members.get(p.memberId).userId);
                    fav.addProperty("favName", a.name);
                    fav.addProperty("favAvatar", a.avatar);
                    fav.addProperty("content", p.content);
                    fav.addProperty("objType", "15");
                    fav.addProperty("objId", String.valueOf(p.id));
                    fav.addProperty("favType", "1");
                    fav.addProperty("extra", FeedApi.feed(store, p, r.session.memberId).toString());
                    synchronized (favorites) {
                        favorites.add(0, fav);
                    }
                } else if (r.getInt("status", 1) == 0 && old != null) {
                    synchronized (favorites) {
                        favorites.remove(old);
                    }
                }
                return Replies.ok(new JsonObject());
            }
        });
        for (final String path : new String[] {"aggregation/detail", "aggregation/getFeedListInQz24"}) {
            final EsnServer.Handler inner = server.routed(path);
            server.route(path, new EsnServer.Handler() {
                @Override
                public JsonElement handle(Request r) {
                    JsonElement reply = inner.handle(r);
                    JsonElement data = reply != null && reply.isJsonObject() ? reply.getAsJsonObject().get("data") : null;
                    JsonArray posts = new JsonArray();
                    if (data != null && data.isJsonArray()) {
                        posts = data.getAsJsonArray();
                    } else if (data != null && data.isJsonObject()) {
                        posts.add(data);
                    }
                    for (JsonElement e : posts) {
                        JsonObject post = e.isJsonObject() ? e.getAsJsonObject() : null;
                        if (post != null && post.has("id") && post.get("type").getAsInt() == FeedApi.TYPE_SPEECH) {
                            int fid = post.get("id").getAsInt();
                            post.addProperty("fav", feedFavorite(favorites, r.session.memberId, fid) != null ? 1 : 0);
                        }
                    }
                    return reply;
                }
            });
        }

        server.route("favorite/list", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String me = String.valueOf(r.session.memberId);
                int type = r.getInt("favType", 0);
                String keyword = r.get("keyworkds", "");
                int count = r.getInt("count", 10);
                int skip = (Math.max(r.getInt("page", 1), 1) - 1) * count;
                JsonArray list = new JsonArray();
                for (JsonObject fav : favorites) {
                    if (!me.equals(fav.get("member_id").getAsString())
                            || (type != 0 && !String.valueOf(type).equals(fav.get("favType").getAsString()))
                            || !(fav.get("content").getAsString() + fav.get("extra").getAsString()).contains(keyword)) {
                        continue;
                    }
                    if (skip-- > 0) {
                        continue;
                    }
                    if (list.size() < count) {
                        list.add(fav);
                    }
                }
                return Replies.ok(list);
            }
        });

        server.route("favorite/delete", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String me = String.valueOf(r.session.memberId);
                for (java.util.Iterator<JsonObject> it = favorites.iterator(); it.hasNext();) {
                    JsonObject fav = it.next();
                    if (fav.get("id").getAsString().equals(r.get("id")) && me.equals(fav.get("member_id").getAsString())) {
                        it.remove();
                        return Replies.ok(new JsonObject());
                    }
                }
                return Replies.error(40004, "收藏不存在");
            }
        });

        final java.util.List<JsonObject> library = new java.util.ArrayList<JsonObject>();
        JsonObject seed = com.google.gson.JsonParser.parseString(Store.readSeed()).getAsJsonObject();
        if (seed.has("library")) {
            for (JsonElement e : seed.getAsJsonArray("library")) {
                JsonObject doc = e.getAsJsonObject();
                if (doc.has("content")) {
                    // A document's fid is its stored file's id, which DocFileApi's doc/download serves.
                    Store.StoredFile f = new Store.StoredFile(doc.get("name").getAsString() + "." + doc.get("ext").getAsString(),
                            doc.get("content").getAsString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
                    f.id = doc.get("id").getAsInt();
                    f.ownerMemberId = doc.get("owner").getAsInt();
                    store.files.put(f.id, f);
                    doc.addProperty("file_id", f.id);
                }
                library.add(doc);
            }
        }

        server.route("doc/getDoclist", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int qzId = r.getInt("qz_id", r.session.qzId);
                // A company folder opens as third_type (second_type stays 0); a group's or project's
                // top is second_type and its folders third_type.
                int folder = r.getInt("third_type", 0) != 0 ? r.getInt("third_type", 0) : r.getInt("second_type", 0);
                boolean files = r.getInt("show_file", 1) == 1;
                int count = 20;
                int skip = (Math.max(r.getInt("page", 1), 1) - 1) * count;
                JsonArray list = new JsonArray();
                synchronized (library) {
                    for (JsonObject doc : library) {
                        if (doc.get("qz_id").getAsInt() != qzId || doc.get("first_type").getAsInt() != r.getInt("first_type", 1)
                                || doc.get("parent_id").getAsInt() != folder || (!files && !doc.get("dir").getAsBoolean())) {
                            continue;
                        }
                        if (skip-- <= 0 && list.size() < count) {
                            list.add(fileModel(server.getBaseUrl(), store, r.session, doc));
                        }
                    }
                }
                JsonObject data = new JsonObject();
                // the caller's rights in the folder: 3 upload; 9 new folders, for the company's admins and the folder's owner
                Member me = store.member(r.session.userId, qzId);
                JsonObject parent = doc(library, String.valueOf(folder));
                boolean manages = me != null && (me.admin || (parent != null && parent.get("owner").getAsInt() == me.id));
                data.addProperty("parent_power", manages ? "1,2,3,9" : "1,2,3");
                data.add("list", list);
                return Replies.ok(data);
            }
        });

        server.route("doc/preview", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonArray list = new JsonArray();
                for (String fid : r.get("fids", "").split(",")) {
                    JsonObject doc = doc(library, fid.trim());
                    if (doc != null && store.member(r.session.userId, doc.get("qz_id").getAsInt()) != null) {
                        list.add(fileModel(server.getBaseUrl(), store, r.session, doc));
                    }
                }
                if (list.size() == 0) {
                    return Replies.error(40004, "文件不存在");
                }
                return Replies.ok(list);
            }
        });

        // LibraryRequestTool.getUrlByFids (a chat sending picked library files): the FileModel of each
        // fid the caller's company holds, keyed by fid, with the stored file's id as newfid and its
        // address as filepath; an unknown fid is left out
        server.route("doc/getFilesByFids", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject map = new JsonObject();
                for (String fid : r.get("fids", "").split(",")) {
                    JsonObject doc = doc(library, fid.trim());
                    if (doc != null && doc.has("file_id") && store.member(r.session.userId, doc.get("qz_id").getAsInt()) != null) {
                        Store.StoredFile f = store.files.get(doc.get("file_id").getAsInt());
                        JsonObject o = fileModel(server.getBaseUrl(), store, r.session, doc);
                        o.addProperty("newfid", String.valueOf(f.id));
                        o.addProperty("filepath", server.getBaseUrl() + FeedApi.FILES + f.id + "/" + f.name);
                        map.add(fid.trim(), o);
                    }
                }
                return Replies.ok(map);
            }
        });

        server.route("doc/getPreviewCode", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                return Replies.ok(new com.google.gson.JsonPrimitive(previewCode(r.session)));
            }
        });

        server.openRoute("doc/view", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject doc = doc(library, r.get("fid", ""));
                Store.Session owner = null;
                for (Store.Session s : store.sessions.values()) {
                    if (previewCode(s).equals(r.get("code"))) {
                        owner = s;
                    }
                }
                if (doc == null || owner == null || !doc.has("file_id")
                        || store.member(owner.userId, doc.get("qz_id").getAsInt()) == null) {
                    return Replies.error(40004, "文件不存在");
                }
                r.rawReply = store.files.get(doc.get("file_id").getAsInt()).content;
                return null;
            }
        });

        server.route("doc/upload", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Store.StoredFile f = store.files.get(r.getInt("fid", -1));
                int folder = r.getInt("third_type", 0) != 0 ? r.getInt("third_type", 0) : r.getInt("second_type", 0);
                if (f == null || (folder != 0 && doc(library, String.valueOf(folder)) == null)) {
                    return Replies.error(40004, "文件不存在");
                }
                // fname is filesys/uploadFile's name without its extension; the extension is the uploaded file's
                String name = r.get("fname", f.name);
                int dot = f.name.lastIndexOf('.');
                String ext = dot > 0 ? f.name.substring(dot + 1) : "";
                if (ext.length() > 0 && name.endsWith("." + ext)) {
                    name = name.substring(0, name.length() - ext.length() - 1);
                }
                JsonObject doc = new JsonObject();
                doc.addProperty("id", f.id);
                doc.addProperty("qz_id", r.getInt("qz_id", r.session.qzId));
                doc.addProperty("first_type", r.getInt("first_type", 1));
                doc.addProperty("parent_id", folder);
                doc.addProperty("dir", false);
                doc.addProperty("name", name);
                doc.addProperty("ext", ext);
                doc.addProperty("owner", r.session.memberId);
                doc.addProperty("created", System.currentTimeMillis() / 1000L);
                doc.addProperty("file_id", f.id);
                synchronized (library) {
                    library.add(doc);
                }
                return Replies.ok(fileModel(server.getBaseUrl(), store, r.session, doc));
            }
        });

        // GalleryActivity's upload from the library asks the size limit first: none here (no maxSize)
        server.route("doc/uploadSizeLimit", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                return Replies.ok(new JsonObject());
            }
        });

        // CreateDirActivity: a folder named name in the folder third_type or else second_type (0 the top)
        server.route("doc/createDir", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int folder = r.getInt("third_type", 0) != 0 ? r.getInt("third_type", 0) : r.getInt("second_type", 0);
                String name = r.get("name", "").trim();
                if (folder != 0 && doc(library, String.valueOf(folder)) == null) {
                    return Replies.error(40004, "文件夹不存在");
                }
                if (name.length() == 0) {
                    return Replies.error(40001, "名称不能为空");
                }
                JsonObject dir = new JsonObject();
                dir.addProperty("id", store.newId());
                dir.addProperty("qz_id", r.getInt("qz_id", r.session.qzId));
                dir.addProperty("first_type", r.getInt("first_type", 1));
                dir.addProperty("parent_id", folder);
                dir.addProperty("dir", true);
                dir.addProperty("name", name);
                dir.addProperty("owner", r.session.memberId);
                dir.addProperty("created", System.currentTimeMillis() / 1000L);
                synchronized (library) {
                    library.add(dir);
                }
                return Replies.ok(fileModel(server.getBaseUrl(), store, r.session, dir));
            }
        });

        // CreateDirActivity's rename (LibraryListActivity's row dialog): the document fid gets the name name
        server.route("doc/renameFile", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject doc = doc(library, r.get("fid", ""));
                String name = r.get("name", "").trim();
                if (doc == null) {
                    return Replies.error(40004, "文件不存在");
                }
                if (!manages(store, r.session, doc)) {
                    return Replies.error(40003, "没有权限");
                }
                if (name.length() == 0) {
                    return Replies.error(40001, "名称不能为空");
                }
                synchronized (library) {
                    doc.addProperty("name", name);
                }
                return Replies.ok(fileModel(server.getBaseUrl(), store, r.session, doc));
            }
        });

        // LibraryListFragment (a row's delete; the multi-select bar's, fid the fids joined by commas) and
        // LibraryContentActivity: the documents, a folder with all that it holds
        server.route("doc/deletedoc", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                java.util.List<JsonObject> gone = new java.util.ArrayList<JsonObject>();
                for (String fid : r.get("fid", "").split(",")) {
                    JsonObject doc = doc(library, fid.trim());
                    if (doc == null) {
                        return Replies.error(40004, "文件不存在");
                    }
                    if (!manages(store, r.session, doc)) {
                        return Replies.error(40003, "没有权限");
                    }
                    gone.addAll(subtree(library, doc));
                }
                synchronized (library) {
                    library.removeAll(gone);
                }
                return Replies.ok(new JsonObject());
            }
        });

        // LibraryMultiSelectActivity: the documents ids (fids joined by commas) copied (operate_type 0) or
        // moved (1) into the folder to_id, "first,second,third" as doc/getDoclist's types (the third, else the
        // second, 0 the top of first_type data_type); a copy is the caller's, its files' bytes stored anew
        server.route("doc/copyOrMove", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String[] to = r.get("to_id", "0,0,0").split(",");
                int folder = Integer.parseInt(to[2]) != 0 ? Integer.parseInt(to[2]) : Integer.parseInt(to[1]);
                int qzId = r.getInt("qz_id", r.session.qzId);
                int firstType = r.getInt("data_type", Integer.parseInt(to[0]));
                Member me = store.member(r.session.userId, qzId);
                JsonObject target = doc(library, String.valueOf(folder));
                if (me == null || (folder != 0 && (target == null || !target.get("dir").getAsBoolean()))) {
                    return Replies.error(40004, "文件夹不存在");
                }
                boolean move = r.getInt("operate_type", 0) == 1;
                synchronized (library) {
                    java.util.List<JsonObject> docs = new java.util.ArrayList<JsonObject>();
                    for (String fid : r.get("ids", "").split(",")) {
                        JsonObject doc = doc(library, fid.trim());
                        if (doc == null) {
                            return Replies.error(40004, "文件不存在");
                        }
                        if (!manages(store, r.session, doc)) {
                            return Replies.error(40003, "没有权限");
                        }
                        if (subtree(library, doc).contains(target)) {
                            return Replies.error(40001, "不能放进它自己的文件夹");
                        }
                        docs.add(doc);
                    }
                    for (JsonObject doc : docs) {
                        Map<Integer, Integer> ids = new HashMap<Integer, Integer>();
                        for (JsonObject d : subtree(library, doc)) {
                            JsonObject c = move ? d : d.deepCopy();
                            if (!move) {
                                ids.put(d.get("id").getAsInt(), store.newId());
                                c.addProperty("id", ids.get(d.get("id").getAsInt()));
                                c.addProperty("parent_id", d == doc ? folder : ids.get(d.get("parent_id").getAsInt()));
                                c.addProperty("owner", me.id);
                                c.addProperty("created", System.currentTimeMillis() / 1000L);
                                if (d.has("file_id")) {
                                    Store.StoredFile from = store.files.get(d.get("file_id").getAsInt());
                                    Store.StoredFile f = new Store.StoredFile(from.name, from.content);
                                    f.id = c.get("id").getAsInt();
                                    f.ownerMemberId = me.id;
                                    store.files.put(f.id, f);
                                    c.addProperty("file_id", f.id);
                                }
                                library.add(c);
                            } else if (d == doc) {
                                c.addProperty("parent_id", folder);
                            }
                            c.addProperty("qz_id", qzId);
                            c.addProperty("first_type", firstType);
                        }
                    }
                }
                JsonObject reply = Replies.ok(null);
                reply.addProperty("error_description", move ? "移动成功" : "复制成功");
                return reply;
            }
        });

        // LibrarySearchActivity's SearchListFragment: the company's documents (first_type, and its
        // folder second_type when given) whose name has keywords (search_type 1: is it), of the kind
        // sort (0 all, folders too; 1 pictures, 2 documents, 3 videos), 20 a page
        server.route("doc/searchDoc", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String keywords = r.get("keywords", "").toLowerCase();
                int sort = r.getInt("sort", 0);
                int skip = (Math.max(r.getInt("page", 1), 1) - 1) * 20;
                JsonArray list = new JsonArray();
                synchronized (library) {
                    for (JsonObject doc : library) {
                        String name = doc.get("name").getAsString().toLowerCase();
                        String ext = doc.has("ext") ? doc.get("ext").getAsString().toLowerCase() : "";
                        int kind = doc.get("dir").getAsBoolean() ? 0 : ext.matches("png|jpe?g|gif|bmp") ? 1 : ext.matches("mp4|mov|avi|3gp") ? 3 : 2;
                        if (doc.get("qz_id").getAsInt() != r.getInt("qz_id", r.session.qzId)
                                || doc.get("first_type").getAsInt() != r.getInt("first_type", 1)
                                || (r.getInt("second_type", 0) != 0 && doc.get("parent_id").getAsInt() != r.getInt("second_type", 0))
                                || !(r.getInt("search_type", 0) == 1 ? name.equals(keywords) : name.contains(keywords))
                                || (sort != 0 && sort != kind)) {
                            continue;
                        }
                        if (skip-- <= 0 && list.size() < 20) {
                            // highLightTitle: the name (with its extension) with the found words marked
                            String title = doc.get("name").getAsString() + (ext.length() > 0 ? "." + doc.get("ext").getAsString() : "");
                            int at = title.toLowerCase().indexOf(keywords);
                            JsonObject row = fileModel(server.getBaseUrl(), store, r.session, doc);
                            row.addProperty("highLightTitle", title.substring(0, at) + "<font color='#0398bd'>"
                                    + title.substring(at, at + keywords.length()) + "</font>" + title.substring(at + keywords.length()));
                            list.add(row);
                        }
                    }
                }
                JsonObject data = new JsonObject();
                data.add("list", list);
                return Replies.ok(data);
            }
        });

        server.route("user/getSimpleInfo", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Member m = store.members.get(r.session.memberId);
                Account a = store.accounts.get(m.userId);
                int speeches = 0;
                for (Store.Post p : store.posts.values()) {
                    if (p.memberId == m.id) {
                        speeches++;
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("memberId", String.valueOf(m.id));
                o.addProperty("avatar", a.avatar);
                o.addProperty("name", a.name);
                o.addProperty("companyInfo", store.companies.get(m.qzId).name);
                o.addProperty("duty", m.duty);
                o.addProperty("speechCount", String.valueOf(speeches));
                o.addProperty("collectCount", "0");
                o.addProperty("scheduleCount", "0");
                return Replies.ok(o);
            }
        });

        server.route("user/getFullInfo", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Member m = store.members.get(r.session.memberId);
                Account a = store.accounts.get(m.userId);
                Company qz = store.companies.get(m.qzId);
                Map<String, String> extra = profile(profiles, a.userId);
                JsonObject base = new JsonObject();
                base.addProperty("memberId", m.id);
                base.addProperty("username", a.name);
                base.addProperty("avatar", a.avatar);
                base.addProperty("sex", extra.get("sex"));
                base.addProperty("birthday", extra.get("birthday"));
                base.addProperty("company", qz.name);
                base.addProperty("duty", m.duty);
                base.addProperty("mobile", a.mobile);
                base.addProperty("email", a.email);
                base.addProperty("phone", a.mobile);
                JsonObject companyUser = new JsonObject();
                companyUser.addProperty("companyId", qz.id);
                companyUser.addProperty("companyName", qz.name);
                companyUser.addProperty("position", m.duty);
                companyUser.addProperty("jobNumber", m.jobNumber);
                companyUser.addProperty("workEmail", a.email);
                JsonArray depts = new JsonArray();
                Store.Dept dept = store.depts.get(m.deptId);
                if (dept != null) {
                    JsonObject d = new JsonObject();
                    d.addProperty("is_main", true);
                    d.addProperty("company", qz.name);
                    d.addProperty("deptName", dept.name);
                    d.addProperty("duty", m.duty);
                    depts.add(d);
                }
                JsonObject first = new JsonObject();
                first.add("companyUser", companyUser);
                first.add("deptInfoList", depts);
                JsonArray qzList = new JsonArray();
                for (Member own : store.membershipsOf(a.userId)) {
                    JsonObject q = new JsonObject();
                    q.addProperty("qzId", own.qzId);
                    q.addProperty("qzName", store.companies.get(own.qzId).name);
                    qzList.add(q);
                }
                JsonObject o = new JsonObject();
                o.add("baseInfo", base);
                o.add("firstQzInfo", first);
                o.add("qzList", qzList);
                return Replies.ok(o);
            }
        });

        EsnServer.Handler edit = new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Account a = store.accounts.get(r.session.userId);
                Map<String, String> extra = profile(profiles, a.userId);
                for (String key : new String[] {"sex", "birthday", "constellation", "city"}) {
                    if (r.get(key) != null) {
                        extra.put(key, r.get(key));
                    }
                }
                if (r.get("username", "").trim().length() > 0) {
                    a.name = r.get("username").trim();
                }
                return Replies.ok(new JsonObject());
            }
        };
        server.route("user/editCrossMember", edit);
        server.route("user/editMemberInfo", edit);
    }

    static JsonObject feedFavorite(java.util.List<JsonObject> favorites, int memberId, int fid) {
        synchronized (favorites) {
            for (JsonObject fav : favorites) {
                if ("1".equals(fav.get("favType").getAsString()) && String.valueOf(fid).equals(fav.get("objId").getAsString())
                        && String.valueOf(memberId).equals(fav.get("member_id").getAsString())) {
                    return fav;
                }
            }
        }
        return null;
    }

    static java.util.Set<Integer> following(Map<Integer, java.util.Set<Integer>> follows, int memberId) {
        synchronized (follows) {
            java.util.Set<Integer> set = follows.get(memberId);
            if (set == null) {
                set = new java.util.LinkedHashSet<Integer>();
                follows.put(memberId, set);
            }
            return set;
        }
    }

    static Map<String, String> profile(Map<Integer, Map<String, String>> profiles, int userId) {
        synchronized (profiles) {
            Map<String, String> p = profiles.get(userId);
            if (p == null) {
                p = new LinkedHashMap<String, String>();
                profiles.put(userId, p);
            }
            return p;
        }
    }
    /** The preview code of a session: a digest of its token, so it names the session without giving it away. */
    static String previewCode(Store.Session session) {
        return Integer.toHexString(("preview:" + session.token).hashCode());
    }

    static JsonObject doc(java.util.List<JsonObject> library, String fid) {
        synchronized (library) {
            for (JsonObject doc : library) {
                if (doc.get("id").getAsString().equals(fid)) {
                    return doc;
                }
            }
        }
        return null;
    }

    /** Whether the viewer may rename, delete, copy and move the document: its owner or his company's admin. */
    static boolean manages(Store store, Store.Session viewer, JsonObject doc) {
        Member me = store.member(viewer.userId, doc.get("qz_id").getAsInt());
        return me != null && (me.admin || doc.get("owner").getAsInt() == me.id);
    }

    /** The document and all that it holds, a folder's contents after it. */
    static java.util.List<JsonObject> subtree(java.util.List<JsonObject> library, JsonObject doc) {
        java.util.List<JsonObject> tree = new java.util.ArrayList<JsonObject>();
        tree.add(doc);
        synchronized (library) {
            for (int i = 0; i < tree.size(); i++) {
                for (JsonObject d : library) {
                    if (tree.get(i).get("dir").getAsBoolean() && d.get("parent_id").getAsInt() == tree.get(i).get("id").getAsInt()) {
                        tree.add(d);
                    }
                }
            }
        }
        return tree;
    }

    /** FileModel's JSON names, with the viewer's rights. */
    static JsonObject fileModel(String baseUrl, Store store, Store.Session viewer, JsonObject doc) {
        Member owner = store.members.get(doc.get("owner").getAsInt());
        JsonObject o = new JsonObject();
        o.addProperty("fid", doc.get("id").getAsString());
        o.addProperty("dir", doc.get("dir").getAsBoolean());
        o.addProperty("filename", doc.get("name").getAsString());
        o.addProperty("fileext", doc.has("ext") ? doc.get("ext").getAsString() : "");
        o.addProperty("uname", owner == null ? "" : store.accounts.get(owner.userId).name);
        int size = 0;
        if (doc.has("file_id")) {
            size = store.files.get(doc.get("file_id").getAsInt()).content.length;
        }
        o.addProperty("fileSize", size);
        o.addProperty("created", doc.get("created").getAsLong());
        // 1 preview, 2 download, 3 upload; 4 rename, 5 delete, 6 copy, 7 move for its owner and the company's admins
        boolean manages = manages(store, viewer, doc);
        o.addProperty("powers", manages ? "1,2,3,4,5,6,7" : "1,2,3");
        o.addProperty("canDownload", 1);
        o.addProperty("canDelete", manages ? 1 : 0);
        o.addProperty("filePreviewUrl", baseUrl + "/rest/doc/view?fid=" + doc.get("id").getAsString());
        return o;
    }
}
