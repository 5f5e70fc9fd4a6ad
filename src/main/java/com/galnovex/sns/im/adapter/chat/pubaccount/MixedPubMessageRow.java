/*
 * Shows a public-account message carrying several articles: one optional cover article at the top
 * and the rest in an embedded list. getView inflates the row and sizes the cover image once per
 * new view. bindView copies the message's contents, moves the first cover article into the header,
 * hands the rest to a PubMixAdapter and sets the list height by hand. A tap on the header or on
 * any list item resolves the article's real URL through ESNUIRouter, then opens it in the
 * provider's public-account web view.
 */
package com.galnovex.sns.im.adapter.chat.pubaccount;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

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

import java.util.ArrayList;
import java.util.List;

public class MixedPubMessageRow extends BaseMessageRow {

	/**
	 * Built once per row instance and reused for every cover image this row loads.
	 */
	private AvatarManager avatarManager;

	public MixedPubMessageRow(Context context,
			ChatAdapterOpertionListener messageListener) {
		super(context, messageListener);
		avatarManager = new AvatarBuild(context).build();
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.chat_item_mixed_pubaccount, parent, false);
			MixedPubRowViewHolder holder = new MixedPubRowViewHolder(
					convertView);
			// The cover is as wide as the screen minus 25dp on each side, with a 9:5 shape; on a
			// 1080px screen where dipTopx(25) gives 75px, that is 930px wide and 930*5/9 = 516px
			// high after integer division.
			ViewGroup.LayoutParams layoutParams = holder.pubMixedMessageIcon
					.getLayoutParams();
			layoutParams.width = DensityUtils.getScreenWidth(getContext())
					- DensityUtils.dipTopx(getContext(), 25) * 2;
			layoutParams.height = layoutParams.width * 5 / 9;
			holder.pubMixedMessageIcon.setLayoutParams(layoutParams);

			convertView.setTag(holder);
		}
		return convertView;
	}

	@Override
	public View bindView(View convertView, final YYMessage yyMessage) {
		Object tag = convertView.getTag();
		if (tag instanceof MixedPubRowViewHolder) {
			final MixedPubRowViewHolder holder = (MixedPubRowViewHolder) tag;
			holder.textDate.setText(TimeUtil.parseTimeDetail(yyMessage
					.getDate()));

			// A new list holding the same elements, so removing the header article below leaves
			// the message's own collection unchanged.
			List<YYMessagePubContent> contents = new ArrayList<YYMessagePubContent>();
			contents.addAll(yyMessage.getChatContent().getPubContentMap());

			// Reset first because a recycled view may still show the header of a message bound
			// earlier.
			holder.pubMixedMessageTitle.setText("");
			holder.pubMixedMessageIcon.setImageDrawable(null);
			holder.pubMixedMessageIcon.setOnClickListener(null);
			// Only the first content with isShowCoverPic is used as the header. If none has it,
			// the header title, image and click listener stay cleared in this bind, and every
			// content goes into the list.
			for (final YYMessagePubContent content : contents) {
				if (content.isShowCoverPic()) {
					holder.pubMixedMessageTitle.setText(content.getTitle());
					avatarManager.loadAvatarOnRoute(new ImageLoadEntity(
							JUMPHelper.getFullFilePath(content
									.getCoverThumbId())), AvatarType.image,
							holder.pubMixedMessageIcon);
					// Replacing the listener on each bind keeps a recycled header from opening an
					// article that belongs to a different message.
					holder.pubMixedMessageIcon
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// 1.进入拦截
									if (onInterceptChildTouchEvent(yyMessage,
											true)) {

										String chatGroupId = yyMessage
												.getChatGroupId();
										int qzId = JUMPHelper
												.getQzid(chatGroupId);
										// When getQzid yields -1, the current user's qzId from
										// UserInfoManager is used instead.
										if (qzId == -1) {
											qzId = UserInfoManager
													.getInstance().getQzId();
										}
										// The article's source URL is turned into a real view URL
										// through a callback. Only onSuccess acts, opening the web
										// view with the article, the resolved URL and the
										// message's group, peer, chat type and pid; progress and
										// error callbacks do nothing.
										ESNUIRouter
												.getInstance()
												.getRealViewUrl(
														String.valueOf(qzId),
														content.getContentSourceUrl(),
														new YYIMCallBack<String>() {

															@Override
															public void onSuccess(
																	String str) {
																YYIMUIProviderHandler
																		.getInstance()
																		.getEsnPageProvider()
																		.openPubAccountWebView(
																				getContext(),
																				content.getTitle(),
																				str,
																				yyMessage.getChatGroupId(),
																				yyMessage.getOppoId(),
																				yyMessage.getChat_type(),
																				yyMessage.getPid(),
																				content);

															}

															@Override
															public void onProgress(
																	int percent,
																	String msg) {

															}

															@Override
															public void onError(
																	int code,
																	String errMsg) {

															}

														});
									}
								}
							});

					// The break comes right after the removal, so the for-each iterator is never
					// advanced after the change and no ConcurrentModificationException is thrown;
					// the header article then appears in the header only, not in the list.
					contents.remove(content);
					break;
				}

			}
			// A new adapter is set on every bind, built from the contents left after the header
			// article was taken out.
			final PubMixAdapter adapter = new PubMixAdapter(yyMessage,
					contents, getContext());
			holder.pubMixedMessageList.setAdapter(adapter);
			// The list height is set from the item count so that every item is laid out within the
			// row.
			setListViewHeightBasedOnChildren(holder.pubMixedMessageList);
			holder.pubMixedMessageList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							// 1.进入拦截
							if (onInterceptChildTouchEvent(yyMessage, true)) {

								String chatGroupId = yyMessage.getChatGroupId();
								int qzId = JUMPHelper.getQzid(chatGroupId);
								if (qzId == -1) {
									qzId = UserInfoManager.getInstance()
											.getQzId();
								}

								// The tapped article is read from the adapter's list by position,
								// and that list holds the contents passed in above, without the
								// header article.
								final YYMessagePubContent content = adapter
										.getList().get(position);
								ESNUIRouter
										.getInstance()
										.getRealViewUrl(
												String.valueOf(qzId),
												content.getContentSourceUrl(),
												new YYIMCallBack<String>() {

													@Override
													public void onSuccess(
															String str) {
														YYIMUIProviderHandler
																.getInstance()
																.getEsnPageProvider()
																.openPubAccountWebView(
																		getContext(),
																		content.getTitle(),
																		str,
																		yyMessage.getChatGroupId(),
																		yyMessage.getOppoId(),
																		yyMessage.getChat_type(),
																		yyMessage.getPid(),
																		content);

													}

													@Override
													public void onProgress(
															int percent,
															String msg) {

													}

													@Override
													public void onError(
															int code,
															String errMsg) {

													}
												});
							}
						}
					});
		}
		return convertView;
	}

	/**
	 * 设置listview的高度,手动计算listview的高度
	 * 
	 * @param listView
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		// With no adapter, the list keeps its current height.
		if (listAdapter == null) {
			return;
		}

		// 每一项固定高度：图标高度加上下内边距
		int totalHeight = 0;
		// Each item adds the icon size plus twice the padding; with a 60px icon, 10px padding and
		// three items, the list becomes 3 * (60 + 20) = 240px high, and an empty list gets height
		// 0.
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			Resources resources = getContext().getResources();
			int dimensionPixelSize = resources
					.getDimensionPixelSize(R.dimen.im_mixpubaccount_icon_size);
			int dimensionPadding = resources
					.getDimensionPixelSize(R.dimen.im_mixpubaccount_padding);
			totalHeight += (dimensionPixelSize + dimensionPadding * 2);
		}
		// 获取listview的布局参数
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// 设置高度
		params.height = totalHeight;
		// 设置参数
		listView.setLayoutParams(params);

	}

	@Override
	public int getRowType() {
		return MessageEnum.MIXED_PUB_MESSAGE_ENUM.ordinal();
	}

	@Override
	public boolean isBindCommonView() {
		return false;
	}
}
