package com.galnovex.chaoke.base.esn.adapter;

import android.view.View;

import com.galnovex.chaoke.base.esn.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Items of a TagFlowLayout: the subclass makes the view of each item.
 */
public abstract class TagAdapter<T> {

    /**
     * The layout showing this adapter, told when the items change.
     */
    public interface OnDataChangedListener {
        void onChanged();
    }

    private List<T> mTagDatas;
    private OnDataChangedListener mOnDataChangedListener;

    public TagAdapter(List<T> datas) {
        mTagDatas = datas == null ? new ArrayList<T>() : datas;
    }

    public void setOnDataChangedListener(OnDataChangedListener listener) {
        mOnDataChangedListener = listener;
    }

    public void setData(List<T> datas) {
        mTagDatas = datas == null ? new ArrayList<T>() : datas;
        notifyDataChanged();
    }

    public int getCount() {
        return mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    public void notifyDataChanged() {
        if (mOnDataChangedListener != null) {
            mOnDataChangedListener.onChanged();
        }
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
