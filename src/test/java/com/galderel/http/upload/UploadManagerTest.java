package com.galderel.http.upload;

import static org.junit.Assert.assertNull;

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

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/**
 * An upload that the server answers with HTTP 500 gives no reply (the callers then skip the file).
 */
@RunWith(RobolectricTestRunner.class)
public class UploadManagerTest {

    private HttpServer server;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                InputStream in = ex.getRequestBody();
                while (in.read(new byte[4096]) != -1) {
                    // drain the request
                }
                byte[] reply = "{\"error_code\":\"500\"}".getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(500, reply.length);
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

    @Test
    public void serverErrorGivesNull() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note2.txt");
        Files.write(file.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        DownLoadData data = new DownLoadData(file.getName(), file.length(), 0, file.getPath(), 0, 0, 2, 0, "u1");

        assertNull(UploadManager.getInstance(RuntimeEnvironment.getApplication()).upload(null,
                Collections.singletonMap("qz_id", "5"), "u1", file.getPath(), "text/plain",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/upload", null, null, data));
    }
}
