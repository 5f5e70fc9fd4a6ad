// Stand-in for the app's own server: the pictures and files of a chat, from its stored messages.
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;

/**
 * IM REST ".../<user>/chat/<other>/medias?fileType=&start=&size=" (ChatRestHandler.getChatMedias:
 * the chat's pictures for PictureWallActivity, its files for MessageFileActivity): the messages of
 * the two members whose content type is the fileType's (image 8, file 4, micVideo 10), newest
 * first, from start, as YYChatGroupMedias reads them ({list: [{attachId, creator, fileName,
 * fileSize, suffix, ts}]}), the fields taken from the message's content (YYMessageContent).
 */
final class ImMedias {

    private ImMedias() {
    }

    static JsonElement rest(Store store, Store.Session session, String[] parts, Request r) {
        if (parts.length != 6 || !"chat".equals(parts[3]) || !"medias".equals(parts[5])) {
            return null;
        }
        int contentType = contentType(r.get("fileType"));
        int other;
        try {
            other = Integer.parseInt(ImServer.bareId(parts[4]));
        } catch (NumberFormatException e) {
            return Replies.error(404, "no such user: " + parts[4]);
        }
        int start = Math.max(0, r.getInt("start", 0));
        int size = r.getInt("size", 20);
        JsonArray list = new JsonArray();
        synchronized (store) {
            List<Store.Message> chat = store.conversation(session.memberId, other);
            int skipped = 0;
            for (int i = chat.size() - 1; i >= 0 && (size <= 0 || list.size() < size); i--) {
                Store.Message m = chat.get(i);
                if (m.contentType != contentType || skipped++ < start) {
                    continue;
                }
                JsonObject content = JsonParser.parseString(m.content).getAsJsonObject();
                JsonObject media = new JsonObject();
                media.addProperty("attachId", text(content, "attachId"));
                media.addProperty("creator", String.valueOf(m.fromMemberId));
                media.addProperty("fileName", text(content, "fileName"));
                media.addProperty("fileSize", content.has("fileSize") ? content.get("fileSize").getAsLong() : 0);
                media.addProperty("suffix", text(content, "fileExtension"));
                media.addProperty("ts", m.created);
                list.add(media);
            }
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o;
    }

    /** The message content type of a MediaType name; -1 for a kind that no message has. */
    private static int contentType(String fileType) {
        if ("image".equals(fileType)) {
            return 8;
        }
        if ("file".equals(fileType)) {
            return 4;
        }
        return "micVideo".equals(fileType) ? 10 : -1;
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }
}
