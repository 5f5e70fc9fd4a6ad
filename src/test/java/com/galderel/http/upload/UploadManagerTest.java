package com.galderel.http.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.galderel.http.callback.ProgressCallback;
import com.galderel.http.download.DownLoadData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/**
 * A multipart upload through UploadManager (as GalleryActivity sends files) to a loopback server.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadManagerTest {

    private HttpServer server;
    private volatile String received;
    private volatile int status = 200;
    private int lastProgress;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                InputStream in = ex.getRequestBody();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    bytes.write(buf, 0, n);
                }
                received = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
                byte[] reply = "{\"error_code\":\"0\",\"data\":{\"fid\":7}}".getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(status, reply.length);
                OutputStream out = ex.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Object upload(File file) {
        DownLoadData data = new DownLoadData(file.getName(), file.length(), 0, file.getPath(), 0, 0, 2, 0, "u1");
        return UploadManager.getInstance(RuntimeEnvironment.getApplication()).upload(null,
                Collections.singletonMap("qz_id", "5"), "u1", file.getPath(), "text/plain",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/upload",
                new ProgressCallback() {
                    @Override
                    public void onProgress(long done, long total, int progress, DownLoadData d) {
                        lastProgress = progress;
                    }
                }, null, data);
    }

    @Test
    public void uploadsFileAndFieldsAndReturnsReply() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
        Files.write(file.toPath(), "hello upload".getBytes(StandardCharsets.UTF_8));

        Object result = upload(file);

        assertEquals("{\"error_code\":\"0\",\"data\":{\"fid\":7}}", result);
        assertTrue(received.contains("name=\"qz_id\""));
        assertTrue(received.contains("name=\"file\"; filename=\"note.txt\""));
        assertTrue(received.contains("hello upload"));
        assertEquals(100, lastProgress);
    }

    @Test
    public void serverErrorGivesNull() throws Exception {
        status = 500;
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note2.txt");
        Files.write(file.toPath(), "x".getBytes(StandardCharsets.UTF_8));

        assertNull(upload(file));
    }
}
