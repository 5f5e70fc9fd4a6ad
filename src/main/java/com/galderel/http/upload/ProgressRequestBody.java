/*
 * Wraps another request body so every write passes through a counting sink that reports bytes
 * written and the total to a ProgressListener. Content type and length come from the wrapped body
 * unchanged.
 */
package com.galderel.http.upload;

import com.galderel.http.callback.ProgressListener;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {
    private final RequestBody body;

    private final ProgressListener listener;
    private BufferedSink sink;

    public ProgressRequestBody(RequestBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The counting sink is built on the first write only, so later writes reuse it and its
        // running count.
        if (this.sink == null) {
            this.sink = Okio.buffer(wrapSink(sink));
        }
        body.writeTo(this.sink);
        this.sink.flush();
    }

    private Sink wrapSink(Sink sink) {
        return new ForwardingSink(sink) {
            long writtenBytes = 0;
            long totalBytes = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The total is read lazily on the first write; a length of 0 makes it re-read on
                // each write.
                if (totalBytes == 0) {
                    totalBytes = ProgressRequestBody.this.contentLength();
                }
                writtenBytes += byteCount;
                listener.reportProgress(writtenBytes, totalBytes);
            }
        };
    }
}
