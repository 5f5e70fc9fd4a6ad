/*
 * Routes the text decoded from a scanned QR code to one action: a mail-login page, a live-code
 * request, an app payload carried as upesntype query parameters, a prefix-matched page built with
 * a user code, a pluggable handler, a configurable-window event, or a web page or "cannot
 * recognise" dialog. jumpScan is the entry point. It initialises the security and email-auth
 * engines once, fetches a one-time code first when the launching intent carries a positive scan
 * flag, and then calls decodeResult, which tries the branches in a fixed order. The single enum
 * instance keeps a weak reference to the activity, the capture handler used to restart the
 * preview, and the name last shown in a join dialog. Replies to the join and accept-data posts
 * come back to its own onPostExecute.
 */
package com.galnovex.chaoke.esn.scan;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.velrolor.EmailAuth;
import com.velrolor.GlobalSecurityEngine;
import com.velrolor.ScanEngine;
import com.velrolor.SecurityEngineException;
import com.velrolor.api.SecEngineException;
import com.velrolor.auth.EmailAuthManager;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.data.QuanziData;
import com.galnovex.chaoke.base.esn.dispatch.BaseProviderHandler;
import com.galnovex.chaoke.base.esn.dispatch.ProviderCallBack;
import com.galnovex.chaoke.base.esn.events.ScanQRCodeEvent;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.http.IHttpCallback;
import com.galnovex.chaoke.base.esn.interfaces.IRequestCallback;
import com.galnovex.chaoke.base.esn.interfaces.RequestCallback;
import com.galnovex.chaoke.base.esn.manager.BaseDataManager;
import com.galnovex.chaoke.base.esn.manager.QzAPIManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoApiManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.EncryptUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.LibraryRequestTool;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.vo.AcceptData;
import com.galnovex.chaoke.base.esn.vo.BaseListResBean;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.QrcodeConfiguredParams;
import com.galnovex.chaoke.base.esn.vo.ResultData;
import com.galnovex.chaoke.zxing.CaptureActivityHandler;
import com.galnovex.chaoke.zxing.ScanHandlerManager;
import com.galnovex.netlibrary.HttpException;
import com.galnovex.netlibrary.HttpManager2;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.zxing.QRCoderManager;
import com.galnovex.sns.im.zxing.entity.YYQrcodeInfo;
import com.selrivo.youpu.check.ResultUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single enum instance, so the activity, handler and init flag carry over from one scan to the
 * next. It is also the task listener that every MAsyncTask.doPost here passes as ScanResult.this,
 * so their replies reach onPostExecute below.
 */
public enum ScanResult implements MAsyncTask.OnTaskListener {
    INSTANCE;
    
    /**
     * Intent extra holding the scan flag. A value above 0 makes jumpScan fetch a code before
     * decoding, and it is required for the h5url branch.
     */
    public static final String SCAN = "scan";
    /**
     * Intent extra read into webscanType. When it equals SCAN_TYPE_SERIES, openH5Url leaves the
     * capture activity open for the next scan.
     */
    public static final String SCAN_TYPE = "scantype";
    public static final int SCAN_TYPE_SERIES = 1;
    private static final String TAG = "ScanResult";
    public static final int WEB_REQ_SCAN = 35;
    public static final int WEB_REQ_SCAN_CONFIGURABLE = 36;

    /**
     * Held weakly so the long-lived singleton does not keep a finished activity alive. After
     * collection, getActivity returns null and the callbacks that check it do nothing.
     */
    private WeakReference<Activity> context;

    /**
     * Receives R.id.restart_preview messages through saveSendEmptyMessage so the camera resumes
     * after a dialog is cancelled or dismissed. It may be null.
     */
    private CaptureActivityHandler handler;
    /**
     * Overwritten by each join flow with the space or group name that its confirmation dialog
     * shows.
     */
    private String qzName;
    private int type;
    /**
     * Set after the first jumpScan and never cleared, so engine initialisation runs once per
     * process.
     */
    private boolean isInitQrSdk;
    /**
     * Re-read from the intent on every jumpScan, so it always reflects the activity that started
     * the current scan.
     */
    private int webscanType;

    /**
     * Must run before decodeResult and the other branches, because it stores the activity and
     * handler that they read through getActivity and saveSendEmptyMessage.
     */
    public void jumpScan(final String qrContent, CaptureActivityHandler handler,
            final Activity activity) {
        context = new WeakReference<>(activity);
        this.handler = handler;
        this.type = this.type;
        // The flag is set even when initSecurityEngine throws SecEngineException, which is caught
        // and printed, so a failed initialisation is not retried on later scans.
        if (!isInitQrSdk) {
            try {
                GlobalSecurityEngine.getInstance().initSecurityEngine(context.get());
            } catch (SecEngineException e) {
                e.printStackTrace();
            }
            EmailAuthManager.getInstance().init(context.get());
            isInitQrSdk = true;
        }
        Intent resultIntent = new Intent();
        Bundle bundleShort = new Bundle();
        bundleShort.putString("qrCodeString", qrContent);

        resultIntent.putExtras(bundleShort);
        final int scanFlag = activity.getIntent().getIntExtra(SCAN, 0);
        webscanType = activity.getIntent().getIntExtra(SCAN_TYPE, 0);

        // With a positive flag, decodeResult runs inside the reply, and only when error_code is
        // "0". On any other code nothing is decoded, and the only visible result is the error tip.
        if (scanFlag > 0) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", UserInfoManager.getInstance().getAccessToken());
            MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.QRCODE,
                    ESNConstants.RequestInterface.INVOKE_QRCODE_GETCODE, params,
                    new MAsyncTask.OnTaskListener() {
                        @Override
                        public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {
                        }

                        @Override
                        public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface resInterface,
                                String result) {
                            TypeToken type = new TypeToken<Map<String, String>>() {
                            };
                            // The reply is parsed with a Map<String, String> data type so that the
                            // "code" entry can be read directly.
                            Jmodel mo = GsonUtils.getJmodel(result, type.getType());
                            if (mo.getError_code().equals("0")) {
                                Map<String, String> map = (Map<String, String>) mo.getData();
                                String code = map.get("code");
                                decodeResult(qrContent, scanFlag, code);
                            }
                            // Re-fetched through the weak reference because the activity may have
                            // been collected while the request was running. showErrorByTipLevel is
                            // called for success and failure alike.
                            Activity activity = getActivity();
                            if (activity != null) {
                                HttpResultUtil.showErrorByTipLevel(activity, mo);
                            }
                        }
                    });
        } else {
            // Without the flag the code is empty and scanFlag is 0, so the h5url branch in
            // handleEsnBusiness can never match.
            decodeResult(qrContent, scanFlag, "");
        }
    }

    /**
     * The branches are tried in order and the first match wins. For example, "yyc42" goes to
     * requestLiveQrcode. A URL whose parsed query gives upesntype=joinQz goes to handleEsnBusiness
     * and then joinQz. Plain text with no match reaches openWebPage, which shows the "cannot
     * recognise" dialog. Nothing runs when the activity is no longer available.
     */
    public void decodeResult(String qrContent, int scanFlag, String code) {
        Map<String, String> qcUrl = Util.URLRequest(qrContent);
        Activity activity = getActivity();
        if (activity != null) {
            // Only the JSON type "alQrcodeMail" returns early. Any other JSON falls through to the
            // checks below. If Gson accepts the text but it is not a JSON object, the JSONObject
            // constructor throws. That exception is caught and upesntype stays empty.
            if (isGoodJson(qrContent)) {
                String upesntype = "";
                try {
                    JSONObject jsonobject = new JSONObject(qrContent);
                    upesntype = jsonobject.optString("upesntype", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(upesntype)) {
                    switch (upesntype) {
                        case "alQrcodeMail":
                            judgeKey(activity, qrContent);
                            return;

                    }
                }
            }

            if (isLiveQrcode(qrContent)) {
                requestLiveQrcode(qrContent, activity);
            } else if (qcUrl.get("upesntype") != null) {
                handleEsnBusiness(qrContent, scanFlag, code, qcUrl, activity);
            } else if (isWanshiQrcode(qrContent)) {
                openWanshiPage(qrContent, activity);
            } else if (ScanHandlerManager.getInstance().getScanResultHandler() != null) {
                ScanHandlerManager.getInstance().getScanResultHandler().handleScanResult(activity, qrContent, handler);
            } else if ("scanQRCodeBasedConfigurable"
                    .equals(activity.getIntent().getStringExtra("SCAN_STYLE"))) {
                // 基于可配置窗口的扫一扫
                String callbackId = activity.getIntent().getStringExtra("callback");
                if (activity.getIntent().getIntExtra("scantype", 0) == 0) {
                    // 整窗口扫码
                    EventBus.getDefault().post(new ScanQRCodeEvent(qrContent, callbackId));
                    activity.finish();
                } else {
                    // 单击扫码
                    EventBus.getDefault().post(new ScanQRCodeEvent(qrContent, callbackId));
                    createDialog(activity, qrContent).show();
                }
            } else {
                openWebPage(qrContent, activity);
            }
        }
    }

    /**
     * Guards against a null handler, for example when jumpScan was given none.
     */
    private void saveSendEmptyMessage(int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    /**
     * Uses Gson's parser only as a yes/no test. The parsed tree is discarded, and failures are
     * printed to standard output.
     */
    private boolean isGoodJson(String json) {
        try {
            new JsonParser().parse(json);
            return true;
        } catch (JsonParseException e) {
            System.out.println("bad json: " + json);
            return false;
        }
    }

    /**
     * The match is case-sensitive and checks only the start of the text.
     */
    private boolean isLiveQrcode(String qrContent) {
        return qrContent.startsWith("yyc");
    }

    /**
     * Passes true to startQrMailLogin only when the user's private key loads and the preference
     * flag keyed by that user's email is true. Every other outcome passes false. Any exception,
     * such as missing user info, is caught and logged, and then no page opens.
     */
    private void judgeKey(Activity activity, String qrContent) {
        try {
            ScanEngine m_scanEngine = ScanEngine.getInstance();
            String emailAddr = UserInfoManager.getInstance().getUserInfo().getEmail();
            Log.d("scandbg", emailAddr + " ------>" + checkUserPrivateKey(emailAddr));
            if (checkUserPrivateKey(emailAddr)
                    && SharedPreferencesUtil.getBoolean(activity,
                            "qrcode_email_password_corre_"
                                    + UserInfoManager.getInstance().getUserInfo().getEmail(),
                            false)) {
                RedirectHelper.startQrMailLogin(activity, qrContent, true);

            } else {
                RedirectHelper.startQrMailLogin(activity, qrContent, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "初始化失败");
        }
    }

    /**
     * Falls back to the default domain both when no configuration is loaded and when the
     * configured domain is empty.
     */
    private String getWanshiDomain() {
        String domain = ESNUrlConstants.DEFAULT_WANSHI_DOMAIN;
        QrcodeConfiguredParams.ParamsData data = BaseDataManager.getInstance().getQrcodeConfiguredParams();
        if (data != null && data.getWanshi() != null) {
            domain = data.getWanshi().getDomain();
            if (TextUtils.isEmpty(domain)) {
                domain = ESNUrlConstants.DEFAULT_WANSHI_DOMAIN;
            }
        }
        return domain;
    }

    /**
     * Matches against the configured prefix list, or the default prefixes when the list is missing
     * or empty. When no configuration is loaded yet, it also starts a fetch with a null callback,
     * which cannot affect this scan: this scan still checks only the defaults.
     */
    private boolean isWanshiQrcode(String qrContent) {
        List<String> prefixList = Arrays.asList(ESNConstants.DEFAULT_WANSHI_PREFIX);
        QrcodeConfiguredParams.ParamsData data = BaseDataManager.getInstance().getQrcodeConfiguredParams();
        if (data != null && data.getWanshi() != null) {
            prefixList = data.getWanshi().getPrefixList();
            if (prefixList == null || prefixList.size() <= 0) {
                prefixList = Arrays.asList(ESNConstants.DEFAULT_WANSHI_PREFIX);
            }
        } else {
            UserInfoApiManager.getQrcodeConfiguredParams(null);
        }
        for (String prefix : prefixList) {
            if (qrContent.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requests a user code first. On error_code "0" it opens getWanshiDomain() +
     * "html/qrcode/upesn" with the encoded scanned URL, the code and the current qzId as GET
     * parameters, then closes the scanner. A failed status check shows nothing more here.
     */
    private void openWanshiPage(final String url, final Activity activity) {
        UserInfoApiManager.getCode(new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(int status, Object object) {
                handleWanshiResult(status, (Jmodel) object);
            }

            public void handleWanshiResult(int status, Jmodel model) {
                if (ResultUtil.checkStatus(activity, status, false)) {
                    if (model != null) {
                        if ("0".equals(model.getError_code())) {
                            String code = ((Map<String, String>) model.getData()).get("code");
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("url", URLEncoder.encode(url));
                            params.put("code", code);
                            params.put("qzId", String.valueOf(UserInfoManager.getInstance().getQzId()));
                            String displayUrl = HttpManager2.buildGetUrl(getWanshiDomain() + "html/qrcode/upesn",
                                    params);
                            if (!TextUtils.isEmpty(displayUrl)) {
                                RedirectHelper.startWebBrowserWithImShare(activity, displayUrl, false, true);
                                activity.finish();
                            }
                        }
                        HttpResultUtil.showErrorByTipLevel(activity, model);
                    }
                }
            }
        });
    }

    /**
     * Hands the content and current qzId to the base provider. Success and error both show a toast
     * and close the scanner, so no path here returns to the preview.
     */
    private void requestLiveQrcode(String qrContent, final Activity activity) {
        BaseProviderHandler.getInstance().getBaseProvider().requestLiveQrcode(qrContent, String.valueOf(UserInfoManager.getInstance().getQzId()),
                new YYIMSimpleCallBack() {
                    @Override
                    public void onSuccess(Object object) {
                        ToastUtil.showToast(activity, "扫描成功");
                        activity.finish();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        ToastUtil.showToast(activity, "扫描失败");
                        activity.finish();
                    }
                });
    }

    /**
     * Dispatches on the upesntype value. Some branches carry a guard: h5url needs a positive scan
     * flag; preViewFile and urlWithUserCode need the scanned text on the app's own host;
     * announcepreview needs its "url" parameter on that host. A failed guard or an unknown type
     * falls to openWebPage.
     */
    private void handleEsnBusiness(String qrContent, int scanFlag, String code,
            Map<String, String> qcUrl, Activity activity) {
        String type = qcUrl.get("upesntype");
        if ("joinQz".equals(type)) {
            joinQz(qcUrl, activity);
        } else if ("joinGroup".equals(type)) {
            joinGroup(qcUrl, activity);
        } else if ("jg".equals(type)) {
           getGroupAcceptData(qcUrl);
        } else if ("aotologin".equals(type)) {
            RedirectHelper.startScanLogin(activity, qcUrl.get("qt"), qcUrl.get("s"));
        } else if ("h5url".equals(type) && scanFlag > 0) {
            openH5Url(qrContent, code, activity);
        } else if ("preViewFile".equals(type) && isOwnServerUrl(qrContent)) {
            previewFile(qrContent, activity);
        } else if ("urlWithUserCode".equals(type) && isOwnServerUrl(qrContent)) {
            openUrlWithUserCode(qrContent, activity);
        } else if ("joinImGroup".equals(type)
                || "joinTeam".equals(type)) {
            joinImGroup(qcUrl, activity);
        } else if ("announcepreview".equals(type) && isOwnServerUrl(qcUrl.get("url"))) {
            announcePreview(qcUrl, activity);
        } else if ("myqrcode".equals(type)) {
            openUserInfoPage(qcUrl, activity);
        } else {
            openWebPage(qrContent, activity);
        }
    }

    /** Whether the address is on the app's own server, the one host the codes and the session may go to. */
    private boolean isOwnServerUrl(String url) {
        // A string without a host, such as "abc", makes Uri.getHost return null, and
        // equalsIgnoreCase(null) is false, so such content fails the check.
        return url != null && Uri.parse(ESNUrlConstants.URL_INVOKE_PREFIX).getHost().equalsIgnoreCase(Uri.parse(url).getHost());
    }

    /**
     * OK posts qcJoinQz with the space id and the inviting member. The reply arrives as
     * ACTION_JOIN_IN_COMPANY, and the scanner closes only after refreshQzList succeeds. Cancel
     * resumes scanning.
     */
    private void joinQz(final Map<String, String> qcUrl, final Activity activity) {
        qzName = qcUrl.get("qzName");
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setTitle("加入空间");
        builder.setMessage("是否加入" + qzName);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String url_ = ESNConstants.URL_INVOKE + "User/qcJoinQz";
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("companyId", qcUrl.get("qzid")));
                params.add(new BasicNameValuePair("inviteMemberId", qcUrl.get("memberid")));
                MAsyncTask.doPost(ESNConstants.RequestInterface.ACTION_JOIN_IN_COMPANY, url_,
                        ScanResult.this, params);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveSendEmptyMessage(R.id.restart_preview);
            }
        });
        builder.create().show();
    }

    /**
     * Unlike joinQz, it adds the group id, tags the post ACTION_QC_JOIN_QZ and closes the scanner
     * right after posting. onPostExecute then shows the result only if getActivity still returns
     * the activity.
     */
    private void joinGroup(final Map<String, String> qcUrl, final Activity activity) {
        qzName = qcUrl.get("gName");
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setTitle("加入内部群");
        builder.setMessage("是否加入" + qzName);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The path is assembled from the enum values: the USER category, a slash, then the
                // action name.
                String url_ = ESNConstants.URL_INVOKE
                        + ESNConstants.InvokeRequestCategory.USER.getValue()
                        + "/"
                        + ESNConstants.RequestInterface.ACTION_QC_JOIN_QZ.getValue();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("companyId", qcUrl.get("qzid")));
                params.add(new BasicNameValuePair("gid", qcUrl.get("gid")));
                params.add(new BasicNameValuePair("inviteMemberId", qcUrl.get("memberid")));
                MAsyncTask.doPost(ESNConstants.RequestInterface.ACTION_QC_JOIN_QZ, url_,
                        ScanResult.this, params);
                activity.finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveSendEmptyMessage(R.id.restart_preview);
            }
        });
        builder.create().show();
    }

    /**
     * Sends only the "k" parameter. The dialog is built later in onPostExecute from the AcceptData
     * returned under INVOKE_GROUP_GETACCEPTDATA.
     */
    private void getGroupAcceptData(final Map<String, String> qcUrl) {
        String url_ = ESNConstants.URL_INVOKE
                + ESNConstants.RequestInterface.INVOKE_GROUP_GETACCEPTDATA.getValue();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("key", qcUrl.get("k")));
        MAsyncTask.doPost(ESNConstants.RequestInterface.INVOKE_GROUP_GETACCEPTDATA, url_, this,
                params);
    }

    /**
     * With no H5 handler registered, the scan is dropped. The scanner still closes unless series
     * mode keeps it open.
     */
    private void openH5Url(String qrContent, String code, Activity activity) {
        if (ScanHandlerManager.getInstance().getH5ScanHandler() != null) {
            ScanHandlerManager.getInstance().getH5ScanHandler().handleH5ScanResult(activity, qrContent, handler, code);
        }
        if (webscanType != SCAN_TYPE_SERIES) {
            activity.finish();
        }
    }

    /**
     * Appends the parameters with "&", which assumes the scanned URL already has a query string,
     * as it must to carry upesntype. On success the scanner stays open; on error only a toast is
     * shown.
     */
    private void previewFile(final String url, final Activity activity) {
        LibraryRequestTool.requestLibraryCode(new IHttpCallback() {
            @Override
            public void onSuccess(String result, Object returnType) {
                RedirectHelper.startWebBrowserWithImShare(activity,
                        url + "&code=" + result + "&version=" + ESNConstants.VERCODE, false, true);
            }
            @Override
            public void onError(HttpException exception, Object returnType) {
                ToastUtil.showToast(activity, "扫描失败");
            }
        });
    }

    /**
     * Same shape as previewFile, but it appends a usercode parameter and closes the scanner after
     * opening the page.
     */
    private void openUrlWithUserCode(final String url, final Activity activity) {
        LibraryRequestTool.requestCode(new IHttpCallback() {
            @Override
            public void onSuccess(String result, Object returnType) {
                RedirectHelper.startWebBrowserWithImShare(activity, url + "&usercode=" + result,
                        false, true);
                activity.finish();
            }
            @Override
            public void onError(HttpException exception, Object returnType) {
                ToastUtil.showToast(activity, "扫描失败");
            }
        });
    }

    /**
     * Looks up the IM group by its qrid. Both result paths switch to the UI thread before opening
     * a page, because the callback may arrive on another thread. A lookup error opens the QR code
     * page with the error code.
     */
    private void joinImGroup(final Map<String, String> qcUrl, final Activity activity) {
        QRCoderManager.getInstance().getQRCodeInfo(qcUrl.get("qrid"), new YYIMCallBack() {
            @Override
            public void onSuccess(Object arg) {
                handleQrcodeInfo((YYQrcodeInfo)arg);
            }

            @Override
            public void onError(final int code, String message) {
                activity.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        RedirectHelper.startQrcodePage(activity, code);
                    }

                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            public void handleQrcodeInfo(final YYQrcodeInfo qrcodeInfo) {
                activity.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        YYQrcodeInfo info = qrcodeInfo;
                        // The qrid from the scanned code is stored on the info before it is handed
                        // to the chat or QR code pages.
                        info.setQrid(qcUrl.get("qrid"));
                        if (info.isJoined()) {
                            int qzid = JUMPHelper.getQzid(info.getId());
                            // Only joinTeam codes switch spaces first. A joined group in a
                            // different space is opened in chat after switchSpace succeeds. If the
                            // switch fails, nothing opens.
                            if ("joinTeam".equals(qcUrl.get("upesntype")) && qzid != UserInfoManager.getInstance().getQzId()) {
                                // 先切换空间再进聊天
                                BaseProviderHandler.getInstance().getBaseProvider().switchSpace(qzid, new ProviderCallBack() {
                                    @Override
                                    public void onSucess(Object object) {
                                        RedirectHelper.startChatPage(activity, info.getId(), "groupchat");
                                    }

                                    @Override
                                    public void onError(int code, String errMsg) {

                                    }
                                });
                            } else {
                                RedirectHelper.startChatPage(activity, info.getId(), "groupchat");
                            }
                        } else {
                            // Not yet a member, so the QR code page receives the full info instead
                            // of opening chat.
                            RedirectHelper.startQrcodePage(activity, info);
                        }
                    }
                });
            }
        });
    }

    private void announcePreview(Map<String, String> qcUrl, Activity activity) {
        String url = qcUrl.get("url");
        qcUrl.remove("url");
        qcUrl.remove("upesntype");
        StringBuilder sbUrl = new StringBuilder();
        sbUrl.append(url).append("?");
        for (Map.Entry<String, String> entry : qcUrl.entrySet()) {
            sbUrl.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        sbUrl.append("token=").append(UserInfoManager.getInstance().getAccessToken()).append("&sn=")
                .append(EncryptUtil.getSn());
        RedirectHelper.startWebBrowserWithImShare(activity, sbUrl.toString(), false, true);
        activity.finish();
    }

    /**
     * A missing or non-numeric member_id makes Integer.valueOf throw NumberFormatException. It is
     * caught and logged, and the scanner stays open with no page shown.
     */
    private void openUserInfoPage(Map<String, String> qcUrl, Activity activity) {
        String id = "";
        try {
            id = qcUrl.get("member_id");
            RedirectHelper.startUserInfo(activity, Integer.valueOf(id));
            activity.finish();
        } catch (NumberFormatException e) {
            MLog.e("scandbg", "个人二维码 member_id is " + id);
            e.printStackTrace();
        }
    }

    /**
     * The "http" prefix also covers "https", but the match is case-sensitive. Any other text is
     * shown in the "cannot recognise" dialog.
     */
    private void openWebPage(String qrContent, Activity activity) {
        if (qrContent.startsWith("http")) {
            RedirectHelper.startWebBrowserWithImShare(activity, qrContent, false, true);
            activity.finish();
        } else {
            generateDialog(activity, qrContent).show();
        }
    }

    /**
     * The only button dismisses the dialog and resumes scanning, so the user can try another code.
     */
    private CustomDialog generateDialog(Activity activity, String qrContent) {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setTitle("无法识别二维码");
        builder.setPositiveTextColor(R.color.color_btn_bg);
        builder.setMessage(qrContent);
        builder.setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                saveSendEmptyMessage(R.id.restart_preview);
            }
        });
        return builder.create();
    }

    /**
     * The title and message come from the intent extras. The message falls back to the scanned
     * text, and an empty title leaves the builder's default.
     */
    private CustomDialog createDialog(Activity activity, String qrContent) {

        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        String title = activity.getIntent().getStringExtra("title");
        String message = activity.getIntent().getStringExtra("message");
        if (!StringUtil.isEmptyOrNull(title)) {
            builder.setTitle(title);
        }
        if (StringUtil.isEmptyOrNull(message)) {
            builder.setMessage(qrContent);
        } else {
            builder.setMessage(message);
        }
        builder.setPositiveTextColor(R.color.color_btn_bg);
        builder.setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                saveSendEmptyMessage(R.id.restart_preview);
            }
        });
        return builder.create();
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface resInterface) {

    }

    /**
     * Handles replies to the three posts made above, and only while the activity is still
     * reachable. Other request tags are ignored.
     */
    @Override
    public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface resInterface, String result) {
        Activity activity = getActivity();
        if (activity != null) {
            switch (resInterface) {
                // The space list is refreshed whether the group join succeeded or failed.
                case ACTION_QC_JOIN_QZ:
                    Jmodel mo = GsonUtils.getJmodel(result, Object.class);
                    if ("0".equals(mo.getError_code())) {
                        ToastUtil.showToast(activity,
                                activity.getString(R.string.group_card_join_success));
                    } else {
                        HttpResultUtil.showErrorByTipLevel(activity, mo);
                    }
                    refreshQzList();
                    break;
                // Here the list is refreshed only on success. That refresh also closes the
                // scanner.
                case ACTION_JOIN_IN_COMPANY:
                    Jmodel<Object> jm = GsonUtils.getJmodel(result, new TypeToken<Object>() {
                    }.getType());
                    if ("0".equals(jm.getError_code())) {
                        ToastUtil.showToast(activity,
                                activity.getString(R.string.group_card_join_success));
                        refreshQzList();
                    } else {
                        HttpResultUtil.showErrorByTipLevel(activity, jm);
                    }
                    break;
                case INVOKE_GROUP_GETACCEPTDATA:
                    Jmodel<AcceptData> model = GsonUtils.getJmodel(result, AcceptData.class);
                    // The error tip is shown before the code is checked. On success a confirmation
                    // dialog offers to join the returned group. On failure the preview restarts.
                    HttpResultUtil.showErrorByTipLevel(activity, model);
                    if (model.getError_code().equals("0")) {
                        final AcceptData acceptData = model.getData();
                        qzName = acceptData.getgName();
                        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
                        builder.setTitle("加入内部群");
                        builder.setMessage("是否加入" + qzName);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This post carries the group id but is tagged
                                // ACTION_JOIN_IN_COMPANY, so its reply follows the
                                // refresh-on-success path.
                                String url_ = ESNConstants.URL_INVOKE + "User/qcJoinQz";
                                List<NameValuePair> params = new ArrayList<NameValuePair>();
                                params.add(new BasicNameValuePair("companyId", String.valueOf(acceptData.getQzid())));
                                params.add(new BasicNameValuePair("gid", String.valueOf(acceptData.getGid())));
                                params.add(new BasicNameValuePair("inviteMemberId", String.valueOf(acceptData.getMemberid())));
                                MAsyncTask.doPost(ESNConstants.RequestInterface.ACTION_JOIN_IN_COMPANY, url_,
                                        ScanResult.this, params);
                                activity.finish();
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveSendEmptyMessage(R.id.restart_preview);
                            }
                        });
                        builder.create().show();
                    } else {
                        saveSendEmptyMessage(R.id.restart_preview);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Loads the list from the network and also saves it to cache. The list is stored and the
     * scanner closes only when checkResult passes, so a failed refresh leaves the scanner open.
     */
    private void refreshQzList() {
        QzAPIManager.getInstance().getQzListOld(
                HttpManager.RequestPolicy.NET_AND_SAVE_CACHE,
                new IRequestCallback<BaseListResBean<QuanziData>>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResult(
                            ResultData<com.galnovex.chaoke.base.esn.vo.BaseListResBean<QuanziData>> data) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            if (ResultUtil.checkResult(ESNBaseApplication.getContext(), data, false)) {
                                UserInfoManager.getInstance().setQzList(data.getData().getData());
                                activity.finish();
                            }
                        }

                    }
                });
    }

    /**
     * Returns true only when the scan engine lists at least one user and loadPrivate2 for this
     * address returns 1. Any other status is logged, a SecurityEngineException yields false, and
     * the address is not compared against the listed users.
     */
    private boolean checkUserPrivateKey(String emailAddr) {
        boolean ret = false;
        String emailAddress[] = null;
        try {
            emailAddress = ScanEngine.getInstance().enumUsers();
            if (emailAddress != null
                    && emailAddress.length > 0) {
                int status = EmailAuth.getInstance().loadPrivate2(emailAddr);
                if (status != 1) {
                    Log.e(TAG, "加载私钥失败 return:" + String.valueOf(status));
                } else if (status == 1) {
                    ret = true;
                }
            }
        } catch (SecurityEngineException e) {
            e.printStackTrace();
            Log.e(TAG, "初始化失败");
        }
        return ret;
    }

    /**
     * Returns null both before the first jumpScan and after the activity has been collected. Every
     * caller checks for null before use.
     */
    private Activity getActivity() {
        if (context != null) {

            return context.get();
        } else {
            return null;
        }
    }
}
