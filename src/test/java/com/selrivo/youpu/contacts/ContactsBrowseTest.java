package com.selrivo.youpu.contacts;

import static com.selrivo.youpu.AppSession.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
                list[0] = find(activity.getWindow().getDecorView(), ListView.class);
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

    @Test
    public void theColleagueLastWrittenToHeadsTheCommonContactsAndOpensHisCard() {
        // Wang Fang writes to Zhao Lei from their chat
        com.galnovex.sns.im.ImLocalState.reset();
        session.login("13800000002", "secret02");
        Intent toChat = new Intent(RuntimeEnvironment.getApplication(), com.galnovex.sns.im.activity.ChatActivity.class)
                .putExtra(com.galnovex.sns.im.activity.ChatActivity.EXTRA_CHAT_GROUP_ID, "2003")
                .putExtra(com.galnovex.sns.im.activity.ChatActivity.EXTRA_CHAT_GROUP_TYPE, "chat");
        com.galnovex.sns.im.activity.ChatActivity chat = Robolectric.buildActivity(com.galnovex.sns.im.activity.ChatActivity.class, toChat).setup().get();
        AppSession.waitFor(() -> com.galnovex.sns.im.core.JUMPManager.getInstance().isAuthenticated());
        ((android.widget.EditText) chat.findViewById(com.galnovex.sns.im.R.id.chat_edit_text)).setText("Can you call the client?");
        chat.findViewById(com.galnovex.sns.im.R.id.chat_send_btn).performClick();
        AppSession.waitFor(() -> session.server.getStore().messages.size() == 3);
        com.galnovex.sns.im.core.JUMPManager.getInstance().release();

        // her contacts tab: 常用联系人, newest first
        final com.selrivo.youpu.MainActivity main = Robolectric.buildActivity(com.selrivo.youpu.MainActivity.class).setup().get();
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("contacts");
        AppSession.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("contacts") != null);
        final ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("contacts").getView().findViewById(R.id.list);
        AppSession.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + 1);
        int first = list.getHeaderViewsCount();
        assertEquals("Zhao Lei", ((UserData) list.getAdapter().getItem(first)).getName());
        assertEquals("Li Ming", ((UserData) list.getAdapter().getItem(first + 1)).getName());
        list.setSelection(first);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String shown = AppSession.texts(list);
        assertTrue(shown, shown.indexOf("[Zhao Lei]") >= 0 && shown.indexOf("[Zhao Lei]") < shown.indexOf("[Li Ming]"));
        list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
        Intent card = AppSession.waitForStart(main, UserInfoActivity.class);
        assertEquals(2003, card.getIntExtra("member_id", 0));
    }

    @Test
    public void departmentTreeOpensASubDepartmentWithItsMembers() {
        // ContactsAllFragment.goRootOrg(true, ...): the company's department tree, type 4.
        Intent root = new Intent(RuntimeEnvironment.getApplication(), ContactsGroupActivity.class)
                .putExtra("type", 4).putExtra("model", 0).putExtra("extra_selected_del", false)
                .putExtra("extra_space_id", 1001);
        ContactsGroupActivity top = Robolectric.buildActivity(ContactsGroupActivity.class, root).setup().get();
        ListView depts = waitForRows(top, 1);
        int row = depts.getHeaderViewsCount();
        assertEquals("Management", ((com.galnovex.chaoke.base.esn.data.DeptData) depts.getAdapter().getItem(row)).getName());

        depts.performItemClick(depts.getAdapter().getView(row, null, depts), row, row);
        Intent open = shadowOf(top).getNextStartedActivity();
        assertEquals(3001, open.getIntExtra("id", 0));
        ContactsGroupActivity management = Robolectric.buildActivity(ContactsGroupActivity.class, open).setup().get();
        ListView subs = waitForRows(management, 1);
        assertEquals("Sales", ((com.galnovex.chaoke.base.esn.data.DeptData) subs.getAdapter().getItem(subs.getHeaderViewsCount())).getName());
        final ListView members = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                management.findViewById(R.id.lv_sub_members)).getRefreshableView();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return members.getAdapter() != null
                        && members.getAdapter().getCount() > members.getHeaderViewsCount() + members.getFooterViewsCount();
            }
        });
        assertEquals("Li Ming", ((com.galnovex.chaoke.base.esn.data.DeptData) members.getAdapter().getItem(members.getHeaderViewsCount())).getName());
    }

    private static ListView waitForRows(final android.app.Activity activity, final int rows) {
        final ListView[] list = new ListView[1];
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                list[0] = ((com.galnovex.chaoke.base.esn.view.PullRefreshIndexableListView)
                        activity.findViewById(R.id.contats_all_lv)).getRefreshableView();
                return list[0].getAdapter() != null
                        && list[0].getAdapter().getCount() - list[0].getHeaderViewsCount() - list[0].getFooterViewsCount() >= rows;
            }
        });
        return list[0];
    }

    @Test
    public void specialFollowListShowsTheServersFollowsAndCancelsOne() {
        // MainActivity's start-up loads the special follows and keeps them in step.
        com.selrivo.youpu.contacts.biz.SpecialFollowManager.getInstance().init();
        openCard(2002);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_special_focus).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return com.selrivo.youpu.contacts.biz.SpecialFollowManager.getInstance().isFollowed("2002");
            }
        });

        final ListView list = openSpecialFollows(1);
        int row = list.getHeaderViewsCount();
        assertEquals("Wang Fang", ((UserData) list.getAdapter().getItem(row)).getName());

        // Long press: the sheet's only action cancels the special follow; the list reloads without him.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        ListView actions = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        actions.performItemClick(actions.getAdapter().getView(0, null, actions), 0, 0);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return rows(list) == 0;
            }
        });
        assertEquals(0, rows(list));
        // The reload after the change reads the server's list, which no longer holds him.
        assertEquals(false, com.selrivo.youpu.contacts.biz.SpecialFollowManager.getInstance().isFollowed("2002"));
    }

    /** ContactsAllFragment's ll_follow row: the special-follow list, type 18. */
    private static ListView openSpecialFollows(final int rows) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsGroupMemberActivity.class)
                .putExtra("group_name", "Special follow").putExtra("type", 18);
        final ContactsGroupMemberActivity activity = Robolectric.buildActivity(ContactsGroupMemberActivity.class, intent).setup().get();
        final ListView[] list = new ListView[1];
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                list[0] = find(activity.getWindow().getDecorView(), ListView.class);
                return list[0] != null && list[0].getAdapter() != null && rows(list[0]) >= rows;
            }
        });
        return list[0];
    }

    private static int rows(ListView l) {
        return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    @Test
    public void commonPhoneNumbersAreListedByTypeAndFiltered() {
        // ContactsAllFragment's common phone row: CommonTelActivity.startActivity, one tab a company.
        final CommonTelActivity activity = Robolectric.buildActivity(CommonTelActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommonTelActivity.class)).setup().get();
        final android.widget.ExpandableListView[] tels = new android.widget.ExpandableListView[1];
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                tels[0] = (android.widget.ExpandableListView) activity.findViewById(R.id.elv_tel);
                return tels[0] != null && tels[0].getExpandableListAdapter().getGroupCount() == 2;
            }
        });
        android.widget.ExpandableListAdapter all = tels[0].getExpandableListAdapter();
        assertEquals("Front desk", name(all.getChild(0, 0)));
        assertEquals("IT help", name(all.getChild(1, 0)));

        // The type picker: "all" first, then the server's types; picking Facilities keeps only its numbers.
        ListView types = (ListView) activity.findViewById(R.id.lv_group);
        types.performItemClick(types.getAdapter().getView(2, null, types), 2, 2);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return tels[0].getExpandableListAdapter().getGroupCount() == 1;
            }
        });
        assertEquals("IT help", name(tels[0].getExpandableListAdapter().getChild(0, 0)));
    }

    private static String name(Object tel) {
        return ((com.selrivo.youpu.contacts.vo.CommonTelRespBean.DataBean.TypeDetailBean.TelBean) tel).getName();
    }

    @Test
    public void aPersonIsFoundByPhoneAndOffersToBeAdded() {
        // My friends -> add -> search by phone or email: QueryMyFriendsActivity.startContact.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.selrivo.youpu.contacts.friend.QueryMyFriendsActivity.class)
                .putExtra(com.selrivo.youpu.contacts.friend.QueryMyFriendsActivity.ADD_FRIEND_TYPE,
                        com.selrivo.youpu.contacts.friend.QueryMyFriendsActivity.TYPE_ADD_CONTACT_FRIEND);
        final com.selrivo.youpu.contacts.friend.QueryMyFriendsActivity activity = Robolectric.buildActivity(
                com.selrivo.youpu.contacts.friend.QueryMyFriendsActivity.class, intent).setup().get();
        android.widget.EditText box = ((com.selrivo.youpu.view.SearchView) activity.findViewById(R.id.ll_contacts_search)).getEditText();
        box.setText("13800000002");
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        final ListView[] list = new ListView[1];
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                list[0] = ((com.galnovex.chaoke.base.esn.view.PullRefreshIndexableListView)
                        activity.findViewById(R.id.list)).getRefreshableView();
                return list[0].getAdapter() != null && rows(list[0]) == 1;
            }
        });
        android.view.View row = list[0].getAdapter().getView(list[0].getHeaderViewsCount(), null, list[0]);
        assertEquals("Wang Fang", ((TextView) row.findViewById(R.id.user_name)).getText().toString());
        assertEquals(android.view.View.VISIBLE, row.findViewById(R.id.btn_invite).getVisibility());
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
        // The "more" button opens the options sheet (a click too soon after another is ignored).
        final android.app.Dialog before = ShadowDialog.getLatestDialog();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                card.findViewById(com.galnovex.chaoke.base.esn.R.id.nav_right_bt).performClick();
                return ShadowDialog.getLatestDialog() != before;
            }
        });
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
