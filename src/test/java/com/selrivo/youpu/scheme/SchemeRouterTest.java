package com.selrivo.youpu.scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.MainActivity;
import com.selrivo.youpu.R;
import com.selrivo.youpu.feed.FeedDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** An "esn:" link opened from outside (the manifest's VIEW filter) after the app's own login. */
@RunWith(RobolectricTestRunner.class)
public class SchemeRouterTest {

    private AppSession session;

    @Before
    public void setUp() {
        session = new AppSession().login("13800000001", "secret01");
        // the main screen that the login opened is not running in this test
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private static SchemeRouter open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        view.setClass(RuntimeEnvironment.getApplication(), SchemeRouter.class);
        return Robolectric.buildActivity(SchemeRouter.class, view).setup().get();
    }

    @Test
    public void aFeedLinkOpensTheMainScreenAndThenThePost() {
        SchemeRouter router = open("esn://app/feedDetail?id=4002");

        // the most recent first: the post, over the main screen started before it
        Intent post = shadowOf(router).getNextStartedActivity();
        assertEquals(FeedDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(4002, post.getIntExtra("feed_id", 0));
        Intent main = shadowOf(router).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(router.isFinishing());
    }

    @Test
    public void aFeedLinkWithoutAnIdOpensOnlyTheMainScreen() {
        SchemeRouter router = open("esn://app/feedDetail");

        assertEquals(MainActivity.class.getName(), shadowOf(router).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(router).getNextStartedActivity());
        assertTrue(router.isFinishing());
    }

    @Test
    public void anUnknownPathSaysSoAndOpensOnlyTheMainScreen() {
        SchemeRouter router = open("esn://app/nowhere");

        assertEquals(MainActivity.class.getName(), shadowOf(router).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(router).getNextStartedActivity());
        assertEquals(router.getString(R.string.scheme_path_not_found), ShadowToast.getTextOfLatestToast());
        assertTrue(router.isFinishing());
    }
}
