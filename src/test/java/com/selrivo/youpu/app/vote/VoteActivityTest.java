package com.selrivo.youpu.app.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Vote;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;

import java.util.Calendar;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The vote app as the apps tab opens it: add a vote, list it, vote in its detail, delete it. */
@RunWith(RobolectricTestRunner.class)
public class VoteActivityTest {

    private AppSession session;

    @Before
    public void setUp() {
        session = new AppSession().login("13800000001", "secret01");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private static void pause() {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the list, adds a vote with these options through AddVoteActivity and hands its result back to the list. */
    private VoteActivity addVote(String title, String... choices) {
        final VoteActivity list = Robolectric.buildActivity(VoteActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        list.findViewById(R.id.nav_right_bt).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        final AddVoteActivity form = Robolectric.buildActivity(AddVoteActivity.class, add).setup().get();
        // The form reads from its bar down: the title before the content, the options, then the start before the end.
        String shown = AppSession.texts(form.getWindow().getDecorView());
        int at = -1;
        for (String text : new String[] {"[完成]", "[投票主题]", "[请输入主题]", "[请输入内容]", "[选项一]", "[添加投票选项]", "[开始时间]", "[结束时间]"}) {
            int next = shown.indexOf(text, at + 1);
            assertTrue(text + " in " + shown, next > at);
            at = next;
        }
        ((EditText) form.findViewById(R.id.et_vote_add_title)).setText(title);
        LinearLayout options = (LinearLayout) form.findViewById(R.id.ll_add_vote_option);
        for (int i = 0; i < choices.length; i++) {
            if (i == options.getChildCount()) {
                pause();
                form.findViewById(R.id.tv_vote_add).performClick(); // "+ add an option"
            }
            ((EditText) options.getChildAt(i).findViewById(R.id.et_add_vote_option_content)).setText(choices[i]);
        }
        pause();
        form.findViewById(R.id.nav_right_tv).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return form.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(list).receiveResult(add, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.xListView)).getRefreshableView();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount();
            }
        });
        return list;
    }

    /** Taps the list's first vote and starts the detail it opens. */
    private static VoteDetailActivity openFirst(VoteActivity list) {
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.xListView)).getRefreshableView();
        int first = rows.getHeaderViewsCount();
        rows.performItemClick(rows.getAdapter().getView(first, null, rows), first, rows.getAdapter().getItemId(first));
        return Robolectric.buildActivity(VoteDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private static Vote firstVote(VoteActivity list) {
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.xListView)).getRefreshableView();
        return (Vote) rows.getAdapter().getItem(rows.getHeaderViewsCount());
    }

    @Test
    public void theVoteAppsListAndNewVoteFormAreTitled() {
        VoteActivity list = Robolectric.buildActivity(VoteActivity.class, AppSession.openApp("Vote", VoteActivity.class)).setup().get();
        assertEquals("投票", ((NavBar) list.findViewById(R.id.nav_bar)).getTitle());
        list.findViewById(R.id.nav_right_bt).performClick();
        AddVoteActivity form = Robolectric.buildActivity(AddVoteActivity.class, AppSession.waitForStart(list, AddVoteActivity.class)).setup().get();
        assertEquals("新建投票", ((NavBar) form.findViewById(R.id.nav_bar)).getTitle());
    }

    @Test
    public void addedVoteIsListed() {
        VoteActivity list = addVote("Team outing to the coast", "Tea", "Coffee");
        Vote vote = firstVote(list);
        assertEquals("Team outing to the coast", vote.getTitle());
        assertEquals(2, vote.getOptionlist().size());
        // The form's end is a day after now: the row tells the time left until then.
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.xListView)).getRefreshableView();
        String row = AppSession.texts(rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows));
        assertTrue(row, row.contains("[单选距结束还有23小时5"));
    }

    @Test
    public void everyFieldOfTheNewVoteFormIsReachedAndItsPublishWordSendsTheVote() {
        VoteActivity list = Robolectric.buildActivity(VoteActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        list.findViewById(R.id.nav_right_bt).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        final AddVoteActivity form = Robolectric.buildActivity(AddVoteActivity.class, add).setup().get();
        LinearLayout options = (LinearLayout) form.findViewById(R.id.ll_add_vote_option);
        // each field down to 发布 has its height and is scrolled onto the screen in turn
        for (View field : new View[] {form.findViewById(R.id.et_vote_add_title), form.findViewById(R.id.et_vote_add_content),
                options.getChildAt(0), options.getChildAt(1), form.findViewById(R.id.tv_vote_add), form.findViewById(R.id.tv_vote_add_start),
                form.findViewById(R.id.tv_vote_add_end), form.findViewById(R.id.tv_vote_add_max_option),
                form.findViewById(R.id.tv_vote_add_scope), form.findViewById(R.id.tv_vote_add_pub)}) {
            field.requestRectangleOnScreen(new Rect(0, 0, field.getWidth(), field.getHeight()), true);
            shadowOf(Looper.getMainLooper()).idle();
            Rect shown = new Rect();
            assertTrue(field.getHeight() > 0 && field.getGlobalVisibleRect(shown) && shown.height() == field.getHeight());
        }
        ((EditText) form.findViewById(R.id.et_vote_add_title)).setText("Offsite venue");
        ((EditText) options.getChildAt(0).findViewById(R.id.et_add_vote_option_content)).setText("Lakeside");
        ((EditText) options.getChildAt(1).findViewById(R.id.et_add_vote_option_content)).setText("Old mill");
        // today from midnight to 23:59, on the time dialog's wheels
        pickTime(form, R.id.tv_vote_add_start, 0, 0);
        pickTime(form, R.id.tv_vote_add_end, 23, 59);
        pause();
        form.findViewById(R.id.tv_vote_add_pub).performClick();
        AppSession.waitFor(() -> form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(list).receiveResult(add, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.xListView)).getRefreshableView();
        AppSession.waitFor(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        Vote vote = firstVote(list);
        assertEquals("Offsite venue", vote.getTitle());
        assertEquals(2, vote.getOptionlist().size());
        Calendar end = Calendar.getInstance();
        end.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), 23, 59, 0);
        assertEquals(String.valueOf(end.getTimeInMillis() / 1000), vote.getEnd_time());
    }

    /** Taps the form's time row and picks the hour and minute on the dialog's wheels. */
    private static void pickTime(AddVoteActivity form, int row, int hour, int minute) {
        pause(); // the form's clicks are throttled (AntiFastClickListener)
        form.findViewById(row).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.hour)).setCurrentItem(hour);
        ((WheelView) dialog.findViewById(R.id.minute)).setCurrentItem(minute);
        pause();
        dialog.findViewById(R.id.tv_time_ok).performClick();
    }

    @Test
    public void everyOptionShowsInTheVotesDetail() {
        VoteDetailActivity detail = openFirst(addVote("Team outing", "Hiking", "Bowling", "Karaoke"));
        final ListView options = (ListView) detail.findViewById(R.id.vote_optionlist);
        // the rows the screen lays out, not ones built from its adapter
        AppSession.waitFor(() -> options.getChildCount() == 3);
        String shown = AppSession.texts(options);
        assertTrue(shown, shown.contains("[Hiking]") && shown.contains("[Bowling]") && shown.contains("[Karaoke]"));
    }

    @Test
    public void repeatedOptionsAreRefusedBeforeAnythingIsSent() {
        AddVoteActivity form = Robolectric.buildActivity(AddVoteActivity.class, new Intent()).setup().get();
        ((EditText) form.findViewById(R.id.et_vote_add_title)).setText("Lunch drinks");
        LinearLayout options = (LinearLayout) form.findViewById(R.id.ll_add_vote_option);
        ((EditText) options.getChildAt(0).findViewById(R.id.et_add_vote_option_content)).setText("Tea");
        ((EditText) options.getChildAt(1).findViewById(R.id.et_add_vote_option_content)).setText("Tea");
        form.findViewById(R.id.nav_right_tv).performClick();
        final long until = System.currentTimeMillis() + 1000; // time for a reply, had a request gone out
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return System.currentTimeMillis() > until;
            }
        });
        assertEquals("投票选项不能重复", ShadowToast.getTextOfLatestToast());
        assertTrue(!form.isFinishing());
    }

    @Test
    public void votingInTheDetailCountsTheBallot() {
        final VoteDetailActivity detail = openFirst(addVote("Lunch drinks", "Tea", "Coffee"));
        final ListView options = (ListView) detail.findViewById(R.id.vote_optionlist);
        AppSession.waitFor(() -> options.getChildCount() == 2);
        options.getChildAt(1).findViewById(R.id.option_check).performClick();
        detail.findViewById(R.id.btn_vote).performClick();
        final TextView label = (TextView) detail.findViewById(R.id.tv_vote);
        final String voted = detail.getString(R.string.feed_voted);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return voted.equals(label.getText().toString());
            }
        });
        assertEquals(voted, label.getText().toString());
        assertEquals(3, shadowOf(detail).getResultCode());
    }

    @Test
    public void authorDeletesTheVoteFromItsDetail() {
        final VoteDetailActivity detail = openFirst(addVote("Lunch drinks", "Tea", "Coffee"));
        final TextView title = (TextView) detail.findViewById(R.id.vote_title);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return title.getText().length() > 0;
            }
        });
        detail.findViewById(R.id.more_operation).performClick();
        pause(); // the view's clicks are throttled (AntiFastClickListener)
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return detail.isFinishing();
            }
        });
        assertTrue(detail.isFinishing());
        assertEquals(2, shadowOf(detail).getResultCode());
    }
}
