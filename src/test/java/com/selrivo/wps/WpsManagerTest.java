package com.selrivo.wps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.db.AppDb;
import com.galnovex.chaoke.base.esn.db.AppPluginDb;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.LoginActivity;
import com.selrivo.youpu.MainActivity;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.ImAppManager;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeDispatcher;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * WPS documents: a work-tab web page of an account with an NC sign-in asks whether the office app
 * is installed (WpsInstalledHandler subscribes with the NC user name), then hands documents over
 * (WpsFileHandler): office files to the office app in their mode, other files to a viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class WpsManagerTest {

    private AppSession session;

    @Before
    public void setUp() {
        // a fresh process's app tables, as AppHomepageTest opens the work tab
        AppDb.clearInstance();
        AppPluginDb.clearInstance();
        ReflectionHelpers.setStaticField(ImAppManager.class, "instance", null);
        session = new AppSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** The page hands a file over as the web app's bridge call editFileWithWPS; the start that follows. */
    private static Intent handOver(WebBrowserFragment page, String name, String readOnly) throws Exception {
        JSONObject file = new JSONObject().put("fileName", name).put("isReadOnly", readOnly).put("fileBytes", "2")
                .put("fileDate", Base64.encodeToString("PK".getBytes("UTF-8"), Base64.DEFAULT));
        JsBridgeDispatcher.getInstance().dispatch("editFileWithWPS", page,
                new JSONObject().put("function", "editFileWithWPS").put("parameters", file), data -> { });
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void webPageOfAnNcAccountHandsOfficeFilesToTheOfficeAppOtherFilesToAViewer() throws Exception {
        PackageInfo office = new PackageInfo();
        office.packageName = "com.kingsoft.moffice_pro";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(office);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        // Wang Fang's login on the login screen brings her NC sign-in
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("13800000002");
        ((EditText) login.findViewById(R.id.password)).setText("secret02");
        login.findViewById(R.id.login_btn).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppSession.waitForStart(login, MainActivity.class)).setup().get();

        // the work tab's web app
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("app");
        AppSession.waitForApps(main, "Expenses");
        View cell = AppSession.find(main.getWindow().getDecorView(), "Expenses");
        while (!(cell.getParent() instanceof RecyclerView)) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        MFragmentActivity web = Robolectric.buildActivity(WebBrowserActivity.class, AppSession.waitForStart(main, WebBrowserActivity.class)).setup().get();
        WebBrowserFragment page = (WebBrowserFragment) web.getSupportFragmentManager().findFragmentById(android.R.id.content);

        Object[] installed = new Object[1];
        JsBridgeDispatcher.getInstance().dispatch("isAlreadyInstallWPS", page,
                new JSONObject().put("function", "isAlreadyInstallWPS"), data -> installed[0] = data);
        assertTrue(String.valueOf(installed[0]), String.valueOf(installed[0]).contains("\"isAlreadyInstallWps\":\"1\""));

        Intent edit = handOver(page, "plan.docx", "0");
        assertEquals("com.kingsoft.moffice_pro", edit.getComponent().getPackageName());
        assertTrue(edit.getData().getPath(), edit.getData().getPath().endsWith("/plan.docx"));
        assertEquals("EditMode", edit.getStringExtra("OpenMode"));
        assertEquals("Wang Fang (NC)", edit.getStringExtra("UserName"));
        assertEquals(true, edit.getBooleanExtra("SendSaveBroad", false));

        Intent read = handOver(page, "budget.xlsx", "1");
        assertEquals("com.kingsoft.moffice_pro", read.getComponent().getPackageName());
        assertTrue(read.getData().getPath(), read.getData().getPath().endsWith("/budget.xlsx"));
        assertEquals("ReadOnly", read.getStringExtra("OpenMode"));
        assertEquals("Wang Fang (NC)", read.getStringExtra("UserName"));

        // A file the office app does not open goes to any viewer of its type.
        Intent other = handOver(page, "site.png", "1");
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertTrue(other.getData().getPath(), other.getData().getPath().endsWith("/site.png"));
        assertEquals(null, other.getComponent());
    }
}
