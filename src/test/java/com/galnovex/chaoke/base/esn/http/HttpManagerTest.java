package com.galnovex.chaoke.base.esn.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.contants.UrlConsts;
import com.galnovex.netlibrary.HttpParam;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests through HttpManager and the netlibrary against a loopback server that records what it
 * gets and answers with a status and body set by each test.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

    private HttpServer server;
    private volatile int status = 200;
    private volatile String body = "{\"error_code\":\"0\"}";
    private final List<Map<String, String>> received = new ArrayList<>();
    private final List<String> methods = new ArrayList<>();
    private final List<String> agents = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String query = ex.getRequestURI().getRawQuery();
                String form = read(ex.getRequestBody());
                Map<String, String> params = parse(query);
                params.putAll(parse(form));
                params.put("_path", ex.getRequestURI().getPath());
                synchronized (received) {
                    received.add(params);
                    methods.add(ex.getRequestMethod());
                    agents.add(ex.getRequestHeaders().getFirst("User-Agent"));
                }
                byte[] out = body.getBytes("UTF-8");
                ex.sendResponseHeaders(status, out.length);
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        ESNUrlConstants.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void getCarriesTheCommonParamsToTheConfiguredServer() {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", "7");
        Recorder recorder = new Recorder();
        HttpManager.doGet(new HttpParam(UrlConsts.GET_HIS_BASE_MEMBER_INFO, params, "tag-1"),
                HttpManager.RequestPolicy.ONLY_NET, recorder);

        assertEquals("{\"error_code\":\"0\"}", recorder.result.getResult());
        assertEquals("tag-1", recorder.result.getTag());
        assertFalse(recorder.result.isFromCache());
        assertTrue(recorder.started);
        Map<String, String> got = received.get(0);
        assertEquals("GET", methods.get(0));
        assertEquals("/rest/user/getHisBaseMemberInfo", got.get("_path"));
        assertEquals("7", got.get("member_id"));
        assertEquals(ESNConstants.VERCODE, got.get("vercode"));
        assertEquals(ESNUrlConstants.APP_TYPE, got.get("appType"));
        assertEquals("uspace", got.get("agent_id"));
        assertTrue(got.containsKey("access_token"));
        assertTrue(agents.get(0).startsWith("esn_enterprise_develop/"));
    }

    @Test
    public void postSendsTheParamsAsAForm() {
        Map<String, String> params = new HashMap<>();
        params.put("name", "a b&c");
        Recorder recorder = new Recorder();
        HttpManager.doPost(new HttpParam(UrlConsts.URL_SET_DEFAULT_QZ, params, null),
                HttpManager.RequestPolicy.ONLY_NET, recorder);

        assertNotNull(recorder.result);
        assertEquals("POST", methods.get(0));
        assertEquals("a b&c", received.get(0).get("name"));
        assertEquals("uspace", received.get(0).get("agent_id"));
    }

    @Test
    public void serverErrorReachesOnErrorWithItsStatus() {
        status = 500;
        Recorder recorder = new Recorder();
        HttpManager.doGet(new HttpParam(UrlConsts.URL_GET_QZ_LIST, null, "t"),
                HttpManager.RequestPolicy.ONLY_NET, recorder);

        assertNull(recorder.result);
        assertEquals(500, recorder.error.getException().getErrorCode());
        assertEquals("t", recorder.error.getTag());
    }

    @Test
    public void callerMayNotSetAgentId() {
        Map<String, String> params = new HashMap<>();
        params.put("agent_id", "other");
        Recorder recorder = new Recorder();
        HttpManager.doGet(new HttpParam(UrlConsts.URL_GET_QZ_LIST, params, null),
                HttpManager.RequestPolicy.ONLY_NET, recorder);

        assertEquals(2, recorder.error.getException().getErrorCode());
        assertTrue(received.isEmpty());
    }

    @Test
    public void cacheAndNetDeliversTheCachedAnswerFirst() throws InterruptedException {
        Recorder first = new Recorder();
        HttpManager.doGet(new HttpParam(UrlConsts.URL_GET_QZ_LIST, null, null),
                HttpManager.RequestPolicy.NET_AND_SAVE_CACHE, first);
        // The cache file is written on a pool thread: wait until an ONLY_CACHE read finds it.
        Recorder cached = new Recorder();
        for (int i = 0; i < 100 && cached.result == null; i++) {
            Thread.sleep(50);
            HttpManager.doGet(new HttpParam(UrlConsts.URL_GET_QZ_LIST, null, null),
                    HttpManager.RequestPolicy.ONLY_CACHE, cached);
        }
        assertNotNull(cached.result);
        body = "{\"error_code\":\"0\",\"data\":2}";
        Recorder second = new Recorder();
        HttpManager.doGet(new HttpParam(UrlConsts.URL_GET_QZ_LIST, null, null),
                HttpManager.RequestPolicy.CACHE_AND_NET, second);

        assertEquals(2, second.results.size());
        assertTrue(second.results.get(0).isFromCache());
        assertEquals("{\"error_code\":\"0\"}", second.results.get(0).getResult());
        assertEquals(body, second.results.get(1).getResult());
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return bos.toString("UTF-8");
    }

    private static Map<String, String> parse(String s) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static class Recorder implements IHttpNewCallback {
        boolean started;
        HttpResult result;
        final List<HttpResult> results = new ArrayList<>();
        HttpExceptionResult error;

        @Override
        public void onStartRequest() {
            started = true;
        }

        @Override
        public void onSuccess(HttpResult httpResult) {
            result = httpResult;
            results.add(httpResult);
        }

        @Override
        public void onError(HttpExceptionResult httpErrorResult) {
            error = httpErrorResult;
        }
    }
}
