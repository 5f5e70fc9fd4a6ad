package com.galnovex.chaoke.base.esn.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/**
 * The JS bridge: page messages reach the right handler and answers go back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class WVJBWebViewClientTest {

    private final List<WVJBObject> defaultMessages = new ArrayList<WVJBObject>();
    private final List<WVJBObject> namedMessages = new ArrayList<WVJBObject>();

    private WVJBWebViewClient newClient(WebView webView) {
        WVJBWebViewClient client = new WVJBWebViewClient(webView, new WVJBWebViewClient.WVJBHandler() {
            @Override
            public void request(WVJBObject object) {
                defaultMessages.add(object);
            }
        });
        client.registerHandler("openCreateSpace", new WVJBWebViewClient.WVJBHandler() {
            @Override
            public void request(WVJBObject object) {
                namedMessages.add(object);
            }
        });
        return client;
    }

    @Test
    public void pageMessagesGoToTheirHandlerAndAnswersGoBack() throws Exception {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        WVJBWebViewClient client = newClient(webView);
        client.onPageFinished(webView, "http://localhost/page");

        // evaluateJavascript hands the queue back as a JSON string of the array.
        String queue = "[{\"data\":{\"function\":\"viewUser\"},\"callbackId\":\"cb_1\"},"
                + "{\"handlerName\":\"openCreateSpace\",\"data\":{\"type\":0}}]";
        client.handleQueue(JSONObject.quote(queue));

        assertEquals(1, defaultMessages.size());
        assertEquals(1, namedMessages.size());
        JSONObject data = (JSONObject) defaultMessages.get(0).getObject();
        assertEquals("viewUser", data.getString("function"));
        assertEquals(0, ((JSONObject) namedMessages.get(0).getObject()).getInt("type"));

        defaultMessages.get(0).getCallback().callback("done");
        String script = Shadows.shadowOf(webView).getLastEvaluatedJavascript();
        assertNotNull(script);
        assertTrue(script, script.startsWith("WebViewJavascriptBridge._handleMessageFromObjC("));
        assertTrue(script, script.contains("responseId") && script.contains("cb_1") && script.contains("done"));
    }

    @Test
    public void answersToNativeCallsReachTheirCallbackOnce() throws Exception {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        WVJBWebViewClient client = newClient(webView);
        client.onPageFinished(webView, "http://localhost/page");
        final List<Object> answers = new ArrayList<Object>();
        client.callHandler("bridgeCallback", "{}", new WVJBWebViewClient.WVJBResponseCallback() {
            @Override
            public void callback(Object data) {
                answers.add(data);
            }
        });
        String sent = Shadows.shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(sent, sent.contains("bridgeCallback") && sent.contains("java_cb_1"));

        String answer = "[{\"responseId\":\"java_cb_1\",\"responseData\":\"ok\"}]";
        client.handleQueue(JSONObject.quote(answer));
        client.handleQueue(JSONObject.quote(answer));
        assertEquals(1, answers.size());
        assertEquals("ok", answers.get(0));
    }

    @Test
    public void messagesBeforeThePageLoadsWaitForIt() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        WVJBWebViewClient client = newClient(webView);
        client.send("early");
        String before = Shadows.shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(before == null || !before.contains("early"));

        client.onPageFinished(webView, "http://localhost/page");
        assertTrue(Shadows.shadowOf(webView).getLastEvaluatedJavascript().contains("early"));
    }
}
