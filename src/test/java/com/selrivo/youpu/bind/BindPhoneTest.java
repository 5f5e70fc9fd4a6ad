package com.selrivo.youpu.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;
import com.selrivo.youpu.user.UserAccountActivity;
import com.selrivo.youpu.user.UserSettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Settings -> account -> phone: the bound number is changed to a new one after the code sent to
 * it is typed; the server's account and the app's user carry the new number.
 */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {

    private AppSession session;

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void theAccountScreenChangesTheBoundPhone() {
        session = new AppSession().login("13800000002", "secret02");
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserSettingActivity.class)).setup().get();
        settings.findViewById(R.id.user_mamager_rl).performClick();
        Intent accountIntent = shadowOf(settings).getNextStartedActivity();
        UserAccountActivity account = Robolectric.buildActivity(UserAccountActivity.class, accountIntent).setup().get();
        account.findViewById(R.id.ll_phone).performClick();
        Intent bindIntent = shadowOf(account).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), bindIntent.getComponent().getClassName());
        final BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, bindIntent).setup().get();
        System.out.println("bind phone:" + AppSession.texts(bind.getWindow().getDecorView()));
        assertTrue(AppSession.texts(bind.getWindow().getDecorView()).contains("[" + bind.getString(R.string.change_phone) + "]"));

        bind.findViewById(R.id.bind_action_btn1).performClick();   // bound: change the number
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return bind.findViewById(R.id.next_step) != null;
            }
        });
        ((EditText) bind.findViewById(R.id.phone)).setText("13900000022");
        bind.findViewById(R.id.next_step).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return bind.findViewById(R.id.verify_code) != null;
            }
        });
        String code = session.server.getStore().verifyCodes.get("bind:2")[1];
        ((EditText) bind.findViewById(R.id.verify_code)).setText(code);
        bind.findViewById(R.id.input_verify_finish).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return bind.findViewById(R.id.bind_phone_success) != null;
            }
        });
        System.out.println("bound:" + AppSession.texts(bind.getWindow().getDecorView()));
        assertTrue(((TextView) bind.findViewById(R.id.bind_phone)).getText().toString().contains("13900000022"));
        bind.findViewById(R.id.bind_phone_success).performClick();

        assertTrue(bind.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals("13900000022", session.server.getStore().accounts.get(2).mobile);
        assertTrue(UserInfoManager.getInstance().getUserInfo().isPhoneBind());
    }
}
