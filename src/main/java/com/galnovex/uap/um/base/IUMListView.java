package com.galnovex.uap.um.base;

import android.view.View;

import com.galnovex.uap.um.binder.IBinderGroup;

/**
 * A UM list control: its row views, levels, item binders and the list properties a page reads
 * and sets (selected index, ...).
 */
public interface IUMListView {
	View getItemView(int position, IBinderGroup views, int type);

	int getLevel(int position);

	IUMListItemViewBinder getItemViewBinder(int position);

	IUMListItemViewBinder getItemViewBinder();

	void addItemViewBinder(IUMListItemViewBinder binder);

	String getListProperty(UMEventArgs args);

	void setListProperty(UMEventArgs args);
}
