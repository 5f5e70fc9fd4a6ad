/*
 * Lets the user pick either a schedule category or a repeat rule from a fixed list, then returns
 * the choice to the caller as the activity result. The operate_type extra chooses the list:
 * TYPE_REPEAT gives REPEAT_NAMES, anything else gives TYPE_NAMES. The position extra marks the
 * preselected row. In category mode, rows 2 and 3 are shown swapped. Both the adapter and
 * onItemClick apply the same swap, so the returned name, color and index match what the user saw.
 */
package com.selrivo.youpu.app.schedule2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;

import java.util.Arrays;
import java.util.List;

public class ScheduleTypeActivity extends MFragmentActivity2 implements AdapterView.OnItemClickListener
{
	public static final String[] TYPE_NAMES = { "工作", "娱乐", "学习", "运动", "纪念日", "其他" };

	public static final String[] REPEAT_NAMES = { "不重复", "每天重复", "每周重复", "每月重复", "每年重复" };

	protected static int TYPE_CREATE = 0;

	protected static int TYPE_REPEAT = 1;

	protected static String EXTRA_OPERATE_TYPE = "operate_type";

	protected static String EXTRA_POSITION = "position";

	private ListView listView;

	private List<String> items;

	private ScheduleTypeAdapter adapter;

	/**
	 * Row drawn as selected. It is read from the position extra and set again on each click.
	 */
	private int selectedIndex = 0;

	private int operateType;

	AntiFastClickListener navClickListener = new AntiFastClickListener()
	{

		@Override
		protected void onValidClick(View v)
		{
			switch (v.getId())
			{
				case R.id.nav_left_bt:
				{
					onBackPressed();
					break;
				}
				default:
					break;
			}
		}
	};


	@Override
	protected void init(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_schedule_type);
		// Without extras, the screen opens in category mode with row 0 selected.
		operateType = this.getIntent().getIntExtra(EXTRA_OPERATE_TYPE, TYPE_CREATE);
		selectedIndex = this.getIntent().getIntExtra(EXTRA_POSITION, 0);
		listView = (ListView) findViewById(R.id.schedule_listView);
		TextView myScheduleView = (TextView) findViewById(R.id.tv_my_schedule);
		NavBar navView = (NavBar) findViewById(R.id.nav_bar);
		navView.setOnClickListener(navClickListener);
		if (operateType == TYPE_REPEAT)
		{
			this.items = Arrays.asList(REPEAT_NAMES);
			navView.setTitle(R.string.choose_new_schedule_repeat);
			myScheduleView.setText(R.string.new_my_schedule);
		}
		else
		{
			this.items = Arrays.asList(TYPE_NAMES);
		}

		adapter = new ScheduleTypeAdapter(this, items, R.layout.item_schedule_type);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		selectedIndex = position;
		adapter.notifyDataSetChanged();
		Intent intent = new Intent();
		String type = items.get(position);
		if (operateType == TYPE_CREATE)
		{
			// In category mode, the returned position is the shown name's index in TYPE_NAMES plus
			// one. Row 2 shows TYPE_NAMES[3] and returns 4, row 3 shows TYPE_NAMES[2] and returns
			// 3, row 0 returns 1 and row 5 returns 6.
			if (position == 2)
			{
				intent.putExtra(EXTRA_POSITION, position + 2);
				type = items.get(position + 1);
			}
			else if (position == 3)
			{
				intent.putExtra(EXTRA_POSITION, position);
				type = items.get(position - 1);
			}
			else
			{
				intent.putExtra(EXTRA_POSITION, position + 1);
			}
			// The value is a color resource id, sent only in category mode.
			intent.putExtra("schedule_color", getColorByType(type));
		}
		else
		{
			// In repeat mode, the raw 0-based row is returned, so the first rule gives 0.
			intent.putExtra(EXTRA_POSITION, position);
		}
		intent.putExtra("schedule_type", type);
		setResult(RESULT_OK, intent);
		finish();
	}


	private class ScheduleTypeAdapter extends CommonAdapter
	{

		public ScheduleTypeAdapter(Context context, List<String> items, int resource)
		{
			super(context, items, resource);
		}

		@Override
		public void convert(ViewHolder holder, Object item, int position)
		{
			bindItem(holder, (String) item, position);
		}

		public void bindItem(ViewHolder holder, String type, int position)
		{
			ImageView selectIcon = (ImageView) holder.getView(R.id.iv_select);
			ImageView typeIcon = (ImageView) holder.getView(R.id.iv_type);
			if (operateType == TYPE_CREATE)
			{
				// This is the same swap as in onItemClick: row 2 shows the name at index 3 and row
				// 3 the name at index 2, so each label and tint match the click result.
				if (position == 2)
				{
					type = items.get(position + 1);
				}
				else if (position == 3)
				{
					type = items.get(position - 1);
				}
				int typeColor = getColorByType(type);
				ImageView itemImage = (ImageView) holder.getView(R.id.iv_type);
				itemImage.setColorFilter(Util.getMColor(getResources(), typeColor));
			}
			else
			{
				// Repeat rules have no color, so the tinted type icon is hidden.
				typeIcon.setVisibility(View.GONE);
			}
			
			holder.setText(R.id.tv_content, type);
			if (selectedIndex == position)
			{
				selectIcon.setSelected(true);
			}
			else
			{
				selectIcon.setSelected(false);
			}
		}

	}
	
	/**
	 * Maps a name from TYPE_NAMES to a color resource id. Unknown names fall back to
	 * schedule_work, and a null name makes the string switch throw NullPointerException.
	 */
	public static int getColorByType(String type){
		int typeColor = R.color.schedule_work;
		switch (type) {
		case "工作":
			typeColor = R.color.schedule_work;
			break;
		case "运动":
			typeColor = R.color.schedule_sport;
			break;
		case "娱乐":
			typeColor = R.color.schedule_amusement;
			break;
		case "纪念日":
			typeColor = R.color.schedule_monument;
			break;
		case "学习":
			typeColor = R.color.schedule_study;
			break;
		case "其他":
			typeColor = R.color.app_color_new_schedule;
			break;
		default:
			break;
		}
		return typeColor;
	}
}
