package com.selrivo.youpu.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import com.galnovex.chaoke.base.esn.data.YYMediaItem;
import com.galnovex.chaoke.base.esn.view.EditWithAttachmentView;
import com.galnovex.chaoke.base.esn.manager.QzCacheManager;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.MainActivity;
import com.selrivo.youpu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import esnserver.Store;

/** The feed jobs from the app's start: the feed tab's list and its refresh, post, reply, like, delete. */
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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                FeedOperateActivity.class).putExtra("KEY_VIEW_MODE", 1);
        Activity activity = Robolectric.buildActivity(FeedOperateActivity.class, intent).setup().get();
        ((EditWithAttachmentView) activity.findViewById(R.id.content_with_attachment)).getEditText()
                .setText("Quarterly numbers are in");
        activity.findViewById(R.id.btn_gal).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        ArrayList<YYMediaItem> photos = new ArrayList<>();
        photos.add(new YYMediaItem(7, picture.getPath()));
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("ALBUM_PHOTOS", photos));
        Thread.sleep(600); // the screen's listener ignores a second tap within 500 ms
        activity.findViewById(R.id.nav_right_tv).performClick();

        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return newestPost(before) != null;
            }
        });
        Store.Post post = newestPost(before);
        assertEquals("Quarterly numbers are in", post.content);
        int posted = 0;
        for (Store.Post p : session.server.getStore().posts.values()) {
            posted += p.id > before ? 1 : 0;
        }
        assertEquals(1, posted); // the job posts once
        assertEquals(1, post.fileIds.size());
        // The picture is uploaded first (re-encoded unless "original"), then attached by its fid.
        assertTrue(session.server.getStore().files.get(post.fileIds.get(0)).content.length > 0);
        assertTrue(activity.isFinishing());
    }

    private FeedDetailActivity openDetail(int feedId) {
        // NotifyActivity opens a post from its notice by id; the screen loads it from the server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedDetailActivity.class)
                .putExtra("feed_id", feedId);
        final FeedDetailActivity activity = Robolectric.buildActivity(FeedDetailActivity.class, intent).setup().get();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return ((RadioButton) activity.findViewById(R.id.like_button)).getText().length() > 0;
            }
        });
        return activity;
    }

    @Test
    public void likeFromThePostScreenIsStoredAndCounted() {
        final FeedDetailActivity activity = openDetail(4001);
        activity.findViewById(R.id.like_container).performClick();

        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return session.server.getStore().posts.get(4001).likes.contains(2001);
            }
        });
        assertTrue(session.server.getStore().posts.get(4001).likes.contains(2001));
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return ((RadioButton) activity.findViewById(R.id.like_button)).getText().toString().contains("1");
            }
        });
        assertTrue(((RadioButton) activity.findViewById(R.id.like_button)).getText().toString().contains("1"));
    }

    @Test
    public void replyFromThePostScreenIsStored() throws Exception {
        FeedDetailActivity detail = openDetail(4001);
        detail.findViewById(R.id.reply_container).performClick();
        Intent compose = shadowOf(detail).getNextStartedActivity();
        assertEquals(3, compose.getIntExtra("KEY_VIEW_MODE", 0));

        Activity activity = Robolectric.buildActivity(FeedOperateActivity.class, compose).setup().get();
        ((EditWithAttachmentView) activity.findViewById(R.id.content_with_attachment)).getEditText()
                .setText("See you there");
        activity.findViewById(R.id.nav_right_tv).performClick();

        final Store.Post post = session.server.getStore().posts.get(4001);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return !post.replies.isEmpty();
            }
        });
        assertEquals(1, post.replies.size());
        assertEquals("See you there", post.replies.get(0).content);
        assertEquals(2001, post.replies.get(0).memberId);
    }

    @Test
    public void authorDeletesHisPostFromItsScreen() {
        FeedDetailActivity activity = openDetail(4002);
        activity.findViewById(R.id.more_operation).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.galnovex.chaoke.base.esn.R.id.c1b_dialog_positive).performClick();

        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return !session.server.getStore().posts.containsKey(4002);
            }
        });
        assertFalse(session.server.getStore().posts.containsKey(4002));
    }

    @Test
    public void emptyPostIsRefusedOnTheScreen() {
        final int before = newestPost(0).id;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedOperateActivity.class).putExtra("KEY_VIEW_MODE", 1);
        Activity activity = Robolectric.buildActivity(FeedOperateActivity.class, intent).setup().get();
        activity.findViewById(R.id.nav_right_tv).performClick();
        final long settle = System.currentTimeMillis() + 1500; // time for a job to have posted
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return System.currentTimeMillis() > settle;
            }
        });

        assertEquals(activity.getString(R.string.feed_has_no_write), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(null, newestPost(before));
    }

    @Test
    public void anotherMembersPostOffersNoDelete() {
        session.stop();
        session = new AppSession().login("13800000002", "secret02"); // not the author of 4002, not an admin
        // After a login the app opens its main screen, which loads this member's companies (admin flags).
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return !QzCacheManager.getInstance().isQzAdmin(1001);
            }
        });
        main.pause().stop().destroy();
        FeedDetailActivity activity = openDetail(4002);
        activity.findViewById(R.id.more_operation).performClick();

        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete).getVisibility());
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_fav).getVisibility());
    }
}
