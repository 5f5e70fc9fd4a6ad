/*
 * Launch screen that shows an optional app-supplied image, makes sure two runtime permissions are
 * held, then hands off to StartSummerActivity. When the permissions are missing, onResume starts
 * SummerPermissionsActivity, and its answer returns in onActivityResult. Both routes end in
 * start2HappySummerActivity, which applies manifest debug flags, may start APM crash collection,
 * launches the next activity and finishes. It also holds a routine that extracts a bundled,
 * password-protected public.zip into a cache directory and starts StartSummerActivity with the
 * extracted path.
 */
package com.draveto.summer.core2;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.ImageView;

import com.galnovex.emm.util.ToastUtils;
import com.galnovex.uap.apm.utils.ApmService;
import com.galnovex.uap.emm.core.appcenter.CompressUtil;
import com.galnovex.uap.emm.core.appcenter.util.AppHelper;
import com.draveto.summer.StartSummerActivity;
import com.draveto.summer.application.YYSApplication;
import com.draveto.summer.core.R;
import com.draveto.summer.permissions.SummerPermissionsActivity;
import com.draveto.summer.permissions.SummerPermissionsChecker;
import com.draveto.summer.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.lingala.zip4j.exception.ZipException;

/**
 * Splash screen. On every resume, unless it is already finishing, it checks permissions, then
 * starts StartSummerActivity and finishes itself.
 */
public class SummerWelcomeActivity extends FragmentActivity {
	/**
	 * Intent extra key carrying the path of the extracted www directory.
	 */
	public static final String DEBUG_PATH = "-debug-path";
	/**
	 * Matched in onActivityResult to recognise the permission screen's answer.
	 */
	private int PERMISSIONS_REQUEST_CODE = 1281;
	private static final String PUBLIC_RES_PATH = "public.zip";
	private SummerPermissionsChecker permissionsChecker;
	/**
	 * Both permissions must be held for onResume to go straight on.
	 */
	private String[] permissions={
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE
	};
	private String SUMMER_PATH = "preview_android/";
	private ImageView imageWelcome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.summer_welcome);
		imageWelcome = (ImageView) this.findViewById(R.id.summer_welcome_img);
		permissionsChecker = new SummerPermissionsChecker(getApplicationContext());

		//设置欢迎界面的bg，如果没有就用默认的
		int resourceId = getResources().getIdentifier("launch", "drawable", getPackageName());
		if (resourceId > 0) {
			imageWelcome.setImageResource(resourceId);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// When onActivityResult has already finished the activity, this guard stops onResume from
		// requesting permissions or starting the next screen again.
		if (isFinishing()) return;
		//开始请求权限
		if(!permissionsChecker.lacksPermissions(permissions)){
			start2HappySummerActivity();
		}else{
			SummerPermissionsActivity.startActivityForResult(this, PERMISSIONS_REQUEST_CODE, permissions);
		}
	}

	/**
	 * setDebugIsAbled must run first, because it may turn on the crash flag that initApm reads.
	 */
	private void start2HappySummerActivity() {
		//Debug模式设置
		setDebugIsAbled();
		initApm();
		Intent intent = new Intent(SummerWelcomeActivity.this, StartSummerActivity.class);
        startActivity(intent);
        SummerWelcomeActivity.this.finish();
	}

	//初始化APM（收集App的错误信息和crash信息）
	private void initApm() {
		if (YYSApplication.isCrashException()) {
			ApmService.getInstance(this).init(getApplication());
		}
	}

	private void debugExe(){
		File path = getDiskCacheDir(this);
		if (!path.exists()) {
			if (path.mkdir())
				;
		}
		if (path.exists()) {
			upZip(path);
		}
	}

	/**
	 * Reuses an extracted tree when unZipPath + "/www" exists. Otherwise it reads the zip password
	 * by reflection, copies public.zip from assets into path, extracts it there and starts the
	 * next screen with the DEBUG_PATH extra. File, zip and IO errors finish at once, while
	 * reflection errors finish only in the finally block, and each error shows a toast.
	 */
	private void upZip(File path) {
		Intent intent = null;
		boolean showError = false;
		String showMsg = "";
		String pathDir = path.getAbsolutePath();

		try {
			String unZipPath = path.getAbsolutePath() + "/www/";
			intent = new Intent(this, StartSummerActivity.class);
			File debugPath = new File(unZipPath + "/www");
			if (debugPath.exists()) {
				intent.putExtra(DEBUG_PATH, unZipPath);
				startActivity(intent);
				finish();
				return;
			}

			String pwd = (String) Class.forName("com.draveto.summer.security.SummerSecretKey")
					.getField("APPLICATION_ZIP").get(null);
			File publicFile = AppHelper.copyAssetsFile(SummerWelcomeActivity.this, PUBLIC_RES_PATH,path);
			
			CompressUtil.unzip(publicFile.getAbsoluteFile(), pathDir,
					pwd);
			
			File file = new File(pathDir + "/www.zip");
			if (file.exists())
				file.delete();
			intent.putExtra(DEBUG_PATH, unZipPath);
			startActivity(intent);
			finish();
			return;
		} catch (FileNotFoundException e) {
			showMsg = "没有找到文件" + " ----" + e.getMessage();
			showError = true;
			finish();
			
		} catch (ZipException e) {
			showMsg = "解压失败" + " ----" + e.getMessage();
			showError = true;
			finish();
			
		} catch (IOException e) {
			showMsg = "IO 异常" + " ----" + e.getMessage();
			showError = true;
			finish();
			
		} catch (ClassNotFoundException e) {
			showMsg = "解压密码 异常" + " ----" + e.getMessage();
			showError = true;
			
		} catch (NoSuchFieldException e) {
			showMsg = "解压密码 异常" + " ----" + e.getMessage();
			showError = true;
			
		} catch (IllegalAccessException e) {
			showMsg = "解压密码 异常" + " ----" + e.getMessage();
			showError = true;
			
		} finally {
			// showError is set only in the catch blocks, so the successful returns above skip
			// this.
			if (showError) {
				ToastUtils.showLong(this, showMsg);
				finish();
			}
		}
	}

	
	/**
	 * 获取调试环境解析的路径
	 * 如果SD存在就放在SD卡，否则放在应用内
	 */
	private File getDiskCacheDir(Context context) {
		// Uses external cache when storage is mounted or not removable, otherwise internal cache,
		// then replaces "cache" with SUMMER_PATH, e.g. /storage/emulated/0/Android/data/pkg/cache
		// becomes .../pkg/preview_android/.
		String cachePath;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {
			cachePath = context.getExternalCacheDir().getPath();
		} else {
			cachePath = context.getCacheDir().getPath();
		}
		cachePath = cachePath.replace("cache",SUMMER_PATH);
		return new File(cachePath);
	}
	
	
	/**
	 * The meta-data value "false" turns web debugging off, and any other value leaves it as it is.
	 * "showCrashLog" set to "true" turns the crash flag on, and nothing here turns it off.
	 */
	public void setDebugIsAbled(){
		Context context = getApplicationContext();
		String debugModel = FileUtils.getMetaDataValue(context, "webContentsDebuggingEnabled");
		if(debugModel.equals("false")){
			YYSApplication.setDebugIsAbled(false);
		}
		if(FileUtils.getMetaDataValue(context, "showCrashLog").equals("true")){
			YYSApplication.setCrashException(true);
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//如果用户不给权限的话，关闭APP
		if(requestCode==PERMISSIONS_REQUEST_CODE&&resultCode==1){
			ToastUtils.showLong(this, "缺少必要权限！");
			finish();
		}
		else{
			start2HappySummerActivity();
		}

	}
	private boolean getWindsMangger(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (permissionsChecker
					.lacksPermissions(permissions)) {
				Intent intent = new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				intent.setData(Uri.parse("package:" + context.getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return false;
			}
		} else {
			return true;
		}
		return true;
	}
}
