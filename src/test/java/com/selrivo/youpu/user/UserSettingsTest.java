package com.selrivo.youpu.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.view.SetTextSizeView;
import com.galnovex.sns.im.core.YYIMSettings;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;

import esnserver.UserApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The me tab's settings screen (UserSettingActivity) and the screens its rows open, after the app's login. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingsTest {

    private AppSession session;
    private UserSettingActivity settings;

    @Before
    public void setUp() {
        session = new AppSession().login("13800000001", "secret01");
        settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** Taps a row of a screen and starts the screen it opens, as the app does (other starts are passed over). */
    private static <T extends Activity> T open(Activity from, int row, Class<T> screen) throws Exception {
        Thread.sleep(600); // the screens' listeners ignore a second tap within 500 ms
        from.findViewById(row).performClick();
        Intent found = AppSession.waitForStart(from, screen);
        assertTrue(screen.getName(), found != null);
        return Robolectric.buildActivity(screen, found).setup().get();
    }

    /** The manifest's versionName, then the build's revision (git's, as the build writes it). */
    private static final String VERSION = "V1\\.0-[0-9a-f]{7,}(-dirty)?";

    @Test
    public void settingsShowTheInstalledVersionAndTheirRows() {
        String shown = AppSession.texts(settings.getWindow().getDecorView());
        assertTrue(shown, shown.matches("(?s).*\\[" + VERSION + "\\].*"));
        View logout = AppSession.find(settings.getWindow().getDecorView(), "退出登录");
        assertTrue(shown, logout != null && logout.getHeight() > 0); // laid out on the screen, below the rows before it
    }

    @Test
    public void checkingForAnUpdateWithTheLatestVersionSaysSo() throws Exception {
        // 关于 → 检查版本更新: the server's latest version is the installed one (1.0)
        SettingAboutActivity about = open(settings, R.id.about, SettingAboutActivity.class);
        Thread.sleep(600);
        about.findViewById(R.id.new_version_rl).performClick();
        AppSession.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        String shown = AppSession.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("[提示]\n  [当前已是最新版本]"));
        String version = ((TextView) about.findViewById(R.id.tv_version)).getText().toString();
        assertTrue(version, version.matches("当前版本：" + VERSION));
    }

    @Test
    public void eachScreensBarNamesItAndTheSettingsRowsHoldTheirValues() throws Exception {
        // settings: titled bar, the version in its row, the cache size beside 清除缓存, 退出登录 last
        assertEquals("设置", title(settings));
        String version = AppSession.texts(settings.findViewById(R.id.new_version_rl));
        assertTrue(version, version.matches("\n  \\[版本更新\\]\n  \\[" + VERSION + "\\]"));
        final TextView size = settings.findViewById(R.id.setting_cache_size);
        AppSession.waitFor(() -> size.getText().length() > 0);
        assertInOneRow(settings.findViewById(R.id.user_clear_cache), size);
        String rows = AppSession.texts(settings.findViewById(android.R.id.content));
        assertTrue(rows, rows.endsWith("[推荐]\n  [退出登录]"));
        assertEquals("推荐", title(open(settings, R.id.user_recommend, RecommendActivity.class)));
        // the phone path of a forgotten password: both screens titled, the new password hidden until its eye is tapped
        Intent byPhone = new Intent(settings, com.selrivo.youpu.FindPwdActivity.class).putExtra("extra_find_pwd_type", 1);
        assertEquals("通过手机找回", title(Robolectric.buildActivity(com.selrivo.youpu.FindPwdActivity.class, byPhone).setup().get()));
        Activity newPassword = Robolectric.buildActivity(com.selrivo.youpu.ModifyPasswordActivity.class,
                new Intent().putExtra("find_pwd_phone_num", "13800000001")).setup().get();
        assertEquals("通过手机找回", title(newPassword));
        EditText password = newPassword.findViewById(R.id.et_password);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        newPassword.findViewById(R.id.iv_pwd_show_hide).performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // wallet, registration, and a mail screen's back, title and right word in one bar row
        assertEquals("钱包", title(Robolectric.buildActivity(MyWalletActivity.class).setup().get()));
        assertEquals("注册", title(Robolectric.buildActivity(com.selrivo.youpu.reg.RegActivity.class).setup().get()));
        Activity mail = Robolectric.buildActivity(com.galnovex.email.NewEmailActivity.class).setup().get();
        assertInOneRow(mail.findViewById(R.id.back), mail.findViewById(R.id.title), mail.findViewById(R.id.right));
        assertEquals("\n  [写邮件]\n  [发送]", AppSession.texts(mail.findViewById(R.id.title_content)));
    }

    /** The shown title of the screen's bar. */
    private static String title(Activity screen) {
        TextView title = screen.findViewById(R.id.nav_tv);
        return title.isShown() && title.getHeight() > 0 ? title.getText().toString() : "";
    }

    /** The views stand left to right, each shown, side by side on one line. */
    private static void assertInOneRow(View... views) {
        Rect before = null;
        for (View view : views) {
            Rect at = new Rect();
            assertTrue(view.getGlobalVisibleRect(at) && at.width() > 0 && at.height() > 0);
            assertTrue(before == null || at.left >= before.right && at.top < before.bottom && at.bottom > before.top);
            before = at;
        }
    }

    @Test
    public void passwordChangedOnTheAccountScreenSignsIn() throws Exception {
        UserAccountActivity account = open(settings, R.id.user_mamager_rl, UserAccountActivity.class);
        UserPasswordActivity password = open(account, R.id.ll_password, UserPasswordActivity.class);
        String fields = AppSession.texts(password.getWindow().getDecorView());
        assertTrue(fields, fields.contains("[原密码]\n  [新密码]\n  [确认新密码]")); // each field says what goes in
        ((EditText) password.findViewById(R.id.old_password_et)).setText("secret01");
        ((EditText) password.findViewById(R.id.new_password_et)).setText("newsecret2");
        ((EditText) password.findViewById(R.id.confirm_et)).setText("newsecret2");
        password.findViewById(R.id.nav_right_tv).performClick();

        AppSession.waitFor(() -> password.isFinishing());
        assertEquals(password.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
        session.login("13800000001", "newsecret2");
    }

    @Test
    public void passwordChangeWithAWrongOldPasswordIsRefused() throws Exception {
        UserAccountActivity account = open(settings, R.id.user_mamager_rl, UserAccountActivity.class);
        UserPasswordActivity password = open(account, R.id.ll_password, UserPasswordActivity.class);
        ((EditText) password.findViewById(R.id.old_password_et)).setText("not-mine");
        ((EditText) password.findViewById(R.id.new_password_et)).setText("newsecret2");
        ((EditText) password.findViewById(R.id.confirm_et)).setText("newsecret2");
        password.findViewById(R.id.nav_right_tv).performClick();

        AppSession.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast()); // the server's answer
        assertFalse(password.isFinishing());
        assertEquals("secret01", session.server.getStore().accounts.get(1).password);
    }

    @Test
    public void accountProtectionIsTurnedOnAndShown() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        UserAccountActivity account = open(settings, R.id.user_mamager_rl, UserAccountActivity.class);
        assertEquals("13800000001", ((TextView) account.findViewById(R.id.tv_phone)).getText().toString());
        final TextView state = account.findViewById(R.id.tv_protection_state);
        AppSession.waitFor(() -> account.getString(R.string.close_protection).equals(state.getText().toString()));
        AccountProtectionActivity protection = open(account, R.id.rl_account_protection, AccountProtectionActivity.class);

        ((Switch) protection.findViewById(R.id.account_protect_switch)).setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        AppSession.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(protection.getString(R.string.has_protection), ShadowToast.getTextOfLatestToast());
        assertEquals("1", UserApi.of(session.server.getStore()).protection.get(1));

        protection.onBackPressed();
        shadowOf(account).receiveResult(protection.getIntent(), shadowOf(protection).getResultCode(), null);
        AppSession.waitFor(() -> account.getString(R.string.open_protection).equals(state.getText().toString()));
        assertEquals(account.getString(R.string.open_protection), state.getText().toString());
    }

    @Test
    public void accountProtectionSwitchGoesBackWhenItsDialogIsClosedOutside() throws Exception {
        UserAccountActivity account = open(settings, R.id.user_mamager_rl, UserAccountActivity.class);
        AccountProtectionActivity protection = open(account, R.id.rl_account_protection, AccountProtectionActivity.class);
        Switch toggle = protection.findViewById(R.id.account_protect_switch);
        toggle.setChecked(true);
        ShadowDialog.getLatestDialog().cancel(); // a touch outside the dialog
        AppSession.waitFor(() -> !toggle.isChecked());
        assertFalse(toggle.isChecked());
    }

    @Test
    public void fontSizePickedOnTheSliderSizesThePreviewMessages() throws Exception {
        FontSizeActivity font = open(settings, R.id.font_size_row, FontSizeActivity.class);
        SetTextSizeView slider = font.findViewById(R.id.font_set);
        long now = SystemClock.uptimeMillis();
        float right = slider.getWidth() - 1;
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, right, 5, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, right, 5, 0));

        ListView preview = font.findViewById(R.id.listView);
        View row = preview.getAdapter().getView(1, null, preview);
        TextView message = findText(row, font.getString(R.string.font_size_tip2));
        float sp = font.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(30f, message.getTextSize() / sp, 0.01f);
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void feedbackIsSentToTheServer() throws Exception {
        FeedbackActivity feedback = open(settings, R.id.user_feed_back, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("the calendar opens slowly");
        feedback.findViewById(R.id.nav_right_tv).performClick();

        AppSession.waitFor(() -> !UserApi.of(session.server.getStore()).feedback.isEmpty());
        assertEquals("the calendar opens slowly",
                UserApi.of(session.server.getStore()).feedback.get(0).get("content").getAsString());
        AppSession.waitFor(() -> feedback.isFinishing());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void callIdentificationAsksForTheOverlayPermissionUntilGranted() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        CallIdentifyActivity identify = open(settings, R.id.rl_call_identify, CallIdentifyActivity.class);
        Button set = identify.findViewById(R.id.btn_set);
        assertEquals(identify.getString(R.string.go_to_settings), set.getText().toString());
        set.performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertTrue(identify.isFinishing());

        ShadowSettings.setCanDrawOverlays(true);
        CallIdentifyActivity again = open(settings, R.id.rl_call_identify, CallIdentifyActivity.class);
        set = again.findViewById(R.id.btn_set);
        assertEquals(again.getString(R.string.already_open), set.getText().toString());
        assertFalse(set.isEnabled());
    }

    @Test
    public void newMessageSoundReminderIsTurnedOffAndKept() throws Exception {
        UserNewMessageRemindActivity remind = open(settings, R.id.user_new_message_remind, UserNewMessageRemindActivity.class);
        Switch sound = remind.findViewById(R.id.message_remind_sound_switch);
        assertTrue(sound.isChecked());
        sound.performClick();
        assertFalse(sound.isChecked());
        AppSession.waitFor(() -> !YYIMSettings.getInstance().isNewmsgRingmode());
        assertFalse(YYIMSettings.getInstance().isNewmsgRingmode());

        UserNewMessageRemindActivity again = open(settings, R.id.user_new_message_remind, UserNewMessageRemindActivity.class);
        assertFalse(((Switch) again.findViewById(R.id.message_remind_sound_switch)).isChecked());
    }
}
