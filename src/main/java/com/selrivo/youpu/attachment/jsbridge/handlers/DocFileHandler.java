/*
 * Carries out document actions for the web page, chosen by the action string given at
 * construction. handle reads "parameters" and dispatches to one of four static methods; an unknown
 * action does nothing. A from_type 9 PDF preview downloads the file once into a documents folder
 * and reuses the copy later. It then opens either the library viewer or, when an upload URL is
 * given, the PDF preview activity with that URL resolved. Every other preview goes straight to the
 * library content screen.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.selrivo.youpu.R;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.selrivo.youpu.library.LibraryContentActivity;
import com.selrivo.youpu.library.LibraryListActivity;
import com.selrivo.youpu.library.view.LibraryFileMainActivity;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.data.FileModel;
import com.galnovex.chaoke.base.esn.inject.IMInjectManager;
import com.galnovex.chaoke.base.esn.interfaces.ICallback;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.ProgressDialogUtil;
import com.galnovex.chaoke.base.esn.util.StorageUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.sns.im.util.common.MD5Util;

import java.io.File;

import org.json.JSONObject;

/**
 * 文档的操作类
 */
public class DocFileHandler extends JsBridgeHandler {
    /**
     * Fixed at construction and compared exactly, case included, against the four names in handle.
     */
    private String action;

    public DocFileHandler(WVJBWebViewClient.WVJBResponseCallback callback, String action) {
        super(callback);
        this.action = action;
    }

    @Override
    public void handle(WebBrowserFragment host, JSONObject message) {
        JSONObject parameters = message.optJSONObject("parameters");
        if ("previewFile".equals(action)) {
            previewFile(host, parameters);
        } else if ("uploadDocFile".equals(action)) {
            uploadDocFile(host, parameters);
        } else if ("fileBrowser".equals(action)) {
            // Only this action receives the whole message and the callback; the other actions
            // never answer the page.
            openFileBrowser(host, message, callback);
        } else if ("showDocFiles".equals(action)) {
            showDocLibrary(host, parameters);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void execute2() {

    }

    /**
     * The fid has its dashes removed. When that leaves it empty, the MD5 of the download URL
     * becomes the id, so the same URL always maps to the same id. The callback is answered with
     * null whether or not a screen was opened.
     */
    public static void openFileBrowser(WebBrowserFragment host, JSONObject message, WVJBWebViewClient.WVJBResponseCallback callback) {
        JSONObject parameters = message.optJSONObject("parameters");
        FileModel file = new FileModel();
        String filename = parameters.optString("filename");
        file.setCanDownload(1);
        String downUrl = parameters.optString("file_down_url");
        file.setFileDownUrl(downUrl);
        String fid = parameters.optString("fid").replace("-", "");
        if (TextUtils.isEmpty(fid))
            fid = MD5Util.encodeByMD5(downUrl);
        file.setFid(fid);
        file.setFilename(filename);

        file.setFileext(parameters.optString("fileext"));
        file.setExtflag(file.changeExt());
        file.setCreated(parameters.optLong("created"));
        // The size is read as a long and clamped before the int cast, so 3,000,000,000 becomes
        // 2,147,483,647 instead of wrapping to a negative number.
        file.setFileSize((int) Math.min(parameters.optLong("filesize"), Integer.MAX_VALUE));
        file.setUname(parameters.optString("uname"));

        file.setShowDetail(parameters.optInt("show_detail"));
        file.setFileCode(parameters.optString("file_code"));
        file.setFts(parameters.optString("fts"));

        // Without a download URL no screen opens, but the reply below is still sent.
        if (!TextUtils.isEmpty(file.getFileDownUrl())) {
            LibraryContentActivity.startFromWeb(host.getActivity(), file);
        }
        if (callback != null)
            callback.callback(null);
    }

    /**
     * "type" is passed as qzId and "id" as appType, with fixed 1 and 0 arguments around them. A
     * null args does nothing.
     */
    public static void showDocLibrary(WebBrowserFragment host, JSONObject args) {
        if (args != null) {
            int qzId = args.optInt("type");
            int appType = args.optInt("id");
            String title = args.optString("title");
            LibraryListActivity.showLibraryInstance(host.getActivity(), 1, qzId, appType, 0, title);
        }
    }

    /**
     * qz_id defaults to the current user's qz id. For from_type 9, only names ending in "pdf" (any
     * case) lead anywhere; other extensions do nothing.
     */
    public static void previewFile(WebBrowserFragment host, JSONObject args) {
        if (args != null) {
            String fids = args.optString("fid");
            int fromType = args.optInt("from_type");
            int qzId = args.optInt("qz_id", UserInfoManager.getInstance().getQzId());
            String fileName = args.optString("filename");
            int needDownload = args.optInt("need_download");      //是否允许下载
            // In this branch the "fid" value is used as a URL: it is validated, downloaded and
            // hashed for the local name.
            if (fromType == 9) {
                String uploadUrl = args.optString("upload_url");
                boolean isFinished = args.optBoolean("isfinished");
                boolean beSign = args.optBoolean("be_sign");
                String fileDir = StorageUtil.getReservedStoragePath(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
                // extIndex is one past the last dot, or 0 when there is no dot. So "report.PDF"
                // gives extName "PDF", and a name without a dot makes the whole name the
                // extension.
                int extIndex = fileName.lastIndexOf(".") + 1;
                if (fileName.length() >= extIndex) {
                    String extName = fileName.substring(extIndex);
                    if ("pdf".equalsIgnoreCase(extName)) {
                        args.optInt("file_type");
                        if (!Util.isAvaliableUrl(fids)) {
                            ToastUtil.showToast(host.getActivity(), host.getActivity().getString(R.string.url_desable));
                            return;
                        }
                        // The local name is the MD5 of the URL followed by the base name. Equal
                        // file names from different URLs therefore don't collide, and the same URL
                        // reuses one cached copy.
                        String realName = MD5Util.encodeByMD5(fids) + new File(fileName).getName();
                        final String filePath = fileDir + File.separator + realName;
                        File pdfFile = new File(filePath);
                        // A cached copy opens directly, with no download and no loading dialog.
                        if (pdfFile.exists()) {
                            openPdfFile(pdfFile, host, fids, fromType, qzId, fileName, needDownload,
                                    extName, uploadUrl, isFinished, beSign);
                        } else {
                            // The dialog is stopped in both onResponse and onError, so it does not
                            // stay up after either outcome of the download.
                            final ProgressDialogUtil progressDialogUtil = new ProgressDialogUtil(host.getActivity());
                            progressDialogUtil.showLoading(host.getActivity().getString(R.string.downloading));
                            // 先把PDF下载到本地再预览
                            com.zhy.http.okhttp.OkHttpUtils.get().url(fids).build().execute(new com.zhy.http.okhttp.callback.FileCallBack(fileDir, realName) {
                                @Override
                                public void onResponse(okhttp3.Call call, File response) {
                                    progressDialogUtil.stopLoading();
                                    openPdfFile(response, host, fids, fromType, qzId, fileName, needDownload,
                                            extName, uploadUrl, isFinished, beSign);
                                }

                                @Override
                                public void inProgress(float progress, long total) {

                                }

                                @Override
                                public void onError(okhttp3.Call call, Exception e) {
                                    progressDialogUtil.stopLoading();
                                    ToastUtil.showShortToast(host.getActivity(), R.string.load_err_pls_reload);
                                }
                            });
                        }
                    }
                }
            } else {
                startLibraryContent(host, fids, fromType, qzId, fileName, needDownload);
            }
        }
    }

    /**
     * Does nothing for an empty fid. It uses the overload without a file name when fileName is
     * empty.
     */
    private static void startLibraryContent(WebBrowserFragment host, String fids, int fromType, int qzId, String fileName, int needDownload) {
        if (!TextUtils.isEmpty(fids)) {
            if (TextUtils.isEmpty(fileName)) {
                LibraryContentActivity.startLibraryContentActivity(host.getActivity(), fids, fromType, qzId, needDownload);
            } else {
                LibraryContentActivity.startLibraryContentActivity(host.getActivity(), fids, fromType, qzId, fileName, needDownload);
            }
        }
    }

    /**
     * Without an upload URL the downloaded file is not used and the regular library viewer opens
     * instead. Otherwise the upload URL is resolved for this qz id, and the preview starts only
     * when that asynchronous result arrives.
     */
    private static void openPdfFile(File pdfFile, WebBrowserFragment host, String fids, int fromType,
                                    int qzId, String fileName, int needDownload, String extName, String uploadUrl,
                                    boolean isFinished, boolean beSign) {
        if (TextUtils.isEmpty(uploadUrl)) {
            startLibraryContent(host, fids, fromType, qzId, fileName, needDownload);
        } else {
            IMInjectManager.getInstance().queryThridAppUrl("" + qzId, uploadUrl, new ICallback() {
                @Override
                public void onResult(Object url) {
                    startPdfPreview((String) url, pdfFile, host, fids, fromType, qzId, fileName, needDownload, extName, isFinished, beSign);
                }
            });
        }
    }

    /**
     * Starts the preview activity by class name with an ACTION_VIEW intent on the local file URI.
     * upload_url carries the resolved URL, not the one from the page.
     */
    private static void startPdfPreview(String url, File pdfFile, WebBrowserFragment host, String fids, int fromType,
                                        int qzId, String fileName, int needDownload, String extName,boolean isFinished, boolean beSign) {
        Uri uri = Uri.fromFile(pdfFile);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setClassName(host.getActivity(), "com.selrivo.youpu.library.pdf.PdfPreviewActivity");
        Bundle bundle = new Bundle();
        bundle.putString("fids", fids);
        bundle.putInt("from_type", fromType);
        bundle.putInt("qz_id", qzId);
        bundle.putString("file_name", fileName);
        bundle.putInt("need_download", needDownload);
        bundle.putString("file_type", extName);
        bundle.putString("upload_url", url);
        bundle.putString("file_path", pdfFile.getPath());
        bundle.putBoolean("isfinished", isFinished);
        bundle.putBoolean("be_sign", beSign);
        intent.putExtras(bundle);
        host.getActivity().startActivity(intent);
    }

    /**
     * "type" is passed as qzId and "id" as appType. "qz_id", defaulting to the current user's qz
     * id, is passed as folderId, and "name" is the path. A null args does nothing.
     */
    public static void uploadDocFile(WebBrowserFragment host, JSONObject args) {
        if (args != null) {
            int qzId = args.optInt("type");
            int appType = args.optInt("id");
            int folderId = args.optInt("qz_id", UserInfoManager.getInstance().getQzId());
            String path = args.optString("name");
            LibraryFileMainActivity.uploadFile(host.getActivity(), qzId, folderId, appType, path);
        }
    }
}
