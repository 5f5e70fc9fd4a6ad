/*
 * Binds reply objects to rows, showing the avatar, the name, a relative time, the content with
 * markup removed and parsed into clickable text, and the attachments. A delete link appears only
 * on the current user's own replies. Confirming its dialog sends a delete request through
 * MAsyncTask, and this adapter is the result listener. On a success code, onPostExecute removes
 * that reply from the data, tells the optional listener and otherwise shows the server's error
 * text. Tapping the avatar opens the author's user page, or only shows a notice for outside users.
 */
package com.selrivo.youpu.app.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.user.UserInfoActivity;
import com.selrivo.youpu.view.FeedContentView;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiDialogFastClickListener;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.avatar.LoadImageUtils;
import com.galnovex.chaoke.base.esn.util.ContentParser;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.RelativeDateFormat;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.ContentWithMutliAttachmentView;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.ExpandableTextView;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.MemailReply;

import java.util.HashMap;

/**
 * Implementing the task listener lets delete-request results come back here so the row can be
 * removed.
 */
public class ReplyAdapter extends CommonAdapter implements MAsyncTask.OnTaskListener {

    private final Context context;
    /**
     * Left null by the single-argument constructor, so each use checks it first.
     */
    private OnReplyDeletedListener deleteListener;

    public ReplyAdapter(Context context) {
        super(context, R.layout.schedule_reply_item);
        this.context = context;
    }

    public ReplyAdapter(Context context, OnReplyDeletedListener deleteListener) {
        super(context, R.layout.schedule_reply_item);
        this.deleteListener = deleteListener;
        this.context = context;

    }

    /**
     * reply must not be null, and its content and created fields must be non-null, because both
     * are used without checks.
     */
    public void bindReply(ViewHolder holder, final MemailReply reply, final int position) {
        ImageView iv_avatar = (ImageView) holder.getView(R.id.avatar);
        LoadImageUtils.getInstance().loadAvatar(reply.getUname(), reply.getAvatar(), iv_avatar);
        if (TextUtils.isEmpty(reply.getUname())) {
            holder.setText(R.id.name, reply.getName());
        } else {
            holder.setText(R.id.name, reply.getUname());
        }

        TextView tv_delete = (TextView) holder.getView(R.id.tv_delete);
        // Compares the current user id as text with member_id, so id 42 matches "42" but not
        // "042".
        if (String.valueOf(UserInfoManager.getInstance().getMuserId()).equals(reply.getMember_id())) {
            tv_delete.setVisibility(View.VISIBLE);
        } else {
            tv_delete.setVisibility(View.GONE);
        }
        // A new listener is set on every bind, so a recycled row's delete link always acts on the
        // position of its latest bind.
        tv_delete.setOnClickListener(new AntiFastClickListener() {

            @Override
            protected void onValidClick(View v) {
                final CustomDialog.Builder b = new CustomDialog.Builder(mContext);
                b.setMessage("是否要删除此回复？");
                b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // position is the index captured at bind time, and deleteReply checks it
                        // again against the current data size.
                        deleteReply(position);
                    }
                });
                b.setNegativeButton(android.R.string.cancel, null);
                b.create().show();
            }
        });

        holder.getView(R.id.content).setOnTouchListener(new FeedContentView.SpanTouchListener());

        // created holds seconds, and multiplying by 1000 gives milliseconds. Text that is not a
        // number throws NumberFormatException.
        holder.setText(R.id.time, RelativeDateFormat.format(Long.parseLong(reply.getCreated()) * 1000));
        String content = reply.getContent();
        // The order matters: self-closing A tags become spaces first, then other tags are dropped.
        // For "hi<A x/>there&nbsp;you" the result is "hi there you".
        content = content.replaceAll("<A[^>]*/>", " ");// 去掉@
        content = content.replaceAll("<[^>]+>", "");// html 去标签
        content = content.replaceAll("<.*?>", "");
        content = content.replaceAll("&nbsp;", " ");// 空格
        content = content.replaceAll("\r\n", "");
        CharSequence text = ContentParser.getInstance().parsorContent(content, mContext, true,
                new ContentParser.AtOnTextClcikedListener(), null, new ContentParser.RULClickedListener());
        ExpandableTextView tv_content = (ExpandableTextView) holder.getView(R.id.content);
        // This null check guards setText, but the touch listener above has already been set on the
        // same content view.
        if (tv_content != null) {
            tv_content.setText(text, TextView.BufferType.NORMAL);
        }

        ContentWithMutliAttachmentView cwmav = (ContentWithMutliAttachmentView) holder.getView(R.id.attachment);
        cwmav.setAllFile(reply.getFiles());

        iv_avatar.setOnClickListener(new AntiFastClickListener() {

            @Override
            public void onValidClick(View v) {
                if (reply.isOutSide()) {// 非友空间用户不能进入他人主页

                    CustomDialog.Builder b = new CustomDialog.Builder(context);
                    b.setMessage(reply.getName() + "\n非友空间用户");
                    b.setPositiveButton("确定", new AntiDialogFastClickListener() {

                        @Override
                        public void onValidClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
                    b.create().show();
                } else {
                    Intent intent = new Intent(context, UserInfoActivity.class);
                    // member_id is parsed as an Integer, so text that is not a number throws here.
                    intent.putExtra("member_id", Integer.valueOf(reply.getMember_id()));
                    UserInfoActivity.startIfAllowed(context, intent);

                }
            }
        });

    }

    private void deleteReply(int position) {
        // Skips the request if the list no longer reaches this index. The reply travels as
        // TaskMessage.obj and picks the row to remove on success.
        if (getData() != null && getData().size() > position) {
            MemailReply reply = (MemailReply) getData().get(position);
            HashMap<String, String> formData = new HashMap<String, String>();
            // The server identifies the reply by its rid sent as the "rid" form field, while the 0
            // in TaskMessage is only a message code.
            formData.put("rid", String.valueOf(reply.getRid()));
            MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(0, reply),
                    ESNConstants.InvokeRequestCategory.FEED,
                    ESNConstants.RequestInterface.INVOKE_FEED_DELETE_REPLY, formData, this);
        }
    }

    @Override
    public void convert(ViewHolder helper, Object item, int position) {
        bindReply(helper, (MemailReply) item, position);

    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface interface0) {

    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface interface0,
            String response) {
        switch (interface0) {
            case INVOKE_FEED_DELETE_REPLY:
                MemailReply deleted = (MemailReply) taskMessage.obj;
                Jmodel j = GsonUtils.getJmodel(response, null);
                // An error_code of "0" is treated as success, and any other code shows the error
                // description to the user.
                if ("0".equals(j.getError_code())) {
                    // The row is found by looking up the reply object in the current data, not by
                    // the bind-time position, so removal follows the reply even if the list has
                    // shifted. If the reply is not found, the index is -1 and nothing is removed.
                    int index = (deleted != null && getData() != null) ? getData().indexOf(deleted) : -1;
                    if (index >= 0) {
                        deleteItem(index);
                    }
                    // This is called after any successful delete, even when the reply was no
                    // longer in the list.
                    if (deleteListener != null) {
                        deleteListener.onReplyDeleted();
                    }
                } else {
                    ToastUtil.showToast(mContext, j.getError_description());
                }

                break;
            default:
                break;
        }
    }

    /**
     * Lets the owning screen react after the server confirms a delete, for example by updating a
     * reply count.
     */
    public interface OnReplyDeletedListener {
        public void onReplyDeleted();
    }
}
