/*
 * Turns named actions sent from page JavaScript into native window and frame operations. It opens,
 * shows and closes windows; it adds, removes, restyles and switches web frames inside the current
 * fragment; it drives pull-to-refresh headers and footers; and it injects script into a chosen
 * frame. execute dispatches on the action string, and most handlers post a runnable to the UI
 * thread. Those runnables build a YYScrollView, register it with a fragment, and answer the
 * CallbackContext once the page finishes loading or an animation ends. Window opening shares the
 * static SummerWindowManager.isLoading flag: openWin and closeWin set it, the two close actions
 * clear it just before calling closeWin, and while it is set further open requests are dropped.
 * One progress dialog is kept per plugin instance and reused by every frame creation.
 */
package com.draveto.summer.plugin;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galnovex.uap.um.animation.AnimatorFactory;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.draveto.summer.animation.UMAnimation;
import com.draveto.summer.control.molibar.model.NavItem;
import com.draveto.summer.control.molibar.model.Navigation;
import com.draveto.summer.control.scrollgroupview.CreateGroupFrameRunner;
import com.draveto.summer.control.scrollgroupview.YYScrollViewGroup;
import com.draveto.summer.control.scrollview.SystemWebViewBase;
import com.draveto.summer.control.scrollview.YYPagerView;
import com.draveto.summer.control.scrollview.YYScrollView;
import com.draveto.summer.cordovaex.SummerPlugin;
import com.draveto.summer.core.FrameView;
import com.draveto.summer.core.UIContainerListener;
import com.draveto.summer.core2.SummerMoliFragment;
import com.draveto.summer.core2.SummerTopBarFragment;
import com.draveto.summer.core2.SuperSummerActivity;
import com.draveto.summer.core2.SuperSummerFragment;
import com.draveto.summer.manager.SummerWindowManager;
import com.draveto.summer.resource.SummerRes;
import com.draveto.summer.util.AnimationEndCallback;
import com.draveto.summer.util.LoadingProgressDialog;
import com.draveto.summer.util.SummerHelper;
import com.draveto.summer.util.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.yokeyword.fragmentation.Fragmentation;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cordova, webView, getFragment(), getActivity() and runOnUiThread members used throughout are
 * inherited, because none of them is declared in this class.
 */
public class FrameManager extends SummerPlugin {

    /**
     * Frame id that execScript and loadScript fall back to when no frame was found under the given
     * id and the script is not empty.
     */
    public static final String ID_ROOT = "root";
    public static final String PAGE_PARAM = "pageParam";//页面参数
    /**
     * Action names that execute compares against the incoming action string; the refresh actions
     * are matched with string literals instead of these constants.
     */
    private static final String METHOD_OPEN_FRAME = "openFrame";
    private static final String METHOD_CLOSE_FRAME = "closeFrame";
    private static final String METHOD_SET_FRAME_ATTR = "setFrameAttr";
    private static final String METHOD_WIN_PARAM = "winParam";
    private static final String METHOD_FRAME_PARAM = "frameParam";
    private static final String ATTRIBUTE_ID = "id";
    private static final String ATTRIBUTE_FRAME_ID = "frameId";
    /**
     * Log tag, used when a created frame becomes visible.
     */
    private static final String TAG = FrameManager.class.getName();
    private static final String METHOD_CLOSE_WINDOW = "closeWin";

    private static final String METHOD_OPEN_WINDOW = "openWin";
    private static final String METHOD_OPEN_WINDOW2 = "openWindow";
    private static final String METHOD_SHOW_WINDOW = "showWin";
    private static final String METHOD_CREATE_WINDOW = "createWin";
    private static final String METHOD_SEND_HONOR = "sendHonor";
    private static final String ATTRIBUTE_ANIMATION = "animation";


    private static final String METHOD_SET_NATIVE_DATA = "setNativeData";
    private static final String METHOD_OPEN_GROUPFRAME = "openFrameGroup";
    private static final String METHOD_CLOSE_GROUPFRAME = "closeFrameGroup";
    private static final String METHOD_SET_FRAMEGROUP_INDEX = "setFrameGroupAttr";


    private static final String GET_OPENWIN_TIME = "getOpenWinTime";

    private static final String METHOD_SET_REFRESH_HEADER_INFO = "setRefreshHeaderInfo";
    private static final String METHOD_REFRESH_HEADER_LOAD_DONE = "refreshHeaderLoadDone";
    private static final String METHOD_REFRESH_FOOTER_LOAD_DONE = "refreshFooterLoadDone";
    private static final String METHOD_SET_REFRESH_FOOTER_INFO = "setRefreshFooterInfo";
    private static final String METHOD_REFRESH_HEADER_LOAD_BENGIN = "refreshHeaderBegin";
    private static final String METHOD_REFRESH_FOOTER_LOAD_BENGIN = "refreshFooterBegin";

    private static final String SETTEXT2ACTIONTEXT = "setText2ActionText";


    /**
     * Returned to getPluginVersion callers inside a JSON object as {"result": "3"}.
     */
    public static final String PLUGIN_VERSION = "3";
    private static final String METHOD_GET_PLUGIN_VERSION = "getPluginVersion";

    private static final String SETWINATTR = "setWinAttr";
    private static final String SET_TABBAR_ITEM_BADGE = "setTabbarItemBadge";
    private static final String REMOVE_START_PAGE = "removeStartPage";
    private static final String METHOD_EXEC_SCRIPT = "execScript";

    private static final String CLOSE_TO_WIN = "closeToWin";


    /**
     * Created lazily by showProgressDialog and reused afterwards; the page-finish listeners close
     * it through removeProgressDialog.
     */
    private LoadingProgressDialog progressDialog;
    private static JSONObject jsonPageParam = null;

    /**
     * Returns true for every recognised action, including ones that do nothing, and false
     * otherwise so Cordova reports the action as unknown. The handlers answer callbackContext
     * themselves, often later from the UI thread.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean ret = true;
        if (METHOD_OPEN_FRAME.equals(action)) {
            openFrame(args.getJSONObject(0), callbackContext);
        } else if (METHOD_CLOSE_FRAME.equals(action)) {
            closeFrame(args.getString(0), callbackContext);
        } else if (METHOD_SET_FRAME_ATTR.equals(action)) {
            setFrameAttr(args.getJSONObject(0), callbackContext);
        } else if (SETWINATTR.equals(action)) {
            setWinAttr(args.getJSONObject(0), callbackContext);
        } else if (METHOD_OPEN_WINDOW.equals(action) || METHOD_OPEN_WINDOW2.equals(action)) {
            // While an earlier window open is still in progress, openWin and openWindow requests
            // are dropped and no callback result is sent.
            if (!SummerWindowManager.isLoading) {
                openWin(args.getJSONObject(0), callbackContext);
            }
        } else if (METHOD_CLOSE_WINDOW.equals(action)) {
            // Cleared before closeWin runs, so a later open is no longer blocked by an earlier
            // one.
            SummerWindowManager.isLoading = false;
            JSONObject param;
            // A missing or non-object first argument shows the exception message as a toast and
            // still counts as handled; no callback result is sent.
            try {
                param = args.getJSONObject(0);
            } catch (JSONException ex) {
                Toast.makeText(getActivity(), ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                return true;
            }
            closeWin(callbackContext, param);
        } else if (METHOD_WIN_PARAM.equals(action) || METHOD_FRAME_PARAM.equals(action)) {//newwindow中的pageParam
            winParam(callbackContext);
        } else if ("setRefreshHeaderInfo".equals(action)) {
            // The third argument picks the target: 1 configures the pull-down header and 2 the
            // pull-up footer, for both the info and the load-done actions.
            setRefreshHeader(args.getJSONObject(0), callbackContext, 1);
        } else if ("refreshHeaderBegin".equals(action)) {
            refreshHeaderBegin(callbackContext);
        } else if ("refreshFooterBegin".equals(action)) {
            refreshFooterBegin(callbackContext);
        } else if ("refreshHeaderLoadDone".equals(action)) {
            refreshDone(callbackContext, 1);
        } else if ("setRefreshFooterInfo".equals(action)) {
            setRefreshHeader(args.getJSONObject(0), callbackContext, 2);
        } else if ("refreshFooterLoadDone".equals(action)) {
            refreshDone(callbackContext, 2);
        } else if (METHOD_EXEC_SCRIPT.equals(action)) {
            execScript(args.getJSONObject(0), callbackContext);
        } else if (METHOD_OPEN_GROUPFRAME.equals(action)) {
            openFrameGroup(args.getJSONObject(0), callbackContext);

        } else if (METHOD_CLOSE_GROUPFRAME.equals(action)) {
            closeFrameGroup(args.getString(0), callbackContext);

        } else if (METHOD_SET_FRAMEGROUP_INDEX.equals(action)) {
            setFrameGroupAttr(args.getJSONObject(0), callbackContext);

        } else if (CLOSE_TO_WIN.equals(action)) {
            SummerWindowManager.isLoading = false;
            JSONObject param;
            try {
                param = args.getJSONObject(0);
            } catch (JSONException ex) {
                Toast.makeText(getActivity(), ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                return true;
            }
            closeWin(callbackContext, param);
        } else if (METHOD_CREATE_WINDOW.equals(action)) {
            JSONObject param = args.getJSONObject(0);
            // createWin is openWin with "create": true written into the caller's argument object
            // before it is passed on.
            param.put("create", true);
            openWin(param, callbackContext);
        } else if (METHOD_SHOW_WINDOW.equals(action)) {
            JSONObject param = args.getJSONObject(0);
            showWin(param, callbackContext);
        } else if (METHOD_SEND_HONOR.equals(action)) {
            JSONObject param = args.getJSONObject(0);
            // sendHonor and setNativeData both hand their object to SummerWindowManager.setResult.
            SummerWindowManager.setResult(cordova.getActivity(), param, callbackContext);
        } else if (GET_OPENWIN_TIME.equals(action)) {
            SummerWindowManager.getOpenWinTime(cordova.getActivity(), callbackContext);
        } else if (SETTEXT2ACTIONTEXT.equals(action)) {
            // accepted without any action
        } else if (METHOD_SET_NATIVE_DATA.equals(action)) {
            JSONObject param = args.getJSONObject(0);
            SummerWindowManager.setResult(cordova.getActivity(), param, callbackContext);
        } else if (REMOVE_START_PAGE.equals(action)) {
            SummerWindowManager.removeStartPage(cordova.getActivity());
        } else if (METHOD_GET_PLUGIN_VERSION.equals(action)) {
            // The put can only fail on a null key or non-finite number, neither of which applies
            // here, so the catch only logs.
            JSONObject data = new JSONObject();
            try {
                data.put("result", PLUGIN_VERSION);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, data));
        } else if (SET_TABBAR_ITEM_BADGE.equals(action)) {
            JSONObject param = args.getJSONObject(0);
            setTabbarItemBadge(param, callbackContext);
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Applies top-bar changes to the current window from up to three optional keys: "actionBar",
     * "title" and "nav". No callback result is sent for any of them.
     */
    private void setWinAttr(JSONObject args, CallbackContext callbackContext) {
        JSONObject actionbar = args.optJSONObject("actionBar");
        if (actionbar != null) {
            SummerWindowManager.setText2ActionText(cordova.getActivity(), actionbar);
        }

        String title = args.optString("title");
        // The title is applied only when it is non-empty and the current fragment is a
        // SummerTopBarFragment; otherwise it is ignored.
        if (!TextUtils.isEmpty(title)) {
            if (getFragment() instanceof SummerTopBarFragment) {
                ((SummerTopBarFragment) getFragment()).setTitle(title);
            }

        }
        JSONObject nav = args.optJSONObject("nav");
        // Built even when "nav" is absent, but applied only inside the nav branch below.
        final Navigation nav1 = new Navigation();
        if (nav != null) {
            try {
                nav1.setText(nav.optString("text"));
                nav1.setTextColor(nav.optString("textColor"));
                nav1.setLineColor(nav.optString("lineColor"));
                nav1.setBackgroundColor(nav.optString("backgroundColor"));
                nav1.setBackgroundImage(nav.optString("backgroundImage"));
                nav1.setType(nav.optString("type"));


                // getJSONArray throws when "items" is missing or not an array. The catch then
                // skips setNavItems, but the text and colour fields set above are still applied to
                // the bar.
                JSONArray afsd = nav.getJSONArray("items");
                List<NavItem> navItems = new ArrayList<>();
                if (afsd != null) {
                    for (int i = 0; i < afsd.length(); i++) {
                        JSONObject jo = afsd.getJSONObject(i);
                        NavItem ni = new NavItem();

                        ni.setType(jo.optString("type"));
                        ni.setColor(jo.optString("color"));
                        ni.setIcon(jo.optString("icon"));
                        ni.setText(jo.optString("text"));
                        ni.setPull(jo.optString("pull"));
                        ni.setOnclick(jo.optString("onclick"));
                        ni.setEventType(jo.optString("eventType"));
                        // Each item takes the bar's background colour rather than a colour of its
                        // own.
                        ni.setBackgroundColor(nav1.getBackgroundColor());
                        navItems.add(ni);
                    }
                }
                nav1.setNavItems(navItems);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Pushed to the top bar only when the current fragment is a SummerTopBarFragment.
            if (getFragment() instanceof SummerTopBarFragment) {
                ((SummerTopBarFragment) getFragment()).setTopUi(nav1);
            }

        }
    }


    /**
     * Converts the string fields "index" and "badgeValue" into a tab position and a badge text. A
     * badge that is zero, negative or unparsable is sent as "" so it is cleared.
     */
    private void setTabbarItemBadge(JSONObject param, CallbackContext callbackContext) {
        String badgeValue = param.optString("badgeValue");
        String index = param.optString("index");
        int badge = 0;
        int position = 0;
        try {
            // Examples: index "-2" gives position 0; index "3" with badgeValue "5" keeps "5";
            // index "3" with "x" gives position 3 and an empty badge; index "abc" stops parsing at
            // once, leaving position 0 and an empty badge.
            int parsedIndex = Integer.parseInt(index);
            position = parsedIndex > 0 ? parsedIndex : 0;
            badge = Integer.parseInt(badgeValue);
            if (badge <= 0) {
                badgeValue = "";
            }
        } catch (NumberFormatException e) {
            badgeValue = "";
        }

        // Takes effect only when the current fragment sits inside a SummerMoliFragment, the tab
        // host; otherwise nothing happens.
        if (getFragment().getParentFragment() instanceof SummerMoliFragment) {
            ((SummerMoliFragment) getFragment().getParentFragment()).setTabbarItemBadge(position, badgeValue);
        }

    }

    private void frameParam(CallbackContext callbackContext) {
        winParam(callbackContext);
    }

    /**
     * Ends a refresh (i other than 2) or a load-more (i == 2). The refresh container may be the
     * web view's parent, its grandparent, or both, and every matching level is finished.
     */
    private void refreshDone(final CallbackContext callbackContext, final int i) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup ar = (ViewGroup) webView.getView().getParent();
                if (ar instanceof SystemWebViewBase) {
                    SystemWebViewBase yyScrollView = (SystemWebViewBase) ar;
                    if (i == 2) yyScrollView.loadmoreFinish(0);
                    else yyScrollView.refreshFinish(0);
                }
                if (ar.getParent() instanceof SystemWebViewBase ) {
                    SystemWebViewBase yyScrollView1 = (SystemWebViewBase) ar.getParent();
                    if (i == 2) yyScrollView1.loadmoreFinish(0);
                    else yyScrollView1.refreshFinish(0);
                }
            }
        });
        // Success is reported at once, before the posted UI work has run.
        callbackContext.success();
    }

    /**
     * Starts a header refresh on whichever of the web view's parent or grandparent is a
     * SystemWebViewBase.
     */
    private void refreshHeaderBegin(final CallbackContext callbackContext) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup ar = (ViewGroup) webView.getView().getParent();
                if (ar instanceof SystemWebViewBase) {
                    SystemWebViewBase yyScrollView = (SystemWebViewBase) ar;
                    yyScrollView.autoRefresh();
                }
                if (ar.getParent() instanceof SystemWebViewBase) {
                    SystemWebViewBase yyScrollView1 = (SystemWebViewBase) ar.getParent();
                    yyScrollView1.autoRefresh();
                }
            }
        });
        callbackContext.success();
    }

    /**
     * Same lookup as refreshHeaderBegin, but starts a footer load-more via autoLoad.
     */
    private void refreshFooterBegin(final CallbackContext callbackContext) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup ar = (ViewGroup) webView.getView().getParent();
                if (ar instanceof SystemWebViewBase) {
                    SystemWebViewBase yyScrollView = (SystemWebViewBase) ar;
                    yyScrollView.autoLoad();
                }
                if (ar.getParent() instanceof SystemWebViewBase) {
                    SystemWebViewBase yyScrollView1 = (SystemWebViewBase) ar.getParent();
                    yyScrollView1.autoLoad();
                }
            }
        });
        callbackContext.success();
    }

    /**
     * Finds the refresh container at parent and grandparent level. For each match it schedules
     * exeut via the thread pool, which in turn posts to the UI thread.
     */
    private void setRefreshHeader(final JSONObject args, final CallbackContext callbackContext, final int i) {
        ViewGroup ar = (ViewGroup) webView.getView().getParent();
        if (ar instanceof SystemWebViewBase) {
            final SystemWebViewBase yyScrollView = (SystemWebViewBase) ar;

            // The callbackContext is not answered here; exeut hands it to a listener that keeps it
            // open for every later pull.
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    exeut(args, callbackContext, i, yyScrollView);
                }
            });
        }
        if (ar.getParent() instanceof SystemWebViewBase) {
            final SystemWebViewBase yyScrollView1 = (SystemWebViewBase) ar.getParent();
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    exeut(args, callbackContext, i, yyScrollView1);
                }
            });
        }

    }

    /**
     * Runs script in a frame of the window named by "winId". If "pageType" is "moli", the frame is
     * looked up in the fragment stored in SummerRes.moliFragmentsMap under the frame id; otherwise
     * it is looked up in the window's own fragment. No callback result is sent on any path.
     */
    private void execScript(JSONObject args, final CallbackContext callbackContext) {
        String winId = args.optString("winId", "");
        final SuperSummerFragment fragment = getFragment(winId);
        if (fragment == null) {
            ToastUtils.showShort(cordova.getActivity(), "execScript Error : not found the win[id = '" + winId + "']");
        } else {
            String frameId = args.optString("frameId");
            final String script = args.optString("script");

            if (args.optString("pageType").equals("moli")) {
                SuperSummerFragment summerMoliFragment = SummerRes.moliFragmentsMap.get(frameId);
                // With no registered moli fragment for this frame id, nothing runs and no message
                // is shown.
                if (summerMoliFragment != null) {
                    final FrameView frame = summerMoliFragment.getFrameManager().getFrame(frameId);
                    // A non-empty frame id with no matching frame is reported as a toast. An empty
                    // id falls through to the root-frame fallback below.
                    if (!TextUtils.isEmpty(frameId) && frame == null) {
                        ToastUtils.showShort(cordova.getActivity(), "execScript Error : not found the frame[id = '" + frameId + "']");
                    } else {
                        cordova.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The fallback uses the window fragment's root frame, not the moli
                                // fragment's. When the frame is null and the script is empty,
                                // nothing is loaded.
                                if (frame == null && !TextUtils.isEmpty(script)) {
                                    fragment.getFrameManager().getFrame(ID_ROOT).getWebContainer().loadUrl("javascript:" + script);
                                } else if (frame != null) {
                                    frame.getWebContainer().loadUrl("javascript:" + script);
                                }
                            }
                        });
                    }
                }
            } else {
                // Example: frameId "" with a null lookup and script "a()" loads "javascript:a()"
                // into the window's root frame.
                final FrameView frame = fragment.getFrameManager().getFrame(frameId);
                if (!TextUtils.isEmpty(frameId) && frame == null) {
                    ToastUtils.showShort(cordova.getActivity(), "execScript Error : not found the frame[id = '" + frameId + "']");
                } else {
                    cordova.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (frame == null && !TextUtils.isEmpty(script)) {
                                fragment.getFrameManager().getFrame(ID_ROOT).getWebContainer().loadUrl("javascript:" + script);
                            } else if (frame != null) {
                                frame.getWebContainer().loadUrl("javascript:" + script);
                            }
                        }
                    });
                }
            }
        }
    }

    //主要设置头部和尾部
    private void exeut(final JSONObject args, final CallbackContext callbackContext, final int i, final SystemWebViewBase yyScrollView) {
        // Runs on the UI thread. i == 2 installs footer data and a load-more listener; i == 1
        // installs header data and a refresh listener. Each listener keeps the same JS callback
        // open.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (i == 2) {
                    yyScrollView.setFooterData(args);
                    yyScrollView.setRefreshFooter(true);
                    yyScrollView.setOnRefreshFooterListener(new YYScrollViewOnRefreshBListener(callbackContext));
                }

                if (i == 1) {
                    yyScrollView.setHeaderData(args);
                    yyScrollView.setRefreshHeader(true);
                    yyScrollView.setOnRefreshHeaderListener(new YYScrollViewOnRefreshTListener(callbackContext));
                    // optString turns a boolean true into "true", so both true and "true" in the
                    // arguments start a refresh at once.
                    if (args.optString("autoRefresh").equals("true")) {
                        yyScrollView.autoRefresh();
                    }
                }
            }
        });
    }

    /**
     * Answers with the frame page parameter if the current fragment has one, otherwise with the
     * window page parameter. Both are stored as JSON text.
     */
    private void winParam(CallbackContext callbackContext) {
        String pageParam = getFragment().getFramePageParam();
        if (TextUtils.isEmpty(pageParam)) {
            pageParam = getFragment().getPageParam();
        }

        // Example: when both are empty the reply is {}. When the stored text is {"a":1} the reply
        // is that object. When the text is not valid JSON, an error string is returned instead.
        if (TextUtils.isEmpty(pageParam)) {
            callbackContext.success(new JSONObject());
        } else {
            try {
                JSONObject json = new JSONObject(pageParam);
                callbackContext.success(json);
            } catch (JSONException e) {
                callbackContext.error("pageParam is not a valid json");
            }
        }
    }


    /**
     * Closes the window whose "id" is given, or the current window when the id is missing or
     * empty.
     */
    private void closeWin(CallbackContext callbackContext, JSONObject param) {
        // The flag is set again here, right after execute cleared it.
        SummerWindowManager.isLoading = true;
        String winId = null;
        if (param != null) {
            winId = param.optString(ATTRIBUTE_ID, "");
        }

        if (TextUtils.isEmpty(winId)) {
            closeCurrentWindow(callbackContext);
        } else {
            SuperSummerFragment fragment = getFragment(winId);
            // An unknown id only shows a toast; the callback gets no result.
            if (fragment == null) {
                ToastUtils.showShort(cordova.getActivity(), "closeWin Error : not found the id[" + winId + "]");
            } else {
                fragment.closeWindow(param, callbackContext);
            }
        }
    }

    private void closeCurrentWindow(CallbackContext callbackContext) {
        // The third argument is passed as null for the current window, while closeWin hands the
        // full param object to fragment.closeWindow.
        SummerWindowManager.closeWindow(cordova.getActivity(), getFragment(), null, callbackContext);
    }

    /**
     * Set by openWin to the wall-clock time at which a regular window open starts.
     */
    public static long startTime;
    private long stopTime;

    /**
     * The "speechWin" and "waveSpeech" types go to dedicated openers and leave both startTime and
     * isLoading untouched. Every other type records the start time and raises isLoading before
     * delegating.
     */
    public void openWin(JSONObject arg, CallbackContext callbackContext) {
        if (arg.optString("type").equals("speechWin")) {
            SummerWindowManager.openNormalSpeechWindow(cordova.getActivity(), getFragment(), arg, callbackContext);
        } else if (arg.optString("type").equals("waveSpeech")) {
            SummerWindowManager.openWaveSpeechWindow(cordova.getActivity(), getFragment(), arg, callbackContext);
        } else {
            startTime = System.currentTimeMillis();
            SummerWindowManager.isLoading = true;
            SummerWindowManager.openWindow(cordova.getActivity(), getFragment(), arg, callbackContext);
        }

    }

    /**
     * With an "id", shows the hidden window fragment found under a tag built from the class name,
     * the id and "hideframe". For example, id "w1" gives
     * "com.draveto.summer.core2.SuperSummerFragment" + "w1hideframe".
     */
    private void showWin(JSONObject arg, CallbackContext callbackContext) {
        String winId = arg.optString("id");
        if (!TextUtils.isEmpty(winId)) {
            String FragmentTag = SuperSummerFragment.class.getName() + winId + "hideframe";
            SuperSummerFragment fragment = (SuperSummerFragment) Fragmentation.getFragmentByTag(cordova.getActivity(), FragmentTag);
            // When no fragment carries that tag, nothing happens and no callback result is sent.
            if (fragment != null) {
                SummerWindowManager.showWindow(cordova.getActivity(), fragment, callbackContext);
            }
        } else if (getFragment().getParam().optBoolean("show", true)) {
            SummerWindowManager.showWindow(cordova.getActivity(), getFragment(), callbackContext);
        }
    }

    private void exectAnimation(Activity fragmentActivity, JSONObject animation) {
        if (null != animation) {
            UMAnimation.setAnimation(fragmentActivity, animation.optString("type"), animation.optString("subType"));
        }
    }

    /**
     * Accepts either a bare frame id or JSON text with an "id". For example, '{"id":"f1"}'
     * resolves to "f1". Plain "f1" fails to parse, the exception is swallowed, and "f1" is used as
     * is.
     */
    private void closeFrame(String frameId, CallbackContext callbackContext) {
        try {
            JSONObject obj = new JSONObject(frameId);
            // If the JSON has no "id" or it is null, the raw argument string is kept as the id.
            if (!obj.isNull(ATTRIBUTE_ID)) {
                frameId = obj.optString(ATTRIBUTE_ID);
            }
        } catch (Exception e) {
        }
        getFragment().removeFrame(frameId);
    }

    /**
     * Runs on the UI thread and applies each top-level key of params, except "id" and "rect", as a
     * view property of the frame named by "id".
     */
    private void setFrameAttr(final JSONObject params, final CallbackContext callbackContext) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String frameId = params.optString(ATTRIBUTE_ID);
                FrameView target = getFragment().getFrameManager().getFrame(frameId);
                if (target == null) {
                    callbackContext.error("setFrameAttr Error : not found the frame[" + frameId + "]");
                } else {
                    View _frame = target.getView();
                    Iterator<String> iter = params.keys();
                    while (iter.hasNext()) {
                        String next = iter.next();
                        if (next.equalsIgnoreCase(ATTRIBUTE_ID) || next.equalsIgnoreCase("rect")) {
                            continue;
                        }
                        // "bgColor" is the only key renamed; every other key is handed to
                        // UMAttributeHelper under its own name.
                        String key = next.equals("bgColor") ? "background" : next;
                        UMAttributeHelper.setProperty(_frame, key, params.optString(next));
                    }
                    JSONObject rect = params.optJSONObject("rect");
                    if (rect != null) {
                        iter = rect.keys();
                        while (iter.hasNext()) {
                            String next = iter.next();
                            String v = rect.optString(next);
                            // The rect keys are mapped one at a time. For example,
                            // {"x":10,"w":100} sets margin-left "10" and width "100", and unmapped
                            // keys such as "z" pass through unchanged.
                            String key = next.equals("w") ? "width" : next;
                            key = key.equals("h") ? "height" : key;
                            key = key.equals("x") ? "margin-left" : key;
                            key = key.equals("y") ? "margin-top" : key;
                            UMAttributeHelper.setProperty(_frame, key, v);
                        }
                    }

                    // Success is sent only after every property and rect key has been applied; a
                    // missing frame gets an error instead.
                    callbackContext.success();
                }
            }
        });
    }

    private void openFrame(JSONObject params, CallbackContext callbackContext) {
        // The current fragment is captured now, before the runnable reaches the UI thread.
        cordova.getActivity().runOnUiThread(new CreateFrameRunner(cordova.getActivity(), getFragment(), params, callbackContext));
    }

    /**
     * Builds a frame for a caller-supplied activity and fragment instead of the plugin's own, and
     * reports no callback result.
     */
    public void openTypeFrame(Activity activity, JSONObject params, SuperSummerFragment fragment) {
        activity.runOnUiThread(new CreateTypeFrameRunner(activity, fragment, params));
    }

    private void openFrameGroup(final JSONObject params, CallbackContext callbackContext) {
        // Passes this plugin to the group runner along with the current activity, fragment, params
        // and callback.
        cordova.getActivity().runOnUiThread(new CreateGroupFrameRunner(FrameManager.this, cordova.getActivity(), getFragment(), params, callbackContext));
    }

    private void closeFrameGroup(String frameId, CallbackContext callbackContext) {
        // A frame group is removed by its id exactly like a single frame.
        closeFrame(frameId, callbackContext);
    }

    /**
     * Runs on the UI thread. For a YYScrollViewGroup, "index" selects a child and "hidden" toggles
     * the whole group. For a YYPagerView, "index" sets the current page of its first child, a
     * ViewPager.
     */
    private void setFrameGroupAttr(final JSONObject params, final CallbackContext callbackContext) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String frameId = params.optString(ATTRIBUTE_ID);
                String index = params.optString("index");
                String hidden = params.optString("hidden");
                if (getFragment().getFrameManager().getFrame(frameId) instanceof YYScrollViewGroup) {
                    YYScrollViewGroup target = (YYScrollViewGroup) getFragment().getFrameManager().getFrame(frameId);
                    if (target == null) {
                        callbackContext.error("setFrameAttr Error : not found the frame[" + frameId + "]");
                        return;
                    } else {
                        // Children are loaded lazily: the first time an index selects a child that
                        // has not loaded yet, its own URL is loaded and it is marked as loaded, so
                        // later selections do not reload it.
                        YYScrollView yyChildView = index.equals("") ? null : (YYScrollView) target.getChildAt(Integer.parseInt(index));
                        if (yyChildView != null && !yyChildView.isLoaded()) {
                            yyChildView.loadUrl(yyChildView.getUrl());
                            yyChildView.setLoaded(true);
                        }
                        // A non-empty "hidden" takes priority, and the index is then not used to
                        // switch children, although the lazy load above has already run.
                        if (!hidden.equals("")) {
                            setHidden(target, hidden);
                        } else {
                            if (!index.equals("")) {
                                selectFrame(target, Integer.parseInt(index));
                            }
                        }
                    }
                } else {
                    if (getFragment().getFrameManager().getFrame(frameId) instanceof YYPagerView) {
                        YYPagerView target = (YYPagerView) getFragment().getFrameManager().getFrame(frameId);
                        if (target == null) {
                            callbackContext.error("setFrameAttr Error : not found the frame[" + frameId + "]");
                            return;
                        } else {

                            ((ViewPager) target.getChildAt(0)).setCurrentItem(Integer.parseInt(index));
                        }
                    }
                }
                // Success is also sent when the id names a frame of some other type or no frame at
                // all; nothing is changed in that case.
                callbackContext.success();
            }
        });
    }

    private void setHidden(YYScrollViewGroup target, String hidden) {
        // Only the exact string "true" hides the group; any other non-empty value shows it.
        if (hidden.equals("true")) {
            target.setVisibility(View.GONE);
        } else {
            target.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows only the child at the given position and sets every other child to GONE. Example: with
     * 3 children and index 1, children 0 and 2 become GONE and child 1 VISIBLE; index 3 fails the
     * bound check and changes nothing.
     */
    private void selectFrame(YYScrollViewGroup target, int parseInt) {
        // For index -1 the check passes (0 <= count), and since no child matches, all children are
        // hidden.
        if ((parseInt + 1) <= target.getChildCount()) {
            for (int i = 0; i < target.getChildCount(); i++) {
                if (i != parseInt) {
                    if (target.getChildAt(i).getVisibility() != View.GONE) {
                        target.getChildAt(i).setVisibility(View.GONE);
                    }
                } else {
                    target.getChildAt(i).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The text is used only when the dialog is first created; later calls reuse the same instance
     * and ignore it.
     */
    public void showProgressDialog(String text) {
        if (progressDialog == null) {
            progressDialog = new LoadingProgressDialog(cordova.getActivity(), text);
            // The dialog can be dismissed with the back key but not by touching outside it.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // If it is already showing, it is removed first so the following call shows it once rather
        // than stacking.
        if (progressDialog.isShowing()) {
            progressDialog.removeProgressDialog();
        }

        progressDialog.showProgressDialog("");
    }

    public void removeProgressDialog() {
        // Does nothing when no dialog was created yet or it is not showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.removeProgressDialog();
        }
    }

    /**
     * UI-thread runner behind openFrame. It creates a frame from params, or brings an existing
     * frame with the same id to the front. In that second case no callback result is sent.
     */
    private class CreateFrameRunner implements Runnable {
        private JSONObject params = null;
        private SuperSummerFragment fragment = null;
        private CallbackContext callbackContext = null;
        private Activity atc;

        public CreateFrameRunner(Activity activity, SuperSummerFragment f, JSONObject arg, CallbackContext c) {
            atc = activity;
            callbackContext = c;
            fragment = f;
            this.params = arg;
        }

        @Override
        public void run() {
            String frameId = params.optString(ATTRIBUTE_ID);
            FrameView target = fragment.getFrameManager().getFrame(frameId);
            String windowId = fragment.getWindowId();
            if (target == null) {
                JSONObject animation = params.optJSONObject(ATTRIBUTE_ANIMATION);
                String url = params.optString("url");
                boolean showProgress = params.optBoolean("showProgress", false);
                JSONObject pageParam = params.optJSONObject("pageParam");
                String opaque = params.optString("opaque");
                String bgColor = params.optString("bgColor");

                // A missing "position" object yields width and height "auto" and all four margins
                // computed from 0.
                JSONObject position = params.optJSONObject("position") != null ? params.optJSONObject("position") : new JSONObject();
                String w = getWidth(position.optString("width"));
                String h = getHeight(position.optString("height"));
                int left = SummerHelper.getSize(position.optInt("left"));
                int top = SummerHelper.getSize(position.optInt("top"));
                int right = SummerHelper.getSize(position.optInt("right"));
                int bottom = SummerHelper.getSize(position.optInt("bottom"));
                if (showProgress) {
                    showProgressDialog("");
                }
                YYScrollView yyScrollView = YYScrollView.newInstance(atc, fragment, frameId);
                // Kept invisible until OnPageFinishListener shows it and answers the callback, so
                // a half-loaded page is not displayed.
                yyScrollView.setVisibility(View.INVISIBLE);
                yyScrollView.loadUrl(url);

                // The page parameter is stored in SummerRes, and the whole params object becomes
                // the frame page parameter. That parameter goes on the fragment returned by
                // getFragment() at run time, which is not necessarily the captured fragment
                // receiving the frame.
                if (pageParam != null && getFragment() != null) {
                    try {
                        SummerRes.addPageParamJson(pageParam);
                        getFragment().setFramePageParam(params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The opaque check runs second, so "opaque": "false" overrides any bgColor with
                // transparent.
                if (!bgColor.equals("")) {
                    yyScrollView.setBackgroundAll(Color.parseColor(bgColor));
                }
                if ("false".equals(opaque)) {
                    yyScrollView.setBackgroundAll(Color.TRANSPARENT);
                }
                yyScrollView.addEventListener("onPageFinished", new OnPageFinishListener(yyScrollView.getView(), windowId, animation, callbackContext));
                yyScrollView.setRect(left, top, right, bottom, w, h);
                // The frame is registered only after its listener and geometry are in place.
                fragment.addFrame(frameId, yyScrollView);
            } else {
                target.getView().bringToFront();
            }
        }

        /**
         * Example: "" and "auto" both give "auto", while "120" gives
         * String.valueOf(SummerHelper.getSize(120)). A non-numeric value other than "auto" makes
         * Integer.parseInt throw.
         */
        private String getWidth(String w) {
            if (TextUtils.isEmpty(w)) {
                w = "auto";
            } else if (!w.equals("auto")) {
                w = SummerHelper.getSize(Integer.parseInt(w)) + "";
            }
            return w;
        }

        /**
         * Same conversion as getWidth, applied to the height value.
         */
        private String getHeight(String w) {
            if (TextUtils.isEmpty(w)) {
                w = "auto";
            } else if (!w.equals("auto")) {
                w = SummerHelper.getSize(Integer.parseInt(w)) + "";
            }
            return w;
        }
    }

    /**
     * Variant for openTypeFrame. The view is visible from the start and no callback is involved.
     * When "show" is true (optBoolean defaults to false), the window is shown once the page has
     * finished.
     */
    private class CreateTypeFrameRunner implements Runnable {
        private JSONObject params = null;
        private SuperSummerFragment fragment = null;
        private Activity atc;

        public CreateTypeFrameRunner(Activity activity, SuperSummerFragment f, JSONObject arg) {
            atc = activity;
            fragment = f;
            this.params = arg;
        }

        @Override
        public void run() {
            String frameId = params.optString(ATTRIBUTE_ID);
            FrameView target = fragment.getFrameManager().getFrame(frameId);
            String windowId = fragment.getWindowId();
            if (target == null) {
                JSONObject animation = params.optJSONObject(ATTRIBUTE_ANIMATION);
                String url = params.optString("url");
                boolean showProgress = params.optBoolean("showProgress", false);
                JSONObject pageParam = params.optJSONObject("pageParam");
                String opaque = params.optString("opaque");
                String bgColor = params.optString("bgColor");

                JSONObject position = params.optJSONObject("position") != null ? params.optJSONObject("position") : new JSONObject();
                String w = getWidth(position.optString("width"));
                String h = getHeight(position.optString("height"));
                int left = SummerHelper.getSize(position.optInt("left"));
                int top = SummerHelper.getSize(position.optInt("top"));
                int right = SummerHelper.getSize(position.optInt("right"));
                int bottom = SummerHelper.getSize(position.optInt("bottom"));
                if (showProgress) {
                    showProgressDialog("");
                }
                YYScrollView yyScrollView = YYScrollView.newInstance(atc, fragment, frameId);
                yyScrollView.loadUrl(url);

                if (pageParam != null && getFragment() != null) {
                    try {
                        SummerRes.addPageParamJson(pageParam);
                        getFragment().setFramePageParam(params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (!bgColor.equals("")) {
                    yyScrollView.setBackgroundAll(Color.parseColor(bgColor));
                }
                if ("false".equals(opaque)) {
                    yyScrollView.setBackgroundAll(Color.TRANSPARENT);
                }
                // Here the geometry is set before the listener is added, the reverse of
                // CreateFrameRunner; both steps still precede addFrame.
                yyScrollView.setRect(left, top, right, bottom, w, h);
                boolean createFist = params.optBoolean("show");
                yyScrollView.addEventListener("onPageFinished", new OnTypePageFinishListener(yyScrollView.getView(), fragment, createFist));
                fragment.addFrame(frameId, yyScrollView);
            } else {
                target.getView().bringToFront();
            }
        }


        private String getWidth(String w) {
            if (TextUtils.isEmpty(w)) {
                w = "auto";
            } else if (!w.equals("auto")) {
                w = SummerHelper.getSize(Integer.parseInt(w)) + "";
            }
            return w;
        }

        private String getHeight(String w) {
            if (TextUtils.isEmpty(w)) {
                w = "auto";
            } else if (!w.equals("auto")) {
                w = SummerHelper.getSize(Integer.parseInt(w)) + "";
            }
            return w;
        }
    }

    /**
     * Finishes a CreateFrameRunner frame once its page has loaded, and swaps in the error page
     * when a load fails.
     */
    private class OnPageFinishListener implements UIContainerListener {
        private JSONObject animation = null;
        private String fragmentId = null;
        private CallbackContext callback = null;
        private View _frame = null;
        String errorUrl = "";

        public OnPageFinishListener(View frame, String fragmentId, JSONObject animation, CallbackContext callback) {
            _frame = frame;
            this.fragmentId = fragmentId;
            this.animation = animation;
            this.callback = callback;
            errorUrl = SummerHelper.errorUrl;
        }

        @Override
        public void doEvent(Object... args) {
            _frame.setVisibility(View.VISIBLE);
            Log.d(TAG, "visible");
            // With a non-empty animation, the callback is handed to AnimationEndCallback on the
            // animator. Only the branch without animation removes the progress dialog and reports
            // success directly.
            if (animation != null && animation.length() > 0) {
                Animator animator = AnimatorFactory.getAnimator(animation, _frame);
                animator.addListener(new AnimationEndCallback(callback));
                animator.start();
            } else {
                removeProgressDialog();
                callback.success();
            }
        }

        @Override
        public void startEvent(String url) {

        }

        /**
         * Nothing happens when SummerHelper.errorUrl was empty at construction. Otherwise, trace
         * with failing page X and error page E: X differs from E, so X is recorded and E loads. If
         * E fails, it differs from X, so E is recorded and loads again. A further E failure
         * matches and stops.
         */
        @Override
        public void loadErrorEvent(String url) {
            if (!TextUtils.isEmpty(errorUrl) && !errorUrl.equals(url)) {
                errorUrl = url;
                YYScrollView yyScrollView = (YYScrollView) (_frame);
                // The container is hidden while the error page loads and shown again one second
                // later from a background thread that posts back to the UI thread.
                yyScrollView.getWebContainer().getViewGroup().setVisibility(View.INVISIBLE);
                yyScrollView.loadUrl(SummerHelper.errorUrl);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            cordova.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    YYScrollView yyScrollView = (YYScrollView) (_frame);
                                    yyScrollView.getWebContainer().getViewGroup().setVisibility(View.VISIBLE);
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Finishes a CreateTypeFrameRunner frame. After the page loads, it shows the owning window if
     * requested and always removes the progress dialog.
     */
    private class OnTypePageFinishListener implements UIContainerListener {
        private SuperSummerFragment fragment;
        private boolean show;
        private View _frame = null;
        String errorUrl = "";

        public OnTypePageFinishListener(View frame, SuperSummerFragment fragment, boolean b) {
            _frame = frame;
            this.fragment = fragment;
            this.show = b;
            errorUrl = SummerHelper.errorUrl;
        }

        @Override
        public void doEvent(Object... args) {
            if (show) {
                SummerWindowManager.showWindow(fragment.getActivity(), fragment, null);
            }
            removeProgressDialog();
        }

        @Override
        public void startEvent(String url) {
        }

        @Override
        public void loadErrorEvent(String url) {
            // Same error-page swap and one-second reveal as OnPageFinishListener.loadErrorEvent.
            if (!TextUtils.isEmpty(errorUrl) && !errorUrl.equals(url)) {
                errorUrl = url;
                YYScrollView yyScrollView = (YYScrollView) (_frame);
                yyScrollView.getWebContainer().getViewGroup().setVisibility(View.INVISIBLE);
                yyScrollView.loadUrl(SummerHelper.errorUrl);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            cordova.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    YYScrollView yyScrollView = (YYScrollView) (_frame);
                                    yyScrollView.getWebContainer().getViewGroup().setVisibility(View.VISIBLE);
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Sends 1 to the JS callback on every pull-down refresh. keepCallback leaves the callback open
     * so it can fire repeatedly, and the value distinguishes it from the footer's 2.
     */
    private class YYScrollViewOnRefreshTListener implements SystemWebViewBase.OnRefreshHeaderListener {
        CallbackContext callbackContext = null;

        public YYScrollViewOnRefreshTListener(CallbackContext callbackContext) {
            this.callbackContext = callbackContext;
        }

        @Override
        public void onRefresh(SystemWebViewBase yyScrollView) {
            int lineId = 1;
            PluginResult result = new PluginResult(PluginResult.Status.OK, lineId);
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
        }


    }

    /**
     * Sends 2 on every pull-up load-more and keeps the callback open for the next one.
     */
    private class YYScrollViewOnRefreshBListener implements SystemWebViewBase.OnRefreshFooterListener {

        CallbackContext callbackContext = null;

        public YYScrollViewOnRefreshBListener(CallbackContext callbackContext) {
            this.callbackContext = callbackContext;
        }

        @Override
        public void onLoadMore(SystemWebViewBase yyScrollView) {
            int lineId = 2;
            PluginResult result = new PluginResult(PluginResult.Status.OK, lineId);
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
        }


    }

    /**
     * Static entry for running script in a window found by id on the given activity; an empty
     * winId returns at once.
     */
    public static void loadScript(SuperSummerActivity activity, String winId, String frameId, final String script) {
        if (TextUtils.isEmpty(winId)) {
            return;
        }
        final SuperSummerFragment fragment = activity.getFragmentByWindowID(winId);
        // With no frame id, the script is run in the window's main web container. For example,
        // "foo()" becomes "javascript:try{window.foo()}catch(e){alert(e)}". If no window matches,
        // nothing happens.
        if (TextUtils.isEmpty(frameId)) {
            if (fragment != null) {
                fragment.getWebContainer().loadUrl("javascript:try{window." + script + "}catch(e){alert(e)}");
            }
        } else {
            if (fragment == null) {
                ToastUtils.showShort(activity, "execScript Error : not found the win[id = '" + winId + "']");
            } else {
                // Here the moli branch is chosen by the fragment's type, where execScript uses the
                // "pageType" argument.
                if (fragment instanceof SummerMoliFragment) {
                    SuperSummerFragment summerMoliFragment = SummerRes.moliFragmentsMap.get(frameId);
                    if (summerMoliFragment != null) {
                        final FrameView frame = summerMoliFragment.getFrameManager().getFrame(frameId);
                        // Because frameId is non-empty on this path, a missing frame is reported
                        // by the toast, so the posted runnable only runs once a frame was found.
                        if (!TextUtils.isEmpty(frameId) && frame == null) {
                            ToastUtils.showShort(activity, "execScript Error : not found the frame[id = '" + frameId + "']");
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (frame == null && !TextUtils.isEmpty(script)) {
                                        fragment.getFrameManager().getFrame(ID_ROOT).getWebContainer().loadUrl("javascript:" + script);
                                    } else {
                                        frame.getWebContainer().loadUrl("javascript:" + script);
                                    }
                                }
                            });
                        }
                    }
                } else {
                    final FrameView frame = fragment.getFrameManager().getFrame(frameId);
                    if (!TextUtils.isEmpty(frameId) && frame == null) {
                        ToastUtils.showShort(activity, "execScript Error : not found the frame[id = '" + frameId + "']");
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (frame == null && !TextUtils.isEmpty(script)) {
                                    fragment.getFrameManager().getFrame(ID_ROOT).getWebContainer().loadUrl("javascript:" + script);
                                } else {
                                    frame.getWebContainer().loadUrl("javascript:" + script);
                                }
                            }
                        });
                    }
                }
            }
        }
    }
}
