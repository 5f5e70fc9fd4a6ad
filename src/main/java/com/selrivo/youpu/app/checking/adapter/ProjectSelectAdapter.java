/*
 * Backs a selectable list of projects in which each row shows a project name and a check icon
 * whose visibility comes from a per-position flag. setProjects replaces the held list, writes a
 * false flag for each index and then notifies the view, so getView has a flag for each position it
 * draws. Rows are inflated once and reused through a holder kept in the view's tag.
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
import com.selrivo.youpu.app.checking.bean.PmpProject;

import java.util.ArrayList;
import java.util.List;

public class ProjectSelectAdapter extends BaseAdapter {

	private Context context;
	private List<PmpProject> projects;
	private LayoutInflater inflater;
	private SparseArray<Boolean> checkedStates;
	private PmpProject selectedProject;
	
	public ProjectSelectAdapter(Context context) {
        super();
        this.context = context;
        projects = new ArrayList<PmpProject>();
        inflater = LayoutInflater.from(context);
        checkedStates = new SparseArray<Boolean>();
    }
	
	public void setProjects(List<PmpProject> lists){
		projects.clear();
		projects.addAll(lists);
        // Flags are keyed by list index and must be written before notifyDataSetChanged triggers
        // getView reads; with three projects the keys 0, 1 and 2 map to false.
        initCheckedStates();
		notifyDataSetChanged();
	}
	
	private void initCheckedStates() {
        for (int i = 0; i < projects.size(); i++) {
            checkedStates.put(i, false);
        }
    }

	public List<PmpProject> getProjects() {
        return projects;
    }
	
    public PmpProject getSelectedProject() {
        return selectedProject;
    }
    
	@Override
	public int getCount() {
		return projects.size();
	}

	@Override
	public Object getItem(int position) {
		return projects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow a project across setProjects calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 vh;

		if (null == convertView) {
			convertView = inflater.inflate(R.layout.adapter_select_project_item,
					parent, false);
			vh = new ViewHolder2();

			vh.checkBox = (ImageView) convertView.findViewById(R.id.iv_checked);
			vh.nameView = (TextView) convertView.findViewById(R.id.tv_project);

			convertView.setTag(vh);
		}
		// Read from the tag on both paths, so a newly inflated row and a recycled one are filled
		// the same way.
		vh = (ViewHolder2) convertView.getTag();

		vh.nameView.setText(projects.get(position).getProjectName());
		// Visibility is set on both branches so a recycled row does not keep the icon state of the
		// position it showed before.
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
