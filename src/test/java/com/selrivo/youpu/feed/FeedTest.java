package com.selrivo.youpu.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.data.FeedData;
import com.galnovex.chaoke.base.esn.data.YYMediaItem;
import com.galnovex.chaoke.base.esn.db.FeedInfo;
import com.galnovex.chaoke.base.esn.vo.BaseJob;
import com.galnovex.chaoke.base.esn.vo.FeedLog;
import com.galnovex.chaoke.base.esn.view.EditWithAttachmentView;
import com.galnovex.chaoke.base.esn.manager.QzCacheManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.MainActivity;
import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.ContactsQunzuSelectActivity;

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
import java.util.Arrays;
import java.util.List;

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

    private Store.Post post(int memberId, String content) {
        Store.Post p = new Store.Post();
        p.id = session.server.getStore().newId();
        p.qzId = 1001;
        p.memberId = memberId;
        p.content = content;
        p.created = System.currentTimeMillis();
        session.server.getStore().posts.put(p.id, p);
        return p;
    }

    /** The texts of every row the list's adapter holds (header rows included). */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(AppSession.texts(list.getAdapter().getView(i, null, list)));
        }
        return out.toString();
    }

    /** Scrolls to the list's end and drags it up, until a row shows the text. */
    private static void pullUp(PullToRefreshListView view, final String text) {
        final ListView list = view.getRefreshableView();
        list.setSelection(list.getCount() - 1);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return list.getLastVisiblePosition() == list.getCount() - 1;
            }
        });
        AppSession.drag(view, -400);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return rows(list).contains(text);
            }
        });
    }

    @Test
    public void feedTabListsPostsPullingDownShowsANewOneAndUpTheOlderPage() {
        for (int i = 1; i <= 10; i++) {
            post(2002, "Route note " + i);
        }
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            pullFeedTab(screen.get());
        } finally {
            screen.pause().stop().destroy(); // its list would go on taking the next tests' posts
        }
    }

    /** The feed tab's list, once it shows the text. */
    private static PullToRefreshListView feedTab(final MainActivity main, final String text) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("home");
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                Fragment f = main.getSupportFragmentManager().findFragmentByTag("home");
                return f != null && f.getView() != null;
            }
        });
        final PullToRefreshListView refresh = (PullToRefreshListView) main.getSupportFragmentManager()
                .findFragmentByTag("home").getView().findViewById(R.id.xListView);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return rows(refresh.getRefreshableView()).contains(text);
            }
        });
        return refresh;
    }

    private void pullFeedTab(final MainActivity main) {
        final PullToRefreshListView refresh = feedTab(main, "[Route note 1]");
        final ListView list = refresh.getRefreshableView();
        String page = rows(list);
        assertTrue(page, page.contains("[Wang Fang]") && page.contains("[Route note 10]"));
        assertFalse("one page is 10 posts", page.contains("[Welcome to the new workspace. Please fill in your profile.]"));

        // Pull down: a post written meanwhile shows.
        post(2001, "Fresh from the warehouse");
        AppSession.drag(refresh, 400);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return rows(list).contains("[Fresh from the warehouse]");
            }
        });
        assertTrue(rows(list).contains("[Fresh from the warehouse]"));

        // Pull up at the list's end: the stored post below the page, then the server's older page.
        pullUp(refresh, "[Route note 1]");
        pullUp(refresh, "[Welcome to the new workspace. Please fill in your profile.]");
        assertTrue(rows(list), rows(list).contains("[Route note 1]")
                && rows(list).contains("[Welcome to the new workspace. Please fill in your profile.]"));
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

    @Test
    public void cameraPhotoTakenInTheAlbumJoinsThePicturesAlreadyPicked() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedOperateActivity.class).putExtra("KEY_VIEW_MODE", 1);
        Activity activity = Robolectric.buildActivity(FeedOperateActivity.class, intent).setup().get();
        EditWithAttachmentView editor = (EditWithAttachmentView) activity.findViewById(R.id.content_with_attachment);
        activity.findViewById(R.id.btn_gal).performClick();
        ArrayList<YYMediaItem> photos = new ArrayList<>();
        photos.add(new YYMediaItem(7, File.createTempFile("pic", ".png").getPath()));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("ALBUM_PHOTOS", photos));
        Thread.sleep(600); // the screen's listener ignores a second tap within 500 ms
        activity.findViewById(R.id.btn_gal).performClick();
        // The album's camera entry returns 99 with the one photo taken.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 99,
                new Intent().putExtra("CAMERA_FILE_PATH", File.createTempFile("cam", ".jpg").getPath()));
        assertEquals(2, editor.getImages().size());
    }

    @Test
    public void headlineSharedToTheFeedOpensTheComposer() {
        // The headline screen's share entry: title, image, link, id and class, in mode 8.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedOperateActivity.class)
                .putExtra("KEY_SHARE_INFO", new String[] {"New berth opens", "", "http://news.example/31", "31", "2"})
                .putExtra("KEY_VIEW_MODE", 8);
        Activity activity = Robolectric.buildActivity(FeedOperateActivity.class, intent).setup().get();
        assertTrue(AppSession.texts(activity.getWindow().getDecorView()),
                AppSession.texts(activity.getWindow().getDecorView()).contains("[" + activity.getString(R.string.toutiao_share) + "]"));
    }

    @Test
    public void smileyPickedForAPostShowsAsItsPicture() throws Exception {
        final int before = newestPost(0).id;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedOperateActivity.class).putExtra("KEY_VIEW_MODE", 1);
        final Activity activity = Robolectric.buildActivity(FeedOperateActivity.class, intent).setup().get();
        EditText text = ((EditWithAttachmentView) activity.findViewById(R.id.content_with_attachment)).getEditText();
        text.setText("Lunch at the harbour ");
        text.setSelection(text.length()); // the cursor after the words, where the smiley goes
        activity.findViewById(R.id.expression).performClick();
        AppSession.waitFor(() -> activity.findViewById(R.id.express_gridview_img_id) != null
                && ((GridView) activity.findViewById(R.id.express_gridview_img_id)).getChildCount() > 0);
        GridView smileys = (GridView) activity.findViewById(R.id.express_gridview_img_id);
        smileys.performItemClick(smileys.getChildAt(0), 0, 0); // the picker's first smiley
        Thread.sleep(600); // the screen's listener ignores a second tap within 500 ms
        activity.findViewById(R.id.nav_right_tv).performClick();
        AppSession.waitFor(() -> newestPost(before) != null);
        Store.Post post = newestPost(before);
        assertEquals("Lunch at the harbour [龇牙]", post.content);

        FeedDetailActivity detail = openDetail(post.id);
        AppSession.waitFor(() -> smiley(detail.getWindow().getDecorView(), "[龇牙]") != null);
        ImageSpan picture = smiley(detail.getWindow().getDecorView(), "[龇牙]");
        assertTrue(picture.getDrawable().getIntrinsicWidth() > 0);
    }

    /** The picture that a shown text puts over the token, if any. */
    private static ImageSpan smiley(View view, String token) {
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) view).getText();
            int at = text.toString().indexOf(token);
            for (ImageSpan span : at < 0 ? new ImageSpan[0] : text.getSpans(at, at + token.length(), ImageSpan.class)) {
                return span;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageSpan found = smiley(((ViewGroup) view).getChildAt(i), token);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aNewPostShowsOnceInTheFeedTab() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            final PullToRefreshListView refresh = feedTab(screen.get(), "[Wang Fang]");
            final int before = newestPost(0).id;
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedOperateActivity.class).putExtra("KEY_VIEW_MODE", 1);
            Activity activity = Robolectric.buildActivity(FeedOperateActivity.class, intent).setup().get();
            ((EditWithAttachmentView) activity.findViewById(R.id.content_with_attachment)).getEditText()
                    .setText("Forklift 3 is back from service");
            activity.findViewById(R.id.nav_right_tv).performClick();
            AppSession.waitFor(new AppSession.Condition() {
                @Override
                public boolean done() {
                    return newestPost(before) != null;
                }
            });
            // The posting job keys its local row by the ukey it sent; the server's row of that post joins it.
            AppSession.drag(refresh, 400);
            final long settle = System.currentTimeMillis() + 1500;
            AppSession.waitFor(new AppSession.Condition() {
                @Override
                public boolean done() {
                    return !refresh.isRefreshing() && System.currentTimeMillis() > settle;
                }
            });
            String shown = rows(refresh.getRefreshableView());
            assertEquals(shown, 1, shown.split("\\[Forklift 3 is back from service\\]", -1).length - 1);
        } finally {
            screen.pause().stop().destroy();
        }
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

        // the likes tab lists who liked it
        activity.findViewById(R.id.like_button).performClick();
        final ListView rows = ((PullToRefreshListView) activity.findViewById(R.id.refresh_list)).getRefreshableView();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return rows.getAdapter().getCount() > rows.getHeaderViewsCount()
                        && AppSession.texts(rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows)).contains("[Li Ming]");
            }
        });
        assertTrue(AppSession.texts(rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows)).contains("[Li Ming]"));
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
        ShadowDialog.getLatestDialog().findViewById(com.galnovex.chaoke.base.esn.R.id.custom_dialog_positive).performClick();

        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return !session.server.getStore().posts.containsKey(4002);
            }
        });
        assertFalse(session.server.getStore().posts.containsKey(4002));
    }

    /** The 置顶 item of the more sheet of the post's row (a FeedContentView). */
    private static TextView topItem(View row) {
        AppSession.tap(row.findViewById(R.id.more_operation));
        return (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_top);
    }

    @Test
    public void anAdminPinsAPostThatTheCompanysMembersThenSeeFirstAndUnpinsIt() {
        post(2003, "Forklift training on Thursday");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            final ListView list = feedTab(screen.get(), "[Forklift training on Thursday]").getRefreshableView();
            View row = null;
            for (int i = list.getHeaderViewsCount(); row == null; i++) {
                View shown = list.getAdapter().getView(i, null, list);
                row = AppSession.texts(shown).contains("[Forklift training on Thursday]") ? shown : null;
            }
            TextView top = topItem(row);
            assertEquals("置顶", top.getText().toString());
            top.performClick();
            final View pinned = header(list, R.id.lt_top_feed);
            AppSession.waitFor(() -> AppSession.texts(pinned).contains("Forklift training on Thursday"));
            assertTrue(AppSession.texts(pinned), AppSession.texts(pinned).contains("Forklift training on Thursday"));
        } finally {
            screen.pause().stop().destroy();
        }
        session.login("13800000002", "secret02"); // Wang Fang, of the same company
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            final ListView list = feedTab(screen.get(), "[Quarterly sales review on Friday at 10:00, room 3.]").getRefreshableView();
            final View pinned = header(list, R.id.lt_top_feed);
            AppSession.waitFor(() -> AppSession.texts(pinned).contains("Forklift training on Thursday"));
            assertTrue(AppSession.texts(pinned), AppSession.texts(pinned).contains("Forklift training on Thursday")); // above the posts
        } finally {
            screen.pause().stop().destroy();
        }
        // the admin opens the pinned block and takes the pin off
        session.login("13800000001", "secret01");
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            final ListView list = feedTab(screen.get(), "[Quarterly sales review on Friday at 10:00, room 3.]").getRefreshableView();
            final LinearLayout pinned = (LinearLayout) header(list, R.id.lt_top_feed);
            AppSession.waitFor(() -> AppSession.texts(pinned).contains("Forklift training on Thursday"));
            AppSession.tap(pinned.getChildAt(0));
            AppSession.waitFor(() -> pinned.getChildAt(0).findViewById(R.id.more_operation) != null);
            TextView top = topItem(pinned.getChildAt(0));
            assertEquals("取消置顶", top.getText().toString());
            top.performClick();
            AppSession.waitFor(() -> pinned.getVisibility() == View.GONE);
            AppSession.waitFor(() -> rows(list).contains("[Forklift training on Thursday]"));
            assertEquals(View.GONE, pinned.getVisibility());
            assertTrue(rows(list), rows(list).contains("[Forklift training on Thursday]"));
        } finally {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void aMemberOfTwoCompaniesPostsToTheOtherAndSeesItThereOnce() throws Exception {
        session.stop();
        session = new AppSession().login("13800000003", "secret03"); // Zhao Lei, of Harbor Light and Northfield
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedOperateActivity.class).putExtra("KEY_VIEW_MODE", 1);
        Activity post = Robolectric.buildActivity(FeedOperateActivity.class, intent).setup().get();
        post.findViewById(R.id.selected_group_item).performClick();
        Intent scope = shadowOf(post).getNextStartedActivity();
        final Activity picker = Robolectric.buildActivity(ContactsQunzuSelectActivity.class, scope).setup().get();
        AppSession.waitFor(() -> picker.findViewById(R.id.rl_synchronize).getVisibility() == View.VISIBLE);
        picker.findViewById(R.id.cb_synchronize).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView companies = (ExpandableListView) picker.findViewById(R.id.lv_space);
        // both companies are rows with a height, the other one under the first
        assertEquals(2, companies.getChildCount());
        assertEquals("Harbor Light", ((TextView) companies.getChildAt(0).findViewById(R.id.qz_name_tv)).getText().toString());
        View other = companies.getChildAt(1);
        assertEquals("Northfield", ((TextView) other.findViewById(R.id.qz_name_tv)).getText().toString());
        assertTrue(other.getHeight() > 0 && other.getTop() >= companies.getChildAt(0).getBottom());
        companies.performItemClick(other, 1, 1);
        Thread.sleep(600); // the screen's listener ignores a second tap within 500 ms
        picker.findViewById(R.id.nav_right_tv).performClick();
        shadowOf(post).receiveResult(scope, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Northfield Design Studio",
                ((TextView) post.findViewById(R.id.selected_group)).getText().toString());
        ((EditWithAttachmentView) post.findViewById(R.id.content_with_attachment)).getEditText().setText("Both offices: fire drill at 3");
        Thread.sleep(600); // the screen's listener ignores a second tap within 500 ms
        post.findViewById(R.id.nav_right_tv).performClick();
        AppSession.waitFor(() -> post.isFinishing());

        // the title's company list switches him to Northfield, whose feed tab shows the post once
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            MainActivity main = screen.get();
            feedTab(main, "[Both offices: fire drill at 3]"); // Harbor Light keeps it too
            AppSession.waitFor(() -> QzCacheManager.getInstance().getQzCount() == 2);
            main.findViewById(R.id.nav_tv).performClick();
            ExpandableListView list = (ExpandableListView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
                    .getLatestPopupWindow().getContentView()).getChildAt(0);
            AppSession.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
            int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1));
            list.performItemClick(null, flat, flat);
            AppSession.waitFor(() -> "Northfield".equals(((TextView) main.findViewById(R.id.nav_tv)).getText().toString()));
            ListView feed = feedTab(main, "[New brand guidelines are in the shared folder.]").getRefreshableView();
            AppSession.waitFor(() -> rows(feed).contains("[Both offices: fire drill at 3]"));
            String shown = rows(feed);
            assertEquals(shown, 1, shown.split("\\[Both offices: fire drill at 3\\]", -1).length - 1);
        } finally {
            screen.pause().stop().destroy();
        }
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

    /** A view of the feed tab list's header (the search row, the category grid). */
    private static View header(ListView list, int id) {
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            View found = list.getAdapter().getView(i, null, list).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void feedSearchFindsThePostsThatHoldTheWord() {
        post(2003, "Crane inspection moved to Monday");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            ListView tab = feedTab(screen.get(), "[Crane inspection moved to Monday]").getRefreshableView();
            header(tab, R.id.fr_search).performClick();
            FeedSearchActivity search = Robolectric.buildActivity(FeedSearchActivity.class,
                    AppSession.waitForStart(screen.get(), FeedSearchActivity.class)).setup().get();
            EditText box = (EditText) search.findViewById(R.id.app_list_search);
            box.setText("CRANE");
            box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
            final ListView found = ((PullToRefreshListView) search.findViewById(R.id.refresh_list)).getRefreshableView();
            AppSession.waitFor(new AppSession.Condition() {
                @Override
                public boolean done() {
                    return rows(found).contains("[Crane inspection moved to Monday]");
                }
            });
            assertTrue(rows(found), rows(found).contains("[Crane inspection moved to Monday]"));
            assertFalse(rows(found), rows(found).contains("[Quarterly sales review on Friday at 10:00, room 3.]"));
        } finally {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void aTopicsPostsCachedAsItsScreenStoresThemAreReadBack() {
        // As TopicDetailFragment: stored under getFeedTypes() {topic id, 5}, read by its loader.
        FeedData p = new FeedData();
        p.setId(7001);
        p.setuKey("topic-7001");
        p.setContent("Topic post");
        p.setCreated(1000L);
        FeedInfo.batchInsert(new ArrayList<BaseJob>(Arrays.asList(p)), 42, 0, 5);
        List<BaseJob> cached = FeedInfo.queryFeedListWithCache(42, Long.MAX_VALUE, 0, 5);
        assertEquals(1, cached.size());
        assertEquals("Topic post", cached.get(0).getContent());
    }

    @Test
    public void aLogOthersUnlikedIsReadBackFromTheFeedTabsCacheAsNotUnlikedByTheUser() {
        // As BaseFeedFragment2 stores a page under getFeedTypes() {qz id, space id} and FeedFragment's loader reads it.
        FeedLog log = new FeedLog();
        log.setId(7002);
        log.setuKey("log-7002");
        log.setType(190);
        log.setCreated(1000L);
        log.setUnlikeNum(3);
        FeedInfo.batchInsert(new ArrayList<BaseJob>(Arrays.asList(log)), 1001, 0, 1);
        List<BaseJob> cached = FeedInfo.queryJobList(1001, 1, Long.MAX_VALUE, 0, true);
        assertEquals(1, cached.size());
        assertEquals(3, ((FeedLog) cached.get(0)).getUnlikeNum());
        assertFalse(((FeedLog) cached.get(0)).isUnLike());
    }

    @Test
    public void theCompanysCategoriesShowInTheFeedTabTheirScreenAndTheEditorsPicker() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            ListView tab = feedTab(screen.get(), "[Quarterly sales review on Friday at 10:00, room 3.]").getRefreshableView();
            final GridView grid = (GridView) header(tab, R.id.gv_type_list);
            AppSession.waitFor(new AppSession.Condition() {
                @Override
                public boolean done() {
                    return grid.getAdapter() != null && grid.getAdapter().getCount() == 2;
                }
            });
            assertEquals("\n  [Sales]\n  [Operations]", AppSession.texts(grid.getAdapter().getView(0, null, grid))
                    + AppSession.texts(grid.getAdapter().getView(1, null, grid)));
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
            Intent feed = AppSession.waitForStart(screen.get(), FeedActivity.class);
            assertEquals(9501, feed.getIntExtra("extra_category_id", 0));
        } finally {
            screen.pause().stop().destroy();
        }
        // the categories' own screen
        com.selrivo.youpu.feed.type.TypeActivity.start(RuntimeEnvironment.getApplication());
        final com.selrivo.youpu.feed.type.TypeActivity types = Robolectric.buildActivity(com.selrivo.youpu.feed.type.TypeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return AppSession.texts(types.getWindow().getDecorView()).contains("[Operations]");
            }
        });
        assertTrue(AppSession.texts(types.getWindow().getDecorView()).contains("[Sales]"));

        // the post editor's 分类 row opens the picker with them after 默认
        Activity editor = Robolectric.buildActivity(FeedOperateActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                FeedOperateActivity.class).putExtra("KEY_VIEW_MODE", 1)).setup().get();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.selected_type_item).getVisibility());
        editor.findViewById(R.id.selected_type_item).performClick();
        final Activity picker = Robolectric.buildActivity(com.selrivo.youpu.feed.type.TypeSelectActivity.class,
                AppSession.waitForStart(editor, com.selrivo.youpu.feed.type.TypeSelectActivity.class)).setup().get();
        final ListView choices = (ListView) picker.findViewById(R.id.lv_select_type);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return choices.getAdapter().getCount() == 3;
            }
        });
        assertTrue(rows(choices), rows(choices).endsWith("[Sales]\n  [Operations]"));
    }

    /** A post as a list row binds it, with its author and text. */
    private static FeedData row(int id, String author, String content) {
        FeedData p = new FeedData();
        p.setId(id);
        p.setMuid(2002);
        p.setUname(author);
        p.setContent(content);
        p.setCreated(System.currentTimeMillis());
        return p;
    }

    @Test
    public void aPostsHeadBoundAfterADeletedPostShowsTheAuthorsAvatar() {
        // a list row's head reused: first a deleted post, then Li Ming's
        com.selrivo.youpu.view.FeedContentHeadView head = new com.selrivo.youpu.view.FeedContentHeadView(
                Robolectric.buildActivity(Activity.class).setup().get(), 0);
        head.setFeed(row(-1, "", ""));
        head.setFeed(row(4001, "Li Ming", "Quarterly sales review on Friday at 10:00, room 3."));
        assertEquals(View.VISIBLE, head.findViewById(R.id.avatar).getVisibility());
        assertEquals(View.VISIBLE, head.findViewById(R.id.name).getVisibility());
    }

    @Test
    public void aPostViewTurnedIntoAForwardedPostsViewShowsItAsOneBuiltSo() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        com.selrivo.youpu.view.FeedContentView changed = new com.selrivo.youpu.view.FeedContentView(screen, 0);
        changed.setMode(com.selrivo.youpu.view.FeedContentView.CHILD_MODE);
        changed.setFeed(row(4001, "Li Ming", "Quarterly sales review on Friday at 10:00, room 3."));
        com.selrivo.youpu.view.FeedContentView built = new com.selrivo.youpu.view.FeedContentView(screen,
                com.selrivo.youpu.view.FeedContentView.CHILD_MODE);
        built.setFeed(row(4001, "Li Ming", "Quarterly sales review on Friday at 10:00, room 3."));
        assertEquals(AppSession.texts(built), AppSession.texts(changed));
    }

    @Test
    public void aPlanSummarysUnlikeCountInTheFeedTabIsTheOneTheListAsksAgainFor() {
        java.util.Map<String, esnserver.EsnServer.Handler> routes =
                org.robolectric.util.ReflectionHelpers.getField(session.server, "routes");
        final esnserver.EsnServer.Handler posts = routes.get("aggregation/getFeedListInQz24");
        routes.put("aggregation/getFeedListInQz24", r -> {
            com.google.gson.JsonObject answer = posts.handle(r).getAsJsonObject();
            com.google.gson.JsonObject log = new com.google.gson.JsonObject(); // a plan summary (type 190)
            log.addProperty("type", 190);
            log.addProperty("fid", 9901);
            log.addProperty("id", 9901);
            log.addProperty("title", "Weekly plan");
            log.addProperty("muid", 2002);
            log.addProperty("uname", "Wang Fang");
            log.addProperty("created", System.currentTimeMillis() / 1000L);
            answer.getAsJsonArray("data").add(log);
            return answer;
        });
        routes.put("aggregation/getsrl24", r -> {
            com.google.gson.JsonObject srl = new com.google.gson.JsonObject(); // three unlikes, one of them the user's
            srl.addProperty("id", 9901);
            srl.addProperty("type", 190);
            srl.addProperty("reply", 2);
            srl.addProperty("unlikeNum", 3);
            srl.addProperty("hasUnLike", 1);
            com.google.gson.JsonObject answer = new com.google.gson.JsonObject();
            answer.addProperty("error_code", 0);
            answer.add("data", new com.google.gson.JsonArray());
            answer.getAsJsonArray("data").add(srl);
            return answer;
        });
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            final ListView list = feedTab(screen.get(), "[Weekly plan]").getRefreshableView();
            final View[] row = new View[1]; // its row once the counts asked again (2 replies) are in
            AppSession.waitFor(() -> {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    View v = list.getAdapter().getView(i, null, list);
                    if (AppSession.texts(v).contains("[Weekly plan]")
                            && "2".equals(((TextView) v.findViewById(R.id.feed_reply_count_tv)).getText().toString())) {
                        row[0] = v;
                    }
                }
                return row[0] != null;
            });
            assertEquals("3", ((TextView) row[0].findViewById(R.id.feed_share_count_tv)).getText().toString());
        } finally {
            screen.pause().stop().destroy();
        }
    }
}
