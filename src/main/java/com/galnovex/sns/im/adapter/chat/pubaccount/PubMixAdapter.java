package com.galnovex.sns.im.adapter.chat.pubaccount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.entity.ImageLoadEntity;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessagePubContent;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.List;

/**
 * The list under the cover of a mixed public-account message: one row (title and thumbnail) for
 * each content that is not the cover.
 */
public class PubMixAdapter extends BaseAdapter {

    private final YYMessage message;
    private final List<YYMessagePubContent> list;
    private final Context context;
    private final AvatarManager avatarManager;

    public PubMixAdapter(YYMessage message, List<YYMessagePubContent> list, Context context) {
        this.message = message;
        this.list = list;
        this.context = context;
        this.avatarManager = new AvatarBuild(context).build();
    }

    public List<YYMessagePubContent> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_item_mixed_pubaccount_sub, parent, false);
        }
        YYMessagePubContent content = list.get(position);
        ((TextView) convertView.findViewById(R.id.chat_pubaccount_mixed_sub_title)).setText(content.getTitle());
        avatarManager.loadAvatarOnRoute(new ImageLoadEntity(JUMPHelper.getFullFilePath(content.getCoverThumbId())),
                AvatarType.image, (ImageView) convertView.findViewById(R.id.chat_pubaccount_mixed_sub_img));
        return convertView;
    }
}
