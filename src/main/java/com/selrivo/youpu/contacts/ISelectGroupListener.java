/*
 * Callback with one method that receives a SelectGroupData category, a SubjectData item and a
 * BaseAdapter.
 */
package com.selrivo.youpu.contacts;

import android.widget.BaseAdapter;

import com.galnovex.chaoke.base.esn.data.SelectGroupData;
import com.galnovex.chaoke.base.esn.data.SubjectData;

public interface ISelectGroupListener {
	
	void onSelectGroup(SelectGroupData.SelectCategory sc, SubjectData data, BaseAdapter adapter);

}
