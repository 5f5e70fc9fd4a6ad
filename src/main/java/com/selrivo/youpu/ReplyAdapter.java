/*
 * Binds reply items to list rows: each row shows the author's avatar, name and relative time, the
 * parsed content, and the attachments. CommonAdapter calls convert for each row, which casts the
 * item to ReplyData and passes it to bindReply. Tapping the avatar opens the author's profile.
 * Tapping the row goes to the ReplyClickListener when one was given.
 */
package com.selrivo.youpu;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.youpu.user.UserInfoActivity;
import com.selrivo.youpu.view.FeedContentView;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.data.ReplyData;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.avatar.LoadImageUtils;
import com.galnovex.chaoke.base.esn.util.ContentParser;
import com.galnovex.chaoke.base.esn.util.RelativeDateFormat;
import com.galnovex.chaoke.base.esn.view.ContentWithMutliAttachmentView;

public class ReplyAdapter extends CommonAdapter {

    /**
     * Optional; when null, rows get no row click handler.
     */
    private ReplyClickListener replyListener;
    private Context context;

    public interface ReplyClickListener {
        void onReplyClick(ReplyData data);
    }

    @Override
    public void convert(ViewHolder holder, Object item, int position) {
        bindReply(holder, (ReplyData) item, position);
    }

    public ReplyAdapter(Context context, ReplyClickListener listener) {
        super(context, R.layout.app_announce_reply_list_item);
        this.context = context;
        this.replyListener = listener;
    }
    
    public void bindReply(final ViewHolder holder, final ReplyData data, int position) {
        LoadImageUtils.getInstance().loadAvatar(data.getUname(), data.getAvatar(), (ImageView) holder.getView(R.id.avatar));
        holder.setText(R.id.name, data.getUname());
        holder.setText(R.id.time, RelativeDateFormat.format(data.getCreated()));

        // Parsed with mContext from the base adapter, while the profile Intent below uses the
        // context passed to this constructor.
        CharSequence content = ContentParser.getInstance().parsorContent(data.getContent(), mContext, true, null, null, new ContentParser.RULClickedListener());
        TextView cotentView = (TextView) holder.getView(R.id.content);
        cotentView.setText(content);
        cotentView.setOnTouchListener(new FeedContentView.SpanTouchListener());

        // The delete view is looked up first because the layout may not contain it; when present
        // it is always hidden.
        if( holder.getView(R.id.delete)!=null) {
            holder.getView(R.id.delete).setVisibility(View.GONE);
        }
        // AntiFastClickListener forwards only clicks it accepts to onValidClick, which asks
        // UserInfoActivity.startIfAllowed to open the author's profile.
        holder.getView(R.id.avatar).setOnClickListener(new AntiFastClickListener() {
            @Override
            public void onValidClick(View v) {
                Intent i = new Intent(context, UserInfoActivity.class);
                i.putExtra("member_id", Integer.valueOf(data.getMuid()));
                UserInfoActivity.startIfAllowed(context, i);
            }
        });
        // replyListener is fixed at construction, so either every row gets this handler or none
        // does. Each bind replaces it with one holding the current row's data.
        if (replyListener != null) {
            holder.getView(R.id.detailed_reply_item_layout_id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replyListener.onReplyClick(data);
                }
            });
        }

        ContentWithMutliAttachmentView attachmentView = (ContentWithMutliAttachmentView) holder.getView(R.id.attachment);
        // Called on every bind, so a recycled row is given this reply's file list.
        attachmentView.setAllFile(data.getFiles());
    }
}
