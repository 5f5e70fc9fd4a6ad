/*
 * Lists chat group files, binding each Media item to a row with its file name, its timestamp
 * followed by its formatted size, the creator's name looked up through YYIMChatManager, and an
 * icon picked from the file name. setData replaces the list and addData appends to it, each
 * refreshing the view.
 */
package com.galnovex.sns.im.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.chatgroup.YYChatGroupMedias;
import com.galnovex.sns.im.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息-聊天文件
 */
public class MessageFileAdapter extends BaseAdapter {


    /**
     * After setData this is the caller's own list, so addData and a null setData change that list
     * in place.
     */
    protected List<YYChatGroupMedias.Media> mDatas = new ArrayList<>();
    private Context context;

    public MessageFileAdapter(Context context) {
        this.context = context;
    }

    public List<YYChatGroupMedias.Media> getData() {
        return mDatas;
    }

    /**
     * A null argument empties the current list rather than replacing it, and the view refreshes in
     * both cases.
     */
    public void setData(List<YYChatGroupMedias.Media> data) {
        if (data != null) {
            mDatas = data;
        } else {
            if (mDatas == null) {
                mDatas = new ArrayList<>();
            }
            mDatas.clear();
        }
        this.notifyDataSetChanged();
    }


    public void addData(List<YYChatGroupMedias.Media> datas) {
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        // Null input leaves the data untouched and skips the refresh.
        if (datas != null) {
            mDatas.addAll(datas);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // No bounds check here: positions must lie within 0 to getCount() - 1.
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold hold = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.file_item, parent, false);
            hold = new ViewHold();
            convertView.setTag(hold);
        } else {
            hold = (ViewHold) convertView.getTag();
        }
        final YYChatGroupMedias.Media model = mDatas.get(position);
        // The holder is kept as the tag, yet its views are looked up again on every bind before
        // use.
        hold.titleTv = (TextView) convertView.findViewById(R.id.file_title);
        hold.dateTV = (TextView) convertView.findViewById(R.id.file_date);
        hold.authorTv = (TextView) convertView.findViewById(R.id.file_author);
        hold.fileIV = (ImageView) convertView.findViewById(R.id.file_icon);
        hold.fileLL = (LinearLayout) convertView.findViewById(R.id.file_item);
        hold.titleTv.setText(model.getFileName());
        // Date and size share one text view, separated by two spaces.
        String time = TimeUtil.parseTimeFully(model.getTs()) + "  "
                + FileUtil.formatFileSize(model.getFileSize());
        hold.dateTV.setText(time);
        // The creator id is resolved to a user on each bind, and the name is placed in two colored
        // spans that Html.fromHtml turns into styled text.
        hold.authorTv.setText(Html.fromHtml("<font color=\"#b7c0c7\">来自</>"
                + "<font color=\"#292f33\">"
                + YYIMChatManager.getInstance()
                .queryUser(model.getCreator())
                .getName() + "</>"));

        hold.fileIV.setImageDrawable(context.getResources().getDrawable(FileUtil.getFileIcon(model.getFileName())));


        return convertView;
    }

    private class ViewHold {
        public TextView titleTv;
        public TextView dateTV;
        public TextView authorTv;
        public ImageView fileIV;
        public LinearLayout fileLL;
    }
}
