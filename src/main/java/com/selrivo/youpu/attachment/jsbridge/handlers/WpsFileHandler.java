/*
 * Saves file data sent by the web page and opens it with WpsManager. handle reads base64 data,
 * name, byte count and a read-only flag from "parameters", and writes the decoded bytes into the
 * download directory. When WpsManager reports the file ready and the document is not read-only,
 * sendFileResult reads the file back and replies with its name, base64 content and length.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;
import android.util.Base64;

import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.selrivo.youpu.vo.WpsParams;
import com.selrivo.wps.WpsManager;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.util.DownloadUtil;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 把网页传来的文件数据保存到本地并用WPS打开，非只读时回传修改后的文件
 */
public class WpsFileHandler extends JsBridgeHandler {
    public WpsFileHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void handle(WebBrowserFragment host, JSONObject message) {
        JSONObject content = message.optJSONObject("parameters");
        // The page's key is "fileDate" exactly as spelled, and it carries the base64 content.
        final WpsParams params = WpsParams.newInstance()
                .setFileData(content.optString("fileDate"))
                .setFileName(content.optString("fileName"))
                .setFileBytes(content.optString("fileBytes"))
                .setIsReadOnly(content.optString("isReadOnly"));
        final File local = saveWpsFile(params);
        WpsManager.getInstance().openFile(local, params.isReadOnly(), new WpsManager.OpenCallback() {
            @Override
            public void onFileReady(File file) {
                if (file != null && !params.isReadOnly())
                    sendFileResult(file);
            }
        });
    }

    /**
     * The reply's data is a one-element list holding a map with the request's key names.
     * Base64.DEFAULT inserts line breaks into "fileDate". "fileBytes" is the raw byte count as
     * text, so a 1,024-byte file gives "1024".
     */
    public void sendFileResult(File file) {
        final Jmodel result = new Jmodel();
        byte[] content = FileUtil.toByteArray(file);
        String base64 = Base64.encodeToString(content, Base64.DEFAULT);
        Map data = new HashMap();
        data.put("fileName", file.getName());
        data.put("fileDate", base64);
        data.put("fileBytes", String.valueOf(content.length));
        List dataList = new ArrayList();
        dataList.add(data);
        result.setData(dataList);
        if (callback != null)
            callback.callback(GsonUtils.toJson(result));
    }

    /**
     * The name is passed through fileNameInDir before writing, so the file lands inside the
     * download directory.
     */
    private File saveWpsFile(WpsParams params) {
        String fileName = params.getFileName();
        byte[] buffer = Base64.decode(params.getFileData().getBytes(), Base64.DEFAULT);
        String dir = DownloadUtil.getDownloadPath().getPath();
        return FileUtil.writeFile(buffer, dir, fileNameInDir(dir, fileName));
    }

    /**
     * Keeps fileName only when its canonical path stays inside dir, so "sub/a.docx" is kept while
     * "../a.docx" becomes "a.docx". If resolving the path fails, the last segment is used too. A
     * null name returns null.
     */
    private static String fileNameInDir(String dir, String fileName) {
        if (fileName == null) {
            return null;
        }
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir, fileName).getCanonicalPath();
            // The separator is appended so a sibling such as "/dl2" is not taken as being inside
            // "/dl".
            if (target.startsWith(base + File.separator)) {
                return fileName;
            }
        } catch (IOException e) {
            // fall through to the plain file name
        }
        return new File(fileName).getName();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void execute2() {

    }
}
