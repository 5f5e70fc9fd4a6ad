package com.selrivo.youpu.reg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;
import com.selrivo.youpu.user.UserQzActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Joining another company, as the "me" tab's company list opens it: 加入 -> search by name ->
 * the company's details -> join; the server makes the user a member.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinCompanyTest {

    private AppSession session;

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void aMemberSearchesAnotherCompanyAndJoinsIt() {
        session = new AppSession().login("13800000002", "secret02");
        assertNull(session.server.getStore().member(2, 1002));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UserQzActivity.class);
        open.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        open.putExtra("mode", 2);
        UserQzActivity qz = Robolectric.buildActivity(UserQzActivity.class, open).setup().get();
        qz.findViewById(R.id.lt_join_qz).performClick();
        Intent joinIntent = shadowOf(qz).getNextStartedActivity();
        assertEquals(JoinCompanyActivity.class.getName(), joinIntent.getComponent().getClassName());
        JoinCompanyActivity join = Robolectric.buildActivity(JoinCompanyActivity.class, joinIntent).setup().get();

        EditText search = (EditText) join.findViewById(R.id.et_search);
        search.setText("north");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView list = ((PullToRefreshListView) join.findViewById(R.id.refresh_company_list)).getRefreshableView();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        // the first row under the pull header: Northfield
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent detailIntent = shadowOf(join).getNextStartedActivity();
        assertEquals(CompanyDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        final CompanyDetailActivity detail = Robolectric.buildActivity(CompanyDetailActivity.class, detailIntent).setup().get();
        final TextView name = (TextView) detail.findViewById(R.id.tv_company_name);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return name.getText().length() > 0;
            }
        });
        assertEquals("Northfield Design Studio", name.getText().toString());
        assertEquals("Zhao Lei", ((TextView) detail.findViewById(R.id.tv_founder)).getText().toString());
        // a company the user is not in offers joining, not a member's actions
        String shown = AppSession.texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("[" + detail.getString(R.string.join_company) + "]"));
        for (int member : new int[] {R.string.exit_company,
                R.string.upgrade_as_company_now, R.string.diwork_group_exit}) {
            assertFalse(shown, shown.contains("[" + detail.getString(member) + "]"));
        }

        detail.findViewById(R.id.tv_join).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.galnovex.chaoke.base.esn.R.id.custom_dialog_positive).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return detail.isFinishing();
            }
        });

        assertNotNull("not a member of Northfield", session.server.getStore().member(2, 1002));
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }
    @Test
    public void aColleaguesNumberFromThePhonesContactsFindsHisCompanies() {
        session = new AppSession().login("13800000002", "secret02");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        AppSession.Rows.rows = new android.database.MatrixCursor(new String[] {"display_name", "data1"});
        AppSession.Rows.rows.addRow(new Object[] {"Zhao Lei", "138 0000 0003"});
        Robolectric.setupContentProvider(AppSession.Rows.class, android.provider.ContactsContract.AUTHORITY);
        JoinCompanyActivity join = Robolectric.buildActivity(JoinCompanyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JoinCompanyActivity.class)).setup().get();
        join.findViewById(R.id.tv_search_from_contacts).performClick();
        SearchFromContactsActivity contacts = Robolectric.buildActivity(SearchFromContactsActivity.class,
                AppSession.waitForStart(join, SearchFromContactsActivity.class)).setup().get();
        final ListView list = (ListView) contacts.findViewById(R.id.lv_select);
        assertEquals("\n  [Zhao Lei  13800000003]", AppSession.texts(list.getAdapter().getView(0, null, list)));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return AppSession.texts(list.getAdapter().getView(0, null, list)).contains("Co.");
            }
        });
        StringBuilder companies = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            companies.append(AppSession.texts(list.getAdapter().getView(i, null, list)));
        }
        assertTrue(companies.toString(), companies.toString().contains("[Northfield Design Studio]"));
    }
}
