package com.selrivo.youpu.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.draft.DraftInfo;
import com.galnovex.chaoke.base.esn.jobs.JOBReceiver;
import com.galnovex.chaoke.base.esn.task.ExtraNameValuePair;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.Draft;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;

import esnserver.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Drafts (the "me" tab's draft row -> DraftActivity): a post that failed to send is kept as a draft;
 * its resend icon queues it again (job queue), the server gets the post, the draft leaves the list,
 * and the job broadcasts (JOBReceiver) show the state as a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftActivityTest {

    private AppSession session;

    @Before
    public void setUp() {
        session = new AppSession().login("13800000001", "secret01");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** Stored as FeedOperateActivity stores a speech (mode 1) that could not be sent. */
    private static long failedSpeech(String content) {
        List<ExtraNameValuePair> params = new ArrayList<ExtraNameValuePair>();
        params.add(new ExtraNameValuePair("content", content));
        String url = GsonUtils.toJson(Collections.singletonList(MAsyncTask.createInvokeUrl(
                ESNConstants.InvokeRequestCategory.FEED, ESNConstants.RequestInterface.INVOKE_FEED_SPEECH, null)));
        long draftId = DraftInfo.insertDraft(Draft.Type.FEED_SPEECH, "uk-1", System.currentTimeMillis(), 0L,
                "{\"content\":\"" + content + "\"}", url,
                GsonUtils.toJson(Collections.singletonList(GsonUtils.toJson(params))), 0);
        DraftInfo.updateDraft(draftId, 1);
        return draftId;
    }

    /** The row of the draft list that the screen lays out, once it shows the text (the list had no height). */
    private static View draftRow(DraftActivity drafts, String content) {
        final ListView list = ((PullToRefreshListView) drafts.findViewById(R.id.xListView)).getRefreshableView();
        AppSession.waitFor(() -> AppSession.texts(list).contains("[" + content + "]"));
        View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        assertTrue(AppSession.texts(list), AppSession.texts(row).contains("[" + content + "]"));
        return row;
    }

    @Test
    public void failedPostIsResentFromTheDraftList() {
        long draftId = failedSpeech("weekly report is ready");
        final DraftActivity drafts = Robolectric.buildActivity(DraftActivity.class).setup().get();
        View row = draftRow(drafts, "weekly report is ready");

        // The manifest's JOBReceiver, registered by hand: this host does not register manifest receivers.
        IntentFilter jobStates = new IntentFilter(JOBReceiver.RECEIVE_ACTION_JOB_PROGRESSING);
        jobStates.addAction(JOBReceiver.RECEIVE_ACTION_JOB_SUCCESS);
        RuntimeEnvironment.getApplication().registerReceiver(new JOBReceiver(), jobStates);
        row.findViewById(R.id.operation_iv).performClick();
        final Store store = session.server.getStore();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return DraftInfo.getDrafts().isEmpty();
            }
        });
        boolean posted = false;
        for (Store.Post p : store.posts.values()) {
            posted |= "weekly report is ready".equals(p.content);
        }
        assertTrue("server has the post", posted);
        assertTrue(DraftInfo.getDrafts().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(Draft.getTypeDescSuccess(Draft.Type.FEED_SPEECH), shadowOf(notifications)
                .getNotification((int) draftId).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    /** Draft.setSource, feed group: a stored source that parses to null (empty) no longer breaks loading the list. */
    @Test
    public void listLoadsBesideAFeedDraftWithAnEmptySource() {
        long speech = failedSpeech("agenda for friday");
        long empty = DraftInfo.insertDraft(Draft.Type.FEED_SPEECH, "uk-2", System.currentTimeMillis() - 60000L, 0L, "", "[]", "[]", 1);
        try {
            draftRow(Robolectric.buildActivity(DraftActivity.class).setup().get(), "agenda for friday");
        } finally {
            DraftInfo.removeDraft(speech); // the draft database outlives the test
            DraftInfo.removeDraft(empty);
        }
    }

    @Test
    public void draftIsDeletedThroughEdit() {
        failedSpeech("minutes of monday");
        DraftActivity drafts = Robolectric.buildActivity(DraftActivity.class).setup().get();
        View row = draftRow(drafts, "minutes of monday");
        View bar = drafts.findViewById(R.id.nav_bar);
        assertTrue(AppSession.texts(bar), AppSession.texts(bar).contains("[草稿箱]"));
        AppSession.find(bar, "编辑").performClick();
        assertTrue(AppSession.texts(bar), AppSession.texts(bar).contains("[完成]"));

        row.findViewById(R.id.operation_iv).performClick();
        assertTrue(DraftInfo.getDrafts().isEmpty());
        ListView list = ((PullToRefreshListView) drafts.findViewById(R.id.xListView)).getRefreshableView();
        AppSession.waitFor(() -> !AppSession.texts(list).contains("[minutes of monday]"));
        assertFalse(AppSession.texts(list), AppSession.texts(list).contains("[minutes of monday]"));
    }
}
