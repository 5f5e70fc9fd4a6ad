package com.selrivo.youpu.contacts;

import static com.selrivo.youpu.AppSession.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.biz.SpecialFollowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The contacts tab beyond browsing: search, labels, subscriptions, follow groups, phone contacts, invitations, and the pickers. */
@RunWith(RobolectricTestRunner.class)
public class ContactsGroupsTest {

    private AppSession session;

    @Before
    public void setUp() {
        session = new AppSession().login("13800000001", "secret01");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** ContactsAllFragment's rows open ContactsGroupActivity with a type, in browse mode. */
    private static ContactsGroupActivity openRow(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsGroupActivity.class)
                .putExtra("type", type).putExtra("model", 0);
        return Robolectric.buildActivity(ContactsGroupActivity.class, intent).setup().get();
    }

    @Test
    public void aColleagueIsFoundBySearch() {
        // The contacts tab's search box: ContactsSearchActivity (model 0).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsSearchActivity.class)
                .putExtra("model", 0).putExtra("extra_selected_del", false);
        final ContactsSearchActivity search = Robolectric.buildActivity(ContactsSearchActivity.class, intent).setup().get();
        final android.widget.EditText box = ((com.selrivo.youpu.view.SearchView) search.findViewById(R.id.search_view)).getEditText();
        box.setText("wang");
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return AppSession.texts(search.getWindow().getDecorView()).contains("Wang Fang");
            }
        });
        String shown = AppSession.texts(search.getWindow().getDecorView());
        assertTrue(shown, shown.contains("[Wang Fang]"));
        assertEquals(false, shown.contains("Zhao Lei"));

        // Back in the search box, the search just made is offered as history; its row searches it again.
        final ContactsSearchActivity again = Robolectric.buildActivity(ContactsSearchActivity.class, intent).setup().get();
        ListView history = (ListView) again.findViewById(R.id.lv_history);
        assertEquals(true, history.isShown());
        View row = history.getAdapter().getView(0, null, history);
        assertEquals("wang", ((android.widget.TextView) row.findViewById(R.id.tv_search_history)).getText().toString());
        history.performItemClick(row, 0, 0);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return AppSession.texts(again.getWindow().getDecorView()).contains("Wang Fang");
            }
        });
        assertEquals(false, history.isShown());
        shown = AppSession.texts(again.getWindow().getDecorView());
        assertTrue(shown, shown.contains("[Wang Fang]"));
    }

    @Test
    public void aLabelListsItsMembers() {
        ContactsGroupActivity labels = openRow(11);
        ListView list = waitForRows(labels, 1);
        int row = list.getHeaderViewsCount();
        assertEquals("Key accounts", ((com.galnovex.chaoke.base.esn.vo.LabelData) list.getAdapter().getItem(row)).getName());
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent open = shadowOf(labels).getNextStartedActivity();
        ContactsGroupMemberActivity members = Robolectric.buildActivity(ContactsGroupMemberActivity.class, open).setup().get();
        ListView m = waitForRows(members, 2);
        assertEquals(2, rows(m));
        assertEquals("Wang Fang", name(m.getAdapter().getItem(m.getHeaderViewsCount())));
        assertEquals("Zhao Lei", name(m.getAdapter().getItem(m.getHeaderViewsCount() + 1)));
    }

    @Test
    public void aRefreshEventRebuildsTheGroupPage() {
        // ContactsGroupMemberActivity posts it after adding follow-group members; the page runs init again.
        ContactsGroupActivity labels = openRow(11);
        waitForRows(labels, 1);
        de.greenrobot.event.EventBus.getDefault().post(new com.selrivo.youpu.contacts.vo.ContactRefreshEvent(true));
        ListView list = waitForRows(labels, 1);
        assertEquals("Key accounts", ((com.galnovex.chaoke.base.esn.vo.LabelData) list.getAdapter().getItem(list.getHeaderViewsCount())).getName());
    }

    private static String name(Object user) {
        return ((com.galnovex.chaoke.base.esn.data.UserData) user).getName();
    }

    @Test
    public void subscriptionsListTheCompanysServiceAccounts() {
        loadCompanies();
        ContactsGroupActivity subs = openRow(14);
        ListView list = waitForRows(subs, 1);
        com.selrivo.youpu.vo.SubscribeBean account = (com.selrivo.youpu.vo.SubscribeBean) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("Harbor Light News", account.getPubAccName());
        assertEquals("Harbor Light Trading Co.", account.getSzName());
    }

    @Test
    public void theSubscriptionManagerSubscribesAndUnsubscribes() throws InterruptedException {
        loadCompanies();
        ContactsGroupActivity subs = openRow(14);
        // the subscriptions page's second button: the manager (operate mode)
        subs.findViewById(com.galnovex.chaoke.base.esn.R.id.nav_right_bt2).performClick();
        Activity manager = Robolectric.buildActivity(SubscribeSearchActivity.class, shadowOf(subs).getNextStartedActivity()).setup().get();
        ListView list = waitForRows(manager, 2);
        int help = list.getHeaderViewsCount() + 1;
        final com.selrivo.youpu.vo.SubscribeBean account = (com.selrivo.youpu.vo.SubscribeBean) list.getAdapter().getItem(help);
        assertEquals("Harbor Light Helpdesk", account.getPubAccName());
        android.widget.TextView button = (android.widget.TextView) list.getAdapter().getView(help, null, list).findViewById(R.id.tv_subscribe);
        assertEquals(manager.getString(R.string.add_subscribe), button.getText().toString());
        button.performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return account.isSubscribed();
            }
        });
        // the followed account's chat opens, and the subscriptions list (opened again) holds it
        assertEquals(com.galnovex.sns.im.activity.ChatActivity.class.getName(),
                shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, rows(waitForRows(openRow(14), 2)));

        button = (android.widget.TextView) list.getAdapter().getView(help, null, list).findViewById(R.id.tv_subscribe);
        assertEquals(manager.getString(R.string.remove_subscribe), button.getText().toString());
        Thread.sleep(com.galnovex.chaoke.base.esn.listener.AntiFastClickListener.INTERVAL);
        button.performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return !account.isSubscribed();
            }
        });
        ListView followed = waitForRows(openRow(14), 1);
        assertEquals(1, rows(followed));
        assertEquals("Harbor Light News", ((com.selrivo.youpu.vo.SubscribeBean) followed.getAdapter().getItem(followed.getHeaderViewsCount())).getPubAccName());
    }

    @Test
    public void serviceAccountsAreSearchedByName() {
        loadCompanies();
        ContactsGroupActivity subs = openRow(14);
        // the subscriptions page's search button
        subs.findViewById(com.galnovex.chaoke.base.esn.R.id.nav_right_bt).performClick();
        final Activity search = Robolectric.buildActivity(SubscribeSearchActivity.class,
                shadowOf(subs).getNextStartedActivity()).setup().get();
        android.widget.EditText box = ((com.selrivo.youpu.view.SearchView) search.findViewById(R.id.ll_contacts_search)).getEditText();
        final ListView list = find(search.getWindow().getDecorView(), ListView.class);
        // Each answer replaces the list as it lands, in whatever order: a search is typed once the
        // last one's answer is shown (first the screen's own load, with no word: the followed accounts).
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return list.getAdapter() != null && rows(list) > 0;
            }
        });
        box.setText("nothing like it");
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return rows(list) == 0;
            }
        });
        box.setText("news");
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return rows(list) == 1 && list.getAdapter().getItem(list.getHeaderViewsCount()) != null;
            }
        });
        assertEquals("Harbor Light News", ((com.selrivo.youpu.vo.SubscribeBean) list.getAdapter().getItem(list.getHeaderViewsCount())).getPubAccName());
    }

    @Test
    public void aFollowGroupIsMadeAndGetsAMember() {
        // The follow groups' "create group" action: FollowManagerActivity.
        final Activity create = Robolectric.buildActivity(FollowManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FollowManagerActivity.class)).setup().get();
        ((android.widget.EditText) create.findViewById(R.id.name_et)).setText("Partners");
        create.findViewById(com.galnovex.chaoke.base.esn.R.id.nav_right_tv).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return create.isFinishing();
            }
        });
        // The feed's follow-group manager lists it too.
        ListView managed = waitForRows(Robolectric.buildActivity(FollowGroupManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FollowGroupManagerActivity.class)).setup().get(), 1);
        assertEquals("Partners", ((com.galnovex.chaoke.base.esn.data.FollowData) managed.getAdapter().getItem(managed.getHeaderViewsCount())).getName());
        // The follow groups (type 3) list it; tapping it opens its settings.
        ContactsGroupActivity groups = openRow(3);
        ListView list = waitForRows(groups, 1);
        assertEquals("Partners", ((com.galnovex.chaoke.base.esn.data.FollowData) list.getAdapter().getItem(list.getHeaderViewsCount())).getName());
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The group's settings: its members, with "add" (the grid's first cell) opening the picker.
        final ContactsGFollowSettingActivity settings = Robolectric.buildActivity(ContactsGFollowSettingActivity.class,
                shadowOf(groups).getNextStartedActivity()).setup().get();
        android.widget.GridView grid = (android.widget.GridView) settings.findViewById(R.id.members_eg);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent pick = shadowOf(settings).getNextStartedActivity();
        assertEquals(ContactsSelectActivity.ACTION_FOLLOW, pick.getAction());
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", "2002"));
        final android.widget.GridView g = grid;
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return AppSession.texts(g).contains("[Wang Fang]");
            }
        });
        assertTrue(AppSession.texts(g).contains("[Wang Fang]"));
    }

    @Test
    public void theFollowGroupManagerOpensAGroupsSettings() {
        final Activity create = Robolectric.buildActivity(FollowManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FollowManagerActivity.class)).setup().get();
        ((android.widget.EditText) create.findViewById(R.id.name_et)).setText("Partners");
        create.findViewById(com.galnovex.chaoke.base.esn.R.id.nav_right_tv).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return create.isFinishing();
            }
        });
        // The manager hands its fragment mode 1 (setting): tapping a group opens its settings.
        FollowGroupManagerActivity manager = Robolectric.buildActivity(FollowGroupManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FollowGroupManagerActivity.class)).setup().get();
        ListView managed = waitForRows(manager, 1);
        int row = managed.getHeaderViewsCount();
        managed.performItemClick(managed.getAdapter().getView(row, null, managed), row, row);
        assertEquals(ContactsGFollowSettingActivity.class.getName(),
                shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phoneContactsAreReadFromThePhone() {
        Robolectric.buildContentProvider(PhoneBook.class).create(android.provider.ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.WRITE_CONTACTS);

        ListView list = waitForRows(openRow(8), 1);
        com.galnovex.chaoke.base.esn.data.UserData contact = (com.galnovex.chaoke.base.esn.data.UserData)
                list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("Sun Qiang", contact.getName());
        assertEquals("13900000009", contact.getMobilePhone());
    }

    /** The phone-contact picker reads the phone's contacts with the permission to read them alone. */
    @Test
    public void thePhoneContactPickerLoadsWithReadPermissionAlone() {
        com.selrivo.youpu.cache2.DataCache.getInstance().setUserList(null);
        Robolectric.buildContentProvider(LongPhoneBook.class).create(android.provider.ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsSelectActivity.class)
                .putExtra(ContactsSelectActivity.EXTRA_MODEL, ContactsSelectActivity.MODEL_PHONE_CONTACT);
        ContactsSelectActivity picker = Robolectric.buildActivity(ContactsSelectActivity.class, intent).setup().get();
        PhoneContactFragment phone = null;
        for (android.support.v4.app.Fragment f : picker.getSupportFragmentManager().getFragments()) {
            phone = f instanceof PhoneContactFragment ? (PhoneContactFragment) f : phone;
        }
        final ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) phone.getView().findViewById(R.id.list)).getRefreshableView();
        AppSession.waitFor(() -> list.getAdapter() != null && rows(list) == 20);
        int shown = list.getAdapter() == null ? 0 : rows(list);
        // the cache is static: the next test starts without these contacts, as a new process would
        com.selrivo.youpu.cache2.DataCache.getInstance().setUserList(null);
        assertEquals(20, shown);
    }

    @Test
    public void phoneContactPagesPulledInStayWhenThePickerComesBack() {
        com.selrivo.youpu.cache2.DataCache.getInstance().setUserList(null);
        Robolectric.buildContentProvider(LongPhoneBook.class).create(android.provider.ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.WRITE_CONTACTS);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsSelectActivity.class)
                .putExtra(ContactsSelectActivity.EXTRA_MODEL, ContactsSelectActivity.MODEL_PHONE_CONTACT);
        org.robolectric.android.controller.ActivityController<ContactsSelectActivity> picker =
                Robolectric.buildActivity(ContactsSelectActivity.class, intent).setup();
        PhoneContactFragment phone = null;
        for (android.support.v4.app.Fragment f : picker.get().getSupportFragmentManager().getFragments()) {
            phone = f instanceof PhoneContactFragment ? (PhoneContactFragment) f : phone;
        }
        final com.handmark.pulltorefresh.library.PullToRefreshListView refresh =
                (com.handmark.pulltorefresh.library.PullToRefreshListView) phone.getView().findViewById(R.id.list);
        AppSession.waitFor(() -> refresh.getRefreshableView().getAdapter() != null && rows(refresh.getRefreshableView()) == 20);
        phone.onPullUpToRefresh(refresh);
        AppSession.waitFor(() -> rows(refresh.getRefreshableView()) == 25);

        picker.pause().resume();
        int shown = rows(refresh.getRefreshableView());
        // the cache is static: the next test starts without these contacts, as a new process would
        com.selrivo.youpu.cache2.DataCache.getInstance().setUserList(null);
        assertEquals(25, shown);
    }

    @Test
    public void specialFollowsAreAddedThroughThePicker() {
        // MainActivity's start-up: the special follows and the user's companies.
        SpecialFollowManager.getInstance().init();
        loadCompanies();
        // The special-follow list (contacts tab, ll_follow): its "add" opens the contact picker.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsGroupMemberActivity.class)
                .putExtra("group_name", "Special follow").putExtra("type", 18);
        final ContactsGroupMemberActivity list = Robolectric.buildActivity(ContactsGroupMemberActivity.class, intent).setup().get();
        final Intent[] pick = new Intent[1];
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                list.findViewById(com.galnovex.chaoke.base.esn.R.id.nav_right_tv).performClick();
                pick[0] = shadowOf(list).getNextStartedActivity();
                return pick[0] != null;
            }
        });
        assertEquals(ContactsSelectActivity.class.getName(), pick[0].getComponent().getClassName());
        final ContactsSelectActivity picker = Robolectric.buildActivity(ContactsSelectActivity.class, pick[0]).setup().get();
        // "Organisation": the user is in two companies, so the space picker opens first.
        picker.findViewById(R.id.ll_dept).performClick();
        final android.widget.ExpandableListView[] spaces = new android.widget.ExpandableListView[1];
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                spaces[0] = (android.widget.ExpandableListView) picker.findViewById(R.id.elv_space);
                return spaces[0] != null && spaces[0].getExpandableListAdapter().getGroupCount() == 2;
            }
        });
        // Each company with the user's own department under it: Management, then its sub department Sales.
        android.widget.ExpandableListView elv = spaces[0];
        int mine = elv.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForChild(0, 0));
        elv.performItemClick(elv.getExpandableListAdapter().getChildView(0, 0, false, null, elv), mine, 0);
        final ListView[] depts = new ListView[1];
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                View v = picker.findViewById(R.id.contats_all_lv);
                depts[0] = v == null ? null : ((com.galnovex.chaoke.base.esn.view.PullRefreshIndexableListView) v).getRefreshableView();
                return depts[0] != null && depts[0].getAdapter() != null && depts[0].getAdapter().getCount() > depts[0].getHeaderViewsCount();
            }
        });
        ListView d = depts[0];
        int sales = d.getHeaderViewsCount();
        assertEquals("Sales", ((com.galnovex.chaoke.base.esn.data.DeptData) d.getAdapter().getItem(sales)).getName());
        d.performItemClick(d.getAdapter().getView(sales, null, d), sales, sales);
        final ListView[] members = new ListView[1];
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                members[0] = find(picker.getWindow().getDecorView(), ListView.class);
                return members[0] != null && members[0] != depts[0] && members[0].getAdapter() != null
                        && members[0].getAdapter().getCount() - members[0].getHeaderViewsCount() - members[0].getFooterViewsCount() >= 2;
            }
        });
        // Over them the bar of where they are (the picker asks it for no company: qz_id 0).
        final View bar = picker.findViewById(R.id.horiz_lv_address_navigation);
        AppSession.waitFor(() -> AppSession.texts(bar).contains("Sales"));
        assertEquals("\n  [组织架构]\n  [>]\n  [Management]\n  [>]\n  [Sales]", AppSession.texts(bar));
        ListView m = members[0];
        int wang = m.getHeaderViewsCount();
        assertEquals("Wang Fang", ((com.galnovex.chaoke.base.esn.data.UserData) m.getAdapter().getItem(wang)).getName());
        m.performItemClick(m.getAdapter().getView(wang, null, m), wang, wang);
        picker.findViewById(R.id.select_ok).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return SpecialFollowManager.getInstance().isFollowed("2002");
            }
        });
        assertTrue(SpecialFollowManager.getInstance().isFollowed("2002"));
    }

    /** A department picker with a limit of one and two departments picked: a second tap on one deselects it. */
    @Test
    public void aPickedDepartmentIsDeselectedOnASecondTapWhenTheLimitIsReached() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsSelectActivity.class)
                .setAction(ContactsSelectActivity.ACTION_DEPT).putExtra("model", 1).putExtra("max_num", 1)
                .putExtra("extra_select_group", com.galnovex.chaoke.base.esn.data.SelectGroupData.SelectCategory.SELECT_DEPT.getIntValue());
        ContactsSelectActivity picker = Robolectric.buildActivity(ContactsSelectActivity.class, intent).setup().get();
        TextView count = (TextView) picker.findViewById(R.id.selected_num);
        tapSelect(picker, "Management");
        AppSession.tapRow(picker, "Management");
        tapSelect(picker, "Sales");
        tapSelect(picker, "Sales");
        assertEquals(picker.getString(R.string.contacts_dept_count, 1), count.getText().toString());
    }

    /** Taps the select button of the department row that shows the name, once it shows. */
    private static void tapSelect(ContactsSelectActivity picker, String name) {
        AppSession.waitFor(() -> find(picker.getWindow().getDecorView(), name) != null);
        View row = find(picker.getWindow().getDecorView(), name);
        while (row.findViewById(R.id.select_btn_1) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.select_btn_1).performClick();
    }

    @Test
    public void aTeamIsPickedAsAVotesScope() {
        // AddVoteActivity's scope row opens the team picker and reads its result under "group".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsQunzuSelectActivity.class)
                .putExtra("EXTRA_SHARE", true);
        final ContactsQunzuSelectActivity picker = Robolectric.buildActivity(ContactsQunzuSelectActivity.class, intent).setup().get();
        ListView list = waitForRows(picker, 1);
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        picker.findViewById(com.galnovex.chaoke.base.esn.R.id.nav_right_tv).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        com.galnovex.chaoke.base.esn.vo.Group team = com.galnovex.chaoke.base.esn.util.GsonUtils
                .toObject(shadowOf(picker).getResultIntent().getStringExtra("group"), com.galnovex.chaoke.base.esn.vo.Group.class);
        assertEquals("6001", team.getGid());
        assertEquals("Launch team", team.getGroup_name());
    }

    @Test
    public void anotherCompanyIsPickedForAPost() {
        // FeedOperateActivity (mode 8) opens the company picker and reads "qzs" back.
        final ContactsSpaceSelectActivity picker = Robolectric.buildActivity(ContactsSpaceSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContactsSpaceSelectActivity.class)).setup().get();
        final android.widget.ExpandableListView spaces = (android.widget.ExpandableListView) picker.findViewById(R.id.lv_space);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return spaces.getExpandableListAdapter().getGroupCount() == 2;
            }
        });
        int second = spaces.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForGroup(1));
        spaces.performItemClick(spaces.getExpandableListAdapter().getGroupView(1, false, null, spaces), second, 1);
        picker.findViewById(com.galnovex.chaoke.base.esn.R.id.nav_right_tv).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        java.util.List<com.galnovex.chaoke.base.esn.vo.Quanzi> chosen = com.galnovex.chaoke.base.esn.util.GsonUtils.toObject(
                shadowOf(picker).getResultIntent().getStringExtra(ContactsSpaceSelectActivity.EXTRA_QZS),
                new com.google.gson.reflect.TypeToken<java.util.List<com.galnovex.chaoke.base.esn.vo.Quanzi>>() {
                }.getType());
        assertEquals(1, chosen.size());
        assertEquals(1002, chosen.get(0).getQzId());
    }

    @Test
    public void myTeamsListTheirMembersInThePicker() {
        // A picker (e.g. a new chat's): "all groups" shows my teams; a team opens its members.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsSelectActivity.class)
                .putExtra("nav_title", "Select contact").putExtra("model", 1);
        final ContactsSelectActivity picker = Robolectric.buildActivity(ContactsSelectActivity.class, intent).setup().get();
        picker.findViewById(R.id.irv_all_group).performClick();
        final ListView[] found = new ListView[1];
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                found[0] = find(picker.getWindow().getDecorView(), ListView.class);
                return found[0] != null && found[0].getAdapter() != null && rows(found[0]) >= 1
                        && found[0].getAdapter().getItem(found[0].getHeaderViewsCount()) instanceof com.galnovex.chaoke.base.esn.data.QunzuData;
            }
        });
        ListView teams = found[0];
        int row = teams.getHeaderViewsCount();
        teams.performItemClick(teams.getAdapter().getView(row, null, teams), row, row);
        final ListView[] members = new ListView[1];
        final ListView first = teams;
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                members[0] = find(picker.getWindow().getDecorView(), ListView.class);
                return members[0] != null && members[0] != first && members[0].getAdapter() != null && rows(members[0]) >= 2;
            }
        });
        assertEquals(2, rows(members[0]));
        assertEquals("Li Ming", name(members[0].getAdapter().getItem(members[0].getHeaderViewsCount())));
        assertEquals("Wang Fang", name(members[0].getAdapter().getItem(members[0].getHeaderViewsCount() + 1)));
    }

    @Test
    public void aColleagueIsInvitedByPhone() {
        // The company's member list offers "invite" (InviteActivity.startActivity with the permission).
        com.selrivo.youpu.contacts.invite.InviteActivity invite = openInvite();
        invite.findViewById(R.id.ll_invite_phone).performClick();
        final Activity phone = Robolectric.buildActivity(com.selrivo.youpu.contacts.invite.InvitePhoneActivity.class,
                shadowOf(invite).getNextStartedActivity()).setup().get();
        ((android.widget.EditText) phone.findViewById(R.id.invite_phone)).setText("13900000009");
        phone.findViewById(R.id.invite_btn).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return phone.isFinishing();
            }
        });
        assertEquals(phone.getString(R.string.im_invite_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theWebImportPageExplainsItselfAndOpensTheScanner() {
        com.selrivo.youpu.contacts.invite.InviteActivity invite = openInvite();
        invite.findViewById(R.id.ll_invite_web).performClick();
        Activity web = Robolectric.buildActivity(com.selrivo.youpu.contacts.invite.InviteWebImportActivity.class,
                shadowOf(invite).getNextStartedActivity()).setup().get();
        assertEquals(web.getString(R.string.invite_web_notify),
                ((android.widget.TextView) web.findViewById(R.id.invite_web_notify)).getText().toString());
        web.findViewById(R.id.scan_login_btn).performClick();
        assertEquals(com.galnovex.chaoke.zxing.CaptureActivity.class.getName(),
                shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void invalidInputIsRefusedBeforeAnyRequest() {
        // A number that is no mobile number is not sent, and the screen stays.
        Activity phone = Robolectric.buildActivity(com.selrivo.youpu.contacts.invite.InvitePhoneActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.selrivo.youpu.contacts.invite.InvitePhoneActivity.class)
                        .putExtra("extra_space_id", 1001)).setup().get();
        ((android.widget.EditText) phone.findViewById(R.id.invite_phone)).setText("12345");
        phone.findViewById(R.id.invite_btn).performClick();
        assertEquals(phone.getString(R.string.phone_alert), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(false, phone.isFinishing());

        // A follow group needs a name that is not blank.
        Activity create = Robolectric.buildActivity(FollowManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FollowManagerActivity.class)).setup().get();
        ((android.widget.EditText) create.findViewById(R.id.name_et)).setText("   ");
        create.findViewById(com.galnovex.chaoke.base.esn.R.id.nav_right_tv).performClick();
        assertEquals("分组名不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(false, create.isFinishing());
    }

    @Test
    public void theInviteCardShowsTheCompany() {
        loadCompanies();
        com.selrivo.youpu.contacts.invite.InviteActivity invite = openInvite();
        invite.findViewById(R.id.ll_invite_card).performClick();
        Activity card = Robolectric.buildActivity(com.selrivo.youpu.contacts.invite.InviteCardActivity.class,
                shadowOf(invite).getNextStartedActivity()).setup().get();
        assertEquals("Harbor Light", ((android.widget.TextView) card.findViewById(R.id.tv_qz_name)).getText().toString());
    }

    private static com.selrivo.youpu.contacts.invite.InviteActivity openInvite() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.selrivo.youpu.contacts.invite.InviteActivity.class)
                .putExtra(com.selrivo.youpu.contacts.invite.InviteActivity.EXTRA_HAS_INVITE_PERMISSION, true).putExtra("extra_space_id", 1001);
        return Robolectric.buildActivity(com.selrivo.youpu.contacts.invite.InviteActivity.class, intent).setup().get();
    }

    /** MainActivity's start-up loads the user's companies (QzAPIManager.getQzList) into QzCacheManager. */
    private static void loadCompanies() {
        com.galnovex.chaoke.base.esn.manager.QzAPIManager.getInstance().getQzList(null);
        // (the list is cached on a pool thread, which then drops the cache manager's instance: the next one reads it)
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return com.galnovex.chaoke.base.esn.manager.QzCacheManager.getInstance().getQzCount() == 2;
            }
        });
        assertEquals(2, com.galnovex.chaoke.base.esn.manager.QzCacheManager.getInstance().getQzCount());
    }

    /** The phone's address book: one contact with a mobile number. */
    public static class PhoneBook extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
            if (uri.equals(android.provider.ContactsContract.Contacts.CONTENT_URI)) {
                c.addRow(new Object[] {7, "Sun Qiang", "Sun Qiang"});
            } else {
                c.addRow(new Object[] {70, "+8613900000009", "139 0000 0009", 7});
            }
            return c;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** An address book of 25 contacts, one mobile number each, paged by the query's LIMIT. */
    public static class LongPhoneBook extends PhoneBook {
        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
            if (uri.equals(android.provider.ContactsContract.Contacts.CONTENT_URI)) {
                java.util.regex.Matcher limit = java.util.regex.Pattern.compile("LIMIT (\\d+),(\\d+)").matcher(order);
                limit.find();
                int from = Integer.parseInt(limit.group(1));
                for (int i = from + 1; i <= Math.min(25, from + Integer.parseInt(limit.group(2))); i++) {
                    String name = String.format("Contact %02d", i);
                    c.addRow(new Object[] {i, "key" + i, name, 0, name});
                }
            } else {
                c.addRow(new Object[] {100 + Integer.parseInt(args[0]), "1390000" + (1000 + Integer.parseInt(args[0]))});
            }
            return c;
        }
    }

    private static ListView waitForRows(final Activity activity, final int n) {
        final ListView[] list = new ListView[1];
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                list[0] = find(activity.getWindow().getDecorView(), ListView.class);
                return list[0] != null && list[0].getAdapter() != null && rows(list[0]) >= n;
            }
        });
        return list[0];
    }

    private static int rows(ListView l) {
        return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }
}
