/*
 * Fills a merged-forward message row from its YYMessage. bindView reads the CombineRowViewHolder
 * that a subclass's getView stored as the view tag, sets the emoji-converted summary text and the
 * title, and wires click and long-click handlers on the frame. A click opens
 * CombineMessageActivity and a long click shows the message operation dialog, each only when
 * onInterceptChildTouchEvent returns true.
 */
package com.galnovex.sns.im.adapter.chat.combine;

import android.content.Context;
import android.view.View;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.CombineMessageActivity;
import com.galnovex.sns.im.adapter.chat.BaseMessageRow;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;
import com.galnovex.sns.im.ui.emoji.util.EmojiUtil;

public abstract class CombineMessageRow extends BaseMessageRow {

	public CombineMessageRow(Context context, ChatAdapterOpertionListener opOperationListener) {
		super(context, opOperationListener);
	}

	@Override
	public View bindView(View convertView, final YYMessage yyMessage) {
		Object tag =  convertView.getTag();
		try {
			// Views whose tag is not a combine holder are returned unchanged.
			if (tag instanceof CombineRowViewHolder) {
				CombineRowViewHolder viewHolder = (CombineRowViewHolder) tag;

				canShare = true;
				// 设置富文本
				viewHolder.content.setText(EmojiUtil.convertNormalStringToSpannableString(getContext(), yyMessage.getChatContent().getMessage(), getFontSize()));
				// 设置合并内容
				viewHolder.title.setText(yyMessage.getChatContent().getTitle());
				viewHolder.viewFrame.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onInterceptChildTouchEvent(yyMessage, true)) {
							CombineMessageActivity.start(getContext(), yyMessage);
						}
					}
				});
				viewHolder.viewFrame.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (onInterceptChildTouchEvent(yyMessage, false)) {
							showOpMessageDialog(yyMessage);
						}
						// The long click counts as consumed exactly when isBlockTouchEvent returns
						// true, whether or not the dialog was shown.
						return isBlockTouchEvent(yyMessage);
					}
				});
			}

		} catch (Exception e) {

		}
		return convertView;
	}

	private int getFontSize() {
		return (int) getContext().getResources().getDimension(R.dimen.im_combine_content_size);
	}
}
