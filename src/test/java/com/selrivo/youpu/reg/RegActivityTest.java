package com.selrivo.youpu.reg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.LoginActivity;
import com.selrivo.youpu.MainActivity;
import com.selrivo.youpu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * SMS login, as the login screen's "短信登录" opens it: the code that the server sends (there is
 * no SMS gateway: the test reads it from the server, as the phone would show it) logs in through
 * LoginPresenter, and the main screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class RegActivityTest {

    private AppSession session;
    private RegActivity reg;

    @Before
    public void setUp() {
        session = new AppSession();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.sms_login).performClick();
        Intent open = shadowOf(login).getNextStartedActivity();
        assertEquals(RegActivity.class.getName(), open.getComponent().getClassName());
        reg = Robolectric.buildActivity(RegActivity.class, open).setup().get();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** Types the number, asks for a code and confirms the number in the dialog; the server's code. */
    private String requestCode(String phone) {
        ((EditText) reg.findViewById(R.id.phone)).setText(phone);
        final TextView send = (TextView) reg.findViewById(R.id.tv_msg_code);
        final String before = send.getText().toString();
        send.performClick();
        assertEquals("请输入短信验证码", ((EditText) reg.findViewById(R.id.et_msg_code)).getHint().toString());
        // the dialog asks to confirm sending the code to the number typed
        String asked = AppSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(asked, asked.startsWith("\n  [提示]\n  [确定向 " + phone + " 发送短信验证码？]"));
        ShadowDialog.getLatestDialog().findViewById(com.galnovex.chaoke.base.esn.R.id.custom_dialog_positive).performClick();
        // once the server answered, the button counts down to the next send
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return !before.equals(send.getText().toString());
            }
        });
        return session.server.getStore().verifyCodes.values().iterator().next()[1];
    }

    private Intent pressNext(String code) {
        // typing the code takes a while: the screen ignores a second tap within 0.5 s
        try {
            Thread.sleep(AntiFastClickListener.INTERVAL + 100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ((EditText) reg.findViewById(R.id.et_msg_code)).setText(code);
        assertTrue(reg.findViewById(R.id.btn_next).isEnabled());
        reg.findViewById(R.id.btn_next).performClick();
        final Intent[] started = new Intent[1];
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null || shownMessage() != null;
            }
        });
        return started[0];
    }

    /** The message of the dialog that the screen shows (an error), or null. */
    private static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null
                : (TextView) dialog.findViewById(com.galnovex.chaoke.base.esn.R.id.custom_dialog_message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void theSentCodeLogsInAndOpensTheMainScreen() {
        String code = requestCode("13800000002");

        Intent next = pressNext(code);

        assertNotNull("SMS login opened nothing", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(reg.isFinishing());
        assertNotNull(session.server.getStore().session(UserInfoManager.getInstance().getAccessToken()));
        assertEquals(2002, UserInfoManager.getInstance().getMuserId());
    }

    @Test
    public void aWrongCodeShowsTheErrorAndOpensNothing() {
        String code = requestCode("13800000002");

        Intent next = pressNext(code.equals("0000") ? "1111" : "0000");

        assertNull(next);
        assertFalse(reg.isFinishing());
        assertEquals("验证码错误", shownMessage());
        assertTrue(session.server.getStore().sessions.isEmpty());
    }

    /** The country code beside the number opens the country list (the shipped country_mobile.db); a picked country comes back. */
    @Test
    public void theCountryCodeOpensTheCountryListAndAPickComesBack() {
        reg.findViewById(R.id.country_code).performClick();
        Intent list = shadowOf(reg).getNextStartedActivity();
        assertNotNull("the country code opened nothing", list);
        com.selrivo.youpu.reg.countrycode.CountryCodeActivity countries = Robolectric.buildActivity(
                com.selrivo.youpu.reg.countrycode.CountryCodeActivity.class, list).setup().get();
        android.widget.ListView all = (android.widget.ListView) countries.findViewById(R.id.lv_country_code);
        int row = 0;
        while (row < all.getAdapter().getCount() && !AppSession.texts(all.getAdapter().getView(row, null, all)).contains("日本")) {
            row++;
        }
        assertTrue("no 日本 in " + all.getAdapter().getCount() + " rows", row < all.getAdapter().getCount());
        String shown = AppSession.texts(all.getAdapter().getView(row, null, all));
        assertTrue(shown, shown.contains("[+81]"));
        all.performItemClick(all.getAdapter().getView(row, null, all), row, row);
        Intent picked = shadowOf(countries).getResultIntent();
        assertEquals("81", picked.getBundleExtra("bundle").getString("countryCode"));
        reg.onActivityResult(0, shadowOf(countries).getResultCode(), picked);
        assertEquals("日本", com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil.getString(reg, "countryName", null));
    }
}
