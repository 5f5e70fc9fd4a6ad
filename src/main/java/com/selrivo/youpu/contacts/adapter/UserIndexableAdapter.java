/*
 * Indexable contacts adapter over UserData. setData sorts the list by getPname, ignoring case,
 * before handing it to ContactsIndexableAdapter, and convert binds each row. A row shows an admin
 * badge, an avatar derived from the first avatar path, the name highlighted against mSearchStr,
 * and a chat button when mToChat is set. mBizType, fixed at construction, picks the extra text:
 * department and company for COMPANY, nothing more for ONLY_NAME, and for ORG a special-follow or
 * friend label, falling back to department and org name.
 */
package com.selrivo.youpu.contacts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.ContactsSelectDatas;
import com.selrivo.youpu.contacts.biz.FriendManager;
import com.selrivo.youpu.contacts.biz.SpecialFollowManager;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.task.avatar.LoadImageUtils;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.sns.im.activity.ChatActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserIndexableAdapter extends ContactsIndexableAdapter<UserData> {

    private int mBizType;
    private boolean mShowDeptName;

    /**
     * Passes no select data, so mShowDeptName stays false, and type 0, which is BizType.ONLY_NAME.
     */
    public UserIndexableAdapter(Context context) {
        this(context, null, 0);
    }

    public UserIndexableAdapter(Context context, ContactsSelectDatas data, int type) {
        super(context, R.layout.contacts_list_item);
        // Both flags are read from the select data only when it is given; otherwise they keep
        // their defaults.
        if (data != null) {
            this.mToChat = data.isToChat();
            this.mShowDeptName = data.isShowUserDeptName();
        }
        mBizType = type;
    }

    @Override
    public void setData(List<UserData> data) {
    	// A null list is ignored, so the data set earlier stays shown.
    	if(data!=null){
    		// Collections.sort reorders the caller's list in place, and each getPname must be
    		// non-null, since compareToIgnoreCase is called on it and on its argument.
    		Collections.sort(data, new Comparator<UserData>(){

                @Override
                public int compare(UserData lhs, UserData rhs) {
                    return compareByPname(lhs, rhs);
                }

                /**
                 * 将用户按用户名的拼音排序
                 */
                public int compareByPname(UserData lhs, UserData rhs) {

                    return lhs.getPname().compareToIgnoreCase(rhs.getPname());
                }

            });
    		super.setData(data);
    	}
        
    }

    @Override
    public void convert(ViewHolder helper, final UserData item, int position) {
        helper.getView(R.id.divider).setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        // Calling equals on the literal means a null admin flag simply hides the badge.
        helper.getView(R.id.is_admin).setVisibility("1".equals(item.getIs_admin()) ? View.VISIBLE : View.GONE);
        // The avatars array needs at least one element. Its first path is rewritten: "a/thumb.jpg"
        // becomes "a/middle.jpg", "a/b" becomes "a/b.middle.jpg", and null or empty stays as it
        // is.
        String avatar = item.getAvatars()[0];
        if (!TextUtils.isEmpty(avatar)) {
            if (avatar.endsWith("thumb.jpg")) {
               avatar=avatar.replace("thumb.jpg", "middle.jpg"); 
            } else {
                avatar += ".middle.jpg";
            }
        }
        if(mToChat){
        	// A new listener is attached on each bind and captures this row's item, so a recycled
        	// view opens chat for the user it now shows.
        	helper.getView(R.id.to_chat).setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {                	
                	ChatActivity.start(mContext, Integer.toString(item.getMuid()), "chat",-1L);
                	
                }
        		
        	});
        	helper.getView(R.id.to_chat).setVisibility(View.VISIBLE);
        }else{
        	helper.getView(R.id.to_chat).setVisibility(View.GONE);
        }
        LoadImageUtils.getInstance().loadAvatar(item.getName(), avatar, (ImageView) helper.getView(R.id.avatar));
        helper.setVisibility(R.id.avatar, View.VISIBLE);
        Util.setSearchStr(mContext, (TextView)helper.getView(R.id.user_name), item.getName(), mSearchStr);
        // COMPANY and ORG set the visibility of each text row they use, because recycled rows keep
        // earlier values; ONLY_NAME sets neither.
        switch (mBizType) {
            case BizType.COMPANY:
                helper.setText(R.id.tv_dept_name, item.getDeptName());
                helper.setVisibility(R.id.tv_dept_name, mShowDeptName && !TextUtils.isEmpty(item.getDeptName()) ? View.VISIBLE : View.GONE);
                String company = item.getCompany();
                if (TextUtils.isEmpty(company)) {
                    helper.setVisibility(R.id.tv_middle_row_3, View.GONE);
                } else {
                    helper.setText(R.id.tv_middle_row_3, company);
                    helper.setVisibility(R.id.tv_middle_row_3, View.VISIBLE);
                }
                break;
            case BizType.ONLY_NAME:
                break;
            case BizType.ORG:
                // Special follow is checked before friendship, so a followed friend shows the
                // special-follow label; the muid is turned into a string for both lookups.
                boolean isFollowed = SpecialFollowManager.getInstance().isFollowed(item.getMuid() + "");
                if (isFollowed) {
                    helper.setText(R.id.tv_middle_row_3, mContext.getString(R.string.address_title_special_follow));
                    helper.setVisibility(R.id.tv_middle_row_3, View.VISIBLE);
                    helper.setVisibility(R.id.tv_dept_name, View.GONE);
                } else {
                	
                    boolean isFriend = FriendManager.getInstance().isFriend(item.getMuid()+"");
                    if (isFriend) {
                        helper.setText(R.id.tv_middle_row_3, mContext.getString(R.string.contacts_my_friend));
                        helper.setVisibility(R.id.tv_middle_row_3, View.VISIBLE);
                        helper.setVisibility(R.id.tv_dept_name, View.GONE);
                    } else {
                        helper.setText(R.id.tv_dept_name, item.getDeptName());
                        helper.setVisibility(R.id.tv_dept_name, mShowDeptName && !TextUtils.isEmpty(item.getDeptName()) ? View.VISIBLE : View.GONE);
                        String orgName = item.getOrgName();
                        if (TextUtils.isEmpty(orgName)) {
                            helper.setVisibility(R.id.tv_middle_row_3, View.GONE);
                        } else {
                            helper.setText(R.id.tv_middle_row_3, orgName);
                            helper.setVisibility(R.id.tv_middle_row_3, View.VISIBLE);
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Values for the constructor's type argument; any other value falls to the default branch and
     * behaves like ONLY_NAME.
     */
    public static class BizType {
        public static final int ONLY_NAME = 0;
        public static final int COMPANY = 1;
        public static final int ORG = 2;
    }

}
