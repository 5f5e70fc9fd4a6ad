/*
 * Draws breadcrumb entries for a department path as horizontal title items with no icon: a
 * separator before every entry but the first. The last entry, the current level, is colored
 * color_9e and earlier ones color_fa4f52.
 */
package com.selrivo.youpu.contacts.adapter;

import android.content.Context;
import android.view.View;

import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.vo.DeptList3RespBean;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.ViewHolder;

public class DeptNavAdapter extends CommonAdapter<DeptList3RespBean.DataBean.BreadcrumbBean> {

    private Context context;

    public DeptNavAdapter(Context context) {
        super(context, R.layout.ckp_item_horizontal_title);
        this.context = context;
    }

    @Override
    public void convert(ViewHolder viewHolder, DeptList3RespBean.DataBean.BreadcrumbBean deptData, int position) {
        viewHolder.setVisibility(R.id.horiz_img_navigation_icon, View.GONE);
        // Position 0 has nothing before it, so its separator is hidden.
        if (position == 0) {
            viewHolder.setVisibility(R.id.tv_divider, View.GONE);
        } else {
            viewHolder.setVisibility(R.id.tv_divider, View.VISIBLE);
        }
        if (position == getCount() - 1) {
            viewHolder.setTextWithColor(R.id.horiz_img_navigation_title, deptData.getSubName(), context.getResources().getColor(R.color.color_9e));
        } else {
            viewHolder.setTextWithColor(R.id.horiz_img_navigation_title, deptData.getSubName(), context.getResources().getColor(R.color.color_fa4f52));
        }
    }
}
