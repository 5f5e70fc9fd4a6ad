/*
 * Holds the views of a contact search result: icon, name, department name, an admin label and an
 * organization name. UserSearchChatViewHolder extends it, so any change here also reaches that
 * holder.
 */
package com.galnovex.sns.im.adapter.search.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.sns.im.R;

/**
 * 人脉搜索出来的结果单元
 * */
public class UserSearchViewHolder extends BaseSearchViewHolder{

    public ImageView icon;
    public TextView name;
    public TextView depName;
    public TextView tv_admin;
    public TextView search_result_org_name;

    public UserSearchViewHolder(View view) {
        super(view);
        icon = (ImageView)view.findViewById(R.id.search_result_icon);
        name = (TextView)view.findViewById(R.id.search_result_name);
        depName = (TextView)view.findViewById(R.id.search_result_dep_name);
        // tv_admin and search_result_org_name are looked up like the other fields. If a layout
        // lacks these ids, the fields stay null.
        tv_admin = (TextView)view.findViewById(R.id.tv_admin);
        search_result_org_name = (TextView)view.findViewById(R.id.search_result_org_name);
    }
}
