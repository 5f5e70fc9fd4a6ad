/*
 * Top-bar "more" button on public-account notification pages that opens the account's info page.
 * On a tap it checks which of three notification activities hosts it, reads that activity's chat
 * group id and passes it with the activity to PubAccountInfoActivity.start.
 */
package com.galnovex.sns.im.ui.component.topbar;

import android.app.Activity;
import android.view.View;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.AppNotifyActivity;
import com.galnovex.sns.im.activity.EsnAppPubaccountNotifyActivity;
import com.galnovex.sns.im.activity.OldNotifyActivity;
import com.galnovex.sns.im.activity.PubAccountInfoActivity;

/**
 * esn公众号消息界面右侧图标
 */
public class ESNPubaccountNotifyRightBtn extends BaseTopImageBtnFunc {

    private static final String TAG = ESNPubaccountNotifyRightBtn.class
            .getSimpleName();

    public ESNPubaccountNotifyRightBtn(Activity activity) {
        super(activity);
    }

    @Override
    public int getFuncId() {
        return R.id.main_topbar_add;
    }

    @Override
    public int getFuncIcon() {
        return R.drawable.cloud_disk_more;
    }

    @Override
    public void onclick(View view) {
        // The checks run in order, and a host that is none of the three types makes the tap do
        // nothing.
        if(getActivity() instanceof AppNotifyActivity) {
            PubAccountInfoActivity.start(getActivity(), ((AppNotifyActivity) getActivity()).getChatGroupId());
        }else if(getActivity() instanceof EsnAppPubaccountNotifyActivity){
            // Each branch casts only after its own instanceof check, so none of these casts can
            // fail.
            PubAccountInfoActivity.start(getActivity(), ((EsnAppPubaccountNotifyActivity) getActivity()).getChatGroupId());
        }else if(getActivity() instanceof OldNotifyActivity){
            PubAccountInfoActivity.start(getActivity(), ((OldNotifyActivity) getActivity()).getChatGroupId());
        }
    }

}
