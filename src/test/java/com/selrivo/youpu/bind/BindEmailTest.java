package com.selrivo.youpu.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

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
 * Settings -> account -> e-mail: a verification mail goes to the new address, then the address
 * is saved; the server's account carries it.
 */
@RunWith(RobolectricTestRunner.class)
public class BindEmailTest {

    private AppSession session;

    @After
    public void tearDown() {
        session.stop();
    }

    /** Waits for the page that holds the view, pausing as a user would between taps (0.5 s rule). */
    private static View await(final Activity screen, final int id) {
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return screen.findViewById(id) != null;
            }
        });
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        assertNotNull(screen.findViewById(id));
        return screen.findViewById(id);
    }

    @Test
    public void theAccountScreenChangesTheEmailAfterTheMailWasSent() {
        session = new AppSession().login("13800000002", "secret02");
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserSettingActivity.class)).setup().get();
        settings.findViewById(R.id.user_mamager_rl).performClick();
        UserAccountActivity account = Robolectric.buildActivity(UserAccountActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        account.findViewById(R.id.ll_email).performClick();
        Intent bindIntent = shadowOf(account).getNextStartedActivity();
        assertEquals(BindEmailActivity.class.getName(), bindIntent.getComponent().getClassName());
        final BindEmailActivity bind = Robolectric.buildActivity(BindEmailActivity.class, bindIntent).setup().get();

        await(bind, R.id.bind_action_btn1).performClick();   // bound: change the address
        ((EditText) await(bind, R.id.email)).setText("fang.wang@example.org");
        bind.findViewById(R.id.next_step).performClick();
        await(bind, R.id.send_verifyemail_tip);
        System.out.println("mail sent:" + AppSession.texts(bind.getWindow().getDecorView()));
        bind.findViewById(R.id.bind_phone_success).performClick();
        ((EditText) await(bind, R.id.email)).setText("fang.wang@example.org");
        bind.findViewById(R.id.next_step).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return bind.isFinishing();
            }
        });

        assertTrue(bind.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals("fang.wang@example.org", session.server.getStore().accounts.get(2).email);
    }
}
