/*
 * Renders a notification row for a micropost source and fills it from the message's source data
 * and the author's user record. getView inflates the layout once and stores a
 * MicropostRowViewHolder as the view's tag. bindView reads that tag back, so it only works on
 * views that came from getView; any other view is returned unchanged. Binding loads the avatar,
 * builds the title and the highlighted content, and formats the creation time.
 */
package com.galnovex.sns.im.adapter.oldnotify.micropost;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.chaoke.base.esn.util.ContentParser;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.oldnotify.BaseNotifyRow;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.entity.esnnotify.ESNSrcData;
import com.galnovex.sns.im.util.TimeUtil;

public class MicropostNotifyRow extends BaseNotifyRow {

    public MicropostNotifyRow(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView,ViewGroup parent) {
        // A recycled view is returned as it is, so only a newly inflated view gets a new holder,
        // and that holder is the tag bindView checks for.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.oldnotify_item_memail,parent, false);
            convertView.setTag(new MicropostRowViewHolder(convertView));
        }
        return convertView;
    }

    @Override
    public View bindView(View view,YYMessage model) {
        Object tag = view.getTag();
        // A view with no holder tag, or with another row type's holder, is returned without any
        // change to it.
        if (!(tag instanceof MicropostRowViewHolder)) {
            return view;
        }
        MicropostRowViewHolder viewHolder = (MicropostRowViewHolder)tag;

        try {
            // Any exception in this block, such as missing source data or no matching user, ends
            // binding silently. The row's avatar and text are then cleared.
            final ESNSrcData esnSrcData = model.getChatContent().getEsnSrcData();
            final YYUser yyUser = YYIMChatManager.getInstance().queryUser(String.valueOf(esnSrcData.getAuthorid()));
            getAvatarManager().loadAvatarOnRoute(yyUser, AvatarType.user, viewHolder.avatar);
            //name
            if(!TextUtils.isEmpty(esnSrcData.getTitle())) {
                // The title starts with the author's name and a space, with the name highlighted.
                // For a name "X" and a title "liked your post", the row shows "X liked your post"
                // with "X" in blue_normal.
                String suffix = " ";
                String title = yyUser.getName()+suffix;
                String key = yyUser.getName();
                SpannableStringBuilder text = ContentParser.getHighLightString2(title, key, getContext().getResources().getColor(R.color.blue_normal));
                text.append(esnSrcData.getTitle());
                viewHolder.title.setText(text);
            } else {
                viewHolder.title.setText("");
            }
            //content
            if(!TextUtils.isEmpty(esnSrcData.getContent())) {
                // Any part of the content that matches getHighlight() is drawn in blue_normal, and
                // the rest keeps its normal color.
                SpannableStringBuilder content = ContentParser.getHighLightString2(esnSrcData.getContent(), esnSrcData.getHighlight(), getContext().getResources().getColor(R.color.blue_normal));
                viewHolder.content.setText(content);
            } else {
                viewHolder.content.setText("");
            }

            // The creation value is read as seconds and multiplied by 1000 to get milliseconds for
            // TimeUtil. For example, 1500000000 becomes 1500000000000. A value that is not numeric
            // throws here, and the catch then clears the row.
            viewHolder.time.setText(TimeUtil.parseTimeDetail(Long.valueOf(esnSrcData.getCreated())*1000));

        } catch (Exception e) {
            viewHolder.avatar.setImageDrawable(null);
            viewHolder.title.setText("");
            viewHolder.content.setText("");
            viewHolder.time.setText("");
        }

        return view;
    }


     /**
      * Caches the row's views so they are not looked up again each time the row is bound.
      * findViewById returns null for any id the inflated layout lacks.
      */
     class MicropostRowViewHolder {
        ImageView avatar;
        TextView title;
        TextView content;
        TextView time;
        TextView srccontent;
        public MicropostRowViewHolder(View view) {
            this.avatar = (ImageView)view.findViewById(R.id.avatar);
            this.title = (TextView)view.findViewById(R.id.tv_title);
            this.content = (TextView)view.findViewById(R.id.tv_content);
            this.time = (TextView)view.findViewById(R.id.tv_time);
            this.srccontent = (TextView)view.findViewById(R.id.tv_src);
        }
    }

}
