/*
 * Picks the web root for the Summer page host, then hands off to the base onCreate. A debuggable
 * build may point the root at a "-debug-path" extra. Otherwise the bundled application.zip and
 * public.zip are copied from assets and unzipped into a folder per version name. The chosen
 * location and zip password are stored under keys built from silentUpgradeKey, and
 * getmAndroidFilePath reads that location again on each call. On any failure the root falls back
 * to the www folder bundled in assets.
 */
package com.draveto.summer;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.galnovex.emm.data.YYUDALoca;
import com.galnovex.emm.util.YYFileUtil;
import com.galnovex.uap.emm.core.AppCenterManager;
import com.galnovex.uap.emm.core.appcenter.CompressUtil;
import com.galnovex.uap.emm.core.appcenter.util.AppHelper;
import com.galnovex.uap.emm.core.appcenter.util.CommonUtils;
import com.draveto.summer.core2.SuperSummerActivity;
import com.draveto.summer.core2.SuperSummerFragment;
import com.draveto.summer.util.FileUtils;

import java.io.File;

public class StartSummerActivity extends SuperSummerActivity {
    @Override
    public String getContextName() {
        return null;
    }
    private static final String  APPLICATION_ZIP = "application.zip";
    private static final String  PUBLIC_ZIP = "public.zip";

    @Override
    public String getmAndroidFilePath() {
        if(!TextUtils.isEmpty(YYUDALoca.getAppLoca(this, CommonUtils.silentUpgradeKey(this))))
            setmAndroidFilePath("file://"+YYUDALoca.getAppLoca(this, CommonUtils.silentUpgradeKey(this)));
        return mAndroidFilePath;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String url = getIntent().getStringExtra("-debug-path");
        // The extra is honoured only when the build is debuggable; every other launch takes the
        // unzip branch below.
        if (url != null && !TextUtils.isEmpty(url)
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            FileUtils.setDebugPath(url);
            setmAndroidFilePath("file://"+url);
        } else {

            //判断应用是否存在,需要其他静默升级包
            String zip_pd= (String) YYUDALoca.getAppLoca(this,CommonUtils.silentUpgradeKey(this) + "zip_pd","");
            String appLoca = YYUDALoca.getAppLoca(this, CommonUtils.silentUpgradeKey(this));
            try {
                // Unzips again when there is no stored location and no current password, or when
                // the password saved with the last unzip differs from the current one. A new
                // password therefore forces fresh extraction even when a location is already
                // stored.
                if ((TextUtils.isEmpty(appLoca) && TextUtils.isEmpty(FileUtils.getZipPassword())) || !zip_pd
                        .equals(FileUtils.getZipPassword())) {
                    // The target is files/<package>/<versionName>/www/, so each version gets its
                    // own folder; appDir is its parent, where the archives are copied.
                    appLoca = getFilesDir().getPath() + "/" + getPackageName() + "/" + CommonUtils.getVersionName(this)
                            + "/www/";
                    String appDir = getFilesDir().getPath() + "/" + getPackageName() + "/" + CommonUtils
                            .getVersionName(this);
                    String pd = FileUtils.getZipPassword();
                    long start = System.currentTimeMillis();
                    // Both archives unzip into the same folder with the same password, and the
                    // time each takes is logged under zip_time.
                    initCopy(this, APPLICATION_ZIP, appDir, pd);
                    long app_end = System.currentTimeMillis();
                    Log.d("zip_time", "app unzip time : " + (app_end - start));
                    initCopy(this, PUBLIC_ZIP, appDir, pd);
                    long public_end = System.currentTimeMillis();
                    Log.d("zip_time", "public unzip time : " + (public_end - app_end));
                    // These are saved only after both unzips succeed, so an exception leaves them
                    // as they were and the next launch tries again.
                    YYUDALoca.setAppLoca(this, CommonUtils.silentUpgradeKey(this), appLoca);
                    YYUDALoca.setAppLoca(this, CommonUtils.silentUpgradeKey(this) + "zip_pd", pd);
                }else if(TextUtils.isEmpty(appLoca)){
                    appLoca = "/android_asset/www/";
                }

                // A folder stored under the summer_old key is deleted if it exists and is not the
                // root now in use.
                String old = YYUDALoca.getAppLoca(this, CommonUtils.silentUpgradeKey(this)+"summer_old");
                if(!TextUtils.isEmpty(old) && !old.equals(appLoca) && AppCenterManager.fileIsExists(old)){
                    YYFileUtil.deleteFileDir(new File(old));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including one during unzip, falls back to the bundled assets.
                appLoca = "/android_asset/www/";
            }
            // This is set before super.onCreate, so the base setup starts with the chosen root.
            setmAndroidFilePath("file://"+appLoca);

        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Requests read access to external storage with request code 100, and only on API 23 or later
     * when it is not yet granted.
     */
    private void getRWStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
            }
        }
    }

    /**
     * For a VIEW intent whose data URI is present, reads the name and age query parameters and
     * looks up the top fragment; any other intent is ignored.
     */
    public void toScheme() {
				Intent intent = getIntent();
				String action = intent.getAction();
				String scheme = intent.getScheme();
				//通过scheme启动事件
				if (Intent.ACTION_VIEW.equals(action)){
						//从uri中,通过getQueryParameter方法获取参数
						Uri data = intent.getData();
						if(data != null){
								String name = data.getQueryParameter("name");
								String age = data.getQueryParameter("age");
								SuperSummerFragment topFragment = (SuperSummerFragment) getTopFragment();
						}
			  }
		}

    @Override
    public void onInit(Bundle savedInstanceState) {
    }


    /**
     * Copies an asset zip into appDir, unzips it there with the password, then deletes the copied
     * archive so only the extracted files remain. Exceptions reach onCreate, which falls back to
     * the assets.
     */
    private void initCopy(Context context, String zipName, String appDir, String pd) throws Exception {
        File t = AppHelper.copyAssetsFile(context, zipName, new File(appDir));
        CompressUtil.unzip(t, appDir, pd);
        File f = new File(appDir + "/" + zipName);
        if (f.exists()) {
            f.delete();
        }
    }
}
