/*
 * Stacks attachment rows vertically and keeps a parallel list of their models. addAttachment
 * builds each row with the current chileType: type 1 rows report taps with their index, and other
 * rows remove themselves and their model when their delete icon is tapped. The size and path
 * queries read the rows' models through the children, while contains and getAttachmentDatas read
 * the list. Both stay aligned only while rows are added and removed through this class.
 */
package com.galnovex.email.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.galnovex.email.bean.MailAttachmentModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 填充邮件附件的list类 <br>
 * 
 * <br>
 * 
 */
public class MailAttachmentlistView extends LinearLayout {

	private List<MailAttachmentModel> attachmentList;
	private Context mContext;
	/**
	 * 填充item的item类型 1: 邮件详情界面. 2: 新建邮件界面(带删除按钮的)
	 */
	private int chileType = 1;

	/**
	 * 通过xml 布局使用view时调用此方法
	 * 
	 * @param context
	 *            上下文
	 * @param attrs
	 *            属性
	 */
	public MailAttachmentlistView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		attachmentList = new ArrayList<MailAttachmentModel>();
	}

	/**
	 * 设置chileType
	 * 
	 * @param chileType
	 */
	public void setChileType(int chileType) {
		// This only affects rows added afterwards, because each row's style is fixed when it is
		// built.
		this.chileType = chileType;
	}

	/**
	 * 添加附件
	 * 
	 * @param model
	 */
	public MailAttachmentItemView addAttachment(
			final MailAttachmentModel model) {
		final MailAttachmentItemView view = new MailAttachmentItemView(
				mContext, chileType);
		view.setAttachmentData(model);
		if (chileType == 1) {
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View clickView) {
					if (onItemOnClickListener != null) {

						// The index is looked up at tap time rather than captured, so it stays
						// right after earlier rows are deleted. indexOf uses equals, so equal
						// models report the first match.
						int index = attachmentList.indexOf(model);

						onItemOnClickListener.itemOnClickListener(
								(MailAttachmentItemView) clickView, index);
					}
				}
			});
		} else {

			// The item stores this listener only if it was built in style 2, so a chileType other
			// than 1 or 2 gets neither tap nor delete handling.
			view.setOnAttachmentDelectedListener(new MailAttachmentItemView.OnAttachmentDelectedListener() {
				@Override
				public void attachmentDelectedListener(View v) {
					MailAttachmentlistView.this.removeView(v);
					// remove(Object) drops the first equal model, keeping the list in step with
					// the removed row.
					attachmentList.remove(model);
				}
			});
		}
		// Adding the view and the model together keeps child positions and list indexes equal.
		addView(view);
		attachmentList.add(model);
		return view;
	}

	/**
	 * 获得附件大小
	 * 
	 * @return
	 */
	public long getAttachmentSize() {
		long size = 0;
		// Every child is cast to MailAttachmentItemView, so the layout must hold only rows added
		// through addAttachment.
		for (int i = 0; i < getChildCount(); i++) {
			size += ((MailAttachmentItemView) getChildAt(i)).getData()
					.getAttachmentSize();
		}
		return size;
	}

	/**
	 * 获得所有附件文件的位置
	 * 
	 * @return
	 */
	public ArrayList<String> getAllAttachmentPath() {

		ArrayList<String> attachmentPathList = new ArrayList<String>();

		for (int i = 0; i < getChildCount(); i++) {
			attachmentPathList.add(((MailAttachmentItemView) getChildAt(i))
					.getData().getFilePath());
		}
		return attachmentPathList;
	}

	/**
	 * This is the live list, so changes made by callers also change what contains and the tap
	 * indexes see.
	 */
	public List<MailAttachmentModel> getAttachmentDatas() {
		return attachmentList;
	}

	private OnItemOnClickListener onItemOnClickListener;

	public void setOnItemOnClickListener(
			OnItemOnClickListener onItemOnClickListener) {
		this.onItemOnClickListener = onItemOnClickListener;
	}

	/***
	 * 附件点击监听接口
	 * 
	 * 
	 */
	public interface OnItemOnClickListener {

		public void itemOnClickListener(MailAttachmentItemView item, int index);
	}

	public boolean contains(MailAttachmentModel item) {
		return getAttachmentDatas().contains(item);
	}

	public void clear() {
		// Clearing both the list and the children keeps them aligned at zero.
		getAttachmentDatas().clear();
		// 从后往前删除，避免删除时下标错位而漏删
		for (int i = getChildCount() - 1; i >= 0; i--) {
			removeView(getChildAt(i));
		}
	}
}
