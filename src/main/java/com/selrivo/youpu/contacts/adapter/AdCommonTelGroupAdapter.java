/*
 * Lists TypeBean categories, one TitleRowView for each row, and puts a right-hand icon on the row
 * whose id equals mSelectedId. setGroups and setSelectedId only store their values; the caller
 * must refresh the list for changes to show. Every row hides its left image, has no subtitle, and
 * shows a bottom line on every row except the last.
 */
package com.selrivo.youpu.contacts.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.vo.CommonTelRespBean;
import com.galnovex.chaoke.base.esn.view.TitleRowView;

import java.util.List;

public class AdCommonTelGroupAdapter extends BaseAdapter {
    private final Context mContext;
    private List<CommonTelRespBean.DataBean.TypeBean> mGroups;
    /**
     * Compared with TypeBean.getId in getView; it is 0 until setSelectedId is called.
     */
    private int mSelectedId;
    public AdCommonTelGroupAdapter(Context context) {
        mContext = context;
    }

    public void setGroups(List<CommonTelRespBean.DataBean.TypeBean> mGroups) {
        this.mGroups = mGroups;
    }

    @Override
    public int getCount() {
        return mGroups == null ? 0 : mGroups.size();
    }

    @Override
    public CommonTelRespBean.DataBean.TypeBean getItem(int i) {
        // Negative or out-of-range positions give null, and getView then shows a blank row.
        if (mGroups == null || i < 0 || i >= mGroups.size()) {
            return null;
        }
        return mGroups.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TitleRowView result = null;
        if (view == null) {
            result = new TitleRowView(mContext);
            view = result;
        } else {
            result = (TitleRowView) view;
        }
        CommonTelRespBean.DataBean.TypeBean typeBean = getItem(i);
        if (typeBean != null) {
            result.getLeftImageView().setVisibility(View.GONE);
            result.setTitle(typeBean.getName());
            result.setSubtitle(null);
            result.setBottomLineVisible(true);
            // For example, with mSelectedId 3 only the row whose type id is 3 gets the icon; every
            // other row is given 0 instead of a drawable.
            if (mSelectedId==typeBean.getId()){
                result.setRightIcon(R.drawable.contacts_icon_right);
            }else{
                result.setRightIcon(0);
            }
            // This overrides the earlier true: with 4 rows, rows 0 to 2 show the line and row 3
            // does not.
            result.setBottomLineVisible(i < getCount() - 1);
        } else {
            result.getLeftImageView().setVisibility(View.GONE);
            result.setTitle(null);
            result.setSubtitle(null);
            result.setBottomLineVisible(true);
            result.setRightIcon(0);
        }
        return view;
    }

    public int getSelectedId() {
        return mSelectedId;
    }

    public void setSelectedId(int selectedId) {
        mSelectedId = selectedId;
    }
}
