package com.galnovex.sns.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.sns.im.ImPeer;
import com.galnovex.sns.im.ImSessionTest;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.entity.PictureWallEntity;
import com.galnovex.uap.sns.protocol.packet.message.AbstractMessagePacket.ContentType;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.AppSession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** A chat's pictures and files, opened from its info screen's 聊天记录 as the user goes. */
@RunWith(RobolectricTestRunner.class)
public class PictureWallActivityTest extends ImSessionTest {

    @Test
    public void picturesAndFilesOfTheChatAreListedNewestFirst() throws Exception {
        ImPeer b = new ImPeer(session.server, "13800000002", "secret02", "2002");
        String first = send(b, ContentType.IMAGE, "dock.png", 7);
        String second = send(b, ContentType.IMAGE, "crane.jpg", 9);
        send(b, ContentType.FILE, "manifest.pdf", 12);
        b.sendText("2001", "Photos from the dock");
        b.close();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra(ChatActivity.EXTRA_CHAT_GROUP_ID, "2002");
        intent.putExtra(ChatActivity.EXTRA_CHAT_GROUP_TYPE, "chat");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        AppSession.waitFor(() -> JUMPManager.getInstance().isAuthenticated());
        chat.findViewById(R.id.chat_info_func).performClick();
        Activity info = open(chat, ChatInfoActivity.class);
        info.findViewById(R.id.search_message_in_group).performClick();
        Activity history = open(info, SearchMessageInGroupActivity.class);

        history.findViewById(R.id.search_image).performClick();
        Activity wall = open(history, PictureWallActivity.class);
        final ListView pictures = ((PullToRefreshListView) wall.findViewById(R.id.picture_listView)).getRefreshableView();
        View row = row(pictures, PictureWallEntity.class);
        assertEquals(View.VISIBLE, row.findViewById(R.id.image2).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.image3).getVisibility());
        // four pictures a row, with narrow gaps: each tile takes most of a quarter of the screen's width
        int tile = row.findViewById(R.id.image1).getLayoutParams().width;
        assertTrue(tile + " px", tile > wall.getResources().getDisplayMetrics().widthPixels / 5);
        row.findViewById(R.id.image1).performClick();
        Intent viewer = AppSession.waitForStart(wall, UrlImageScrollActivty.class);
        assertEquals(Arrays.asList(second, first), viewer.getSerializableExtra("EXTRA_IMAGE_CHATS"));
        assertEquals(0, viewer.getIntExtra("EXTRA_IMAGE_CURID", -1));

        // back on the history screen, the next tap comes after the guard against double taps lets one through
        Thread.sleep(AntiFastClickListener.INTERVAL);
        history.findViewById(R.id.search_file).performClick();
        Activity files = open(history, MessageFileActivity.class);
        ListView list = ((PullToRefreshListView) files.findViewById(R.id.file_listView)).getRefreshableView();
        View file = row(list, Object.class);
        assertEquals("manifest.pdf", ((TextView) file.findViewById(R.id.file_title)).getText().toString());
        assertEquals("来自Wang Fang", ((TextView) file.findViewById(R.id.file_author)).getText().toString());
    }

    /** Wang Fang sends Li Ming an uploaded file as a message of the type; its attachId. */
    private static String send(ImPeer from, ContentType type, String name, int size) throws Exception {
        String attachId = from.upload(name, new byte[size]);
        from.send("2001", type, new JSONObject().put("attachId", attachId).put("fileName", name)
                .put("fileExtension", name.substring(name.indexOf('.') + 1)).put("fileSize", size));
        return attachId;
    }

    private static Activity open(Activity from, Class<? extends Activity> screen) {
        return Robolectric.buildActivity(screen, AppSession.waitForStart(from, screen)).setup().get();
    }

    /** The list's first row of an item of the type, once there, as the list shows it. */
    private static View row(final ListView list, final Class<?> type) {
        final int[] at = {-1};
        AppSession.waitFor(() -> {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (type.isInstance(adapter.getItem(i)) && adapter.getItemViewType(i) >= 0) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        return list.getAdapter().getView(at[0], null, list);
    }
}
