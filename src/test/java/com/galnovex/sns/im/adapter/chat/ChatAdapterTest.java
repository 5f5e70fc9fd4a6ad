package com.galnovex.sns.im.adapter.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.sns.im.ImPeer;
import com.galnovex.sns.im.ImSessionTest;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.ChatActivity;
import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.uap.sns.protocol.packet.message.AbstractMessagePacket.ContentType;
import com.selrivo.youpu.AppSession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/** The rows of the chat screen for the messages another user sends while it is open. */
@RunWith(RobolectricTestRunner.class)
public class ChatAdapterTest extends ImSessionTest {

    /** The view of the latest row of that message type. */
    private static View row(ListView list, int type) {
        ListAdapter adapter = list.getAdapter();
        for (int i = adapter.getCount() - 1; i >= 0; i--) {
            Object item = adapter.getItem(i);
            if (item instanceof YYMessage && ((YYMessage) item).getType() == type) {
                return adapter.getView(i, null, list);
            }
        }
        throw new AssertionError("no row of type " + type);
    }

    @Test
    public void textImageAndFileRowsShowWhatWasSent() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra(ChatActivity.EXTRA_CHAT_GROUP_ID, "2002");
        intent.putExtra(ChatActivity.EXTRA_CHAT_GROUP_TYPE, "chat");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        final ListView list = (ListView) chat.findViewById(R.id.chat_list);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return JUMPManager.getInstance().isAuthenticated() && list.getAdapter().getCount() >= 2;
            }
        });

        ImPeer b = new ImPeer(session.server, "13800000002", "secret02", "2002");
        byte[] photo = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        b.send("2001", ContentType.IMAGE, new JSONObject().put("attachId", b.upload("photo.png", photo))
                .put("fileName", "photo.png").put("fileExtension", "png").put("fileSize", photo.length));
        b.send("2001", ContentType.FILE, new JSONObject().put("attachId", b.upload("plan.pdf", new byte[2048]))
                .put("fileName", "plan.pdf").put("fileExtension", "pdf").put("fileSize", 2048));
        b.sendText("2001", "See both attached.");
        b.close();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                // the screen refreshes its list at most every 500 ms (a delayed post): let that time pass
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                try {
                    row(list, 8);
                    row(list, 4);
                    return "See both attached.".equals(((TextView) row(list, 2).findViewById(R.id.chat_item_message)).getText().toString());
                } catch (AssertionError notYet) {
                    return false;
                }
            }
        });

        assertEquals("See both attached.", ((TextView) row(list, 2).findViewById(R.id.chat_item_message)).getText().toString());
        View file = row(list, 4);
        assertEquals("plan.pdf", ((TextView) file.findViewById(R.id.chat_item_file_name)).getText().toString());
        assertEquals("2KB", ((TextView) file.findViewById(R.id.chat_item_file_size)).getText().toString());

        // a tap on the image fetches it from the server
        row(list, 8).findViewById(R.id.chat_item_image).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                YYMessage image = YYIMChatManager.getInstance().getMessage("2002", YYMessage.TYPE_CHAT, 0, 15).get(2);
                return image.getRes_thumb_local() != null && new File(image.getRes_thumb_local()).isFile();
            }
        });
        YYMessage image = YYIMChatManager.getInstance().getMessage("2002", YYMessage.TYPE_CHAT, 0, 15).get(2);
        assertEquals(8, (int) image.getType());
        assertTrue(new File(image.getRes_thumb_local()).length() == photo.length);
    }
}
