// Stand-in for the app's own server: the file upload of a chat's file message.
package esnserver;

/**
 * A file sent in a chat goes to the ESN file library (ImIntegrationManager.uploadDocFile:
 * filesys/uploadFileWithDatabase, the file with access_token and qz_id); FileMessageSender reads
 * data.path and data.fid of the answer, as filesys/uploadFile (FeedApi) gives them, and the path
 * is where the receiver downloads the file from.
 */
final class ImChatApi {

    private ImChatApi() {
    }

    static void register(EsnServer server) {
        server.route("filesys/uploadFileWithDatabase", server.routed("filesys/uploadFile"));
    }
}
