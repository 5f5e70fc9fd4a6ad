/*
 * Loads component descriptions from the www/yuc_config.json asset, indexes them by their name
 * field, and dispatches YUCMessage actions to component objects created by reflection. newInstance
 * builds the single instance on first use and fills componentsMap from the parsed array. call then
 * finds the entry for the message's component name, reuses a cached instance for the message's
 * component id or creates one from the android-class entry, and invokes open, close or doTask. run
 * does the same call on a pooled thread. All lookup state is static and shared by every caller.
 */
package com.draveto.summer.yuc;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.draveto.summer.util.ToastUtils;
import com.draveto.summer.yuc.threadpool.ThreadPoolHelp;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * YUCApplication 负责查找，缓存组件
 */

public class YUCApplication {

    private final static String TAG = "YUCApplication";
    //配置文件路径
    private final static String YUCApplicationConfigFile = "www/yuc_config.json";
    //缓存配置文件对应的JSON
    private static JSONArray dataConfig = null;

    /**
     * Filled only inside synchronized newInstance when the singleton is first built; a later entry
     * with the same name replaces an earlier one, and an entry without a name is stored under the
     * empty string.
     */
    private static HashMap<String, JSONObject> componentsMap = new HashMap<String, JSONObject>();
    //单例变量
    private static YUCApplication current;

    /**
     * Replaced on every newInstance call, so toasts from call use the context of the latest
     * caller.
     */
    private static Context mcontext;

    /**
     * Synchronized because run executes call on pool threads; soft references let the garbage
     * collector reclaim idle components, after which a new instance is created under a new id.
     */
    private static Map<String, SoftReference<YUCComponentInterface>> componentCache = Collections.synchronizedMap(new HashMap<String, SoftReference<YUCComponentInterface>>());

    //构造函数
    private YUCApplication() {
    }

    /**
     * 取得YUCApplication的新实例
     * @param context
     * @return
     */
    synchronized public static YUCApplication newInstance(Context context) {
        mcontext =context;
        if (current == null) {

            // If loading fails, getYucApplication returns null, current stays null, and the next
            // call tries again.
            current = getYucApplication(context);
            return current;
        } else {
            return current;
        }
    }

    @Nullable
    private static YUCApplication getYucApplication(Context context) {
        // getConfig is false only when loading throws, such as for a missing asset; an unparsable
        // file yields an empty array, so this branch still creates an instance with no components.
        if (getConfig(context)) {
            if (dataConfig != null && dataConfig.length() > 0) {
                for (int i = 0; i < dataConfig.length(); i++) {
                    JSONObject componer_info = dataConfig.optJSONObject(i);
                    if (componer_info != null) {
                        componentsMap.put(componer_info.optString("name"),
                                componer_info);
                    }
                }
            }
            return new YUCApplication();
        } else {
            Log.w(YUCApplication.TAG, "配置文件 ："+"（" + YUCApplicationConfigFile + "）解析出错,请查看文件是否存在或格式是否正确");
            ToastUtils.showShort(context,"配置文件 ："+"（" + YUCApplicationConfigFile + "）解析出错,请查看文件是否存在或格式是否正确");
        }
        return null;
    }

    /**
     *加载配置文件
     * @param context
     * @return
     */
    private static boolean getConfig(Context context) {
        boolean has_config = false;
        try {

            // Once set, dataConfig is reused and the file is not read again.
            if (dataConfig == null) {
                dataConfig = YUCUtil.loadConfigure(
                        context, YUCApplicationConfigFile);
                if (dataConfig != null) {
                    has_config = true;
                } else {
                    has_config = false;
                }
            } else {
                has_config = true;
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return has_config;
    }

    /**
     * 执行component的异步方法
     * @param message
     */
    public void run(final YUCMessage message) {

        ThreadPoolHelp.Builder.cached().builder().execute(new Runnable() {
            public void run() {
                call(message);
            }
        });
    }

    /**
     * 根据message生成Component并执行相应的操作（open/close/doTask）
     * @param message
     * @return 返回call的错误信息。
     */
    public Object call(final YUCMessage message) {
        // Return values: null after a successful dispatch, a String after a reflection failure,
        // and Integer -1 for a null message, an unknown component name, or an action other than
        // open, close or doTask.
        if (message == null) {
            return -1;
        }
        final String component_name = message.getComponentName();
        final String component_action = message.getAction();


        if (componentsMap.containsKey(component_name)) {
            JSONObject component_info = componentsMap.get(component_name);
            //获取对应android组件的类路径，用于反射
            String component_android_classDesc = component_info
                    .optString("android-class");
            try {
                YUCComponentInterface c_component = null;
                try {
                    c_component = getComponentInterface(component_name,
                            message.getComponentId(), component_android_classDesc, message);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    ToastUtils.showShort(mcontext,"未找到 ："+"(" + component_name + "）组件对应的："+"（" + component_android_classDesc + ")文件，请检查配置文件");
                    return "未找到给组件" + component_android_classDesc;
                }

                // Actions are compared case-sensitively; an unmatched action still creates and
                // caches the component before falling through to -1.
                if ("open".equals(component_action)) {
                    c_component.open(message);
                    return null;
                } else if ("close".equals(component_action)) {
                    c_component.close(message);
                    return null;
                } else if ("doTask".equals(component_action)) {
                    c_component.doTask(message);
                    return null;
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
                ToastUtils.showShort(mcontext,"组件读取失败");
                return "组件读取失败";
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                ToastUtils.showShort(mcontext,"组件读取失败");
                return "组件读取失败";
            }

        }
        return -1;
    }

    private YUCComponentInterface getComponentInterface(
            String componentName, String componentId,
            String classDesc, YUCMessage message)
            throws InstantiationException, IllegalAccessException,
            ClassNotFoundException {
        YUCComponentInterface c_component = null;
        // A non-empty id whose soft reference is still alive returns the existing object, and the
        // message's callback is then left unwrapped.
        if (!TextUtils.isEmpty(componentId)) {
            if (componentCache.get(componentId) != null && componentCache.get(componentId).get() != null) {
                c_component = componentCache.get(componentId).get();
            }
        }
        if (c_component == null) {
            // For a component named "camera" the id is "camera" followed by a random UUID; on a
            // collision the retry uses a bare UUID without the name.
            String new_component_id = componentName + UUID.randomUUID().toString();
            while (componentCache.containsKey(new_component_id)) {
                new_component_id = UUID.randomUUID().toString();
            }
            // The wrapper reports the new id to the original callback whatever id the component
            // passes.
            message.setCallBack(new YUCMessageSimpleCallBack(new_component_id, message.getCallBack()) {
            });
            // The class needs an accessible no-argument constructor; a class that does not
            // implement YUCComponentInterface throws ClassCastException, which call does not
            // catch.
            c_component = (YUCComponentInterface) Class
                    .forName(classDesc).newInstance();
            c_component.setComponentId(new_component_id);
            SoftReference<YUCComponentInterface> componentRef = new SoftReference<YUCComponentInterface>(c_component);
            if (c_component != null) {
                componentCache.put(new_component_id, componentRef);
            }
            c_component = componentRef.get();
        }
        return c_component;
    }

    /**
     * Forwards both callbacks with the stored comId in place of the componentId argument; the
     * wrapped callback must be non-null when either fires.
     */
    private static class YUCMessageSimpleCallBack implements YUCMessageCallBack {
        private YUCMessageCallBack callBack = null;
        private String comId = "";

        public YUCMessageSimpleCallBack(String comId, YUCMessageCallBack callBack) {
            this.callBack = callBack;
            this.comId = comId;
        }

        public String onSuccess(String componentId, String params) {
            return this.callBack.onSuccess(comId, params);
        }

        public String onError(String componentId, int errorType, String errMsg) {
            return this.callBack.onError(comId, errorType, errMsg);
        }
    }
}
