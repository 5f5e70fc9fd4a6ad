/*
 * Share button for the file detail page. A tap reads the current media from the host
 * FileReviewActivity, puts it into a bundle under FILE_ENTITY_MARK with SHARE_MARK set to 5, and
 * starts ShareActivity for a result with request code 4.
 */
package com.galnovex.sns.im.ui.component.topbar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.FileReviewActivity;
import com.galnovex.sns.im.activity.ShareActivity;
import com.galnovex.sns.im.entity.chatgroup.YYChatGroupMedias;

/**
 * 文件详情页分享按钮
 */
public class ShareBtnFuc extends BaseTopImageBtnFunc {

    public ShareBtnFuc(Activity activity) {
        super(activity);
    }

    @Override
    public int getFuncId() {
        return R.id.topbar_share_btn;
    }

    @Override
    public int getFuncIcon() {
        return R.drawable.share_icon;
    }

    @Override
    public void onclick(View view) {
        YYChatGroupMedias.Media mMedia = ((FileReviewActivity) getActivity()).getMMedia();
        Intent intent = new Intent(getActivity(), ShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("FILE_ENTITY_MARK", mMedia);
        bundle.putInt("SHARE_MARK", 5);
        intent.putExtras(bundle);
        // The result comes back to the host activity's onActivityResult with request code 4, so
        // that is where the share outcome arrives.
        getActivity().startActivityForResult(intent, 4);
    }
}
