/*
 * Builds a multipart upload request for one local file and sends it either asynchronously through
 * MAsyncTask or synchronously through NetUtil. Both paths share getRequestModel, which adds the
 * base parameters, the optional gid and boxid, the required listType, and attaches the file under
 * the part name "file". Either way the response becomes a Jmodel whose payload is parsed as
 * FileInfo. The async path hands it to the listener, while the sync path returns it to the caller.
 */
package com.galnovex.chaoke.base.esn.manager;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.http.NetUtil;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.FileInfo;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.http.AbsRequestModel;
import com.galnovex.chaoke.base.esn.vo.http.AttachementModel;
import com.galnovex.chaoke.base.esn.vo.http.CommonDataParser;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;

import java.util.HashMap;
import java.util.Map;

public class FileUpLoadApiManager {
    /**
     * Uploads with no group or box scoping by passing null for gid and boxId, which
     * getRequestModel then leaves out of the parameters.
     */
    public static void asyncUploadFile(String filePath,String listType , MAsyncTask.NewOnTaskListener<Jmodel> listener){
        AsyncUploadFile(filePath, null, null, listType, listener);
    }

    /**
     * 异步执行文件上传功能
     * @param filePath
     * @param gid
     * @param boxId
     * @param listType
     * @param listener
     */
    public static void AsyncUploadFile(String filePath , String gid , String boxId ,String listType, MAsyncTask.NewOnTaskListener<Jmodel> listener){
        // getRequestModel throws IllegalArgumentException before anything is queued, so a missing
        // listType or filePath reaches the caller directly and not through the listener.
        NewRequestModel model = getRequestModel(filePath, gid, boxId, listType);
        MAsyncTask.mutiPost(model,new CommonDataParser(FileInfo.class),listener);
    }

    @NonNull
    private static NewRequestModel getRequestModel(String filePath, String gid, String boxId, String listType) {
        Map<String, String> paras = new HashMap<String, String>();
        // Base pairs go in first, so gid, boxid and listType put afterwards replace any base entry
        // with the same key.
        AbsRequestModel.addBasePairs(paras);
        // A null or empty gid or boxId is left out completely and not sent as a blank value.
        if (!TextUtils.isEmpty(gid)) {
            paras.put("gid", gid);
        }
        if (!TextUtils.isEmpty(boxId)) {
            paras.put("boxid", boxId);
        }
        if (TextUtils.isEmpty(listType)) {
            throw new IllegalArgumentException("no argument listType");
        }
        paras.put("listType", listType);
        NewRequestModel model = new NewRequestModel(null, ESNConstants.InvokeRequestCategory.FILESYS, ESNConstants.RequestInterface.ACTION_UPLOAD_FILE, paras, true, 2);
        // The filePath check runs after the model is built, so on failure the model is thrown
        // away; for example ("", null, null, "doc") throws "no argument filePath".
        if (!TextUtils.isEmpty(filePath)) {
            model.setmAttach(new AttachementModel("file", filePath));
        } else {
            throw new IllegalArgumentException("no argument filePath");
        }
        return model;
    }

    /**
     * 同步执行，执行文件上传功能
     * @param filePath
     * @param listType
     * @return
     */
    public static Jmodel syncUpLoadFile(String filePath, String listType){
        return syncUpLoadFile(filePath, null, null, listType);
    }

    /**
     * Same request as the async path, but the raw result of NetUtil.mutiPost is parsed in place by
     * GsonUtils.getJmodel with FileInfo and returned to the caller.
     */
    public static Jmodel syncUpLoadFile(String filePath , String gid , String boxId ,String listType){
        NewRequestModel model = getRequestModel(filePath, gid, boxId, listType);
        Jmodel jmodel = GsonUtils.getJmodel(NetUtil.mutiPost(model).getResult(), FileInfo.class);
        return jmodel;
    }
}
