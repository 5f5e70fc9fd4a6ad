/*
 * Shows a full-screen advertisement dialog whose picture is loaded from the advert's image URL
 * with rounded corners. show relies on picView, which only getContentView sets, so the content
 * view must be built before show is called. A tap on the picture records a view event, opens the
 * advert link in WebBrowserActivity and dismisses the dialog shortly after. A tap on the close
 * icon dismisses it at once, and every dismissal drops the image from the image loader's disk
 * cache.
 */
package com.selrivo.youpu.advert;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.advert.model.AdvertModel;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.DataCollectionManager;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.dialog.DialogAdapter;

public class AdvertDialog extends DialogAdapter {
    private Activity activity;

    private ImageView picView, closeView;
    /**
     * Built once in getContentView from a default drawable and a RoundedBitmapDisplayer, then
     * reused for every loadImage call.
     */
    private DisplayImageOptions displayOptions;

    /**
     * Set by show and read by dismissDialog, openLink and the click listener, so all of these
     * expect show to have run first.
     */
    private AdvertModel advert;

    public AdvertDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public int getDialogTheme() {
        return R.style.action_sheet;
    }

    @Override
    public View getContentView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_advert, null);
        picView = (ImageView) view.findViewById(R.id.pic);
        closeView = (ImageView) view.findViewById(R.id.close);
        closeView.setOnClickListener(clickListener);
        picView.setOnClickListener(clickListener);
        // RoundedBitmapDisplayer takes its corner radius in pixels, so the 6 is passed through
        // Util.dip2px with the dialog context first.
        displayOptions = ImageLoaderUtil.getDisplayImageOptions(R.drawable.icon_default_translate,
                new RoundedBitmapDisplayer(Util.dip2px(getContext(),6)));
        return view;
    }

    @Override
    public void dismissDialog() {
        // Removing the cached file means a later show with the same URL downloads the image again
        // instead of reading the old copy.
        ImageLoader.getInstance().getDiskCache().remove(advert.getImgUrl());
        super.dismissDialog();
    }

    public void show(AdvertModel advert) {
        this.advert = advert;
        loadImage();
    }

    private void loadImage() {
        ImageLoader.getInstance().displayImage(advert.getImgUrl(), picView, displayOptions);
    }

    @Override
    public int getWindowAnimations() {
        return 0;
    }

    @Override
    public int getWidth() {
        // Width and height both use MATCH_PARENT, so the dialog window covers the screen.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getGravity() {
        return 0;
    }

    private void openLink(String title, final String link) {
        // The view event is keyed by the advert id and recorded before the browser starts, so it
        // is logged even if that launch fails later.
        DataCollectionManager.getInstance().batchCollectionData("-111", "view", String.valueOf(advert.getAdvId()));
        Intent intent = new Intent(activity,WebBrowserActivity.class);
        intent.putExtra("nav_title", title);
        intent.putExtra("url", link);
        activity.startActivity(intent);
        // Dismissal is posted to the main handler 500 ms later instead of running at once, which
        // lets the browser activity start while the dialog is still shown.
        YouPuApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
            }
        },500);
    }

    /**
     * Only taps that AntiFastClickListener passes on to onValidClick reach this switch.
     */
    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        protected void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.close:
                    dismissDialog();
                    break;
                case R.id.pic:
                    // An advert with an empty or null link makes the picture do nothing when
                    // tapped, and the dialog stays open.
                    if (!TextUtils.isEmpty(advert.getAdvUrl())) {
                        openLink(advert.getTitle(), advert.getAdvUrl());
                    }
                    break;
            }
        }
    };
}
