// Stand-in for the app's own server: the companies of people who ask to be friends.
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;

/**
 * friend/getCertificatedCompanies (FriendManager.queryCompanyByMemberIds <- NewFriendsFriendFragment:
 * member_ids joined by ","): one CertificatedCompanyData (memberID, company) a known member.
 */
final class FriendApi {

    private FriendApi() {
    }

    static void register(EsnServer server) {
        final Store store = server.getStore();
        server.route("friend/getCertificatedCompanies", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonArray list = new JsonArray();
                for (String id : r.get("member_ids", "").split(",")) {
                    Store.Member m = id.matches("\\d{1,9}") ? store.members.get(Integer.parseInt(id)) : null;
                    if (m != null) {
                        JsonObject o = new JsonObject();
                        o.addProperty("memberID", m.id);
                        o.addProperty("company", store.companies.get(m.qzId).name);
                        list.add(o);
                    }
                }
                return Replies.ok(list);
            }
        });
    }
}
