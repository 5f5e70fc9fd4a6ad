/*
 * Binds app business cards for both chat sides. Subclasses only inflate a layout and report a row
 * type, while this class fills the AppBusinessViewHolder held in the view's tag. bindView reads
 * the YYAppBusinessEntity from the message content and sets the mark image and the title. The
 * content line is chosen by from_type, and the icon and link label are chosen by extend_type.
 * Clicks are checked with onInterceptChildTouchEvent before they route to a meeting, a business
 * web view or the page router, each selected by extend_type.
 */
package com.galnovex.sns.im.adapter.chat.appbusiness.app;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseMessageRow;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.ImageLoadEntity;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.entity.message.YYAppBusinessEntity;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;
import com.galnovex.sns.im.manager.AppBusinessUIRouter;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;
import com.galnovex.sns.im.util.JUMPHelper;

public abstract class AppBusinessMessageRow extends BaseMessageRow {

	/**
	 * Built once in the constructor with an avatar radius of 0. It is reused by every bind on this
	 * row to load both the mark image and the app icon.
	 */
	private AvatarManager avatarManager;

	public AppBusinessMessageRow(Context context, ChatAdapterOpertionListener opertionListener) {
		super(context, opertionListener);
		AvatarBuild avatarBuild = new AvatarBuild(context);
		avatarManager = avatarBuild.setAvatarRadius(0).build();
	}

	@Override
	public View bindView(View convertView, final YYMessage yyMessage) {
		Object tagHolder = convertView.getTag();
		// A view whose tag is not this holder is returned unchanged. So is a message whose extend
		// string is empty, in which case the recycled view keeps what it showed before.
		if (tagHolder instanceof AppBusinessViewHolder) {
			final AppBusinessViewHolder holder = (AppBusinessViewHolder) tagHolder;
			if (!TextUtils.isEmpty(yyMessage.getChatContent().getExtend())) {
				final YYAppBusinessEntity businessEntity = yyMessage.getChatContent().getYyAppBusinessEntity();
				// The mark is hidden explicitly when absent. Otherwise a recycled view would keep
				// showing the mark of an earlier message.
				if (!TextUtils.isEmpty(businessEntity.getMarkImg())) {
					holder.maskImg.setVisibility(View.VISIBLE);
					avatarManager.loadAvatarOnRoute(new ImageLoadEntity(businessEntity.getMarkImg()), AvatarType.image, holder.maskImg);
				} else
					holder.maskImg.setVisibility(View.GONE);
				holder.title.setText(businessEntity.getTitle());
				// from_type is parsed with JUMPHelper.safeParseInt. For 25 the content is one user
				// id, shown after the im_creator string, and the name is empty when queryUser
				// finds no user.
				if (JUMPHelper.safeParseInt(businessEntity.getFrom_type()) == 25) {
					YYUser yyUser = YYIMChatManager.getInstance().queryUser(businessEntity.getContent());
					String userName = "";
					if (yyUser != null)
						userName = yyUser.getName();
					holder.content.setText(getContext().getString(R.string.im_creator) + userName);
				} else if (JUMPHelper.safeParseInt(businessEntity.getFrom_type()) == 185) {
					String userNames = "";
					String[] userId = null;
					// Example: content "[u1,u2]" drops its first character to give "u1,u2]".
					// Splitting on commas or closing brackets then yields "u1" and "u2", because
					// Java drops the trailing empty string. Names that are found are joined with
					// single spaces, and unknown ids are skipped. Empty content leaves userId null
					// and the text empty.
					if (businessEntity.getContent().length() > 0) {
						userId = businessEntity.getContent().substring(1).split(",|]");
					}
					if (userId != null)
						for (String id : userId) {
							if (!id.equals("[") && !id.equals("]")) {
								YYUser yyUser = YYIMChatManager.getInstance().queryUser(id);
								if (yyUser != null) {
									if (TextUtils.isEmpty(userNames)) {
										userNames += yyUser.getName();
									} else
										userNames += " " + yyUser.getName();
								}
							}
						}
					holder.content.setText(userNames);
				} else
					holder.content.setText(businessEntity.getContent());

				// AntiFastClickListener forwards accepted clicks to onValidClick. Navigation
				// happens only when onInterceptChildTouchEvent returns true for this message.
				// "liveMessage" starts a meeting with from_id, "shareMessage" opens the business
				// web view, and every other type goes to viewPageOnRouter.
				holder.card.setOnClickListener(new AntiFastClickListener() {
					@Override
					protected void onValidClick(View v) {
						if (onInterceptChildTouchEvent(yyMessage, true)){
							if (businessEntity.getExtend_type().equals("liveMessage")) {
								// 直播
								AppBusinessUIRouter.getInstance().startMeeting(businessEntity.getFrom_id(), "");
							} else if (businessEntity.getExtend_type().equals("shareMessage")) {
								// In a chat type of "chat" the target is the sender id. For any
								// other chat type the oppo id is passed.
								String target = "chat".equals(yyMessage.getChat_type()) ? yyMessage.getFromId() : yyMessage.getOppoId();
								YYIMUIProviderHandler.getInstance().getEsnPageProvider().openBusinessWebView(getContext(), businessEntity.getTitle(),
										businessEntity.getUrl(), yyMessage.getChatGroupId(), target,
										yyMessage.getChat_type(), yyMessage.getPid(), businessEntity);

							} else {
								//跳转打开网页
								AppBusinessUIRouter.getInstance().viewPageOnRouter(getContext(), businessEntity);
							}
						}

					}
				});


				// The icon is made visible first because an earlier bind may have hidden it. Only
				// share and live messages keep it visible. Share messages use the icon URL or fall
				// back to the link_default drawable.
				holder.appIcon.setVisibility(View.VISIBLE);
				if (businessEntity.getExtend_type().equals("shareMessage")) {
					if (TextUtils.isEmpty(businessEntity.getIcon())) {
						holder.appIcon.setImageDrawable(Util.getMDrawable(getContext().getResources(), R.drawable.link_default));
					} else {
						avatarManager.loadAvatarOnRoute(new ImageLoadEntity(businessEntity.getIcon()), AvatarType.image, holder.appIcon);
					}

				} else if (businessEntity.getExtend_type().equals("liveMessage")) {
					holder.appIcon.setImageResource(R.drawable.icon_notice_live);
				}  else {
					holder.appIcon.setVisibility(View.GONE);
				}

				// Only these extend types set the link label. Any other type leaves the text that
				// the layout or a previous bind put there.
				if (businessEntity.getExtend_type().equals("businessMessage") || businessEntity.getExtend_type().equals("cloudApprovalMessage")){
					holder.link.setText(R.string.im_view_detail);
				} else if (businessEntity.getExtend_type().equals("liveMessage")) {
					holder.link.setText(R.string.im_jonin_meeting);
				}
			}
		}
		return convertView;
	}
}
