/*
 * Backs a two-level expandable list of organisation spaces. Each group is one OrgSpaceRespBean
 * showing its root space, and its children are that bean's own departments followed by its child
 * spaces. getChildrenCount and getChild both treat the two lists as one sequence with departments
 * first, so the view code only has to test the returned object's class. Group and child rows share
 * the ItemHolder view cache but inflate different layouts. An invite button appears on a root or
 * child space only when that space allows invitations and the adapter was created with mode 0; its
 * click opens InviteActivity for that space's id.
 */
package com.selrivo.youpu.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.invite.InviteActivity;
import com.selrivo.youpu.contacts.vo.OrgSpaceRespBean;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.Util;

import java.util.List;

public class OrgSpaceListAdapter extends BaseExpandableListAdapter {
    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Display mode fixed at construction; only 0 lets invite buttons appear.
     */
    private int mMode;
    private List<OrgSpaceRespBean> mOrgSpaceRespBeanList;

    public OrgSpaceListAdapter(Context context, int mode) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mMode = mode;
    }

    /**
     * Only stores the reference and does not notify, so the list must be refreshed after this call
     * for new data to show.
     */
    public void setData(List<OrgSpaceRespBean> list) {
        mOrgSpaceRespBeanList = list;
    }

    @Override
    public int getGroupCount() {
        // A null list, before setData or after setData(null), gives zero groups.
        return mOrgSpaceRespBeanList == null ? 0 : mOrgSpaceRespBeanList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int ret = 0;
        if (null != mOrgSpaceRespBeanList && groupPosition < mOrgSpaceRespBeanList.size()) {
            OrgSpaceRespBean bean = mOrgSpaceRespBeanList.get(groupPosition);
            if (null != bean) {
                List<OrgSpaceRespBean.MyDeptBean> myDept = bean.getMyDept();
                List<OrgSpaceRespBean.ChildQzBean> childs = bean.getChildQz();
                // The child count is the sum of both lists, with null counted as empty. For
                // example, 2 departments and 3 child spaces give 5 children; an out-of-range group
                // or a null bean gives 0.
                ret = (myDept == null ? 0 : myDept.size()) + (childs == null ? 0 : childs.size());
            }
        }
        return ret;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mOrgSpaceRespBeanList == null ? null : mOrgSpaceRespBeanList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object result = null;
        if (mOrgSpaceRespBeanList != null) {
            if (groupPosition < mOrgSpaceRespBeanList.size()) {
                OrgSpaceRespBean bean = mOrgSpaceRespBeanList.get(groupPosition);
                if (null != bean) {
                    List<OrgSpaceRespBean.MyDeptBean> myDept = bean.getMyDept();
                    // With a null department list, every index goes straight to the child spaces.
                    if (myDept == null) {
                        List<OrgSpaceRespBean.ChildQzBean> childs = bean.getChildQz();
                        if (childs != null && childPosition < childs.size()) {
                            result = childs.get(childPosition);
                        }
                    } else if (childPosition >= myDept.size()) {
                        // Past the departments, the index is shifted into the child-space list:
                        // with 2 departments, child 3 becomes child space 1. An index beyond both
                        // lists leaves the result null.
                        int newChildPosition = childPosition - myDept.size();
                        List<OrgSpaceRespBean.ChildQzBean> childs = bean.getChildQz();
                        if (childs != null && newChildPosition < childs.size()) {
                            result = childs.get(newChildPosition);
                        }
                    } else {
                        result = myDept.get(childPosition);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are only positions, and child ids repeat across groups, so they are declared
        // unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ItemHolder holder = null;
        // Row setup that never changes (dividers, hidden left line, 200 dp name limit) is done
        // once on inflation. The binding code below resets what varies, because views are
        // recycled.
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.contacts_list_item_3, parent, false);
            holder = ItemHolder.create(convertView);
            holder.topDivider.setVisibility(View.VISIBLE);
            holder.shortDivider.setVisibility(View.VISIBLE);
            holder.leftLine.setVisibility(View.GONE);
            holder.userName.setMaxWidth(Util.dip2px(mContext, 200));
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // The name colour is reset on each bind so a row recycled from a disabled space does not
        // stay grey.
        holder.userName.setTextColor(mContext.getResources().getColor(R.color.main_text_color));
        OrgSpaceRespBean bean = (OrgSpaceRespBean) getGroup(groupPosition);
        if (null != bean) {
            final OrgSpaceRespBean.RootQzBean rootQz = bean.getRootQz();
            if (null != rootQz) {
                ImageLoader.getInstance().displayImage(rootQz.getLogo(), holder.avatar, ImageLoaderUtil.getCircleDisplayImageOptions(R.drawable.icon_main_qz));
                holder.avatar.setVisibility(View.VISIBLE);
                holder.userName.setText(rootQz.getName());
                holder.leaderLabel.setVisibility(View.GONE);
                // The listener is replaced on every bind so it targets this row's root space, not
                // the one a recycled view last showed.
                if (rootQz.getIsInvite() == true && mMode == 0) {
                    holder.rightButton.setVisibility(View.VISIBLE);
                    holder.rightButton.setOnClickListener(new AntiFastClickListener() {
                        @Override
                        protected void onValidClick(View v) {
                            InviteActivity.startActivity(mContext, true, rootQz.getQzId());
                        }
                    });
                } else {
                    holder.rightButton.setVisibility(View.GONE);
                }
                if (rootQz.isDisableFlag()) {
                    holder.userName.setTextColor(mContext.getResources().getColor(R.color.sub_text_color));
                }
                // diwork types 0 and 2 show the company icon; every other value shows the group
                // icon.
                if (rootQz.getDiworkType() == 0 || rootQz.getDiworkType() == 2) {
                    holder.spaceType.setImageResource(R.drawable.icon_diwork_company);
                } else {
                    holder.spaceType.setImageResource(R.drawable.icon_diwork_group);
                }
                holder.spaceType.setVisibility(View.VISIBLE);
            } else {
                // Without a root space (and likewise without a bean, below), the avatar, name and
                // type icon are cleared.
                holder.avatar.setVisibility(View.GONE);
                holder.userName.setText(null);
                holder.spaceType.setVisibility(View.GONE);
            }
        } else {
            holder.avatar.setVisibility(View.GONE);
            holder.userName.setText(null);
            holder.spaceType.setVisibility(View.GONE);
        }

        // The short divider under a group is hidden when the group has no children.
        holder.shortDivider.setVisibility(getChildrenCount(groupPosition) < 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ItemHolder holder = null;
        // Child rows use their own layout. The avatar is hidden, and the admin label gets its
        // "out" text and green background only here, so binding just toggles its visibility.
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.contacts_space_list_item, parent, false);
            holder = ItemHolder.create(convertView);
            holder.shortDivider.setVisibility(View.VISIBLE);
            holder.leftLine.setVisibility(View.VISIBLE);
            holder.userName.setMaxWidth(Util.dip2px(mContext, 200));
            holder.avatar.setVisibility(View.GONE);
            holder.adminLabel.setText(mContext.getText(R.string.out));
            holder.adminLabel.setBackgroundResource(R.drawable.contacts_green_bg);
            convertView.setBackgroundResource(R.color.main_content_bg);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        Object obj = getChild(groupPosition, childPosition);
        if (null != obj) {
            // The child's class decides the row kind. Departments show the my_dept tag and never
            // an invite button or out label. Child spaces show the out label when getIsOut is
            // true, and the invite button under the same rule as groups.
            if (obj instanceof OrgSpaceRespBean.MyDeptBean) {
                OrgSpaceRespBean.MyDeptBean myDeptBean = (OrgSpaceRespBean.MyDeptBean) obj;
                if (null == myDeptBean) {
                    return convertView;
                }
                holder.userName.setText(myDeptBean.getDeptName());
                holder.leaderLabel.setText(R.string.my_dept);
                holder.leaderLabel.setVisibility(View.VISIBLE);

                holder.adminLabel.setVisibility(View.GONE);
                holder.rightButton.setVisibility(View.GONE);

            } else if (obj instanceof OrgSpaceRespBean.ChildQzBean) {
                final OrgSpaceRespBean.ChildQzBean qz = (OrgSpaceRespBean.ChildQzBean) obj;
                if (null == qz) {
                    return convertView;
                }
                holder.userName.setText(qz.getName());
                holder.leaderLabel.setVisibility(View.GONE);
                if (qz.getIsOut()) {
                    holder.adminLabel.setVisibility(View.VISIBLE);
                } else {
                    holder.adminLabel.setVisibility(View.GONE);
                }
                if (qz.getIsInvite() == true && mMode == 0) {
                    holder.rightButton.setVisibility(View.VISIBLE);
                    holder.rightButton.setOnClickListener(new AntiFastClickListener() {
                        @Override
                        protected void onValidClick(View v) {
                            InviteActivity.startActivity(mContext, true, qz.getQzId());
                        }
                    });
                } else {
                    holder.rightButton.setVisibility(View.GONE);
                }
            }
        } else {
            // An index outside both lists yields a null child, and only the name is cleared.
            holder.userName.setText(null);
        }

        // On the last child of a group the short divider is hidden. The bottom piece of the left
        // line is made INVISIBLE rather than GONE, so it keeps its space while the connecting line
        // stops at this row.
        holder.shortDivider.setVisibility(isLastChild ? View.GONE : View.VISIBLE);
        holder.leftLineBottom.setVisibility(isLastChild ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    static class ItemHolder {
        View topDivider;
        ImageView avatar;
        TextView userName;
        TextView leaderLabel;
        TextView adminLabel;
        Button rightButton;
        ImageView spaceType;

        View shortDivider;
        RelativeLayout leftLine;
        View leftLineBottom;


        /**
         * Looks up each cached view by id once per inflated row, so later binds of a recycled row
         * reuse these references; used for both the group and child layouts.
         */
        public static ItemHolder create(View parentView) {
            ItemHolder holder = new ItemHolder();
            holder.topDivider = parentView.findViewById(R.id.v_top_divider);
            holder.avatar = (ImageView) parentView.findViewById(R.id.avatar);
            holder.userName = (TextView) parentView.findViewById(R.id.user_name);
            holder.leaderLabel = (TextView) parentView.findViewById(R.id.tv_leader);
            holder.adminLabel = (TextView) parentView.findViewById(R.id.is_admin);
            holder.spaceType = (ImageView) parentView.findViewById(R.id.iv_space_type);
            holder.rightButton = (Button) parentView.findViewById(R.id.btn_right_3);

            holder.shortDivider = parentView.findViewById(R.id.v_divider_short);
            holder.leftLine = (RelativeLayout) parentView.findViewById(R.id.rl_left_line);
            holder.leftLineBottom = parentView.findViewById(R.id.v_left_line_bottom);
            return holder;
        }
    }
}
