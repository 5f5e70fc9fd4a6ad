package com.selrivo.youpu.reg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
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
 * An account of no company logs in and is sent to "create or join"; it creates a company (name,
 * industry, scale, area) and enters it: the server holds the company with the user as its admin
 * and the main screen opens in it.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateCompanyTest {

    private AppSession session;

    @After
    public void tearDown() {
        session.stop();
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
        assertNotNull(activity.getLocalClassName() + " started nothing", started[0]);
        return started[0];
    }

    /** The server's company (or group) of that name, or null. */
    private Store.Company company(String name) {
        for (Store.Company c : session.server.getStore().companies.values()) {
            if (c.name.equals(name)) {
                return c;
            }
        }
        return null;
    }

    private static void pause() {
        // the screens ignore a second tap within 0.5 s
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Opens the industry or area list as the row does and taps the given rows; its result comes back. */
    private static void pick(CreateSpaceCompanyActivity create, int row, int... positions) {
        create.findViewById(row).performClick();
        Intent pick = shadowOf(create).getNextStartedActivity();
        SelectCompanyInfoActivity select = Robolectric.buildActivity(SelectCompanyInfoActivity.class, pick).setup().get();
        for (int position : positions) {
            ListView list = (ListView) select.findViewById(R.id.lv_select);
            shadowOf(list).populateItems();
            list.performItemClick(list.getChildAt(position), position, position);
        }
        shadowOf(create).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    /** The login screen signs in an account that belongs to no company: what it starts next. */
    private Intent logInWithoutCompany() {
        session = new AppSession();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("13800000004");
        ((EditText) login.findViewById(R.id.password)).setText("secret04");
        login.findViewById(R.id.login_btn).performClick();
        Intent choose = awaitStarted(login);
        return choose;
    }

    @Test
    public void anAccountWithoutCompanyCreatesOneAndEntersIt() {
        Intent choose = logInWithoutCompany();
        assertEquals(CreateOrJoinCompanyActivity.class.getName(), choose.getComponent().getClassName());

        CreateOrJoinCompanyActivity createOrJoin = Robolectric.buildActivity(CreateOrJoinCompanyActivity.class, choose).setup().get();
        createOrJoin.findViewById(R.id.tv_create_company).performClick();
        Intent createIntent = shadowOf(createOrJoin).getNextStartedActivity();
        CreateSpaceCompanyActivity create = Robolectric.buildActivity(CreateSpaceCompanyActivity.class, createIntent).setup().get();
        ((EditText) create.findViewById(R.id.et_name)).setText("河畔面包坊");

        pick(create, R.id.rl_industry, 7);
        pause();
        pick(create, R.id.rl_area, 0, 0, 3); // 北京市 海淀区

        pause();
        create.findViewById(R.id.rl_scale).performClick();
        Dialog scale = ShadowDialog.getLatestDialog();
        pause();
        scale.findViewById(R.id.tv_select_ok).performClick();
        assertTrue(create.findViewById(R.id.btn_submit).isEnabled());
        pause();
        create.findViewById(R.id.btn_submit).performClick();
        Intent main = awaitStarted(create);

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Store.Company made = company("河畔面包坊");
        assertNotNull("no company made", made);
        Store.Member admin = session.server.getStore().member(4, made.id);
        assertTrue(admin.admin);
        assertEquals(made.id, UserInfoManager.getInstance().getQzId());
        assertTrue(create.isFinishing());
    }

    @Test
    public void anAccountWithoutCompanyCreatesAGroupAndEntersIt() {
        Intent choose = logInWithoutCompany();
        CreateOrJoinCompanyActivity createOrJoin = Robolectric.buildActivity(CreateOrJoinCompanyActivity.class, choose).setup().get();
        createOrJoin.findViewById(R.id.tv_create_group).performClick();
        Intent groupIntent = shadowOf(createOrJoin).getNextStartedActivity();
        final CreateSpaceGroupActivity create = Robolectric.buildActivity(CreateSpaceGroupActivity.class, groupIntent).setup().get();
        ((EditText) create.findViewById(R.id.company_name)).setText("河畔赛艇队");
        pause();
        create.findViewById(R.id.btn_create_company).performClick();
        Intent main = awaitStarted(create);

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Store.Company made = company("河畔赛艇队");
        assertNotNull("no group made", made);
        assertTrue(session.server.getStore().member(4, made.id).admin);
        assertEquals(made.id, UserInfoManager.getInstance().getQzId());
        assertTrue(create.isFinishing());
    }

    @Test
    public void aSecondGroupOfATakenNameIsAskedFor() {
        session = new AppSession().login("13800000001", "secret01");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateSpaceGroupActivity.class).putExtra("typeFrom", "fromHasLogin");
        final CreateSpaceGroupActivity first = Robolectric.buildActivity(CreateSpaceGroupActivity.class, intent).setup().get();
        ((EditText) first.findViewById(R.id.company_name)).setText("码头读书会");
        first.findViewById(R.id.btn_create_company).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return first.isFinishing();
            }
        });
        assertTrue(first.isFinishing());

        CreateSpaceGroupActivity second = Robolectric.buildActivity(CreateSpaceGroupActivity.class, intent).setup().get();
        ((EditText) second.findViewById(R.id.company_name)).setText("码头读书会");
        second.findViewById(R.id.btn_create_company).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && AppSession.texts(d.getWindow().getDecorView()).contains("[已存在同名群组，是否继续创建？]");
            }
        });
        assertTrue(AppSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("[已存在同名群组，是否继续创建？]"));
    }
}
