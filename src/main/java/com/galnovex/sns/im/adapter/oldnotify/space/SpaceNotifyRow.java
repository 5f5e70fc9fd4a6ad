/*
 * Renders a space notification row that can show an action button. getView inflates the layout and
 * tags it with a SpaceRowViewHolder, and bindView only binds views that carry that tag. bindView
 * fills the avatar, title, content and time, then decides whether the operate button is visible. A
 * click on the button calls acceptSpaceApply only for the QZ_APPLY_NEW detail type.
 * acceptSpaceApply sends the request through ESNApiHandler and reports the result with a toast or
 * an error tip.
 */
package com.galnovex.sns.im.adapter.oldnotify.space;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.chaoke.base.esn.util.ContentParser;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.notify.NoticeUtil;
import com.galnovex.sns.im.adapter.oldnotify.BaseNotifyRow;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.entity.esnnotify.ESNSrcData;
import com.galnovex.sns.im.manager.ESNNoticeDetailEnum;
import com.galnovex.sns.im.manager.esn.ESNApiHandler;
import com.galnovex.sns.im.manager.esn.YYResultCallBack;
import com.galnovex.sns.im.util.TimeUtil;

public class SpaceNotifyRow extends BaseNotifyRow {

    public SpaceNotifyRow(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // Only a newly inflated view gets a holder. A recycled view keeps the one it already has.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.oldnotify_item_with_operate, parent,
                    false);
            convertView.setTag(new SpaceRowViewHolder(convertView));
        }
        return convertView;
    }

    @Override
 	public View bindView(View view, final YYMessage yyMessage) {
 		Object tag = view.getTag();
 		// A view without this row's holder is returned untouched, so bindView needs a view that
 		// came from getView.
 		if (!(tag instanceof SpaceRowViewHolder)) {
 			return view;
 		}
 		SpaceRowViewHolder viewHolder = (SpaceRowViewHolder)tag;
 		
 		// Any exception below ends binding silently, and fields not yet set keep their earlier
 		// values; the button is hidden and loses its listener.
 		try {
 			final ESNSrcData esnSrcData = yyMessage.getChatContent().getEsnSrcData();
 			final YYUser yyUser = YYIMChatManager.getInstance().queryUser(String.valueOf(esnSrcData.getAuthorid()));
 			
 			getAvatarManager().loadAvatarOnRoute(yyUser, AvatarType.user, viewHolder.avatar);
 			
 			viewHolder.title.setText(esnSrcData.getTitle());
 			if(!TextUtils.isEmpty(esnSrcData.getContent())) {
 				// The content line is the author's name, a space, and then the source content,
 				// each highlighted by getHighLightString2 in app_text_black. For a name "X" and
 				// the content "joined the space", the line reads "X joined the space".
 				String suffix = " ";
 				String title = yyUser.getName() + suffix ;
 				String key = yyUser.getName();
 				SpannableStringBuilder content = new SpannableStringBuilder();
 				content.append(ContentParser.getHighLightString2(title, key, getContext().getResources().getColor(R.color.app_text_black)));
 				content.append(ContentParser.getHighLightString2(esnSrcData.getContent(), esnSrcData.getHighlight(), getContext().getResources().getColor(R.color.app_text_black)));
 				viewHolder.content.setText(content);
 			} else {
 				viewHolder.content.setText("");
 			}
 			
 			// The stored creation time is in seconds and is multiplied by 1000 for TimeUtil, so
 			// 1500000000 becomes 1500000000000 ms.
 			viewHolder.time.setText(TimeUtil.parseTimeDetail(Long.valueOf(esnSrcData.getCreated())*1000));

			// The button shows only when NoticeUtil accepts the detail type and the message's
			// pending state is 0. Any other pending value hides it.
			boolean showOperate = NoticeUtil.showOperateButton(esnSrcData.getType_detail())
					&& yyMessage.getPendingeState() == 0;
			viewHolder.operate.setVisibility(showOperate ? View.VISIBLE : View.GONE);
 			// A new listener is set on every bind, so a recycled row never keeps the previous
 			// message's action. The listener captures this message's source data and pid.
 			viewHolder.operate.setOnClickListener(new AntiFastClickListener() {
				@Override
				protected void onValidClick(View v) {
					// A click on a visible button for any other detail type does nothing.
					if (ESNNoticeDetailEnum.QZ_APPLY_NEW.getValue().equals(esnSrcData.getType_detail())) {
						acceptSpaceApply(esnSrcData,yyMessage.getPid());
					}
				}
			});
 		} catch (Exception e) {
 			viewHolder.operate.setOnClickListener(null);
 			viewHolder.operate.setVisibility(View.GONE);
 		}
 		return view;
 	}

    /**
     * Caches the row's views, including the operate button that bindView shows or hides.
     */
    class SpaceRowViewHolder {
        ImageView avatar;
        TextView title;
        TextView content;
        TextView time;
        TextView operate;

        public SpaceRowViewHolder(View view) {
            this.avatar = (ImageView) view.findViewById(R.id.avatar);
            this.title = (TextView) view.findViewById(R.id.tv_title);
            this.content = (TextView) view.findViewById(R.id.tv_content);
            this.time = (TextView) view.findViewById(R.id.tv_time);
			this.operate = (TextView) view.findViewById(R.id.tv_operate);

        }
    }
	
	/**
	 * 同意空间申请
	 */
	private void acceptSpaceApply(final ESNSrcData esnSrcData, final String pid) {
		// Passes the source's from id and author id to the server call. onSuccess shows a
		// confirmation toast, onCallback shows the error according to the result's tip level, and
		// onPreExecute does nothing.
		ESNApiHandler.getInstacne().acceptSpaceApply(esnSrcData.getFrom_id(),esnSrcData.getAuthorid(), new YYResultCallBack() {

			@Override
			public void onSuccess(Object result) {
				ToastUtil.showToast(getContext(), getContext().getString(R.string.im_agree_success));
			}

			@Override
			public void onPreExecute() {
				
			}

			@Override
			public void onCallback(Jmodel result) {
				HttpResultUtil.showErrorByTipLevel(getContext(), result);
			}
		});
	}
}
