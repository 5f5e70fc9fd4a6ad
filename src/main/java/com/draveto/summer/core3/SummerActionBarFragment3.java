/*
 * Wraps the bridge fragment's WebView in a layout with an action bar configured from the
 * fragment's JSON param. onCreateView lets the parent build the WebView root first. initView then
 * moves that root into the layout body, lays a placeholder image over it and applies the action
 * bar settings. When the page finishes loading, loadFinish fades the placeholder out. Left and
 * right bar items run their configured method string as JavaScript, and setText2ActionBarText
 * reconfigures the bar later on the UI thread.
 */
package com.draveto.summer.core3;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galnovex.emm.util.ResourceUtil;
import com.galnovex.emm.util.image.YYBitmapUtil;
import com.draveto.summer.control.topbar.SummerActionBar;
import com.draveto.summer.core.R;
import com.draveto.summer.manager.SummerWindowManager;
import com.draveto.summer.util.DensityUtil;
import com.draveto.summer.util.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带actionbar的Fragment
 */
public class SummerActionBarFragment3 extends SummerMinBridgeFragment {
    private LayoutInflater mLayoutInflater;
    private SummerActionBar topbarView;
    private ImageView bgImage;
    private LinearLayout mainLayout;
    /**
     * Holds the last fade started, so that a new fade can cancel it first.
     */
    private AlphaAnimation mHideAnimation = null;

    public static SummerActionBarFragment3 newInstance() {
        Bundle args = new Bundle();
        SummerActionBarFragment3 fragment = new SummerActionBarFragment3();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // super must run first, because it sets up mRootView and webJS, which initView and the bar
        // actions use.
        super.onCreateView(inflater, container, savedInstanceState);
        return initView(getActivity(), mRootView);
    }

    private View initView(Activity context, FrameLayout view) {

        mLayoutInflater = LayoutInflater.from(context);
        mainLayout = (LinearLayout) mLayoutInflater.inflate(R.layout.summer_actionbar1, null);

        RelativeLayout body_layout = (RelativeLayout) mainLayout
                .findViewById(R.id.action_body);
        // A view that already has a parent cannot be added again, so it is detached first;
        // removeAllViews also drops any other children of that parent.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeAllViews();
        }

        body_layout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Added after the WebView so it is drawn on top, covering the page until setHideAnimation
        // fades it out.
        bgImage = new ImageView(context);
        body_layout.addView(bgImage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        actionBar(context, param);

        return mainLayout;
    }

    public void actionBar(Context context, JSONObject actionBar) {
        // Only a param with mintype "actionBar" and a nested actionBar object configures the bar;
        // otherwise the layout keeps its defaults.
        if (actionBar != null && "actionBar".equals(actionBar.optString("mintype"))) {
            JSONObject attbutes = actionBar.optJSONObject("actionBar");
            if (attbutes != null) {
                setTopBarUi(context, attbutes);
            }
        }

    }

    private void setTopBarUi(Context context, JSONObject attbutes) {
        // The fullScreen meta-data flag decides whether the bar is pushed down by the status bar
        // height and the status bar is tinted with the bar's background color. Otherwise
        // statusHeight stays -1 and the margin below is left unchanged.
        String fullScreen = FileUtils.getMetaDataValue(context, "fullScreen");
        int statusHeight = -1;
        String backgroundColor = attbutes.optString("backgroundColor");
        if (fullScreen.equals("true")) {
            statusHeight = DensityUtil.getStatusHeight(context);
            setWindowStatusBarColor((Activity) context, ResourceUtil.getColor(backgroundColor));
        }
        String title = attbutes.optString("title");
        String titleColor = attbutes.optString("titleColor");
        String bottomLineColor = attbutes.optString("bottomLineColor");
        String bgimg = attbutes.optString("backgroundImg");

        // Any non-empty backgroundImg shows the fixed drawable resource, not the named file.
        // Without it, the placeholder gets a plain default color.
        if (!TextUtils.isEmpty(bgimg)) {
            bgImage.setBackgroundResource(R.drawable.abcd);
        } else {
            //设置默认的颜色
            bgImage.setBackgroundColor(Color.parseColor("#E1E0DE"));
        }

        JSONObject leftItem = attbutes.optJSONObject("leftItem");
        topbarView = (SummerActionBar) mainLayout.findViewById(R.id.action_bar);
        topbarView.setBottomLineColor(bottomLineColor);
        if (statusHeight > 0) {
            ViewGroup.MarginLayoutParams actionBarParams = (ViewGroup.MarginLayoutParams) topbarView.getLayoutParams();
            actionBarParams.topMargin = statusHeight;
        }
        mainLayout.setBackgroundColor(ResourceUtil.getColor(backgroundColor));
        topbarView.setBackgroundColor(ResourceUtil.getColor(backgroundColor));
        topbarView.setTitle(title);
        topbarView.setTitleColor(ResourceUtil.getColor(titleColor));

        JSONArray rightItems = attbutes.optJSONArray("rightItems");
        // A non-empty array replaces all existing right actions; an absent or empty one leaves
        // them as they are.
        if (rightItems != null && rightItems.length() > 0) {
            addAction(rightItems, topbarView);
        }

        leftAction(context, leftItem);
    }

    /**
     * Acts only on API 21 and later; on older versions nothing happens. Any exception from the
     * window calls is printed and ignored.
     */
    public void setWindowStatusBarColor(Activity activity, int colorResId) {
        try {

            if (Build.VERSION.SDK_INT >= 21) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                activity.getWindow().setStatusBarColor(colorResId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * With no leftItem, the home title, color and action are left unchanged.
     */
    private void leftAction(final Context ctx, JSONObject object) {
        if (null != object) {
            final String image = object.optString("image");
            final String method = object.optString("method");
            String text = object.optString("text");
            String textColor = object.optString("textColor");

			topbarView.setHomeTitle(text);
            topbarView.setHomeColor(ResourceUtil.getColor(textColor));

            topbarView.setHomeAction(
                    new SummerActionBar.Action() {

                        @Override
                        public int getDrawable() {

                            // Returns 0 when an image name is given; getBitmap then loads that
                            // image from the personal "file" directory. Otherwise the back button
                            // drawable is used and getBitmap returns null.
                            if (!TextUtils.isEmpty(image)) {

                                return 0;
                            } else {

                                return R.drawable.button_back;
                            }

                        }

                        @Override
                        public Bitmap getBitmap() {
                            if (!TextUtils.isEmpty(image)) {

                                return YYBitmapUtil.getBitmap(ctx, FileUtils.getPersonalPath(ctx, "file") + image);
                            } else {

                                return null;
                            }
                        }

                        @Override
                        public void performAction(View view) {
                            // With no method, the left item closes this window after clearing
                            // SummerWindowManager.isLoading. Otherwise the method string runs as
                            // script in webJS.
                            if (TextUtils.isEmpty(method)) {
                                SummerWindowManager.isLoading = false;
                                SummerWindowManager.closeWindow(ctx, SummerActionBarFragment3.this, null, null);

                            } else {

                                webJS.loadUrl("javascript:" + method);
                            }
                        }
                    });

        }
    }

    private void addAction(JSONArray rightItems, SummerActionBar topbarView) {
        if (rightItems.length() > 0) {
            topbarView.removeAllActions();
        }
        for (int i = 0; i < rightItems.length(); i++) {
            try {
                final JSONObject itemJSON = rightItems.getJSONObject(i);
                // Any type other than "text", including a missing one, becomes an image action. An
                // entry that is not an object throws, and only that entry is skipped.
                String type = itemJSON.optString("type");
                if ("text".equals(type)) {
                    topBarAddTextAction(itemJSON, topbarView);
                } else {
                    topBarAddImgAction(itemJSON, topbarView);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private void topBarAddTextAction(final JSONObject textJSON, SummerActionBar actionBar) {
        if (!(textJSON != null)) return;

        actionBar.addTextAction(new SummerActionBar.ActionText() {

            @Override
            public String getText() {
                return textJSON.optString("text");
            }

            @Override
            public int getTextColor() {
                return ResourceUtil.getColor(textJSON.optString("textColor"));
            }

            @Override
            public void performAction(View view) {
                // Text actions run their script in frameView's web container, while image actions
                // below use webJS.
                frameView.getWebContainer().loadUrl("javascript:"
                        + textJSON.optString("method"));
            }
        });
    }

    private void topBarAddImgAction(final JSONObject imgJSON,
                                    SummerActionBar actionBar) {
        if (!(imgJSON != null)) return;
        actionBar.addAction(new SummerActionBar.Action() {
            @Override
            public void performAction(View view) {
                webJS.loadUrl("javascript:" + imgJSON.optString("method"));
            }

            @Override
            public int getDrawable() {
                return 0;
            }

            @Override
            public Bitmap getBitmap() {
                // The icon path is the personal "file" directory plus the item's image name,
                // resolved whenever the bar asks for the bitmap.
                return YYBitmapUtil.getBitmap(_ctx, FileUtils.getPersonalPath(_ctx, "file") + imgJSON.optString("image"));
            }
        });
    }

    @Override
    public void loadFinish() {
        //页面加载完毕开启动画
        setHideAnimation(bgImage, 600);
    }

    private void setHideAnimation(final View view, int duration) {
        // A missing view or a negative duration skips the fade.
        if (null == view || duration < 0) {
            return;
        }
        if (null != mHideAnimation) {
            mHideAnimation.cancel();
        }
        mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
        mHideAnimation.setDuration(duration);
        // fillAfter keeps the view at alpha 0 after the fade ends instead of letting it snap back
        // to visible.
        mHideAnimation.setFillAfter(true);
        view.startAnimation(mHideAnimation);

    }

    /**
     * actionbarJs is used directly as the attribute object (title, colors, items), not wrapped
     * with mintype. The update is posted to the UI thread because it changes views.
     */
    public void setText2ActionBarText(final JSONObject actionbarJs) {
        _ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTopBarUi(_ctx, actionbarJs);
            }
        });
    }
}
