/*
 * Shows a public-account message with a single article: date, title, an optional digest and an
 * optional cover image. getView inflates the row and sizes the cover once per new view. bindView
 * fills these views from the message's one pub content. It also sets a click handler that resolves
 * the article's real URL through ESNUIRouter and opens it in the provider's public-account web
 * view.
 */
package com.galnovex.sns.im.adapter.chat.pubaccount;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseMessageRow;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.entity.ImageLoadEntity;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessagePubContent;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;
import com.galnovex.sns.im.manager.ESNUIRouter;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.TimeUtil;
import com.galnovex.sns.im.util.common.DensityUtils;

/***
 * 单图文消息
 */
public class SinglePubMessageRow extends BaseMessageRow {

	AvatarManager avatarManager;

	public SinglePubMessageRow(Context context,
			ChatAdapterOpertionListener messageListener) {
		super(context, messageListener);
		// Built once per row instance and reused for each cover image this row loads.
		avatarManager = new AvatarBuild(context).build();
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.chat_item_single_pubaccount, parent, false);
			SinglePubRowViewHolder holder = new SinglePubRowViewHolder(
					convertView);
			ViewGroup.LayoutParams layoutParams = holder.pubMessageIcon
					.getLayoutParams();
			// Same sizing as the mixed row: screen width minus 25dp on each side, height 5/9 of
			// that; at 1080px with dipTopx(25) = 75px, the image is 930 by 516px.
			layoutParams.width = DensityUtils.getScreenWidth(getContext())
					- DensityUtils.dipTopx(getContext(), 25) * 2;
			layoutParams.height = layoutParams.width * 5 / 9;
			holder.pubMessageIcon.setLayoutParams(layoutParams);

			convertView.setTag(holder);
		}
		return convertView;
	}

	@Override
	public View bindView(View convertView, final YYMessage yyMessage) {
		Object tag = convertView.getTag();
		if (tag instanceof SinglePubRowViewHolder) {
			SinglePubRowViewHolder holder = (SinglePubRowViewHolder) tag;
			holder.textDate.setText(TimeUtil.parseTimeDetail(yyMessage
					.getDate()));

			final YYMessagePubContent content = yyMessage.getChatContent()
					.getMessagePubContent();
			holder.pubMessageTitle.setText(content.getTitle());
			// 摘要
			if (TextUtils.isEmpty(content.getDigest())) {
				// An empty or null digest hides its view; a non-empty one is shown again, since a
				// recycled view may have hidden it.
				holder.pubMessageDigist.setVisibility(View.GONE);
			} else {
				holder.pubMessageDigist.setVisibility(View.VISIBLE);
				holder.pubMessageDigist.setText(content.getDigest());
			}

			// Visibility is set on both branches, so a recycled row shows or hides the cover based
			// on the current article only.
			if (content.isShowCoverPic()) {
				avatarManager.loadAvatarOnRoute(new ImageLoadEntity(
						JUMPHelper.getFullFilePath(content.getCoverThumbId())),
						AvatarType.image, holder.pubMessageIcon);
				holder.pubMessageIcon.setVisibility(View.VISIBLE);
			} else {
				holder.pubMessageIcon.setVisibility(View.GONE);
			}
			// The listener is replaced on every bind, so a recycled row always opens the article
			// of the message it shows now.
			holder.pubMessageContent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// 1.进入拦截
					if (onInterceptChildTouchEvent(yyMessage, true)) {

						String chatGroupId = yyMessage.getChatGroupId();
						int qzId = JUMPHelper.getQzid(chatGroupId);
						// A qzId of -1 from the chat group id falls back to the current user's
						// qzId.
						if (qzId == -1) {
							qzId = UserInfoManager.getInstance().getQzId();
						}
						// Only success is handled: the resolved URL opens the web view with the
						// article title and the message's group, peer, chat type and pid. Progress
						// and error callbacks do nothing, so a failed lookup leaves the tap with
						// no effect.
						ESNUIRouter.getInstance().getRealViewUrl(
								String.valueOf(qzId),
								content.getContentSourceUrl(),
								new YYIMCallBack<String>() {

                                    @Override
                                    public void onSuccess(String t) {
                                        YYIMUIProviderHandler
                                                .getInstance()
                                                .getEsnPageProvider()
                                                .openPubAccountWebView(getContext(),
                                                        content.getTitle(), t, yyMessage.getChatGroupId(), yyMessage.getOppoId(),
                                                        yyMessage.getChat_type(), yyMessage.getPid(), content);

                                    }

                                    @Override
                                    public void onProgress(int i, String s) {

                                    }

                                    @Override
                                    public void onError(int i, String s) {

                                    }
								});
					}
				}
			});
		}
		return convertView;
	}

	@Override
	public int getRowType() {
		return MessageEnum.SINGLE_PUB_MESSAGE_ENUM.ordinal();
	}

	@Override
	public boolean isBindCommonView() {
		return false;
	}
}
