package com.selrivo.wps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * WPS documents: after the web bridge subscribes (WpsInstalledHandler), an office file from the
 * web page (WpsFileHandler) is handed to the office app in edit mode.
 */
@RunWith(RobolectricTestRunner.class)
public class WpsManagerTest {

    @Test
    public void officeFileIsHandedToTheOfficeAppOtherFilesToAViewer() throws Exception {
        File doc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.docx");
        FileOutputStream out = new FileOutputStream(doc);
        out.write("PK".getBytes("UTF-8"));
        out.close();

        PackageInfo office = new PackageInfo();
        office.packageName = "com.kingsoft.moffice_pro";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(office);

        WpsManager.getInstance().subscribe("Li Ming");
        WpsManager.getInstance().openFile(doc, false, file -> { });

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.kingsoft.moffice_pro", intent.getComponent().getPackageName());
        assertEquals(doc.getPath(), intent.getData().getPath());
        assertEquals("EditMode", intent.getStringExtra("OpenMode"));
        assertEquals("Li Ming", intent.getStringExtra("UserName"));
        assertEquals(true, intent.getBooleanExtra("SendSaveBroad", false));

        // A file the office app does not open goes to any viewer of its type.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "site.png");
        new FileOutputStream(picture).close();
        WpsManager.getInstance().openFile(picture, true, file -> { });
        Intent other = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals(picture.getPath(), other.getData().getPath());
        assertEquals(null, other.getComponent());
    }
}
