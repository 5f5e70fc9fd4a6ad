/*
 * A fragment base that holds one SelectInfo, which callers supply with setSelectInfo and readers
 * get through the ISelectInfo interface.
 */
package com.selrivo.youpu.contacts.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.selrivo.youpu.contacts.select.ISelectInfo;
import com.selrivo.youpu.contacts.select.SelectInfo;
import com.galnovex.chaoke.base.esn.RootFragment;

public class BaseContactsSelectFragment extends RootFragment implements ISelectInfo{
	
	/**
	 * Stays null until setSelectInfo is called.
	 */
	private SelectInfo mSelectInfo;
	

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public SelectInfo getSelectInfo() {
		return mSelectInfo;
	}

	public void setSelectInfo(SelectInfo selectInfo) {
		mSelectInfo = selectInfo;
	}

}
