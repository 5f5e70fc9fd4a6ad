package com.lorrivo.facelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.util.Base64;

import com.lorrivo.facelogin.callback.LoginCallback;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class FaceLoginManagerTest {
    private HttpServer server;
    private KeyPair keys;
    private final List<String> calls = new ArrayList<String>();

    private static String read(HttpExchange ex) throws Exception {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) buf.write(b, 0, n);
        return buf.toString("UTF-8");
    }

    private static void reply(HttpExchange ex, String json) throws Exception {
        byte[] out = json.getBytes("UTF-8");
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    @Before
    public void setUp() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        keys = g.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/face/token", new HttpHandler() {
            public void handle(HttpExchange ex) {
                try {
                    String body = read(ex);
                    String auth = URLDecoder.decode(body.substring(body.indexOf('=') + 1), "UTF-8");
                    Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    c.init(Cipher.DECRYPT_MODE, keys.getPrivate());
                    String text = new String(c.doFinal(java.util.Base64.getDecoder().decode(auth)), "UTF-8");
                    calls.add("token " + text.substring(0, text.lastIndexOf(';')));
                    reply(ex, "{\"accesstoken\":\"fresh\"}");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        server.createContext("/face/status", new HttpHandler() {
            public void handle(HttpExchange ex) {
                try {
                    JSONObject body = new JSONObject(read(ex));
                    String token = ex.getRequestHeaders().getFirst("accesstoken");
                    calls.add("status " + body.getString("uid") + " " + token);
                    reply(ex, "fresh".equals(token) ? "{\"status\":1,\"data\":{\"status\":1}}" : "{\"statusCode\":401}");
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
    public void expiredStoredTokenIsDroppedAndANewOneFetched() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences(FaceConfig.prefsName, Context.MODE_PRIVATE).edit().putString("u1_t1_s1", "old").commit();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", "u1");
        map.put("tenantId", "t1");
        map.put("sysId", "s1");
        map.put("base_url", "http://127.0.0.1:" + server.getAddress().getPort());
        map.put("pub_key", Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        final JSONObject[] result = new JSONObject[1];
        new FaceLoginManager().login(ctx, map, new LoginCallback() {
            public void onSuccess(JSONObject json) {
                result[0] = json;
            }

            public void onError(String message) {
                throw new AssertionError(message);
            }
        });
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(result[0]);
        assertEquals(1, result[0].getJSONObject("data").getInt("status"));
        assertEquals("[status u1 old, token u1;t1;s1, status u1 fresh]", calls.toString());
        assertEquals("fresh", ctx.getSharedPreferences(FaceConfig.prefsName, Context.MODE_PRIVATE).getString("u1_t1_s1", ""));
    }
}
