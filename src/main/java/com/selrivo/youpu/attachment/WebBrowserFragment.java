/*
 * Hosts one web page inside a WebView and connects it to the app's native features through a
 * message bridge. onCreateView reads the fragment arguments to style the nav bar, configure the
 * WebView and load the start URL. It then installs JsBridgeClient, which queues incoming bridge
 * requests on jsHandler so JsBridgeDispatcher handles them on the main thread. The last request's
 * callback is kept in jsCallback, and EventBus events later answer the page through it. File
 * choosing, camera capture, uploads, fullscreen video, menus, sharing and install-progress
 * reporting all feed results back to the page; onDestroy undoes the registrations made in
 * onCreateView.
 */
package com.selrivo.youpu.attachment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.selrivo.wps.WpsManager;
import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.app.auth.NcJumpHelper;
import com.selrivo.youpu.app.task.TaskEditActivity;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeDispatcher;
import com.selrivo.youpu.cache2.LoginPrefs;
import com.selrivo.youpu.cache2.SummerAppManager;
import com.selrivo.youpu.contacts.util.ContactsClickListenerUtil;
import com.selrivo.youpu.feed.FeedOperateActivity;
import com.selrivo.youpu.pedometer.storage.StepCounter;
import com.selrivo.youpu.reg.CreateSpaceCompanyActivity;
import com.selrivo.youpu.reg.CreateSpaceGroupActivity;
import com.selrivo.youpu.vo.h5.MenuItem;
import com.selrivo.youpu.vo.h5.NavMenu;
import com.selrivo.youpu.vo.h5.NewNavMenu;
import com.selrivo.youpu.vo.h5.NewNavMenuItem;
import com.selrivo.youpu.zhumu.MeetingUtils;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.IProgressDialog;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.attachment.WVJBObject;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.attachment.GalnoVexJSBridge;
import com.galnovex.chaoke.base.esn.base.BaseStatFragment;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.data.DiscussionGData;
import com.galnovex.chaoke.base.esn.vo.NCUserInfo;
import com.galnovex.chaoke.base.esn.db.MailDb;
import com.galnovex.chaoke.base.esn.dispatch.PermissionCallBack;
import com.galnovex.chaoke.base.esn.events.ScanQRCodeEvent;
import com.galnovex.chaoke.base.esn.events.UpdateLibraryEvent;
import com.galnovex.chaoke.base.esn.events.UpdateLibraryListEvent;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.jobs.UpLoadToSpecifyServerEvent;
import com.galnovex.chaoke.base.esn.jobs.UploadFileJob;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.listener.OnBrowserTitleChange;
import com.galnovex.chaoke.base.esn.manager.JobManagerWrapper;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.share.SocialShareUtil;
import com.galnovex.chaoke.base.esn.task.ExtraNameValuePair;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.BitmapUtils;
import com.galnovex.chaoke.base.esn.util.DialogUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.PermissionManager;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.UrlDocmentParseUtils;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.HorizontalProgressBar;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.ToolsPagerView;
import com.galnovex.chaoke.base.esn.vo.FileInfo;
import com.galnovex.chaoke.base.esn.vo.Items;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.User;
import com.galnovex.chaoke.base.esn.vo.h5.ShareData;
import com.galnovex.chaoke.zxing.CaptureActivityHandler;
import com.galnovex.chaoke.zxing.ScanResultDispatcher;
import com.galnovex.sns.im.activity.ShareActivity;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.YYMessagePubContent;
import com.galnovex.sns.im.entity.message.YYAppBusinessEntity;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;
import com.galnovex.sns.im.ui.widget.SocialShareDialog;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.message.UrlUtils;
import com.galnovex.uap.sns.protocol.util.IDMaker;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own item listener for the center-menu list and its own listener for
 * MAsyncTask results, so onItemClick and onPostExecute switch on the list id or request kind to
 * tell callers apart.
 */
public class WebBrowserFragment extends BaseStatFragment implements AdapterView.OnItemClickListener, MAsyncTask.OnTaskListener {

    /**
     * Static, so every instance shares it; onItemClick writes the label of the center-menu item
     * the user picked last.
     */
    public static String currentNavTitle;
    private final String TAG = "WebBrowserFragment";
    /**
     * Both flags are static and are overwritten by whichever instance runs onCreateView with
     * arguments last; onReceivedError reads navHidden again to decide whether the nav bar
     * reappears after a load error.
     */
    public static boolean navMenuHidden = false;
    public static boolean navHidden = false;
    /**
     * requestStyle is compared only against POST_REQUEST_STYLE in loadUrl2, so any value other
     * than 1, including the default 2, loads the page with GET.
     */
    public static int POST_REQUEST_STYLE = 1;
    public static int GET_REQUEST_STYLE = 2;
    /**
     * Static and copied from the "nav_left_mode" argument in onCreateView; it stays null when that
     * argument is absent.
     */
    public static String navLeftMode = "";
    /**
     * Static name of the page handler that QrScanCallback sends scan results to; when it is null
     * or empty, scan results are not forwarded to the page.
     */
    public static String qrCallbackFunction = null;
    /**
     * One shared params object used both to place the fullscreen video view in its container and
     * to place that container in the window's decor view.
     */
    protected static final FrameLayout.LayoutParams FULL_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * The start URL after buildNcUrl; the home button reloads it, the system-browser menu entry
     * opens it, and intent-scheme links fall back to it.
     */
    private String currentUrl = "";
    private NavBar navBar;
    private WebView webView;
    private NavMenu navMenu;
    /**
     * Replaced on each menu click and each upload response; it carries the data of the latest
     * native action, not the page's state.
     */
    private Jmodel responseModel;
    private PopupWindow actionPopup;
    /**
     * Created in onCreateView after the first load is issued and set to null in onDestroy, which
     * is why onResume, onPause and handleBackPress check it first.
     */
    private JsBridgeClient jsBridge;
    private HorizontalProgressBar progressBar;
    private PopupWindow centerPopup;
    private CenterMenuAdapter centerMenuAdapter;
    /**
     * Read from the arguments with true as the default, so zoom and both scrollbars stay on unless
     * the caller turns them off.
     */
    private boolean supportZoom;
    private boolean supportHorizontalScrollbar;
    private boolean supportVerticalScrollbar;
    /**
     * applyOrientation maps "0" to portrait and "2" to landscape; any other value, or none, leaves
     * the activity's orientation alone.
     */
    private String supportHorizontal;
    private int headlineClassId;
    private Items headlineItem;
    private String navRightClickUrl;
    private boolean navRightClickLocal;
    private boolean navRightClickImShare;
    private String navTitle;
    /**
     * Same value as the start URL but never changed by later navigation; jsHandler passes it to
     * the dispatcher with every bridge request, and isEsnPublic checks it for "isesnprivate=1".
     */
    private String resolvedUrl;
    /**
     * Taken from the arguments (GET by default); onRightClick forces GET before it loads the local
     * right-button page so that page is not posted.
     */
    private int requestStyle;
    public String postData;
    // The page's preloader, shown by showPreloader and dismissed by hidePreloader (DialogHandler).
    public ProgressDialog preloader;
    /**
     * Told about every URL passed to shouldOverrideUrlLoading before the URL is routed, whether or
     * not the WebView ends up loading it.
     */
    private OnUrlLoadingListener pageLoadListener;
    private String cameraImagePath;
    private Uri cameraImageUri;
    /**
     * Pending file-chooser answer for the WebView; uploadMessageAboveL is the array form from
     * onShowFileChooser. Each path through showUploadChooser and onActivityResult hands it a value
     * and then nulls it, so a stale callback is never answered twice.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private String acceptType;
    private int navBgColor;
    /**
     * Share metadata used by addToFavorites; in "imShareMode" onCreateView fills empty values with
     * the current user id, the chat type "chat" or a fresh id.
     */
    private String shareFrom;
    private String shareWho;
    private String shareChatType;
    private String sharePid;
    private YYMessagePubContent pubAccountContent;
    private YYAppBusinessEntity businessEntity;
    /**
     * When set, onDestroy unsubscribes from WpsManager.
     */
    private boolean wpsOpened;

    /**
     * Upload bookkeeping. Each uploadPairs entry is one file's parameter list, with the file path
     * as the value of its first pair; uploadedFileMap collects server replies keyed by that path;
     * uploadFiles is rebuilt in uploadPairs order once every file has a reply.
     */
    private List<List<ExtraNameValuePair>> uploadPairs = new ArrayList<>();
    private List<FileInfo> uploadFiles = new ArrayList<>();
    private Map<String, FileInfo> uploadedFileMap = new HashMap<>();
    /**
     * Set by onRequestPermissionsResult to the temporary picture file created after permission
     * request 16 is granted.
     */
    private String photoPath = null;

    public void setWpsOpened(boolean wpsOpened) {
        this.wpsOpened = wpsOpened;
    }

    List<User> users = new ArrayList<User>();
    private SocialShareDialog shareDialog;
    private Context context;
    /**
     * -1 when the "statusBarStyle" argument is absent.
     */
    private int statusBarStyle = -1;
    private String tintColor = null;
    private String titleColor = null;

    /**
     * Fixed at 2 here and exposed through getStyleType.
     */
    private int styleType = 2;

    public int getStyleType() {
        return styleType;
    }

    public void onEventMainThread(StepCounter counter) {
    }

    /**
     * Wraps non-empty scan content as {"data": content} in a Jmodel and sends it to the page
     * handler named by the event; events with empty content are dropped and the page gets no
     * reply.
     */
    public void onEventMainThread(final ScanQRCodeEvent event) {
        String content = event.getContent();
        if (!StringUtil.isEmptyOrNull(content)) {
            Jmodel Jmodel = new Jmodel();
            Map<String, String> scanResult = new HashMap<>();
            scanResult.put("data", content);
            Jmodel.setData(scanResult);
            jsBridge.callHandler(event.getCallBack(), Jmodel.toJson(), new WVJBWebViewClient.WVJBResponseCallback() {
                @Override
                public void callback(Object data) {

                }
            });
        }
    }

    /**
     * Fires a page handler with a raw string payload and ignores any reply; case 258 of
     * onActivityResult uses it to ask the page to refresh.
     */
    public void callJsHandler(String hendlerName, String data) {
        jsBridge.callHandler(hendlerName, data, new WVJBWebViewClient.WVJBResponseCallback() {
            @Override
            public void callback(Object data) {

            }
        });
    }

    /**
     * Answers the most recent bridge request, through jsCallback, with uploadStatus "1". The file
     * fields are added only when the event carries a FileInfo; with no pending callback the event
     * is dropped.
     */
    public void onEventMainThread(UpdateLibraryListEvent event) {
        Jmodel Jmodel = new Jmodel();
        String uploadStatus = "1";
        Map<String, String> map = new HashMap<String, String>();
        map.put("uploadStatus", uploadStatus);
        FileInfo fileInfo = event.getFileInfo();
        if (fileInfo != null) {
            map.put("fname", fileInfo.getFname());
            map.put("path", fileInfo.getPath());
            map.put("filesize", String.valueOf(fileInfo.getFilesize()));
            map.put("fid", String.valueOf(fileInfo.getFid()));
            map.put("thumb", fileInfo.getThumb());
        }
        Jmodel.setData(map);
        if (jsCallback != null) {
            jsCallback.callback(GsonUtils.toJson(Jmodel));
        }
    }

    /**
     * A delete takes priority over an attention change: a delete sends fid and deleteStatus "1",
     * an attention change sends the follow status, and an event that is neither sends an empty
     * data map.
     */
    public void onEventMainThread(UpdateLibraryEvent event) {
        Jmodel Jmodel = new Jmodel();
        Map<String, String> map = new HashMap<String, String>();
        if (event.isDelete()) {
            map.put("fid", event.getmFileModel().getFid());
            map.put("deleteStatus", "1");
        } else if (event.isAttention()) {
            map.put("attention", String.valueOf(event.getmFileModel().getFollowStatus()));
        }
        Jmodel.setData(map);
        if (jsCallback != null) {
            jsCallback.callback(GsonUtils.toJson(Jmodel));
        }
    }

    /**
     * Error overlay whose visibility also works as state: VISIBLE after a load error, INVISIBLE
     * after an intent-scheme link, GONE otherwise. The back handlers treat VISIBLE and INVISIBLE
     * alike and leave the activity instead of walking the page history.
     */
    private View noNetworkView;
    protected ImageView loadingImage;
    protected View rootView;

    /**
     * Builds the page once; all later calls return the cached root so the WebView and its history
     * survive view re-creation. Arguments are read in a fixed order: nav bar look first, then the
     * URL, then WebView settings, the load itself and finally the bridge and listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The early return also skips EventBus registration and listener setup, so each is done
        // only once per fragment instance.
        if (rootView != null) {
            return rootView;
        }

        context = getContext();
        rootView = inflater.inflate(R.layout.attachment_browser, null);
        noNetworkView = rootView.findViewById(R.id.ll_wuwangluo);
        Bundle bundle = getArguments();
        // Paired with the unregister in onDestroy; all onEventMainThread methods of this class
        // start receiving events from here on.
        EventBus.getDefault().register(this);
        progressBar = (HorizontalProgressBar) rootView.findViewById(R.id.progress_bar);
        navBar = (NavBar) rootView.findViewById(R.id.nav_bar);
        navBar.setOnClickListener(clickListener);

        String url = "";
        if (bundle != null) {
            supportHorizontal = bundle.getString("supportHorizontal");
            // Needs supportHorizontal to be read first and the fragment to be attached, because it
            // calls getActivity().
            applyOrientation();
            navHidden = bundle.getBoolean("extra_nav_hidden", false);
            navMenuHidden = bundle.getBoolean("extra_nav_hidden_menu", false);
            navTitle = bundle.getString("nav_title");
            navBgColor = bundle.getInt("nav_bg", 0);
            String rightMode = bundle.getString("nav_right_mode");
            String rightText = bundle.getString("nav_right_text");
            navRightClickLocal = bundle.getBoolean("nav_right_click_local", false);
            navRightClickUrl = bundle.getString("nav_right_click_url");
            navRightClickImShare = bundle.getBoolean("extra_nav_right_click_im_share", false);
            url = bundle.getString("url");

            // The raw "url" argument is rewritten with the stored NC user info, and the result
            // becomes both the URL loaded now and resolvedUrl.
            NCUserInfo ncId = LoginPrefs.getInstance().getNcUserInfo();
            url = resolvedUrl = NcJumpHelper.buildNcUrl(ncId, url);

            requestStyle = bundle.getInt("requestStyle", GET_REQUEST_STYLE);
            postData = bundle.getString("postData");
            headlineItem = (Items) bundle.getSerializable("headline_info");
            headlineClassId = bundle.getInt("headline_class_id", 0);
            navLeftMode = bundle.getString("nav_left_mode");
            // "text" shows a text button, "imShareMode" shows the share icon and reads the share
            // entities from the arguments, and any other mode, including none, hides the right
            // button.
            if (!TextUtils.isEmpty(rightMode) && rightMode.equals("text")) {
                navBar.setRightMode(NavBar.RightMode.TEXT);
                navBar.setRightText(rightText);
            } else if (!TextUtils.isEmpty(rightMode) && rightMode.equals("imShareMode")) {
                navBar.setRightMode(NavBar.RightMode.BUTTON);
                navBar.setRightDrawable(R.drawable.im_web_share);
                pubAccountContent = (YYMessagePubContent) bundle.getSerializable("SHARE_PUBACCOUNT_ENTITY");
                businessEntity = (YYAppBusinessEntity) bundle.getSerializable("SHARE_BUSINESS_ENTITY");
                shareFrom = bundle.getString("SHARE_FROM");
                shareFrom = TextUtils.isEmpty(shareFrom) ? String.valueOf(UserInfoManager.getInstance().getMuserId()) : shareFrom;
                shareWho = bundle.getString("SHARE_WHO");
                shareWho = TextUtils.isEmpty(shareWho) ? String.valueOf(UserInfoManager.getInstance().getMuserId()) : shareWho;
                shareChatType = bundle.getString("SHARE_CHAT_TYPE");
                shareChatType = TextUtils.isEmpty(shareChatType) ? "chat" : shareChatType;
                sharePid = bundle.getString("SHARE_PID");
                sharePid = TextUtils.isEmpty(sharePid) ? IDMaker.makeId() : sharePid;
            } else {
                navBar.hideRightBt();
            }
            navBar.setVisibility(navHidden ? View.GONE : View.VISIBLE);
            navBar.setNavLeftBackTextVisible(View.GONE);
            if (!TextUtils.isEmpty(navTitle)) {
                navBar.setTitle(navTitle);
            }
            // Hiding the menu clears the title even when "nav_title" supplied one.
            if (navMenuHidden) {
                navBar.setTitle("");
            }
            // 0 means no background was given. A background equal to the nav_bg resource color
            // keeps the main text color; any other background switches all nav bar text to white.
            if (navBgColor != 0) {
                navBar.setBackgroundColor(navBgColor);
                if(navBgColor == getResources().getColor(R.color.nav_bg)){
                    navBar.setAllTextColor(getResources().getColor(R.color.main_text_color));
                }else{
                    navBar.setAllTextColor(getResources().getColor(R.color.color_white));
                }
            }
            statusBarStyle = bundle.getInt("statusBarStyle", -1);
            tintColor = bundle.getString("tintColor");
            titleColor = bundle.getString("titleColor");
            supportZoom = bundle.getBoolean("extra_support_zoom", true);
            supportHorizontalScrollbar = bundle.getBoolean("extra_support_horizontal_scrollbar_enabled", true);
            supportVerticalScrollbar = bundle.getBoolean("extra_support_vertical_scrollbar_enabled", true);
        }
        // Runs after the background rule, so a tint color overrides the text color chosen there
        // and also recolors the progress bar.
        if (!TextUtils.isEmpty(tintColor)) {
            navBar.setAllTextColor(tintColor);
            progressBar.setColor(tintColor);
        }
        if (!TextUtils.isEmpty(titleColor)) {
            navBar.setTitleColor(titleColor);
        }
        webView = (WebView) rootView.findViewById(R.id.webView);
        // Must run after the arguments are read, because it uses supportZoom, and before the first
        // load so the page starts with these settings.
        configureWebSettings();
        webView.setHorizontalScrollBarEnabled(supportHorizontalScrollbar);
        webView.setVerticalScrollBarEnabled(supportVerticalScrollbar);

        // Remote debugging of page contents is turned on only on KitKat or later and only when
        // ESNUrlConstants.DEBUG is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && ESNUrlConstants.DEBUG) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        if (!TextUtils.isEmpty(url)) {
            currentUrl = url;
            loadUrl2(url);
        }
        // JsBridgeClient is both the bridge and the WebViewClient; its constructor installs the
        // catch-all handler that sends requests to jsHandler.
        jsBridge = new JsBridgeClient(webView);
        jsBridge.enableLogging();
        webView.setWebViewClient(jsBridge);
        webView.setWebChromeClient(chromeClient);
        webView.setDownloadListener(new AttachmentDownloadListener());
        ImageView btnHome = (ImageView) rootView.findViewById(R.id.btn_home);
        ImageView btnLeft = (ImageView) rootView.findViewById(R.id.btn_left);
        ImageView btnRight = (ImageView) rootView.findViewById(R.id.btn_right);
        TextView btnExit = (TextView) rootView.findViewById(R.id.btn_exit);
        // A second bridge: pages can also call the GalnoVexJSBridge object directly under that
        // same global name, next to the message-based bridge above.
        webView.addJavascriptInterface(new GalnoVexJSBridge(context, webView), "GalnoVexJSBridge");
        // 事件添加
        btnHome.setOnClickListener(clickListener);
        btnLeft.setOnClickListener(clickListener);
        btnRight.setOnClickListener(clickListener);
        btnExit.setOnClickListener(clickListener);
        noNetworkView.setOnClickListener(clickListener);

        loadingImage = (ImageView) rootView.findViewById(R.id.web_loading_image);
        webView.setOnTouchListener(touchListener);
        responseModel = new Jmodel();
        // Each new fragment replaces the dispatcher's scan callback, so scan results go to the
        // most recently created browser; the callback only holds a weak reference to this
        // fragment.
        ScanResultDispatcher.getInstance().setScanCallback(new QrScanCallback(this));

        //Summer相关回调初始化
        initAppInstallCallback();
        return rootView;
    }

    /**
     * One debounced listener serves the toolbar, the nav bar, the popup entries and the error
     * overlay; it picks its action from the clicked view's id.
     */
    private AntiFastClickListener clickListener = new AntiFastClickListener() {

        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.btn_home:// 主页
                    loadUrl2(currentUrl);
                    break;
                case R.id.btn_left:// 左键->后退
                    goBackPage();
                    break;
                case R.id.btn_right:// 右键->前进
                    goForwardPage();
                    break;
                case R.id.btn_exit:// 刷新
                    reloadPage();
                    break;
                // Only shown by showMenuPopup when headlineItem is non-null, which this branch
                // relies on. The array passes title, image, url, id and class id in that order.
                case R.id.share:
                    if (actionPopup != null) {
                        actionPopup.dismiss();
                    }
                    // 转发到论坛
                    Intent intent = new Intent(context, FeedOperateActivity.class);
                    intent.putExtra("KEY_SHARE_INFO", new String[]{"" + headlineItem.getTitle(),
                            headlineItem.getImage(), headlineItem.getUrl(), "" + headlineItem.getId(), "" + headlineClassId});
                    intent.putExtra("KEY_VIEW_MODE", 8);
                    startActivity(intent);
                    break;
                // Asks the server to mark the headline as unwanted; onPostExecute handles the
                // reply under INVOKE_TOUTIAO_SAVEUNLIKE and closes the page on success.
                case R.id.ignore: {
                    if (actionPopup != null) {
                        actionPopup.dismiss();
                    }
                    Map<String, String> parameters = new HashMap<String, String>();
                    parameters.put("access_token", UserInfoManager.getInstance().getAccessToken());
                    parameters.put("muid", "" + UserInfoManager.getInstance().getMuserId());
                    parameters.put("qzid", "" + UserInfoManager.getInstance().getQzId());
                    parameters.put("itemid", headlineItem.getContent_id());
                    parameters.put("columnid", "1");
                    MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.TOUTIAO,
                            ESNConstants.RequestInterface.INVOKE_TOUTIAO_SAVEUNLIKE, parameters, WebBrowserFragment.this);

                }
                break;
                // Offers the current start URL to any app that can view it. For an empty URL it
                // only shows a toast, and only when the action popup exists.
                case R.id.tv_default_browse:
                    Intent intent1 = new Intent();
                    intent1.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(currentUrl.trim());
                    intent1.setData(content_url);
                    if (!TextUtils.isEmpty(content_url.toString())) {
                        startActivity(Intent.createChooser(intent1, "Browser"));
                    } else {
                        if (actionPopup != null) {
                            actionPopup.dismiss();
                            ToastUtil.showToast(context, getString(R.string.url_not_fond));
                        }
                    }
                    break;
                case R.id.frech:
                    if (actionPopup != null) {
                        actionPopup.dismiss();
                    }
                    webView.reload();
                    break;
                case R.id.nav_right_tv:
                case R.id.nav_right_bt:
                    // A second fast-click check on top of AntiFastClickListener. In share mode the
                    // page's own menu wins when navMenu has values; otherwise the native share
                    // dialog opens.
                    if (!Util.isFastClick()) {
                        if (navRightClickImShare) {
                            if (navMenu != null && navMenu.getValues() != null) {
                                onRightClick(v);
                            } else {
                                onRightButtonClick();
                            }
                        } else {
                            onRightClick(v);
                        }
                    }
                    break;
                case R.id.nav_left_tv:
                case R.id.nav_left_iv2:
                    // The activity is finished first; after that, when the page set two or more
                    // left items, the second item's callback is still sent to the page.
                    getActivity().finish();
                    if (newNavMenu != null && newNavMenu.getLeftItems() != null && newNavMenu.getLeftItems().size() > 1) {
                        NewNavMenuItem item = newNavMenu.getLeftItems().get(1);
                        jsBridge.callHandler(item.getCallback());
                    }
                    break;
                case R.id.nav_left_rl:
                case R.id.nav_left_bt:
                    // A non-empty callback on the first left item hands the click to the page and
                    // the break leaves the switch. Otherwise the button acts as back: it leaves
                    // the activity while the error overlay is up and walks the page history
                    // otherwise.
                    if (newNavMenu != null && newNavMenu.getLeftItems() != null && newNavMenu.getLeftItems().size() > 0) {
                        if (!TextUtils.isEmpty(newNavMenu.getLeftItems().get(0).getCallback())) {
                            NewNavMenuItem item = newNavMenu.getLeftItems().get(0);
                            jsBridge.callHandler(item.getCallback());
                            break;
                        }
                    }
                    if (noNetworkView.getVisibility() == View.VISIBLE || noNetworkView.getVisibility() == View.INVISIBLE) {
                        getActivity().onBackPressed();
                    } else {
                        if (webView.canGoBack()) {
                            WebBackForwardList webBackForwardList = webView.copyBackForwardList();
                            updateLeftCloseIcon();
                            // Moves back only when an earlier history entry exists, and only when
                            // handleBackPress reports that neither the page nor fullscreen video
                            // took the event.
                            if (webBackForwardList.getCurrentIndex() > 0) {
                                if (!handleBackPress())
                                    webView.goBack();
                            }
                        } else {
                            getActivity().onBackPressed();
                        }
                    }
                    break;
                case R.id.nav_tv:
                    showCenterPopup(navBar);
                    break;
                // Tapping the error overlay hides it and retries the current page.
                case R.id.ll_wuwangluo: {
                    noNetworkView.setVisibility(View.GONE);
                    webView.reload();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Gives the WebView focus on touch so page inputs can take keyboard input; returning false
     * lets the WebView still process the touch itself.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.webView:
                    WebBrowserFragment.this.webView.requestFocus();
                    break;
            }
            return false;
        }
    };

    /**
     * JavaScript, DOM storage, databases, geolocation and file access are enabled. Zoom is set
     * from supportZoom, with the built-in on-screen zoom buttons hidden.
     */
    @TargetApi(17)
    private void configureWebSettings() {
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // supportZoom must already hold the argument value, which is why onCreateView reads the
        // bundle before calling this method.
        settings.setSupportZoom(supportZoom);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        // 自适应屏幕
        settings.setLoadWithOverviewMode(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        // 设置ua
        String ua = settings.getUserAgentString();
        // Appends " QYZone_" plus the app's version code to the stock user agent so served pages
        // can recognize the in-app browser.
        settings.setUserAgentString(ua + " QYZone_" + ESNConstants.VERCODE);

        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); //非安全的图片等资源也可以加载
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false); //自动播放视频资源
        }
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSaveFormData(false);
        settings.setSavePassword(false);

        // The application cache is enabled with a limit of 10 * 1024 = 10240 bytes, while the
        // cache mode below makes normal loads skip the HTTP cache.
        settings.setAppCacheEnabled(true);
        settings.setAppCacheMaxSize(10 * 1024);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDatabaseEnabled(true);
        // Geolocation permission data is kept in the app-private "database" directory.
        String dir = this.getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        // 开启地理定位
        settings.setGeolocationEnabled(true);
        // 设置定位的数据库路径
        settings.setGeolocationDatabasePath(dir);

        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies must be allowed explicitly from Lollipop on, because the WebView
            // rejects them by default there.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
    }

    /**
     * Enables universal access from file URLs through reflection on Jelly Bean and later, then
     * loads the URL. Any reflection failure is only printed, and the load still goes ahead.
     */
    protected void loadLocalUrl(String url) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Method m = getWebView().getSettings().getClass()
                                       .getMethod("setAllowUniversalAccessFromFileURLs", new Class[]{boolean.class});
                if (m != null) {
                    m.invoke(getWebView().getSettings(), new Object[]{true});
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        getWebView().loadUrl(url);
    }

    protected void loadUrl2(String url) {
        if (url.startsWith("file://")) {
            loadLocalUrl(url);
        } else {
            String fullUrl = url;
            if (!url.contains("http://") && !url.contains("https://")) {
                fullUrl = "http://" + url;
            }
            MLog.i(getClass().getSimpleName(), fullUrl);
            // requestStyle is read at call time, so every later loadUrl2 call, including the home
            // button and EventBus URL events, also posts while POST style is set.
            if (requestStyle == POST_REQUEST_STYLE) {
                webView.postUrl(fullUrl, EncodingUtils.getBytes(postData, "BASE64"));
            } else {
                webView.loadUrl(fullUrl);
            }
        }
    }

    /**
     * Hooks a subclass can override: the progress bar shows by default, and the loading image is
     * off. A subclass that turns the image on must also return a real drawable from
     * getLoadingImageResId, since onPageStarted sets that id.
     */
    protected boolean shouldShowProgress() {
        return true;
    }

    //页面加载时是否显示加载图片
    protected boolean shouldShowLoadingImage() {
        return false;
    }

    protected int getLoadingImageResId() {
        return -1;
    }

    /**
     * Does nothing without history; otherwise it switches the left icon to a close icon before
     * going back.
     */
    private void goBackPage() {
        if (webView.canGoBack()) {
            updateLeftCloseIcon();
            webView.goBack();
        }
    }

    /**
     * Applies only when the left text is empty, so a custom left label is never replaced by the
     * close icon.
     */
    private void updateLeftCloseIcon() {
        if (navBar.getLeftTv() != null && StringUtil.isEmptyOrNull(navBar.getLeftTv().getText().toString())) {
            navBar.setLeftIv2Drawable(R.drawable.icon_close_web);
        }
    }

    private void goForwardPage() {
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    private void reloadPage() {
        webView.reload();
    }

    /**
     * Returns true when the back key was used here. With the error overlay up it leaves the
     * activity. With history it first offers the event to handleBackPress, then restores the
     * right-button title and mode and goes back one entry. Without history it returns false so the
     * caller handles the key.
     */
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        boolean back = false;
        if (noNetworkView.getVisibility() == View.VISIBLE || noNetworkView.getVisibility() == View.INVISIBLE) {
            getActivity().onBackPressed();
            back = true;
        } else if (webView.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (!handleBackPress()) {
                // Undoes the disabled state onRightClick set for the local right-button page, so
                // the first screen shows its own title and text button again.
                if (navRightClickUrl != null) {
                    navBar.setTitle(navTitle);
                    navBar.setRightMode(NavBar.RightMode.TEXT);
                }

                WebBackForwardList webBackForwardList = webView.copyBackForwardList();
                updateLeftCloseIcon();
                if (webBackForwardList.getCurrentIndex() > 0) {
                    back = true;
                    webView.goBack();
                }
            } else {
                back = true;
            }
        }
        return back;
    }

    /**
     * Right button in share mode when the page supplied no menu values.
     */
    private void onRightButtonClick() {
        showShareDialog();
    }

    /**
     * Local mode loads navRightClickUrl as a native GET page, disables the right button and sets a
     * fixed title; without that URL the click does nothing. Otherwise the page's nav menu decides
     * what happens.
     */
    private void onRightClick(View view) {
        Map<String, String> parameters = new HashMap<String, String>();
        if (navRightClickLocal) {// 本地右键，不要什么服务器请求
            if (navRightClickUrl != null) {// 发红包
                navBar.setRightMode(NavBar.RightMode.DISABLED);
                navBar.setTitle(R.string.app_red_packet_budget);
                requestStyle = GET_REQUEST_STYLE;
                loadUrl2(navRightClickUrl);// 展示发红包页
            }
        } else {
            HashMap<String, Object> nativeJs = new HashMap<>();
            nativeJs.put("function", WebBrowserFragment.qrCallbackFunction);
            Map<String, String> parameters1 = new HashMap<String, String>();
            parameters1.put("qrString", "33");
            parameters1.put("code", "code");
            nativeJs.put("parameters", parameters1);
            nativeJs.put("code", "33333333");

            jsBridge.callHandler("bridgeCallback", GsonUtils.toJson(nativeJs), new WVJBWebViewClient.WVJBResponseCallback() {
                @Override
                public void callback(Object data) {
                    ToastUtil.showToast(context, data.toString());
                    MLog.e("-------", "eeeegyu");
                }
            });
            // A menu with exactly one value acts directly; no menu, an empty menu, or several
            // values open the popup instead.
            if (navMenu != null && navMenu.getValues() != null && navMenu.getValues().size() == 1) {
                String action = navMenu.getValues().get(0).getKey();
                // Local keys are split on "_" and must have at least three parts;
                // "local_task_createOrEdit" opens the task editor in mode 35.
                if (action.startsWith("local")) {
                    String[] actions = action.split("_");
                    if ("task".equals(actions[1]) && "createOrEdit".equals(actions[2])) {
                        startTaskEdit("", 35, 0);
                    }
                } else {
                    // Remote keys name a page handler, which is called with no data; responseModel
                    // keeps the menu item but is not sent.
                    responseModel = new Jmodel();
                    responseModel.setData(navMenu.getValues().get(0));
                    jsBridge.callHandler(action, null, new WVJBWebViewClient.WVJBResponseCallback() {
                        @Override
                        public void callback(Object data) {
                            MLog.e("-------", "eeeegyu");
                        }
                    });
                }
            } else {
                // Also reached when navMenu is null, which shows the default popup.
                showMenuPopup(view);
            }
        }
    }

    /**
     * Without a page menu the popup offers the system browser and refresh, plus share and ignore
     * when a headline is attached. With a page menu it lists the menu values, and a tap sends the
     * chosen item as Jmodel JSON to the handler named by its key.
     */
    public void showMenuPopup(View anchorView) {
        View popView = null;
        if (navMenu == null) {
            popView = getActivity().getLayoutInflater().inflate(R.layout.attachment_browser_pop, null, false);
            popView.findViewById(R.id.tv_default_browse).setOnClickListener(clickListener);
            popView.findViewById(R.id.frech).setOnClickListener(clickListener);
            if (headlineItem != null) {
                popView.findViewById(R.id.share_indicator).setVisibility(View.VISIBLE);
                popView.findViewById(R.id.share).setVisibility(View.VISIBLE);
                popView.findViewById(R.id.share).setOnClickListener(clickListener);
                popView.findViewById(R.id.ignore_indicator).setVisibility(View.VISIBLE);
                popView.findViewById(R.id.ignore).setVisibility(View.VISIBLE);
                popView.findViewById(R.id.ignore).setOnClickListener(clickListener);
            }
        } else {
            popView = getActivity().getLayoutInflater().inflate(R.layout.attachment_browser_pop_list, null, false);
            ListView listView = (ListView) popView.findViewById(R.id.browser_pop_lv);
            listView.setAdapter(new CommonAdapter<MenuItem>(getActivity(), navMenu.getValues(),
                    R.layout.attachment_browser_pop_items) {
                @Override
                public void convert(ViewHolder viewHolder, MenuItem item, int position) {
                    bindItem(viewHolder, item, position);
                }

                public void bindItem(ViewHolder viewHolder, MenuItem item, int position) {
                    viewHolder.setText(R.id.tv_browse_pop, item.getValue());
                }
            });

            // Flushing right after callHandler pushes the queued message into the page immediately
            // instead of waiting for the page to poll.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MenuItem item = (MenuItem) parent.getAdapter().getItem(position);
                    responseModel = new Jmodel();
                    responseModel.setData(item);
                    jsBridge.callHandler(item.getKey(), GsonUtils.toJson(responseModel),
                            new WVJBWebViewClient.WVJBResponseCallback() {
                                @Override
                                public void callback(Object data) {
                                }
                            });
                    jsBridge.flushMessageQueue();
                    actionPopup.dismiss();
                }
            });
            // The list height is set from its children so the wrap-content popup measures to the
            // full list.
            Util.setListViewHeightBasedOnChildren(listView);
        }
        LinearLayout.LayoutParams parmas = (LinearLayout.LayoutParams) anchorView.getLayoutParams();
        actionPopup = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        actionPopup.setFocusable(true);
        actionPopup.setOutsideTouchable(true);
        // A non-null background lets the focusable popup close on outside touches and the back key
        // on older platform releases.
        actionPopup.setBackgroundDrawable(new BitmapDrawable());
        // The popup drops 8dp below its anchor, converted to pixels for the anchor's display.
        actionPopup.showAsDropDown(anchorView, 0, Util.dip2px(anchorView.getContext(), 8.0F));
    }

    /**
     * The hosting context must implement IProgressDialog; the progress dialog is shown only for
     * file uploads.
     */
    @Override
    public void onPreExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface ri) {
        switch (ri) {
            case ACTION_UPLOAD_FILE:
                ((IProgressDialog) context).showProgressDialog("上传文件中...");
                break;
        }
    }

    /**
     * Upload replies arrive one file at a time. With two queued files A and B, A's reply makes the
     * map size 1 of 2 and nothing is sent yet. B's reply reaches 2 of 2, so the files are listed
     * in queue order, sent once through jsCallback, and all three collections are cleared.
     */
    @Override
    public void onPostExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface ri, String responseText) {
        switch (ri) {
            case ACTION_UPLOAD_FILE:
                ((IProgressDialog) getActivity()).dismissProgressDialog();
                responseModel = GsonUtils.getJmodel(responseText, FileInfo.class);
                if ("0".equals(responseModel.getError_code())) {
                    FileInfo data = (FileInfo) responseModel.getData();
                    String path = message.obj.toString();
                    data.setFilesize(new File(path).length());
                    uploadedFileMap.put(path, data);
                    // message.obj carries the uploaded file's path; the file size is read locally
                    // from that path because the server reply does not set it here.
                    if (uploadedFileMap.size() == uploadPairs.size()) {
                        for (List<ExtraNameValuePair> pairs : uploadPairs) {
                            ExtraNameValuePair pair = pairs.get(0);
                            FileInfo fi = uploadedFileMap.get(pair.getValue());
                            uploadFiles.add(fi);
                        }
                        responseModel.setData(uploadFiles);
                        if (jsCallback != null) {
                            jsCallback.callback(GsonUtils.toJson(responseModel));
                        }
                        uploadFiles.clear();
                        uploadedFileMap.clear();
                        uploadPairs.clear();
                    }
                } else {
                    // Any error code other than "0" drops the whole batch, including replies
                    // already stored, so the page receives no partial result.
                    uploadedFileMap.clear();
                    uploadFiles.clear();
                    uploadPairs.clear();
                    HttpResultUtil.showErrorByTipLevel(context, responseModel);
                }

                break;
            // On code "0" the discussion data is parsed from the "data" member and the chat opens
            // with the from_type and from_id stored in message.obj. The error display runs for
            // every reply and decides by tip level what to show.
            case ACTION_GET_BIND_DGROUP:
                Jmodel _json = GsonUtils.getJmodel(responseText, null);
                if (_json.getError_code().equals("0")) {
                    try {
                        new DiscussionGData(new JSONObject(responseText).optString("data"));
                        if (message != null) {
                            Map<String, String> paramsMap = (Map<String, String>) message.obj;
                            ContactsClickListenerUtil.goDiscussionChat(context, paramsMap.get("from_type"), paramsMap.get("from_id"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                HttpResultUtil.showErrorByTipLevel(context, _json);
                break;
            // On success only the local row for this headline is deleted, not the rest of its
            // channel. The id is returned as headline_id with RESULT_OK and the page closes;
            // failures show the server's description.
            case INVOKE_TOUTIAO_SAVEUNLIKE:
                Jmodel jmodel1 = GsonUtils.getJmodel(responseText, new TypeToken<Object>() {
                }.getType());
                // Single quotes in the id are doubled so the id stays inside the quoted SQL
                // literal.
                if ("0".equals(jmodel1.getError_code())) {
                    // 这里只忽略当前的头条，不是删除该频道下所有的头条新闻
                    MailDb.getInstance().delete("delete from items where id = '"
                            + String.valueOf(headlineItem.getId()).replace("'", "''") + "'");
                    ToastUtil.showToast(context, "忽略成功");
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("headline_id", headlineItem.getId());
                    getActivity().setResult(Activity.RESULT_OK, resultIntent);
                    getActivity().finish();
                } else {
                    ToastUtil.showToast(context, jmodel1.getError_description());
                }
                break;
        }
    }

    /**
     * Handles taps in the center menu: the tapped row becomes selected, its label becomes the
     * title and currentNavTitle, and the page handler named by the item's key is called without
     * data.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.follow_group_lv:
                centerPopup.dismiss();
                // getItemId returns the position, so any real row passes this check.
                long itemId = parent.getAdapter().getItemId(position);
                if ((int) itemId > -1) {
                    centerMenuAdapter.setSelectedPosition(position);
                    MenuItem item = (MenuItem) parent.getAdapter().getItem(position);
                    navBar.setTitle(item.getValue());
                    currentNavTitle = item.getValue();
                    responseModel = new Jmodel();
                    responseModel.setData(item);
                    jsBridge.callHandler(item.getKey(), new WVJBWebViewClient.WVJBResponseCallback() {
                        @Override
                        public void callback(Object data) {
                        }
                    });
                    centerPopup.dismiss();
                }
                break;
        }
    }

    /**
     * Only modes 35 and 180 open the task editor, with request code 23; other modes do nothing. An
     * empty taskId is left out so the editor starts a new task.
     */
    private void startTaskEdit(String taskId, int mode, int type) {
        switch (mode) {
            case 35:
            case 180:
                Intent intent = new Intent(context, TaskEditActivity.class);
                if (!TextUtils.isEmpty(taskId)) {
                    intent.putExtra("task_id", taskId);
                }
                intent.putExtra("type_id", type);
                intent.putExtra("extra_type", mode);
                startActivityForResult(intent, 23);
                break;
        }
    }

    /**
     * All three are non-null only while the page's fullscreen video is shown; hideCustomView nulls
     * them when it exits.
     */
    private View customView;
    private FrameLayout customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * A black full-window backdrop that consumes every touch, so nothing under the fullscreen
     * video reacts while it is shown.
     */
    static class BlockTouchLayout extends FrameLayout {
        public BlockTouchLayout(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }
    }

    /**
     * A second fullscreen request while one is shown is refused at once through its callback.
     * Otherwise the video is wrapped in BlockTouchLayout and added over the decor view, then the
     * window goes fullscreen, stays on, and dims system bars.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (customView != null && callback != null) {
            callback.onCustomViewHidden();
            return;
        }

        // Casts the decor view to FrameLayout so the overlay can be added directly above all
        // activity content.
        FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView();
        customViewContainer = new BlockTouchLayout(getActivity());
        customViewContainer.addView(view, FULL_SCREEN_PARAMS);
        decor.addView(customViewContainer, FULL_SCREEN_PARAMS);
        customView = view;
        // setFullscreen's flag is inverted: false sets FLAG_FULLSCREEN.
        setFullscreen(false);
        customViewCallback = callback;

        /*隐藏顶部导航条，以及底部导航条*/
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON; // 添加屏幕常亮
        getActivity().getWindow().setAttributes(lp);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    /**
     * Returns at once when no video is shown, so onDestroy and handleBackPress can call it freely.
     * Views are removed and fields cleared before the WebView's callback is told the video closed;
     * window flags and system bar visibility are restored last.
     */
    private void hideCustomView() {
        if (customView == null) {
            return;
        }
        setFullscreen(true);
        FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView();
        decor.removeView(customViewContainer);
        customViewContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
        /*还原顶部导航条和底部导航条*/
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        lp.flags &= (~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getActivity().getWindow().setAttributes(lp);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * With enabled false, both value and mask are FLAG_FULLSCREEN, so the flag is set; with
     * enabled true the value is 0 and the flag is cleared.
     */
    private void setFullscreen(boolean enabled) {
        int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        int vis = enabled ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getActivity().getWindow().setFlags(vis, bits);
    }

    /**
     * Chrome-side hooks: the file chooser, geolocation, alert dialogs, title and progress updates,
     * and fullscreen video.
     */
    protected WebChromeClient chromeClient = new WebChromeClient() {

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (uploadMessageAboveL == null) {
                uploadMessageAboveL = filePathCallback;
                String acType = "*/*";
                if (fileChooserParams.getAcceptTypes().length > 0) {
                    acType = StringUtil.isEmptyOrNull(fileChooserParams.getAcceptTypes()[0]) ? "*/*" : fileChooserParams.getAcceptTypes()[0];
                }
                acceptType = acType;
                showUploadChooser(acceptType);
            }
            return true;
        }

        // Asks the user in a non-cancelable dialog: OK grants the origin and Cancel denies it,
        // neither remembered (the last argument is false). The super call follows the dialog.
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // 询问用户是否授予网页地理位置权限
            if (callback != null && context != null) {
                new AlertDialog.Builder(context)
                        .setMessage(origin + " 请求获取您的位置")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        }).setCancelable(false).create().show();
            }
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onRequestFocus(WebView view) {
            super.onRequestFocus(view);
            view.requestFocus();
        }

        //显示网页中的alert对话框
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Shows the page's alert as a native dialog that cannot be cancelled, so confirm is
            // reached only through OK; returning true tells the WebView the alert is handled.
            new AlertDialog.Builder(view.getContext())
                    .setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            }).setCancelable(false).create().show();
            return true;
        }

        // The page title is passed to an activity that implements OnBrowserTitleChange, and it is
        // shown only when no "nav_title" argument was given.
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (WebBrowserFragment.this.getActivity() != null && WebBrowserFragment.this.getActivity() instanceof OnBrowserTitleChange) {
                ((OnBrowserTitleChange) WebBrowserFragment.this.getActivity()).onTitleChange(title);
            }
            if (TextUtils.isEmpty(navTitle)) {
                navBar.setTitle(title);
            } else {
                // With a fixed title and a local right-button page, the right button is disabled
                // on deeper pages and restored with the title at the first page.
                if (navRightClickUrl != null) {
                    if (webView.canGoBack()) {
                        navBar.setRightMode(NavBar.RightMode.DISABLED);
                    } else {
                        navBar.setTitle(navTitle);
                        navBar.setRightMode(NavBar.RightMode.TEXT);
                    }
                }
            }
        }

        // The bar is shown below 100 and hidden at 100, so it disappears once each load completes;
        // the optional loading image is removed at 100 as well.
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (shouldShowLoadingImage() && newProgress >= 100) {
                loadingImage.setVisibility(View.GONE);
            }
            if (!shouldShowProgress()) {
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                if (newProgress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                progressBar.setProgress(newProgress);
            }

        }

        // An empty full-size frame is shown while video loads, instead of the platform's default
        // loading view.
        @Override
        public View getVideoLoadingProgressView() {
            LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            FrameLayout frameLayout = new FrameLayout(getActivity());
            frameLayout.setLayoutParams(frameLayoutParams);
            return frameLayout;
        }

        // Both overloads go to showCustomView; the requested orientation is ignored.
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            showCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            showCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            hideCustomView();
        }
    };

    /**
     * Requires mounted external storage; otherwise the pending chooser callback gets null at once.
     * Offers the camera or a file picker, where the second label depends on whether only images
     * are accepted. Cancelling answers the callback with an empty Uri.
     */
    protected final void showUploadChooser(final String acceptType) {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡
            final String[] items = new String[2];
            items[0] = "拍照";
            items[1] = acceptType.equals("image/*") ? getString(R.string.file_type) : "文件";
            new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0: // 拍照
                            // The camera starts once the permission result names CAMERA first.
                            // With no attached activity the click closes without answering the
                            // chooser.
                            if (getActivity() != null) {
                                ((MFragmentActivity) getActivity()).requestPermission(1, Manifest.permission.CAMERA, new PermissionCallBack() {

                                    @Override
                                    public void permissionResult(String[] permission, String[] grantState) {
                                        if (permission != null && permission.length > 0 && Manifest.permission.CAMERA.equals(permission[0]))
                                            launchCamera();
                                    }
                                });
                            } else {
                                return;
                            }
                            break;
                        case 1: // 选择文件
                            openAlbum(acceptType);
                            break;
                    }
                    // Reached only after a choice, not after a cancel: it creates the app's temp
                    // folder on external storage and points tempImagePath at a compress.jpg inside
                    // it.
                    tempImagePath = Environment.getExternalStorageDirectory().getPath() + "/com.selrivo.youpu/temp";
                    File tempFile = new File(tempImagePath);
                    tempFile.mkdirs();
                    tempImagePath += File.separator + "compress.jpg";
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // The array form gets one empty Uri and the old form an empty Uri, and the
                    // callback is cleared so it is not reused.
                    if (uploadMessageAboveL != null) {
                        Uri[] uri = new Uri[1];
                        uri[0] = Uri.parse("");
                        uploadMessageAboveL.onReceiveValue(uri);
                        uploadMessageAboveL = null;
                    } else if (uploadMessage != null) {
                        uploadMessage.onReceiveValue(Uri.parse(""));
                        uploadMessage = null;
                    }
                }
            }).show();
        } else {
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
        }
    }

    /**
     * Each photo gets a new file named by the current time in milliseconds in the temp folder,
     * whose parent folders are created if missing. Its file Uri goes to the camera as
     * EXTRA_OUTPUT, and request code 48 brings the result back to onActivityResult.
     */
    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraImagePath = Environment.getExternalStorageDirectory().getPath() + "/com.selrivo.youpu/temp/" +
                System.currentTimeMillis() + ".jpg";
        File file = new File(cameraImagePath);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        } else {
            if (file.exists())
                file.delete();
        }
        cameraImageUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(intent, 48);
    }

    /**
     * Reads the photo's EXIF rotation; only a non-zero angle makes it decode, rotate and overwrite
     * the same file as JPEG at quality 50. A photo already upright is left untouched and
     * uncompressed.
     */
    private void rotateAndCompressPhoto() {
        if (!TextUtils.isEmpty(cameraImagePath)) {
            File photoFile = new File(cameraImagePath);
            if (photoFile.exists()) {
                int degree = BitmapUtils.readPictureDegree(photoFile.getAbsolutePath());
                if (degree != 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                    Bitmap adapterBitmap = BitmapUtils.rotate(bitmap, degree);
                    FileOutputStream fos = null;
                    BufferedOutputStream bos = null;
                    try {
                        fos = new FileOutputStream(photoFile);
                        bos = new BufferedOutputStream(fos);
                        adapterBitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                        bos.flush();
                        bos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        adapterBitmap.recycle();
                        if (null != bos) {
                            try {
                                bos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens a system chooser for content of the requested type; request code 49 routes the result
     * to onActivityResult.
     */
    private void openAlbum(String acceptType) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType(acceptType);
        startActivityForResult(Intent.createChooser(i, null), 49);
    }

    /**
     * Request 16: when granted, an empty .jpg is created in the app's external pictures folder and
     * handed on with code 37121; when denied, a dialog pointing to the settings screen appears.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 16:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        File file = File.createTempFile(Util.createFileName(16), ".jpg",
                                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                        photoPath = file.getAbsolutePath();
                        if (!TextUtils.isEmpty(photoPath)) {
                            ToolsPagerView.finishPersimission((MFragmentActivity) getActivity(), file, 37121);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToolsPagerView.showSettingDialog((MFragmentActivity) getActivity());
                }
                break;
        }
    }

    /**
     * Any result other than RESULT_OK answers a pending chooser with an empty Uri and returns
     * early, so neither the dispatcher nor the cases below see it. OK results go to
     * JsBridgeDispatcher first, then to the request code's case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != Activity.RESULT_OK) {
            if (uploadMessageAboveL != null) {
                Uri[] uri = new Uri[1];
                uri[0] = Uri.parse("");
                uploadMessageAboveL.onReceiveValue(uri);
                uploadMessageAboveL = null;
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(Uri.parse(""));
                uploadMessage = null;
            }
            return;
        }
        JsBridgeDispatcher.getInstance().onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // The photo's orientation is fixed before its Uri is delivered; both chooser callbacks
            // are cleared afterwards in either case.
            case 48:
                if (resultCode != Activity.RESULT_CANCELED) {
                    rotateAndCompressPhoto();
                    Uri localUri = cameraImageUri;
                    if (uploadMessageAboveL != null) {
                        Uri[] uri = new Uri[1];
                        uri[0] = localUri;
                        uploadMessageAboveL.onReceiveValue(uri);
                        uploadMessageAboveL = null;
                    } else if (uploadMessage != null) {
                        uploadMessage.onReceiveValue(localUri);
                    }
                    uploadMessageAboveL = null;
                    uploadMessage = null;
                }
                break;
            case 49:
                Uri result = intent != null && resultCode == android.app.Activity.RESULT_OK ? intent.getData() : null;
                if (result != null) {
                    String path = BitmapUtils.getRealPathFromURI(context, result);
                    if (!TextUtils.isEmpty(path)) {
                        result = Uri.parse("file:///" + path);
                    }
                    // When the path could not be resolved it stays null, this check is skipped,
                    // and the content Uri is delivered unchanged.
                    if (!TextUtils.isEmpty(acceptType) && acceptType.equals("image/*")) {
                        if (path != null && !path.contains("jpg") && !path.contains("png")) {
                            ToastUtil.showShortToast(context, "请选择图片格式");
                            if (uploadMessageAboveL != null) {
                                uploadMessageAboveL.onReceiveValue(null);
                            } else if (uploadMessage != null) {
                                uploadMessage.onReceiveValue(null);
                            }
                            uploadMessageAboveL = null;
                            uploadMessage = null;
                            return;
                        }
                    }
                }

                if (uploadMessageAboveL != null) {
                    Uri[] uri = new Uri[1];
                    uri[0] = result;
                    uploadMessageAboveL.onReceiveValue(uri);
                } else if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(result);
                }
                uploadMessageAboveL = null;
                uploadMessage = null;
                break;
            // A screen closed with this code can name a page handler in "refreshMethod", and the
            // page gets "refreshData" through it.
            case 258:
                if (intent != null) {
                    if (StringUtil.isNotEmptyOrNull(intent.getStringExtra("refreshMethod"))) {
                        callJsHandler(intent.getStringExtra("refreshMethod"), intent.getStringExtra("refreshData"));
                    }
                }
                break;
            // Single-file upload: a missing path or an empty file only shows a toast. The path is
            // stored as the value of the first pair because onPostExecute reads pairs.get(0) to
            // match the reply.
            case 37122: // 单文件上传回调信息
                String filePath = "";
                if (intent != null && intent.getExtras() != null) {
                    Bundle extras = intent.getExtras();
                    filePath = extras.getString("filePath");
                }
                if (TextUtils.isEmpty(filePath)) {
                    Toast.makeText(context, "解析文件路径出错", Toast.LENGTH_SHORT).show();
                    return;
                }
                File f = new File(filePath);
                if (f.length() == 0) {
                    ToastUtil.showToast(context, "文件为空");
                    return;
                }
                List<ExtraNameValuePair> params = new ArrayList<ExtraNameValuePair>();
                params.add(new ExtraNameValuePair("file_upload", f.getAbsolutePath()));
                params.add(new ExtraNameValuePair("listType", "1"));
                uploadPairs.add(params);
                if (uploadPairs != null && uploadPairs.size() > 0) {
                    uploadFiles();
                }
                break;
            // Multi-file upload: each path in "all_path" becomes its own parameter list, and one
            // upload job carries the whole batch.
            case 37123: //多文件上传回调信息
                if (intent != null) {
                    String[] allPaths = intent.getStringArrayExtra("all_path");
                    for (String p : allPaths) {
                        List<ExtraNameValuePair> params1 = new ArrayList<ExtraNameValuePair>();
                        params1.add(new ExtraNameValuePair("file_upload", p));
                        params1.add(new ExtraNameValuePair("listType", "1"));
                        uploadPairs.add(params1);
                    }
                    if (uploadPairs != null && uploadPairs.size() > 0) {
                        uploadFiles();
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    /**
     * The popup is built on first use from navMenu's center values, so setNavMenu must have been
     * called before then and later menu changes are not picked up. Later calls toggle it, and a
     * selection reaches onItemClick.
     */
    public void showCenterPopup(View anchorView) {
        if (centerPopup == null) {
            View contentView = LayoutInflater.from(anchorView.getContext()).inflate(R.layout.nav_center_pop, null);
            ListView mgListview = (ListView) contentView.findViewById(R.id.follow_group_lv);
            centerMenuAdapter = new CenterMenuAdapter(anchorView.getContext());
            centerMenuAdapter.setMenuItems(navMenu.getCenterValues());
            centerMenuAdapter.setSelectedPosition(-1);
            mgListview.setAdapter(centerMenuAdapter);
            mgListview.setOnItemClickListener(this);
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            centerPopup = new PopupWindow(contentView, width, height, true);
            centerPopup.setBackgroundDrawable(new ColorDrawable(Util.getMColor(getResources(), R.color.gray_light)));
            centerPopup.update();
        }
        if (centerPopup.isShowing()) {
            centerPopup.dismiss();
        } else {
            centerPopup.showAsDropDown(anchorView, 0, 0);
        }
    }

    /**
     * Serializes the whole uploadPairs list into a single background UploadFileJob behind a
     * progress dialog; the Jmodel event handler below dismisses that dialog and clears the same
     * collections.
     */
    private void uploadFiles() {
        ((IProgressDialog) getActivity()).showProgressDialog("上传文件中...");
        JobManagerWrapper.getInstance().getJobManager().addJobInBackground(new UploadFileJob(GsonUtils.toJson(uploadPairs)));
    }

    /**
     * Any Jmodel posted on the bus is sent to the last pending bridge callback, after which the
     * upload bookkeeping is cleared.
     */
    public void onEventMainThread(Jmodel jmodel) {
        ((IProgressDialog) getActivity()).dismissProgressDialog();
        if (jsCallback != null) {
            jsCallback.callback(GsonUtils.toJson(jmodel));
        }
        uploadFiles.clear();
        uploadedFileMap.clear();
        uploadPairs.clear();
    }

    /**
     * Any non-empty String posted on the bus becomes a new URL: it is rewritten with the NC user
     * info, saved back into the arguments, and loaded under the current request style.
     */
    public void onEventMainThread(String url) {
        if (!TextUtils.isEmpty(url)) {
            NCUserInfo ncId = LoginPrefs.getInstance().getNcUserInfo();
            String newUrl = NcJumpHelper.buildNcUrl(ncId, url);
            getArguments().putString("url", newUrl);
            loadUrl2(newUrl);
        }
    }

    /**
     * The raw server reply is wrapped as data in a new Jmodel and sent to the last pending bridge
     * callback.
     */
    public void onEventMainThread(UpLoadToSpecifyServerEvent event) {
        ((IProgressDialog) getActivity()).dismissProgressDialog();
        Jmodel jmodel = new Jmodel();
        jmodel.setData(event.getResponseStr());
        if (jsCallback != null) {
            jsCallback.callback(GsonUtils.toJson(jmodel));
        }
    }

    /**
     * Set by the catch-all bridge handler on every request, so only the most recent request can be
     * answered; the EventBus handlers above use it as their reply channel.
     */
    WVJBWebViewClient.WVJBResponseCallback jsCallback;

    /**
     * Handler names without a registration reach the catch-all handler given to super.
     * "openCreateSpace" is the one handler registered here.
     */
    public class JsBridgeClient extends WVJBWebViewClient {

        public JsBridgeClient(WebView webview) {
            // Runs off the main thread is not assumed: the request is always re-posted to
            // jsHandler as message 200, so dispatch happens on the main looper.
            super(webview, new WVJBWebViewClient.WVJBHandler() {
                @Override
                public void request(WVJBObject object) {
                    WebBrowserFragment.this.jsCallback = object.getCallback();
                    Message message = jsHandler.obtainMessage();
                    message.obj = object;
                    message.what = 200;
                    jsHandler.sendMessage(message);
                }
            });
            this.enableLogging();
            // Replies to the page first, then opens company creation for type 0 and group creation
            // for any other type, passing the page's "source" and the activity's "typeFrom" extra.
            // Parse errors are only logged.
            registerHandler("openCreateSpace", new WVJBWebViewClient.WVJBHandler() {
                @Override
                public void request(WVJBObject obj) {
                    obj.getCallback().callback("Response from testObjcCallback!");
                    Object object = obj.getObject();
                    if (object != null) {
                        try {
                            JSONObject jEntity = (JSONObject) object;
                            if (jEntity.optInt("type") == 0) {//公司
                                Intent intent = new Intent(getActivity(), CreateSpaceCompanyActivity.class);
                                intent.putExtra(ESNConstants.CREATE_FROM, jEntity.optString("source"));
                                intent.putExtra("typeFrom", getActivity().getIntent().getStringExtra("typeFrom"));
                                startActivityForResult(intent, 0);
                            } else {//团队
                                Intent intent = new Intent(getActivity(), CreateSpaceGroupActivity.class);
                                intent.putExtra(ESNConstants.CREATE_FROM, jEntity.optString("source"));
                                intent.putExtra("typeFrom", getActivity().getIntent().getStringExtra("typeFrom"));
                                startActivityForResult(intent, 0);
                            }
                        } catch (Exception e) {
                            MLog.e("WebBrowserFragment", e.getMessage());
                        }
                    }
                }
            });
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A failing intent-scheme URL only marks the overlay INVISIBLE, so back still leaves
            // the page without showing the error view; other failures show it.
            if (StringUtil.isNotEmptyOrNull(failingUrl) && failingUrl.startsWith("intent")) {
                noNetworkView.setVisibility(View.INVISIBLE);
            } else {
                noNetworkView.setVisibility(View.VISIBLE);
            }
            // The nav bar is shown again unless hidden by arguments, so the error view keeps a
            // visible way back.
            navBar.setVisibility(navHidden ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Log.d("WebBrowserFragment", "onLoadResource " + url);
            super.onLoadResource(view, url);
        }

        /**
         * Every certificate error cancels the load; the page is not shown over a connection that
         * failed validation.
         */
        public void onReceivedSslError(WebView view, SslErrorHandler handler, android.net.http.SslError error) {
            handler.cancel();
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d("WebBrowserFragment", "onPageFinished " + url);
            super.onPageFinished(view, url);
        }

        /**
         * The loading image appears on each page start when a subclass enables it, and
         * onProgressChanged hides it at 100.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (shouldShowLoadingImage()) {
                loadingImage.setImageResource(getLoadingImageResId());
                loadingImage.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Returns true when the app takes the URL. Bridge URLs are consumed and flushed, any URL
         * starting with "http" is left to the WebView, and anything else, such as "tel:123", goes
         * to ACTION_VIEW. An intent-scheme URL opens currentUrl in an outside viewer instead.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean flag = true;
            if (pageLoadListener != null) {
                pageLoadListener.onUrlLoading(view, url);
            }
            // The queue is flushed only when the marker appears after index 0; bridge URLs without
            // it are still consumed.
            if (url.startsWith("wvjbscheme")) // 检查 api 参数
            {
                if (url.indexOf("__WVJB_QUEUE_MESSAGE__") > 0) // 查看队列
                {
                    flushMessageQueue();
                }
            } else if (url.startsWith("http")) {
                // Returning false lets the WebView load http and https links itself.
                flag = false;
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                try {
                    // The overlay is set INVISIBLE so the error callback and the back handlers
                    // treat this page as one to leave.
                    if (url.startsWith("intent")) {
                        noNetworkView.setVisibility(View.INVISIBLE);
                        intent.setData(Uri.parse(currentUrl));
                    } else {
                        intent.setData(Uri.parse(url));
                    }
                    WebBrowserFragment.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return flag;
        }

    }

    /**
     * Created on the main thread, so its messages run there. Message 200 carries a WVJBObject
     * whose payload must be a JSONObject. The dispatcher gets resolvedUrl, this fragment, the
     * payload and the callback.
     */
    private Handler jsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 200) {
                WVJBObject wvjbObject = (WVJBObject) msg.obj;
                WVJBWebViewClient.WVJBResponseCallback callback = wvjbObject.getCallback();
                JSONObject jEntity = (JSONObject) wvjbObject.getObject();
                JsBridgeDispatcher msgManager = JsBridgeDispatcher.getInstance();
                msgManager.dispatch(resolvedUrl, WebBrowserFragment.this, jEntity, callback);
            }
        }
    };

    // 确认则关闭页面，否则取消对话框
    DialogInterface.OnClickListener exitDialogListener = new DialogInterface.OnClickListener() {
        // The positive button closes the activity; any other button just cancels the dialog.
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    getActivity().finish();
                    break;
                default:
                    dialog.cancel();
                    break;
            }
        }
    };

    /**
     * Only hides the bar; passing true leaves the current visibility unchanged.
     */
    protected void setNavBarVisible(boolean state) {
        if (!state) {
            navBar.setVisibility(View.GONE);
        }
    }

    /**
     * Teardown order: the dispatcher is destroyed and fullscreen video closed while the activity
     * is still reachable, EventBus stops delivering, jsBridge is nulled so later lifecycle calls
     * skip the page, and the WebView is destroyed before the WpsManager, meeting and install
     * listeners are released.
     */
    @Override
    public void onDestroy() {
        JsBridgeDispatcher msgManager = JsBridgeDispatcher.getInstance();
        msgManager.destroy();
        hideCustomView();
        EventBus.getDefault().unregister(this);
        jsBridge = null;
        if (webView != null) {
            WebSettings settings = webView.getSettings();
            settings.setDisplayZoomControls(false);
            webView.setVisibility(View.GONE);
            webView.destroy();
        }

        if (wpsOpened) {
            WpsManager.getInstance().unsubscribe();
        }

        MeetingUtils.destroy();

        //取消Summer相关回调
        unregisterAppInstallCallback();

        super.onDestroy();
    }

    /**
     * Called only from onCreateView after supportHorizontal is read, and it needs an attached
     * activity.
     */
    public void applyOrientation() {
        if (!TextUtils.isEmpty(supportHorizontal)) {
            switch (supportHorizontal) {
                case "0":
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
                    break;
                case "2":
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Tells the page the screen is visible again by firing its "resume" handler with no data and
     * no reply.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (jsBridge != null) {
            jsBridge.callHandler("resume", null, null);
        }
    }

    /**
     * Fires the page's "pause" handler, then lets the dispatcher react to the pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (jsBridge != null) {
            jsBridge.callHandler("pause", null, null);
        }
        JsBridgeDispatcher.getInstance().onPause();
    }

    /**
     * Returns true when back was used here. A busy dispatcher takes the press and the page is not
     * told. Otherwise the page gets "backbutton"; open fullscreen video is closed and the press is
     * used, else the result is the dispatcher's busy state read again.
     */
    public boolean handleBackPress() {
        boolean flag = false;
        if (!JsBridgeDispatcher.getInstance().isBusy()) {
            if (jsBridge != null) {
                jsBridge.callHandler("backbutton", null, null);
            }
            if (customViewContainer != null) {
                hideCustomView();
                flag = true;
            } else {
                flag = JsBridgeDispatcher.getInstance().isBusy();
            }
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Lets a host see each URL the page tries to open; see shouldOverrideUrlLoading.
     */
    public interface OnUrlLoadingListener {
        public void onUrlLoading(WebView webView, String url);
    }

    public void setPageLoadListener(OnUrlLoadingListener pageLoadListener) {
        this.pageLoadListener = pageLoadListener;
    }

    /**
     * Page-supplied menu used by the right button, the popup and the center popup; a null menu
     * brings back the default popup.
     */
    public void setNavMenu(NavMenu navMenu) {
        this.navMenu = navMenu;
    }

    /**
     * Page-supplied left items: index 0 backs the left button and index 1 the left text and second
     * left icon.
     */
    private NewNavMenu newNavMenu;

    public void setNewNavMenu(NewNavMenu nnm) {
        this.newNavMenu = nnm;
    }

    public NavBar getNavBar() {
        return navBar;
    }

    public WebView getWebView() {
        return webView;
    }

    public NavMenu getNavMenu() {
        return navMenu;
    }

    public HorizontalProgressBar getProgressBar() {
        return progressBar;
    }

    public JsBridgeClient getJsBridge() {
        return jsBridge;
    }

    /**
     * Rebuilt as .../temp/compress.jpg each time a chooser option is picked.
     */
    private String tempImagePath = "";

    private YYMessagePubContent getPubContent() {
        return pubAccountContent;
    }

    private YYAppBusinessEntity getBusinessEntity() {
        return businessEntity;
    }

    /**
     * Built once and reused. Workmate, feed and favorites entries are always listed; the two
     * WEIXIN entries are added only when isEsnPublic is true. A tap runs the matching share, then
     * closes the dialog.
     */
    public void showShareDialog() {
        if (shareDialog == null) {
            shareDialog = new SocialShareDialog(getActivity(), R.style.action_sheet);
            shareDialog.setTitle(getResources().getString(R.string.im_share_to));
            List<Map<String, Object>> lst = new ArrayList<Map<String, Object>>();
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("chat_extend_type", SocialShareDialog.ShareEnum.workmate);
            item.put("chat_extend_icon", R.drawable.social_share_workmate);
            item.put("chat_extend_name", getResources().getString(R.string.im_share_workmate));
            lst.add(item);
            Map<String, Object> item1 = new HashMap<String, Object>();
            item1.put("chat_extend_type", SocialShareDialog.ShareEnum.esn);
            item1.put("chat_extend_icon", R.drawable.social_share_esn);
            item1.put("chat_extend_name", getResources().getString(R.string.im_share_esn));
            lst.add(item1);
            Map<String, Object> item3 = new HashMap<String, Object>();
            item3.put("chat_extend_type", SocialShareDialog.ShareEnum.collect);
            item3.put("chat_extend_icon", R.drawable.social_share_collect);
            item3.put("chat_extend_name", getResources().getString(R.string.collect));
            lst.add(item3);
            // Evaluated only on first build, so the choice depends on resolvedUrl at that moment.
            if (isEsnPublic()) {
                Map<String, Object> item4 = new HashMap<String, Object>();
                item4.put("chat_extend_type", SocialShareDialog.ShareEnum.weixin);
                item4.put("chat_extend_icon", R.drawable.social_share_weixin);
                item4.put("chat_extend_name", getResources().getString(R.string.im_share_weixin));
                lst.add(item4);
                Map<String, Object> item5 = new HashMap<String, Object>();
                item5.put("chat_extend_type", SocialShareDialog.ShareEnum.weixinCircle);
                item5.put("chat_extend_icon", R.drawable.social_share_weixin_circle);
                item5.put("chat_extend_name", getResources().getString(R.string.im_share_weixin_circle));
                lst.add(item5);
            }
            shareDialog.setLstImageItem(lst);
            shareDialog.setOnItemClickedListener(new SocialShareDialog.OnSocialClickedListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Map<String, Object> map = (Map<String, Object>) parent.getAdapter().getItem(position);
                    SocialShareDialog.ShareEnum shareEnum = (SocialShareDialog.ShareEnum) map.get("chat_extend_type");
                    switch (shareEnum) {
                        case workmate:
                            shareToWorkmate();
                            break;
                        case esn:
                            shareToEsn();
                            break;
                        case weixin:
                            shareToWeixin();
                            break;
                        case weixinCircle:
                            shareToWeixinCircle();
                            break;
                        case collect:
                            shareToCollect();
                            break;
                    }
                    if (shareDialog != null && shareDialog.isShowing()) {
                        shareDialog.dismiss();
                    }
                }
            });
            shareDialog.init();
        }
        if (!shareDialog.isShowing()) {
            shareDialog.show();
        }
    }

    /**
     * Uses the business entity from the arguments or one built from the pub content, with the nav
     * bar title as fallback. When content or icon is missing they are filled from the page on a
     * pool thread, with the URL as last fallback for content, before saving.
     */
    private void shareToCollect() {
        YYAppBusinessEntity businessEntity;
        if (getBusinessEntity() != null) {
            businessEntity = getBusinessEntity();
        } else {
            businessEntity = new YYAppBusinessEntity(getPubContent());
        }
        if (navBar != null) {
            businessEntity.setTitle(TextUtils.isEmpty(businessEntity.getTitle()) ? navBar.getTitle() : businessEntity.getTitle());
        } else {
            businessEntity.setTitle(TextUtils.isEmpty(businessEntity.getTitle()) ? navTitle : businessEntity.getTitle());
        }
        if (TextUtils.isEmpty(businessEntity.getContent()) || TextUtils.isEmpty(businessEntity.getIcon())) {
            ((MFragmentActivity) getActivity()).showProgressDialog("");
            final YYAppBusinessEntity finalBusinessEntity = businessEntity;
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        UrlDocmentParseUtils.ShareModle shareModle = UrlDocmentParseUtils.parse(UrlUtils.plusProtal(finalBusinessEntity.getUrl()));
                        if (shareModle != null && TextUtils.isEmpty(finalBusinessEntity.getContent())) {
                            finalBusinessEntity.setContent(shareModle.getContent());
                        }
                        if (shareModle != null && TextUtils.isEmpty(finalBusinessEntity.getIcon())) {
                            finalBusinessEntity.setIcon(shareModle.getImgUrl());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(finalBusinessEntity.getContent())) {
                        finalBusinessEntity.setContent(finalBusinessEntity.getUrl());
                    }
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((MFragmentActivity) activity).dismissProgressDialog();
                            }
                        });
                    }
                    // Runs on the pool thread after the progress dialog's dismissal has been
                    // posted to the UI thread.
                    addToFavorites(finalBusinessEntity);
                }
            });
        } else {
            addToFavorites(businessEntity);
        }
    }

    /**
     * Wraps the entity as a received text message tagged with the share chat type, sender and pid,
     * then stores it as a favorite for shareWho. The success toast is posted to the UI thread only
     * if the fragment is still attached.
     */
    private void addToFavorites(YYAppBusinessEntity businessEntity) {
        YYMessage yyMessage = new YYMessage();
        YYMessageContent messageContent = new YYMessageContent(YYMessage.CONTENT_TEXT);
        messageContent.setMessage(businessEntity.getTitle());
        businessEntity.setUserid(YYIMSessionManager.getInstance().getUserId());
        messageContent.setYyAppBusinessEntity(businessEntity);
        yyMessage.setType(YYMessage.CONTENT_TEXT);
        yyMessage.setMessage(YYMessageContent.parseContent(messageContent));
        yyMessage.setChat_type(shareChatType);
        yyMessage.setFromId(shareFrom);
        yyMessage.setDirection(YYMessage.DIRECTION_RECEIVE);
        yyMessage.setFromId(shareFrom);
        yyMessage.setPid(sharePid);
        int favoriteType = YYIMUIProviderHandler.getInstance().getEsnApieProvider().getFavoriteType(yyMessage);
        String ext = YYIMUIProviderHandler.getInstance().getEsnApieProvider().genMessageExtra(yyMessage);
        YYIMUIProviderHandler.getInstance().getEsnApieProvider()
                .addFavorite(JUMPHelper.safeParseInt(shareWho), yyMessage.buildKeyInfo(), 170, yyMessage.getPid(), favoriteType,
                        ext, new YYIMSimpleCallBack() {
                            @Override
                            public void onSuccess(Object obj) {
                                super.onSuccess(obj);
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showToast(getActivity(), getString(R.string.collect_success), Gravity.CENTER, 0, (int) getResources().getDimension(R.dimen.nav_height));
                                        }
                                    });
                                }
                            }
                        });
    }

    /**
     * Returns false when resolvedUrl contains "isesnprivate=1": for "...?a=1&isesnprivate=1" the
     * WEIXIN entries are left out.
     */
    private boolean isEsnPublic() {
        boolean result = false;
        String resolvedUrlTemp = "isesnprivate=1";
        if (!resolvedUrl.contains(resolvedUrlTemp)) {
            result = true;
        }
        return result;
    }

    /**
     * Title and content both start as the entity title, or navTitle when it is empty; share type
     * "4". When content or icon is missing, a pool thread fills the content from the page, the URL
     * as last fallback, and the image, then opens the share on the UI thread.
     */
    private void shareToWeixinCircle() {
        YYAppBusinessEntity businessEntity;
        if (getBusinessEntity() != null) {
            businessEntity = getBusinessEntity();
        } else {
            businessEntity = new YYAppBusinessEntity(getPubContent());
        }
        if (navBar != null) {
            businessEntity.setTitle(TextUtils.isEmpty(businessEntity.getTitle()) ? navBar.getTitle() : businessEntity.getTitle());
        } else {
            businessEntity.setTitle(TextUtils.isEmpty(businessEntity.getTitle()) ? navTitle : businessEntity.getTitle());
        }
        final ShareData shareData = new ShareData();
        if (TextUtils.isEmpty(businessEntity.getTitle())) {
            shareData.setContent(navTitle);
        } else {
            shareData.setContent(businessEntity.getTitle());
        }
        if (TextUtils.isEmpty(businessEntity.getTitle())) {
            shareData.setTitle(navTitle);
        } else {
            shareData.setTitle(businessEntity.getTitle());
        }
        shareData.setUrl(businessEntity.getUrl());
        shareData.setImgUrl(businessEntity.getIcon());
        shareData.setShare_type("4");
        if (TextUtils.isEmpty(businessEntity.getContent()) || TextUtils.isEmpty(businessEntity.getIcon())) {
            ((MFragmentActivity) getActivity()).showProgressDialog("");
            final YYAppBusinessEntity finalBusinessEntity = businessEntity;
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        UrlDocmentParseUtils.ShareModle shareModle = UrlDocmentParseUtils.parse(UrlUtils.plusProtal(finalBusinessEntity.getUrl()));
                        if (shareModle != null && TextUtils.isEmpty(finalBusinessEntity.getContent())) {
                            shareData.setContent(shareModle.getContent());
                        }
                        // The URL fallback applies only when the content is still empty, either
                        // because no title was set or because parsing produced nothing.
                        if (TextUtils.isEmpty(shareData.getContent())) {
                            shareData.setContent(finalBusinessEntity.getUrl());
                        }
                        if (shareModle != null && TextUtils.isEmpty(shareData.getImgUrl())) {
                            shareData.setImgUrl(shareModle.getImgUrl());
                        }
                    } catch (Exception e) {
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SocialShareUtil.openShareNoImg(getActivity(), shareData, 0, SHARE_MEDIA.WEIXIN_CIRCLE);
                            ((MFragmentActivity) getActivity()).dismissProgressDialog();
                        }
                    });
                }
            });
        } else {
            SocialShareUtil.openShareNoImg(getActivity(), shareData, 0, SHARE_MEDIA.WEIXIN_CIRCLE);
        }
    }

    /**
     * Same flow as the circle share, but content starts as the entity content and the share type
     * is "3".
     */
    private void shareToWeixin() {
        YYAppBusinessEntity businessEntity;
        if (getBusinessEntity() != null) {
            businessEntity = getBusinessEntity();
        } else {
            businessEntity = new YYAppBusinessEntity(getPubContent());
        }
        if (navBar != null) {
            businessEntity.setTitle(TextUtils.isEmpty(businessEntity.getTitle()) ? navBar.getTitle() : businessEntity.getTitle());
        } else {
            businessEntity.setTitle(TextUtils.isEmpty(businessEntity.getTitle()) ? navTitle : businessEntity.getTitle());
        }

        final ShareData shareData = new ShareData();
        shareData.setContent(businessEntity.getContent());
        shareData.setTitle(TextUtils.isEmpty(businessEntity.getTitle()) ? navTitle : businessEntity.getTitle());
        shareData.setUrl(businessEntity.getUrl());
        shareData.setImgUrl(businessEntity.getIcon());
        shareData.setShare_type("3");
        if (TextUtils.isEmpty(businessEntity.getContent()) || TextUtils.isEmpty(businessEntity.getIcon())) {
            ((MFragmentActivity) getActivity()).showProgressDialog("");
            final YYAppBusinessEntity finalBusinessEntity = businessEntity;
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        UrlDocmentParseUtils.ShareModle shareModle = UrlDocmentParseUtils.parse(UrlUtils.plusProtal(finalBusinessEntity.getUrl()));
                        if (shareModle != null && TextUtils.isEmpty(finalBusinessEntity.getContent())) {
                            shareData.setContent(shareModle.getContent());
                        }
                        if (TextUtils.isEmpty(shareData.getContent())) {
                            shareData.setContent(finalBusinessEntity.getUrl());
                        }
                        if (shareModle != null && TextUtils.isEmpty(shareData.getImgUrl())) {
                            shareData.setImgUrl(shareModle.getImgUrl());
                        }
                    } catch (Exception e) {
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SocialShareUtil.openShareNoImg(getActivity(), shareData, 0, SHARE_MEDIA.WEIXIN);
                            ((MFragmentActivity) getActivity()).dismissProgressDialog();
                        }
                    });
                }
            });
        } else {
            SocialShareUtil.openShareNoImg(getActivity(), shareData, 0, SHARE_MEDIA.WEIXIN);
        }
    }

    /**
     * Sends the entity as WEB_PUBACCOUNT_MARK with SHARE_MARK 7. When content or icon is missing,
     * they are filled on a pool thread before the share screen opens.
     */
    private void shareToWorkmate() {
        final Intent intent = new Intent(getActivity(), ShareActivity.class);
        final Bundle bundle = new Bundle();
        YYAppBusinessEntity businessEntity;
        if (getBusinessEntity() != null) {
            businessEntity = getBusinessEntity();
        } else {
            businessEntity = new YYAppBusinessEntity(getPubContent());
        }
        if (navBar != null) {
            businessEntity.setTitle(TextUtils.isEmpty(businessEntity.getTitle()) ? navBar.getTitle() : businessEntity.getTitle());
        } else {
            businessEntity.setTitle(TextUtils.isEmpty(businessEntity.getTitle()) ? navTitle : businessEntity.getTitle());
        }
        bundle.putInt("SHARE_MARK", 7);
        if (TextUtils.isEmpty(businessEntity.getContent()) || TextUtils.isEmpty(businessEntity.getIcon())) {
            ((MFragmentActivity) getActivity()).showProgressDialog("");
            final YYAppBusinessEntity finalBusinessEntity = businessEntity;
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        UrlDocmentParseUtils.ShareModle shareModle = UrlDocmentParseUtils.parse(UrlUtils.plusProtal(finalBusinessEntity.getUrl()));
                        if (shareModle != null && TextUtils.isEmpty(finalBusinessEntity.getContent())) {
                            finalBusinessEntity.setContent(shareModle.getContent());
                        }
                        if (TextUtils.isEmpty(finalBusinessEntity.getContent())) {
                            finalBusinessEntity.setContent(finalBusinessEntity.getUrl());
                        }
                        if (shareModle != null && TextUtils.isEmpty(finalBusinessEntity.getIcon())) {
                            finalBusinessEntity.setIcon(shareModle.getImgUrl());
                        }
                    } catch (Exception e) {
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bundle.putSerializable("WEB_PUBACCOUNT_MARK", finalBusinessEntity);
                            intent.putExtras(bundle);
                            // Started through the activity with request code 4, so the result goes
                            // to the activity's onActivityResult, not this fragment's.
                            getActivity().startActivityForResult(intent, 4);
                            ((MFragmentActivity) getActivity()).dismissProgressDialog();
                        }
                    });
                }
            });
        } else {
            bundle.putSerializable("WEB_PUBACCOUNT_MARK", businessEntity);
            intent.putExtras(bundle);
            getActivity().startActivityForResult(intent, 4);
        }
    }

    /**
     * Posts the entity's title, content, icon and URL to the feed, filling missing content and
     * icon from the page first as the other share paths do.
     */
    private void shareToEsn() {
        YYAppBusinessEntity businessEntity;
        if (getBusinessEntity() != null) {
            businessEntity = getBusinessEntity();
        } else {
            businessEntity = new YYAppBusinessEntity(getPubContent());
        }
        if (navBar != null) {
            businessEntity.setTitle(TextUtils.isEmpty(businessEntity.getTitle()) ? navBar.getTitle() : businessEntity.getTitle());
        } else {
            businessEntity.setTitle(TextUtils.isEmpty(businessEntity.getTitle()) ? navTitle : businessEntity.getTitle());
        }
        if (TextUtils.isEmpty(businessEntity.getContent()) || TextUtils.isEmpty(businessEntity.getIcon())) {
            ((MFragmentActivity) getActivity()).showProgressDialog("");
            final YYAppBusinessEntity finalBusinessEntity = businessEntity;
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        UrlDocmentParseUtils.ShareModle shareModle = UrlDocmentParseUtils.parse(UrlUtils.plusProtal(finalBusinessEntity.getUrl()));
                        if (shareModle != null && TextUtils.isEmpty(finalBusinessEntity.getContent())) {
                            finalBusinessEntity.setContent(shareModle.getContent());
                        }
                        if (TextUtils.isEmpty(finalBusinessEntity.getContent())) {
                            finalBusinessEntity.setContent(finalBusinessEntity.getUrl());
                        }
                        if (shareModle != null && TextUtils.isEmpty(finalBusinessEntity.getIcon())) {
                            finalBusinessEntity.setIcon(shareModle.getImgUrl());
                        }
                    } catch (Exception e) {
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            YYIMUIProviderHandler.getInstance().getEsnPageProvider()
                                    .shareToFeed(getActivity(), finalBusinessEntity.getTitle(), finalBusinessEntity.getContent(),
                                            finalBusinessEntity.getIcon(), finalBusinessEntity.getUrl());
                            ((MFragmentActivity) getActivity()).dismissProgressDialog();
                        }
                    });
                }
            });
        } else {
            YYIMUIProviderHandler.getInstance().getEsnPageProvider()
                    .shareToFeed(getActivity(), businessEntity.getTitle(), businessEntity.getContent(), businessEntity.getIcon(),
                            businessEntity.getUrl());
        }
    }

    /**
     * Center-menu list: selectedPosition marks the row with a visible check icon, and -1 marks
     * none. getItemId returns the position, and getCount is 0 until items are set.
     */
    public class CenterMenuAdapter extends BaseAdapter {
        private List<MenuItem> menuItems;
        protected LayoutInflater inflater;

        protected int selectedPosition;

        @Override
        public Object getItem(int position) {
            return getMenuItem(position);
        }

        public CenterMenuAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setMenuItems(List<MenuItem> items) {
            this.menuItems = items;
            notifyDataSetChanged();
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return menuItems == null ? 0 : menuItems.size();
        }

        public MenuItem getMenuItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through the tag holder; each row shows the item value, and only the
         * selected row keeps its icon visible.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuItem item = getMenuItem(position);
            ItemViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.main_qz_item, parent, false);
                viewHolder = new ItemViewHolder();
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.qz_indicator_iv);
                viewHolder.iconView.setVisibility(View.VISIBLE);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.qz_name_tv);
                viewHolder.indicatorView = (TextView) convertView.findViewById(R.id.indicator_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }
            if (position == selectedPosition) {
                viewHolder.iconView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iconView.setVisibility(View.INVISIBLE);
            }
            viewHolder.nameView.setText(item.getValue());
            return convertView;
        }

        public class ItemViewHolder {
            public ImageView iconView;
            public TextView nameView;
            public TextView indicatorView;

        }

    }

    /**
     * One listener per fragment, added once by initAppInstallCallback and removed in onDestroy.
     */
    private SummerAppManager.SummerListener appInstallCallback;

    /**
     * Registers a listener with SummerAppManager. Failure codes 1 to 13 and 16 to 19 each show
     * their own toast, 14 and 15 show nothing, and any other code shows the unknown-error toast.
     * Install progress with status 1 is sent to the page.
     */
    private void initAppInstallCallback() {
        if (appInstallCallback == null) {
            Log.d(TAG, "新增了 callback");
            appInstallCallback = new SummerAppManager.SummerListener() {
                @Override
                public void onStartLoading() {
                }

                @Override
                public void onPreLoad() {
                }

                @Override
                public void onAppListLoaded() {
                }

                // Each toast is posted to the main handler, so failures reported off the main
                // thread still show their message.
                @Override
                public void onFailed(int errorCode) {
                    switch (errorCode) {
                        case 1:
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.summer_app_list_is_empty);
                                }
                            });
                            break;
                        case 2:
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.summer_app_list_format_invalid);
                                }
                            });
                            break;
                        case 3:
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.summer_app_list_fail);
                                }
                            });
                            break;
                        case 4:
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.ys_app_info_is_empty);
                                }
                            });
                            break;
                        case 5:
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.initializing);
                                }
                            });
                            break;
                        case 6:
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.summer_login_fail);
                                }
                            });
                            break;
                        case 7:
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.summer_app_info_is_empty);
                                }
                            });
                            break;
                        case 8:
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.push_data_is_empty);
                                }
                            });
                            break;
                        case 9:
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.push_data_format_invalid);
                                }
                            });
                            break;
                        case 10:
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.auth_result_is_empty);
                                }
                            });
                            break;
                        case 11:
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.auth_result_format_invalid);
                                }
                            });
                            break;
                        case 12:
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.auth_result_status_not_ok);
                                }
                            });
                            break;
                        case 13:
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.install_fail);
                                }
                            });
                            break;
                        case 14:
                        case 15:
                            break;
                        case 16:
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.summer_app_is_empty);
                                }
                            });
                            break;
                        case 17:
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.summer_app_format_invalid);
                                }
                            });
                            break;
                        case 18:
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.summer_app_fail);
                                }
                            });
                            break;
                        case 19:
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.installing);
                                }
                            });
                            break;
                        default:
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.unknown_error);
                                }
                            });
                            break;
                    }
                }

                // Shown directly on the calling thread, without the main-handler post used in
                // onFailed.
                @Override
                public void onNetworkUnavailable() {
                    ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.net_disconnect);
                }

                // Requests the phone-state permission with code 4 when the fragment is attached;
                // when the denied list comes back empty, a dialog opens that leads to the system
                // settings screen.
                @Override
                public void onPermissionRequired() {
                    final Activity activity = getActivity();
                    if (activity != null) {
                        PermissionManager.getInstance().requestPhoneStatePerm(activity, 4, new PermissionManager.PermissionCallback() {
                            @Override
                            public void permissionResult(int requestCode, @NonNull List<String> grantedPermissions, @NonNull List<String> deniedPermissions) {
                                if (deniedPermissions.size() < 1) {

                                    DialogUtil.showDialog(activity, getString(R.string.permission_access), getString(R.string.read_phone_state_alert),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    RedirectHelper.startSetting(activity);
                                                    dialog.dismiss();
                                                }
                                            }, false);
                                }
                            }
                        });
                    }
                }

                // Only status 1 is acted on: a completed install shows a toast, and every status-1
                // update resends the progress of all tracked apps.
                @Override
                public void onInstallProgress(String pid, final String extId, int progress, final int status, boolean isComplete, @Nullable JSONObject appInfo) {
                    MLog.i(TAG, "showApps extId=" + extId + ", progress=" + progress);
                    if (status == 1) {
                        if (isComplete) {
                            ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.install_complete);
                        }

                        reportInstallProgress();
                    }
                }
            };
            SummerAppManager.getInstance().addListener(appInstallCallback);
        }
    }

    /**
     * Sends one "summer_progress" message per tracked app: an entry {"a1": 40} becomes
     * {"appid":"a1","progress":40}. An empty or null map sends nothing.
     */
    private void reportInstallProgress() {
        Map<String, Integer> actions = SummerAppManager.getInstance().getInstallPercents();
        if (actions != null && actions.size() > 0) {
            for (String pubId : actions.keySet()) {
                int percent = actions.get(pubId);
                JSONObject object = new JSONObject();
                try {
                    object.put("appid", pubId);
                    object.put("progress", percent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("dxm", object.toString());
                getJsBridge().callHandler("summer_progress", object.toString());
            }
        }
    }

    /**
     * Removes the listener, if one was created, so SummerAppManager stops calling into a destroyed
     * fragment.
     */
    private void unregisterAppInstallCallback() {
        if (appInstallCallback != null) {
            Log.d(TAG, "新增了 callback" + appInstallCallback);
            SummerAppManager.getInstance().removeListener(appInstallCallback);
        }
    }

    //进行二维码扫描结果处理
    private static class QrScanCallback implements ScanResultDispatcher.ScanCallback {

        /**
         * A weak reference, so the dispatcher singleton holding this callback does not keep a
         * destroyed fragment in memory.
         */
        private WeakReference<WebBrowserFragment> activityRef;

        QrScanCallback(WebBrowserFragment activity) {
            activityRef = new WeakReference<>(activity);
        }

        private WebBrowserFragment getHost() {
            return activityRef.get();
        }

        /**
         * Forwards a scan only while the fragment is alive and a handler name is set, sending
         * {"function": name, "parameters": {qrString, code}} to that handler. A reply with tip
         * level 1 shows a confirm dialog that restarts the preview; other replies show their error
         * and restart scanning at once.
         */
        @Override
        public void onScanResult(final Context context, String qrString, final CaptureActivityHandler handler, String code) {
            if (getHost() != null) {
                if (!StringUtil.isEmptyOrNull(WebBrowserFragment.qrCallbackFunction)) {
                    HashMap<String, Object> nativeJs = new HashMap<>();
                    nativeJs.put("function", WebBrowserFragment.qrCallbackFunction);
                    Map<String, String> parameters = new HashMap<String, String>();
                    parameters.put("qrString", qrString);
                    parameters.put("code", code);
                    nativeJs.put("parameters", parameters);
                    if (getHost().jsBridge != null) {
                        getHost().jsBridge.callHandler(WebBrowserFragment.qrCallbackFunction, GsonUtils.toJson(nativeJs), new WVJBWebViewClient.WVJBResponseCallback() {
                            @Override
                            public void callback(Object data) {
                                // The page's reply must be Jmodel JSON; its tip level chooses
                                // between the confirm dialog and the plain error display.
                                Jmodel responseModel = GsonUtils.getJmodel(data.toString(), null);
                                if (responseModel.getTip_level() == 1) {// 二维码扫错误，展示二次确认框
                                    DialogUtil.showDialog(context, null, responseModel.getError_description(),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (handler != null) {// 二维码处理完毕，重新启动扫描预览保持扫描
                                                        handler.sendEmptyMessage(R.id.restart_preview);
                                                    }
                                                }
                                            }, true);
                                } else {
                                    // Scanning restarts right after the message, so the camera
                                    // keeps reading codes while the page handles the result.
                                    HttpResultUtil.showErrorByTipLevel(context, responseModel);
                                    if (handler != null) {// 二维码处理完毕，重新启动扫描预览保持扫描
                                        handler.sendEmptyMessage(R.id.restart_preview);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
    }

}
