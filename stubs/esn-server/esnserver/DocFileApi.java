// Stand-in for the app's own server: doc/download, the file library's download of a stored file by its fid.
package esnserver;

import com.google.gson.JsonElement;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;

/**
 * FileDownLoadUtil (the library's batch download) fetches a file with doc/download?fid=..; the
 * answer is the file's bytes (files come from filesys/uploadFile, FeedApi). An unknown fid gets
 * the JSON error, which the app's DownloadManager then reports as a failed download.
 */
final class DocFileApi {

    private DocFileApi() {
    }

    static void register(EsnServer server) {
        final Store store = server.getStore();
        server.route("doc/download", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Store.StoredFile f = store.files.get(r.getInt("fid", 0));
                if (f == null) {
                    return Replies.error(40004, "文件不存在");
                }
                r.rawReply = f.content;
                return null;
            }
        });
    }
}
