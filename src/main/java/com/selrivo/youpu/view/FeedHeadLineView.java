/*
 * Shows a feed's headline image and title and opens the headline link when tapped. The tap handler
 * parses the link's query into a map. If openType is inApp, it asks the router for a third-party
 * app URL and opens it in the ESN web page. Otherwise it resolves the real URL and opens it in a
 * public-account web view, passing a message content built from the feed's title, summary and
 * image. The background colour is chosen once at construction from a styleable boolean.
 */
package com.selrivo.youpu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.AppResources;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.data.FeedData;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.entity.YYMessagePubContent;
import com.galnovex.sns.im.manager.ESNUIRouter;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;

import java.util.Map;

public class FeedHeadLineView extends RelativeLayout {

    private FeedData feed;

    private ImageView imageView;

    private TextView titleView;

    private DisplayImageOptions imageOptions;

    /**
     * feed is read when the tap happens, so a tap before setFeed does nothing and a later setFeed
     * changes the target.
     */
    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            if (feed != null) {
                Map<String, String> infoAppMap = Util.URLRequest(feed.getHeadLineUrl());
                // Comparing with "inApp".equals is null-tolerant; the earlier checks cover a map
                // that could not be parsed.
                if (infoAppMap != null && infoAppMap.get("openType") != null && "inApp".equals(infoAppMap.get("openType"))) {
                    // The simple callback overrides only success; the result is cast to String and
                    // opened as-is.
                    ESNUIRouter.getInstance().getThridAppUrl(feed.getQz_id(), feed.getHeadLineUrl(), new YYIMSimpleCallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            openUrl((String) o);
                            return;
                        }

                        public void openUrl(String url) {
                            YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewEsnWebPage(getContext(), url, -1, -1);
                        }
                    });
                } else {
                    // This callback also handles failure: the error text is shown as a toast and
                    // progress is ignored.
                    ESNUIRouter.getInstance().getRealViewUrl(feed.getQz_id(), feed.getHeadLineUrl(), new YYIMCallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            openContent((String) o);
                            return;
                        }

                        @Override
                        public void onProgress(int i, String s) {

                        }

                        @Override
                        public void onError(int i, String s) {
                            ToastUtil.showToast(getContext(), s);  //获取真实的url错误
                        }

                        public void openContent(String url) {
                            // Carries the headline's title, summary and image along with the
                            // resolved URL into the public-account view.
                            YYMessagePubContent yyMessagePubContent = new YYMessagePubContent();
                            yyMessagePubContent.setContentSourceUrl(url);
                            yyMessagePubContent.setTitle(feed.getHeadLineTitle());
                            yyMessagePubContent.setDigest(feed.getHeadLineContent());
                            yyMessagePubContent.setCoverThumbId(feed.getHeadLineImage());
                            YYIMUIProviderHandler.getInstance().getEsnPageProvider().openPubAccountWebView(getContext()
                                    , feed.getHeadLineTitle(), url, yyMessagePubContent);
                        }
                    });
                }
            }
        }
    };


    /**
     * Assigned in the constructor before initView reads it; it only picks white or color_f7 as the
     * background, and the tap listener is set either way.
     */
    private boolean clickable;

    public FeedHeadLineView(Context context) {
        this(context, null);
    }

    public FeedHeadLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedHeadLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.FeedHeadLineView);
        // Attribute at index 0 of the styleable array, default false.
        clickable = a.getBoolean(0, false);
        a.recycle();
        initView(context);
    }

    private void initView(Context context) {
        imageOptions = ImageLoaderUtil.getSimpleDisplayImageOptions(R.drawable.link_default);
        // attachToRoot is true, so the inflated views become children and findViewById can find
        // them.
        LayoutInflater.from(context).inflate(R.layout.feed_head_line, this, true);
        findViewById(R.id.root).setBackgroundColor(clickable ? getResources().getColor(R.color.white) : getResources().getColor(R.color.color_f7));
        imageView = (ImageView) findViewById(R.id.iv_feed_head_line_img);
        titleView = (TextView) findViewById(R.id.title);
        setOnClickListener(clickListener);
    }

    /**
     * feed must be non-null, since it is dereferenced at once for the image and title.
     */
    public void setFeed(FeedData feed) {
        this.feed = feed;
        ImageLoader.getInstance().displayImage(this.feed.getHeadLineImage(), imageView, imageOptions);
        titleView.setText(this.feed.getHeadLineTitle());
    }
}
