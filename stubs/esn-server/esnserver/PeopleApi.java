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

/**
 * contacts/getMemberCard (ContactsManager.getMemberCardFor50 <- UserInfoActivity: MemberCardRespBean;
 * user_flag "user", have_same_company when the viewer shares a company with the member, company_list
 * of those shared companies, company_info "<company> <duty>").
 */
final class PeopleApi {

    private PeopleApi() {
    }

    static void register(EsnServer server) {
        final Store store = server.getStore();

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
                o.addProperty("is_friend", false);
                o.addProperty("have_same_company", shared.size() > 0);
                o.addProperty("name", a.name);
                o.addProperty("avatar", a.avatar);
                o.addProperty("phone", a.mobile);
                o.addProperty("email", a.email);
                o.addProperty("sex", "");
                o.addProperty("company_name", qz.name);
                o.addProperty("company_info", qz.name + (m.duty == null ? "" : " " + m.duty));
                o.add("company_list", shared);
                return Replies.ok(o);
            }
        });
    }
}
