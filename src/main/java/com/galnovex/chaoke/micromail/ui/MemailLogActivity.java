/*
 * Shows a paged history of log entries for one email, fetched through MailLogApi and shown in a
 * pull-to-refresh list by the inner MemailLogAdapter. init reads the email id, wires the adapter
 * and loads the first page. Pulling down reloads from offset 0. Pulling up asks for the next page,
 * starting at the adapter's current row count. Each successful result either replaces the
 * adapter's list or is appended to it. The adapter also records, by row position, whether each
 * entry's text is expanded, and ViewHolder2 caches a row's child views under a keyed view tag.
 */
package com.galnovex.chaoke.micromail.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.selrivo.youpu.micromail.biz.api.MailLogApi;
import com.selrivo.youpu.micromail.biz.api.MResultCallback;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.task.avatar.LoadImageUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.RelativeDateFormat;
import com.galnovex.chaoke.base.esn.view.ExpandableTextView;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.MemailLog;
import com.galnovex.chaoke.micromail.MicromailResources;

import java.util.ArrayList;
import java.util.List;

public class MemailLogActivity extends MFragmentActivity2 implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private PullToRefreshListView refreshListView;
	private String emailId;
	private MemailLogAdapter adapter;
	 
	@Override
	protected void init(Bundle savedInstanceState) {
		
		setContentView(MicromailResources.MemailLayouts.activity_memail_log);
		
		refreshListView = (PullToRefreshListView) findViewById(MicromailResources.MemailViewIds.timeListV);
		adapter = new MemailLogAdapter();
		refreshListView.setAdapter(adapter);
		// BOTH turns on the pull-down and pull-up gestures, which reach onPullDownToRefresh and
		// onPullUpToRefresh through the OnRefreshListener2 set below.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setOnRefreshListener(this);
		// This has to be read before loadLogs(0), because every request sends emailId.
		emailId = getIntent().getStringExtra("email_id");
		
		loadLogs(0);
	}

	/**
	 * The index is the row offset sent to the server, and the page size is fixed at 20. On success
	 * the adapter's list is replaced when the index is 0, and extended otherwise.
	 */
	private void loadLogs(final int index) {
		// For example, with 40 rows already shown, a pull-up sends index 40 and asks for rows 40
		// to 59.
		MailLogApi.fetchLogs(qz_id, emailId, index, 20, new MResultCallback<List<MemailLog>>() {
			
			@Override
			public void onResponse(Jmodel optStatusData) {
				// Ends the pull gesture's refresh indicator and lets HttpResultUtil report the
				// response status according to its tip level.
				refreshListView.onRefreshComplete();
				HttpResultUtil.showErrorByTipLevel(MemailLogActivity.this, optStatusData);
			}
			
			@Override
			public void onSuccess(List<MemailLog> result) {
				if (index == 0) {
					adapter.setLogs(result);
				} else {
					// The current rows are copied and then extended, so setLogs receives a new
					// list and the list being displayed is not changed in place.
					List<MemailLog> merged = new ArrayList<MemailLog>(adapter.logs);
					merged.addAll(result);
					adapter.setLogs(merged);
				}
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadLogs(0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The row count is the next offset: after two full pages (40 rows) the request starts at
		// 40.
		loadLogs(adapter.getCount());
	}
	
	public class MemailLogAdapter extends BaseAdapter {

		/**
		 * The list starts empty, so getCount is 0 until the first response arrives.
		 */
		private List<MemailLog> logs = new ArrayList<MemailLog>();
		
		/**
		 * Flags are keyed by list position, not by entry, and setLogs does not clear them.
		 */
		private SparseBooleanArray expandedStates = new SparseBooleanArray();
		
		/**
		 * The adapter keeps the given list reference and redraws.
		 */
		public void setLogs(List<MemailLog> logs) {
			this.logs = logs;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return logs.size();
		}

		@Override
		public Object getItem(int position) {
			return logs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) { 
			ViewHolder2 holder = null;
			// A new row gets a holder. A recycled row reuses the holder stored in its tag, so
			// findViewById runs once per row view.
			if (convertView == null) {
				holder = new ViewHolder2();
				convertView = LayoutInflater.from(context).inflate(MicromailResources.MemailLayouts.ckp_item_memail_log, parent, false);
				holder.dateText = (TextView) convertView.findViewById(MicromailResources.MemailViewIds.date);
				holder.nameText = (TextView) convertView.findViewById(MicromailResources.MemailViewIds.name);
				holder.contentText = (ExpandableTextView) convertView.findViewById(MicromailResources.MemailViewIds.title);
				holder.avatarImage = (ImageView) convertView.findViewById(MicromailResources.MemailViewIds.avatar);
				holder.timeLineBottom = convertView.findViewById(MicromailResources.MemailViewIds.time_line_bottom);
				// The holder is stored under a resource-id key and must be read back with the same
				// key, as on the next branch.
				convertView.setTag(MicromailResources.MemailViewIds.tag, holder);
			} else {
				holder = (ViewHolder2) convertView.getTag(MicromailResources.MemailViewIds.tag);
			}
			MemailLog log = logs.get(position);
			
			if(!TextUtils.isEmpty(log.getAvatar())) {
				// Cancels any image load still bound to this recycled ImageView before a new
				// avatar is requested for it.
				ImageLoader.getInstance().cancelDisplayTask(holder.avatarImage);
				ImageLoaderUtil.getSimpleDisplayImageOptions(MicromailResources.MemailDrawables.avatar_default);
				ImageLoader.getInstance().cancelDisplayTask(holder.avatarImage);
				com.nostra13.universalimageloader.utils.ImageSizeUtils.defineTargetSizeForView(
						new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(holder.avatarImage),
						new ImageSize(100, 100));
				// The request passes both the user name and the avatar value.
				LoadImageUtils.getInstance().loadAvatar(log.getUser_name(), log.getAvatar(),holder.avatarImage);
			} else {
				// A recycled row would otherwise keep the previous entry's avatar.
				ImageLoader.getInstance().cancelDisplayTask(holder.avatarImage);
				holder.avatarImage.setImageDrawable(null);
			}
			
			// The time string is parsed with Long.valueOf, so a non-numeric value throws
			// NumberFormatException here.
			holder.dateText.setText(RelativeDateFormat.format(Long.valueOf(log.getTime())));
			holder.nameText.setText(log.getUser_name());
			holder.contentText.setText(log.getContent(), TextView.BufferType.NORMAL);
			// SparseBooleanArray returns false for a position that was never toggled, so such rows
			// show collapsed.
			holder.contentText.setExpanded(expandedStates.get(position));
			
			holder.contentText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			// A new listener is set on every bind so that it captures the row's current position;
			// a listener from a recycled row would write to the old position.
			holder.contentText.setOnToggleListener(new ExpandableTextView.OnToggleListener() {
				
				@Override
				public void onExpand(ExpandableTextView view) {
					expandedStates.put(position, true);
				}
				
				@Override
				public void onCollapse(ExpandableTextView view) {
					expandedStates.put(position, false);
				}
				
				@Override
				public void onClickCollapse(ExpandableTextView view) {
					expandedStates.put(position, false);
				}
			});
			
			if (position == logs.size() - 1) { // 最后一条数据的time line 不显示
				holder.timeLineBottom.setVisibility(View.GONE);
			} else {
				// Both branches are needed, because a recycled row that was last may still be
				// GONE.
				holder.timeLineBottom.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		
	}

	private static class ViewHolder2 {
		TextView dateText;
		TextView nameText;
		ExpandableTextView contentText;
		ImageView avatarImage;
		View timeLineBottom;
	}

}
