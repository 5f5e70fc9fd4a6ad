/*
 * A list adapter that draws each JSON row as a card with one label/value line per column. Rows are
 * appended with addItem and their values read under the keys "0", "1" and so on. Each label comes
 * from getColumnTitle, which joins that column's entries across the title rows passed to setTitle
 * and caches the result. getView builds a fresh view tree on every call, with a separator between
 * lines and either a drawable or a plain colour as background.
 */
package com.galnovex.uap.um.control.table;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.uap.um.application.ApplicationContext;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.util.BitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardAdapter extends BaseAdapter {
	private ArrayList<JSONObject> mData = new ArrayList<JSONObject>();
	private JSONArray mTitle = new JSONArray();
	private Context ctx = null;
	private static final int bg = Color.parseColor("#EAEAEA");
	private static final int textColor = Color.parseColor("#3c3c3c");
	private static final int lineClr = Color.parseColor("#E2E2E2");
	/**
	 * Label lines per card; setColumnCount ignores values below 1.
	 */
	private int mColumnCount = 1;
	/**
	 * -1 means the drawable has not been looked up yet; after one lookup the id is kept, and a
	 * result of 0 means the plain colour is used.
	 */
	private int resid = -1;
	/**
	 * Cache from column index to joined title; setTitle clears it.
	 */
	private HashMap<Integer, String> titles = new HashMap<Integer, String>();

	public CardAdapter(Context ctx) {
		super();
		this.ctx = ctx;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return getJSONItem(position);
	}

	public JSONObject getJSONItem(int position) {
		// A position past the end gives null instead of throwing.
		return position < mData.size() ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject object = getJSONItem(position);
		LinearLayout root = new LinearLayout(this.ctx);
		// The density is used as a whole-number multiplier, so a density of 1.5 becomes 1 and the
		// padding is 20 by 10 pixels.
		int dp = (int) ApplicationContext.getDensity();
		root.setPadding(dp * 20, dp * 10, dp * 20, dp * 10);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout main = new LinearLayout(this.ctx);
		root.addView(main, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		main.setOrientation(LinearLayout.VERTICAL);

		if (resid < 0)
			resid = BitmapUtil.getImageResourceIDByImageFileName(ctx, "rdiv2");
		if (resid > 0)
			main.setBackgroundResource(resid);
		else
			main.setBackgroundColor(bg);

		int pad = 3 * dp;
		for (int i = 0; i < this.mColumnCount; i++) {
			TextView text = new TextView(this.ctx);
			text.setTextSize(18);
			text.setTextColor(textColor);

			text.setPadding(pad, pad, pad, pad);
			text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			text.setText(this.getColumnTitle(i) + "\t : "
					+ object.optString("" + i));

			// A 1-pixel separator goes above every line except the first.
			if (i != 0) {
				View v = new View(this.ctx);
				main.addView(v, LinearLayout.LayoutParams.MATCH_PARENT, 1);
				v.setBackgroundColor(lineClr);
			}

			main.addView(text, LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}

		return root;
	}

	/**
	 * Joins the non-empty titles of one column across all title rows with ".". For example, rows
	 * {"0":"Sales"}, {"0":"Sales"}, {"0":"Q1"} give "Sales.Q1", because the repeated "Sales" is
	 * skipped. The result is cached on first use.
	 */
	private String getColumnTitle(int column) {
		String res = "";
		if (!this.titles.containsKey(column)) {
			String last = "";
			int size = this.mTitle.length();
			for (int i = 0; i < size; i++) {
				JSONObject obj = this.mTitle.optJSONObject(i);
				if (obj == null)
					continue;
				String title = obj.optString("" + column);
				// Skipping empty titles and repeats of the previous one collapses a header that
				// spans several title rows into one part.
				if (Common.isEmpty(title) || title.equals(last))
					continue;
				if (Common.isEmpty(res) || res.equals(title)) {
					res = title;
					last = title;
				} else {
					res += "." + title;
					last = title;
				}
			}

			this.titles.put(column, res);
		} else {
			res = this.titles.get(column);
		}

		return res;
	}

	/**
	 * Clearing the cache makes the next getView rebuild the titles from the new rows.
	 */
	public void setTitle(JSONArray title) {
		this.mTitle = title;
		this.titles.clear();
	}

	public void setColumnCount(int count) {
		if (count >= 1)
			this.mColumnCount = count;
	}

	public void addItem(JSONObject data) {
		this.mData.add(data);
	}
}
