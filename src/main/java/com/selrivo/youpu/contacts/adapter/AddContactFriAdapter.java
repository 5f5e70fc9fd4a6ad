/*
 * Fills phone contact rows from FriendData, showing the avatar, name, phone and one action button
 * per row; the per-row work runs in convert, which the ContactsAdapter base calls. The button is
 * hidden on the current user's own row, shown disabled as already added for existing friends, and
 * otherwise opens FriendVerifyActivity with that row's FriendData. The button's state is rebuilt
 * in full on each bind because rows are reused.
 */
package com.selrivo.youpu.contacts.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.friend.FriendVerifyActivity;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.data.FriendData;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.util.Util;

import java.util.List;

/**
 * 邀请、手机通讯录
 */
public class AddContactFriAdapter extends ContactsAdapter<FriendData> {

    /**
     * Built once per adapter, with its corner radius taken from the avatar_width dimension.
     */
    private AvatarManager mAvatarManager;

    public AddContactFriAdapter(Context context) {
        super(context, R.layout.contacts_phone_select_item);
        initAvatarManager(context);
    }

    private void initAvatarManager(Context context){
        mAvatarManager = new AvatarBuild(context)
                .setAvatarRadius((int)context.getResources().getDimension(R.dimen.avatar_width))
                .build();
    }

    @Override
    public void setData(List<FriendData> datas) {
        super.setData(datas);
    }

    @Override
    public void convert(ViewHolder holder, final FriendData data, final int position) {
        // The listener and tag are replaced on every bind, so a reused button always acts on the
        // FriendData of its current row.
        Button btn = (Button)holder.getView(R.id.btn_invite);
        btn.setTag(position);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyDataSetChanged();
                Bundle bundle = new Bundle();
                // The target screen has to read the data under this same "extra_frienddata" key.
                bundle.putSerializable("extra_frienddata", data);
                FriendVerifyActivity.start(mContext, bundle);
            }
        });

        // Compares the row's member id with the signed-in user's id, so the user cannot invite
        // themselves.
        if(data.getMemberID() == UserInfoManager.getInstance().getMuserId()){
            btn.setVisibility(View.GONE);
        }else{
            btn.setVisibility(View.VISIBLE);
        }

        // This list never shows the selection control from the shared row layout.
        holder.getView(R.id.select_btn).setVisibility(View.GONE);

        // The two styling methods each set margin, text, color, background and enabled state, so a
        // recycled button never keeps the other state.
        if(data.isFriend())
            hasAdded(btn);
        else
            add(btn);

        mAvatarManager.loadAvatar(data.getUserName(), data.getAvatar(), (ImageView) holder.getView(R.id.avatar));
        holder.setVisibility(R.id.avatar, View.VISIBLE);
        holder.setText(R.id.user_name, data.getUserName());
        holder.setText(R.id.phone_num, data.getPhone());
        // The divider is hidden only on the last row, for example row 4 of 5.
        holder.setVisibility(R.id.divider, position < getCount()-1? View.VISIBLE: View.GONE);
    }

    private void hasAdded(Button button){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)button.getLayoutParams();
        // The margin is changed on the existing params object; the already-added state uses 19dp
        // and the add state uses 25dp.
        layoutParams.rightMargin = Util.dip2px(mContext, 19.0F);

        button.setText(mContext.getResources().getString(R.string.already_added));
        button.setTextColor(Util.getMColor(mContext.getResources(), R.color.color_black_light));
        Util.setMBackground(button, null);
        // Disabled, so an existing friend's button cannot open the verify screen.
        button.setEnabled(false);
    }

    private void add(Button button){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)button.getLayoutParams();
        layoutParams.rightMargin = Util.dip2px(mContext, 25.0F);

        button.setEnabled(true);
        button.setText(mContext.getResources().getString(R.string.add));
        button.setTextColor(Util.getMColor(mContext.getResources(), R.color.color_btn_bg));
        Util.setMBackground(button, mContext.getResources(), R.drawable.btn_contacts_invite);
    }
}
