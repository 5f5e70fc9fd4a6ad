/*
 * Binds friend entries in a new-friends list, one row per FriendData, each with an action button
 * whose look and tap behaviour depend on the entry. Rows of type 0 offer "add": a tap opens
 * FriendVerifyActivity with the entry if its phone passes Util.isMobileNum, and otherwise shows a
 * toast. Other rows offer "agree": a tap accepts the roster invite through YYIMRosterManager. On
 * success it removes the entry from mDatas on the main thread, refreshes the list and opens the
 * user's profile. Entries already marked as friends get a disabled "already added" label instead.
 */
package com.selrivo.youpu.contacts.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selrivo.youpu.R;
import com.selrivo.youpu.MainHandlerHolder;
import com.selrivo.youpu.contacts.biz.FriendManager;
import com.selrivo.youpu.contacts.friend.FriendVerifyActivity;
import com.selrivo.youpu.user.UserInfoActivity;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.data.FriendData;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMRosterManager;

public class NewFriendsAdapter extends ContactsAdapter<FriendData> {
    private Context context;
    private AvatarManager mAvatarManager;

    public NewFriendsAdapter(Context context) {
        super(context, R.layout.contacts_new_friends_select_item);
        this.context = context;
        // The avatar manager is built once per adapter and reused for every row, with its corner
        // radius taken from the avatar_width dimension.
        initAvatarManager(context);
    }
    
    private void initAvatarManager(Context context){
    	AvatarBuild mAvatarBuild =  new AvatarBuild(context);
        mAvatarManager = mAvatarBuild.setAvatarRadius((int) context.getResources().getDimension(R.dimen.avatar_width)).build();
    }

    /**
     * Called for each visible row. The listener is rebuilt on every bind so it captures this row's
     * friend, and exactly one of hasAdded, add or agree then resets the recycled button.
     */
    @Override
    public void convert(ViewHolder holder, final FriendData friend, final int position) {
    	
        Button inviteButton = (Button) holder.getView(R.id.btn_invite);
        inviteButton.setTag(position);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (friend.getType() == 0) {
                    if (Util.isMobileNum(friend.getPhone())) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("extra_frienddata", friend);
                        FriendVerifyActivity.start(mContext, bundle);
                    } else {
                        ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.only_can_invite_phone));
                    }
                } else {
                	// The member id is turned into a string by concatenation. Both outcomes post
                	// their UI work to the main handler, so the list change and the toast run on
                	// the UI thread whatever thread the callback arrives on.
                	YYIMRosterManager.getInstance().acceptRosterInvite(friend.getMemberID()+"",new YYIMCallBack() {
						
						@Override
						public void onSuccess(Object data) {
							
							MainHandlerHolder.getMainHandler().post(new Runnable() {
								
								@Override
								public void run() {
									// Removing by object rather than by position still finds the
									// right entry if rows shifted between the tap and the
									// callback.
									mDatas.remove(friend);
			                    	notifyDataSetChanged();
			                    	UserInfoActivity.start(context, friend.getMemberID());
								}
							});
							// The invite timestamp is stored on the callback's own thread,
							// independently of when the posted runnable runs.
							FriendManager.getInstance().setFriendInviteTimestamp(mContext, System.currentTimeMillis());
						}
						
						@Override
						public void onProgress(int progress, String status) {

						}
						
						@Override
						public void onError(int code, String description) {
							MainHandlerHolder.getMainHandler().post(new Runnable() {

								@Override
								public void run() {
									ToastUtil.showShortToast(context, R.string.tip_level_fail);
								}
							});
						}
					});
                }
            }

        });
        inviteButton.setVisibility(View.VISIBLE);
        holder.getView(R.id.select_btn).setVisibility(View.GONE);

        // isFriend takes precedence over type, so an already-added contact shows the disabled
        // label whatever its type.
        if (friend.isFriend()){
        	hasAdded(inviteButton);
        }else{
        	  if (friend.getType() == 0) {
        		  add(inviteButton);
              } else {
            	  agree(inviteButton);
              }
        }
         
        mAvatarManager.loadAvatar(friend.getUserName(),friend.getAvatar(),(ImageView )holder.getView(R.id.avatar));
        holder.setVisibility(R.id.avatar, View.VISIBLE);
        holder.setText(R.id.user_name, friend.getUserName());
        holder.setText(R.id.phone_num, friend.getCompany());
        // For type 0 the subtitle is the invite_contacts text, a colon and the user name; for any
        // other type it is the entry's produce text.
        holder.setText(R.id.tv_produce, friend.getType()==0 ? context.getResources().getText(R.string.invite_contacts) + ":" +  friend.getUserName() : friend.getProduce());
    }
    
    /**
     * Disabled label state: no background, light black text and a 19 dp right margin instead of
     * the 25 dp used by the active states.
     */
    private void hasAdded(Button button){
    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
        params.rightMargin = Util.dip2px(mContext, 19);
        button.setText(mContext.getResources().getString(R.string.already_added));				
        button.setTextColor(Util.getMColor(mContext.getResources(), R.color.color_black_light));
        Util.setMBackground(button, null);
        button.setEnabled(false);	
    }
    
    /**
     * add and agree differ only in their label text; both re-enable the button and restore the
     * invite background, which undoes hasAdded on a recycled row.
     */
    private void add(Button button){
    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
    	params.rightMargin = Util.dip2px(mContext, 25);
        button.setEnabled(true);
        button.setText(mContext.getResources().getString(R.string.add));
        button.setTextColor(Util.getMColor(mContext.getResources(), R.color.color_btn_bg));
        Util.setMBackground(button, mContext.getResources(), R.drawable.btn_contacts_invite);    
    }
    
    private void agree(Button button){
    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
        params.rightMargin = Util.dip2px(mContext, 25);
        button.setEnabled(true);
        button.setText(mContext.getResources().getString(R.string.agree_apply));
        button.setTextColor(Util.getMColor(mContext.getResources(), R.color.color_btn_bg));
        Util.setMBackground(button, mContext.getResources(), R.drawable.btn_contacts_invite);   	
    }
}
