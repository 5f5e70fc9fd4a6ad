/*
 * Renders a chat conversation as a ListView adapter that picks a renderer object per message, lets
 * it build and fill its layout, then fills in the parts every bubble shares. getView looks up a
 * BaseMessageRow in a cache keyed by MessageEnum.getMessageType, creating one through
 * newBaseMessageRow on a miss. That factory dispatches on content type, then on sub-fields such as
 * extend_type, image aspect ratio or VoIP content, and finally on direction, with DIRECTION_SEND
 * choosing the right-hand variant. When the row opts in, bindCommonView sets the date label,
 * avatar, sender name, progress spinner, delivered/read text, resend button and special mark, and
 * getView then handles the multi-select checkbox. The message list is changed only through the
 * synchronized add, replace and prepend methods, each of which calls notifyDataSetChanged. The
 * operation listener is handed to rows when they are created, so it has to be set before the first
 * getView.
 */
package com.galnovex.sns.im.adapter.chat;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.chaoke.base.esn.util.AvatarPlusImgCache;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.MucStateReadDetailActivity;
import com.galnovex.sns.im.adapter.chat.appbusiness.app.AppBusinessLeftMessageRow;
import com.galnovex.sns.im.adapter.chat.appbusiness.app.AppBusinessRightMessageRow;
import com.galnovex.sns.im.adapter.chat.appbusiness.appshare.AppBusinessShareLeftMessageRow;
import com.galnovex.sns.im.adapter.chat.appbusiness.appshare.AppBusinessShareRightMessageRow;
import com.galnovex.sns.im.adapter.chat.appbusiness.card.CardBusinessLeftMessageRow;
import com.galnovex.sns.im.adapter.chat.appbusiness.card.CardBusinessRightMessageRow;
import com.galnovex.sns.im.adapter.chat.appbusiness.chatgroupapp.ChatGroupAppLeftMessageRow;
import com.galnovex.sns.im.adapter.chat.appbusiness.chatgroupapp.ChatGroupAppRightMessageRow;
import com.galnovex.sns.im.adapter.chat.appbusiness.enterprise.EnterpriseUpdateBusinessLeftMessageRow;
import com.galnovex.sns.im.adapter.chat.appbusiness.enterprise.EnterpriseUpdateBusinessRightMessageRow;
import com.galnovex.sns.im.adapter.chat.appbusiness.intelligent.IntelligentBusinessMessageRow;
import com.galnovex.sns.im.adapter.chat.appbusiness.story.StoryMessageLeftRow;
import com.galnovex.sns.im.adapter.chat.appbusiness.story.StoryMessageRightRow;
import com.galnovex.sns.im.adapter.chat.appnotify.AppNotifyMessageRow;
import com.galnovex.sns.im.adapter.chat.audio.AudioLeftMessageRow;
import com.galnovex.sns.im.adapter.chat.audio.AudioRightMessageRow;
import com.galnovex.sns.im.adapter.chat.combine.CombineLeftMessageRow;
import com.galnovex.sns.im.adapter.chat.combine.CombineRightMessageRow;
import com.galnovex.sns.im.adapter.chat.file.FileLeftMessageRow;
import com.galnovex.sns.im.adapter.chat.file.FileRightMessageRow;
import com.galnovex.sns.im.adapter.chat.image.ImageBigHeightLeftRow;
import com.galnovex.sns.im.adapter.chat.image.ImageBigHeightRightRow;
import com.galnovex.sns.im.adapter.chat.image.ImageBigWidthLeftRow;
import com.galnovex.sns.im.adapter.chat.image.ImageBigWidthRightRow;
import com.galnovex.sns.im.adapter.chat.image.ImageGifLeftRow;
import com.galnovex.sns.im.adapter.chat.image.ImageGifRightRow;
import com.galnovex.sns.im.adapter.chat.image.ImageLeftMessageRow;
import com.galnovex.sns.im.adapter.chat.image.ImageRightMessageRow;
import com.galnovex.sns.im.adapter.chat.location.LocationLeftMessageRow;
import com.galnovex.sns.im.adapter.chat.location.LocationRightMessageRow;
import com.galnovex.sns.im.adapter.chat.microvideo.MicroVideoLeftRow;
import com.galnovex.sns.im.adapter.chat.microvideo.MicroVideoRightRow;
import com.galnovex.sns.im.adapter.chat.prompt.BusinessPromptMessageRow;
import com.galnovex.sns.im.adapter.chat.prompt.CustomPromptMessageRow;
import com.galnovex.sns.im.adapter.chat.prompt.PromptMessageRow;
import com.galnovex.sns.im.adapter.chat.pubaccount.MixedPubMessageRow;
import com.galnovex.sns.im.adapter.chat.pubaccount.OpPubMessageRow;
import com.galnovex.sns.im.adapter.chat.pubaccount.SinglePubMessageRow;
import com.galnovex.sns.im.adapter.chat.redpacket.HonourPublicLeftMessageRow;
import com.galnovex.sns.im.adapter.chat.redpacket.HonourPublicRightMessageRow;
import com.galnovex.sns.im.adapter.chat.redpacket.HonourRainLeftMessageRow;
import com.galnovex.sns.im.adapter.chat.redpacket.HonourRainRightMessageRow;
import com.galnovex.sns.im.adapter.chat.redpacket.HonourRedPacketLeftMessageRow;
import com.galnovex.sns.im.adapter.chat.redpacket.HonourRedPacketRightMessageRow;
import com.galnovex.sns.im.adapter.chat.redpacket.HonourShareLeftMessageRow;
import com.galnovex.sns.im.adapter.chat.redpacket.HonourShareRightMessageRow;
import com.galnovex.sns.im.adapter.chat.redpacket.RedPacketLeftMessageRow;
import com.galnovex.sns.im.adapter.chat.redpacket.RedPacketRightMessageRow;
import com.galnovex.sns.im.adapter.chat.revoke.RevokeMessageRow;
import com.galnovex.sns.im.adapter.chat.share.ShareLeftMessageRow;
import com.galnovex.sns.im.adapter.chat.share.ShareRightMessageRow;
import com.galnovex.sns.im.adapter.chat.text.TextLeftMessageRow;
import com.galnovex.sns.im.adapter.chat.text.TextRightMessageRow;
import com.galnovex.sns.im.adapter.chat.undefined.UndefinedLeftMessageRow;
import com.galnovex.sns.im.adapter.chat.undefined.UndefinedRightMessageRow;
import com.galnovex.sns.im.adapter.chat.video.VideoLeftRow;
import com.galnovex.sns.im.adapter.chat.video.VideoRightRow;
import com.galnovex.sns.im.adapter.chat.voip.VoipLeftMessageRow;
import com.galnovex.sns.im.adapter.chat.voip.VoipLeftShareRow;
import com.galnovex.sns.im.adapter.chat.voip.VoipRightMessageRow;
import com.galnovex.sns.im.adapter.chat.voip.VoipRightShareRow;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.manager.message.MessageAppExtraManager;
import com.galnovex.sns.im.entity.ImageLoadEntity;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYPubAccount;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.entity.message.YYMessageAppExtra;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;
import com.galnovex.sns.im.manager.ESNNoticeDetailEnum;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.TimeUtil;
import com.galnovex.sns.im.util.common.LocalBigImageUtil;
import com.galnovex.sns.im.util.common.Size;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatAdapter extends BaseAdapter {

	/**
	 * One minute in milliseconds. A message sent less than this long after the one above it shares
	 * that message's date label. For example, if the previous message is at 10:00:00 and this one
	 * at 10:00:45, the gap is 45,000, which is under 60,000, so the date is hidden.
	 */
	private static final int DATE_MERGE_THRESHOLD = 1 * 60 * 1000;

	protected Context mContext;

	private ChatAdapterOpertionListener chatAdapterOpertionListener;

	/**
	 * Backing list for every position. updateData swaps in the caller's list object, and later
	 * adds and prepends then change that same list, so getChatList hands out the live list, not a
	 * snapshot.
	 */
	private List<YYMessage> chatList = new ArrayList<YYMessage>();

	/**
	 * One row renderer per MessageEnum type, shared by every position of that type. The row class
	 * is whatever newBaseMessageRow chose for the first message seen with that key.
	 */
	private Map<Integer, BaseMessageRow> rows = new HashMap<Integer, BaseMessageRow>();

	/**
	 * 头像管理控制类
	 */
	private AvatarManager avatarManager;

	/**
	 * 图标管理控制类
	 */
	private AvatarManager iconManager;
	/**
	 * 当前用户
	 */
	private YYUser selUser;

	/**
	 * Builds both avatar managers from one builder. The first has radius 0. The builder is then
	 * changed to use the chat icon size dimension as its radius and built again for the icon
	 * manager. The current user is looked up once here and reused for every sent-message avatar.
	 */
	public ChatAdapter(Context applicationContext) {
		mContext = applicationContext;
		AvatarBuild build = new AvatarBuild(applicationContext);
		build.setDefaultUserIcon().setAvatarRadius(0);
		this.avatarManager = build.build();
		// The same builder is reused, so only the radius differs between the two managers.
		build.setDefaultUserIcon().setAvatarRadius(
				(int) applicationContext.getResources().getDimension(R.dimen.chat_item_photo_icon_size));

		this.iconManager = build.build();

		// Looked up once from the session's user id, so a later change to the profile shows only
		// after a new adapter is created.
		this.selUser = YYIMChatManager.getInstance().queryUser(YYIMSessionManager.getInstance().getUserId());
	}

	@Override
	public int getCount() {
		return chatList.size();
	}

	@Override
	public Object getItem(int position) {
		return chatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so prepending older messages through loadMessage shifts
		// every id by the batch size.
		return position;
	}

	/**
	 * Appends at the tail, the newest end, under the adapter's monitor, then asks the list view to
	 * redraw.
	 */
	public synchronized void addToData(@NonNull YYMessage chat) {
		chatList.add(chat);
		notifyDataSetChanged();
	}

	/**
	 * Replaces the list reference itself rather than copying, so later calls to addToData and
	 * loadMessage change the caller's list.
	 */
	public synchronized void updateData(@NonNull List<YYMessage> data) {
		this.chatList = data;
		notifyDataSetChanged();
	}

	/**
	 * Inserts an older batch at index 0 and keeps the batch's order. If 10 messages are prepended,
	 * the item that was at position 0 moves to position 10.
	 */
	public synchronized void loadMessage(@NonNull List<YYMessage> data) {
		chatList.addAll(0, data);
		notifyDataSetChanged();
	}

	public List<YYMessage> getChatList() {
		return chatList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// An out-of-range position is treated as a programming error and throws rather than
		// returning an empty view.
		if (chatList == null || chatList.size() <= position) {
			throw new IllegalStateException("couldn't get data for position " + position);
		}
		YYMessage entity;
		entity = chatList.get(position);
		// The row comes from the same MessageEnum key that getItemViewType returns, so the
		// ListView only offers a recycled convertView that was built by this same row.
		BaseMessageRow row = getBaseMessageRow(entity);
		if (row != null) {
			// The row inflates a view or reuses convertView, and its bindView fills in the content
			// specific to this message.
			convertView = row.getView(convertView, parent);
			row.bindView(convertView, entity);
			// The cast assumes the row's getView stored a BaseRowViewHolder as the view's tag.
			BaseRowViewHolder holder = (BaseRowViewHolder) convertView.getTag();
			// Rows that return false here skip avatar, date, status and resend handling entirely.
			if (row.isBindCommonView()) {
				bindCommonView(position, entity, holder, row);
			}
			// Multi-select mode applies only when the listener reports it and the layout has a
			// checkbox. Rows with canShare false, and combined-forward messages, show a disabled,
			// unchecked box. All other rows take their checked state from the listener.
			if (chatAdapterOpertionListener != null && chatAdapterOpertionListener.isShowMoreOp() && holder.checkBox != null) {
				// 组合转发消息不可再选
				if (row.canShare && !entity.getType().equals(YYMessage.CONTENT_COMBINED)) {
					holder.checkBox.setEnabled(true);
					holder.checkBox.setChecked(chatAdapterOpertionListener.isMoreSelected(entity));
				} else {
					holder.checkBox.setEnabled(false);
					holder.checkBox.setChecked(false);
				}
				// The layout is expected to have a checkContainer wherever it has a checkBox,
				// since only checkBox is null-checked.
				holder.checkContainer.setVisibility(View.VISIBLE);
			} else {
				// Outside multi-select mode the container is collapsed so a recycled view does not
				// keep showing it.
				if (null != holder.checkBox) {
					holder.checkContainer.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}
	
	/**
	 * Returns the cached row for this message's MessageEnum key, creating and storing one on a
	 * miss. The cache only works if getMessageType gives different keys to messages that
	 * newBaseMessageRow would send to different row classes. Otherwise a later message would be
	 * drawn by the first message's row class.
	 */
	private BaseMessageRow getBaseMessageRow(YYMessage entity){
		int type = MessageEnum.getMessageType(entity);
		BaseMessageRow row = rows.get(type);
		if(row == null){
			row = newBaseMessageRow(entity);
			if(row != null){
				rows.put(type, row);
			}
		}
		return row;
	}
	
	/**
	 * Picks a row class from the content type, then from sub-fields, and for most types from
	 * direction. Direction equal to DIRECTION_SEND gives the Right variant and any other value
	 * gives the Left variant. Revoke, public-account and prompt rows ignore direction.
	 */
	private BaseMessageRow newBaseMessageRow(YYMessage entity){
		BaseMessageRow row;
		switch (entity.getType()) {
		case YYMessage.CONTENT_TEXT: // 文本消息
			// A text message in a public-account chat that carries both an ESN notice and its
			// source data becomes a notification row. It becomes the third-party-app variant only
			// when the sender is "dataopsystem" and the detail type matches THIRD_PARTY_APP.
			if (entity.getChat_type().equals("pubaccountchat")
					&& entity.getChatContent().getEsnNotice() != null
					&& entity.getChatContent().getEsnSrcData() != null) {
				if (TextUtils.equals(entity.getFromId(), "dataopsystem")
						&& TextUtils.equals(entity.getChatContent().getEsnSrcData().getType_detail(), ESNNoticeDetailEnum.THIRD_PARTY_APP.getValue())) {
					row = new OpPubMessageRow(mContext, chatAdapterOpertionListener);
				} else {
					row = new AppNotifyMessageRow(mContext,chatAdapterOpertionListener);
				}
			} else if (entity.getChatContent().getYyAppBusinessEntity() != null &&
					!TextUtils.isEmpty(entity.getChatContent().getYyAppBusinessEntity().getExtend_type())) {
				if (entity.getChatContent().getYyAppBusinessEntity()
						.getExtend_type().equals("promptMessage")) {
					row = new BusinessPromptMessageRow(mContext,chatAdapterOpertionListener);
				} else {
					// Four extend types, share, url, scheme and light app, all use the same share
					// row pair.
					if (entity.getChatContent().getYyAppBusinessEntity()
							.getExtend_type().equals("shareMessage") || entity.getChatContent().getYyAppBusinessEntity()
							.getExtend_type().equals("urlMessage") || entity.getChatContent().getYyAppBusinessEntity()
							.getExtend_type().equals("schemeMessage")|| entity.getChatContent().getYyAppBusinessEntity()
							.getExtend_type().equals("lightAppMessage")) {
						row = entity.getDirection().intValue() == YYMessage.DIRECTION_SEND ?
								new AppBusinessShareRightMessageRow(mContext,chatAdapterOpertionListener) : new AppBusinessShareLeftMessageRow(mContext,chatAdapterOpertionListener);
					} else {
						if (entity.getChatContent().getYyAppBusinessEntity()
								.getExtend_type().equals("honourMessage")) {
							row = entity.getDirection().intValue() == YYMessage.DIRECTION_SEND ?
									new HonourRedPacketRightMessageRow(mContext,chatAdapterOpertionListener) : new HonourRedPacketLeftMessageRow(mContext,chatAdapterOpertionListener);
						} else {
							// Business, cloud approval and live messages all use the generic
							// app-business row pair.
							if (entity.getChatContent().getYyAppBusinessEntity()
									.getExtend_type().equals("businessMessage") || entity.getChatContent().getYyAppBusinessEntity()
									.getExtend_type().equals("cloudApprovalMessage") || entity.getChatContent().getYyAppBusinessEntity()
									.getExtend_type().equals("liveMessage")) {
								row = entity.getDirection().intValue() == YYMessage.DIRECTION_SEND ?
										new AppBusinessRightMessageRow(mContext,chatAdapterOpertionListener) : new AppBusinessLeftMessageRow(mContext,chatAdapterOpertionListener);
							} else {
								if (entity.getChatContent().getYyAppBusinessEntity()
										.getExtend_type().equals("cardMessage")) {
									row = entity.getDirection().intValue() == YYMessage.DIRECTION_SEND ?
											new CardBusinessRightMessageRow(mContext,chatAdapterOpertionListener) : new CardBusinessLeftMessageRow(mContext,chatAdapterOpertionListener);
								} else {
									if (entity.getChatContent().getYyAppBusinessEntity()
											.getExtend_type().equals("intelligentScheduleMessage")) {
										// The intelligent-schedule row is created regardless of
										// direction.
										row = new IntelligentBusinessMessageRow(mContext,chatAdapterOpertionListener);
									} else {
										if (entity.getChatContent().getYyAppBusinessEntity()
												.getExtend_type().equals("chatGroupAppMessage")) {
											row = entity.getDirection().intValue() == YYMessage.DIRECTION_SEND ?
													new ChatGroupAppRightMessageRow(mContext,chatAdapterOpertionListener) : new ChatGroupAppLeftMessageRow(mContext,chatAdapterOpertionListener);
										} else {
											if (entity.getChatContent().getYyAppBusinessEntity()
													.getExtend_type().equals("storyMessage")) {
												row = entity.getDirection().intValue() == YYMessage.DIRECTION_SEND ?
														new StoryMessageRightRow(mContext,chatAdapterOpertionListener) : new StoryMessageLeftRow(mContext,chatAdapterOpertionListener);
											} else {
												if (entity.getChatContent().getYyAppBusinessEntity()
														.getExtend_type().equals("updateEnterpriseMessage")) {
													row = entity.getDirection().intValue() == YYMessage.DIRECTION_SEND ?
															new EnterpriseUpdateBusinessRightMessageRow(mContext,chatAdapterOpertionListener) : new EnterpriseUpdateBusinessLeftMessageRow(mContext,chatAdapterOpertionListener);
												} else if (entity.getChatContent().getYyAppBusinessEntity()
														.getExtend_type().equals("honourRainMessage")) {
													row = entity.getDirection().intValue() == YYMessage.DIRECTION_SEND ?
														new HonourRainRightMessageRow(mContext,chatAdapterOpertionListener) : new HonourRainLeftMessageRow(mContext,chatAdapterOpertionListener);
												} else if (entity.getChatContent().getYyAppBusinessEntity()
												.getExtend_type().equals("honourPublicMessage")) {
													row = entity.getDirection().intValue() == YYMessage.DIRECTION_SEND ?
														new HonourPublicRightMessageRow(mContext,chatAdapterOpertionListener) : new HonourPublicLeftMessageRow(mContext,chatAdapterOpertionListener);
												} else if (entity.getChatContent().getYyAppBusinessEntity()
														.getExtend_type().equals("honourShareMessage")) {
													row = entity.getDirection().intValue() == YYMessage.DIRECTION_SEND ?
															new HonourShareRightMessageRow(mContext,chatAdapterOpertionListener) : new HonourShareLeftMessageRow(mContext, chatAdapterOpertionListener);
												} else {
													// This is reached by any non-empty extend_type that
													// matched none of the names above, and it renders as
													// an undefined message.
													if (!TextUtils.isEmpty(entity.getChatContent().getYyAppBusinessEntity()
															.getExtend_type())) {
														row = entity.getDirection().intValue() == YYMessage.DIRECTION_SEND ?
																new UndefinedRightMessageRow(mContext,chatAdapterOpertionListener) : new UndefinedLeftMessageRow(mContext,chatAdapterOpertionListener);
													}else{
														row = entity.getDirection().intValue() == YYMessage.DIRECTION_SEND ?
																new TextRightMessageRow(mContext,chatAdapterOpertionListener) : new TextLeftMessageRow(mContext,chatAdapterOpertionListener);
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			} else {
				// Plain text, with no notice and no app-business extension.
				row = entity.getDirection().intValue() == YYMessage.DIRECTION_SEND ?
						new TextRightMessageRow(mContext,chatAdapterOpertionListener) : new TextLeftMessageRow(mContext,chatAdapterOpertionListener);
			}
			break;
		case YYMessage.CONTENT_IMAGE: // 图片消息
			// The size comes from the local thumbnail file and is used only for the aspect-ratio
			// checks below. A GIF extension wins before any ratio test.
			Size localSize = LocalBigImageUtil.getImageSize(entity.getRes_thumb_local());
			if (JUMPHelper.isGif(entity.getChatContent().getFileExtension())) {
				row = entity.getDirection().intValue() == YYMessage.DIRECTION_SEND ?
						new ImageGifRightRow(mContext,chatAdapterOpertionListener) : new ImageGifLeftRow(mContext,chatAdapterOpertionListener);
			} else if (localSize.getWidth() != 0 && (float) localSize.getHeight() / localSize.getWidth() > 3) {
				row = entity.getDirection().intValue() == YYMessage.DIRECTION_SEND ?
						new ImageBigHeightRightRow(mContext,chatAdapterOpertionListener) : new ImageBigHeightLeftRow(mContext,chatAdapterOpertionListener);
			} else if (localSize.getHeight() != 0 && (float) localSize.getWidth() / localSize.getHeight() > 3) {
				row = entity.getDirection().intValue() == YYMessage.DIRECTION_SEND ?
						new ImageBigWidthRightRow(mContext,chatAdapterOpertionListener) : new ImageBigWidthLeftRow(mContext,chatAdapterOpertionListener);
			} else {
				row = entity.getDirection().intValue() == YYMessage.DIRECTION_SEND ?
						new ImageRightMessageRow(mContext,chatAdapterOpertionListener) : new ImageLeftMessageRow(mContext,chatAdapterOpertionListener);
			}
			break;
		case YYMessage.CONTENT_AUDIO: // 音频消息
			row = entity.getDirection().intValue() == YYMessage.DIRECTION_SEND ?
					new AudioRightMessageRow(mContext,chatAdapterOpertionListener) : new AudioLeftMessageRow(mContext,chatAdapterOpertionListener);
			break;
		case YYMessage.CONTENT_MICROVIDEO: // 视频消息
			// The same content type covers both full videos and micro videos, and isVideo on the
			// content chooses between them.
			if (entity.getChatContent().isVideo()) {
				row = entity.getDirection().intValue() == YYMessage.DIRECTION_SEND ?
						new VideoRightRow(mContext,chatAdapterOpertionListener) : new VideoLeftRow(mContext,chatAdapterOpertionListener);
			} else {
				row = entity.getDirection().intValue() == YYMessage.DIRECTION_SEND ?
						new MicroVideoRightRow(mContext,chatAdapterOpertionListener) : new MicroVideoLeftRow(mContext,chatAdapterOpertionListener);
			}
			break;
		case YYMessage.CONTENT_LOCATION: // 位置消息
			row = entity.getDirection().intValue() == YYMessage.DIRECTION_SEND ?
					new LocationRightMessageRow(mContext,chatAdapterOpertionListener) : new LocationLeftMessageRow(mContext,chatAdapterOpertionListener);
			break;
		case YYMessage.CONTENT_FILE: // 文件传输
			row = entity.getDirection().intValue() == YYMessage.DIRECTION_SEND ?
					new FileRightMessageRow(mContext,chatAdapterOpertionListener) : new FileLeftMessageRow(mContext,chatAdapterOpertionListener);
			break;
		case YYMessage.CONTENT_SHARE:
			row = entity.getDirection().intValue() == YYMessage.DIRECTION_SEND ?
					new ShareRightMessageRow(mContext,chatAdapterOpertionListener) : new ShareLeftMessageRow(mContext,chatAdapterOpertionListener);
			break;
		case YYMessage.CONTENT_VOIP: // voip
			// Content with a VoIP notify payload is a call record. Content without one uses the
			// VoIP share rows.
			if (entity.getChatContent().getYyVoipNotifyContent() != null) {
				row = entity.getDirection().intValue() == YYMessage.DIRECTION_SEND ?
						new VoipRightMessageRow(mContext,chatAdapterOpertionListener) : new VoipLeftMessageRow(mContext,chatAdapterOpertionListener);
			} else {
				row = entity.getDirection().intValue() == YYMessage.DIRECTION_SEND ?
						new VoipRightShareRow(mContext,chatAdapterOpertionListener) : new VoipLeftShareRow(mContext,chatAdapterOpertionListener);
			}
			break;
		case YYMessage.CONTENT_REVOKE: // 撤销消息
			row = new RevokeMessageRow(mContext,chatAdapterOpertionListener);
			break;
		case YYMessage.CONTENT_LUCKY_MONEY: // 红包消息
			row = entity.getDirection().intValue() == YYMessage.DIRECTION_SEND ?
					new RedPacketRightMessageRow(mContext,chatAdapterOpertionListener) : new RedPacketLeftMessageRow(mContext,chatAdapterOpertionListener);
			break;
		case YYMessage.CONTENT_SINGLE_MIXED: // 公众号单图文
			row = new SinglePubMessageRow(mContext,chatAdapterOpertionListener);
			break;
		case YYMessage.CONTENT_BATCH_MIXED: // 公众号多图文
			row = new MixedPubMessageRow(mContext,chatAdapterOpertionListener);
			break;
		case YYMessage.CONTENT_PROMPT: // 提示消息
			// A specific_status of 1 selects the custom prompt layout, and any other value selects
			// the standard prompt.
			row = entity.getSpecific_status().intValue() == 1 ?
					new CustomPromptMessageRow(mContext,chatAdapterOpertionListener) : new PromptMessageRow(mContext,chatAdapterOpertionListener);
			break;
		case YYMessage.CONTENT_COMBINED: // 组合转发
			row = entity.getDirection().intValue() == YYMessage.DIRECTION_SEND ?
					new CombineRightMessageRow(mContext,chatAdapterOpertionListener) : new CombineLeftMessageRow(mContext,chatAdapterOpertionListener);
			break;
		default:
			// Any unknown content type falls back to the undefined rows rather than failing.
			row = entity.getDirection().intValue() == YYMessage.DIRECTION_SEND ?
					new UndefinedRightMessageRow(mContext,chatAdapterOpertionListener) : new UndefinedLeftMessageRow(mContext,chatAdapterOpertionListener);
			break;
		}
		return row;
	}
	
	@Override
	public int getViewTypeCount() {
		// ListView requires every getItemViewType result to lie in 0 to this count minus 1, so
		// getMessageType must return values in that range of MessageEnum.
		return MessageEnum.values().length;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Uses the same key as the row cache, which keeps recycled views matched to the row that
		// built them.
		YYMessage entity = chatList.get(position);
		return MessageEnum.getMessageType(entity);
	}

	/**
	 * 绑定公共组件View
	 *
	 * @param position
	 * @param entity
	 * @param holder
	 * @param row
	 */
	private void bindCommonView(int position, final YYMessage entity, BaseRowViewHolder holder,final BaseMessageRow row) {
		// A true result from isHideDate collapses the date. The text is still set first, so it is
		// correct whenever the label becomes visible.
		boolean dateVisible = isHideDate(position, entity.getDate());
		holder.textDate.setText(TimeUtil.parseTimeDetail(entity.getDate().longValue()));
		if (null != holder.textDate && dateVisible) {
			holder.textDate.setVisibility(View.GONE);
		} else if (null != holder.textDate) {
			holder.textDate.setVisibility(View.VISIBLE);
		}

		//重置状态显示
		setNameVisibility(holder, View.GONE);

		// When direction equals Integer 0 this is the sender id, otherwise the recipient id. It
		// drives the notify_app check and the system-chat check for the delivered label.
		String fromId = entity.getDirection().equals(0) ?
				entity.getFromId() : entity.getToId();
		// 重置头像遮罩
		if (null != holder.imagePhotoMask) {
			holder.imagePhotoMask.setVisibility(View.GONE);
		}

		//设置头像
		if (null != holder.viewFrame) {
			if (entity.getDirection().intValue() == YYMessage.DIRECTION_RECEIVE) { // 接收消息

				// Received messages whose peer is the current user get the fixed protocol icon.
				if (IMHelper.isOwn(entity.getOppoId())) { // 用户自己的消息同步
					if(!TextUtils.isEmpty(entity.getRes())){
						if(entity.getRes().contains("web")){
							holder.imagePhoto.setImageResource(R.drawable.me_protocal_icon);
						}else if(entity.getRes().contains("pc")){
							holder.imagePhoto.setImageResource(R.drawable.me_protocal_icon);
						}else if(entity.getRes().contains("ios")){
							holder.imagePhoto.setImageResource(R.drawable.me_protocal_icon);
						}else{
							holder.imagePhoto.setImageResource(R.drawable.me_protocal_icon);
						}
					}else{
						holder.imagePhoto.setImageResource(R.drawable.me_protocal_icon);
					}

				} else if (IMHelper.isSystemChat(entity.getOppoId())) { // 系统消息

					// System messages get the ESN logo, and only in group chats is a
					// system-message label shown as the sender name.
					if ("groupchat".equalsIgnoreCase(entity.getChat_type())) {
						holder.textUsername.setText(R.string.im_system_message);
						setNameVisibility(holder, View.VISIBLE);
					} else {
						setNameVisibility(holder, View.GONE);
					}

					holder.imagePhoto.setImageResource(R.drawable.icon_esn_logo);
				} else if ("pubaccountchat".equals(entity.getChat_type())) {
					//公众号消息，头像是公众号头像
					if (fromId.equals("notify_app")) {
						try {
							YYMessageAppExtra extra = MessageAppExtraManager.getInstance().queryApp(entity.getAppKey());
							if(extra != null && !TextUtils.isEmpty(extra.getAppIcon())){
								iconManager.loadAvatarOnRoute(new ImageLoadEntity(TextUtils.isEmpty(extra.getAppIcon()) ?
												"" : extra.getAppIcon()),
										AvatarType.image, holder.imagePhoto);
							}else{
								holder.imagePhoto.setImageResource(R.drawable.app_notify_default_icon);
							}
						} catch (Exception e) {
						}
					}else{
						// The public account is looked up by the sender id and loaded with the
						// pubaccount avatar type.
						if(!fromId.equals(entity.getOppoId())){//单聊公众号显示公众号头像；群聊公众号显示人头像
							avatarManager.loadAvatarOnRoute(entity.getUser(), AvatarType.user, holder.imagePhoto);
						}else{
							//公众号消息，头像是公众号头像
							YYPubAccount acc = YYIMChatManager.getInstance().queryPubAccount(entity.getFromId());
							avatarManager.loadAvatarOnRoute(acc, AvatarType.pubaccount, holder.imagePhoto);
						}
					}

				} else {
					// An ordinary received message loads the sender's avatar, which may be null,
					// and shows the sender's name only in group chats.
					String userName = "";
					YYUser user = entity.getUser();
					if (null != user) {
						userName = user.getName();
					}

					avatarManager.loadAvatarOnRoute(user, AvatarType.user, holder.imagePhoto);

					if ("groupchat".equalsIgnoreCase(entity.getChat_type())) {
						holder.textUsername.setText(userName);
						setNameVisibility(holder, View.VISIBLE);
					} else {
						setNameVisibility(holder, View.GONE);
					}

					// When the avatar-plus cache has an image URL for this peer, it is drawn over
					// the avatar as a transparent-background mask.
					if (null != holder.imagePhotoMask &&
							!TextUtils.isEmpty(AvatarPlusImgCache.getInstance().getImgUrl(entity.getOppoId()))) {
						String url = AvatarPlusImgCache.getInstance().getImgUrl(entity.getOppoId());
						holder.imagePhotoMask.setVisibility(View.VISIBLE);
						ImageLoaderUtil.setProfilePhotoImageByUrl(url, holder.imagePhotoMask, mContext.getResources().getColor(R.color.transparent), 0f, null);
					}
				}
			} else { // 发送消息
				// Sent messages always show the current user cached at construction, along with
				// that user's mask if one is cached.
				YYUser user = selUser;
				avatarManager.loadAvatarOnRoute(user, AvatarType.user, holder.imagePhoto);
				if (null != holder.imagePhotoMask &&
						!TextUtils.isEmpty(AvatarPlusImgCache.getInstance().getImgUrl(user.getUserId()))) {
					String url = AvatarPlusImgCache.getInstance().getImgUrl(user.getUserId());
					holder.imagePhotoMask.setVisibility(View.VISIBLE);
					ImageLoaderUtil.setProfilePhotoImageByUrl(url, holder.imagePhotoMask, mContext.getResources().getColor(R.color.transparent), 0f, null);
				}
			}
		}

		// Avatar tap and long-press handlers are attached only in single and group chats. Each
		// bind replaces the handlers left on the recycled view.
		if (null != holder.imagePhoto
                && ("chat".equals(entity.getChat_type()) || "groupchat".equals(entity.getChat_type()))
				) {
			holder.imagePhoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The row can veto the default avatar action by returning false. The second
					// argument is true for a tap and false for a long press.
					if(row.onInterceptChildTouchEvent(entity,true)){
						// In a group the peer id opens that user's profile. In a single chat the
						// sender's profile opens unless the peer is a system chat, the sender id
						// is empty, or the message has direction 0 and the sender is the current
						// user.
						if ("groupchat".equals(
								entity.getChat_type())) {

							if (!TextUtils.isEmpty(entity.getOppoId())) {
								RedirectHelper.startUserInfo(mContext,
										JUMPHelper.safeParseInt(entity.getOppoId()));
							}

						} else if (!JUMPHelper.isSystemChat(entity.getChatGroupId()) &&
								!TextUtils.isEmpty(entity.getFromId()) &&
								!(entity.getDirection().equals(0) && JUMPHelper.isOwn(entity.getFromId()))) {
							RedirectHelper.startUserInfo(mContext,
									JUMPHelper.safeParseInt(entity.getFromId()));
						}
					}

				}
			});

			holder.imagePhoto.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// A long press inserts an @-mention of the sender, but only for messages with
					// direction 0 in a group, or in a single chat with someone other than the
					// current user. The press is consumed in every case.
					if(row.onInterceptChildTouchEvent(entity,false)){
						if (entity.getDirection().equals(0) &&
								(entity.getChat_type().equals("groupchat") ||
										entity.getChat_type().equals("chat") && !JUMPHelper.isOwn(entity.getOppoId()))) {
							chatAdapterOpertionListener.onAtMember(entity.getUser());
						}
					}

					return true;
				}
			});
		}

		// A sent message shows the spinner while its status is 0. A received one shows it while
		// its res_status is 3, for example during a resource download.
		if (null != holder.progressLoading && entity.getDirection().intValue() == YYMessage.DIRECTION_SEND) {
			if (entity.getStatus().intValue() == 0) {
				holder.progressLoading.setVisibility(View.VISIBLE);
			} else {
				holder.progressLoading.setVisibility(View.GONE);
			}
		} else if (null != holder.progressLoading) {
			if (entity.getRes_status() != null &&
					entity.getRes_status().intValue() == 3) {
				holder.progressLoading.setVisibility(View.VISIBLE);
			} else {
				holder.progressLoading.setVisibility(View.GONE);
			}
		}

		// The click handler is cleared because only the group unread branch sets one, and a
		// recycled view must not keep that handler for another message.
		if (null != holder.textDelivered) {
			holder.textDelivered.setOnClickListener(null);
		}

		// 送达、已读、点击下载等状态显示，消息是自己的消息不处理，消息是系统的消息不处理
		if (JUMPHelper.isSystemChat(fromId) && null != holder.textDelivered) {
			// 系统消息
			setDeliveredVisibility(holder, View.GONE);
		} else if (null != holder.textDelivered && entity.getDirection().intValue() == YYMessage.DIRECTION_SEND &&
				entity.getChat_type().equals("chat")) {
			// Single-chat sent status maps as follows. 4 shows read. 2 or 3 shows unread. Lower
			// values keep the space but show nothing. Messages sent to the current user's own id
			// show no label.
			if (IMHelper.isOwn(entity.getOppoId())) {
				// 用户自己的消息
				setDeliveredVisibility(holder, View.GONE);
			} else if (entity.getStatus().intValue() == 4) {
				// 消息已读
				holder.textDelivered.setText(R.string.im_readed);
				holder.textDelivered.setTextColor(
						mContext.getResources().getColor(R.color.app_text_gray));
				setDeliveredVisibility(holder, View.VISIBLE);
			} else if (entity.getStatus().intValue() >= 2) {
				// 消息未读
				holder.textDelivered.setText(R.string.im_unreaded);
				holder.textDelivered.setTextColor(
						mContext.getResources().getColor(R.color.chat_item_extrainfo));
				setDeliveredVisibility(holder, View.VISIBLE);
			} else {
				// 消息未送达，消息占位
				setDeliveredVisibility(holder, View.INVISIBLE);
			}
		} else if (null != holder.textDelivered && entity.getDirection().intValue() == YYMessage.DIRECTION_SEND &&
				entity.getChat_type().equals("groupchat")) {
			// The unread count depends on statRead. With 1 it is the group's member count minus
			// readCount, for example 12 - 9 = 3. With 2 it is occupantCount minus readCount. Any
			// other value gives 0.
			int unreadCount = 0;
			if (entity.getStatRead() == 1) {
				unreadCount = null != entity.getYyChatGroup() ?
						(entity.getYyChatGroup().getMemberCount() - entity.getReadCount()) : 0;
			} else if (entity.getStatRead() == 2) {
				unreadCount = entity.getOccupantCount() - entity.getReadCount();
			}
			if (unreadCount > 0) {
				holder.textDelivered.setText(mContext.getResources().getString(R.string.muc_unread_tip, unreadCount));
				holder.textDelivered.setTextColor(
						mContext.getResources().getColor(R.color.chat_item_extrainfo));
				holder.textDelivered.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The unread-detail page opens only when no listener is set or
						// multi-select mode is off, so taps during selection do nothing.
						if(null == chatAdapterOpertionListener || !chatAdapterOpertionListener.isShowMoreOp()){
							openUnreadDetailPage(entity.getChatGroupId(), entity.getPid(),
                                    entity.getYyChatGroup() != null ? entity.getYyChatGroup().getName() : "",
                                    entity.getYyChatGroup() != null ? entity.getYyChatGroup().getMemberCount() : 0);
						}
					}
				});
				setDeliveredVisibility(holder, View.VISIBLE);
			} else if (entity.getStatRead() > 0) {
				holder.textDelivered.setText(mContext.getResources().getString(R.string.muc_all_read));
				holder.textDelivered.setTextColor(
						mContext.getResources().getColor(R.color.app_text_gray));
				setDeliveredVisibility(holder, View.VISIBLE);
			} else {
				// With no read statistics the label keeps its space only when the message
				// @-mentions someone.
				if (entity.getChatContent().getAtUser() != null &&
						entity.getChatContent().getAtUser().size() > 0) {
					// 有@成员时占位，否则不占位
					setDeliveredVisibility(holder, View.INVISIBLE);
				} else {
					setDeliveredVisibility(holder, View.GONE);
				}
			}
		} else if (null != holder.textDelivered) {
			// Public-account messages collapse the label. All other cases keep its space but leave
			// it blank.
			if (entity.getChat_type().equals("pubaccountchat")) {
				setDeliveredVisibility(holder, View.GONE);
			} else {
				setDeliveredVisibility(holder, View.INVISIBLE);
			}
		}

		// 消息是自己的消息，且消息未发送成功，可以点击重新发送
		if (null != holder.imageResend
				&& entity.getDirection().intValue() == YYMessage.DIRECTION_SEND
				&& entity.getStatus().intValue() == 1) {
			holder.imageResend.setVisibility(View.VISIBLE);
			holder.imageResend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setVisibility(View.GONE);
					chatAdapterOpertionListener.onResendMessage(entity.get_id());
				}
			});
		} else if (null != holder.imageResend) {
			holder.imageResend.setVisibility(View.GONE);
		}

		if(null != holder.specialMark){
			// The extend value "isSpecial" is read as a boolean, and only true shows the mark.
			if(JUMPHelper.safeParseBoolean(entity.getExtendValue("isSpecial"))){
				holder.specialMark.setVisibility(View.VISIBLE);
			}else{
				holder.specialMark.setVisibility(View.GONE);
			}
		}
	}

    /**
     * Opens the read-detail screen for one group message. It passes the group id, message pid,
     * group name and member count under these literal extra keys.
     */
    private void openUnreadDetailPage(String cgid, String pid, String mucName, int mucCount) {
        Intent intent = new Intent(mContext, MucStateReadDetailActivity.class);
        intent.putExtra("EXTRA_CHAT_GROUP_ID", cgid);
        intent.putExtra("MESSAGE_PID", pid);
        intent.putExtra("TITLE", mucName);
        intent.putExtra("COUNT", mucCount);
        mContext.startActivity(intent);
    }

	/**
	 * The delivered text and its mark are always shown or hidden together.
	 */
	private void setDeliveredVisibility(BaseRowViewHolder holder, int visibility) {
		if (null != holder.textDelivered) {
			holder.textDelivered.setVisibility(visibility);
		}

		if (null != holder.deliveredMark) {
			holder.deliveredMark.setVisibility(visibility);
		}
	}

	/**
	 * The name text and both name marks are always shown or hidden together, and any that are
	 * missing from the layout are skipped.
	 */
	private void setNameVisibility(BaseRowViewHolder holder, int visibility) {
		if (null != holder.textUsername) {
			holder.textUsername.setVisibility(visibility);
		}

		if (null != holder.nameMark) {
			holder.nameMark.setVisibility(visibility);
		}

		if (null != holder.nameProcessMark) {
			holder.nameProcessMark.setVisibility(visibility);
		}
	}

	/**
	 * 判断是否合并时间显示
	 *
	 * @param position    消息下标
	 * @param messageDate 消息时间
	 * @return
	 */
	private boolean isHideDate(int position, long messageDate) {
		// True means hide the date. System chats always hide it. Position 0 always shows it. Other
		// positions hide it when the gap to the message above is under a minute. For example, a
		// 59,999 ms gap hides the date and a 60,000 ms gap shows it.
		if (JUMPHelper.isSystemChat(chatList.get(position).getChatGroupId())) {
			return true;
		}

		if (position > 0) {
			YYMessage chat = chatList.get(position - 1);
			long lastMsgDate = chat.getDate().longValue();
			if (messageDate - lastMsgDate < DATE_MERGE_THRESHOLD) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Rows receive the listener when they are constructed and stay cached, so a listener set after
	 * rows exist does not reach those rows.
	 */
	public void setChatAdapterOpertionListener(ChatAdapterOpertionListener chatAdapterOpertionListener) {
		this.chatAdapterOpertionListener = chatAdapterOpertionListener;
	}
}
