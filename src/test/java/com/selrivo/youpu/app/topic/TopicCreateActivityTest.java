package com.selrivo.youpu.app.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.galnovex.chaoke.base.esn.view.EditWithAttachmentView;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;
import com.selrivo.youpu.feed.FeedOperateActivity;

import esnserver.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The topic wizard: name a topic, create it, its detail opens; follow it, post in it ("#name#"). */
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
        final Intent[] opened = new Intent[1];
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() { // past other starts (the main screen behind the app)
                Intent next = shadowOf(wizard).getNextStartedActivity();
                if (next != null && TopicDetailActivity.class.getName().equals(next.getComponent().getClassName())) {
                    opened[0] = next;
                }
                return opened[0] != null;
            }
        });
        Intent open = opened[0];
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
}
