package com.selrivo.youpu.app.toutiao;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** News as the apps tab opens it: the channel tabs come from the server's channels. */
@RunWith(RobolectricTestRunner.class)
public class ToutiaoActivityTest {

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
    public void channelTabsComeFromTheServer() {
        ToutiaoActivity news = Robolectric.buildActivity(ToutiaoActivity.class, new Intent(Intent.ACTION_MAIN))
                .setup().get();
        final ViewPager pager = (ViewPager) news.findViewById(R.id.vp_news_menu);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return pager.getAdapter() != null && pager.getAdapter().getCount() > 0;
            }
        });
        List<String> titles = new ArrayList<String>();
        for (int i = 0; pager.getAdapter() != null && i < pager.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        assertTrue(titles.toString(), titles.contains("Business") && titles.contains("Technology"));

        // a channel's tab lists its articles (stored as they come, read back from the store)
        pager.setCurrentItem(titles.indexOf("Technology"));
        final ListView list = ((PullToRefreshListView) news.getCurrentFragment().getCurrentFragment().getRootView()
                .findViewById(R.id.app_news_lv)).getRefreshableView();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return AppSession.texts(list).contains("[Office networks move to fibre]");
            }
        });
        // the rows the screen lays out
        assertTrue(AppSession.texts(list), AppSession.texts(list).contains("[Office networks move to fibre]"));
    }
}
