package com.galderel.http.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galderel.http.download.listener.DownloadCallback;
import com.galderel.http.download.listener.DownloadProgressCallback;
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
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Downloads through DownloadManager (as the file screens start them) from a loopback server.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private HttpServer server;
    private final byte[] payload = new byte[50 * 1024];
    private File file;
    private File downloaded;
    private String failure;
    private int lastPercentSeen = -1;
    private long lastTotal;

    @Before
    public void setUp() throws IOException {
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) (i * 31);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file.bin", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                ex.sendResponseHeaders(200, payload.length);
                OutputStream out = ex.getResponseBody();
                out.write(payload);
                out.close();
            }
        });
        server.createContext("/missing", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                ex.sendResponseHeaders(404, -1);
                ex.close();
            }
        });
        server.start();
        file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/file.bin");
        file.delete();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void start(String tag, String url) {
        DownLoadData data = new DownLoadData("file.bin", payload.length, 0, url, 0, 0, 1, 0, tag);
        DownloadManager.getInstance(RuntimeEnvironment.getApplication()).startDownload(0, file, tag, url, null,
                new DownloadCallback() {
                    @Override
                    public void onDownloadSucc(DownloadRunnable task, File f) {
                        downloaded = f;
                    }

                    @Override
                    public void onDownloadFailed(DownloadRunnable task, int errorCode, String errorData) {
                        failure = errorCode + ":" + errorData;
                    }
                }, new DownloadProgressCallback() {
                    @Override
                    public void onProgressUpdate(DownLoadData item, DownloadRunnable task, long done, long total) {
                        lastPercentSeen = (int) (done * 100 / total);
                        lastTotal = total;
                    }
                }, data);
    }

    private void waitForEnd() throws InterruptedException {
        long until = System.currentTimeMillis() + 10000;
        while (downloaded == null && failure == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadsTheFileWithProgress() throws Exception {
        start("doc", url("/file.bin"));
        waitForEnd();

        assertNull(failure);
        assertEquals(file, downloaded);
        assertArrayEquals(payload, Files.readAllBytes(file.toPath()));
        assertEquals(100, lastPercentSeen);
        assertEquals(payload.length, lastTotal);
        assertFalse(DownloadManager.getInstance(RuntimeEnvironment.getApplication()).hasActiveTask("doc", url("/file.bin")));
    }

    @Test
    public void httpErrorIsReportedAsFailure() throws Exception {
        start("doc2", url("/missing"));
        waitForEnd();

        assertNull(downloaded);
        assertTrue(failure, failure.startsWith(DownloadStatus.ERROR_HTTP + ":"));
    }
}
