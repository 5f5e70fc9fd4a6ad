package com.galnovex.uap.um.binder;

import android.view.View;
import com.galnovex.uap.um.core.XJSON;
import java.util.List;
import org.json.JSONArray;

public class UMListBinder {
	private JSONArray singleData;

	private boolean isChanged;

	public void getBindInfo() {
	}

	public int getCount() {
		return 0;
	}

	public String getHeadCount() {
		return null;
	}

	public void dataBinding() {
	}

	public View getControl() {
		return null;
	}

	public int getLevel(int arg0) {
		return 0;
	}

	public String getBinderList() {
		return null;
	}

	public Object setSingleData(JSONArray arg0) {
		this.singleData = arg0;
		return null;
	}

	public void editItemData(String arg0, Object arg1) {
	}

	public void delItemData(int arg0) {
	}

	public void notifyDataSetChanged() {
	}

	public boolean isSingle() {
		return false;
	}

	public String getDataIndex() {
		return null;
	}

	public List<XJSON> getMData() {
		return null;
	}

	public void setIsChanged(boolean arg0) {
		this.isChanged = arg0;
	}
}
