/*
 * Base for uploaders, which send an UploadRequest while reporting progress, return a String
 * result, and can cancel a request.
 */
package com.galderel.http.upload;

import com.galderel.http.request.UploadRequest;
import com.galderel.http.callback.ProgressListener;

import java.io.IOException;

public abstract class Uploader {

    public abstract String upload(UploadRequest request, ProgressListener progressListener) throws IOException;

    public abstract void cancel(UploadRequest request);
}
