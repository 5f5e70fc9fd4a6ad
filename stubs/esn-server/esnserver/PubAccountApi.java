// Stand-in for the app's own server: following and unfollowing service accounts.
package esnserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * The service account server's subscribe and removeSubscribe (ContactsManager.requestSubscribNum <- the
 * subscription manager's "add"/"remove" button), under "/upesnpub/rest/" (UrlConfig.pubAccountUrl, setting
 * "pubaccount.server.url"): pub_id, one of the seed's "pub_accounts"; the choice is kept per user and read by
 * ContactsGroupApi's subscription lists. A broadcast account is always followed.
 */
final class PubAccountApi {

    /** "userId:pubId" -> followed, for the accounts a user has chosen; the others keep the seed's flag. */
    private static final Map<String, Boolean> choices = new HashMap<String, Boolean>();

    private PubAccountApi() {
    }

    static void register(EsnServer server) {
        choices.clear();
        EsnServer.Handler choose = new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String pubId = r.get("pub_id", "");
                if (ContactsGroupApi.pub(pubId) == null) {
                    return Replies.error(SessionApi.ERROR_NOT_MEMBER, "公众号不存在");
                }
                choices.put(r.session.userId + ":" + pubId, r.path.endsWith("/subscribe"));
                return Replies.ok(null);
            }
        };
        server.route("upesnpub/rest/subscribe", choose);
        server.route("upesnpub/rest/removeSubscribe", choose);
    }

    /** Whether a user follows a service account (seed section "pub_accounts"). */
    static boolean subscribed(int userId, JsonObject pub) {
        Boolean chosen = choices.get(userId + ":" + pub.get("id").getAsString());
        return pub.get("broadcast").getAsBoolean() || (chosen != null ? chosen
                : pub.has("subscribed") && pub.get("subscribed").getAsBoolean());
    }
}
