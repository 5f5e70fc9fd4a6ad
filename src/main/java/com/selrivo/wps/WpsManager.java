/*
 * Singleton front end for opening files in WPS from the app context. subscribe must run first: it
 * creates the PreferenceStore that openFile writes to, saves the user and broadcast settings,
 * starts MOfficeClientService and binds the office service, whose callback fills the service
 * field. openFile remembers the file and callback, then hands supported files to OfficeOpener
 * (AIDL or intent) and sends the rest to any ACTION_VIEW handler. notifyPath later reports the
 * ready file to that callback, and unsubscribe stops the client service and drops the binding.
 */
package com.selrivo.wps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import cn.wps.moffice.service.OfficeService;

import com.selrivo.wps.office.OfficeOpener;
import com.selrivo.wps.util.PreferenceStore;
import com.selrivo.wps.util.WpsUtils;
import com.selrivo.wps.client.MOfficeClientService;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.ToastUtil;

import java.io.File;

public class WpsManager {

    private static final String TAG = WpsManager.class.getSimpleName();
    /**
     * volatile so the double-checked locking in getInstance never hands out a reference to a
     * partly built instance.
     */
    private static volatile WpsManager instance;

    private final Context context;
    private PreferenceStore agent;

    // 文件准备好就绪后回调
    public interface OpenCallback {
        void onFileReady(File file);
    }

    private File file;
    private OpenCallback callback;

    private OfficeService service;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            MLog.i(TAG, "onServiceConnected");
            service = OfficeService.Stub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            MLog.i(TAG, "onServiceDisconnected");
            service = null;
        }
    };

    private WpsManager() {
        context = ESNBaseApplication.getContext();
    }

    public static WpsManager getInstance() {
        if (instance == null) {
            // 双重检查加锁，保证线程安全
            synchronized (WpsManager.class) {
                if (instance == null) {
                    instance = new WpsManager();
                }
            }
        }
        return instance;
    }

    // 订阅服务
    public void subscribe(String useName) {
        MLog.i(TAG, "subscribe");
        // A new store is created on each call; UserName and both broadcast flags are read back by
        // OfficeOpener.buildIntent through its own PreferenceStore.
        agent = new PreferenceStore(context);

        agent.put("PackageName", context.getPackageName());
        agent.put("UserName", useName);// 传个当前用户姓名
        agent.put("SendSaveBroad", true);// 保存时发送广播
        agent.put("SendCloseBroad", true);// 关闭时发送广播

        Intent intent = new Intent(context, MOfficeClientService.class);
        context.startService(intent);

        // The bind result is only logged, but a SecurityException from bindOfficeService
        // propagates out of subscribe.
        MLog.i(TAG, "绑定服务" + bindOfficeService());
    }

    // 文件路径准备好后调用，路径为空时回调原文件
    public void notifyPath(String path) {
        if (this.callback != null) {
            // A null or empty path falls back to the file given to the last openFile, so
            // notifyPath("") reports that original file; with no callback registered the call does
            // nothing.
            this.callback.onFileReady(TextUtils.isEmpty(path) ? file : new File(path));
        }
    }

    // 判断wps是否安装
    public boolean isWpsInstalled() {
        return WpsUtils.isPackageInstalled(this.context, "com.kingsoft.moffice_pro")
                || WpsUtils.isPackageInstalled(this.context, "com.kingsoft.moffice_pro_hw");
    }

    // 打开文件
    public void openFile(File file, boolean isReadOnly, OpenCallback callback) {
        // Each call replaces the previous file and callback, so only the latest open is reported
        // through notifyPath.
        this.callback = callback;
        this.file = file;

        if (WpsUtils.isSupportedFile(file)) {
            // The service is captured as it is now; if the binding has not connected yet it is
            // null and openAsync starts nothing.
            OfficeOpener oo = new OfficeOpener(service, context);

            // Written before the opener runs because buildIntent reads OpenMode from the
            // preferences when it builds the intent.
            agent.put("OpenMode", isReadOnly ? "ReadOnly" : "EditMode");

            // Only the exact stored value AIDL picks the bound-service path; a missing key reads
            // as empty and falls to the intent launch.
            if ("AIDL".equals(agent.get("WPSOPENMODE", ""))) {
                // 用AIDL方式打开
                oo.openAsync(file.getAbsolutePath());
            } else {
                // 第三方打开
                boolean success = oo.startDocument(file.getAbsolutePath());
                if (!success) {
                    ToastUtil.showToast(context, "第三方打开失败");
                }
                MLog.i(TAG, "第三方打开");
            }
        } else {
            // WPS不支持的文件，尝试调用其他应用打开
            Intent intent = new Intent();
            // Required for startActivity from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);

            String type = WpsUtils.getMimeType(file);
            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, type);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                MLog.e(TAG, "打开文件失败: " + e);
                ToastUtil.showToast(context, "打开文件失败");
            }
        }
    }

    // 绑定WPS服务
    private boolean bindOfficeService() {
        boolean success = false;
        Intent intent = new Intent("cn.wps.moffice.service.ProOfficeService");
        intent.setPackage("com.kingsoft.moffice_pro");
        intent.putExtra("DisplayView", true);

        try {
            success = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            MLog.e(TAG, "绑定服务失败，请确认你安装的是企业版本！");
            throw e;
        }

        if (!success) {
            // Releases the connection registration even when bind returned false.
            context.unbindService(connection);
        }

        return success;
    }

    // 解除绑定和清理service
    public void unsubscribe() {
        // Runs even while service is null, before onServiceConnected or after a disconnect, so the
        // client service is stopped and the binding is released in every case.
        try {
            context.stopService(new Intent(context, MOfficeClientService.class));
            context.unbindService(connection);
            MLog.i(TAG, "mService = " + this.service);
        } catch (Exception e) {
            MLog.e(TAG, String.valueOf(e.getMessage()));
        }
    }
}
