package com.galnovex.chaoke.base.esn.util;

import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.data.FileModel;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.http.IHttpCallback;
import com.galnovex.chaoke.base.esn.http.LibraryCallBack;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.netlibrary.HttpException;
import com.galnovex.netlibrary.HttpParam;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests of the file library: the one-time codes that open a file's preview or print page, a
 * team's file list, and file details by fid. Replies have the server's
 * {"error_code":"0","data":...} form; an error_code other than "0" is reported as onError.
 */
public class LibraryRequestTool {

    private static final String DOC = ESNUrlConstants.URL_INVOKE_PREFIX + "/rest/doc/";
    static final String URL_PREVIEW_CODE = DOC + "getPreviewCode";
    static final String URL_PRINT_CODE = DOC + "getPrintCode";
    static final String URL_GROUP_FILES = DOC + "getGroupFileList";
    static final String URL_FILES_BY_FIDS = DOC + "getFilesByFids";

    /**
     * Error code of a reply whose error_code was not "0".
     */
    public static final int ERROR_SERVER_REFUSED = -1;

    private static final int PAGE_SIZE = 20;

    /**
     * The preview code for a file of the current space; onSuccess gets the code as its result.
     */
    public static void requestCode(IHttpCallback callback) {
        requestLibraryCode(callback);
    }

    public static void requestLibraryCode(IHttpCallback callback) {
        requestLibraryCode(UserInfoManager.getInstance().getQzId(), callback);
    }

    public static void requestLibraryCode(int qzId, IHttpCallback callback) {
        requestString(URL_PREVIEW_CODE, qzId, callback);
    }

    public static void requestLibraryPrintCode(int qzId, IHttpCallback callback) {
        requestString(URL_PRINT_CODE, qzId, callback);
    }

    private static void requestString(String url, int qzId, final IHttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("qzId", String.valueOf(qzId));
        HttpManager.doGetAsync(new HttpParam(url, params, null), new IHttpCallback() {
            @Override
            public void onSuccess(String result, Object httpTag) {
                Jmodel jmodel;
                try {
                    jmodel = GsonUtils.getJmodel(result, String.class);
                } catch (RuntimeException e) {
                    callback.onError(new HttpException(ERROR_SERVER_REFUSED, e), httpTag);
                    return;
                }
                if ("0".equals(jmodel.getError_code())) {
                    callback.onSuccess((String) jmodel.getData(), httpTag);
                } else {
                    callback.onError(new HttpException(ERROR_SERVER_REFUSED,
                            new IllegalStateException(jmodel.getError_description())), httpTag);
                }
            }

            @Override
            public void onError(HttpException e, Object httpTag) {
                callback.onError(e, httpTag);
            }
        });
    }

    /**
     * One page (from 1) of the files shared in a team; onSuccess gets a List of FileModel.
     */
    public static void requestLibraryList(int page, int groupId, int qzId, final LibraryCallBack callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(PAGE_SIZE));
        params.put("groupId", String.valueOf(groupId));
        params.put("qzId", String.valueOf(qzId));
        request(URL_GROUP_FILES, params, new TypeToken<List<FileModel>>() {
        }.getType(), callback);
    }

    /**
     * File details of the fids (comma separated), keyed by fid.
     */
    public static void getUrlByFids(String fids, LibraryCallBack<Map<String, FileModel>> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("fids", fids);
        request(URL_FILES_BY_FIDS, params, new TypeToken<Map<String, FileModel>>() {
        }.getType(), callback);
    }

    @SuppressWarnings("unchecked")
    private static void request(String url, Map<String, String> params, final java.lang.reflect.Type dataType,
                                final LibraryCallBack callback) {
        HttpManager.doGetAsync(new HttpParam(url, params, null), new IHttpCallback() {
            @Override
            public void onSuccess(String result, Object httpTag) {
                Jmodel jmodel;
                try {
                    jmodel = GsonUtils.getJmodel(result, dataType);
                } catch (RuntimeException e) {
                    callback.onError(new HttpException(ERROR_SERVER_REFUSED, e));
                    return;
                }
                if ("0".equals(jmodel.getError_code())) {
                    callback.onSuccess(jmodel.getData());
                } else {
                    callback.onError(new HttpException(ERROR_SERVER_REFUSED,
                            new IllegalStateException(jmodel.getError_description())));
                }
            }

            @Override
            public void onError(HttpException e, Object httpTag) {
                callback.onError(e);
            }
        });
    }
}
