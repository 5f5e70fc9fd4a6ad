package com.pelmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.pelmetia.ui.PhotoSelectorActivity;
import com.pelmetia.ui.StartSDKCallBack;
import com.pelmetia.util.PreferenceUtils;
import com.pelmetia.util.StorageUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoSDkApiTest {
    private HttpServer server;
    private String request;
    private String reply = "{\"result\":\"1\",\"barcode\":\"BC9\",\"images\":\"[]\","
            + "\"loginaccount\":\"acc\",\"loginkey\":\"k9\"}";

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/PhotoApp/appserver/allService", new HttpHandler() {
            public void handle(HttpExchange ex) {
                try {
                    InputStream in = ex.getRequestBody();
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] b = new byte[4096];
                    int n;
                    while ((n = in.read(b)) > 0) buf.write(b, 0, n);
                    request = URLDecoder.decode(buf.toString("UTF-8"), "UTF-8");
                    byte[] out = reply.getBytes("UTF-8");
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

    /** One test: the SDK is a process-wide singleton that keeps the context of its first init. */
    @Test
    public void reportsMissingParametersThenStartsWithTheServerAndOpensThePhotoSelector() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final String[] errors = new String[2];
        PhotoSDkApi.init(app).startTakePhoto(null, new StartSDKCallBack() {
            public void startResult(String s) {
                errors[0] = s;
            }
        });
        PhotoSDkApi.init(app).deleteTepFile(new org.json.JSONObject(), new com.pelmetia.ui.DeleteOptCallBack() {
            public void deleteCallBack(String s) {
                errors[1] = s;
            }
        });
        assertEquals("启动参数不能为空", errors[0]);
        assertEquals("未连接服务器，地址为空", errors[1]);

        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/PhotoApp/appserver/allService";
        JSONObject params = new JSONObject().put("serverurl", url).put("param", new JSONObject().put("fordername", "f1"));
        final String[] result = new String[1];
        PhotoSDkApi.init(app).startTakePhotoserverurl(params, new StartSDKCallBack() {
            public void startResult(String s) {
                result[0] = s;
            }
        });
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(request.contains("optype=5"));
        assertTrue(result[0].contains("BC9"));
        assertEquals(url, PreferenceUtils.getString3(app, "url", ""));
        assertEquals("k9", PreferenceUtils.getString3(app, "loginkey", ""));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoSelectorActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("BC9", started.getStringExtra("fordername"));
        assertTrue(started.getBooleanExtra("result", false));

        // a delete without a barcode that the server confirms leaves the stored photo folders alone
        final String[] deleted = new String[1];
        PhotoSDkApi.init(app).deleteTepFile(new JSONObject(), new com.pelmetia.ui.DeleteOptCallBack() {
            public void deleteCallBack(String s) {
                deleted[0] = s;
            }
        });
        for (int i = 0; i < 200 && deleted[0] == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(request.contains("optype=6"));
        assertTrue(new File(StorageUtils.getAppDir(app), "BC9").isDirectory());

        // a second start with images queues only its own images, not those of the start before
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        String[] images = {"http://127.0.0.1:1/a.jpg", "http://127.0.0.1:1/b.jpg"};
        for (String image : images) {
            reply = new JSONObject().put("result", "1").put("barcode", "BC9")
                    .put("images", new JSONArray().put(new JSONObject().put("imageurl", image))).toString();
            final String[] answer = new String[1];
            PhotoSDkApi.init(app).startTakePhoto(new JSONObject(), new StartSDKCallBack() {
                public void startResult(String s) {
                    answer[0] = s;
                }
            });
            for (int i = 0; i < 200 && answer[0] == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
        }
        assertEquals(Arrays.asList(images[1]), PhotoSDkApi.Inages);
    }
}
