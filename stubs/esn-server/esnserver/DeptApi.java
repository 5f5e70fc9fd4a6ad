// Stand-in for the app's own server: the department tree of a company.
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;
import esnserver.Store.Dept;

import java.util.ArrayList;
import java.util.List;

/**
 * dept/getDeptList3 (ContactsManager.requestDeptByPage <- ContactsGDeptFragment, checkSubDeptFlag):
 * data.dept_list, the sub departments of parent_id (0 the company's top) in qz_id (0 the current one), one page of count
 * (page from 1), each as DeptData (id, name, type 0, subName, deptShortName, hasSub, qzId); with
 * breadcrumbs 1, data.breadcrumbs the path from the top down to parent_id (id, name, sub_name).
 * A company's common phone numbers (seed section "common_tels": qz_id, type_id, type_name, name,
 * service_name, phone, email): contacts/getShowCommonTelQzList (CommonTelActivity's tabs: the
 * session's companies that have any, qzId and qzName) and contacts/getCommonUsedPhoneList
 * (CommonTelFragment: qz_id, type_id or all; data.typeList of id and name, data.telList by type:
 * typeName and tels of name, serviceName, phone, email).
 * friend/queryMyFriends (FriendManager.queryFriendsByPhonesOrEmail <- AddContactFriendFragment: phone_list,
 * mobiles joined by ",", or search_mail): the accounts found, as FriendData (memberID the account's
 * member in its default or first company, userName, avatar, phone, company; friend when the IM
 * roster (ImRoster) makes them friends).
 */
final class DeptApi {

    private DeptApi() {
    }

    static void register(EsnServer server) {
        final Store store = server.getStore();

        server.route("dept/getDeptList3", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                // no qz_id, or 0 (ContactsSelectActivity's picker when no company was set): the current company
                int qzId = r.getInt("qz_id", 0);
                if (qzId == 0) {
                    qzId = r.session.qzId;
                }
                if (store.member(r.session.userId, qzId) == null) {
                    return Replies.error(SessionApi.ERROR_NOT_MEMBER, "未加入该企业");
                }
                int parentId = r.getInt("parent_id", 0);
                int count = Math.max(1, r.getInt("count", 30));
                int page = Math.max(1, r.getInt("page", 1));
                String keyword = r.get("keyword", "");
                List<Dept> subs = new ArrayList<Dept>();
                for (Dept d : store.depts.values()) {
                    if (d.qzId == qzId && d.parentId == parentId && d.name.contains(keyword)) {
                        subs.add(d);
                    }
                }
                JsonArray list = new JsonArray();
                for (int i = (page - 1) * count; i < Math.min(subs.size(), page * count); i++) {
                    Dept d = subs.get(i);
                    JsonObject o = new JsonObject();
                    o.addProperty("id", d.id);
                    o.addProperty("name", d.name);
                    o.addProperty("type", 0);
                    o.addProperty("subName", d.name);
                    o.addProperty("deptShortName", d.name);
                    o.addProperty("hasSub", hasSub(store, d.id));
                    o.addProperty("qzId", d.qzId);
                    list.add(o);
                }
                JsonArray crumbs = new JsonArray();
                if (r.getInt("breadcrumbs", 0) == 1) {
                    for (Dept d = store.depts.get(parentId); d != null && d.qzId == qzId; d = store.depts.get(d.parentId)) {
                        JsonObject c = new JsonObject();
                        c.addProperty("id", String.valueOf(d.id));
                        c.addProperty("name", d.name);
                        c.addProperty("sub_name", d.name);
                        crumbs.add(c);
                        if (d.parentId == d.id) {
                            break;
                        }
                    }
                    JsonArray topDown = new JsonArray();
                    for (int i = crumbs.size() - 1; i >= 0; i--) {
                        topDown.add(crumbs.get(i));
                    }
                    crumbs = topDown;
                }
                JsonObject data = new JsonObject();
                data.add("dept_list", list);
                data.add("breadcrumbs", crumbs);
                return Replies.ok(data);
            }
        });
        registerCommonTels(server);
        registerFriendSearch(server);
        ContactsGroupApi.register(server);
    }

    static void registerCommonTels(EsnServer server) {
        final Store store = server.getStore();
        final List<JsonObject> tels = new ArrayList<JsonObject>();
        JsonObject seed = com.google.gson.JsonParser.parseString(Store.readSeed()).getAsJsonObject();
        if (seed.has("common_tels")) {
            for (JsonElement e : seed.getAsJsonArray("common_tels")) {
                tels.add(e.getAsJsonObject());
            }
        }

        server.route("contacts/getShowCommonTelQzList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonArray list = new JsonArray();
                for (Store.Member m : store.membershipsOf(r.session.userId)) {
                    for (JsonObject t : tels) {
                        if (t.get("qz_id").getAsInt() == m.qzId) {
                            JsonObject o = new JsonObject();
                            o.addProperty("qzId", m.qzId);
                            o.addProperty("qzName", store.companies.get(m.qzId).name);
                            list.add(o);
                            break;
                        }
                    }
                }
                return Replies.ok(list);
            }
        });

        server.route("contacts/getCommonUsedPhoneList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int qzId = r.getInt("qz_id", r.session.qzId);
                if (store.member(r.session.userId, qzId) == null) {
                    return Replies.error(SessionApi.ERROR_NOT_MEMBER, "未加入该企业");
                }
                int typeId = r.getInt("type_id", 0);
                JsonArray types = new JsonArray();
                java.util.Map<Integer, JsonObject> byType = new java.util.LinkedHashMap<Integer, JsonObject>();
                for (JsonObject t : tels) {
                    if (t.get("qz_id").getAsInt() != qzId) {
                        continue;
                    }
                    int type = t.get("type_id").getAsInt();
                    JsonObject group = byType.get(type);
                    if (group == null) {
                        JsonObject typeBean = new JsonObject();
                        typeBean.addProperty("id", type);
                        typeBean.addProperty("name", t.get("type_name").getAsString());
                        types.add(typeBean);
                        group = new JsonObject();
                        group.addProperty("typeName", t.get("type_name").getAsString());
                        group.add("tels", new JsonArray());
                        byType.put(type, group);
                    }
                    JsonObject tel = new JsonObject();
                    tel.addProperty("name", t.get("name").getAsString());
                    tel.addProperty("serviceName", t.get("service_name").getAsString());
                    tel.addProperty("phone", t.get("phone").getAsString());
                    tel.addProperty("email", t.get("email").getAsString());
                    group.getAsJsonArray("tels").add(tel);
                }
                JsonArray telList = new JsonArray();
                for (java.util.Map.Entry<Integer, JsonObject> e : byType.entrySet()) {
                    if (typeId <= 0 || e.getKey() == typeId) {
                        telList.add(e.getValue());
                    }
                }
                JsonObject data = new JsonObject();
                data.add("typeList", types);
                data.add("telList", telList);
                return Replies.ok(data);
            }
        });
    }

    static void registerFriendSearch(EsnServer server) {
        final Store store = server.getStore();
        server.route("friend/queryMyFriends", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                java.util.Set<String> phones = new java.util.HashSet<String>(java.util.Arrays.asList(r.get("phone_list", "").split(",")));
                String mail = r.get("search_mail", "");
                JsonArray list = new JsonArray();
                for (Store.Account a : store.accounts.values()) {
                    if (!phones.contains(a.mobile) && !(mail.length() > 0 && mail.equalsIgnoreCase(a.email))) {
                        continue;
                    }
                    List<Store.Member> own = store.membershipsOf(a.userId);
                    if (own.isEmpty()) {
                        continue;
                    }
                    Store.Member m = own.get(0);
                    JsonObject o = new JsonObject();
                    o.addProperty("memberID", m.id);
                    o.addProperty("userName", a.name);
                    o.addProperty("avatar", a.avatar);
                    o.addProperty("phone", a.mobile);
                    o.addProperty("company", store.companies.get(m.qzId).name);
                    o.addProperty("friend", ImRoster.friends(store, r.session.memberId, m.id));
                    list.add(o);
                }
                return Replies.ok(list);
            }
        });
    }

    static boolean hasSub(Store store, int deptId) {
        for (Dept d : store.depts.values()) {
            if (d.parentId == deptId) {
                return true;
            }
        }
        return false;
    }
}
