/*
 * Feeds a list view with notification messages and draws each one through a row builder chosen by
 * row type. getItemViewType and getView both resolve the type through getRowType. So each item is
 * either a moreMark row or the single type passed to the constructor. The builder for a type is
 * created on first use and cached by ordinal, so one builder serves every row of that type. The
 * list is kept by reference and changed in place by removeMoremark and appendMessags, and each
 * change is followed by notifyDataSetChanged.
 */
package com.galnovex.sns.im.adapter.oldnotify;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galnovex.sns.im.adapter.oldnotify.dynamic.DynamicNotifyRow;
import com.galnovex.sns.im.adapter.oldnotify.group.TeamNotifyRow;
import com.galnovex.sns.im.adapter.oldnotify.micropost.MicropostNotifyRow;
import com.galnovex.sns.im.adapter.oldnotify.moremark.MoreMarkRow;
import com.galnovex.sns.im.adapter.oldnotify.space.SpaceNotifyRow;
import com.galnovex.sns.im.adapter.oldnotify.undefined.UndefinedNotifyRow;
import com.galnovex.sns.im.entity.YYMessage;

import java.util.List;

public class OldNotifyAdapter extends BaseAdapter {
    
    private List<YYMessage> list;
    /**
     * Builders keyed by ESNNotifyEnum ordinal. It is filled lazily by getBaseNotifyRow and never
     * cleared, so it holds at most one builder per constant.
     */
    private SparseArray<BaseNotifyRow> baseNotifyRowCache = new SparseArray<>();
    private ESNNotifyEnum esnNotifyEnum;
    private Context context;
    
    public OldNotifyAdapter(List<YYMessage> list, ESNNotifyEnum type, Context context) {
        this.list = list;
        this.esnNotifyEnum = type;
        this.context = context;
    }
    
    public List<YYMessage> getList() {
        return list;
    }
    
    public void setList(List<YYMessage> list) {
        this.list = list;
        notifyDataSetChanged();
    }
    
    /**
     * Removes the last item whatever its type. On an empty list, remove(-1) throws
     * IndexOutOfBoundsException.
     */
    public void removeMoremark(){
    	this.list.remove(this.list.size()-1);
    	notifyDataSetChanged();
    }
    
    /**
     * Adds to the same list object the adapter holds, so the list must support addAll, and whoever
     * passed that list in sees the new items too.
     */
    public void appendMessags(List<YYMessage> list){
    	this.list.addAll(list);
    	notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // There is one view type per enum constant, seven in all, so every ordinal returned by
        // getItemViewType stays below this count, as the list view requires.
        return ESNNotifyEnum.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with an adapter built for dynamic, an item whose pid is "null" gets moreMark's
        // ordinal 5, and an item whose pid is "123" gets dynamic's ordinal 2.
        return getRowType(list.get(position)).ordinal();
    }

    /**
     * An item whose pid is empty or is the text "null" gets the moreMark type. Every other item
     * shares the single type given to the adapter. getItemViewType and getView both use this.
     */
    private ESNNotifyEnum getRowType(YYMessage message) {
        String pid = message.getPid();
        return TextUtils.isEmpty(pid) || "null".equals(pid) ? ESNNotifyEnum.moreMark : esnNotifyEnum;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        YYMessage message = list.get(position);
        // Using the same type resolution as getItemViewType keeps the recycled view and the
        // builder that made it in step, so the holder tag matches.
        BaseNotifyRow baseNotifyRow = getBaseNotifyRow(getRowType(message));
        if (baseNotifyRow != null) {
            convertView = baseNotifyRow.getView(convertView, parent);
            baseNotifyRow.bindView(convertView, message);
        }
        return convertView;
    }

    private BaseNotifyRow getBaseNotifyRow(ESNNotifyEnum type) {
        BaseNotifyRow baseNotifyRow = baseNotifyRowCache.get(type.ordinal());
        if (baseNotifyRow == null) {
            baseNotifyRow = getNotifyRowByType(type);
            if (baseNotifyRow != null) {
                baseNotifyRowCache.put(type.ordinal(), baseNotifyRow);
            }
        }
        return baseNotifyRow;
    }

    /**
     * system reuses TeamNotifyRow, so team and system rows share one layout, but each type still
     * gets its own cached instance.
     */
    private BaseNotifyRow getNotifyRowByType(ESNNotifyEnum type) {
        BaseNotifyRow baseNotifyRow = null;
        switch (type) {
        case space: // 空间通知
            baseNotifyRow = new SpaceNotifyRow(context);
            break;
        case team: // 工作圈
            baseNotifyRow = new TeamNotifyRow(context);
            break;
        case dynamic: // 动态简版
            baseNotifyRow = new DynamicNotifyRow(context);
            break;
        case micropost: // 微博
            baseNotifyRow = new MicropostNotifyRow(context);
            break;
        case system: // 普通消息
            baseNotifyRow = new TeamNotifyRow(context);
            break;
        case moreMark:
            baseNotifyRow = new MoreMarkRow(context);
            break;
        case undefined:
            baseNotifyRow = new UndefinedNotifyRow(context);
            break;
        }
        return baseNotifyRow;
    }

}
