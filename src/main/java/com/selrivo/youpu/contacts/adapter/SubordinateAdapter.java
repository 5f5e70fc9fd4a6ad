/*
 * Renders UserBean rows into contacts_list_item_2 through CommonAdapter, binding the avatar and
 * name, hiding the right-hand text and hiding the divider on the last row. A null item leaves the
 * recycled row untouched.
 */
package com.selrivo.youpu.contacts.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.vo.SubordinateRespBean;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;

public class SubordinateAdapter extends CommonAdapter<SubordinateRespBean.UserBean> {

    private AvatarManager mAvatarManager;

    public SubordinateAdapter(Context context) {
        super(context, R.layout.contacts_list_item_2);
        initAvatarManager(context);
    }

    private void initAvatarManager(Context context) {
        mAvatarManager = new AvatarBuild(context)
                .setAvatarRadius((int) context.getResources().getDimension(R.dimen.avatar_width))
                .build();
    }

    @Override
    public void convert(ViewHolder helper, SubordinateRespBean.UserBean item, int position) {
        if (item != null) {
            // The suffix is appended to whatever getAvatar returns: "u/42" becomes
            // "u/42.middle.jpg", and a null avatar becomes "null.middle.jpg".
            String avatarUrl = item.getAvatar() + ".middle.jpg";
            mAvatarManager.loadAvatar(item.getName(), avatarUrl, (ImageView) helper.getView(R.id.avatar));
            helper.setText(R.id.user_name, item.getName());
            helper.setVisibility(R.id.tv_right, View.GONE);
            // mDatas comes from CommonAdapter; only the row at its last index hides the divider.
            helper.setVisibility(R.id.divider, position == mDatas.size() - 1 ? View.GONE : View.VISIBLE);
        }
    }
}
