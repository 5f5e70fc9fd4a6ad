// Stand-in for the app's own server: the app's latest version (版本更新), its gray update patches, resource patches and hot fixes.
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;

/**
 * The seed's "app_version" {name, notes[, patches: [{version, note}]]} is the latest version that
 * the stand-in knows. version/get (SettingAboutActivity, MainActivity: a flat answer) gives it as
 * vercode "android-" + name, the download page (html/download.html of this server) as url and its
 * notes as updesc (the IM's version check names it too, ImServer); patch/getAppGrayUpdatePatch (UpdateManager, AppGrayUpdate) answers update true
 * with the patch of the asked version, if the seed holds one, else update false.
 * Asked before a login too (open routes): patch/getResourceUpdatePatch (AppDataManager.checkResUpdate:
 * ResPatch of the whole answer) answers update true with the patchUrl, patchMd5 and latestVersion of
 * the seed's "resource_patches" entry of the asked category and version, else update false;
 * NLHotfix/getpath (TinkerManager.checkPatch: data FixBugData) gives the seed's "hotfix"
 * {patch_md5, patch_path, stat_code}, else no data. Either way the seed holds none here: no update.
 */
public final class VersionApi {

    private static final java.util.Map<Store, JsonObject> LATEST =
            java.util.Collections.synchronizedMap(new java.util.WeakHashMap<Store, JsonObject>());

    private VersionApi() {
    }

    /** The store's latest version, the seed's "app_version" (a test may raise its name). */
    public static JsonObject latest(Store store) {
        return LATEST.get(store);
    }

    static void register(final EsnServer server) {
        JsonObject seed = JsonParser.parseString(Store.readSeed()).getAsJsonObject();
        final JsonObject latest = seed.has("app_version") ? seed.getAsJsonObject("app_version") : new JsonObject();
        LATEST.put(server.getStore(), latest);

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

        final JsonArray resourcePatches = latest.has("resource_patches") ? latest.getAsJsonArray("resource_patches") : new JsonArray();
        server.openRoute("patch/getResourceUpdatePatch", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject o = new JsonObject();
                o.addProperty("update", false);
                for (JsonElement e : resourcePatches) {
                    JsonObject p = e.getAsJsonObject();
                    if (p.get("category").getAsString().equals(r.get("category", ""))
                            && p.get("version").getAsString().equals(r.get("version", ""))) {
                        o.addProperty("update", true);
                        o.add("patchUrl", p.get("patchUrl"));
                        o.add("patchMd5", p.get("patchMd5"));
                        o.add("latestVersion", p.get("latestVersion"));
                    }
                }
                return Replies.flat(o);
            }
        });

        final JsonElement hotfix = latest.get("hotfix");
        server.openRoute("NLHotfix/getpath", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                return Replies.ok(hotfix == null ? null : hotfix.deepCopy());
            }
        });
    }
}
