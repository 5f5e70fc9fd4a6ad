/*
 * Backs a selectable list of sections, showing each section name beside a check icon driven by a
 * flag stored per position. setSections swaps in the new list, sets a false flag for every index
 * and then notifies the view, so getView can read a flag for each row it is asked for. Rows reuse
 * the project selection item layout and keep their child views in a tag-held holder.
 */
package com.selrivo.youpu.app.checking.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking.bean.PmpSection;

import java.util.ArrayList;
import java.util.List;

public class SectionSelectAdapter extends BaseAdapter {

	private Context context;
	private List<PmpSection> sections;
	private LayoutInflater inflater;
	private SparseArray<Boolean> checkedStates;
	private PmpSection selectedSection;
	
	public SectionSelectAdapter(Context context) {
        super();
        this.context = context;
        sections = new ArrayList<PmpSection>();
        inflater = LayoutInflater.from(context);
        checkedStates = new SparseArray<Boolean>();
    }
	
	public void setSections(List<PmpSection> lists){
		sections.clear();
		sections.addAll(lists);
        // Runs before the notify so getView never reads an index that was not written; two
        // sections give keys 0 and 1, both false.
        initCheckedStates();
		notifyDataSetChanged();
	}
	
	private void initCheckedStates() {
        for (int i = 0; i < sections.size(); i++) {
            checkedStates.put(i, false);
        }
    }

	public List<PmpSection> getSections() {
        return sections;
    }
	
    public PmpSection getSelectedSection() {
        return selectedSection;
    }
    
	@Override
	public int getCount() {
		return sections.size();
	}

	@Override
	public Object getItem(int position) {
		return sections.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id refers to a slot in the current list rather than to a
		// section.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 vh;

		if (null == convertView) {
			// Shares the project item layout, so the name goes into its project text view.
			convertView = inflater.inflate(R.layout.adapter_select_project_item,
					parent, false);
			vh = new ViewHolder2();

			vh.checkBox = (ImageView) convertView.findViewById(R.id.iv_checked);
			vh.nameView = (TextView) convertView.findViewById(R.id.tv_project);

			convertView.setTag(vh);
		}
		vh = (ViewHolder2) convertView.getTag();

		vh.nameView.setText(sections.get(position).getSectionName());
		// Both branches set visibility, because a reused view would otherwise carry the icon state
		// of its previous row.
		if (checkedStates.get(position)) {
			vh.checkBox.setVisibility(View.VISIBLE);
		}else {
			vh.checkBox.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHolder2 {
		private ImageView checkBox;
		private TextView nameView;
	}
}
