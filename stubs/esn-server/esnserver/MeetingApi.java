// Stand-in for the meeting service's user lookup (the zhumu meeting API), answered from the accounts.
package esnserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import esnserver.EsnServer.Request;

/**
 * MeetingUtils.fetchMeetingUser (a web page's authMeeting) posts logintype and loginname to the
 * meeting service's v1/user/get, found through the setting "zhumu.server.url"; the answer is the
 * Meeting it reads (id, username) for the account of that login (phone, mail or login name), or an
 * error object for an unknown one. The service's api key is not checked: no key is made.
 */
final class MeetingApi {

    private MeetingApi() {
    }

    static void register(final EsnServer server) {
        server.openRoute("v1/user/get", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Store.Account account = server.getStore().accountByLogin(r.get("loginname"));
                JsonObject o = new JsonObject();
                if (account == null) {
                    JsonObject error = new JsonObject();
                    error.addProperty("code", 1001);
                    error.addProperty("message", "User not exist: " + r.get("loginname"));
                    o.add("error", error);
                } else {
                    o.addProperty("id", String.valueOf(account.userId));
                    o.addProperty("username", account.name);
                }
                return o;
            }
        });
    }
}
