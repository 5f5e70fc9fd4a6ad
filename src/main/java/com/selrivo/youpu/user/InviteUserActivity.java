/*
 * Shows one invited user's name, mobile phone and avatar, read from the InviteUserData passed as
 * the "invite_user_data" intent extra. Tapping the user row opens UserInfoActivity through
 * startIfAllowed with that user's id. Tapping the avatar opens ImageBrowserActivity on a one-item
 * list holding the avatar's original image. A single AntiFastClickListener tells the taps apart by
 * view id.
 */
package com.selrivo.youpu.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.attachment.ImageBrowserActivity;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.avatar.LoadImageUtils;
import com.galnovex.chaoke.base.esn.util.BitmapUtils;
import com.galnovex.chaoke.base.esn.vo.InviteUserData;

import java.util.ArrayList;

public class InviteUserActivity extends MFragmentActivity2 {
    private InviteUserData inviteUser;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_invite_user);
        // The extra is required, because the next lines read its fields straight away with no null
        // check.
        inviteUser = (InviteUserData) getIntent().getSerializableExtra("invite_user_data");
        ImageView avatarView = (ImageView) findViewById(R.id.avatar);
        TextView nameView = (TextView) findViewById(R.id.tv_name);
        TextView phoneView = (TextView) findViewById(R.id.tv_phone);
        nameView.setText(inviteUser.getName());
        phoneView.setText(inviteUser.getMobile_phone());
        LoadImageUtils.getInstance().loadAvatar(inviteUser.getName(), inviteUser.getAvatar(), avatarView);
        findViewById(R.id.ll_user).setOnClickListener(clickListener);
        avatarView.setOnClickListener(clickListener);
    }

    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            // One Intent is made before the switch, and only the branches that start an activity
            // give it a target class.
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.nav_left_bt:
                case R.id.nav_left_tv:
                    onBackPressed();
                    break;
                case R.id.ll_user:
                    intent.setClass(InviteUserActivity.this, UserInfoActivity.class);
                    intent.putExtra("member_id", inviteUser.getId());
                    UserInfoActivity.startIfAllowed(InviteUserActivity.this,intent);
                    break;
                case R.id.avatar:

                    // The list holds exactly one entry, the result of BitmapUtils.getOriginalImg,
                    // so the display index 0 below points at it.
                    ArrayList fileInfos = new ArrayList<>();
                    fileInfos.add(BitmapUtils.getOriginalImg(inviteUser.getAvatar()));

                    intent.setClass(InviteUserActivity.this, ImageBrowserActivity.class);
                    intent.putExtra("key_all_model_files_info", fileInfos);
                    intent.putExtra("key_current_display_index", 0);
                    intent.putExtra("extra_type", 4371);

                    startActivity(intent);

                    break;
                default:
                    break;
            }
        }
    };
}
