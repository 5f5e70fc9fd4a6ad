/*
 * Feeds a list of YYMessage notifications into an Android list view and picks one of two row
 * renderers for each message. getItemViewType asks AppNotifyEnum for a type ordinal.
 * getBaseNotifyRow keeps one renderer per type and creates it on first use. getView lets that
 * renderer inflate or reuse the row view, shows the header only on the first row, and then binds
 * the message. The row view's tag must hold a NotifyViewHolder, which each renderer's getView sets
 * when it inflates.
 */
package com.galnovex.sns.im.adapter.notify;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galnovex.sns.im.adapter.notify.app.AppNotifyRow;
import com.galnovex.sns.im.adapter.notify.dynamic.DynamicNotifyRow;
import com.galnovex.sns.im.entity.YYMessage;

import java.util.ArrayList;
import java.util.List;

public class AppNotifyAdapter extends BaseAdapter {
    private Context context;
    private List<YYMessage> list = new ArrayList<>();
    /**
     * Keyed by view type ordinal, this holds at most one renderer per type, shared by every row of
     * that type, so renderers must keep no per-row state.
     */
    private SparseArray<BaseNotifyRow> baseNotifyRowCache = new SparseArray<>();

    public AppNotifyAdapter(Context context) {
        this.context = context;
    }

    public List<YYMessage> getList() {
        return list;
    }

    public void setList(List<YYMessage> list) {
        // The passed list is kept by reference, not copied, so appendMessags later adds to the
        // caller's own list.
        this.list = list;
       notifyDataSetChanged();
    }

    public void appendMessags(List<YYMessage> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return AppNotifyEnum.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        YYMessage msg = list.get(position);
        return AppNotifyEnum.getType(msg);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        YYMessage message = list.get(i);
        BaseNotifyRow notifyRow = getBaseNotifyRow(i);
        if(notifyRow != null){
            view = notifyRow.getView(view, viewGroup);
            NotifyViewHolder holder = (NotifyViewHolder)view.getTag();
            // Only position 0 shows headView; the else branch matters because a recycled view that
            // once sat at position 0 would otherwise keep it visible.
            if(i == 0){
                holder.headView.setVisibility(View.VISIBLE);
            }else{
                holder.headView.setVisibility(View.GONE);
            }
            notifyRow.bindView(view,message);
        }
        return view;
    }

    private BaseNotifyRow getBaseNotifyRow(int i) {
        int type = getItemViewType(i);
        BaseNotifyRow baseNotifyRow = baseNotifyRowCache.get(type);
        if (baseNotifyRow == null) {
            baseNotifyRow = getNotifyRowByType(type);
            if (baseNotifyRow != null) {
                baseNotifyRowCache.put(type, baseNotifyRow);
            }
        }
        return baseNotifyRow;
    }

    private BaseNotifyRow getNotifyRowByType(int type) {
        if (type == AppNotifyEnum.dynamic.ordinal()) {
            return new DynamicNotifyRow(context);
        } else {
            return new AppNotifyRow(context);
        }
    }
}
