/*
 * Feeds an expandable list in which each group is a TypeDetailBean category and its children are
 * that category's TelBean entries. setData only stores the list, so the caller has to refresh the
 * list afterwards. Group headers are SegmentTitleView instances created in code. Child rows are
 * inflated from contacts_item_common_tel, and their views are cached in a CommonTelViewHolder kept
 * in the row's tag. A category with no entries keeps its slot but its header is hidden.
 */
package com.selrivo.youpu.contacts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.vo.CommonTelRespBean;
import com.galnovex.chaoke.base.esn.view.SegmentTitleView;

import java.util.List;

public class AdCommonTelAdapter extends BaseExpandableListAdapter {
    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Null until setData is called; the count methods treat null as an empty list.
     */
    private List<CommonTelRespBean.DataBean.TypeDetailBean> mTypeDetailBeanList;

    public AdCommonTelAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }
    /**
     * Keeps the caller's list reference and does not notify the list of the change.
     */
    public void setData(List<CommonTelRespBean.DataBean.TypeDetailBean> typeDetailBeanList){
        mTypeDetailBeanList=typeDetailBeanList;
    }

    @Override
    public int getGroupCount() {
        return mTypeDetailBeanList == null ? 0 : mTypeDetailBeanList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int result = 0;
        // An out-of-range group, a null category or a null tels list all count as 0 children.
        if (mTypeDetailBeanList != null && groupPosition < mTypeDetailBeanList.size()) {
            CommonTelRespBean.DataBean.TypeDetailBean typeDetailBean = mTypeDetailBeanList.get(groupPosition);
            if (typeDetailBean != null) {
                List<CommonTelRespBean.DataBean.TypeDetailBean.TelBean> tels = typeDetailBean.getTels();
                result = tels == null ? 0 : tels.size();
            }
        }

        return result;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns null only when there is no list; the position itself must be in range.
        return mTypeDetailBeanList == null ? null : mTypeDetailBeanList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        CommonTelRespBean.DataBean.TypeDetailBean.TelBean result = null;
        if (mTypeDetailBeanList != null && groupPosition < mTypeDetailBeanList.size()) {
            CommonTelRespBean.DataBean.TypeDetailBean typeDetailBean = mTypeDetailBeanList.get(groupPosition);
            if (typeDetailBean != null) {
                List<CommonTelRespBean.DataBean.TypeDetailBean.TelBean> telBeanList = typeDetailBean.getTels();
                if (telBeanList != null && childPosition < telBeanList.size())
                    result = telBeanList.get(childPosition);
            }
        }
        return result;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View result = convertView;
        if (result==null){
            // A reused convertView is cast to SegmentTitleView below, so group views must always
            // come from this method.
            result=new SegmentTitleView(mContext);
        }
        // Visibility is set in both branches because header views are recycled; for example, a
        // category whose tels is null or empty gets a GONE header, and the next category to reuse
        // that view turns it back to VISIBLE.
        if (getChildrenCount(groupPosition)<=0){
            result.setVisibility(View.GONE);
        }else{
            result.setVisibility(View.VISIBLE);
            SegmentTitleView titleView = (SegmentTitleView) result;
            CommonTelRespBean.DataBean.TypeDetailBean typeDetailBean = (CommonTelRespBean.DataBean.TypeDetailBean) getGroup(groupPosition);
            if (typeDetailBean != null) {
                titleView.setTitle(typeDetailBean.getTypeName());
            } else {
                // A null category clears the title so that a recycled header does not keep another
                // category's name.
                titleView.setTitle(null);
            }
        }

        return result;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        CommonTelViewHolder holder = null;
        View result = convertView;
        // getChild returns null for positions outside the data; in that case the fields below are
        // not touched and the reused row keeps whatever it showed before.
        CommonTelRespBean.DataBean.TypeDetailBean.TelBean telBean = (CommonTelRespBean.DataBean.TypeDetailBean.TelBean) getChild(groupPosition, childPosition);
        if (result == null) {
            holder = new CommonTelViewHolder();
            // Inflated with the parent for layout params but not attached; the list adds the row
            // itself.
            result = mInflater.inflate(R.layout.contacts_item_common_tel, parent, false);
            holder.deptName = (TextView) result.findViewById(R.id.tv_dept_name);
            holder.userName = (TextView) result.findViewById(R.id.tv_user_name);
            holder.tel = (TextView) result.findViewById(R.id.tv_tel);
            holder.email = (TextView) result.findViewById(R.id.tv_email);
            holder.callIcon = (ImageView) result.findViewById(R.id.iv_call);
            result.setTag(holder);
        }else {
            holder=(CommonTelViewHolder)result.getTag();
        }
        if (telBean!=null){
            // Each field is shown only when its text is non-empty and is set to GONE otherwise, so
            // a recycled row never shows another entry's department, name, phone or email.
            if (!TextUtils.isEmpty(telBean.getServiceName())){
                holder.deptName.setVisibility(View.VISIBLE);
                holder.deptName.setText(telBean.getServiceName());
            } else {
                holder.deptName.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(telBean.getName())){
                holder.userName.setVisibility(View.VISIBLE);
                holder.userName.setText(telBean.getName());
            } else {
                holder.userName.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(telBean.getPhone())){
                holder.tel.setVisibility(View.VISIBLE);
                holder.tel.setText(telBean.getPhone());
            } else {
                holder.tel.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(telBean.getEmail())){
                holder.email.setVisibility(View.VISIBLE);
                holder.email.setText(telBean.getEmail());
            } else {
                holder.email.setVisibility(View.GONE);
            }
        }
        return result;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    /**
     * Holds the row's view lookups so that findViewById runs only when a row is first inflated.
     */
    static class CommonTelViewHolder {
        TextView deptName;
        TextView userName;
        TextView tel;
        TextView email;
        ImageView callIcon;
    }
}
