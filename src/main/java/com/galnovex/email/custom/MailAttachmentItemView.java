/*
 * Shows one mail attachment as a row whose look depends on a style fixed at construction: 1 shows
 * the read-only detail layout and 2 shows the compose layout with a delete icon. The constructor
 * inflates one layout holding both variants, hides one, and looks up only the chosen variant's
 * views. setAttachmentData then fills the icon, name and formatted size from a MailAttachmentModel
 * and keeps the model for getData. In style 2, a tap on the delete icon reaches the registered
 * listener through onClick, with this whole row as the argument.
 */
package com.galnovex.email.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovex.email.R;
import com.galnovex.email.bean.MailAttachmentModel;

/**
 * 填充附件的view
 * 
 */
public class MailAttachmentItemView extends LinearLayout implements
		android.view.View.OnClickListener {

	/**
	 * 类型：1=邮件详情界面 2=新建邮件界面
	 */
	private int styleType = 1;

	/** 显示附件内容 */
	private TextView tv_content, tv_size;
	private RelativeLayout rl_mail_new_type, rl_mail_detail_type;

	private OnAttachmentDelectedListener mOnAttachmentDelectedListener;

	public ImageView iv_icon;
	private ImageView iv_icon_delect_attachment;
	private TextView tv_newmai_content;
	private TextView tv_newmai_size;
	private MailAttachmentModel mailAttachmentModel;
	private View rootView;

	public MailAttachmentItemView(Context context, int styleType) {
		this(context, null, styleType);
	}

	/**
	 * setBackground needs API 16, which the annotation declares.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public MailAttachmentItemView(Context context, AttributeSet attrs,
			int styleType) {
		super(context, attrs);
		this.styleType = styleType;
		setBackground(getResources().getDrawable(
				R.drawable.selector_attachment_bg));
		// The row's content is inflated without a parent and then added as this layout's only
		// child, so rootView is where every later findViewById looks.
		rootView = LayoutInflater.from(context).inflate(
				R.layout.mail_attrachment_item_view, null);
		addView(rootView);

		rl_mail_new_type = (RelativeLayout) rootView
				.findViewById(R.id.rl_mail_new_type);
		rl_mail_detail_type = (RelativeLayout) rootView
				.findViewById(R.id.rl_mail_detail_type);

		// Any style other than 1 or 2 runs neither branch, so none of the text views or the delete
		// icon is looked up.
		switch (styleType) {
		case 1:
			showType1();
			break;

		case 2:
			showType2();
			break;
		}
		// The icon is looked up after the switch so every style gets it, and setAttachmenContent
		// uses it unconditionally.
		iv_icon = (ImageView) rootView.findViewById(R.id.iv_icon);

	}

	/**
	 * 显示类型1的界面
	 */
	private void showType1() {
		rl_mail_new_type.setVisibility(View.GONE);
		rl_mail_detail_type.setVisibility(View.VISIBLE);
		tv_content = (TextView) rootView.findViewById(R.id.tv_content);
		tv_size = (TextView) rootView.findViewById(R.id.tv_size);
	}

	/**
	 * 显示类型2的界面
	 */
	private void showType2() {
		rl_mail_detail_type.setVisibility(View.GONE);
		rl_mail_new_type.setVisibility(View.VISIBLE);

		// The delete icon exists only in style 2, so click handling is wired only here.
		iv_icon_delect_attachment = (ImageView) rootView
				.findViewById(R.id.iv_icon_delect_attachment);
		tv_newmai_content = (TextView) rootView
				.findViewById(R.id.tv_newmai_content);
		tv_newmai_size = (TextView) rootView.findViewById(R.id.tv_newmai_size);

		iv_icon_delect_attachment.setOnClickListener(this);
	}

	/**
	 * 设置附件数据
	 * 
	 * @param mailAttachmentModel
	 */
	public void setAttachmentData(MailAttachmentModel mailAttachmentModel) {
		this.mailAttachmentModel = mailAttachmentModel;
		// The model must be non-null, and its icon id, name and size all go through the same
		// formatting path.
		setAttachmenContent(mailAttachmentModel.getIconDrawableId(),
				mailAttachmentModel.getFileName(),
				mailAttachmentModel.getFileSize());
	}

	/**
	 * 设置附件的文字内容
	 * 
	 * @param iconId
	 *            图标
	 * @param content
	 *            内容
	 * @param size
	 *            大小
	 */
	private void setAttachmenContent(final int iconId, final String content,
			final long size) {

		String sizeString = "";
		// Values under 1024 are shown unchanged with a KB suffix. Larger values are divided by
		// 1024 and truncated, not rounded, to one decimal: 1600 gives 1.5625, which is cut at one
		// place past the dot to "1.5MB", and 1024 gives "1.0MB".
		if (size < 1024) {
			sizeString = size + "KB";
		} else {
			sizeString = (size / 1024f) + "";
			sizeString = sizeString.substring(0,
					sizeString.indexOf(".") + 2);
			sizeString += "MB";
		}
		iv_icon.setImageResource(iconId);
		// Style 1 writes to the detail views, and every other style writes to the compose views.
		if (styleType == 1) {
			tv_content.setText(content);
			tv_size.setText(sizeString);

		} else {
			tv_newmai_content.setText(content);
			tv_newmai_size.setText(sizeString);
		}
	}

	/**
	 * 附件删除监听
	 * 
	 * @param onAttachmentDelectedListener2
	 */
	public void setOnAttachmentDelectedListener(
			OnAttachmentDelectedListener onAttachmentDelectedListener2) {
		// The listener is kept only for style 2, so in style 1 it is silently dropped and onClick
		// stays inert.
		if (styleType == 2) {
			mOnAttachmentDelectedListener = onAttachmentDelectedListener2;

		}
	}

	/***
	 * 附件删除监听接口
	 * 
	 * 
	 */
	public interface OnAttachmentDelectedListener {

		public void attachmentDelectedListener(View v);
	}

	public MailAttachmentModel getData() {
		return mailAttachmentModel;
	}

	/***
	 * 点击删除监听
	 */
	@Override
	public void onClick(View arg0) {
		if (mOnAttachmentDelectedListener != null) {

			// The row, not the clicked icon, is passed, so the receiver can remove the whole row
			// from its parent.
			mOnAttachmentDelectedListener.attachmentDelectedListener(this);
		}
	}

}
