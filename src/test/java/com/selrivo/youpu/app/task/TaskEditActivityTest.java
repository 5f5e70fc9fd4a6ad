package com.selrivo.youpu.app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.BucketImageActivity;
import com.galnovex.chaoke.base.esn.adapter.ContactSelectAdapter;
import com.galnovex.chaoke.base.esn.db.ContactsDb;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.vo.CommonUser;
import com.galnovex.chaoke.base.esn.vo.MemailFile;
import com.galnovex.chaoke.base.esn.events.PostedFeedOrMemailEvent;
import com.galnovex.chaoke.base.esn.view.TokenContactsCompletionView;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.ContactsSelectActivity;
import com.selrivo.youpu.user.UserInfoModifyActivity;
import com.selrivo.youpu.user.UserLogoSlideActivity;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Calendar;

/** The task screens as the task web app opens them: create a task with a manager, open it, comment on it; a task's log and members (seed "tasks"). */
@RunWith(RobolectricTestRunner.class)
public class TaskEditActivityTest {

    private AppSession session;

    /** Hears the posting job's reply, as the web app's page does when it refreshes. */
    public static class Posted {
        volatile String reply;

        public void onEvent(PostedFeedOrMemailEvent event) {
            reply = event.getResult();
        }
    }

    @Before
    public void setUp() {
        session = new AppSession().login("13800000001", "secret01");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private static void pause() {
        try {
            Thread.sleep(900); // submit clicks are throttled (AntiFastClickListener, Util.isFastClick)
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void createdTaskOpensWithItsManagerAndTakesAComment() throws Exception {
        final Posted posted = new Posted();
        EventBus.getDefault().register(posted);
        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TaskEditActivity.class)
                .putExtra("type_id", 0).putExtra("extra_type", 35);
        final TaskEditActivity form = Robolectric.buildActivity(TaskEditActivity.class, open).setup().get();
        ((EditText) form.findViewById(R.id.et_task_name)).setText("Relabel the bay 3 racks");
        form.findViewById(R.id.iv_manager).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(ContactsSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        Intent picked = new Intent().putExtra(ContactsSelectActivity.EXTRA_RESULT_SELECT_DATA,
                UserData.newInstance(2002, "13800000002", "Wang Fang", "").toString());
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        shadowOf(Looper.getMainLooper()).idle(); // the token field adds its objects in a posted step
        // The due date through the form's date picker, then the time picker that follows it.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        pause();
        form.findViewById(R.id.tv_end_time).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.getDatePicker().updateDate(year, Calendar.DECEMBER, 23);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog's button hands the click on in a posted step
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(17, 45);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String due = year + "年12月23日 17:45";
        assertEquals(due, ((TextView) form.findViewById(R.id.tv_end_time)).getText().toString());
        pause();
        form.findViewById(R.id.nav_right_tv).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return posted.reply != null;
            }
        });
        EventBus.getDefault().unregister(posted);
        String taskId = new JSONObject(posted.reply).getJSONObject("data").optString("id");

        TaskEditActivity detail = Robolectric.buildActivity(TaskEditActivity.class,
                new Intent(open).putExtra("task_id", taskId)).setup().get();
        final EditText title = (EditText) detail.findViewById(R.id.et_task_name);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return title.getText().length() > 0;
            }
        });
        assertEquals("Relabel the bay 3 racks", title.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        TokenContactsCompletionView manager = (TokenContactsCompletionView) detail.findViewById(R.id.tv_manager);
        assertEquals(2002, manager.getObjects().get(0).getMuid());
        assertEquals(due, ((TextView) detail.findViewById(R.id.tv_end_time)).getText().toString());

        final TaskCommentActivity comment = Robolectric.buildActivity(TaskCommentActivity.class,
                new Intent().putExtra("task_id", taskId)).setup().get();
        ((EditText) comment.findViewById(R.id.et_comment)).setText("Done well");
        pause();
        comment.findViewById(R.id.nav_right_tv).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return comment.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
    }

    /** The manager field's suggestions (ContactSelectAdapter): a second name typed is matched among all frequent contacts, not only among the first name's matches. */
    @Test
    public void eachNameTypedIsMatchedAmongAllContacts() {
        for (String name : new String[] {"Wang Fang", "Li Ming"}) {
            CommonUser common = new CommonUser();
            common.setMember_id(name.length());
            common.setName(name);
            common.setQzID(UserInfoManager.getInstance().getQzId());
            ContactsDb.insertOrUpdate(common);
        }
        TaskEditActivity form = Robolectric.buildActivity(TaskEditActivity.class,
                new Intent().putExtra("type_id", 0).putExtra("extra_type", 35)).setup().get();
        final ContactSelectAdapter suggestions = (ContactSelectAdapter)
                ((TokenContactsCompletionView) form.findViewById(R.id.tv_manager)).getAdapter();
        AppSession.waitFor(() -> suggestions.getCount() == 2); // the frequent contacts, loaded off the main thread
        final int[] filtered = {0};
        suggestions.getFilter().filter("wang", count -> filtered[0]++);
        AppSession.waitFor(() -> filtered[0] == 1);
        suggestions.getFilter().filter("li", count -> filtered[0]++);
        AppSession.waitFor(() -> filtered[0] == 2);
        assertEquals(1, suggestions.getCount());
        assertEquals("Li Ming", suggestions.getItem(0).getName());
    }

    /** The form's album button (ToolsPagerView): a picture chosen in an album of BucketImageActivity shows in the form and goes up with the task. */
    @Test
    public void aPictureChosenInAnAlbumIsUploadedWithTheTask() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "rack.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.SIZE, jpeg.size());
        ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        Cursor row = media.query(media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values),
                new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        File picture = new File(row.getString(0));
        row.close();
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), jpeg.toByteArray());

        final Posted posted = new Posted();
        EventBus.getDefault().register(posted);
        final TaskEditActivity form = Robolectric.buildActivity(TaskEditActivity.class,
                new Intent().putExtra("type_id", 0).putExtra("extra_type", 35)).setup().get();
        ((EditText) form.findViewById(R.id.et_task_name)).setText("Photograph bay 3");
        form.findViewById(R.id.btn_gal).performClick();
        final AdapterView<?> strip = (AdapterView<?>) form.findViewById(R.id.viewpager);
        AppSession.waitFor(() -> strip.getAdapter() != null); // the device's pictures, read off the main thread
        pause();
        assertEquals("相册", ((TextView) form.findViewById(R.id.gallery)).getText().toString()); // the strip's album button
        form.findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult open = shadowOf(form).getNextStartedActivityForResult();
        BucketImageActivity albums = Robolectric.buildActivity(BucketImageActivity.class, open.intent).setup().get();
        GridView grid = (GridView) albums.findViewById(R.id.gridview);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0); // the album
        shadowOf(Looper.getMainLooper()).idle();
        grid = (GridView) ((ViewGroup) albums.findViewById(R.id.fragment)).getChildAt(1)
                .findViewById(R.id.gridview);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0); // its picture
        TextView upload = (TextView) albums.findViewById(R.id.upload);
        assertEquals("上传(1)", upload.getText().toString());
        pause();
        upload.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(albums).getResultCode());
        shadowOf(form).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(albums).getResultIntent());

        GridView images = (GridView) form.findViewById(R.id.gv_image);
        assertEquals(picture.getPath(), ((MemailFile) images.getAdapter().getItem(0)).getFilepath());
        pause();
        form.findViewById(R.id.nav_right_tv).performClick();
        AppSession.waitFor(() -> posted.reply != null);
        EventBus.getDefault().unregister(posted);
        JSONObject file = new JSONObject(posted.reply).getJSONObject("data").getJSONObject("attachs")
                .getJSONArray("file").getJSONObject(0);
        // the picture as the form sends one that is not the original: compressed again, same size
        byte[] sent = session.server.getStore().files.get(file.getInt("id")).content;
        Bitmap got = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        assertEquals(file.getString("name"), "120x80", got.getWidth() + "x" + got.getHeight());
    }

    /** The form's camera button: a camera permission request that ends with no answer (empty results) offers the settings. */
    @Test
    public void aCameraPermissionRequestLeftUnansweredOffersTheSettings() {
        TaskEditActivity form = Robolectric.buildActivity(TaskEditActivity.class,
                new Intent().putExtra("type_id", 0).putExtra("extra_type", 35)).setup().get();
        form.findViewById(R.id.btn_camera).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(form).getLastRequestedPermission();
        form.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Picks a picture for my avatar on the profile screen, as UserInfoModifyActivity uploads it. */
    private void chooseMyAvatar() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        UserInfoModifyActivity profile = Robolectric.buildActivity(UserInfoModifyActivity.class).setup().get();
        profile.findViewById(R.id.avatar_rl).performClick();
        Thread.sleep(600); // the screen's listener ignores a second tap within 500 ms
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_picture).performClick();
        Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
        File picture = new File(profile.getCacheDir(), "portrait.jpg");
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 120, 60));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent clipOpen = shadowOf(profile).getNextStartedActivityForResult().intent;
        UserLogoSlideActivity clip = Robolectric.buildActivity(UserLogoSlideActivity.class, clipOpen).setup().get();
        clip.findViewById(R.id.clip).performClick();
        shadowOf(profile).receiveResult(clipOpen, Activity.RESULT_OK, shadowOf(clip).getResultIntent());
        AppSession.waitFor(() -> session.server.getStore().accounts.get(1).avatar.endsWith(".jpg"));
    }

    /** The task web app's log button (TaskLogHandler): the seeded task's log, newest first, a member with an avatar among it. */
    @Test
    public void taskLogShowsItsEntriesNewestFirst() throws Exception {
        chooseMyAvatar(); // a row with an avatar gets a bubble tinted from it
        TaskLogActivity log = Robolectric.buildActivity(TaskLogActivity.class,
                new Intent().putExtra("task_id", "9201")).setup().get();
        final ListView rows = ((PullToRefreshListView) log.findViewById(R.id.timeListV)).getRefreshableView();
        // the rows the screen lays out
        AppSession.waitFor(() -> AppSession.texts(rows).contains("[创建了任务]"));
        String shown = AppSession.texts(rows);
        assertTrue(shown, shown.indexOf("[评论了任务]") >= 0 && shown.indexOf("[评论了任务]") < shown.indexOf("[创建了任务]"));
    }

    /** The task web app's member buttons (TaskUserHandler, type 1: the joiners). */
    @Test
    public void taskJoinersAreListedWithTheirCount() {
        TaskUserActivity users = Robolectric.buildActivity(TaskUserActivity.class,
                new Intent().putExtra("task_id", "9201").putExtra("user_type", 1)).setup().get();
        final GridView grid = (GridView) users.findViewById(R.id.gv_schedule_users);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return grid.getAdapter().getCount() == 2;
            }
        });
        assertEquals("\n  [Li Ming]", AppSession.texts(grid.getAdapter().getView(0, null, grid)));
        assertEquals("\n  [Zhao Lei]", AppSession.texts(grid.getAdapter().getView(1, null, grid)));
    }
}
