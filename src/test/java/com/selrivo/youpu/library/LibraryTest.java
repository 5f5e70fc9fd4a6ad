package com.selrivo.youpu.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.data.FileModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.library.view.LibraryFileMainActivity;
import com.selrivo.youpu.AppSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import esnserver.Store;

/** The file library from the app's start: the company's documents listed, a folder opened, a file shown. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    private AppSession session;

    @Before
    public void setUp() {
        session = new AppSession().login("13800000001", "secret01");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private static ListView waitForList(final Activity activity, final String first) {
        final ListView[] list = new ListView[1];
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                // A folder opens as a new list fragment added on top in the tab's content.
                android.support.v4.app.Fragment top = ((android.support.v4.app.FragmentActivity) activity)
                        .getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
                PullToRefreshListView view = top == null || top.getView() == null ? null
                        : (PullToRefreshListView) top.getView().findViewById(R.id.list);
                list[0] = view == null ? null : view.getRefreshableView();
                return list[0] != null && list[0].getAdapter() != null
                        && list[0].getAdapter().getCount() > list[0].getHeaderViewsCount()
                        && first.equals(((FileModel) list[0].getAdapter().getItem(list[0].getHeaderViewsCount())).getFilename());
            }
        });
        assertNotNull(list[0]);
        assertEquals(first, ((FileModel) list[0].getAdapter().getItem(list[0].getHeaderViewsCount())).getFilename());
        return list[0];
    }

    private static String title(Activity activity) {
        return String.valueOf(((TextView) ((com.galnovex.chaoke.base.esn.view.NavBar) activity.findViewById(R.id.nav_bar))
                .getTitleView()).getText());
    }

    @Test
    public void theBarsPlusOffersMultipleChoice() throws Exception {
        Activity activity = Robolectric.buildActivity(LibraryListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LibraryListActivity.class)).setup().get();
        waitForList(activity, "Policies");
        android.view.View plus = activity.findViewById(R.id.nav_right_bt);
        assertTrue(plus.isShown());
        Thread.sleep(600); // the bar's listener ignores a tap within 500 ms of the last
        plus.performClick();
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        AppSession.find(menu.getContentView(), activity.getString(R.string.multiple_choose)).performClick();
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.show_multi_choose).getVisibility());
        assertEquals("取消", ((com.galnovex.chaoke.base.esn.view.NavBar) activity.findViewById(R.id.nav_bar)).getRightTv().getText().toString());
    }

    @Test
    public void companyDocumentsAreListedAndAFileOpens() throws Exception {
        // The "documents" work app (AppData app id 50) opens the library on the company tab.
        Activity activity = Robolectric.buildActivity(LibraryListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LibraryListActivity.class)).setup().get();
        ListView list = waitForList(activity, "Policies");

        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        list = waitForList(activity, "Travel policy");

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(LibraryContentActivity.class.getName(), open.getComponent().getClassName());

        // The file's screen shows it by the server's preview and downloads it on "download".
        final LibraryContentActivity content = Robolectric.buildActivity(LibraryContentActivity.class, open).setup().get();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return "Travel policy".equals(title(content));
            }
        });
        assertEquals("Travel policy", title(content));
        content.findViewById(R.id.download).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return content.getString(R.string.open).equals(((TextView) content.findViewById(R.id.download)).getText().toString());
            }
        });
        assertEquals(content.getString(R.string.open), ((TextView) content.findViewById(R.id.download)).getText().toString());
        // The file is on the device with the server's bytes.
        java.io.File file = new java.io.File(com.galnovex.chaoke.base.esn.util.DownloadUtil.getDownLoadPath("6002"), "Travel policy.txt");
        assertEquals("Book trains at least three days ahead.", new String(
                java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8));

        // "delete" offers its sheet, which cancel closes
        Thread.sleep(600); // the screen's listener ignores a second tap within 500 ms
        content.findViewById(R.id.deleteLL).performClick();
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        String words = AppSession.texts(sheet.getWindow().getDecorView());
        assertTrue(words, words.contains("[" + content.getString(R.string.delete) + "]"));
        AppSession.find(sheet.getWindow().getDecorView(), content.getString(R.string.cancel)).performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void aDeviceFileIsUploadedIntoTheOpenFolder() throws Exception {
        File doc = new File(Files.createTempDirectory("docs").toFile(), "stocktake-bay3.csv");
        Files.write(doc.toPath(), "sku,count\nA-114,12".getBytes(StandardCharsets.UTF_8));
        // The device's documents, as the MediaStore answers FileFragment's query.
        AppSession.Rows.rows = new MatrixCursor(new String[] {"_id", "_data", "title", "_display_name", "date_added", "_size", "mime_type"});
        AppSession.Rows.rows.addRow(new Object[] {1, doc.getPath(), "stocktake-bay3", doc.getName(), 1700000000L, doc.length(), "text/csv"});
        Robolectric.setupContentProvider(AppSession.Rows.class, MediaStore.AUTHORITY);

        // LibraryFileMainActivity's "file" row, for the company folder "Policies" (6001).
        Bundle bundle = new Bundle();
        bundle.putInt("first_type", 1);
        bundle.putInt("second_type", 0);
        bundle.putInt("third_type", 6001);
        bundle.putInt("qz_id", 1001);
        bundle.putInt("upload_from", LibraryFileMainActivity.FROM_OTHER);
        bundle.putBoolean("is_bucket", true);
        bundle.putSerializable("namelist", new ArrayList<String>());
        bundle.putInt("type", 3);
        final GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtras(bundle)).setup().get();
        final long settle = System.currentTimeMillis() + 1000;
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return System.currentTimeMillis() > settle;
            }
        });
        activity.findViewById(com.galnovex.chaoke.base.esn.R.id.nav_right_tv).performClick(); // select all
        Thread.sleep(600); // the screen's listener ignores a second tap within 500 ms
        activity.findViewById(R.id.upload).performClick();

        final Store store = session.server.getStore();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                // The file goes up, then doc/upload files it into the folder and the screen says so.
                return uploaded(store) != null && String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("上传成功");
            }
        });
        Store.StoredFile stored = uploaded(store);
        assertNotNull(stored);
        assertEquals("sku,count\nA-114,12", new String(stored.content, StandardCharsets.UTF_8));
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("上传成功"));

        // The folder lists the file by its name with its extension.
        Activity library = Robolectric.buildActivity(LibraryListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LibraryListActivity.class)).setup().get();
        ListView list = waitForList(library, "Policies");
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        list = waitForList(library, "Travel policy");
        StringBuilder rows = new StringBuilder();
        for (int i = row; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            rows.append(AppSession.texts(list.getAdapter().getView(i, null, list)));
        }
        assertTrue(rows.toString(), rows.toString().contains("[stocktake-bay3.csv]"));
    }

    @Test
    public void theSearchFindsTheCompanysDocumentsByName() {
        Activity library = Robolectric.buildActivity(LibraryListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LibraryListActivity.class)).setup().get();
        ListView list = waitForList(library, "Policies");
        for (int i = 0; i < list.getHeaderViewsCount(); i++) { // the header's search row
            android.view.View row = list.getAdapter().getView(i, null, list).findViewById(R.id.search_rl);
            if (row != null) {
                row.performClick();
            }
        }
        final com.selrivo.youpu.library.activity.LibrarySearchActivity search = Robolectric.buildActivity(
                com.selrivo.youpu.library.activity.LibrarySearchActivity.class,
                AppSession.waitForStart(library, com.selrivo.youpu.library.activity.LibrarySearchActivity.class)).setup().get();
        android.widget.EditText box = (android.widget.EditText) search.findViewById(R.id.et_search);
        box.setText("travel");
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return AppSession.texts(search.findViewById(R.id.search_fragment)).contains("[Travel policy.txt]");
            }
        });
        String found = AppSession.texts(search.findViewById(R.id.search_fragment));
        assertTrue(found, found.contains("[Travel policy.txt]") && !found.contains("[Policies]"));
    }

    @Test
    public void aNewFolderIsMadeInTheOpenFolderAndListedThere() throws Exception {
        final LibraryListActivity library = Robolectric.buildActivity(LibraryListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LibraryListActivity.class)).setup().get();
        ListView list = waitForList(library, "Policies");
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        waitForList(library, "Travel policy");
        // the nav bar's menu offers 新建文件夹 (the admin may make folders), which opens the name screen
        Thread.sleep(600); // the screen's listener ignores a second tap within 500 ms
        library.findViewById(com.galnovex.chaoke.base.esn.R.id.nav_right_bt).performClick();
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppSession.find(menu.getContentView(), library.getString(R.string.create_file)).performClick();
        Intent create = AppSession.waitForStart(library, com.selrivo.youpu.library.activity.CreateDirActivity.class);
        final Activity name = Robolectric.buildActivity(com.selrivo.youpu.library.activity.CreateDirActivity.class, create).setup().get();
        ((android.widget.EditText) name.findViewById(R.id.et_dir_name)).setText("Expense forms");
        name.findViewById(com.galnovex.chaoke.base.esn.R.id.nav_right_tv).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return name.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(name).getResultCode());
        library.onActivityResult(1, Activity.RESULT_OK, shadowOf(name).getResultIntent());
        list = waitForList(library, "Travel policy");
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return listed(waitForList(library, "Travel policy")).contains("[Expense forms]");
            }
        });
        assertTrue(listed(list), listed(list).contains("[Expense forms]"));
    }

    /** The texts of a list's rows. */
    private static String listed(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            rows.append(AppSession.texts(list.getAdapter().getView(i, null, list)));
        }
        return rows.toString();
    }

    private static Store.StoredFile uploaded(Store store) {
        for (Store.StoredFile f : store.files.values()) {
            if (f.name.startsWith("stocktake-bay3")) {
                return f;
            }
        }
        return null;
    }
}
