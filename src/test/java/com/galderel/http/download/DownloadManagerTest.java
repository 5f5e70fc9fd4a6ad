package com.galderel.http.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galderel.http.download.listener.DownloadCallback;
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
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A download that the server refuses (HTTP 404) ends in onDownloadFailed, not in a file.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private HttpServer server;
    private File downloaded;
    private String failure;
    private static final byte[] PLAN = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/missing", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                ex.sendResponseHeaders(404, -1);
                ex.close();
            }
        });
        server.createContext("/plan", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                ex.sendResponseHeaders(200, PLAN.length);
                ex.getResponseBody().write(PLAN);
                ex.close();
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Starts the download through the manager; its callback keeps the file or the failure. */
    private void start(File file, String tag, String url, DownLoadData data) {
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
                }, null, data);
    }

    /** Runs the main looper until the download has ended, for at most 10 s. */
    private void awaitEnd() throws InterruptedException {
        long until = System.currentTimeMillis() + 10000;
        while (downloaded == null && failure == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void httpErrorIsReportedAsFailure() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/file.bin");
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/missing";
        DownLoadData data = new DownLoadData("file.bin", 1024, 0, url, 0, 0, 1, 0, "doc2");
        start(file, "doc2", url, data);
        awaitEnd();

        assertNull(downloaded);
        assertTrue(failure, failure.startsWith(DownloadStatus.ERROR_HTTP + ":"));
    }

    /** A download started again over the part an earlier one left gives the file once, not appended. */
    @Test
    public void downloadOverAnEarlierPartGivesTheWholeFileOnce() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/plan.bin");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), Arrays.copyOf(PLAN, 6));
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/plan";
        DownLoadData data = new DownLoadData("plan.bin", PLAN.length, 0, url, 0, 0, 1, 0, "doc3");
        start(file, "doc3", url, data);
        awaitEnd();

        assertNull(failure);
        assertArrayEquals(PLAN, Files.readAllBytes(file.toPath()));
    }

    /** A download paused and then resumed while the server is still answering gives the whole file. */
    @Test
    public void downloadPausedThenResumedGivesTheFile() throws Exception {
        final CountDownLatch asked = new CountDownLatch(1);
        final CountDownLatch answer = new CountDownLatch(1);
        server.createContext("/slow", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                asked.countDown();
                try {
                    answer.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                ex.sendResponseHeaders(200, PLAN.length);
                ex.getResponseBody().write(PLAN);
                ex.close();
            }
        });
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/slow.bin");
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/slow";
        DownLoadData data = new DownLoadData("slow.bin", PLAN.length, 0, url, 0, 0, 1, 0, "doc4");
        start(file, "doc4", url, data);
        assertTrue(asked.await(10, TimeUnit.SECONDS));
        DownloadManager manager = DownloadManager.getInstance(RuntimeEnvironment.getApplication());
        manager.pauseTask("doc4", url);
        manager.resumeTask("doc4", url);
        answer.countDown();
        awaitEnd();

        assertNull(failure);
        assertArrayEquals(PLAN, Files.readAllBytes(file.toPath()));
    }
}
