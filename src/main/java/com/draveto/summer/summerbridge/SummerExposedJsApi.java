/*
 * Bridges JavaScript running in a WebView to native code: callAsync and callSync are exposed with
 * @JavascriptInterface and forward a function name plus JSON arguments to an AndroidInvoker.
 * callSync routes names containing XUpgrade or YYIM to reflective calls. It tags all other
 * argument objects with the calling frame's window and frame IDs before using call2. The invoker
 * exists only when the constructor receives a UMActivity; otherwise both entry points return an
 * "ERROR - " message string.
 */
package com.draveto.summer.summerbridge;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.AndroidInvoker;
import com.galnovex.uap.um.core.UMActivity;
import com.draveto.summer.core.FrameView;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/** 
* 系统暴露给JS的统一的类
*/
public class SummerExposedJsApi {

    private AndroidInvoker invoker = null;

    private static final String TAG = "SummerExposedJsApi";

    public static final String SYSTEM_WINDOW_ID = "summer_system_window_id";

    public static final String SYSTEM_FRAMEVIEW_ID = "summer_system_frameview_id";

    /**
     * Held weakly so the bridge does not keep the frame view alive; once it is cleared, get()
     * yields null and callSync falls back to the raw arguments.
     */
    private WeakReference<FrameView> mFrameView = null;

    private Context ctx = null;

    public SummerExposedJsApi(Context ctx, FrameView frameView) {
        if (ctx != null && ctx instanceof UMActivity) {
            invoker = new AndroidInvoker((UMActivity)ctx);
        }
        else {
            Log.w(TAG, "ERROR - ctx is not umactivity");
        }
        mFrameView = new WeakReference<FrameView>(frameView);
        this.ctx = ctx;
    }

    @JavascriptInterface
    public String callAsync(String func, String jsonArgs) {
        String result;
        if (invoker == null) {
            String msg = "AndroidInvoker is null, so can't call the " + func;
            Log.w(TAG, msg);
            result = "ERROR - " + msg;
        }
        else {
            result = invoker.call(func, jsonArgs);
        }
        return result;
    }

    @JavascriptInterface
    public String callSync(String func, String jsonArgs) {
        String result;
        if (invoker == null) {
            String msg = "AndroidInvoker is null, so can't call2 the " + func;
            Log.w(TAG, msg);
            result = "ERROR - " + msg;
        }
        else {
            // Substring checks, so a name containing either marker anywhere is routed; XUpgrade is
            // tested first.
            if (func.contains("XUpgrade")) {
                result = pluginInvoke(func, jsonArgs);
            } else if (func.contains("YYIM")) {
                result = YYIMInvoke(func, jsonArgs);
            }else{
                try {
                    JSONObject json_paramer = new JSONObject(jsonArgs);
                    // Any failure here, malformed JSON or a cleared frame view, is caught below
                    // and the original argument string is passed on unchanged.
                    json_paramer.put(SYSTEM_WINDOW_ID, mFrameView.get().getFragment().getWindowId());
                    json_paramer.put(SYSTEM_FRAMEVIEW_ID, mFrameView.get().getFrameID());
                    json_paramer.put("SummerExposedJs", "true");
                    result = invoker.call2(func, json_paramer.toString());
                } catch (Exception e) {
                    result = invoker.call2(func, jsonArgs);
                }
            }
        }
        return result;
    }

    private String YYIMInvoke(String func, String jsonArgs) {
        // Stays empty when any of the listed reflection or JSON errors is caught.
        String result = "";
        try {
            JSONObject arg = new JSONObject(jsonArgs);
            Class<?> clazz = Class.forName("com.galnovex.sns.im.util.CordovaInvokerUtil");
            Method method;
            // The method name is everything after the first five characters, so YYIM.login
            // resolves login on the helper class; it must take a single JSONObject.
            method = clazz.getMethod(func.substring(5), JSONObject.class);
            result = method.invoke(clazz, arg).toString();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return result;
    }

    private String  pluginInvoke(String func, String jsonArgs) {
        // XUpgrade.check splits into [XUpgrade, check], and check is looked up taking a
        // UMEventArgs; jsonArgs is not forwarded. A name without a dot throws on args[1], which is
        // caught and yields an empty string.
        String[] args = func.split("\\.");
        String result = "";
        try {
            Class<?> clazz = Class.forName("com.draveto.summer.plugin.XUpgrade");
            Method m = clazz.getMethod(args[1], UMEventArgs.class);
            // The cast holds because this path runs only when the invoker exists, which requires
            // ctx to be a UMActivity.
            result = m.invoke(clazz, new UMEventArgs((UMActivity) ctx)).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
