package com.pelmetia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelmetia.module.GroupSelection;
import com.pelmetia.module.UpLoadFileGroup;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageUploaderTest {
    private HttpServer server;
    private final List<String> bodies = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/PhotoApp/appserver/allService", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) {
                try {
                    InputStream in = ex.getRequestBody();
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] b = new byte[4096];
                    int n;
                    while ((n = in.read(b)) > 0) buf.write(b, 0, n);
                    String body = buf.toString("ISO-8859-1");
                    String answer;
                    synchronized (bodies) {
                        bodies.add(body);
                        answer = bodies.size() == 1 ? "{\"result\":\"1\"}" : "{\"result\":\"0\",\"errmsg\":\"图片不清晰\"}";
                    }
                    byte[] out = answer.getBytes("UTF-8");
                    ex.sendResponseHeaders(200, out.length);
                    OutputStream os = ex.getResponseBody();
                    os.write(out);
                    os.close();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void uploadsEachImageOfTheGroupAndReportsTheServerAnswers() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        PreferenceUtils.saveString(ctx, "url", "http://127.0.0.1:" + server.getAddress().getPort() + "/PhotoApp/appserver/allService");
        PreferenceUtils.saveString(ctx, "loginkey", "key-1");
        UpLoadFileGroup group = new UpLoadFileGroup("batch1", ctx);
        group.bindbarcode = "BC001";
        File dir = new File(group.path);
        dir.mkdirs();
        for (int i = 0; i < 2; i++) {
            File f = new File(dir, "p" + i + ".jpg");
            FileOutputStream out = new FileOutputStream(f);
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) i});
            out.close();
            group.files.add(new UpLoadFileGroup.UpLoadFile(f.getAbsolutePath(), i));
        }
        group.imagecount = 2;
        ArrayList<UpLoadFileGroup> groups = new ArrayList<UpLoadFileGroup>();
        groups.add(group);

        final List<String> events = new ArrayList<String>();
        ImageUploader uploader = new ImageUploader(groups, ctx);
        uploader.setListener(new ImageUploader.UploadListener() {
            public void onFileProgress(UpLoadFileGroup.UpLoadFile file, int count) {
                events.add("file " + (file.index + 1) + "/" + count);
            }

            public void onGroupStart(UpLoadFileGroup g) {
                events.add("start " + g.bindbarcode);
            }

            public void onGroupDone(UpLoadFileGroup g, int successCount) {
                events.add("done " + successCount);
            }

            public void onResult(GroupSelection selection) {
                events.add(selection.selected ? "end" : "refused " + selection.label);
            }
        });
        uploader.start();
        for (int i = 0; i < 200 && !events.contains("end"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertEquals("[start BC001, file 1/2, file 2/2, done 1, refused 图片不清晰, end]", events.toString());
        assertEquals(2, bodies.size());
        assertTrue(bodies.get(0).contains("name=\"optype\"\r\nContent-Length: 1\r\n\r\n1\r\n"));
        assertTrue(bodies.get(0).contains("BC001"));
        assertTrue(bodies.get(0).contains("key-1"));
    }
}
