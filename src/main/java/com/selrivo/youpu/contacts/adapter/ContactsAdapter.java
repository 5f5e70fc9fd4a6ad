/*
 * Abstract base for the contact list adapters built on CommonAdapter. It holds the per-list state
 * that subclasses read while binding rows: the search string to highlight, a type code, the
 * return-to-chat flag and the select-all state. setSelectAllState stores the state and redraws the
 * list, while setSelectAllStateNoUpdateView only stores it.
 */
package com.selrivo.youpu.contacts.adapter;

import android.content.Context;

import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.data.SubjectData;

/**
 * 抽象类，抽象通讯录数据适配器
 * 
 * @param <E> 通讯录各个界面数据对象，比如UserData
 */
public abstract class ContactsAdapter<E extends SubjectData> extends CommonAdapter<E> {
	
	/**
	 * 搜索字符串，用来高亮显示
	 */
	protected String mSearchStr;
	
	/**
	 * 类型，用来区分情况的字段
	 */
	protected int mType;
	
	/**
	 * 是否返回聊天
	 */
	protected boolean mToChat;
	
	/**
	 * Stays NOT_SELECT_ALL until a caller sets another state.
	 */
	protected SelectAllState mSelectAllState = SelectAllState.NOT_SELECT_ALL;
	
	public ContactsAdapter(Context context, int resource) {
		super(context, resource);
	}
	
	public void setType(int type) {
		this.mType = type;
	}
	
	public void setSearchStr(String str){
		mSearchStr = str;
	}
	
	public void setSelectAllState(SelectAllState state) {
		mSelectAllState = state;
		notifyDataSetChanged();
	}
	
	/**
	 * 只修改全选的状态，不更新UI
	 * @param state
	 */
	public void setSelectAllStateNoUpdateView(SelectAllState state) {
		mSelectAllState = state;
	}
	
	public SelectAllState getSelectAllState() {
		return mSelectAllState;
	}
	
	public static enum SelectAllState {
		
		SELECT_ALL(2),//全部全选
		SELECT_PART(1),//部分选中
		NOT_SELECT_ALL(0);//都不选中
		
		private int mIntValue;
		
		private SelectAllState(int value){
			mIntValue = value;
		}
		
		/**
		 * Scans the three constants in turn, so 1 maps to SELECT_PART. Any unknown value, such as
		 * 5 or -1, falls back to NOT_SELECT_ALL and never to null.
		 */
		public static SelectAllState mapIntToValue(int intValue) {
            for (SelectAllState value : SelectAllState.values()) {
                if (intValue == value.getIntValue()) {
                    return value;
                }
            }
            return NOT_SELECT_ALL;
        }
		
		public int getIntValue() {
			return mIntValue;
		}
		
	}
}
