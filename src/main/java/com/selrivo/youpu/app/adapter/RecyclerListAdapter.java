/*
 * Generic RecyclerView adapter base that keeps its own copy of the items and attaches a click
 * handler to each bound row. Subclasses create holders in createItemHolder and fill them in
 * bindViewHolder, which receives the whole list and the position.
 */
package com.selrivo.youpu.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

abstract public class RecyclerListAdapter<T extends RecyclerView.ViewHolder,K> extends
        RecyclerView.Adapter<T> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    protected OnItemClickListener listener;

    private List<K> items = new ArrayList<K>();

    /**
     * Copies into the adapter's own list, so later changes to the caller's list do not reach the
     * adapter.
     */
    public void setItems(List<K> items) {
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    public List<K> getItems() {
        // Returns the internal list itself; editing it does not notify the view.
        return this.items;
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final T holder, final int position) {
        bindViewHolder(items, holder, position);

        // The position is the one at bind time; the listener field is read when the click happens,
        // so it may be set after binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    abstract protected T createItemHolder(ViewGroup parent, int viewType);

    abstract protected void bindViewHolder(List<K> items, T holder, int position);

}
