package com.galnovex.chaoke.base.esn.vo.http;

import java.io.File;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;

/**
 * A file sent with a multipart request under the given form key.
 */
public class AttachementModel {

    private final String mKey;
    private final String mFilePath;

    public AttachementModel(String key, String filePath) {
        mKey = key;
        mFilePath = filePath;
    }

    public String getmKey() {
        return mKey;
    }

    public String getmFilePath() {
        return mFilePath;
    }

    public ContentBody getmContentBody() {
        return new FileBody(new File(mFilePath));
    }
}
