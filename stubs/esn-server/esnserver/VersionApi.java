// Stand-in for the app's own server: the app's latest version (版本更新) and its gray update patches.
package esnserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;

/**
 * The seed's "app_version" {name, notes[, patches: [{version, note}]]} is the latest version that
 * the stand-in knows. version/get (SettingAboutActivity, MainActivity: a flat answer) gives it as
 * vercode "android-" + name, the download page (html/download.html of this server) as url and its
 * notes as updesc; patch/getAppGrayUpdatePatch (UpdateManager, AppGrayUpdate) answers update true
 * with the patch of the asked version, if the seed holds one, else update false.
 */
final class VersionApi {

    private VersionApi() {
    }

    static void register(final EsnServer server) {
        JsonObject seed = JsonParser.parseString(Store.readSeed()).getAsJsonObject();
        final JsonObject latest = seed.has("app_version") ? seed.getAsJsonObject("app_version") : new JsonObject();

        server.route("version/get", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject o = new JsonObject();
                o.addProperty("vercode", "android-" + (latest.has("name") ? latest.get("name").getAsString() : ""));
                o.addProperty("url", server.getBaseUrl() + "/html/download.html");
                o.addProperty("updesc", latest.has("notes") ? latest.get("notes").getAsString() : "");
                return Replies.flat(o);
            }
        });

        server.route("patch/getAppGrayUpdatePatch", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject o = new JsonObject();
                o.addProperty("update", false);
                if (latest.has("patches")) {
                    for (JsonElement p : latest.getAsJsonArray("patches")) {
                        if (p.getAsJsonObject().get("version").getAsString().equals(r.get("version", ""))) {
                            o.addProperty("update", true);
                            o.addProperty("packageUrl", server.getBaseUrl() + "/html/download.html");
                            o.addProperty("releaseNote", p.getAsJsonObject().get("note").getAsString());
                        }
                    }
                }
                return Replies.flat(o);
            }
        });
    }
}
