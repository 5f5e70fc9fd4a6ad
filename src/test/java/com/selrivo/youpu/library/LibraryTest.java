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

    /** Opens the search from the library's header row and searches for the given text. */
    private com.selrivo.youpu.library.activity.LibrarySearchActivity searchFor(String text) {
        Activity library = Robolectric.buildActivity(LibraryListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LibraryListActivity.class)).setup().get();
        ListView list = waitForList(library, "Policies");
        for (int i = 0; i < list.getHeaderViewsCount(); i++) { // the header's search row
            android.view.View row = list.getAdapter().getView(i, null, list).findViewById(R.id.search_rl);
            if (row != null) {
                row.performClick();
            }
        }
        com.selrivo.youpu.library.activity.LibrarySearchActivity search = Robolectric.buildActivity(
                com.selrivo.youpu.library.activity.LibrarySearchActivity.class,
                AppSession.waitForStart(library, com.selrivo.youpu.library.activity.LibrarySearchActivity.class)).setup().get();
        android.widget.EditText box = (android.widget.EditText) search.findViewById(R.id.et_search);
        box.setText(text);
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        return search;
    }

    @Test
    public void theSearchFindsTheCompanysDocumentsByName() {
        final com.selrivo.youpu.library.activity.LibrarySearchActivity search = searchFor("travel");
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
    public void aFileDeletedFromTheSearchLeavesItsResults() {
        final com.selrivo.youpu.library.activity.LibrarySearchActivity search = searchFor("travel");
        AppSession.tapRow(search, "Travel policy.txt");

        // the file's screen: 删除 in its sheet
        final LibraryContentActivity content = Robolectric.buildActivity(LibraryContentActivity.class,
                AppSession.waitForStart(search, LibraryContentActivity.class)).setup().get();
        AppSession.waitFor(() -> "Travel policy".equals(title(content)));
        AppSession.tap(content.findViewById(R.id.deleteLL));
        AppSession.tap(AppSession.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                content.getString(R.string.delete)));
        final android.view.View results = search.findViewById(R.id.search_fragment);
        AppSession.waitFor(() -> content.isFinishing() && !AppSession.texts(results).contains("[Travel policy.txt]"));
        assertTrue(content.isFinishing());
        assertFalse(AppSession.texts(results), AppSession.texts(results).contains("[Travel policy.txt]"));
    }

    @Test
    public void aNewFolderIsMadeInTheOpenFolderAndListedThere() throws Exception {
        final LibraryListActivity library = Robolectric.buildActivity(LibraryListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LibraryListActivity.class)).setup().get();
        ListView list = waitForList(library, "Policies");
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        waitForList(library, "Travel policy");
        makeFolder(library, "Expense forms");
        list = waitForRow(library, "Expense forms", true);
        assertTrue(listed(list), listed(list).contains("[Expense forms]"));
    }

    /** The nav bar's menu offers 新建文件夹 (the admin may make folders), which opens the name screen. */
    private static void makeFolder(LibraryListActivity library, String folder) {
        AppSession.tap(library.findViewById(com.galnovex.chaoke.base.esn.R.id.nav_right_bt));
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppSession.find(menu.getContentView(), library.getString(R.string.create_file)).performClick();
        Intent create = AppSession.waitForStart(library, com.selrivo.youpu.library.activity.CreateDirActivity.class);
        library.onActivityResult(1, Activity.RESULT_OK, name(create, folder));
    }

    /** The name screen (a new folder's or a rename's) given the name and OK; its result. */
    private static Intent name(Intent screen, String name) {
        final Activity named = Robolectric.buildActivity(com.selrivo.youpu.library.activity.CreateDirActivity.class, screen).setup().get();
        ((android.widget.EditText) named.findViewById(R.id.et_dir_name)).setText(name);
        named.findViewById(com.galnovex.chaoke.base.esn.R.id.nav_right_tv).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return named.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(named).getResultCode());
        return shadowOf(named).getResultIntent();
    }

    /** The library as a person opens it: 工作台's app centre, its "Library" app (文库). */
    private static LibraryListActivity openLibrary() {
        return Robolectric.buildActivity(LibraryListActivity.class,
                AppSession.openApp("Library", LibraryListActivity.class)).setup().get();
    }

    /** The open folder's list once it holds (or, present false, no longer holds) a row of that name. */
    private static ListView waitForRow(final Activity activity, final String name, final boolean present) {
        final ListView[] list = new ListView[1];
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                android.support.v4.app.Fragment top = ((android.support.v4.app.FragmentActivity) activity)
                        .getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
                PullToRefreshListView view = top == null || top.getView() == null ? null
                        : (PullToRefreshListView) top.getView().findViewById(R.id.list);
                list[0] = view == null ? null : view.getRefreshableView();
                return list[0] != null && list[0].getAdapter() != null && (row(list[0], name) >= 0) == present;
            }
        });
        assertEquals(name, present, row(list[0], name) >= 0);
        return list[0];
    }

    /** The list position of the row of that name, or -1. */
    private static int row(ListView list, String name) {
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            if (name.equals(((FileModel) list.getAdapter().getItem(i)).getFilename())) {
                return i;
            }
        }
        return -1;
    }

    private static void tapRow(ListView list, String name) {
        int row = row(list, name);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** The row's 更多 sheet: 重命名 and 删除. */
    private static android.app.Dialog sheet(ListView list, String name) {
        list.getAdapter().getView(row(list, name), null, list).findViewById(R.id.icon_more_option).performClick();
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** Whether a person's tap reaches the item: it takes clicks and is not dimmed. */
    private static boolean usable(android.view.View item) {
        return item.isClickable() && item.getAlpha() == 1f;
    }

    /** The multi-select bar's items, copy, move and delete. */
    private static android.view.View[] bar(Activity library) {
        return new android.view.View[] {library.findViewById(R.id.copy), library.findViewById(R.id.move), library.findViewById(R.id.delete)};
    }

    private static void startMultipleChoice(Activity library) {
        AppSession.tap(library.findViewById(com.galnovex.chaoke.base.esn.R.id.nav_right_bt));
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppSession.find(menu.getContentView(), library.getString(R.string.multiple_choose)).performClick();
    }

    /** The delete's question answered 确定. */
    private static void confirm(Activity library) {
        AppSession.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                library.getString(R.string.ok)).performClick();
    }

    /** The list pulled down, once it shows the server's rows anew, with (or without) the row of that name. */
    private static ListView refreshed(LibraryListActivity library, String name, boolean present) {
        final java.util.List<FileModel> rows = library.libraryListFragment.mAdapter.getData();
        final FileModel first = rows.get(0);
        library.libraryListFragment.onPullDownToRefresh(null);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return rows.isEmpty() || rows.get(0) != first;
            }
        });
        return waitForRow(library, name, present);
    }

    @Test
    public void aFolderJustMadeIsRenamedAndDeletedFromItsRowsSheet() throws Exception {
        LibraryListActivity library = openLibrary();
        tapRow(waitForRow(library, "Policies", true), "Policies");
        waitForList(library, "Travel policy");
        makeFolder(library, "Expense forms");
        android.app.Dialog sheet = sheet(waitForRow(library, "Expense forms", true), "Expense forms");
        // its maker (and the company's admin) may rename and delete it
        assertTrue(usable(sheet.findViewById(R.id.library_rename)) && usable(sheet.findViewById(R.id.library_delete)));
        AppSession.tap(sheet.findViewById(R.id.library_rename));
        library.onActivityResult(2, Activity.RESULT_OK,
                name(AppSession.waitForStart(library, com.selrivo.youpu.library.activity.CreateDirActivity.class), "Expense claims"));
        assertEquals(-1, row(waitForRow(library, "Expense claims", true), "Expense forms"));

        sheet = sheet(waitForRow(library, "Expense claims", true), "Expense claims");
        AppSession.tap(sheet.findViewById(R.id.library_delete));
        confirm(library);
        waitForRow(library, "Expense claims", false);
        assertEquals(-1, row(refreshed(library, "Travel policy", true), "Expense claims"));
    }

    @Test
    public void theMultipleChoiceBarCopiesMovesAndDeletes() throws Exception {
        LibraryListActivity library = openLibrary();
        tapRow(waitForRow(library, "Policies", true), "Policies");
        waitForList(library, "Travel policy");
        makeFolder(library, "Archive");
        ListView list = waitForRow(library, "Archive", true);

        // copy: the file chosen, the target folder picked, Policies/Archive, and saved
        startMultipleChoice(library);
        tapRow(list, "Travel policy");
        for (android.view.View item : bar(library)) {
            assertTrue(usable(item));
        }
        AppSession.tap(library.findViewById(R.id.copy));
        pickFolder(library, "Policies", "Archive");
        tapRow(waitForRow(library, "Archive", true), "Archive");
        waitForRow(library, "Travel policy", true);
        library.onBackPressed();

        // move: the file to the top of the company's library
        startMultipleChoice(library);
        tapRow(waitForRow(library, "Travel policy", true), "Travel policy");
        AppSession.tap(library.findViewById(R.id.move));
        pickFolder(library);
        waitForRow(library, "Travel policy", false);
        library.onBackPressed();
        waitForRow(library, "Travel policy", true);

        // delete: the folder with its folder and the copy inside
        startMultipleChoice(library);
        tapRow(waitForRow(library, "Policies", true), "Policies");
        AppSession.tap(library.findViewById(R.id.delete));
        confirm(library);
        waitForRow(library, "Policies", false);
    }

    /** The copy or move's target screen: the folders opened from the company's top, then 保存到此; its result handed back. */
    private static void pickFolder(LibraryListActivity library, String... folders) {
        Intent pick = AppSession.waitForStart(library, com.selrivo.youpu.library.activity.LibraryMultiSelectActivity.class);
        final Activity target = Robolectric.buildActivity(com.selrivo.youpu.library.activity.LibraryMultiSelectActivity.class, pick).setup().get();
        for (String folder : folders) {
            tapRow(waitForRow(target, folder, true), folder);
        }
        AppSession.tap(target.findViewById(R.id.btn_save));
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return target.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(target).getResultCode());
        library.onActivityResult(4, Activity.RESULT_OK, shadowOf(target).getResultIntent());
    }

    @Test
    public void aMemberMayChangeWhatSheUploadedButNotOthersFiles() throws Exception {
        session.login("13800000002", "secret02");
        File doc = new File(Files.createTempDirectory("docs").toFile(), "stocktake-bay3.csv");
        Files.write(doc.toPath(), "sku,count\nA-114,12".getBytes(StandardCharsets.UTF_8));
        AppSession.Rows.rows = new MatrixCursor(new String[] {"_id", "_data", "title", "_display_name", "date_added", "_size", "mime_type"});
        AppSession.Rows.rows.addRow(new Object[] {1, doc.getPath(), "stocktake-bay3", doc.getName(), 1700000000L, doc.length(), "text/csv"});
        Robolectric.setupContentProvider(AppSession.Rows.class, MediaStore.AUTHORITY);

        LibraryListActivity library = openLibrary();
        tapRow(waitForRow(library, "Policies", true), "Policies");
        ListView list = waitForList(library, "Travel policy");
        // the general manager's file: no rename, no delete
        android.app.Dialog sheet = sheet(list, "Travel policy");
        assertFalse(usable(sheet.findViewById(R.id.library_rename)) || usable(sheet.findViewById(R.id.library_delete)));
        AppSession.tap(sheet.findViewById(R.id.more_options_cancel));

        // 上传, 文件: the device's file, all chosen, goes up into the folder
        AppSession.tap(library.findViewById(com.galnovex.chaoke.base.esn.R.id.nav_right_bt));
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppSession.find(menu.getContentView(), library.getString(R.string.upload)).performClick();
        Activity kinds = Robolectric.buildActivity(LibraryFileMainActivity.class,
                AppSession.waitForStart(library, LibraryFileMainActivity.class)).setup().get();
        kinds.findViewById(R.id.file).performClick();
        final GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                AppSession.waitForStart(kinds, GalleryActivity.class)).setup().get();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return gallery.findViewById(com.galnovex.chaoke.base.esn.R.id.nav_right_tv).isShown()
                        && AppSession.texts(gallery.getWindow().getDecorView()).contains("stocktake-bay3");
            }
        });
        gallery.findViewById(com.galnovex.chaoke.base.esn.R.id.nav_right_tv).performClick(); // select all
        AppSession.tap(gallery.findViewById(R.id.upload));
        list = waitForRow(library, "stocktake-bay3", true);

        // her own file: rename and delete offered; in multiple choice, the bar serves hers, not his
        sheet = sheet(list, "stocktake-bay3");
        assertTrue(usable(sheet.findViewById(R.id.library_rename)) && usable(sheet.findViewById(R.id.library_delete)));
        AppSession.tap(sheet.findViewById(R.id.more_options_cancel));
        startMultipleChoice(library);
        tapRow(list, "Travel policy");
        for (android.view.View item : bar(library)) {
            assertFalse(usable(item));
        }
        tapRow(list, "Travel policy");
        tapRow(list, "stocktake-bay3");
        for (android.view.View item : bar(library)) {
            assertTrue(usable(item));
        }

        // the company's admin may delete it too
        session.login("13800000001", "secret01");
        library = openLibrary();
        tapRow(waitForRow(library, "Policies", true), "Policies");
        sheet = sheet(waitForRow(library, "stocktake-bay3", true), "stocktake-bay3");
        AppSession.tap(sheet.findViewById(R.id.library_delete));
        confirm(library);
        waitForRow(library, "stocktake-bay3", false);
        assertEquals(-1, row(refreshed(library, "Travel policy", true), "stocktake-bay3"));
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
