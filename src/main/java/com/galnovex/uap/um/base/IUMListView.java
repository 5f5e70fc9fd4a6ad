package com.galnovex.uap.um.base;

public interface IUMListView {
	Object setListProperty(UMEventArgs arg0);

	UMEventArgs getListProperty(UMEventArgs arg0);
}
