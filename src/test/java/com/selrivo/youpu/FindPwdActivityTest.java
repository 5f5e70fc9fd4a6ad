package com.selrivo.youpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Forgot password, from the login screen's "忘记密码": by phone, the code that the server sends
 * (no SMS gateway: the test reads it from the server, as the phone would show it), then a new
 * password, and the login screen again.
 */
@RunWith(RobolectricTestRunner.class)
public class FindPwdActivityTest {

    private AppSession session;

    @Before
    public void setUp() {
        session = new AppSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private static Intent next(Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        return shadowOf(from).getNextStartedActivity();
    }

    /** Taps the chooser's row that shows the word (a row with no height shows none). */
    private static Intent choose(Activity ways, int word) {
        View shown = AppSession.find(ways.getWindow().getDecorView(), ways.getString(word));
        assertTrue(AppSession.texts(ways.getWindow().getDecorView()), shown != null && shown.getHeight() > 0);
        ((View) shown.getParent()).performClick();
        return shadowOf(ways).getNextStartedActivity();
    }

    private static Intent awaitStarted(final Activity activity) {
        final Intent[] started = new Intent[1];
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    @Test
    public void theCodeSentToThePhoneSetsANewPassword() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent forget = next(login, R.id.find_pwd);
        ForgetPwdActivity ways = Robolectric.buildActivity(ForgetPwdActivity.class, forget).setup().get();
        assertEquals(2, choose(ways, R.string.find_pwd_by_email).getIntExtra("extra_find_pwd_type", 0));
        Thread.sleep(AntiFastClickListener.INTERVAL + 100); // the chooser ignores a second tap within 0.5 s
        Intent byPhone = choose(ways, R.string.find_pwd_by_phone);
        assertEquals(1, byPhone.getIntExtra("extra_find_pwd_type", 0));
        FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class, byPhone).setup().get();

        ((EditText) find.findViewById(R.id.et_phone)).setText("13800000002");
        final TextView send = (TextView) find.findViewById(R.id.tv_code);
        final String before = send.getText().toString();
        send.performClick();
        ShadowDialog.getLatestDialog().findViewById(com.galnovex.chaoke.base.esn.R.id.custom_dialog_positive).performClick();
        // once the server answered, the button counts down to the next send
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return !before.equals(send.getText().toString());
            }
        });
        String code = session.server.getStore().verifyCodes.values().iterator().next()[1];
        // typing the code takes a while: the screen ignores a second tap within 0.5 s
        Thread.sleep(AntiFastClickListener.INTERVAL + 100);
        ((EditText) find.findViewById(R.id.et_code)).setText(code);
        find.findViewById(R.id.btn_next).performClick();

        Intent modify = awaitStarted(find);
        assertEquals(ModifyPasswordActivity.class.getName(), modify.getComponent().getClassName());
        ModifyPasswordActivity newPassword = Robolectric.buildActivity(ModifyPasswordActivity.class, modify).setup().get();
        ((EditText) newPassword.findViewById(R.id.et_password)).setText("newsecret02");
        assertTrue(newPassword.findViewById(R.id.btn_commit).isEnabled());
        newPassword.findViewById(R.id.btn_commit).performClick();

        Intent again = awaitStarted(newPassword);
        assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(newPassword.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
        assertEquals("newsecret02", session.server.getStore().accountByLogin("13800000002").password);
    }

    @Test
    public void theEmailWayAsksBeforeSendingTheMailThenSaysItWent() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ForgetPwdActivity ways = Robolectric.buildActivity(ForgetPwdActivity.class, next(login, R.id.find_pwd)).setup().get();
        Intent byEmail = choose(ways, R.string.find_pwd_by_email);
        ActivityController<FindPwdActivity> screen = Robolectric.buildActivity(FindPwdActivity.class, byEmail).setup();
        FindPwdActivity find = screen.get();

        ((EditText) find.findViewById(R.id.et_phone)).setText("wang.fang@example.com");
        find.findViewById(R.id.tv_code).performClick();

        String asked = AppSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(asked, asked.startsWith("\n  [提示]\n  [确定向 wang.fang@example.com 发送验证邮件？]"));
        assertTrue(session.server.getStore().verifyCodes.isEmpty());

        // once the mail went out, the screen says so
        ShadowDialog.getLatestDialog().findViewById(com.galnovex.chaoke.base.esn.R.id.custom_dialog_positive).performClick();
        final TextView sent = (TextView) find.findViewById(R.id.tv_sended_email);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return sent.isShown();
            }
        });
        assertEquals("验证邮件已发送，请登录邮箱查收验证码", sent.getText().toString());
        // leaving the screen stops its countdown, whose timer outlives the screen
        screen.pause().stop().destroy();
    }
}
