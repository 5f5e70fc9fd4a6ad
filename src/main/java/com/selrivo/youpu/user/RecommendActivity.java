/*
 * Builds the recommend screen. initViews picks the QR code image URL by ESNUrlConstants.APP_TYPE
 * and fills in the two-line tip text. The share button opens a SharePopupWindow at the bottom of
 * main_framlayout. While the popup is showing, the window is dimmed to alpha 0.4, and the popup's
 * dismiss listener restores it to 1.
 */
package com.selrivo.youpu.user;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.selrivo.youpu.view.SharePopupWindow;
import com.galnovex.chaoke.base.esn.INavBar;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.h5.ShareData;

/**
 * Screen for recommending the app: a titled bar, a QR code image, tip text and a share button.
 * INavBar is implemented with an empty title update and hands out no nav bar.
 */
public class RecommendActivity extends MFragmentActivity2 implements View.OnClickListener, INavBar {

    private TextView contentView;
    private ImageView qrCodeView;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_share);
        initViews();
    }

    protected void initViews() {
        Button recommendFriendsBtn = (Button) findViewById(R.id.share_to_friends);
        recommendFriendsBtn.setOnClickListener(this);

        qrCodeView = (ImageView) findViewById(R.id.qr_code);
        // Only app types "1", "16" and "64" load a QR image; any other type leaves qrCodeView as
        // the layout defines it.
        if ("1".equals(ESNUrlConstants.APP_TYPE)) {
            ImageLoader.getInstance().displayImage(ESNConstants.PREFS_QR_CODE_URL, qrCodeView, ImageLoaderUtil.getCommonSimpleDisplayImageOptions());
        } else if ("16".equals(ESNUrlConstants.APP_TYPE)) {
            ImageLoader.getInstance().displayImage(ESNConstants.QR_CODE_URL_KUKA, qrCodeView, ImageLoaderUtil.getCommonSimpleDisplayImageOptions());
        } else if ("64".equals(ESNUrlConstants.APP_TYPE)) {
            ImageLoader.getInstance().displayImage(ESNConstants.QR_CODE_URL_FEIFAN, qrCodeView, ImageLoaderUtil.getCommonSimpleDisplayImageOptions());
        }

        contentView = (TextView) findViewById(R.id.recommend_content);
        // The two tip strings are joined with an HTML line break and parsed by Html.fromHtml, so
        // they show on two lines and any markup inside them is rendered.
        contentView.setText(Html.fromHtml(getResources().getString(R.string.share_tips1) + "<br/>" +getResources().getString(R.string.share_tips2)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_to_friends:
                showShareDialog();
                break;
            default:
                break;
        }

    }

    private void showShareDialog() {
        // The share data holds a localised title and content, the download page under
        // URL_REDPACKET_TERM_PREFIX, and no image.
        ShareData json = new ShareData();
        json.setContent(context.getString(R.string.um_share_content));
        json.setTitle(context.getString(R.string.um_share_title));
        json.setUrl(ESNUrlConstants.URL_REDPACKET_TERM_PREFIX + "html/download.html");
        json.setImgUrl(null);

        final SharePopupWindow window = new SharePopupWindow(this, this, json);

        // The popup is given a background drawable, since PopupWindow needs one on older platform
        // versions to close on an outside touch or the back key.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });

        // The dim is applied just before showing; the dismiss listener set above undoes it.
        setWindowAlpha(0.4f);
        window.showAtLocation((View) findViewById(R.id.main_framlayout), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void updateNavTitle(String s) {

    }

    @Override
    public NavBar getNavBar() {
        return null;
    }

    /**
     * Changes the alpha of the whole activity window. 1f is fully opaque and 0.4f is the dimmed
     * value used while sharing. The attributes must be set back on the window for the change to
     * take effect.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = alpha;
        getWindow().setAttributes(layoutParams);
    }
}
