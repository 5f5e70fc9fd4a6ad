/*
 * Adds selection on top of the indexable adapter. A shared ContactsSelectDatas tracks the
 * initially selected and newly selected keys and answers whether each item is selected. selectItem
 * toggles an item through it, then asks the subclass to redraw that row through updateView. Both
 * setSelectDatas variants redraw the whole list afterwards.
 */
package com.selrivo.youpu.contacts.adapter;

import android.content.Context;
import android.view.View;

import com.selrivo.youpu.contacts.ContactsSelectDatas;
import com.galnovex.chaoke.base.esn.data.SubjectData;

import java.util.List;

/**
 * 构造类，可以选择的adapter，用来提供初始化选中和新选中的人的功能，并且进行选择的具体处理。
 * 
 * @param <T> 通讯录各个界面数据对象，比如UserData
 */
public abstract class ContactsSelectableAdapter<T extends SubjectData> extends ContactsIndexableAdapter<T> {

	/**
	 * 用来判断当前数据是否被选中，还有已选的和新选的数据
	 */
	protected ContactsSelectDatas selectDatas;

	public ContactsSelectableAdapter(Context context, int layoutId, ContactsSelectDatas selectStrs) {
		super(context, layoutId);
		this.selectDatas = selectStrs;
	}

	public void setSelectDatas(ContactsSelectDatas selectStrs) {
		this.selectDatas = selectStrs;
		this.notifyDataSetChanged();
	}

	/**
	 * This variant updates the existing selectDatas instead of replacing it, so that object must
	 * already be non-null.
	 */
	public void setSelectDatas(List<String> initSelectStrs, List<String> newSelectStrs, boolean canDelInitSelect) {
		selectDatas.setInitSelectStrs(initSelectStrs, canDelInitSelect);
		selectDatas.setNewSelectStrs(newSelectStrs);
		this.notifyDataSetChanged();
	}

	/**
	 * 选中数据项<br/>
	 * 未选中时加入已选，已选中且可删除时取消选中
	 * 
	 * @param data
	 * @param view
	 */
	public void selectItem(T data, View view) {
		// The key comes from the data returned by getRealData. An id of 0 or more gives its
		// decimal form, so 17 becomes "17", and a negative id falls back to the name.
		SubjectData subject = selectDatas.getRealData(data);
		String key = (subject.getId() >= 0) ? String.valueOf(subject.getId()) : String.valueOf(subject.getName());
		if (!selectDatas.isItemSelect(key)) {
			selectDatas.addSelectData(data);
		} else if (selectDatas.isItemCanDel(key)) {
			selectDatas.removeSelectData(data);
		}
		updateView(key, view);
	}

	/**
	 * 选择状态改变后更新视图
	 * @param key
	 * @param view
	 */
	public abstract void updateView(String key, View view);

}
