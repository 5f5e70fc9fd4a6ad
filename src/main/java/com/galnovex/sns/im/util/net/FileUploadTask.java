package com.galnovex.sns.im.util.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galnovex.sns.im.http.Response;
import com.galnovex.sns.im.http.YYHttpClient;
import com.galnovex.sns.im.http.utils.builder.BaseBuilder;
import com.galnovex.sns.im.wallspace.wsconfig.WSSettings;

import java.io.File;
import java.util.Map;

/**
 * Uploads one file of the wall space, synchronously; afterwards getCode() gives the status and
 * getDownLoadPath() the address of the stored file.
 */
public class FileUploadTask {

    private int code;
    private String downLoadPath;

    public boolean upload(File file, String name, String userId, Map<String, Object> params) {
        String base = WSSettings.getInstance().getWallspaceUrl();
        BaseBuilder builder = YYHttpClient.post().url((base == null ? "" : base) + "/file/upload")
                .addFile("file", name, file).addParams("userId", userId);
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getValue() != null) {
                    builder.addParams(e.getKey(), String.valueOf(e.getValue()));
                }
            }
        }
        try {
            Response response = builder.build().execute();
            code = response.getCode();
            if (!response.isSuccessful()) {
                return false;
            }
            downLoadPath = response.getBody();
            try {
                JSONObject json = JSON.parseObject(response.getBody());
                if (json != null && json.containsKey("path")) {
                    downLoadPath = json.getString("path");
                }
            } catch (Exception e) {
                // plain text: the address itself
            }
            return true;
        } catch (Exception e) {
            code = -1;
            return false;
        }
    }

    public int getCode() {
        return code;
    }

    public String getDownLoadPath() {
        return downLoadPath;
    }
}
