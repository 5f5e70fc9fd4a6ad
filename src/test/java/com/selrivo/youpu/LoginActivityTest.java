package com.selrivo.youpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.manager.UserInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Login on the login screen itself: typing account and password and pressing its login button. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private AppSession session;
    private LoginActivity login;

    @Before
    public void setUp() {
        session = new AppSession();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private Intent pressLogin(String account, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        assertFalse(login.findViewById(R.id.login_btn).isClickable());
        return awaitStarted(login, true);
    }

    private static Intent awaitStarted(final Activity activity, final boolean orError) {
        final Intent[] started = new Intent[1];
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                // the login button is made clickable again once an error was shown
                return started[0] != null || orError && activity.findViewById(R.id.login_btn).isClickable();
            }
        });
        return started[0];
    }

    @Test
    public void loginButtonOpensTheMainScreen() {
        Intent next = pressLogin("13800000002", "secret02");

        assertNotNull("login started nothing", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertNotNull(session.server.getStore().session(UserInfoManager.getInstance().getAccessToken()));
        assertEquals(2002, UserInfoManager.getInstance().getMuserId());
    }

    @Test
    public void wrongPasswordShowsTheError() {
        Intent next = pressLogin("13800000002", "not-the-password");

        assertNull(next);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no error shown", dialog);
        assertTrue(dialog.isShowing());
        assertEquals("账号或密码错误", ((TextView) dialog.findViewById(com.galnovex.chaoke.base.esn.R.id.custom_dialog_message)).getText().toString());
        assertTrue(session.server.getStore().sessions.isEmpty());
        assertTrue(login.findViewById(R.id.login_btn).isClickable());
    }

    @Test
    public void aMemberOfTwoCompaniesChoosesOneAndLogsIntoIt() {
        Intent choose = pressLogin("13800000001", "secret01");
        assertEquals(LoginSelectCompActivity.class.getName(), choose.getComponent().getClassName());

        LoginSelectCompActivity select = Robolectric.buildActivity(LoginSelectCompActivity.class, choose).setup().get();
        ListView list = (ListView) select.findViewById(R.id.login_select_com_list);
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(1), 1, 1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(com.galnovex.chaoke.base.esn.R.id.custom_dialog_positive).performClick();
        assertTrue(select.isFinishing());

        shadowOf(login).receiveResult(choose, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        Intent next = awaitStarted(login, false);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1002, UserInfoManager.getInstance().getQzId());
        assertEquals(2101, UserInfoManager.getInstance().getMuserId());
    }
    @Test
    public void aProtectedAccountVerifiesThePhoneByItsCodeAndLogsIn() throws Exception {
        // 设置 -> 账号保护 turned on for Wang Fang (as UserSettingsTest does it on its screen)
        esnserver.UserApi.of(session.server.getStore()).protection.put(2, "1");
        ((EditText) login.findViewById(R.id.username)).setText("13800000002");
        ((EditText) login.findViewById(R.id.password)).setText("secret02");
        login.findViewById(R.id.login_btn).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && ShadowDialog.getLatestDialog().findViewById(com.galnovex.chaoke.base.esn.R.id.custom_dialog_positive) != null;
            }
        });
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.verify_safety_tip),
                ((TextView) ask.findViewById(com.galnovex.chaoke.base.esn.R.id.custom_dialog_message)).getText().toString());
        Thread.sleep(600); // the dialog's button ignores a tap within 500 ms
        ask.findViewById(com.galnovex.chaoke.base.esn.R.id.custom_dialog_positive).performClick();
        Intent verify = AppSession.waitForStart(login, com.selrivo.youpu.user.VerifyProtectionMsgActivity.class);
        final com.selrivo.youpu.user.VerifyProtectionMsgActivity phone = Robolectric.buildActivity(
                com.selrivo.youpu.user.VerifyProtectionMsgActivity.class, verify).setup().get();
        final java.util.Map<String, String[]> codes = session.server.getStore().verifyCodes;
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return !codes.isEmpty();
            }
        });
        String[] sent = codes.values().iterator().next();
        assertEquals("13800000002", sent[0]);
        for (char digit : sent[1].toCharArray()) { // typed on the screen's number pad
            phone.onNumberClicked(String.valueOf(digit));
        }
        phone.findViewById(R.id.btn_next).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return phone.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
        shadowOf(login).receiveResult(verify, Activity.RESULT_OK, null);
        assertNotNull("the main screen did not open", AppSession.waitForStart(login, MainActivity.class));
        assertEquals(2002, UserInfoManager.getInstance().getMuserId());
    }
}
