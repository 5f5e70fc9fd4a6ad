/*
 * Binds each TabData to a draggable row layout through the BaseItemDraggableAdapter base, showing
 * its name.
 */
package com.galnovex.sns.im.adapter;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.entity.TabData;

import java.util.List;

public class ItemDragAdapter extends BaseItemDraggableAdapter<TabData, BaseViewHolder> {


    public ItemDragAdapter(List<TabData> data) {
        super(R.layout.item_im_app_notify_drag, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TabData item) {
        helper.setText(R.id.name, item.getName());
        // Selection drives both the text color, red when selected and gray otherwise, and the
        // view's selected state.
        helper.setTextColor(R.id.name, item.isSelected() ? mContext.getResources().getColor(R.color.red_text_color) : mContext.getResources().getColor(R.color.gray_9E));
        helper.getView(R.id.name).setSelected(item.isSelected());
    }
}
