/*
 * Opens a file in WPS either by launching its activity with an intent or, through a bound
 * OfficeService, on a background thread. Both routes share buildIntent, which turns settings saved
 * in PreferenceStore into intent extras, picks the first installed WPS package and checks that the
 * file exists; the AIDL route passes that intent as options to the service open calls. The opened
 * document handles are static, so every instance sees the result of the most recent open.
 */
package com.selrivo.wps.office;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import cn.wps.moffice.service.OfficeService;
import cn.wps.moffice.service.doc.Document;
import cn.wps.moffice.service.pdf.PDFReader;
import cn.wps.moffice.service.presentation.Presentation;
import cn.wps.moffice.service.spreadsheet.Workbook;

import com.selrivo.wps.util.PreferenceStore;
import com.selrivo.wps.util.WpsUtils;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;

import java.io.File;

/**
 * 对WPS的调用有两种方式：1、通过Intent第三方打开。2、绑定WPS服务后用AIDL方式打开。
 */
public class OfficeOpener {

	private final String tag = ListActivity.class.getSimpleName();
	/**
	 * Computed once at class load from the application's package name, so the application context
	 * must exist before this class is first used.
	 */
	private static final String agentClassName = ESNBaseApplication.getContext().getPackageName() + ".wps.agent.OfficeServiceAgent";

	private Context context;
	private OfficeService service;

	/**
	 * Static, so shared by all instances; each holds the last handle of its type opened through
	 * OpenThread.
	 */
	private static Document wordDocument = null;
	private static PDFReader pdfReader = null;
	private static Presentation presentation = null;
	private static Workbook workbook = null;

	/**
	 * Registered only when OpenThread has to bind the service itself.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = OfficeService.Stub.asInterface(binder);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	/**
	 * service may be null; openAsync then starts no thread.
	 */
	public OfficeOpener(OfficeService service, Context context) {
		super();
		this.service = service;
		this.context = context;
	}

	// wps第三方打开文档
	public boolean startDocument(String fileString) {
		boolean success = false;

		// false marks a plain launch, so no custom menu XML is attached.
		Intent intent = buildIntent(context, fileString, false);
		// null means no WPS package is installed or the file is missing; buildIntent has already
		// shown a toast.
		if (intent != null) {
			try {
				context.startActivity(intent);
				// Set only after startActivity returns, so false covers both a null intent and
				// ActivityNotFoundException.
				success = true;
			} catch (ActivityNotFoundException e) {
				// 没安装
				e.printStackTrace();
			}
		}

		return success;
	}

	// 使用绑定服务的AIDL方式打开文档
	public void openAsync(String fileString) {
		if (this.service != null) {
			new OpenThread(fileString).start();
		}
	}

	public static Intent buildIntent(Context context, String fileString, boolean isUseAgent) {
		PreferenceStore preferences = new PreferenceStore(context);

		// 定义跳转包名
		String post = preferences.get("ThirdPackage", context.getPackageName());

		// The literal default "null" keeps a missing key from matching a real path in the
		// comparison further down.
		String closeFileName = preferences.get("CloseFile", "null");
		float closeFileViewProgress = preferences.get("ViewProgress", 0f);
		float closeFileViewScale = preferences.get("ViewScale", 1.0f);
		int closeFileViewScrollX = preferences.get("ViewScrollX", 0);
		int closeFileViewScrollY = preferences.get("ViewScrollY", 0);

		// 设置用于适配WPS修订痕迹的用户名
		String userName = preferences.get("UserName", "newUser");

		// 是否以只读方式打开，默认编辑模式
		String openMode = preferences.get("OpenMode", "EditMode");

		// 设置保存时是否发送广播，默认false
		boolean isShowNotification = preferences.get("SendSaveBroad", false);
		// 设置关闭时是否发送广播，默认false
		boolean isShowCloseNotification = preferences.get("SendCloseBroad", false);

		// 定义按回退键时是否自动关闭文档
		boolean isbackKeyDown = preferences.get("BackKeyDown", false);
		// 定义按HOME键时是否自动关闭文档
		boolean isHomeKeyDown = preferences.get("HomeKeyDown", false);

		// 设置是否清除缓存，默认false
		boolean isClearBuffer = preferences.get("IsClearBuffer", false);
		// 设置是否清除阅读位置记录，默认false
		boolean isClearTrace = preferences.get("IsClearTrace", false);
		// 设置退出时是否移除文件，默认false
		boolean isClearFile = preferences.get("IsClearFile", false);

		// 设置是否记录上次缩放比例
		boolean isViewScale = preferences.get("IsViewScale", false);

		// 设置允许打开文件时自动跳转
		boolean isAutoJump = preferences.get("AutoJump", false);

		// 设置是否以修订模式打开文档
		boolean isEnterReviseMode = preferences.get("EnterReviseMode", false);

		// 设置缓存文件是否不可见，默认false
		boolean usingSdCard = preferences.get("CacheFileInvisible", false);

		// 设置是否需要显示wps，默认true
		boolean isDisplayView = preferences.get("DisplayView", true);

		// 定义是否自定义二次开发菜单，默认true
		boolean isCustomMenu = preferences.get("IsCustomMenu", true);

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("ThirdPackage", post); // 设置第三方包名
		bundle.putString("agentClassName", agentClassName); // 回调函数类名
		bundle.putBoolean("BackKeyDown", isbackKeyDown);
		bundle.putBoolean("HomeKeyDown", isHomeKeyDown);
		bundle.putBoolean("SendCloseBroad", isShowCloseNotification);
		bundle.putString("UserName", userName);
		bundle.putBoolean("CacheFileInvisible", usingSdCard);
		bundle.putString("OpenMode", openMode);
		bundle.putBoolean("DisplayView", isDisplayView);
		bundle.putBoolean("SendSaveBroad", isShowNotification);
		bundle.putBoolean("ClearBuffer", isClearBuffer);
		bundle.putBoolean("ClearTrace", isClearTrace);
		bundle.putBoolean("ClearFile", isClearFile);
		bundle.putBoolean("AutoJump", isAutoJump);
		bundle.putBoolean("EnterReviseMode", isEnterReviseMode);
		bundle.putBoolean("ShowReviewingPaneRightDefault", false);
		bundle.putBoolean("isScreenshotForbid", true);

		// Both flags must hold: startDocument passes false, so only the AIDL thread gets the menu,
		// and only while IsCustomMenu is not false.
		if (isCustomMenu && isUseAgent) { // 二次开发的menu文件，只在AIDL打开时加入
			bundle.putString("MenuXML", WpsUtils.readAsset("menu.xml", context));
		}

		// Restores the last view only for an exact path match; e.g. with CloseFile equal to the
		// opened path, IsViewScale true adds ViewScale and AutoJump true adds progress and both
		// scroll offsets, while a different path adds none.
		if (fileString.equals(closeFileName)) { // 当前打开文件与上次关闭文件相同
			if (isViewScale) // 设置记录上次缩放比例
				bundle.putFloat("ViewScale", closeFileViewScale);
			if (isAutoJump) { // 设置允许打开文件时自动跳转
				bundle.putFloat("ViewProgress", closeFileViewProgress);
				bundle.putInt("ViewScrollX", closeFileViewScrollX);
				bundle.putInt("ViewScrollY", closeFileViewScrollY);
			}
		}

		// 设置 Intent.FLAG_ACTIVITY_NEW_TASK
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("android.intent.action.VIEW");
		// The first installed package of the three wins, in this order; all three use the same
		// launcher activity.
		if (WpsUtils.isPackageInstalled(context, "com.kingsoft.moffice_pro")) {
			intent.setClassName("com.kingsoft.moffice_pro", "cn.wps.moffice.documentmanager.PreStartActivity2");
		} else if (WpsUtils.isPackageInstalled(context, "cn.wps.moffice")) {
			intent.setClassName("cn.wps.moffice", "cn.wps.moffice.documentmanager.PreStartActivity2");
		} else if (WpsUtils.isPackageInstalled(context, "com.kingsoft.moffice_pro_hw")) {
			intent.setClassName("com.kingsoft.moffice_pro_hw", "cn.wps.moffice.documentmanager.PreStartActivity2");
		} else {
			WpsUtils.showToast(context, "文件打开失败，移动wps可能未安装");
			return null;
		}

		File document = new File(fileString);// 要打开的文件

		// A file that does not exist yields null so callers skip the launch.
		if (document == null || !document.exists()) {
			WpsUtils.showToast(context, "打开失败，文件不存在！");
			intent = null;
		} else {
			intent.setData(Uri.fromFile(document));
			intent.putExtras(bundle);
		}

		return intent;
	}

	// 绑定WPS服务
	private boolean bindService() {
		// Same bind as in WpsManager: the result is returned, a SecurityException is logged and
		// rethrown, and a refused bind is unbound to release the connection.
		boolean success = false;
		Intent intent = new Intent("cn.wps.moffice.service.ProOfficeService");
		intent.setPackage("com.kingsoft.moffice_pro");
		intent.putExtra("DisplayView", true);

		try {
			success = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			Log.e(tag, "绑定服务失败，请确认你安装的是企业版本！");
			throw e;
		}

		if (!success) {
			context.unbindService(connection);
		}

		return success;
	}

	// 异步打开文件线程
	class OpenThread extends Thread {
		String path;

		public OpenThread(String path) {
			this.path = path;
		}

		@Override
		public void run() {
			boolean success = false;
			// An existing service skips binding; otherwise success only says the bind request was
			// accepted.
			if (service == null) {
				success = bindService();
			} else {
				success = true;
			}
			if (success) {
				try {
					// isUseAgent true adds the custom menu XML to the options handed to the
					// service.
					Intent intent = buildIntent(context, path, true);
					// Type checks run in this order, and anything not recognised as a sheet,
					// presentation or PDF is opened as a word document.
					if (WpsUtils.isExcel(path)) {
						workbook = service.getWorkbooks().openBookEx(path, "", intent);
						if (workbook != null) {
							WpsUtils.showToast(context, "已打开excel文档");
						}
					} else if (WpsUtils.isPresentation(path)) {
						presentation = service.openPresentation(path, "", intent);
						if (presentation != null) {
							WpsUtils.showToast(context, "已打开ppt文档");
						}
					} else if (WpsUtils.isPdf(path)) {
						pdfReader = service.openPDFReader(path, "", intent);
						if (pdfReader != null) {
							WpsUtils.showToast(context, "已打开pdf文档");
						}
					} else {
						wordDocument = service.openWordDocument(path, "", intent);
						if (wordDocument != null) {
							WpsUtils.showToast(context, "已打开word文档");
						}
					}
				} catch (RemoteException e) {
					// Any remote failure resets every static handle, not only the one being
					// opened, so none points at a document from an earlier open.
					wordDocument = null;
					pdfReader = null;
					presentation = null;
					workbook = null;
					e.printStackTrace();
					WpsUtils.showToast(context, "文件打开失败，请重试");
				}
			} else
				WpsUtils.showToast(context, "操作失败，service可能未正常连接");
		}

	}
}
