/*
 * Wraps the base fragment's content frame in an inflated layout with a top bar, then styles that
 * bar from the optional param JSON and wires it to the web view held by frameView. onCreateView
 * lets the superclass prepare mRootView, then initView moves that frame into the action_body
 * container and calls setTopBarUi. setTopBarUi applies colors, the back image and the title. It
 * makes the left area step back through web history or close the window, and downloads files the
 * page offers and opens them with the system. It shows the close text only while the page has back
 * history, and loadFinish fades a view out through setHideAnimation.
 */
package com.draveto.summer.core2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovex.emm.util.ResourceUtil;
import com.galnovex.emm.util.image.YYBitmapUtil;
import com.draveto.summer.core.R;
import com.draveto.summer.resource.SummerRes;
import com.draveto.summer.util.FileUtils;

import java.io.File;
import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SummerLinkBarFragment extends SuperSummerFragment{
    private LinearLayout mainLayout;
    private LayoutInflater mLayoutInflater;
    private RelativeLayout topbarView;
    private ImageView iv_back;
    private ImageView bgImage;
    private TextView tv_back, tv_close, tv_title;
    private RelativeLayout rl_top_left;
    private RelativeLayout rl_top_bar;
    private AlphaAnimation mHideAnimation = null;

    /**
     * Creates the fragment with an empty arguments bundle; configuration is read later from fields
     * such as param rather than from these arguments.
     */
    public static SummerLinkBarFragment newInstance() {
        Bundle args = new Bundle();
        SummerLinkBarFragment fragment = new SummerLinkBarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The superclass call comes first so that mRootView, used on the next line, is set up; the
        // view it returns is not used, and the wrapper layout is returned in its place.
        super.onCreateView(inflater, container, savedInstanceState);
        return initView(getActivity(), mRootView);
    }

    private View initView(Activity activity, FrameLayout r) {
        mLayoutInflater = LayoutInflater.from(activity);
        // Inflated without a parent, so the root's own layout attributes are not applied; this
        // layout becomes the fragment's view.
        mainLayout = (LinearLayout) mLayoutInflater.inflate(R.layout.summer_linkbar, null);
        topbarView = (RelativeLayout) mainLayout.findViewById(R.id.rl_top_bar);
        rl_top_left = (RelativeLayout) mainLayout.findViewById(R.id.rl_top_left);
        rl_top_bar = (RelativeLayout) mainLayout.findViewById(R.id.rl_top_bar);
        iv_back = (ImageView) mainLayout.findViewById(R.id.iv_back);
        tv_back = (TextView) mainLayout.findViewById(R.id.tv_back);
        tv_close = (TextView) mainLayout.findViewById(R.id.tv_close);
        tv_title = (TextView) mainLayout.findViewById(R.id.tv_title);
        RelativeLayout rl = (RelativeLayout) mainLayout.findViewById(R.id.action_body);
        // A view can have only one parent and addView throws if the frame still has one, so it is
        // detached first; this clears every child of the old parent, not only the frame.
        if (r.getParent() != null) {
            ((ViewGroup) r.getParent()).removeAllViews();
        }
        rl.addView(r, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Styling runs after all bar views are looked up, because setTopBarUi writes to them and
        // attaches their click listeners.
        setTopBarUi(activity);
        return mainLayout;
    }

    /**
     * 设置topbar的UI
     */
    public void setTopBarUi(Context ctx) {

        // param is optional; without it the bar keeps the layout's colors and image, but the
        // listeners and web view hooks below are still installed.
        if (param != null) {
            String textC = param.optString("titleColor");
            String bgC = param.optString("navigationbgColor");
            // The status bar is recolored only when the app's fullScreen meta-data equals the
            // string true; ResourceUtil.getColor turns bgC into an int, and
            // setWindowStatusBarColor falls back to a cached color when that int is 0.
            if (FileUtils.getMetaDataValue(ctx, "fullScreen")
                    .equals("true")) {
                setWindowStatusBarColor((Activity) ctx, ResourceUtil.getColor(bgC));
            }
            String imagePath = param.optString("image");
            // optString gives an empty string for a missing key, so each color is applied only
            // when present; Color.parseColor accepts forms such as #RRGGBB and throws
            // IllegalArgumentException on other text.
            if (!TextUtils.isEmpty(bgC)) {
                rl_top_bar.setBackgroundColor(Color.parseColor(bgC));
            }

            if (!TextUtils.isEmpty(textC)) {
                tv_close.setTextColor(Color.parseColor(textC));
                tv_title.setTextColor(Color.parseColor(textC));
                tv_back.setTextColor(Color.parseColor(textC));
            }

            if (!TextUtils.isEmpty(imagePath)) {
                // The image value is a path relative to the personal file directory, so it is
                // joined onto that prefix before loading; the bitmap becomes the back icon's
                // background.
                String imgPath = FileUtils.getPersonalPath(ctx, "file")
                        + imagePath;
                Bitmap bm = YYBitmapUtil.getBitmap(ctx, imgPath);
                Drawable draw = new BitmapDrawable(bm);
                iv_back.setBackgroundDrawable(draw);
            }
        }

        rl_top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first walks the web view's history and closes the window only once no
                // earlier page remains; if the content is not a WebView, the tap does nothing.
                if (frameView.getWebContainer() != null && frameView.getWebContainer().getViewGroup() != null &&
                        frameView.getWebContainer().getViewGroup() instanceof WebView) {
                    WebView webView = frameView.getWebContainer().getViewGroup();
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        closeWindow(null, null);
                    }
                }
            }
        });

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close ends the window at once, skipping any remaining history.
                closeWindow(null, null);
            }
        });

        // Download handling, the title and the page callbacks are set up only when the web
        // container's view is a WebView.
        if (frameView.getWebContainer() != null && frameView.getWebContainer().getViewGroup() != null &&
                frameView.getWebContainer().getViewGroup() instanceof WebView) {
            final WebView webView = frameView.getWebContainer().getViewGroup();
            //文件下载
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(final String url, String s1, String s2, String s3, long l) {
                    // Each download is fetched by the xUtils http client into the summerEngineFile
                    // folder of the storage directory; on success the saved file is opened with
                    // the system app that matches its MIME type.
                    RequestParams entity = new RequestParams(url);
                    String folder = FileUtils.getStorageDirectory(ctx) + "summerEngineFile/";
                    entity.setSaveFilePath(folder);
                    entity.setAutoRename(true);
                    x.http().get(entity, new Callback.ProgressCallback<File>() {
                        @Override
                        public void onSuccess(File result) {
                            if (result != null) {
                                String path = result.getAbsolutePath();
                                String fileEnds = path.substring(result.getAbsolutePath().lastIndexOf(".") + 1);
                                FileUtils.openFileToSys(result.getAbsolutePath(), webView.getContext(), FileUtils.getMIMEType(result));
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }

                        @Override
                        public void onWaiting() {

                        }

                        @Override
                        public void onStarted() {
                            // onStarted and onLoading share toastShown, so the downloading notice
                            // appears once per download, whichever of the two callbacks arrives
                            // first.
                            toastShown = true;
                            Toast.makeText(webView.getContext(), "正在下载", Toast.LENGTH_SHORT).show();
                        }

                        private boolean toastShown;

                        @Override
                        public void onLoading(long total, long current, boolean isDownloading) {
                            if (!toastShown) {
                                toastShown = true;
                                Toast.makeText(webView.getContext(), "正在下载", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
            // A title given in param takes precedence; otherwise the web view's current page title
            // is shown.
            if (param != null && !TextUtils.isEmpty(param.optString("title"))) {
                tv_title.setText(param.optString("title"));
            } else {
                tv_title.setText(webView.getTitle());
            }

            // A new map replaces any previous titleMap each time the bar is set up.
            titleMap = new HashMap<>();
            // From API 21 a secure page may load some insecure content in compatibility mode;
            // older versions keep their platform default.
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The root frame becomes visible once a page finishes. The close text is shown
                    // only while there is history, because without history the back area already
                    // closes the window.
                    if (mRootView.getVisibility() != View.VISIBLE) {
                        mRootView.setVisibility(View.VISIBLE);
                    }
                    if (webView.canGoBack()) {
                        tv_close.setVisibility(View.VISIBLE);
                    } else {
                        tv_close.setVisibility(View.GONE);
                    }
                    super.onPageFinished(view, url);
                }

                public void onReceivedSslError(WebView view,
                                               SslErrorHandler handler, SslError error) {
                    PackageManager pm = getActivity().getPackageManager();
                    String pkgName = getActivity().getPackageName();
                    try {
                        ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
                        if (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                            handler.proceed();
                        } else {
                            super.onReceivedSslError(view, handler, error);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        super.onReceivedSslError(view, handler, error);
                    }
                }

            });

        }
    }

    /**
     * From Lollipop the status bar is made opaque and drawable and given color. A color of 0 means
     * none was resolved, so the cached action_bg value is used, or white when that entry is empty.
     * The first content child then fits system windows, so it is padded below the bar instead of
     * drawn under it. Below API 21 the method does nothing.
     */
    public void setWindowStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String status_bg = SummerRes.instanceCache.get("action_bg");
            if (TextUtils.isEmpty(status_bg)) {
                status_bg = "#ffffff";
            }
            Window window = activity.getWindow();
            //取消状态栏透明
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //添加Flag把状态栏设置为可绘制模式
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(color != 0 ? color : ResourceUtil.getColor(status_bg));
            ViewGroup mContentView = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                ViewCompat.setFitsSystemWindows(mChildView, true);
            }
        }
    }

    @Override
    public void loadFinish() {
        // Fades bgImage out over 600 ms once loading finishes.
        setHideAnimation(bgImage, 600);
    }

    private void setHideAnimation(View friendLogo, int duration) {
        // A null view or a negative duration makes this a no-op; a duration of 0 hides the view at
        // once.
        if (null == friendLogo || duration < 0) {
            return;
        }

        // Any running fade is cancelled first, so only the newest animation drives the shared
        // mHideAnimation field.
        if (null != mHideAnimation) {
            mHideAnimation.cancel();
        }

        mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
        mHideAnimation.setDuration(duration);
        //动画停留在结束位置
        mHideAnimation.setFillAfter(true);
        friendLogo.startAnimation(mHideAnimation);
    }


}
