package com.selrivo.youpu.app.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.galnovex.chaoke.base.esn.view.EditWithAttachmentView;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;
import com.mobeta.android.dslv.DragSortListView;
import com.selrivo.youpu.feed.FeedOperateActivity;

import esnserver.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Topics: the wizard (create, detail, follow, post in it); the topic list as the work tab opens it (app 45): add, tabs,
 * search; the topics app (TopicActivity): subjects (seed "topics"): edit, delete, sort; a topic's feed, docs, pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicCreateActivityTest {

    private AppSession session;

    @Before
    public void setUp() {
        session = new AppSession().login("13800000001", "secret01");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private static void next(ViewAnimator steps) throws InterruptedException {
        Thread.sleep(600); // the wizard's clicks are throttled (AntiFastClickListener)
        steps.getCurrentView().findViewById(R.id.next_step).performClick();
    }

    @Test
    public void createdTopicOpensItsDetailAndCanBeFollowed() throws InterruptedException {
        final TopicCreateActivity wizard = Robolectric.buildActivity(TopicCreateActivity.class, new Intent())
                .setup().get();
        ViewAnimator steps = (ViewAnimator) wizard.findViewById(R.id.vf_steps);
        ((EditText) wizard.findViewById(R.id.et_topic_name)).setText("Q4 Goals");
        next(steps);
        ((EditText) wizard.findViewById(R.id.et_topic_desc)).setText("What we aim for");
        next(steps);
        next(steps);
        Intent open = AppSession.waitForStart(wizard, TopicDetailActivity.class); // past other starts (the main screen behind the app)
        assertEquals(TopicDetailActivity.class.getName(), open.getComponent().getClassName());

        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class, open).setup().get();
        final TextView follow = (TextView) detail.findViewById(R.id.tv_follow);
        final TextView intro = (TextView) detail.findViewById(R.id.introduction_tv);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return intro.getText().length() > 0;
            }
        });
        assertEquals("What we aim for", intro.getText().toString());
        Thread.sleep(600);
        detail.findViewById(R.id.ll_follow).performClick();
        final String followed = detail.getString(R.string.follow_already);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return followed.equals(follow.getText().toString());
            }
        });
        assertEquals(followed, follow.getText().toString());

        Thread.sleep(600);
        detail.findViewById(R.id.ll_create_feed).performClick();
        Intent compose = shadowOf(detail).getNextStartedActivityForResult().intent;
        FeedOperateActivity post = Robolectric.buildActivity(FeedOperateActivity.class, compose).setup().get();
        EditText text = ((EditWithAttachmentView) post.findViewById(R.id.content_with_attachment)).getEditText();
        assertTrue(text.getText().toString().startsWith("#Q4 Goals#")); // the screen writes the topic in
        text.append("Ship the new portal");
        Thread.sleep(600);
        post.findViewById(R.id.nav_right_tv).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return speech() != null;
            }
        });
        assertTrue(speech().content.contains("Ship the new portal"));

        TopicDetailActivity again = Robolectric.buildActivity(TopicDetailActivity.class, open).setup().get();
        final TextView speeches = (TextView) again.findViewById(R.id.tv_feed_count);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return "1".equals(speeches.getText().toString());
            }
        });
        assertEquals("1", speeches.getText().toString());
    }

    /** The post that names the topic as "#name#", as the server stored it. */
    private Store.Post speech() {
        for (Store.Post p : session.server.getStore().posts.values()) {
            if (p.content != null && p.content.contains("#Q4 Goals#")) {
                return p;
            }
        }
        return null;
    }

    /** The titles of a topic list's rows ("#name#"), one a line. */
    static String titles(ListView list) {
        StringBuilder out = new StringBuilder();
        ListAdapter a = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++) {
            View row = a.getView(i, null, list);
            out.append(((TextView) row.findViewById(R.id.item_topic_search_title)).getText()).append('\n');
        }
        return out.toString();
    }

    static void waitForTitle(final ListView list, final String title) {
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return titles(list).contains(title);
            }
        });
        assertTrue(titles(list), titles(list).contains(title));
    }

    @Test
    public void addedTopicIsListedInTheNewestTabAndInMine() throws InterruptedException {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TopicListActivity.class)
                .putExtra("topic_type", 1).putExtra("title", "Topics"); // as AppDate opens app 45
        TopicListActivity topics = Robolectric.buildActivity(TopicListActivity.class, open).setup().get();
        topics.findViewById(R.id.nav_right_bt2).performClick();
        ShadowActivity.IntentForResult add = shadowOf(topics).getNextStartedActivityForResult();
        final TopicAddActivity form = Robolectric.buildActivity(TopicAddActivity.class, add.intent).setup().get();
        ((EditText) form.findViewById(R.id.et_topic_add_name)).setText("Launch Day");
        ((EditText) form.findViewById(R.id.et_topic_add_desc)).setText("All about the launch");
        Thread.sleep(600);
        form.findViewById(R.id.nav_right_tv).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return form.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(topics).receiveResult(add.intent, Activity.RESULT_OK, new Intent());
        topics.findViewById(R.id.topic_tab5).performClick();
        waitForTitle(((PullToRefreshListView) topics.findViewById(R.id.list)).getRefreshableView(), "#Launch Day#");
        Thread.sleep(600);
        topics.findViewById(R.id.tv_topic_to).performClick(); // my topics: the created tab first
        TopicListActivity mine = Robolectric.buildActivity(TopicListActivity.class,
                shadowOf(topics).getNextStartedActivity()).setup().get();
        waitForTitle(((PullToRefreshListView) mine.findViewById(R.id.list)).getRefreshableView(), "#Launch Day#");
    }

    private static void pause() {
        try {
            Thread.sleep(600); // clicks are throttled (AntiFastClickListener)
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Searches "Offsite" from the topic list (nav search), as the work tab opens it; returns the search screen. */
    private static TopicSearchResultActivity searchOffsite() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TopicListActivity.class)
                .putExtra("topic_type", 1).putExtra("title", "Topics");
        TopicListActivity topics = Robolectric.buildActivity(TopicListActivity.class, open).setup().get();
        topics.findViewById(R.id.nav_right_bt).performClick();
        TopicSearchResultActivity search = Robolectric.buildActivity(TopicSearchResultActivity.class,
                shadowOf(topics).getNextStartedActivity()).setup().get();
        EditText words = (EditText) search.findViewById(R.id.topic_search_result_txt);
        words.setText("Offsite");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView rows = ((PullToRefreshListView) search.findViewById(R.id.topic_search_result_listView)).getRefreshableView();
        waitForTitle(rows, "#Team Offsite#");
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        return search;
    }

    @Test
    public void searchFindsATopicAndOpensIt() {
        Intent detail = shadowOf(searchOffsite()).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("9101", detail.getStringExtra("topic_id"));
    }

    @Test
    public void aTopicsFeedDocumentsAndPicturesOpenFromItsDetail() {
        final TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class,
                shadowOf(searchOffsite()).getNextStartedActivity()).setup().get();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return ((TextView) detail.findViewById(R.id.introduction_tv)).getText().length() > 0;
            }
        });
        pause();
        detail.findViewById(R.id.ll_docs).performClick();
        TopicDocsActivity files = Robolectric.buildActivity(TopicDocsActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        final ListView fileRows = ((PullToRefreshListView) files.findViewById(R.id.list)).getRefreshableView();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return fileRows.getAdapter().getCount() > fileRows.getHeaderViewsCount() && AppSession.texts(
                        fileRows.getAdapter().getView(fileRows.getHeaderViewsCount(), null, fileRows)).contains("agenda.pdf");
            }
        });
        assertEquals(1, fileRows.getAdapter().getCount() - fileRows.getHeaderViewsCount());
        pause();
        detail.findViewById(R.id.tv_pic).performClick();
        TopicPicActivity pictures = Robolectric.buildActivity(TopicPicActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        final GridView grid = ((PullToRefreshGridView) pictures.findViewById(R.id.gv_topic_pic)).getRefreshableView();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return grid.getAdapter().getCount() == 1;
            }
        });
        assertEquals(1, grid.getAdapter().getCount());
        pause();
        detail.findViewById(R.id.ll_feed).performClick();
        final TopicFeedActivity feed = Robolectric.buildActivity(TopicFeedActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return AppSession.texts(feed.findViewById(R.id.content_frame)).contains("Agenda and venue");
            }
        });
        assertTrue(AppSession.texts(feed.findViewById(R.id.content_frame)).contains("Agenda and venue"));
    }

    /** The subjects list as the topics app opens it (its subject entry), once it shows the server's subjects. */
    private static TopicListActivity openSubjects(final String expected) {
        TopicActivity home = Robolectric.buildActivity(TopicActivity.class, new Intent()).setup().get();
        home.findViewById(R.id.ll_subject).performClick();
        TopicListActivity subjects = Robolectric.buildActivity(TopicListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final ListView rows = subjectRows(subjects);
        AppSession.waitFor(new AppSession.Condition() { // the cached list shows first, then the server's
            @Override
            public boolean done() {
                return titles(rows).equals(expected);
            }
        });
        assertEquals(expected, titles(rows));
        return subjects;
    }

    private static final String BOTH = "#Product Roadmap#\n#Customer Stories#\n";

    private static ListView subjectRows(TopicListActivity subjects) {
        return (ListView) subjects.findViewById(R.id.lv_subject);
    }

    /** Opens a subject's detail from its row (request 2, as the list starts it) and waits for its introduction. */
    private static TopicDetailActivity openSubject(TopicListActivity subjects, String title) {
        ListView rows = subjectRows(subjects);
        int at = java.util.Arrays.asList(titles(rows).split("\n")).indexOf(title);
        rows.performItemClick(null, at + rows.getHeaderViewsCount(), 0);
        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class,
                shadowOf(subjects).getNextStartedActivityForResult().intent).setup().get();
        final TextView intro = (TextView) detail.findViewById(R.id.introduction_tv);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return intro.getText().length() > 0;
            }
        });
        return detail;
    }

    @Test
    public void hostEditsTheSubjectsDescription() {
        TopicDetailActivity detail = openSubject(openSubjects(BOTH), "#Product Roadmap#");
        pause();
        detail.findViewById(R.id.nav_right_bt).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
        final TopicEditActivity form = Robolectric.buildActivity(TopicEditActivity.class, edit.intent).setup().get();
        ((EditText) form.findViewById(R.id.et_topic_desc)).setText("Q1 and Q2 releases");
        form.findViewById(R.id.nav_right_tv).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return form.isFinishing();
            }
        });
        shadowOf(detail).receiveResult(edit.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        final TextView intro = (TextView) detail.findViewById(R.id.introduction_tv);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return "Q1 and Q2 releases".equals(intro.getText().toString());
            }
        });
        assertEquals("Q1 and Q2 releases", intro.getText().toString());
    }

    @Test
    public void hostAddsATopicToTheSubject() throws InterruptedException {
        TopicDetailActivity detail = openSubject(openSubjects(BOTH), "#Product Roadmap#");
        pause();
        detail.findViewById(R.id.nav_right_bt).performClick();
        final TopicEditActivity form = Robolectric.buildActivity(TopicEditActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        form.findViewById(R.id.ll_topic_list).performClick();
        final com.selrivo.youpu.user.TagActivity tags = Robolectric.buildActivity(com.selrivo.youpu.user.TagActivity.class,
                shadowOf(form).getNextStartedActivityForResult().intent).setup().get();
        Thread.sleep(600); // the screen's clicks are throttled (AntiFastClickListener)
        tags.findViewById(R.id.ib_add_tag).performClick();
        android.app.Dialog add = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.et_tag_name)).setText("Q3 launch");
        Thread.sleep(600);
        add.findViewById(R.id.confirm_btn).performClick();
        final android.view.View chosen = tags.findViewById(R.id.id_flowlayout);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return AppSession.texts(chosen).contains("[Q3 launch]");
            }
        });
        assertEquals("\n  [Q3 launch]", AppSession.texts(chosen));
    }

    @Test
    public void hostDeletesTheSubject() {
        TopicDetailActivity detail = openSubject(openSubjects(BOTH), "#Product Roadmap#");
        pause();
        detail.findViewById(R.id.introduction_rl).performClick();
        final DeleteSubjectActivity about = Robolectric.buildActivity(DeleteSubjectActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        String shown = AppSession.texts(about.getWindow().getDecorView());
        assertTrue(shown, shown.contains("[暂无话题]")); // the subject holds no topics yet
        about.findViewById(R.id.subject_delete_subject_btn).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return about.isFinishing();
            }
        });
        openSubjects("#Customer Stories#\n");
    }

    @Test
    public void hostGivesUpHostingTheSubject() {
        TopicDetailActivity detail = openSubject(openSubjects(BOTH), "#Product Roadmap#");
        pause();
        detail.findViewById(R.id.introduction_rl).performClick();
        final DeleteSubjectActivity about = Robolectric.buildActivity(DeleteSubjectActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        TextView quit = (TextView) about.findViewById(R.id.subject_delete_host_btn);
        assertTrue(quit.isShown());
        assertEquals(about.getString(R.string.quit_host), quit.getText().toString());
        quit.performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        AppSession.waitFor(() -> !about.findViewById(R.id.subject_delete_host_item).isShown());
    }

    @Test
    public void adminMovesASubjectUpAndTheOrderIsSaved() {
        TopicListActivity subjects = openSubjects(BOTH);
        subjects.findViewById(R.id.nav_right_tv).performClick(); // sort
        DragSortListView rows = (DragSortListView) subjectRows(subjects);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        View second = rows.getChildAt(1 - rows.getFirstVisiblePosition());
        long now = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, second.getTop() + 5, 0));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // long press picks it up
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 10, 2, 0));
        pause();
        subjects.findViewById(R.id.nav_right_tv).performClick(); // done: saves the order
        openSubjects("#Customer Stories#\n#Product Roadmap#\n");
    }
}
