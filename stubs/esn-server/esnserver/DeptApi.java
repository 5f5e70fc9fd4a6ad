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
 * data.dept_list, the sub departments of parent_id (0 the company's top) in qz_id, one page of count
 * (page from 1), each as DeptData (id, name, type 0, subName, deptShortName, hasSub, qzId); with
 * breadcrumbs 1, data.breadcrumbs the path from the top down to parent_id (id, name, sub_name).
 */
final class DeptApi {

    private DeptApi() {
    }

    static void register(EsnServer server) {
        final Store store = server.getStore();

        server.route("dept/getDeptList3", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int qzId = r.getInt("qz_id", r.session.qzId);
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
