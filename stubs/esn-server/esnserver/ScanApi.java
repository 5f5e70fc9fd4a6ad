// Stand-in for the app's own server: joining a company from a scanned invitation code (User/qcJoinQz), the codes' pictures, the scan's configured params.
package esnserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;
import esnserver.Store.Member;

/**
 * ScanResult posts User/qcJoinQz (companyId, inviteMemberId[, gid]) after the user confirms an
 * invitation code (upesntype joinQz / joinGroup). The inviter must be a member of that company;
 * the signed-in user then becomes a member of it (in its first department), unless already one.
 * QRCode/qzInvite draws such an invitation of the member to the company as a QR picture, images/qrcode.png
 * the address of the app's download page.
 * user/getConfiguredParams (MainActivity; ScanResult reads data.wanshi {domain, prefixList}: where codes of
 * the wanshi service go): the seed's "wanshi", else data without it, and the scan keeps its own defaults.
 */
final class ScanApi {

    private ScanApi() {
    }

    static void register(EsnServer server) {
        final Store store = server.getStore();
        // ScanResult.refreshQzList after the join: the user's companies, as qz/getQzList (SessionApi) gives them.
        server.route("qz/getQzListOld", server.routed("qz/getQzList"));
        server.route("User/qcJoinQz", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int qzId = r.getInt("companyId", 0);
                Member inviter = store.members.get(r.getInt("inviteMemberId", 0));
                if (store.companies.get(qzId) == null || inviter == null || inviter.qzId != qzId) {
                    return Replies.error(40004, "邀请已失效");
                }
                if (store.member(r.session.userId, qzId) != null) {
                    return Replies.error(40002, "你已经是该空间的成员");
                }
                Member m = new Member();
                m.id = store.newId();
                m.userId = r.session.userId;
                m.qzId = qzId;
                m.duty = "";
                m.jobNumber = "";
                for (Store.Dept d : store.depts.values()) {
                    if (d.qzId == qzId) {
                        m.deptId = d.id;
                        break;
                    }
                }
                m.updateTime = System.currentTimeMillis();
                store.members.put(m.id, m);
                return Replies.ok(null);
            }
        });

        // The company's invitation card (InviteCardActivity, 面对面's QzCodeFragment): a picture of the code that
        // ScanResult reads as an invitation (upesntype joinQz) of the inviting member to that company.
        server.route("QRCode/qzInvite", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Store.Company qz = store.companies.get(r.getInt("qzid", 0));
                Member inviter = store.members.get(r.getInt("memberid", 0));
                if (qz == null || inviter == null || inviter.qzId != qz.id) {
                    return Replies.error(40004, "邀请已失效");
                }
                r.rawReply = UserApi.qrPng(server.getBaseUrl() + "/qzInvite?upesntype=joinQz&qzid=" + qz.id
                        + "&memberid=" + inviter.id + "&qzName=" + qz.shortName);
                return new com.google.gson.JsonObject();
            }
        });

        final JsonElement wanshi = JsonParser.parseString(Store.readSeed()).getAsJsonObject().get("wanshi");
        server.route("user/getConfiguredParams", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject data = new JsonObject();
                if (wanshi != null) {
                    data.add("wanshi", wanshi.deepCopy());
                }
                return Replies.ok(data);
            }
        });

        // 设置 → 推荐 (RecommendActivity): a picture of the code of the app's download page.
        server.openRoute("images/qrcode.png", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                r.rawReply = UserApi.qrPng(server.getBaseUrl() + "/html/download.html");
                return new com.google.gson.JsonObject();
            }
        });
    }
}
