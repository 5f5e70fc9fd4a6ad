package com.galnovex.chaoke.base.esn.attachment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebViewClient with a two-way message bridge to the page's JavaScript.
 * <p>
 * The page gets a WebViewJavascriptBridge object (injected when a page finishes loading) with
 * send(data, cb), callHandler(name, data, cb) and registerHandler(name, fn). It queues its
 * messages and loads "wvjbscheme://__WVJB_QUEUE_MESSAGE__"; the subclass's
 * shouldOverrideUrlLoading then calls flushMessageQueue, which fetches the queue as JSON. Each
 * message is {handlerName?, data?, callbackId?} or, for an answer, {responseId, responseData}.
 * Native code answers through the WVJBResponseCallback of a message and calls page handlers with
 * callHandler.
 */
public class WVJBWebViewClient extends WebViewClient {

    private static final String TAG = "WVJBWebViewClient";

    public static final String QUEUE_URL = "wvjbscheme://__WVJB_QUEUE_MESSAGE__";

    /**
     * The page side of the bridge.
     */
    private static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var queue=[],handlers={},callbacks={},uid=1,frame=document.createElement('iframe');"
            + "frame.style.display='none';document.documentElement.appendChild(frame);"
            + "function post(m,cb){if(cb){var id='cb_'+(uid++)+'_'+new Date().getTime();callbacks[id]=cb;m.callbackId=id;}"
            + "queue.push(m);frame.src='" + QUEUE_URL + "';}"
            + "function handle(json){var m=JSON.parse(json),rcb;"
            + "if(m.responseId){rcb=callbacks[m.responseId];if(rcb){rcb(m.responseData);delete callbacks[m.responseId];}return;}"
            + "if(m.callbackId){var cid=m.callbackId;rcb=function(d){post({responseId:cid,responseData:d});};}"
            + "var h=m.handlerName?handlers[m.handlerName]:window.WebViewJavascriptBridge._messageHandler;"
            + "if(h){h(m.data,rcb);}}"
            + "window.WebViewJavascriptBridge={"
            + "init:function(fn){window.WebViewJavascriptBridge._messageHandler=fn;},"
            + "send:function(d,cb){post({data:d},cb);},"
            + "registerHandler:function(n,fn){handlers[n]=fn;},"
            + "callHandler:function(n,d,cb){post({handlerName:n,data:d},cb);},"
            + "_fetchQueue:function(){var s=JSON.stringify(queue);queue=[];return s;},"
            + "_handleMessageFromObjC:function(j){setTimeout(function(){handle(j);},0);}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "document.dispatchEvent(e);})();";

    /**
     * Answers a message of the page (or receives the page's answer to callHandler).
     */
    public interface WVJBResponseCallback {
        void callback(Object data);
    }

    /**
     * Handles a message of the page.
     */
    public interface WVJBHandler {
        void request(WVJBObject object);
    }

    protected final WebView webView;

    private final WVJBHandler messageHandler;

    private final Map<String, WVJBHandler> messageHandlers = new HashMap<String, WVJBHandler>();

    private final Map<String, WVJBResponseCallback> responseCallbacks = new HashMap<String, WVJBResponseCallback>();

    /**
     * Messages sent before the page side exists; delivered when the page has loaded.
     */
    private List<JSONObject> startupMessages = new ArrayList<JSONObject>();

    private long uniqueId;

    private boolean logging;

    public WVJBWebViewClient(WebView webView) {
        this(webView, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public WVJBWebViewClient(WebView webView, WVJBHandler messageHandler) {
        this.webView = webView;
        this.messageHandler = messageHandler;
        webView.getSettings().setJavaScriptEnabled(true);
    }

    public void enableLogging() {
        logging = true;
    }

    public void registerHandler(String handlerName, WVJBHandler handler) {
        if (handlerName != null && handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    public void send(Object data) {
        send(data, null);
    }

    public void send(Object data, WVJBResponseCallback responseCallback) {
        sendData(data, responseCallback, null);
    }

    public void callHandler(String handlerName) {
        callHandler(handlerName, null, null);
    }

    public void callHandler(String handlerName, Object data) {
        callHandler(handlerName, data, null);
    }

    public void callHandler(String handlerName, Object data, WVJBResponseCallback responseCallback) {
        sendData(data, responseCallback, handlerName);
    }

    private void sendData(Object data, WVJBResponseCallback responseCallback, String handlerName) {
        JSONObject message = new JSONObject();
        try {
            if (data != null) {
                message.put("data", data);
            }
            if (responseCallback != null) {
                String callbackId = "java_cb_" + (++uniqueId);
                responseCallbacks.put(callbackId, responseCallback);
                message.put("callbackId", callbackId);
            }
            if (handlerName != null) {
                message.put("handlerName", handlerName);
            }
        } catch (JSONException e) {
            log("sendData", e.toString());
            return;
        }
        queueMessage(message);
    }

    private void queueMessage(JSONObject message) {
        if (startupMessages != null) {
            startupMessages.add(message);
        } else {
            dispatchMessage(message);
        }
    }

    private void dispatchMessage(JSONObject message) {
        log("SEND", message.toString());
        String script = "WebViewJavascriptBridge._handleMessageFromObjC(" + JSONObject.quote(message.toString()) + ");";
        executeJavascript(script, null);
    }

    /**
     * Fetches the page's queued messages and handles each one.
     */
    public void flushMessageQueue() {
        executeJavascript("WebViewJavascriptBridge._fetchQueue();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                handleQueue(value);
            }
        });
    }

    /**
     * value is what evaluateJavascript returns for the queue: a JSON string holding the array.
     */
    void handleQueue(String value) {
        if (value == null || value.length() == 0 || "null".equals(value)) {
            return;
        }
        try {
            Object queue = new JSONTokener(value).nextValue();
            JSONArray messages = queue instanceof JSONArray ? (JSONArray) queue : new JSONArray((String) queue);
            for (int i = 0; i < messages.length(); i++) {
                handleMessage(messages.getJSONObject(i));
            }
        } catch (JSONException e) {
            log("flushMessageQueue", e.toString());
        }
    }

    private void handleMessage(JSONObject message) throws JSONException {
        log("RECEIVE", message.toString());
        if (message.has("responseId")) {
            WVJBResponseCallback callback = responseCallbacks.remove(message.getString("responseId"));
            if (callback != null) {
                callback.callback(message.opt("responseData"));
            }
            return;
        }
        WVJBResponseCallback responseCallback;
        if (message.has("callbackId")) {
            final String callbackId = message.getString("callbackId");
            responseCallback = new WVJBResponseCallback() {
                @Override
                public void callback(Object data) {
                    JSONObject answer = new JSONObject();
                    try {
                        answer.put("responseId", callbackId);
                        answer.put("responseData", data);
                    } catch (JSONException e) {
                        return;
                    }
                    queueMessage(answer);
                }
            };
        } else {
            responseCallback = new WVJBResponseCallback() {
                @Override
                public void callback(Object data) {
                    // the page asked for no answer
                }
            };
        }
        WVJBHandler handler = message.has("handlerName")
                ? messageHandlers.get(message.getString("handlerName")) : messageHandler;
        if (handler == null) {
            log("RECEIVE", "no handler for " + message);
            return;
        }
        handler.request(new WVJBObject(message.opt("data"), responseCallback));
    }

    private void executeJavascript(String script, ValueCallback<String> callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, callback);
        } else {
            webView.loadUrl("javascript:" + script);
        }
    }

    /**
     * Puts the page side of the bridge into the page, then delivers what was sent before.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        executeJavascript(BRIDGE_JS, null);
        if (startupMessages != null) {
            List<JSONObject> pending = startupMessages;
            startupMessages = null;
            for (JSONObject message : pending) {
                dispatchMessage(message);
            }
        }
        super.onPageFinished(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("wvjbscheme")) {
            if (url.indexOf("__WVJB_QUEUE_MESSAGE__") > 0) {
                flushMessageQueue();
            }
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    private void log(String action, String text) {
        if (logging) {
            Log.i(TAG, action + ": " + text);
        }
    }
}
