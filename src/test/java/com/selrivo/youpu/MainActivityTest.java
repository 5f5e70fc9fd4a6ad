package com.selrivo.youpu;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.TabHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen after the app's own login: each tab's fragment starts and shows its first content. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private AppSession session;

    @Before
    public void setUp() {
        session = new AppSession().login("13800000001", "secret01");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void eachTabShowsItsFirstContent() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        for (final String tag : new String[] {"chat", "home", "app", "contacts", "me"}) {
            tabs.setCurrentTabByTag(tag);
            AppSession.waitFor(new AppSession.Condition() {
                @Override
                public boolean done() {
                    Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
                    return f != null && f.getView() != null;
                }
            });
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
            assertNotNull(tag, f);
            System.out.println("tab " + tag + " -> " + f.getClass().getSimpleName());
        }
    }
}
