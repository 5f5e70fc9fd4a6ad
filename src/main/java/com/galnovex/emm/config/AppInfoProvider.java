/*
 * Lists the installed apps through PackageManager as AppInfo records, each holding the package
 * name, icon, label, version and APK size. Every package is turned into a record, but only those
 * that filterApp marks as user apps are returned; system apps are logged and dropped. mapPack is
 * reset on each call and is not filled here.
 */
package com.galnovex.emm.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppInfoProvider {
    private Context context;
    private PackageManager packManager;

    public AppInfoProvider(Context context) {
        this.context = context;
        packManager = context.getPackageManager();
    }

    private final static String TAG = "111";
    public Map<String, String> mapPack;

    public List<AppInfo> getAllApps() {
        List<AppInfo> list = new ArrayList<AppInfo>();

        mapPack = new HashMap<String, String>();


        DecimalFormat df = new DecimalFormat(".00");
        // MATCH_UNINSTALLED_PACKAGES also returns packages that were uninstalled but still have
        // their data kept.
        List<PackageInfo> packInfos = packManager.getInstalledPackages(PackageManager.MATCH_UNINSTALLED_PACKAGES);
        for (PackageInfo packInfo : packInfos) {
            AppInfo myAppInfo = new AppInfo();

            String packName = packInfo.packageName;
            myAppInfo.setPackname(packName);
            ApplicationInfo appInfo = packInfo.applicationInfo;

            try {
                // Loading an icon can run out of memory; the app is still listed, with a null
                // icon.
                Drawable app_icon = appInfo.loadIcon(packManager);
                myAppInfo.setIcon(app_icon);
            } catch (OutOfMemoryError e) {
                myAppInfo.setIcon(null);
                e.printStackTrace();
            }
            String app_name = appInfo.loadLabel(packManager).toString();

            String version = packInfo.versionName;
            // A null versionName becomes the text "null" through the string concatenation.
            myAppInfo.setVersion(version + "");

            // The size of the APK at publicSourceDir, in megabytes. For example, 5,242,880 bytes /
            // 1024 / 1024 = 5.0, formatted as "5.00". The pattern ".00" prints no integer digit
            // below 1 MB, so 0.5 gives ".50".
            float app_size_tem = (float) new File(packInfo.applicationInfo.publicSourceDir).length() / 1024 / 1024;
            String app_size = df.format(app_size_tem);

            myAppInfo.setApp_size(app_size + "MB");
            myAppInfo.setAppname(app_name);

            if (filterApp(appInfo)) {
                Log.i(TAG, "用户应用" + packName);
                myAppInfo.setSystemApp(false);
                list.add(myAppInfo);
            } else {
                Log.i(TAG, "系统应用" + packName);
                myAppInfo.setSystemApp(true);
            }
        }
        return list;
    }

    /**
     * An updated system app counts as a user app. A plain system app returns false, and any app
     * without FLAG_SYSTEM returns true.
     */
    public boolean filterApp(ApplicationInfo info) {
        if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            return true;
        } else if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            return true;
        }
        return false;

    }
}
