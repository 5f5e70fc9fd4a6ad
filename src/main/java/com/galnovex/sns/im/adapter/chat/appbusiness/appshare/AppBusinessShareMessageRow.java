/*
 * Binds shared app cards for both chat sides into the AppBusinessViewHolder found in the view's
 * tag. From the message's YYAppBusinessEntity it sets the share permission, title, content, source
 * name and icon. It also attaches click and long-click handlers, both of which ask
 * onInterceptChildTouchEvent first. A click opens the card by extend_type: the page router for
 * scheme messages, a URL fetched through ESNUIRouter for light apps, and the business web view for
 * anything else.
 */
package com.galnovex.sns.im.adapter.chat.appbusiness.appshare;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.sns.im.adapter.chat.BaseMessageRow;
import com.galnovex.sns.im.adapter.chat.appbusiness.app.AppBusinessViewHolder;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.message.YYAppBusinessEntity;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;
import com.galnovex.sns.im.manager.AppBusinessUIRouter;
import com.galnovex.sns.im.manager.ESNUIRouter;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;
import com.galnovex.sns.im.util.IMHelper;

public abstract class AppBusinessShareMessageRow extends BaseMessageRow {

	/**
	 * Field initializers run after the superclass constructor, so this getContext() call happens
	 * once BaseMessageRow is set up. Loads show icon_default_image with corners rounded by the
	 * padding_4 dimension.
	 */
	private final DisplayImageOptions optionsImg = ImageLoaderUtil.getSquareRoundedDisplayImageOptions(R.drawable.icon_default_image,
			(int) getContext().getResources().getDimension(com.galnovex.sns.im.R.dimen.padding_4));

	public AppBusinessShareMessageRow(Context context, ChatAdapterOpertionListener opertionListener) {
		super(context, opertionListener);
	}

	@Override
	public View bindView(View convertView, final YYMessage yyMessage) {
		Object tagHolder = convertView.getTag();
		if (tagHolder instanceof AppBusinessViewHolder) {
			AppBusinessViewHolder holder = (AppBusinessViewHolder) tagHolder;
			if (!TextUtils.isEmpty(yyMessage.getChatContent().getExtend())) {
				final YYAppBusinessEntity businessEntity = yyMessage.getChatContent().getYyAppBusinessEntity();

				// Forwarding is allowed exactly when the entity's forbid_forward flag is false.
				setCanShare(!businessEntity.isForbid_forward(),holder);
				holder.title.setText(businessEntity.getTitle());
				holder.content.setText(businessEntity.getContent());
				holder.card.setOnClickListener(new AntiFastClickListener() {

					@Override
					protected void onValidClick(View v) {
						if (onInterceptChildTouchEvent(yyMessage, true)) {
							if (businessEntity.getExtend_type().equals("schemeMessage")) {
								AppBusinessUIRouter.getInstance().viewPageOnRouter(getContext(), businessEntity);
							} else if (businessEntity.getExtend_type().equals("lightAppMessage")) {
								((MFragmentActivity)getContext()).showProgressDialog("");
								ESNUIRouter.getInstance().getThridAppUrl(IMHelper.getQzid(businessEntity.getQz_id()), businessEntity.getUrl(), yyMessage.getChatGroupId(), new YYIMSimpleCallBack<String>() {
									@Override
									public void onSuccess(String url) {
										((MFragmentActivity)getContext()).dismissProgressDialog();
										// The URL that opens is the one returned by the callback,
										// not the entity's own url.
										YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewEsnWebPage(getContext(), url, -1, -1);
									}

									@Override
									public void onError(int errorCode, String description) {
										((MFragmentActivity)getContext()).dismissProgressDialog();
										// After dismissing, error handling is left to
										// YYIMSimpleCallBack's default onError.
										super.onError(errorCode, description);
									}
								});
							} else {
								String target = "chat".equals(yyMessage.getChat_type()) ? yyMessage.getFromId() : yyMessage.getOppoId();
								YYIMUIProviderHandler.getInstance().getEsnPageProvider().openBusinessWebView(getContext(), businessEntity.getTitle(),
										businessEntity.getUrl(), yyMessage.getChatGroupId(), target,
										yyMessage.getChat_type(), yyMessage.getPid(), businessEntity);
							}
						}

					}
				});
				holder.card.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// The operation dialog opens only when interception allows it. Whether the
						// long press is consumed depends on isBlockTouchEvent, not on whether the
						// dialog was shown.
						if (onInterceptChildTouchEvent(yyMessage, false)) {
							showOpMessageDialog(yyMessage);
						}
						return isBlockTouchEvent(yyMessage);
					}
				});

				// The source name appears only for scheme messages that have a from_name.
				// Otherwise it is hidden, so a recycled view drops an earlier name.
				if (businessEntity.getExtend_type().equals("schemeMessage") && !TextUtils.isEmpty(businessEntity.getFrom_name())) {
					holder.fromName.setVisibility(View.VISIBLE);
					holder.fromName.setText(businessEntity.getFrom_name());
				} else
					holder.fromName.setVisibility(View.GONE);
				// An empty icon falls back to the share default drawable, so loadImage always
				// receives a non-empty value here.
				if (TextUtils.isEmpty(businessEntity.getIcon())) {
					holder.appIcon.setImageResource(com.galnovex.sns.im.R.drawable.im_share_default_icon);
				} else {
					loadImage(businessEntity.getIcon(), holder.appIcon);
				}
			}
		}
		return convertView;
	}

	private void loadImage(String urlOrPath, ImageView view) {
		if (TextUtils.isEmpty(urlOrPath)) {
			urlOrPath = "";
		}
		String uri;
		if (urlOrPath.startsWith("http") || urlOrPath.startsWith("https")) {
			uri = urlOrPath;
		} else {
			uri = "file://" + urlOrPath;
		}
		ImageLoader.getInstance().displayImage(uri, view, optionsImg);
	}

}
