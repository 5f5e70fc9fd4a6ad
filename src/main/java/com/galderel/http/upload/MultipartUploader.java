/*
 * Uploads one file as a multipart form POST: each body parameter becomes a text field, the file
 * becomes a part named file, and the whole body is wrapped in ProgressRequestBody so the listener
 * sees bytes as they are sent. The call is tagged from the request tag and the file path hash so
 * cancel can find it. Success returns the response body as a string; a failed or null response
 * becomes an IOException.
 */
package com.galderel.http.upload;

import android.text.TextUtils;

import com.galderel.http.HttpExecutor;
import com.galderel.http.request.UploadRequest;
import com.galderel.http.callback.ProgressListener;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

public class MultipartUploader extends Uploader {
    @Override
    public String upload(UploadRequest request, ProgressListener progressListener) throws IOException {
        File file = new File(request.getFilePath());
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);

        Map<String, String> bodyParams = request.getBodyParams();
        // A null or empty parameter map adds no fields.
        if (bodyParams != null && !bodyParams.isEmpty()) {
            Set<Map.Entry<String, String>> entrySet = bodyParams.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }

        String contentType = request.getContentType();
        // A missing content type becomes an empty string, used for both the file part's media type
        // and the request Content-Type header.
        if (TextUtils.isEmpty(contentType)) {
            contentType = "";
        }
        builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"file\"; filename=\""
                        + file.getName() + "\""),
                RequestBody.create(MediaType.parse(contentType), file));

        RequestBody requestBody = builder.build();
        ProgressRequestBody body = new ProgressRequestBody(requestBody, progressListener);

        com.squareup.okhttp.Response response = HttpExecutor.execute(new Request.Builder().tag(buildTag(request))
                .url(request.getUrl()).header("Content-Type", contentType).post(body).build());
        // A null response is treated as a cancelled call.
        if (response == null) {
            throw new IOException("Cancelled");
        }
        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException(response.toString());
        }
        return response.body().string();
    }

    @Override
    public void cancel(UploadRequest request) {
        HttpExecutor.cancel(buildTag(request));
    }

    private String buildTag(UploadRequest request) {
        // Matches the tag used in upload, so cancel targets the same call.
        return request.getTag() + request.getFilePath().hashCode();
    }
}
