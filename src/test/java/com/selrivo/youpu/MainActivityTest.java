package com.selrivo.youpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.manager.QzCacheManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.vo.Quanzi;
import com.selrivo.youpu.user.UserSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen after the app's own login: its tabs, the company switch in its title, logout. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private AppSession session;
    private MainActivity main;

    @Before
    public void setUp() {
        session = new AppSession().login("13800000001", "secret01");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private Fragment showTab(final String tag) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
                return f != null && f.getView() != null;
            }
        });
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void eachTabShowsItsFirstContent() {
        // tab tag, and a text of its first content (seeded: Li Ming's last chat message, his post, his company)
        String[][] tabs = {
                {"chat", "Thanks, I will read it this afternoon."},
                {"home", "Welcome to the new workspace. Please fill in your profile."},
                {"app", "Harbor Light"},
                {"contacts", "组织架构"},
                {"me", "Li Ming"}};
        for (final String[] tab : tabs) {
            final Fragment fragment = showTab(tab[0]);
            assertNotNull(tab[0], fragment);
            AppSession.waitFor(new AppSession.Condition() {
                @Override
                public boolean done() {
                    return AppSession.texts(main.getWindow().getDecorView()).contains("[" + tab[1] + "]");
                }
            });
            String shown = AppSession.texts(main.getWindow().getDecorView());
            System.out.println("Main screen, tab " + tab[0] + " (" + fragment.getClass().getSimpleName() + "):" + shown);
            assertTrue(tab[0], fragment.isVisible());
            assertTrue(tab[0] + " shows no " + tab[1], shown.contains("[" + tab[1] + "]"));
        }
    }

    /** Going back to a tab already shown: the work tab keeps its fragment, shown again with its apps. */
    @Test
    public void theWorkTabComesBackWithItsApps() {
        for (String tag : new String[]{"app", "me", "app", "contacts", "app"}) {
            showTab(tag);
        }
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return AppSession.texts(main.getWindow().getDecorView()).contains("[Approvals]");
            }
        });
        String shown = AppSession.texts(main.getWindow().getDecorView());
        assertTrue(shown, shown.contains("[Approvals]") && shown.contains("[Summer demo]"));
        assertFalse("the contacts tab still shows: " + shown, shown.contains("[组织架构]"));
    }

    /** The bar is the screen's, each tab sets its own: the work tab's company arrow and "+" stay on the work tab. */
    @Test
    public void theChatTabsBarHasNoneOfTheWorkTabsControls() {
        final TextView title = (TextView) main.findViewById(R.id.nav_tv);
        final View add = main.findViewById(R.id.nav_right_bt);
        for (String tag : new String[]{"app", "chat", "app"}) {
            final boolean work = tag.equals("app");
            showTab(tag);
            AppSession.waitFor(new AppSession.Condition() {
                @Override
                public boolean done() {
                    return work == (title.getCompoundDrawables()[2] != null) && work == add.isShown();
                }
            });
            assertEquals(work ? "Harbor Light" : main.getString(R.string.chat), title.getText().toString());
            assertEquals(tag, work, title.getCompoundDrawables()[2] != null);
            assertEquals(tag, work, add.isShown());
        }
    }

    @Test
    public void theTitleSwitchesToTheOtherCompany() {
        showTab("home");
        // the company list that MainActivity loads at its start
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return QzCacheManager.getInstance().getQzCount() == 2;
            }
        });
        main.findViewById(R.id.nav_tv).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        final ExpandableListView list = (ExpandableListView) ((ViewGroup) popup.getContentView()).getChildAt(0);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return list.getExpandableListAdapter().getGroupCount() == 2;
            }
        });
        int group = -1;
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            if (((Quanzi) list.getExpandableListAdapter().getGroup(i)).getQzId() == 1002) {
                group = i;
            }
        }
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        list.performItemClick(null, flat, flat);

        // MainActivity then reloads the user's info in the new company.
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return UserInfoManager.getInstance().getUserInfo().getQzId() == 1002;
            }
        });
        assertEquals(1002, UserInfoManager.getInstance().getQzId());
        assertEquals("Advisor", UserInfoManager.getInstance().getUserInfo().getDuty());
        assertEquals(1002, session.server.getStore().session(UserInfoManager.getInstance().getAccessToken()).qzId);
        assertEquals("Northfield", ((TextView) main.findViewById(R.id.nav_tv)).getText().toString());
    }

    @Test
    public void logoutFromTheSettingsReturnsToLogin() {
        final String token = UserInfoManager.getInstance().getAccessToken();
        showTab("me").getView().findViewById(R.id.setting).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(UserSettingActivity.class.getName(), settings.getComponent().getClassName());

        UserSettingActivity screen = Robolectric.buildActivity(UserSettingActivity.class, settings).setup().get();
        screen.findViewById(R.id.user_logout_tv).performClick();
        assertTrue(screen.isFinishing());
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return session.server.getStore().session(token) == null;
            }
        });
        assertNull("the server kept the token", session.server.getStore().session(token));

        shadowOf(main).receiveResult(settings, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // the login screen asks again instead of going back to the main screen
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertFalse(login.isFinishing());
    }
}
