package com.galnovex.uap.um.binder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.galnovex.uap.um.base.IUMListView;
import com.galnovex.uap.um.core.IUMContextAccessor;
import com.galnovex.uap.um.core.XJSON;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Binds a list control to an array of the data context and is the list's adapter. The bind field
 * names the array ("a" or, for nested rows, "a,b": each row of a, then its b entries); data set
 * directly (setSingleData) replaces the bound array. Each row is an {@link XJSON} shown through
 * the list's row view with a binder group whose data source is the row.
 */
public class UMListBinder extends BaseAdapter implements IBinder {
	private View control;
	private BindInfo bindInfo;
	private IUMContextAccessor dataSource;
	private boolean autoCollect = true;
	private boolean isChanged;
	private JSONArray singleData;
	private final List<XJSON> mData = new ArrayList<XJSON>();
	private final List<HashMap<Integer, Integer>> dataIndex = new ArrayList<HashMap<Integer, Integer>>();
	private final List<IBinderGroup> binderList = new ArrayList<IBinderGroup>();

	public UMListBinder(IUMContextAccessor dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public void setControl(View control) {
		this.control = control;
	}

	@Override
	public View getControl() {
		return control;
	}

	@Override
	public void setBindInfo(BindInfo info) {
		this.bindInfo = info;
	}

	@Override
	public BindInfo getBindInfo() {
		return bindInfo;
	}

	@Override
	public void setDataSource(IUMContextAccessor dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public IUMContextAccessor getDataSource() {
		return dataSource;
	}

	@Override
	public Object getValue() {
		return singleData;
	}

	public boolean isSingle() {
		return singleData != null;
	}

	public void setSingleData(JSONArray data) {
		this.singleData = data;
		reload();
	}

	public List<XJSON> getMData() {
		return mData;
	}

	public List<HashMap<Integer, Integer>> getDataIndex() {
		return dataIndex;
	}

	public List<IBinderGroup> getBinderList() {
		return binderList;
	}

	public void setIsChanged(boolean changed) {
		this.isChanged = changed;
	}

	public boolean isChanged() {
		return isChanged;
	}

	/** Header rows of the list control (its header views). */
	public int getHeadCount() {
		return control instanceof ListView ? ((ListView) control).getHeaderViewsCount() : 0;
	}

	/** The "level" field of a row, 0 without one. */
	public int getLevel(int position) {
		return position >= 0 && position < mData.size() ? mData.get(position).optInt("level", 0) : 0;
	}

	private JSONArray boundArray(String path) {
		if (dataSource == null || path == null) {
			return null;
		}
		try {
			Object v = dataSource.getValue(path);
			return v instanceof JSONArray ? (JSONArray) v : null;
		} catch (Exception e) {
			return null;
		}
	}

	private void reload() {
		mData.clear();
		dataIndex.clear();
		binderList.clear();
		String field = bindInfo == null ? null : bindInfo.getBindField();
		String[] parts = field == null ? new String[0] : field.split(",");
		JSONArray rows = singleData != null ? singleData : (parts.length > 0 ? boundArray(parts[0].trim()) : null);
		if (rows == null) {
			return;
		}
		for (int r = 0; r < rows.length(); r++) {
			JSONObject row = rows.optJSONObject(r);
			if (row == null) {
				continue;
			}
			JSONArray inner = parts.length > 1 ? row.optJSONArray(parts[1].trim()) : null;
			if (inner == null) {
				add(row, r, -1);
			} else {
				for (int c = 0; c < inner.length(); c++) {
					JSONObject item = inner.optJSONObject(c);
					if (item != null) add(item, r, c);
				}
			}
		}
	}

	private void add(JSONObject row, int r, int c) {
		mData.add(new XJSON(row));
		HashMap<Integer, Integer> index = new HashMap<Integer, Integer>();
		index.put(0, r);
		if (c >= 0) index.put(1, c);
		dataIndex.add(index);
	}

	@Override
	public void dataBinding() {
		reload();
		notifyDataSetChanged();
	}

	/** Replaces the row at value's "index" (or adds a row) with value's fields. */
	public void editItemData(String value, Object unused) {
		try {
			JSONObject item = new JSONObject(value);
			int index = item.optInt("index", -1);
			if (index >= 0 && index < mData.size()) {
				mData.set(index, new XJSON(item));
			} else {
				mData.add(new XJSON(item));
			}
			isChanged = true;
		} catch (Exception e) {
			// not a JSON row: nothing to edit
		}
	}

	public void delItemData(int index) {
		if (index >= 0 && index < mData.size()) {
			mData.remove(index);
			if (index < dataIndex.size()) dataIndex.remove(index);
			isChanged = true;
		}
	}

	@Override
	public void dataCollect(String value) {
	}

	@Override
	public void dataCollect() {
	}

	@Override
	public boolean isAutoCollect() {
		return autoCollect;
	}

	@Override
	public void setAutoCollect(boolean autoCollect) {
		this.autoCollect = autoCollect;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The row view of a list position (header rows counted), as the list shows it now. */
	public View getViewByPosition(int position, android.widget.AbsListView list, View unused) {
		int first = list.getFirstVisiblePosition();
		int index = position - first;
		if (index >= 0 && index < list.getChildCount()) {
			return list.getChildAt(index);
		}
		int row = position - getHeadCount();
		return row >= 0 && row < getCount() ? getView(row, null, list) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SimpleBinderGroup group = new SimpleBinderGroup();
		group.setDataSource(mData.get(position));
		View row = control instanceof IUMListView ? ((IUMListView) control).getItemView(position, group, getLevel(position)) : null;
		if (row == null) {
			row = new View(parent.getContext());
		}
		group.setControl(row);
		group.bindingAll();
		if (position < binderList.size()) {
			binderList.set(position, group);
		} else {
			binderList.add(group);
		}
		return row;
	}
}
