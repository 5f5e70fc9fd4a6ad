package com.selrivo.youpu.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.data.UserData;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;
import com.selrivo.youpu.user.UserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Browsing the company's colleagues from the contacts tab and opening one of them. */
@RunWith(RobolectricTestRunner.class)
public class ContactsBrowseTest {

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
    public void companyMembersAreListedAndOneOpensHisCard() {
        // ContactsAllFragment.goRootOrg(false, ...): the company's members, type 4 with id 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsGroupMemberActivity.class)
                .putExtra("extra_nav_left_type", "nav_left_type_both")
                .putExtra("group_name", "Harbor Light")
                .putExtra("id", 0)
                .putExtra("extra_space_id", 1001)
                .putExtra("type", 4);
        final ContactsGroupMemberActivity activity = Robolectric.buildActivity(ContactsGroupMemberActivity.class, intent).setup().get();
        final ListView[] list = new ListView[1];
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                list[0] = findList(activity.getWindow().getDecorView());
                return list[0] != null && list[0].getAdapter() != null
                        && list[0].getAdapter().getCount() - list[0].getHeaderViewsCount() - list[0].getFooterViewsCount() >= 3;
            }
        });
        ListView l = list[0];
        int row = l.getHeaderViewsCount() + 1;
        assertEquals("Wang Fang", ((UserData) l.getAdapter().getItem(row)).getName());

        l.performItemClick(l.getAdapter().getView(row, null, l), row, row);
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(2002, card.getIntExtra("member_id", 0));
    }

    private static ListView findList(android.view.View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView found = findList(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static UserInfoActivity openCard(int memberId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("member_id", memberId);
        final UserInfoActivity card = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return ((TextView) card.findViewById(R.id.tv_name)).getText().length() > 0;
            }
        });
        card.findViewById(com.galnovex.chaoke.base.esn.R.id.nav_right_bt).performClick();
        return card;
    }

    @Test
    public void specialFocusSetFromTheCardIsKeptByTheServer() {
        openCard(2002);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_special_focus).performClick();
        final Context app = RuntimeEnvironment.getApplication();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return app.getString(R.string.cancle_special_focus).equals(focusLabel());
            }
        });
        assertEquals(app.getString(R.string.cancle_special_focus), focusLabel());

        // A fresh card reads the state back from the server.
        openCard(2002);
        assertEquals(app.getString(R.string.cancle_special_focus), focusLabel());
    }

    private static String focusLabel() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_special_focus)).getText().toString();
    }
}
