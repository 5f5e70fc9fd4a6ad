/*
 * Adapts a list of UserData into suggestion rows that show a name and an email, and supplies a
 * Filter for autocomplete. setData keeps the full list in usersAll and shows a copy of it. On each
 * constraint the filter scans usersAll, and publishResults replaces the shown rows with the
 * matches.
 */
package com.galnovex.chaoke.base.esn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.data.UserData;

import java.util.ArrayList;
import java.util.List;

public class ContactSelectAdapter extends CommonAdapter<UserData> implements Filterable {

	/**
	 * Holds the full list from the last setData call; the filter always searches this list, never
	 * the rows currently shown.
	 */
	private List<UserData> usersAll;

	public ContactSelectAdapter(Context context) {
		super(context, R.layout.ckp_contact_suggestion_item);
	}

	@Override
	public void setData(List<UserData> datas) {
		// The shown rows are a copy, so publishing a result never clears or refills usersAll
		// while a filter run reads it.
		super.setData(datas == null ? null : new ArrayList<UserData>(datas));
		this.usersAll = datas;
	}

	@Override
	public void convert(ViewHolder view, UserData user, int position) {
		TextView name = (TextView) view.getView(R.id.name);
		name.setText(user.getName());
		TextView phone = (TextView) view.getView(R.id.email);
		phone.setText(user.getEmail());
	}

	private Filter nameFilter = new Filter() {
		@Override
		public String convertResultToString(Object resultValue) {
			// The text put into the field for a chosen suggestion is the user's name with one
			// leading space.
			return " " + ((UserData) resultValue).getName();
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = null;
			if (constraint != null) {
				ArrayList<UserData> suggestions = new ArrayList<UserData>();
				// A user matches when the name starts with the constraint ignoring case, or when a
				// non-empty email starts with it with case counted; for example "Li" matches the
				// name "lin" but not an email that begins "li".
				for (UserData user : usersAll) {
					if (user.getName().toLowerCase().startsWith(constraint.toString().toLowerCase())
							|| (!TextUtils.isEmpty(user.getEmail()) && user.getEmail().startsWith(constraint.toString()))) {
						suggestions.add(user);
					}
				}
				filterResults = new FilterResults();
				filterResults.values = suggestions;
				filterResults.count = suggestions.size();
			} else {
				filterResults = new FilterResults();
			}
			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence contraint, FilterResults results) {
			// With zero matches the rows already shown are left in place, so the list is only
			// replaced when at least one user matches.
			if (results != null && results.count > 0) {
				ArrayList<UserData> filterList = (ArrayList<UserData>) results.values;
				clear();
				addData(filterList);
			}
		}
	};

	@Override
	public Filter getFilter() {
		return nameFilter;
	}
}
