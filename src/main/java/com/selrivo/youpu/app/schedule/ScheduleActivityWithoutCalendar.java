/*
 * Shows one member's schedules in a pull-to-refresh list, either as the unread list (calendarFlag
 * 0) or as the list for today, and lets the user search, create schedules, mark entries read and
 * switch between members who share their schedule. init reads the intent extras and then either
 * fetches the shared-member list first or goes straight to initViews and loadSchedules.
 * loadSchedules picks loadUnreadList or loadListByDay, and their asynchronous replies arrive in
 * onPostExecute, which fills the adapter. memberId, selectedIndex and pageIndex are shared state:
 * header taps change the first two, pull gestures move pageIndex, and the replies read all three
 * back.
 */
package com.selrivo.youpu.app.schedule;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.app.adapter.ScheduleAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.UrlConsts;
import com.galnovex.chaoke.base.esn.db.MailDb;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.http.IHttpCallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.avatar.LoadImageUtils;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.ScheduleData;
import com.galnovex.chaoke.base.esn.vo.ScheduleDataWithCount;
import com.galnovex.chaoke.base.esn.vo.ScheduleSharedData;
import com.galnovex.netlibrary.HttpException;
import com.galnovex.netlibrary.HttpParam;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日程列表页面（不带日历视图）
 */
public class ScheduleActivityWithoutCalendar extends MFragmentActivity2 implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private PullToRefreshListView listView;
	
	private ScheduleAdapter adapter;
	private TextView todayText,shareText,emptyText,readedButton;
	private ImageView shareIcon;
	private LinearLayout searchLayout,sharedContainer;
	private EditText searchInput;
	private Button cancelSearchButton;
	/**
	 * calendarFlag 0 selects unread-list mode and any other value selects by-day mode. pageIndex
	 * counts from 1 and is reset to 1 before each fresh load. selectedIndex indexes both
	 * sharedList and the header's child views, and is -1 when the intent gives no position.
	 */
	private int calendarFlag,selectedIndex,year,month,dayOfMonth,pageIndex=1;
	/**
	 * -1 means no member was passed, and init then replaces it with the current user's id. From
	 * then on, memberId equal to the user's id means the page shows the user's own schedules.
	 */
	private int memberId = -1;
	private List<ScheduleData> scheduleList;
	private boolean isMySchedule;

	private ArrayList<ScheduleSharedData> sharedList;
	private HorizontalScrollView sharedScroll;
	
	private NavBar navBar ;
	/**
	 * Holds the rows that selection and marking read work on. After a non-empty or later-page
	 * reply it is reassigned to adapter.getData(), so the checkbox callback and the read button
	 * act on the same objects the adapter draws.
	 */
	private List<ScheduleData> displayedList = new ArrayList<ScheduleData>();
	
	/**
	 * listType is the display mode used for another member's list. sharedListType is set for each
	 * request (0 for the user's own unread list) and is handed to the adapter when that request's
	 * reply arrives.
	 */
	private int listType = 1, sharedListType;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_schedule_with_out_calendar);
		// Saves the background position as "0" only when no position and no sd_card_path are
		// stored yet; otherwise both stored values are left as they are.
		if ("-1".equals(SharedPreferencesUtil.getString(this,
				"schedule_bg_pos", "-1"))) {
			if ("".equals(SharedPreferencesUtil.getString(this, "sd_card_path", ""))) {
				SharedPreferencesUtil.saveString(this, "schedule_bg_pos", "0");
			}
		}
		memberId = getIntent().getIntExtra("other_member_id", -1);
		String from=getIntent().getStringExtra("type_from");
		selectedIndex = getIntent().getIntExtra("click_position", -1);
		sharedList = getIntent().getParcelableArrayListExtra("share_me_list");
		calendarFlag = getIntent().getIntExtra("flag_calendarcard", 1);
		isMySchedule = getIntent().getBooleanExtra("extra_my_schedule", false);
		// With no other_member_id extra, the page shows the current user's own schedules.
		if (memberId == -1) {
			memberId = UserInfoManager.getInstance().getMuserId();
		}
		// On the notice path, the shared-member list is fetched first, and the views are built
		// only in its reply once memberId is found there. Because of this, no view is touched here
		// on that path.
		if("from_notice".equals(from)){
			loadSharedList();
		} else {
			initViews();
			loadSchedules();
		}
	}

	/**
	 * Asks for the current user's shared list with type 1, whatever memberId holds. The reply is
	 * handled in the INVOKE_SCHEDULE_GET_SHARED_LIST branch of onPostExecute.
	 */
	public void loadSharedList(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("member_id", "" + UserInfoManager.getInstance().getMuserId());
		map.put("type", "1");
		MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.SCHEDULE,
				ESNConstants.RequestInterface.INVOKE_SCHEDULE_GET_SHARED_LIST, map,this);
	}

	/**
	 * Builds the horizontal row of shared members only once; later calls find it filled and just
	 * highlight the entry at selectedIndex. Each entry is a vertical LinearLayout with the avatar
	 * as child 0 and the name as child 1, which is the layout setSharedItemChecked depends on.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setupSharedHeader() {
		sharedContainer = (LinearLayout)findViewById(R.id.h_list_view);
		sharedScroll = (HorizontalScrollView)findViewById(R.id.h_scroll_view);
		// On reuse, this restores full opacity and black text on the newly chosen entry. The
		// previous entry was already dimmed by its click handler before selectedIndex changed.
		if (sharedContainer.getChildCount() != 0) {
			setSharedItemChecked(false);
		} else {
			if (sharedList!=null && sharedList.size() != 0) {
				for (int i = 0; i < sharedList.size(); i++) {
					LinearLayout ll = new LinearLayout(getApplicationContext());
					ll.setTag(i);
					// The order matters. The old entry is dimmed while selectedIndex still points
					// at it. Then selectedIndex and memberId move to the tapped entry, and
					// loadSchedules calls back into setupSharedHeader, which highlights the new
					// one.
					ll.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							setSharedItemChecked(true);
							selectedIndex = (Integer) v.getTag();
							memberId = sharedList.get(selectedIndex).getOther_member_id();
							loadSchedules();
						}
					});
					// Each entry is a third of the window wide, so three fit on screen at once.
					ll.setLayoutParams(new LinearLayout.LayoutParams(Util.getWindowWidth(this) / 3, LinearLayout.LayoutParams.WRAP_CONTENT));
					int padding = (int) this.getResources().getDimension(R.dimen.padding_less);
					ll.setPadding(0, padding, 0, padding);
					ll.setOrientation(LinearLayout.VERTICAL);
					ll.setGravity(Gravity.CENTER);
					ImageView mIV = new ImageView(this);
					int imgWidth = (int) this.getResources().getDimension(R.dimen.avatar_width);
					mIV.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgWidth));
					String avatarUrl = sharedList.get(i).getAvatar();
					LoadImageUtils.getInstance().loadAvatar(sharedList.get(i).getName(),
							avatarUrl, mIV);
					ll.addView(mIV);
					
					TextView mTV = new TextView(this);
					// Only the entry at selectedIndex gets alpha 255 and black text; every other
					// entry is drawn at alpha 128 with the unclicked colour.
					if (i != selectedIndex) {
						mTV.setTextColor(Util.getMColor(this.getResources(), R.color.unclick_text_color));
						Util.setMAlpha(mIV, 128);
					} else {
						mTV.setTextColor(Util.getMColor(this.getResources(), R.color.color_black));
						Util.setMAlpha(mIV, 255);
					}
					LinearLayout.LayoutParams lpmTV = new LinearLayout.LayoutParams(Util.dip2px(this, 60.0F),
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lpmTV.gravity = Gravity.CENTER;
					mTV.setLayoutParams(lpmTV);
					mTV.setGravity(Gravity.CENTER);
					mTV.setSingleLine(true);
					mTV.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
					mTV.setText(sharedList.get(i).getName());
					ll.addView(mTV);
					sharedContainer.addView(ll);
				}
			}
			// After layout, scrolls so the selected entry sits in the middle slot. Example: with a
			// 1080 px window each entry is 360 px wide, and selectedIndex 3 gives
			// scrollTo((3-1)*1080/3) = 720, putting entry 2 at the left edge and entry 3 in the
			// centre. Indices 0 and 1 are visible without scrolling, hence the > 1 check.
			sharedScroll.getViewTreeObserver()
					.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							if (selectedIndex > 1 && selectedIndex < sharedList.size()) {
								sharedScroll.scrollTo((selectedIndex - 1) * Util.getWindowWidth(ScheduleActivityWithoutCalendar.this) / 3, 0);
							}
						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 256 is the search screen opened by openSearch; its return hides the search
		// bar, brings back the nav bar and clears the query. Every other result (detail 0, create
		// 1, settings 16) reloads the unread list from page 1, but only in unread mode.
		switch (requestCode) {
		case 256:
			searchLayout.setVisibility(View.GONE);
			navBar.setVisibility(View.VISIBLE);
			searchInput.setText("");
			break;
		default:
			if (calendarFlag == 0) {
				pageIndex = 1;
				loadUnreadList();
			}
			break;
		}
	}

	/**
	 * true dims the entry at selectedIndex (alpha 128, unclicked colour), and false shows it at
	 * full opacity in black. It relies on setupSharedHeader having built that entry with the
	 * avatar first and the name second.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setSharedItemChecked(boolean flag) {
		if (flag) {
			Util.setMAlpha((ImageView) ((LinearLayout) sharedContainer.getChildAt(selectedIndex)).getChildAt(0), 128);
			((TextView) (((LinearLayout) sharedContainer.getChildAt(selectedIndex)).getChildAt(1))).setTextColor(Util.getMColor(
					this.getResources(), R.color.unclick_text_color));
		} else {
			Util.setMAlpha((ImageView) ((LinearLayout) sharedContainer.getChildAt(selectedIndex)).getChildAt(0), 255);
			((TextView) (((LinearLayout) sharedContainer.getChildAt(selectedIndex)).getChildAt(1))).setTextColor(Util.getMColor(
					this.getResources(), R.color.color_black));
		}

	}

	/**
	 * Wires every view and creates the adapter. On the notice path this runs only inside the
	 * shared-list reply, so the view fields stay null until then.
	 */
	private void initViews() {
		navBar = (NavBar)findViewById(R.id.nav_bar);
		navBar.setBackgroundColor(Util.getMColor(getResources(),R.color.app_color_schedule));
		navBar.setAllTextColor(getResources().getColor(R.color.color_white));

		navBar.setTitleColor(R.color.color_white);
		navBar.setTitle("未读");
		navBar.hideRightBt();
		navBar.setLeftDrawable(R.drawable.nav_back);
		navBar.setRightDrawable2(R.drawable.add_white);
		navBar.setLeftDrawable(R.drawable.nav_back_white);
		navBar.setRightDrawable(-1);
		navBar.setOnClickListener(clickListener);

		View calendarCardView = findViewById(R.id.ll_calendar_with_title);
		// The calendar card is made visible only when calendarFlag is 1; otherwise it keeps the
		// visibility set in the layout.
		if (1 == calendarFlag) {
			calendarCardView.setVisibility(View.VISIBLE);
		}
		View wallpaper = findViewById(R.id.ll_wallpaper);
		LinearLayout mLL = (LinearLayout) findViewById(R.id.ll_schedule_share);
		LinearLayout llToday = (LinearLayout) findViewById(R.id.ll_today);
		todayText = (TextView) findViewById(R.id.tv_today);
		shareIcon = (ImageView)findViewById(R.id.iv_share);
		shareText = (TextView)findViewById(R.id.tv_share);
		emptyText = (TextView) findViewById(R.id.empty);
		listView = (PullToRefreshListView) findViewById(R.id.xListView);
		searchLayout = (LinearLayout) findViewById(R.id.ll_search);
		searchInput = (EditText) findViewById(R.id.et_search);
		cancelSearchButton = (Button) findViewById(R.id.btn_cancel_search);
		readedButton = (TextView) findViewById(R.id.readed);

		cancelSearchButton.setOnClickListener(clickListener);
		readedButton.setOnClickListener(clickListener);

		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button shows only while the box holds text.
				if (TextUtils.isEmpty(searchInput.getText().toString())) {
					cancelSearchButton.setVisibility(View.GONE);
				} else {
					cancelSearchButton.setVisibility(View.VISIBLE);
				}
			}
		});

		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A search starts on the keyboard's search action or on Enter. With an empty box,
				// only the keyboard is closed.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH)
						|| (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) return true; // one press, one search
					Util.hideInputMethod(ScheduleActivityWithoutCalendar.this);
					if (!TextUtils.isEmpty(v.getText().toString())) {
						openSearch();
					}
					return true;
				}
				return false;
			}
		});

		wallpaper.setOnClickListener(clickListener);
		mLL.setOnClickListener(clickListener);
		llToday.setOnClickListener(clickListener);
		
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setEmptyView(emptyText);
		adapter = new ScheduleAdapter(ScheduleActivityWithoutCalendar.this, R.layout.schedule_list_item);
		// id is used as an index into displayedList, so the adapter's row positions must follow
		// the order of displayedList.
		adapter.setOnCheckedListener(new ScheduleAdapter.OnCheckedListener() {
			@Override
			public void onChecked(int id, boolean isChecked) {
				displayedList.get(id).setChecked(isChecked);
				adapter.notifyDataSetChanged();
			}
		});
		listView.setAdapter(adapter);
	}

	/**
	 * 更新发送日程按钮
	 */
	private void updateShareButton(){
		// The share button appears only when the page shows the user's own schedules and
		// extra_my_schedule was not set; otherwise the my-schedule button is shown. Both are on
		// the view that openToday handles.
		if(memberId == UserInfoManager.getInstance().getMuserId() && !isMySchedule){
			Util.setMBackground(shareIcon,getResources(),R.drawable.schedule_share);
			shareText.setText(getResources().getText(R.string.schedule_share));
		} else{
			Util.setMBackground(shareIcon,getResources(),R.drawable.my_schedule);
			shareText.setText(getResources().getText(R.string.my_schedule));
		}
	}

	/**
	 * One handler serves the nav bar and several views, told apart by view id. Clicks arrive
	 * through onValidClick.
	 */
	private AntiFastClickListener clickListener = new AntiFastClickListener() {

		@Override
		public void onValidClick(View v) {
			switch (v.getId()) {
				case R.id.nav_right_bt2:
					// 新建
					openCreateSchedule();
					break;
				case R.id.ll_today:
					openToday();
					break;
				case R.id.ll_schedule_share:
					openToday();
					break;
				case R.id.ll_wallpaper:
					openWallpaperSettings();
					break;
				case R.id.btn_cancel_search:
					searchInput.setText("");
					break;
				case R.id.readed:
					// Collects the ids of checked rows. Example: rows 12 and 40 checked give
					// "12,40,", and the trailing comma is cut to "12,40" before the request. With
					// nothing checked the buffer stays empty and no request is sent.
					StringBuffer sbf = new StringBuffer();
					for(int i = 0;i< displayedList.size();i++){
						if(displayedList.get(i).isChecked()){
							sbf.append(displayedList.get(i).getId());
							sbf.append(",");
						}
					}
					if(sbf.length() > 1) {
						sbf.replace(sbf.length() - 1, sbf.length(), "");
						markAsRead(sbf.toString());
					}
					break;
				case R.id.nav_left_bt:
					onBackPressed();
					break;
				case R.id.nav_left_tv:
					// The select-all state lives only in the left button's text. When it reads
					// select-none, every row is unchecked and the text flips to select-all, and
					// the reverse.
					if(getString(R.string.select_null).equals(navBar.getLeftTv().getText())){
						for(int i = 0;i< displayedList.size();i++){
							displayedList.get(i).setChecked(false);
						}
						navBar.setLeftMode(NavBar.LeftMode.TEXT);
						navBar.setLeftText(getString(R.string.select_all));
					}else {
						for(int i = 0;i< displayedList.size();i++){
							displayedList.get(i).setChecked(true);
						}
						navBar.setLeftMode(NavBar.LeftMode.TEXT);
						navBar.setLeftText(getString(R.string.select_null));
					}
					adapter.notifyDataSetChanged();
					break;
				case R.id.nav_right_tv:
					// Edit mode is likewise read from the right button's text. Entering it shows
					// the checkboxes, the select-all text and the read button; leaving it restores
					// the back button and hides them.
					if(getString(R.string.edit).equals(navBar.getRightText())){
						navBar.setRightText(getString(R.string.bind_phone_finish));
						navBar.setLeftMode(NavBar.LeftMode.TEXT);
						navBar.setLeftText(getString(R.string.select_all));
						readedButton.setVisibility(View.VISIBLE);
						adapter.setShowCheckBox(true);
					}else {
						navBar.setRightText(getString(R.string.edit));
						navBar.setLeftMode(NavBar.LeftMode.BUTTON);
						navBar.setLeftDrawable(R.drawable.nav_back);
						readedButton.setVisibility(View.GONE);
						adapter.setShowCheckBox(false);
					}
					break;
			case R.id.nav_right_bt:
				// The search bar takes the nav bar's place. The 256 branch of onActivityResult
				// swaps them back.
				searchLayout.setVisibility(View.VISIBLE);
				navBar.setVisibility(View.GONE);
				searchInput.requestFocus();
				Util.openInputMethod(searchInput);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter index is position minus one because the pull-to-refresh list puts a header
		// row before the data. A private entry (is_public "0") started by someone else cannot be
		// opened unless extra_my_schedule was set.
		ScheduleData data = (ScheduleData) adapter.getData().get(position - 1);
		if ("0".equals(data.getIs_public())
				&& data.getInitiator_id() != UserInfoManager.getInstance().getMuserId() && !isMySchedule) {
			ToastUtil.showToast(this, getString(R.string.cannot_see_this_schedule));
		} else {
			openDetail(data);
		}
	}

	private void openDetail(ScheduleData scheduleData) {
		Intent intent = new Intent(this, ScheduleDetailActivity.class);
		intent.putExtra("schedule_id", scheduleData.getId());
		intent.putExtra("curr_member_id", memberId);
		// Request code 0 falls into the default branch of onActivityResult, which reloads the
		// unread list in unread mode.
		startActivityForResult(intent, 0);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull down restarts from page 1 so the reply replaces the rows, while pull up asks for
		// the next page so the reply is appended.
		pageIndex = 1;
		if(calendarFlag == 0) {
			loadUnreadList();
		}else{
			loadListByDay();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageIndex += 1;
		if(calendarFlag == 0) {
			loadUnreadList();
		}else{
			loadListByDay();
		}
	}

	/**
	 * Resets to page 1 and today's date, refreshes the share button and, when viewing another
	 * member, the shared header. In by-day mode it starts the network request and at once fills
	 * the list from the local table, so rows show before the reply arrives and replaces them.
	 */
	private void loadSchedules() {
		pageIndex = 1;
		updateShareButton();
		year = DateUtil.getYear();
		month = DateUtil.getMonth();
		dayOfMonth = DateUtil.getCurrentMonthDay();
		todayText.setText(String.valueOf(DateUtil.getCurrentMonthDay()));
		if(memberId != UserInfoManager.getInstance().getMuserId()){
			setupSharedHeader();
		}
		if(calendarFlag == 0){
			loadUnreadList();
		}else {
			loadListByDay();
			// startTime and endTime are DateUtil's stamps for today and the next day, cut from
			// milliseconds to seconds. A row matches if it starts at or before startTime and ends
			// at or after it, or if it starts inside [startTime, endTime). Example with startTime
			// 1000 and endTime 87400: 500–1500 matches the first case, 5000–6000 matches the
			// second, and a start at 90000 matches neither.
			long startTime = DateUtil.getDateStamp(year, month, dayOfMonth) / 1000;
			long endTime = DateUtil.getDateStamp(year, month, dayOfMonth + 1) / 1000;
			String querySql = "select * from scheduledata where member_id = " + memberId + " and ((start_time <= " + startTime
					+ " and end_time >= " + startTime + " ) or ( start_time >= " + startTime + " and start_time < " + endTime + " ))  order by start_time asc";
			scheduleList = MailDb.getInstance().queryObjcet(ScheduleData.class, querySql);
			displayedList.clear();
			// Private rows are kept only when the current user started them; all public rows are
			// kept. The table holds rows saved by earlier by-day replies.
			for(int i=0;i<scheduleList.size();i++){
				ScheduleData data = scheduleList.get(i);
				if ("0".equals(data.getIs_public())) {
					if (data.getInitiator_id() == UserInfoManager.getInstance().getMuserId()) {
						displayedList.add(data);
					}
				} else {
					displayedList.add(data);
				}
			}
			adapter.setData(displayedList);
		}
	}

	/**
	 * The user's own unread list pages by page number at 20 rows a page. Another member's list
	 * uses the shared endpoint with key paging. sharedListType records which display mode the
	 * reply will apply.
	 */
	private void loadUnreadList(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("member_id", "" + memberId);
		map.put("count", "20");
		if(memberId == UserInfoManager.getInstance().getMuserId()){
			sharedListType = 0;
			map.put("page",""+ pageIndex);
			MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.SCHEDULE,
					ESNConstants.RequestInterface.INVOKE_SCHEDULE_GET_UNREAD_LIST, map,this);
		}else {
			sharedListType = listType;
			if (pageIndex != 1 && !displayedList.isEmpty()) {
				// Shared lists page by the key of the last shown row, not by page number. When no
				// row is shown yet, no key is sent.
				map.put("key", displayedList.get(displayedList.size()-1).getKey());
			}
			MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.SCHEDULE,
					ESNConstants.RequestInterface.INVOKE_SCHEDULE_GET_SHARED_UNREAD_LIST, map,this);
		}

		// Posting defers ending the refresh indicator until after the current callback returns.
		// The reply ends it again when it arrives.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				listView.onRefreshComplete();
			}
		});
	}

    /**
     * Sends today's stamp converted by javaTimeToPhpTime, and pages by page number at 20 rows a
     * page.
     */
    private void loadListByDay() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("member_id", "" + memberId);
        map.put("date", DateUtil.javaTimeToPhpTime(DateUtil.getDateStamp(year, month, dayOfMonth)));
        map.put("page", ""+pageIndex);
        map.put("count", "20");
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.SCHEDULE,
        		ESNConstants.RequestInterface.INVOKE_SCHEDULE_GET_LIST_BY_DAY_NEW, map,this);
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        });
    }

	@Override
	public void onPreExecute(MAsyncTask.TaskMessage messager, ESNConstants.RequestInterface requestactegory) {
		
	}

	/**
	 * Handles the replies to the MAsyncTask requests started here. A reply of exactly "API METHOD
	 * ERROR" is dropped without a message, and any exception while parsing or updating the list
	 * shows the interface-error toast.
	 */
	@Override
	public void onPostExecute(MAsyncTask.TaskMessage messager, ESNConstants.RequestInterface requestactegory, String resultString) {
		try {
			if(resultString.equals("API METHOD ERROR")){
				return;
			}
			switch (requestactegory) {
			case INVOKE_SCHEDULE_GET_UNREAD_LIST:
			case INVOKE_SCHEDULE_GET_SHARED_UNREAD_LIST:
				listView.onRefreshComplete();
				Type unreadType = new TypeToken<ScheduleDataWithCount>() {
				}.getType();
				Jmodel jmodel = GsonUtils.getJmodel(resultString, unreadType);
				// error_code "0" is success; any other code goes to batchError and the list is
				// left unchanged.
				if ("0".equals(jmodel.getError_code())) {
					List<ScheduleData> tmpList = new ArrayList<ScheduleData>();
					scheduleList = ((ScheduleDataWithCount) jmodel.getData()).getList();
					if (scheduleList != null && scheduleList.size() != 0) {
						for (int i = 0; i < scheduleList.size(); i++) {
							ScheduleData data = scheduleList.get(i);
							// Each row is stamped with memberId. A private row started by someone
							// else keeps its place but shows the occupied text as its title,
							// unless extra_my_schedule was set.
							data.setMember_id(memberId);
							if ("0".equals(data.getIs_public())
									&& data.getInitiator_id() != UserInfoManager.getInstance().getMuserId() &&!isMySchedule) {
								data.setTitle(getString(R.string.schedule_occupied));
							}
							tmpList.add(data);
						}
					}
					// An empty first page clears the adapter and shows the empty text. An empty
					// later page instead goes to addData with an empty list, so the empty text is
					// not shown.
					if (scheduleList != null && scheduleList.size() != 0 || pageIndex != 1) {
						adapter.setDisplayMode(sharedListType);
						if (pageIndex == 1)
							adapter.setData(tmpList);
						else
							adapter.addData(tmpList);
						// Reassigned so that selection and marking read act on the list the
						// adapter draws.
						displayedList = adapter.getData();
					} else {
						adapter.setData(null);
						listView.setEmptyView(emptyText);
						emptyText.setText(getString(R.string.no_schedule_other));
					}
				}else{
					batchError(jmodel);
				}
				break;
			case INVOKE_SCHEDULE_GET_SHARED_LIST:
				jmodel = GsonUtils.getJmodel(resultString, new TypeToken<List<ScheduleSharedData>>() {
				}.getType());
				if ("0".equals(jmodel.getError_code())) {
					// The shared list is saved locally and then searched for memberId. A match
					// sets selectedIndex, builds the views and loads schedules. Without a match, a
					// toast is shown and the page closes.
					sharedList = (ArrayList<ScheduleSharedData>) jmodel.getData();
					MailDb.getInstance().createBatch(sharedList, new ScheduleSharedData());
					boolean isContained = false;
					for (int i = 0; i < sharedList.size(); i++) {
						if(sharedList.get(i).getOther_member_id()==memberId){
							selectedIndex = i;
							initViews();
							loadSchedules();
							isContained = true;
							break;
						}
					}
					if(!isContained){
						ToastUtil.showToast(this,"您已经不在他的共享列表中!");
						finish();
					}
				}else{
					batchError(jmodel);
				}
				break;
				case INVOKE_SCHEDULE_GET_LIST_BY_DAY_NEW:
					listView.onRefreshComplete();
					Type typeToken = new TypeToken<List<ScheduleData>>() {
					}.getType();
					jmodel = GsonUtils.getJmodel(resultString, typeToken);
					if ("0".equals(jmodel.getError_code())) {
						List<ScheduleData> tmpList = new ArrayList<ScheduleData>();
						scheduleList = (List<ScheduleData>) jmodel.getData();
						if (scheduleList != null && scheduleList.size() != 0) {
							for (int i = 0; i < scheduleList.size(); i++) {
								ScheduleData data = scheduleList.get(i);
								// Masks other people's private rows as the unread reply does, but
								// with no extra_my_schedule exception. The rows are then saved to
								// the local table that loadSchedules reads on its next by-day
								// load.
								data.setMember_id(memberId);
								if ("0".equals(data.getIs_public())
										&& data.getInitiator_id() != UserInfoManager.getInstance().getMuserId()) {
									data.setTitle(getString(R.string.schedule_occupied));
								}
								tmpList.add(data);
							}
							MailDb.getInstance().createBatch(scheduleList, new ScheduleData());
						}
						if (scheduleList != null && scheduleList.size() != 0 || pageIndex != 1) {
							if (pageIndex == 1)
								adapter.setData(tmpList);
							else
								adapter.addData(tmpList);
							displayedList = adapter.getData();
						} else {
							adapter.setData(null);
							listView.setEmptyView(emptyText);
							// The empty text differs between the user's own schedules and another
							// member's.
							if(memberId==UserInfoManager.getInstance().getMuserId()) {
								emptyText.setText(getString(R.string.no_schedule));
							}else{
								emptyText.setText(getString(R.string.no_schedule_other));
							}
						}
					}else{
						batchError(jmodel);
					}
					break;
			default:
				break;
			}
		}catch(Exception ex){
			ToastUtil.showToast(this,getString(R.string.interface_error));
		}
	}

	/**
	 * Sends the comma-separated ids to the read endpoint along with the current user's id and
	 * qz_id. On error_code 0, the UI work is posted to the main handler so it runs on the main
	 * thread: it leaves edit mode the same way the edit toggle does and reloads from page 1. A
	 * failed request or a non-zero code changes nothing on screen.
	 */
	private void markAsRead(String sids) {

		Map<String, String> params = new HashMap<>();
		params.put("member_id", String.valueOf(UserInfoManager.getInstance().getMuserId()));
		params.put("qz_id", String.valueOf(UserInfoManager.getInstance().getQzId()));
		params.put("sids", sids);
		HttpManager.doGetAsync(new HttpParam(UrlConsts.URL_READEDSCHEDULE, params, null), new IHttpCallback() {
			@Override
			public void onSuccess(String data, Object extData) {
				try {
					JSONObject result = new JSONObject(data);
					if (null != result && result.optInt("error_code") == 0) {
						YouPuApplication.getMainHandler().post(new Runnable() {
							@Override
							public void run() {
								navBar.setRightText(getString(R.string.edit));
								navBar.setLeftMode(NavBar.LeftMode.BUTTON);
								navBar.setLeftDrawable(R.drawable.nav_back);
								readedButton.setVisibility(View.GONE);
								adapter.setShowCheckBox(false);
								loadSchedules();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(HttpException e, Object extData) {

			}
		});
	}

	@Override
	public void onBackPressed() {
		// RESULT_OK is set on every back press, including the nav bar's back button, which calls
		// this method.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	private void openToday() {
		Intent intent = new Intent(ScheduleActivityWithoutCalendar.this, ScheduleActivity.class);
		// With FLAG_ACTIVITY_CLEAR_TOP, if a ScheduleActivity is already in the task, the
		// activities above it, this one included, are closed and it comes to the front.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void openSearch() {
		Intent intent = new Intent(ScheduleActivityWithoutCalendar.this, ScheduleSearchResultActivity.class);
		intent.putExtra("extra_member_id", memberId);
		intent.putExtra("extra_keyword", searchInput.getText().toString());
		// Request code 256 selects the branch in onActivityResult that closes the search bar.
		startActivityForResult(intent, 256);
	}

	private void openCreateSchedule(){
		Intent intent = new Intent(ScheduleActivityWithoutCalendar.this, CreateScheduleActivity.class);
		// When shared members are loaded, the entry at selectedIndex is passed as the member to
		// create for. Request code 1 falls into the default reload branch.
		if(sharedList!=null && sharedList.size()!=0) {
			intent.putExtra("create_member", sharedList.get(selectedIndex));
		}
		startActivityForResult(intent, 1);
	}

	private void openWallpaperSettings(){
		Intent intent = new Intent(ScheduleActivityWithoutCalendar.this, ScheduleSettingActivity.class);
		// Request code 16 likewise falls into the default branch of onActivityResult.
		startActivityForResult(intent, 16);
	}

}
