package com.selrivo.youpu.reg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.LoginActivity;
import com.selrivo.youpu.MainActivity;
import com.selrivo.youpu.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import esnserver.Store;

/**
 * Registration from the login screen's "注册": a number that has no account gets a code, the code
 * is verified, the user gives a name and a password, which make the account; it is offered to
 * create or join a company, joins one and logs in to its main screen there.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private AppSession session;

    @After
    public void tearDown() {
        session.stop();
    }

    private static Intent awaitStarted() {
        final Intent[] started = new Intent[1];
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    @Test
    public void aNewNumberIsVerifiedNamedJoinsACompanyAndLogsIntoIt() throws InterruptedException {
        session = new AppSession();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.sign_up).performClick();
        RegActivity reg = Robolectric.buildActivity(RegActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();

        ((EditText) reg.findViewById(R.id.phone)).setText("13900000077");
        final TextView send = (TextView) reg.findViewById(R.id.tv_msg_code);
        final String before = send.getText().toString();
        send.performClick();
        ShadowDialog.getLatestDialog().findViewById(com.galnovex.chaoke.base.esn.R.id.custom_dialog_positive).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return !before.equals(send.getText().toString());
            }
        });
        Thread.sleep(600); // the screen ignores a second tap within 0.5 s
        ((EditText) reg.findViewById(R.id.et_msg_code)).setText(session.server.getStore().verifyCodes.values().iterator().next()[1]);
        reg.findViewById(R.id.btn_next).performClick();
        Intent userInfo = awaitStarted();
        assertEquals(UserInfoActivity.class.getName(), userInfo.getComponent().getClassName());

        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, userInfo).setup().get();
        ((EditText) info.findViewById(R.id.et_real_name)).setText("Sun Yue");
        ((EditText) info.findViewById(R.id.et_password)).setText("secret77");
        info.findViewById(R.id.btn_next).performClick();
        // the account is made and logs in; with no company yet it is offered to create or join one
        Intent next = awaitStarted();
        assertEquals(CreateOrJoinCompanyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13900000077", SharedPreferencesUtil.getString(info, "lastPhone", ""));
        Store.Account account = session.server.getStore().accountByLogin("13900000077");
        assertEquals("Sun Yue", account.name);

        CreateOrJoinCompanyActivity createOrJoin = Robolectric.buildActivity(CreateOrJoinCompanyActivity.class, next).setup().get();
        createOrJoin.findViewById(R.id.tv_join_company).performClick();
        JoinCompanyActivity join = Robolectric.buildActivity(JoinCompanyActivity.class, shadowOf(createOrJoin).getNextStartedActivity()).setup().get();
        EditText search = (EditText) join.findViewById(R.id.et_search);
        search.setText("design");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView list = ((PullToRefreshListView) join.findViewById(R.id.refresh_company_list)).getRefreshableView();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        list.performItemClick(null, list.getHeaderViewsCount(), 0); // Northfield Design Studio
        ShadowDialog.getLatestDialog().findViewById(com.galnovex.chaoke.base.esn.R.id.custom_dialog_positive).performClick();
        Intent relogin = awaitStarted();
        assertEquals(LoginActivity.class.getName(), relogin.getComponent().getClassName());
        assertNotNull("not a member of Northfield", session.server.getStore().member(account.userId, 1002));

        // the login screen holds the new account; logging in opens its main screen in the company it joined
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, relogin).setup().get();
        assertEquals("13900000077", ((EditText) again.findViewById(R.id.username)).getText().toString());
        again.findViewById(R.id.login_btn).performClick();
        Intent main = awaitStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1002, UserInfoManager.getInstance().getQzId());
        assertEquals("Sun Yue", UserInfoManager.getInstance().getUserInfo().getName());
    }
}
