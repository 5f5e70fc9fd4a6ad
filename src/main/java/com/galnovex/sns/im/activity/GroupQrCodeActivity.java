/*
 * Shows a group's QR code together with its logo and name. The QR image is loaded from a server
 * URL built from the current user's access token, qz id and member id plus the group id extra. The
 * logo comes from a Group parsed out of the group_info JSON extra, and the name shown comes from a
 * separate extra.
 */
package com.galnovex.sns.im.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.vo.Group;
import com.galnovex.sns.im.R;

public class GroupQrCodeActivity extends MFragmentActivity2 {
    public static final String EXTRA_GROUP_ID ="group_id";
    public static final String EXTRA_GROUP_NAME ="group_name";
    public static final String EXTRA_GROUP_INFO ="group_info";

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_group_qrcode);

        ImageView ivQzCode = (ImageView) findViewById(R.id.qz_code);
        TextView tvGroupName = (TextView) findViewById(R.id.tv_group_name);
        tvGroupName.setText(getIntent().getStringExtra(EXTRA_GROUP_NAME));
        // When the extra is absent, -1 is used and is then sent as gid in the QR URL.
        int mGid = getIntent().getIntExtra(EXTRA_GROUP_ID, -1);

        Group group = GsonUtils.toObject(getIntent().getStringExtra(EXTRA_GROUP_INFO), Group.class);

        // The URL is URL_INVOKE_PREFIX followed by /rest/QRCode/qzInvite, with the user's
        // credentials, the group id and upesntype=joinGroup as query parameters.
        StringBuilder sb = new StringBuilder();
        sb.append(ESNUrlConstants.URL_INVOKE_PREFIX);
        sb.append("/rest/QRCode/qzInvite?");
        sb.append("access_token=");
        sb.append(UserInfoManager.getInstance().getAccessToken());
        sb.append("&qzid=");
        sb.append(UserInfoManager.getInstance().getQzId());
        sb.append("&memberid=");
        sb.append(UserInfoManager.getInstance().getMuserId());
        sb.append("&gid=");
        sb.append(mGid);
        sb.append("&upesntype=joinGroup");

        ImageLoader.getInstance().displayImage(sb.toString(), ivQzCode, ImageLoaderUtil.getCommonSimpleDisplayImageOptions());

        //显示群logo
        AvatarManager mAvatarManager = new AvatarBuild(context)
                .setCenterInBitmap(R.drawable.contacts_ic_my_team)
                .setAvatarRadius((int) context.getResources().getDimension(R.dimen.app_item_avatar_width))
                .build();
        // group is parsed from EXTRA_GROUP_INFO, so that extra must contain valid Group JSON for
        // this call to have a group to read.
        mAvatarManager.loadTeamAvatar(group.getGid(), group.getGroup_name(), group.getGroup_logo(), (ImageView) findViewById(R.id.group_logo));
    }
}
