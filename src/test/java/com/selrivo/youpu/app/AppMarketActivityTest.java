package com.selrivo.youpu.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;
import com.selrivo.youpu.attachment.WebBrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Scanner;

/** The app market's bar after login: its title opens the join guide that the server names. */
@RunWith(RobolectricTestRunner.class)
public class AppMarketActivityTest {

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
    public void tappingTheTitleOpensTheJoinGuideInTheInAppBrowser() throws Exception {
        final AppMarketActivity market = Robolectric.buildActivity(AppMarketActivity.class).setup().get();
        final View title = market.findViewById(R.id.nav_tv);
        final Intent[] guide = new Intent[1];
        AppSession.waitFor(() -> {
            title.performClick(); // until the guide's answer is in, a tap asks for it again
            return (guide[0] = AppSession.started(market, WebBrowserActivity.class)) != null;
        });
        assertNotNull("the title opened nothing", guide[0]);
        assertEquals("入驻指南", guide[0].getStringExtra("nav_title"));
        String url = guide[0].getStringExtra("url");
        assertTrue(url, url.startsWith(session.server.getBaseUrl() + "/"));

        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class, guide[0]).setup().get();
        final WebView web = AppSession.find(browser.getWindow().getDecorView(), WebView.class);
        AppSession.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        String page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page, page.contains("<title>入驻指南</title>"));
    }
}
