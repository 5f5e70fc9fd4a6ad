package com.selrivo.youpu.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galnovex.chaoke.base.esn.data.YYMediaItem;
import com.galnovex.chaoke.base.esn.view.EditWithAttachmentView;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import esnserver.Store;

/** The feed jobs from the app's start: post, list, reply, like, delete. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    private AppSession session;

    @Before
    public void setUp() {
        session = new AppSession().login("13800000001", "secret01");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private Store.Post newestPost(int before) {
        Store.Post newest = null;
        for (Store.Post p : session.server.getStore().posts.values()) {
            if (p.id > before && (newest == null || p.id > newest.id)) {
                newest = p;
            }
        }
        return newest;
    }

    @Test
    public void postWithTextAndPictureReachesTheServer() throws Exception {
        final int before = newestPost(0).id;
        File picture = File.createTempFile("pic", ".png");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4});
        out.close();

        // MainActivity's "write" entry opens the screen in mode 1.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                FeedOperateActivity.class).putExtra("KEY_VIEW_MODE", 1);
        Activity activity = Robolectric.buildActivity(FeedOperateActivity.class, intent).setup().get();
        ((EditWithAttachmentView) activity.findViewById(R.id.content_with_attachment)).getEditText()
                .setText("Quarterly numbers are in");
        activity.findViewById(R.id.btn_gal).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        ArrayList<YYMediaItem> photos = new ArrayList<>();
        photos.add(new YYMediaItem(7, picture.getPath()));
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("ALBUM_PHOTOS", photos));
        activity.findViewById(R.id.nav_right_tv).performClick();
        System.out.println("DBG finishing=" + activity.isFinishing() + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
            + " imgs=" + ((EditWithAttachmentView) activity.findViewById(R.id.content_with_attachment)).getImages().size());

        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return newestPost(before) != null;
            }
        });
        Store.Post post = newestPost(before);
        assertEquals("Quarterly numbers are in", post.content);
        assertEquals(1, post.fileIds.size());
        assertEquals(8, session.server.getStore().files.get(post.fileIds.get(0)).content.length);
        assertTrue(activity.isFinishing());
    }
}
