/*
 * Binds one reply row of a mail's reply list. convert casts each item to MemailReply and hands it
 * to bindReply, which fills the avatar, the display name, a relative time with a client label,
 * tag-stripped and parsed content, the attachments and the divider, and wires avatar taps to
 * either a notice dialog or the contact screen. removeReply drops a reply by id from mDatas and
 * refreshes the list. The space id given to the constructor is shared by the attachment view and
 * contact navigation.
 */
package com.galnovex.chaoke.micromail.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.task.avatar.LoadImageUtils;
import com.galnovex.chaoke.base.esn.util.ContentParser;
import com.galnovex.chaoke.base.esn.util.RelativeDateFormat;
import com.galnovex.chaoke.base.esn.view.ContentWithMutliAttachmentView;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.vo.MemailReply;
import com.galnovex.chaoke.micromail.MicromailResources;
import com.galnovex.chaoke.micromail.dispatch.ClickableTextHelper;
import com.galnovex.chaoke.micromail.dispatch.MemailNavigator;

import java.util.Iterator;

/**
 * 微邮回复列表适配器
 * 
 */
public class MemailReplyAdapter extends CommonAdapter
{

	private final Context context;

	private boolean showDivider;

    @Override
    public void convert(ViewHolder helper, Object item, int position) {
        // The cast assumes every item in the data list is a MemailReply; any other type throws
        // ClassCastException.
        bindReply(helper, (MemailReply) item, position);
    }

    private int qzId;

	public MemailReplyAdapter(Context context, boolean showDivider, int qzId)
	{
		super(context, MicromailResources.MemailLayouts.app_memail_reply_list_item);
		this.context = context;
		this.showDivider = showDivider;
		this.qzId = qzId;
	}

	public void removeReply(int replyId)
	{
		if (mDatas != null)
		{
			for (Iterator<MemailReply> iterator = mDatas.iterator(); iterator.hasNext();)
			{
				MemailReply memailReply = iterator.next();
				// Only the first reply whose numeric id equals replyId is removed, and later
				// duplicates stay because the loop breaks at once. Removal goes through the
				// iterator so the loop does not throw ConcurrentModificationException.
				if (Integer.valueOf(memailReply.getId()).intValue() == replyId)
				{
					iterator.remove();
					notifyDataSetChanged();
					break;
				}
			}
		}
	}




    public void bindReply(ViewHolder helper, final MemailReply reply, final int position)
	{

		LoadImageUtils.getInstance().loadAvatar(reply.getName(), reply.getAvatar(), (ImageView) helper.getView(MicromailResources.MemailViewIds.avatar));

		// TextUtils.isEmpty treats null and "" alike, so either one falls back to the username.
		if (TextUtils.isEmpty(reply.getName()))
			helper.setText(MicromailResources.MemailViewIds.name, reply.getUsername());
		else
			helper.setText(MicromailResources.MemailViewIds.name, reply.getName());

		// 使内容里的url可点击
		helper.getView(MicromailResources.MemailViewIds.content).setOnTouchListener(new ClickableTextHelper.ClickableSpanTouchListener());
		// Taps on plain text are forwarded to the parent view, so they act like a tap on the row
		// container; taps on a link are already consumed by the touch listener, so this never
		// fires for them.
		helper.getView(MicromailResources.MemailViewIds.content).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((View) (v.getParent())).performClick();
			}
		});

		// Indexed by the reply's client type, 0 to 4; 3 and any other value give an empty label.
		final String[] client = new String[] { "网页", "网页", "iPhone", "", "Android" };
		int clientType = Integer.valueOf(reply.getClient_type());

		// created is in seconds and RelativeDateFormat takes milliseconds, hence the factor 1000;
		// for example "60" becomes 60000.
		helper.setText(MicromailResources.MemailViewIds.time,
				RelativeDateFormat.format(Long.parseLong(reply.getCreated()) * 1000) + "  来自" + (clientType >= 0 && clientType < client.length ? client[clientType] : ""));
		String text = reply.getContent().toString();
		// Order matters: self-closing uppercase <A .../> tags become a space before all other tags
		// are stripped, so neighbouring words stay apart. For example "<A
		// href=x/>hi<b>there</b>&nbsp;" ends as " hithere ".
		text = text.replaceAll("<A[^>]*/>", " ");
		text = text.replaceAll("<[^>]+>", "");
		text = text.replaceAll("<.*?>", "");
		text = text.replaceAll("&nbsp;", " ");
		// Only CRLF pairs are removed; a lone \n stays in the text.
		text = text.replaceAll("\r\n", "");

		// 获取解析content
		CharSequence content = ContentParser.getInstance().parsorContent(text, this.mContext, true, new ContentParser.AtOnTextClcikedListener(), null,
				new ContentParser.RULClickedListener());

		helper.setText(MicromailResources.MemailViewIds.content, content);

        ContentWithMutliAttachmentView multiAttachment = (ContentWithMutliAttachmentView) helper.getView(MicromailResources.MemailViewIds.attachment);
		multiAttachment.setQz_id(qzId);
		multiAttachment.setAllFile(reply.getFiles());

		helper.getView(MicromailResources.MemailViewIds.avatar).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// Replies flagged isOutSide get only a dialog with the name, closed by its confirm
				// button. Other replies open the contact screen for this qzId and the reply's
				// member id.
				if (reply.isOutSide())
				{
					CustomDialog.Builder build = new CustomDialog.Builder(context);
					build.setMessage(reply.getName() + "\n非友空间用户");
					build.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					build.create().show();
				}
				else
				{
                    MemailNavigator.openContact(context, qzId, Integer.valueOf(reply
							.getMember_id()).intValue());
				}
			}
		});

		// Both branches set the visibility explicitly, so the divider follows showDivider whatever
		// the layout's default is.
		if (showDivider)
		{
			helper.setVisibility(MicromailResources.MemailViewIds.v_divider, View.VISIBLE);
		}
        else
        {
			helper.setVisibility(MicromailResources.MemailViewIds.v_divider, View.GONE);
		}

	}

}
