package com.selrivo.youpu.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;

import esnserver.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Profiles from the app's start: a colleague's card, and the user's own profile shown and edited. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    private AppSession session;

    @Before
    public void setUp() {
        session = new AppSession().login("13800000001", "secret01");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private static void waitForText(final Activity activity, final int id, final String text) {
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return text.equals(((TextView) activity.findViewById(id)).getText().toString());
            }
        });
        assertEquals(text, ((TextView) activity.findViewById(id)).getText().toString());
    }

    @Test
    public void colleaguesCardShowsWhatTheServerHolds() {
        // A contact row, a reply's avatar, a tag list: each opens the card with the member's id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)
                .putExtra("member_id", 2002);
        Activity activity = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();

        waitForText(activity, R.id.tv_name, "Wang Fang");
        waitForText(activity, R.id.tv_duty, "Harbor Light Trading Co. Sales lead");
        // the e-mail row is laid out below the phone row
        View email = AppSession.find(activity.getWindow().getDecorView(), "wang.fang@example.com");
        assertTrue(email != null && email.getHeight() > 0);
        // the page of the company both belong to (CompanyInfoFragment)
        AppSession.waitFor(() -> AppSession.texts(activity.getWindow().getDecorView()).contains("[HL002]"));
        assertTrue(AppSession.texts(activity.getWindow().getDecorView()).contains("[HL002]"));
    }

    @Test
    public void ownProfileIsShownAndAnEditIsStored() throws Exception {
        // The me tab's info row opens the profile editor (UserInfoModifyActivity.launchForResult).
        Activity activity = Robolectric.buildActivity(UserInfoModifyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserInfoModifyActivity.class)).setup().get();
        waitForText(activity, R.id.tv_nick_name, "Li Ming");

        activity.findViewById(R.id.sex_rl).performClick();
        Thread.sleep(600); // the screen's listener ignores a second tap within 500 ms
        String sheet = AppSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(sheet, "\n  [男]\n  [女]\n  [保密]\n  [取消]", sheet);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_female).performClick();

        waitForText(activity, R.id.tv_sex, activity.getString(R.string.female));
        // The server keeps it: a fresh screen shows it again.
        Activity again = Robolectric.buildActivity(UserInfoModifyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserInfoModifyActivity.class)).setup().get();
        waitForText(again, R.id.tv_sex, "女");
    }

    @Test
    public void eachSettingsRowOpensAScreenThatStarts() throws Exception {
        // The me tab's settings row opens UserSettingActivity; each of its rows opens a screen.
        Activity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        int[] rows = {R.id.user_mamager_rl, R.id.user_new_message_remind, R.id.rl_call_identify, R.id.font_size_row,
                R.id.user_gesture_password, R.id.user_recommend, R.id.user_feed_back, R.id.about};
        for (int row : rows) {
            Thread.sleep(600); // the screen's listener ignores a second tap within 500 ms
            settings.findViewById(row).performClick();
            Intent next = org.robolectric.Shadows.shadowOf(settings).getNextStartedActivity();
            String name = settings.getResources().getResourceEntryName(row);
            org.junit.Assert.assertNotNull(name, next);
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity opened = Robolectric.buildActivity(screen, next).setup().get();
            org.junit.Assert.assertFalse(name, opened.isFinishing());
        }
    }

    @Test
    public void birthdayPickedIsShownAndTheDepartmentRowsStay() throws Exception {
        UserInfoModifyActivity profile = Robolectric.buildActivity(UserInfoModifyActivity.class).setup().get();
        waitForText(profile, R.id.tv_nick_name, "Li Ming");
        final ViewGroup depts = profile.findViewById(R.id.ll_duty);
        AppSession.waitFor(() -> depts.getChildCount() == 3);
        profile.findViewById(R.id.rt_birthday).performClick();
        Thread.sleep(600); // the screen's listener ignores a second tap within 500 ms
        // With no birthday stored, the picker starts at today.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_time_ok).performClick();

        waitForText(profile, R.id.tv_birthday, new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
        assertEquals(3, depts.getChildCount());
    }

    @Test
    public void nicknameEditedInTheTextEditorIsShownAndStored() throws Exception {
        UserInfoModifyActivity profile = Robolectric.buildActivity(UserInfoModifyActivity.class).setup().get();
        waitForText(profile, R.id.tv_nick_name, "Li Ming");
        profile.findViewById(R.id.nike_name_rl).performClick();
        Intent open = shadowOf(profile).getNextStartedActivityForResult().intent;
        UserInfoModifyTextActivity editor = Robolectric.buildActivity(UserInfoModifyTextActivity.class, open).setup().get();
        ((EditText) editor.findViewById(R.id.et)).setText("Ming Li");
        editor.findViewById(R.id.nav_right_tv).performClick();
        AppSession.waitFor(() -> editor.isFinishing());
        shadowOf(profile).receiveResult(open, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

        waitForText(profile, R.id.tv_nick_name, "Ming Li");
        assertEquals("Ming Li", session.server.getStore().accounts.get(1).name);
    }

    @Test
    public void companyRowOpensItsBusinessCard() {
        UserInfoModifyActivity profile = Robolectric.buildActivity(UserInfoModifyActivity.class).setup().get();
        final ListView spaces = profile.findViewById(R.id.space_list);
        AppSession.waitFor(() -> spaces.getAdapter() != null && spaces.getAdapter().getCount() > 0);
        spaces.performItemClick(spaces.getAdapter().getView(0, null, spaces), 0, 0);
        Intent open = shadowOf(profile).getNextStartedActivity();
        Activity card = Robolectric.buildActivity(UserInfoModifyBusinessActivity.class, open).setup().get();

        waitForText(card, R.id.header_name, "Harbor Light Trading Co.");
        waitForText(card, R.id.tv_empno, "HL001");
    }

    @Test
    public void pictureChosenForTheAvatarIsClippedAndUploaded() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        UserInfoModifyActivity profile = Robolectric.buildActivity(UserInfoModifyActivity.class).setup().get();
        waitForText(profile, R.id.tv_nick_name, "Li Ming");
        profile.findViewById(R.id.avatar_rl).performClick();
        Thread.sleep(600); // the screen's listener ignores a second tap within 500 ms
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_picture).performClick();
        Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
        File picture = new File(profile.getCacheDir(), "holiday.jpg");
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent clipOpen = shadowOf(profile).getNextStartedActivityForResult().intent;
        UserLogoSlideActivity clip = Robolectric.buildActivity(UserLogoSlideActivity.class, clipOpen).setup().get();
        clip.findViewById(R.id.clip).performClick();
        shadowOf(profile).receiveResult(clipOpen, Activity.RESULT_OK, shadowOf(clip).getResultIntent());

        final Store.Account me = session.server.getStore().accounts.get(1);
        AppSession.waitFor(() -> me.avatar.endsWith(".jpg"));
        Store.StoredFile stored = session.server.getStore().files.get(Integer.parseInt(me.avatar.split("/")[4]));
        assertTrue(BitmapFactory.decodeByteArray(stored.content, 0, stored.content.length).getWidth() > 0);
    }
}
