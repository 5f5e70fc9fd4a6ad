/*
 * Shows a member's schedule as a swipeable three-card calendar, with a paged list of that day's
 * entries below it; it can also show a flat list of schedules shared with the user. init reads the
 * member and mode from the Intent, then either builds the views at once or first fetches the share
 * list. refreshData reloads the calendar, day-mark requests and list. Every server request passes
 * this activity as the callback, and onPostExecute routes each reply by its RequestInterface tag,
 * updating memberId, pageNumber, the adapter data and the calendar cards, which all handlers
 * share. Sub-screens open with request codes that onActivityResult uses to choose what to reload.
 */
package com.selrivo.youpu.app.schedule;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.adapter.ScheduleAdapter;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.selrivo.youpu.view.CalendarCard;
import com.selrivo.youpu.view.CalendarCard.MonthType;
import com.selrivo.youpu.view.SearchView;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.InvokeRequestCategory;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface;
import com.galnovex.chaoke.base.esn.db.MailDb;
import com.galnovex.chaoke.base.esn.events.EventFactory.Event;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.DataCollectionManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.TaskMessage;
import com.galnovex.chaoke.base.esn.task.avatar.LoadImageUtils;
import com.galnovex.chaoke.base.esn.util.BitmapUtils;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.SdkCompatibleUtil;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.SwipeListView;
import com.galnovex.chaoke.base.esn.view.SwipeListView.HiddenFinishListener;
import com.galnovex.chaoke.base.esn.vo.CustomDate;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.ScheduleData;
import com.galnovex.chaoke.base.esn.vo.ScheduleDataWithCount;
import com.galnovex.chaoke.base.esn.vo.ScheduleSharedData;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ScheduleActivity extends MFragmentActivity2 implements OnItemClickListener,
		MyFlowViewHorizontal.FlowListener, ViewAction, CalendarCard.OnDateChangeListener, HiddenFinishListener {

	/**
	 * Pending destinations that onHiddenFinish opens once the swipe list reports it has finished
	 * hiding; the numeric values are carried but not read in this class.
	 */
	enum NextStep {
		DETAIL(1), SCHEDULE_NO_BACK(2), SEARCH(3), DATE_VIEW(4), CREATE(5), SHARE(6), CHANGE_BG(7);
		private int value;

		NextStep(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private NavBar navBar;
	private PullToRefreshScrollView refreshScrollView;
	private SwipeListView scheduleListView;

	private View calendarContainer;
	private MyFlowViewHorizontal calendarFlow;
	private TextView todayText;
	private ImageView shareIcon;
	private TextView shareText;
	private TextView emptyText;

	private LayoutParams cardLayoutParams;
	private int screenWidth;
	private CustomDate showDate;
	private CustomDate selectedDate;
	private CalendarCard nowCalendarCard;

	private SearchView searchView;

	private int currentYear;
	private int currentMonth;
	private int currentDay;
	/**
	 * Read from the "flag_calendarcard" extra, default 1: 0 selects the shared-schedule list
	 * (loadSharedSchedules), any other value selects the calendar plus per-day list.
	 */
	private int viewFlag;

	/**
	 * Whose schedules are shown; -1 until init falls back to the logged-in user, and it changes
	 * when a shared member is tapped or the share button returns to the user's own view.
	 */
	private int memberId = -1;
	private String importantFlag;
	/**
	 * Raw second-based timestamps of days that have entries, as returned by the month request; it
	 * is passed to the date view as-is.
	 */
	private ArrayList<String> monthMarks;
	private List<ScheduleData> scheduleList;
	/**
	 * Entries currently in the list; in shared mode its last item's key is the paging cursor, so
	 * it is reassigned to the adapter data after each load.
	 */
	private List<ScheduleData> displayedSchedules = new ArrayList<ScheduleData>();

	/**
	 * Entry last tapped in the list, kept so the DETAIL step of onHiddenFinish can open it.
	 */
	private ScheduleData pendingSchedule;
	/**
	 * Id of the entry whose importance was just toggled, so a failed server reply can toggle the
	 * same entry back.
	 */
	private int flagScheduleId;

	private HorizontalScrollView sharedScrollView;
	/**
	 * Set when onHiddenFinish starts a navigation and cleared in onActivityResult, so repeated
	 * hide callbacks do not open a second screen.
	 */
	private boolean navigating;
	/**
	 * 1-based page for both list requests; pull-down resets it to 1 and pull-up increments it, and
	 * replies with page 1 replace the list while later pages append.
	 */
	private int pageNumber = 1;
	private NextStep nextStep;

	private LinearLayout sharedListLayout;
	private ArrayList<ScheduleSharedData> sharedMembers;
	private ScheduleListAdapter listAdapter;
	/**
	 * Index into sharedMembers of the member being viewed, or -1 when none was passed; it also
	 * picks the highlighted item in the horizontal share list.
	 */
	private int selectedSharedIndex;

	/**
	 * Whether the calendar currently shows a single week row; compared with the state reported by
	 * onWeekStateChanged.
	 */
	private boolean weekMode;
	/**
	 * Starts true so the first onWeekStateChanged call always lays out the cards, even if the
	 * state matches weekMode.
	 */
	private boolean needsRefresh = true;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's own data is used rather than displayedSchedules, so the position matches
		// exactly what the list is showing.
		ScheduleData data = (ScheduleData) listAdapter.getData().get(position);
		// A private entry ("0") created by someone else cannot be opened; only its placeholder
		// title is shown in the list.
		if ("0".equals(data.getIs_public()) && data.getInitiator_id() != UserInfoManager.getInstance().getMuserId()) {
			ToastUtil.showToast(ScheduleActivity.this, getString(R.string.cannot_see_this_schedule));
		} else {
			// An id of 0 marks an entry the server has not assigned an id to yet, so a toast is
			// shown instead of opening it.
			if (data.getId() != 0) {
				pendingSchedule = data;
				// Type 0 opens the native detail screen; types 1 and 2 open the entry's URL in the
				// in-app browser with a task or meeting title.
				switch (data.getType()) {
				case 0:
					openDetail(data);
					break;
				case 1:
					openWebPage(getString(R.string.task_detail), data.getUrl());
					break;
				case 2:
					openWebPage(getString(R.string.meet_detail), data.getUrl());
					break;
				default:
					break;
				}
			} else {
				ToastUtil.showToast(ScheduleActivity.this, getString(R.string.schedule_creatting));
			}
		}
	}

	private void openWebPage(String title, String url) {
		Intent intent = new Intent(this, WebBrowserActivity.class);
		intent.putExtra("nav_title", title);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	public void onEventMainThread(Event event) {
		// Reloads only while visible, refreshing both the selected day's list and the month marks.
		if (event.getMode() == 14 && isVisible()) {
			loadDaySchedules();
			loadMonthMarks();
		}
	}

	// 滑动显示区域点击事件
	@Override
	public void handleAction(View v, Object o) {
		// Only type 0 entries react; for other types fillItem shows a blank image on this button.
		if (o instanceof ScheduleData) {
			switch (((ScheduleData) o).getType()) {
			case 0:
				if (listAdapter != null) {
					// Closes the swiped-open row before the list changes underneath it.
					scheduleListView.hiddenRight(0);
					int t_id = ((ScheduleData) o).getId();
					flagScheduleId = t_id;
					// importantFlag stores the new value sent to the server: an entry marked "1"
					// sends "0", anything else sends "1". The reply handler uses it to pick the
					// toast.
					importantFlag = "1".equals(((ScheduleData) o).getIs_important()) ? "0" : "1";
					// The list is updated before the server replies, and is toggled back if the
					// server rejects the request.
					listAdapter.toggleImportantById(t_id);
					Map<String, String> req = new HashMap<String, String>();
					req.put("id", String.valueOf(t_id));
					req.put("flag", importantFlag);
					MAsyncTask.invokeApi(InvokeRequestCategory.SCHEDULE, RequestInterface.INVOKE_SCHEDULE_FLAG, req, this);
				}

				break;
			}
		}
	}

	@Override
	public void onPageChanged(boolean forward) {
		// The current card is captured before the neighbours are re-dated, so the carried-over
		// click date can be applied to it at the end.
		CalendarCard nowSelectView = (CalendarCard) calendarFlow.getNowSelectView();
		CalendarCard nextView;
		CalendarCard preView;
		CustomDate tempDate;
		if (forward) {
			nextView = (CalendarCard) calendarFlow.getNextView();
			preView = (CalendarCard) calendarFlow.getPreView();
			// Moving forward, the card now behind holds any date clicked on the previous page; it
			// is carried into selectedDate.
			tempDate = preView.getClickDate();
			if (tempDate != null)
				selectedDate = tempDate;

			// In month mode showDate advances one month and the card ahead is given the month
			// after that, keeping one card of lead.
			if (!nextView.getWeekState()) {
				showDate = showDate.addMonth(1);
				nextView.setShowDate(showDate.addMonth(1));
			} else {
				// In week mode the step is 7 days; the card ahead gets showDate + 7 days and the
				// row after the current one.
				showDate = showDate.addDay(7);
				CustomDate date = showDate.addDay(7);
				CalendarCard view = (CalendarCard) calendarFlow.getNowSelectView();
				int row = view.getNextRow();
				// If the week ahead falls in a later month or year and the current card is not on
				// its last row, the card ahead starts at row 0 of that month. Example: showDate 26
				// Jan, date 2 Feb: the month goes from 1 to 2, so row becomes 0.
				if (!view.isAtLastRow() && (date.getYear() > showDate.getYear() || date.getMonth() > showDate.getMonth()))
					row = 0;
				nextView.setShowDate(date);
				nextView.setDateRow(row);
			}
		} else {
			preView = (CalendarCard) calendarFlow.getPreView();
			nextView = (CalendarCard) calendarFlow.getNextView();
			tempDate = nextView.getClickDate();
			if (tempDate != null)
				selectedDate = tempDate;

			if (!preView.getWeekState()) {
				showDate = showDate.addMonth(-1);
				preView.setShowDate(showDate.addMonth(-1));
			} else {
				showDate = showDate.addDay(-7);
				// Moving back in week mode mirrors the forward case with -7 days and the current
				// card's previous row, without the row-0 reset.
				CustomDate date = showDate.addDay(-7);
				CalendarCard view = (CalendarCard) calendarFlow.getNowSelectView();
				int row = view.getLastRow();
				preView.setShowDate(date);
				preView.setDateRow(row);
			}
		}

		// The carried click date is marked only when it falls strictly between the card's start
		// and end times, so a date outside the shown range is not highlighted.
		if (selectedDate != null && selectedDate.getTime() > nowSelectView.getmStartTime()
				&& selectedDate.getTime() < nowSelectView.getmEndTime()) {
			nowSelectView.setClickDate(selectedDate);
		}
		CalendarCard card = (CalendarCard) calendarFlow.getNowSelectView();
		card.invalidate();

		// The title and currentYear/currentMonth follow showDate, so the month mark request that
		// follows covers the new page.
		navBar.setTitle(String.format(getResources().getString(R.string.y_m), showDate.year, showDate.month));
		currentYear = showDate.year;
		currentMonth = showDate.getMonth();

		// 滑动时获取有工作安排的日期
		if (calendarFlow.getNowSelectView() != null) {
			loadMonthMarks();
		}
	}

	@Override
	protected void init(Bundle arg0) {
		setContentView(R.layout.activity_schedule);
		// When neither a wallpaper index nor a custom picture path is stored, index "0" is saved
		// so loadBackground uses the first built-in wallpaper.
		if ("-1".equals(SharedPreferencesUtil.getString(this, "schedule_bg_pos", "-1"))
				&& "".equals(SharedPreferencesUtil.getString(this, "sd_card_path", ""))) {
			SharedPreferencesUtil.saveString(this, "schedule_bg_pos", "0");
		}

		// A missing "other_member_id" gives -1, which is replaced by the logged-in user's id.
		memberId = getIntent().getIntExtra("other_member_id", -1);
		String source = getIntent().getStringExtra("type_from");
		selectedSharedIndex = getIntent().getIntExtra("click_position", -1);
		sharedMembers = getIntent().getParcelableArrayListExtra("share_me_list");
		viewFlag = getIntent().getIntExtra("flag_calendarcard", 1);
		if (memberId == -1) {
			memberId = UserInfoManager.getInstance().getMuserId();
		}
		// qz_id is sent with every request built in this class.
		qz_id = getExtraQzId();
		// Coming from a notice, the share list is fetched first; views are built only if the reply
		// still contains memberId.
		if ("from_notice".equals(source)) {
			loadSharedList();
		} else {
			initViews();
			refreshData();
		}
		// Registration pairs with the unregister in onDestroy, and is what lets onEventMainThread
		// receive events.
		EventBus.getDefault().register(this);
	}

	/**
	 * Asks for the share list (type "1") of the logged-in user; the reply is handled under
	 * INVOKE_SCHEDULE_GET_SHARED_LIST in onPostExecute.
	 */
	public void loadSharedList() {
		Map<String, String> req = new HashMap<String, String>();
		req.put("member_id", "" + UserInfoManager.getInstance().getMuserId());
		req.put("type", "1");
		req.put("qz_id", String.valueOf(qz_id));
		MAsyncTask.invokeApi(InvokeRequestCategory.SCHEDULE, RequestInterface.INVOKE_SCHEDULE_GET_SHARED_LIST, req, this);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setupSharedList() {
		sharedListLayout = (LinearLayout) findViewById(R.id.h_list_view);
		sharedScrollView = (HorizontalScrollView) findViewById(R.id.h_scroll_view);
		// On a refresh the items already exist, so only the item at selectedSharedIndex is
		// highlighted (false highlights, true dims in setSharedItemSelected).
		if (sharedListLayout.getChildCount() != 0) {
			setSharedItemSelected(false);
		} else {
			if (sharedMembers != null && sharedMembers.size() != 0) {
				for (int i = 0; i < sharedMembers.size(); i++) {
						LinearLayout itemLayout = new LinearLayout(getApplicationContext());
						// The tag stores the item's index, so the click handler can find its
						// member without a separate lookup.
						itemLayout.setTag(i);
						itemLayout.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// The old selection is dimmed before the index changes;
								// refreshData then calls back here and highlights the new index.
								setSharedItemSelected(true);
								selectedSharedIndex = (Integer) (v.getTag());
								memberId = sharedMembers.get(selectedSharedIndex).getOther_member_id();
								refreshData();
							}
						});
						// Each item is a third of the window width, so three fit on screen at
						// once.
						LayoutParams params = new LayoutParams(Util.getWindowWidth(this) / 3, LayoutParams.WRAP_CONTENT);
						itemLayout.setLayoutParams(params);
						int padding = (int) getResources().getDimension(R.dimen.padding_less);
						itemLayout.setPadding(0, padding, 0, padding);
						itemLayout.setOrientation(LinearLayout.VERTICAL);
						itemLayout.setGravity(Gravity.CENTER);

						ImageView headImage = new ImageView(this);
						int width = (int) getResources().getDimension(R.dimen.avatar_width);
						headImage.setLayoutParams(new LayoutParams(width, width));
						String url = sharedMembers.get(i).getAvatar();
						LoadImageUtils.getInstance().loadAvatar(sharedMembers.get(i).getName(), url, headImage);
						itemLayout.addView(headImage);

						TextView title = new TextView(this);
						// Items other than the selected one get grey text and a half-transparent
						// avatar (alpha 128 of 255).
						if (i != selectedSharedIndex) {
							title.setTextColor(Util.getMColor(getResources(), R.color.unclick_text_color));
							Util.setMAlpha(headImage, 128);
						} else {
							title.setTextColor(Util.getMColor(getResources(), R.color.color_black));
							Util.setMAlpha(headImage, 255);
						}
						LayoutParams titleLP = new LayoutParams(Util.dip2px(this, 60), LayoutParams.WRAP_CONTENT);
						titleLP.gravity = Gravity.CENTER;
						title.setLayoutParams(titleLP);
						title.setGravity(Gravity.CENTER);
						title.setSingleLine(true);
						title.setEllipsize(TruncateAt.valueOf("END"));
						title.setText(sharedMembers.get(i).getName());
						itemLayout.addView(title);
						
						sharedListLayout.addView(itemLayout);
				}
			}
			sharedScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					// The listener removes itself so the scroll runs only after the first layout,
					// when item widths are known.
					sharedScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					// Scrolls so the item before the selected one sits at the left edge. Example:
					// index 4 on a 1080 px screen gives (4 - 1) * 360 = 1080 px. Indexes 0 and 1
					// are already visible, so they are skipped.
					if (selectedSharedIndex > 1
							&& selectedSharedIndex < sharedMembers.size()) {
						int offset = (selectedSharedIndex - 1)
								* Util.getWindowWidth(ScheduleActivity.this) / 3;
						sharedScrollView.scrollTo(offset, 0);
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return clears the guard so the next swipe-hide can navigate again.
		navigating = false;
		switch (requestCode) {
		// Code 0 comes from openDetail and 17 from openDateView; the list restarts at page 1 and
		// both the marks and the day are reloaded.
		case 0:
		case 17:
			pageNumber = 1;
			loadMonthMarks();
			loadDaySchedules();
			break;
		// Code 256 comes from openSearch and openShare; it only restores the nav bar and clears
		// and hides the search field.
		case 256:
			navBar.setVisibility(View.VISIBLE);
			searchView.setVisibility(View.GONE);
			searchView.getEditText().setText("");
			break;
		default:
			// Any other code, such as 1 from openCreate or 16 from openSetting, redraws from the
			// local store: shared mode reloads from the server, while calendar mode restores the
			// click date (today's fields when none) and lists the stored entries for the current
			// day.
			if (viewFlag == 0) {
				loadSharedSchedules();
			} else {
				CalendarCard card = (CalendarCard) calendarFlow.getNowSelectView();
				CustomDate clickDate = card.getClickDate();
				card.setClickDate(clickDate == null ? new CustomDate(currentYear, currentMonth, currentDay) : clickDate);
				card.restoreClickDate(false);
				listAdapter.setData(ScheduleData.queryByMemberAndTime(currentYear, currentMonth, currentDay, memberId));
			}
			break;
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setSharedItemSelected(boolean unselect) {
		if (unselect) {
			Util.setMAlpha((ImageView) ((LinearLayout) sharedListLayout.getChildAt(selectedSharedIndex)).getChildAt(0),
					128);
			((TextView) ((LinearLayout) sharedListLayout.getChildAt(selectedSharedIndex)).getChildAt(1))
					.setTextColor(Util.getMColor(getResources(), R.color.unclick_text_color));
		} else {
			Util.setMAlpha((ImageView) ((LinearLayout) sharedListLayout.getChildAt(selectedSharedIndex)).getChildAt(0),
					255);
			((TextView) ((LinearLayout) sharedListLayout.getChildAt(selectedSharedIndex)).getChildAt(1))
					.setTextColor(Util.getMColor(getResources(), R.color.color_black));
		}
	}

	/** 初始化日历控件 */
	@SuppressWarnings("deprecation")
	private void setupCalendar() {
		// The current month number is passed to each card's constructor along with its MonthType.
		int calendarPage = DateUtil.getMonth();
		screenWidth = Util.getWindowWidth(this);
		cardLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cardLayoutParams.width = screenWidth;
		// Month cards are square-celled: 7 columns across the screen width and 6 rows, so height
		// is width * 6 / 7, e.g. 1080 px wide gives 925 px.
		cardLayoutParams.height = screenWidth * 6 / 7;

		// Old cards are removed so a repeated refreshData does not stack extra pages.
		if (calendarFlow.getChildCount() != 0) {
			calendarFlow.removeAllViews();
		}

		final CalendarCard calendarLast = new CalendarCard(this, this, calendarPage, MonthType.LAST_MONTH);
		final CalendarCard calendarNow = new CalendarCard(this, this, calendarPage, MonthType.THIS_MONTH);
		final CalendarCard calendarNext = new CalendarCard(this, this, calendarPage, MonthType.NEXT_MONTH);
		calendarFlow.addPages(calendarLast, calendarNow, calendarNext);
		calendarFlow.setMyFlowViewHorizontalListener(this);

		nowCalendarCard = (CalendarCard) calendarFlow.getNowSelectView();
		CalendarCard preView = (CalendarCard) calendarFlow.getPreView();
		CalendarCard nextView = (CalendarCard) calendarFlow.getNextView();
		// Today's row and column from the centre card are copied to the neighbours so all three
		// cards agree on where today is.
		int row = nowCalendarCard.getTodayRow();
		int col = nowCalendarCard.getTodayCol();

		preView.setTodayPosition(row, col);
		nextView.setTodayPosition(row, col);
		showDate = nowCalendarCard.getShowDate();

		loadBackground();
	}

	/**
	 * A stored index picks a built-in wallpaper; with index -1, the stored custom picture path is
	 * decoded; with neither, the first built-in wallpaper is used.
	 */
	private void loadBackground() {
		// 加载壁纸
		int sp_bg_pos = Integer.parseInt(SharedPreferencesUtil.getString(this,
				"schedule_bg_pos", "-1"));
		if (sp_bg_pos != -1) {
			applyBackground(BitmapUtils.drawable2Bitmap(Util.getMDrawable(getResources(), ChangeBgActivity.DEFAULT_BGS[sp_bg_pos])));
		} else {
			String sdCardPath = SharedPreferencesUtil.getString(this, "sd_card_path", "");
			if (!TextUtils.isEmpty(sdCardPath)) {
				applyBackground(BitmapFactory.decodeFile(sdCardPath));
			} else {
				applyBackground(BitmapUtils.drawable2Bitmap(Util.getMDrawable(getResources(), ChangeBgActivity.DEFAULT_BGS[0])));
			}
		}
	}

	/**
	 * Picks a cached crop by card height: above width * 2 / 7 (month mode, e.g. 925 > 308 px on a
	 * 1080 px screen) it uses the "big" cache, below it (week mode, width / 6 = 180 px) the
	 * "small" one. When a cache path is stored, that file is decoded and the bitmap argument is
	 * not used; otherwise the bitmap is cropped to the card size, written to a temp JPEG in the
	 * app's pictures directory, and its path is saved.
	 */
	private void applyBackground(Bitmap bitmap) {
		String bigPath = SharedPreferencesUtil.getString(this, "sp_bg_pic_big_path", "");
		String smallPath = SharedPreferencesUtil.getString(this, "sp_bg_pic_small_path", "");
		Bitmap resBitmap = null;
		try {
			if (cardLayoutParams.height > Util.getWindowWidth(this) * 2 / 7) {
				if (!TextUtils.isEmpty(bigPath)) {
					resBitmap = BitmapFactory.decodeFile(bigPath);
				} else {
					resBitmap = BitmapUtils.centerSquareRectBitmap(bitmap, cardLayoutParams.width,
							cardLayoutParams.height);
					File iFile = File.createTempFile(Util.createFileName(16), ".jpg",
							getExternalFilesDir(Environment.DIRECTORY_PICTURES));
					FileUtil.saveBitmapToFile(resBitmap, iFile);
					SharedPreferencesUtil.saveString(this, "sp_bg_pic_big_path",
							iFile.getAbsolutePath());
				}
			} else {
				if (!TextUtils.isEmpty(smallPath)) {
					resBitmap = BitmapFactory.decodeFile(smallPath);
				} else {
					resBitmap = BitmapUtils.centerSquareRectBitmap(bitmap, cardLayoutParams.width,
							cardLayoutParams.height);
					File iFile = File.createTempFile(Util.createFileName(16), ".jpg",
							getExternalFilesDir(Environment.DIRECTORY_PICTURES));
					FileUtil.saveBitmapToFile(resBitmap, iFile);
					SharedPreferencesUtil.saveString(this, "sp_bg_pic_small_path",
							iFile.getAbsolutePath());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (resBitmap == null) {
				SdkCompatibleUtil.setBackgroud(calendarContainer,
						Util.getMDrawable(getResources(), ChangeBgActivity.DEFAULT_BGS[0]));
			} else {
				SdkCompatibleUtil.setBackgroud(calendarContainer, BitmapUtils.bitmap2Drawable(resBitmap));
			}

			LayoutParams flp = (LayoutParams) calendarContainer.getLayoutParams();
			// The container is 21 dp taller than the card, which leaves room for content above the
			// card inside it.
			flp.height = cardLayoutParams.height + Util.dip2px(this, 21);
			calendarContainer.setLayoutParams(flp);
		}
	}

	private void initViews() {
		navBar = (NavBar) findViewById(R.id.nav_bar);

		navBar.setTitleColor(R.color.color_black);
		navBar.setOnClickListener(antiClickListener);
		calendarFlow = (MyFlowViewHorizontal) findViewById(R.id.ll_calendar_card);
		calendarContainer = (View) findViewById(R.id.ll_calendar_with_title);

		// 正常
		if (1 == viewFlag) {
			calendarContainer.setVisibility(View.VISIBLE);
		}

		View wallpaperView = (View) findViewById(R.id.ll_wallpaper);
		LinearLayout shareLayout = (LinearLayout) findViewById(R.id.ll_schedule_share);
		LinearLayout todayLayout = (LinearLayout) findViewById(R.id.ll_today);
		todayText = (TextView) findViewById(R.id.tv_today);
		shareIcon = (ImageView) findViewById(R.id.iv_share);
		shareText = (TextView) findViewById(R.id.tv_share);
		emptyText = (TextView) findViewById(R.id.empty);
		refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.xListView);
		scheduleListView = (SwipeListView) findViewById(R.id.swipeView);
		scheduleListView.setOnHiddenFinishListener(this);
		// Viewing another member hides the swipe-revealed right-side button by giving it zero
		// width, so importance cannot be toggled on their entries.
		if (memberId != UserInfoManager.getInstance().getMuserId()) {
			scheduleListView.setRightViewWidth(0);
		}
		searchView = (SearchView) findViewById(R.id.ll_search);
		// Submitting a non-empty keyword opens the search results screen; clearing hides the
		// search bar and restores the nav bar.
		SearchView.SearchListener searchListener = new SearchView.NoOpSearchListener() {
			@Override
			public void onSearchSubmitted(String keyword) {
				Util.hideInputMethod(ScheduleActivity.this);
				if (!TextUtils.isEmpty(keyword)) {
					openSearch(keyword);
				}
			}

			@Override
			public void onSearchCleared() {
				Util.hideInputMethod(ScheduleActivity.this);
				searchView.setVisibility(View.GONE);
				navBar.setVisibility(View.VISIBLE);
			}
		};
		searchView.setSearchListener(searchListener);

		navBar.setOnClickListener(antiClickListener);
		wallpaperView.setOnClickListener(antiClickListener);
		shareLayout.setOnClickListener(antiClickListener);
		todayLayout.setOnClickListener(antiClickListener);
		scheduleListView.setOnItemClickListener(this);
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				pageNumber = 1;
				if (viewFlag == 0) {
					loadSharedSchedules();
				} else {
					CalendarCard nowSelectView = (CalendarCard) calendarFlow.getNowSelectView();
					nowSelectView.collapseWeek();
					loadDaySchedules();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pull-up asks for the next page; in calendar mode, a next page that comes back
				// empty makes the reply handler expand the week view.
				pageNumber++;
				if (viewFlag == 0) {
					loadSharedSchedules();
				} else {
					loadDaySchedules();
				}
			}
		});
		listAdapter = new ScheduleListAdapter(this, R.layout.schedule_list_item);
		listAdapter.setOnCheckedListener(this);
		scheduleListView.setAdapter(listAdapter);
	}

	/**
	 * The button's meaning swaps: for another member it returns to the user's own schedule, for
	 * the user it opens sharing.
	 */
	private void updateShareButton() {
		if (memberId != UserInfoManager.getInstance().getMuserId()) {
			shareIcon.setBackgroundResource(R.drawable.my_schedule);
			shareText.setText(getResources().getText(R.string.my_schedule));
		} else {
			shareIcon.setBackgroundResource(R.drawable.schedule_share);
			shareText.setText(getResources().getText(R.string.schedule_share));
		}
	}

	private void refreshData() {
		updateShareButton();
		// Every refresh resets the view to today's date, whatever day was selected before.
		currentYear = DateUtil.getYear();
		currentMonth = DateUtil.getMonth();
		currentDay = DateUtil.getCurrentMonthDay();

		navBar.setTitle(String.format(getResources().getString(R.string.y_m), currentYear, currentMonth));
		todayText.setText(String.valueOf(DateUtil.getCurrentMonthDay()));

		// The horizontal share list is set up only when viewing someone else.
		if (memberId != UserInfoManager.getInstance().getMuserId()) {
			setupSharedList();
		}

		if (viewFlag == 0) {
			loadSharedSchedules();
		} else {
			setupCalendar();
			loadMonthMarks();
			loadDaySchedules();
			// The list is filled from the local store first, so entries appear before the server
			// reply replaces them.
			scheduleList = ScheduleData.queryByMemberAndTime(currentYear, currentMonth, currentDay, memberId);

			displayedSchedules.clear();
			for (int i = 0; i < scheduleList.size(); i++) {
				ScheduleData data = scheduleList.get(i);
				// Public entries are kept, and private ("0") entries only when the logged-in user
				// created them; others' private entries are left out of this local list.
				if (!"0".equals(data.getIs_public())) {
					displayedSchedules.add(data);
				} else {
					if (data.getInitiator_id() == UserInfoManager.getInstance().getMuserId()) {
						displayedSchedules.add(data);
					}
				}
			}
			listAdapter.setData(displayedSchedules);
		}
	}

	private void loadSharedSchedules() {
		Map<String, String> req = new HashMap<String, String>();
		req.put("member_id", "" + memberId);
		// Pages after the first pass the key of the last shown item as a cursor, when
		// displayedSchedules has one.
		if (pageNumber != 1 && !displayedSchedules.isEmpty()) {
			req.put("key", displayedSchedules.get(displayedSchedules.size() - 1).getKey());
		}
		req.put("count", "20");
		req.put("qz_id", String.valueOf(qz_id));
		MAsyncTask.invokeApi(InvokeRequestCategory.SCHEDULE, RequestInterface.INVOKE_SCHEDULE_GET_SHARED_UNREAD_LIST,
				req, this);

		// The pull-to-refresh indicator is closed on a 1 ms delayed post, separate from the reply,
		// so it does not stay open while the request runs.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshScrollView.onRefreshComplete();
			}
		}, 1);
	}

	private void loadDaySchedules() {
		Map<String, String> req;
		req = new HashMap<String, String>();
		req.put("member_id", "" + memberId);
		// The selected day is converted to a day timestamp and then to the server's time format.
		req.put("date", DateUtil.javaTimeToPhpTime(DateUtil.getDateStamp(currentYear, currentMonth, currentDay)));
		req.put("page", "" + pageNumber);
		req.put("count", "20");
		req.put("qz_id", String.valueOf(qz_id));
		MAsyncTask.invokeApi(InvokeRequestCategory.SCHEDULE, RequestInterface.INVOKE_SCHEDULE_GET_LIST_BY_DAY_NEW, req,
				this);

		// As in loadSharedSchedules, the refresh indicator is closed on the next main-thread pass,
		// not after the reply.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				refreshScrollView.onRefreshComplete();
			}
		});
	}

	private void loadMonthMarks() {
		Map<String, String> req = new HashMap<String, String>();
		req.put("member_id", "" + memberId);
		CalendarCard nowSelectView = (CalendarCard) calendarFlow.getNowSelectView();
		// The range is the current card's start and end times, so in week mode only that week's
		// days are requested.
		req.put("start_date", DateUtil.javaTimeToPhpTime(nowSelectView.getmStartTime()));
		req.put("end_date", DateUtil.javaTimeToPhpTime(nowSelectView.getmEndTime()));
		req.put("qz_id", String.valueOf(qz_id));
		MAsyncTask.invokeApi(InvokeRequestCategory.SCHEDULE, RequestInterface.INVOKE_SCHEDULE_GET_LIST_BY_MONTH, req,
				this);
	}

	@Override
	public void onPreExecute(TaskMessage msg, RequestInterface tag) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onPostExecute(TaskMessage msg, RequestInterface tag, String data) {
		try {
			// A reply of exactly "API METHOD ERROR" is ignored for every tag; any exception in
			// parsing or handling shows the interface-error toast.
			if (!data.equals("API METHOD ERROR")) {
				switch (tag) {
				case INVOKE_SCHEDULE_GET_LIST_BY_MONTH:
					Jmodel model = GsonUtils.getJmodel(data, new TypeToken<List<String>>() {
					}.getType());
					if ("0".equals(model.getError_code())) {
						monthMarks = (ArrayList<String>) model.getData();
						List<String> dates = new ArrayList<String>();
						if (monthMarks != null) {
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
							for (String str : monthMarks) {
								// Each mark is a timestamp in seconds; multiplying by 1000 gives
								// milliseconds, and the card receives "yyyy-MM-dd" strings in the
								// device's default time zone.
								dates.add(format.format(Long.parseLong(str) * 1000));
							}
						}
						CalendarCard card = (CalendarCard) calendarFlow.getNowSelectView();
						card.setMarkedDates(dates);
					} else {
						batchError(model);
					}
					break;
				case INVOKE_SCHEDULE_GET_LIST_BY_DAY_NEW:
					// The indicator is closed here as well, covering replies that come after the
					// posted close in loadDaySchedules.
					refreshScrollView.onRefreshComplete();
					model = GsonUtils.getJmodel(data, new TypeToken<List<ScheduleData>>() {
					}.getType());
					if ("0".equals(model.getError_code())) {
						scheduleList = (List<ScheduleData>) model.getData();
						if (scheduleList != null && scheduleList.size() != 0) {
							for (int i = 0; i < scheduleList.size(); i++) {
								ScheduleData data1 = scheduleList.get(i);
								// Each entry is tagged with the viewed member and a uid built from
								// its ukey and id before it is stored locally.
								data1.setMember_id(memberId);
								data1.setUid(data1.getUkey() + data1.getId());
								// Another member's private entries keep their times but get the
								// "occupied" title in place of the real one.
								if ("0".equals(data1.getIs_public())) {
									if (data1.getInitiator_id() != UserInfoManager.getInstance().getMuserId()) {
										data1.setTitle(getString(R.string.schedule_occupied));
									}
								}
							}
						}
						// Only page 1 deletes the day's stored entries for this member before
						// saving, so later pages add to page 1 instead of replacing it.
						if (pageNumber == 1) {
							ScheduleData.deleteByMemberAndTime(currentYear, currentMonth, currentDay, memberId);
						}
						ScheduleData.updateSchedule(scheduleList);
						if (pageNumber == 1) {
							listAdapter.setData(scheduleList);
							if (scheduleList == null || scheduleList.size() == 0) {
								emptyText.setVisibility(View.VISIBLE);
							} else {
								emptyText.setVisibility(View.GONE);
							}
						} else {
							listAdapter.addData(scheduleList);
						}
						// displayedSchedules is reassigned to the adapter's list so openDateView
						// passes what is on screen.
						displayedSchedules = listAdapter.getData();

						// An empty later page means the day has no more entries, so the week view
						// is expanded.
						if (pageNumber != 1) {
							if (scheduleList == null || scheduleList.size() == 0) {
								CalendarCard card = (CalendarCard) calendarFlow.getNowSelectView();
								card.expandWeek();
							}
						}
					} else {
						batchError(model);
					}
					break;
				case INVOKE_SCHEDULE_GET_SHARED_UNREAD_LIST:
					refreshScrollView.onRefreshComplete();
					model = GsonUtils.getJmodel(data, new TypeToken<ScheduleDataWithCount>() {
					}.getType());
					if ("0".equals(model.getError_code())) {
						List<ScheduleData> includeDataList = new ArrayList<ScheduleData>();
						// This reply wraps its list in a ScheduleDataWithCount; only the list is
						// used here.
						ScheduleDataWithCount json = (ScheduleDataWithCount) model.getData();
						scheduleList = json.getList();
						if (scheduleList != null && scheduleList.size() != 0) {
							for (int i = 0; i < scheduleList.size(); i++) {
								ScheduleData data1 = scheduleList.get(i);
								data1.setMember_id(memberId);
								if ("0".equals(data1.getIs_public()) && data1.getInitiator_id() != UserInfoManager.getInstance().getMuserId()) {
									data1.setTitle(getString(R.string.schedule_occupied));
								}
								includeDataList.add(data1);
							}
						}

						// An empty first page clears the adapter and leaves displayedSchedules as
						// it was.
						if ((scheduleList == null || scheduleList.size() == 0) && pageNumber == 1) {
							listAdapter.setData(null);
						} else {
							if (pageNumber == 1) {
								listAdapter.setData(includeDataList);
							} else {
								listAdapter.addData(includeDataList);
							}
							displayedSchedules = listAdapter.getData();
						}
					} else {
						batchError(model);
					}
					break;
				case INVOKE_SCHEDULE_GET_SHARED_LIST:
					model = GsonUtils.getJmodel(data, new TypeToken<List<ScheduleSharedData>>() {
					}.getType());
					if ("0".equals(model.getError_code())) {
						// The fetched share list is saved locally before it is searched for the
						// viewed member.
						sharedMembers = (ArrayList<ScheduleSharedData>) model.getData();
						MailDb.getInstance().createBatch(sharedMembers, new ScheduleSharedData());
						boolean isExistInShareList = false;
						// Views are built only on a match, using the match's index as the
						// selection; with no match the user is told they are no longer in that
						// share list and the screen closes.
						for (int i = 0; i < sharedMembers.size(); i++) {
							if (sharedMembers.get(i).getOther_member_id() == memberId) {
								isExistInShareList = true;
								selectedSharedIndex = i;
								initViews();
								refreshData();
								break;
							}
						}
						if (!isExistInShareList) {
							ToastUtil.showToast(this, "您已经不在他的共享列表中!");
							finish();
						}
					} else {
						batchError(model);
					}
					break;
				// Success only shows a toast, since the list was changed before sending; failure
				// toggles the same entry back, using flagScheduleId.
				case INVOKE_SCHEDULE_FLAG:
					model = GsonUtils.getJmodel(data, Object.class);
					if ("0".equals(model.getError_code())) {
						if ("1".equals(importantFlag)) {
							ToastUtil.showToast(ScheduleActivity.this, getString(R.string.schedule_important_tip));
						} else {
							ToastUtil.showToast(ScheduleActivity.this, getString(R.string.schedule_unimportant_tip));
						}
					} else {
						listAdapter.toggleImportantById(flagScheduleId);
						batchError(model);
					}

					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			ToastUtil.showToast(this, getString(R.string.interface_error));
		}
	}

	@Override
	public void onHiddenFinish() {
		// The guard drops hide callbacks that come while a navigation is already open.
		if (navigating) {
			return;
		}
		// nextStep is not cleared after use, so each later hide repeats the same navigation until
		// onActivityResult clears the guard.
		if (nextStep != null) {
			navigating = true;
			if (nextStep == NextStep.DETAIL) {
				openDetail(pendingSchedule);
			} else if (nextStep == NextStep.SCHEDULE_NO_BACK) {
				openSchedulePage();
			} else if (nextStep == NextStep.DATE_VIEW) {
				openDateView();
			} else if (nextStep == NextStep.CREATE) {
				openCreate();
			} else if (nextStep == NextStep.SHARE) {
				openShare();
			} else if (nextStep == NextStep.CHANGE_BG) {
				openSetting();
			}
		}
	}

	private void openDetail(ScheduleData d) {
		// A view event with the entry id is reported before the detail screen opens.
		DataCollectionManager.getInstance().batchCollectionData("-3",
				"view", String.valueOf(d.getId()));

		Intent intent = new Intent(this, ScheduleDetailActivity.class);
		intent.putExtra("schedule_id", d.getId());
		intent.putExtra("curr_member_id", memberId);
		// Request code 0 makes onActivityResult reload page 1 of the day and the month marks.
		startActivityForResult(intent, 0);
	}

	/** 重启当前页面 */
	private void openSchedulePage() {
		Intent intent = new Intent(this, ScheduleActivity.class);
		// CLEAR_TOP with no extras reopens this screen for the logged-in user with default
		// settings.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void openSearch(String keyword) {
		Intent intent = new Intent(this, ScheduleSearchResultActivity.class);
		intent.putExtra("extra_member_id", memberId);
		intent.putExtra("extra_keyword", keyword);
		// Request code 256 only restores the search bar state on return.
		startActivityForResult(intent, 256);
	}

	private void openDateView() {
		Intent intent = new Intent(this, DateScheduleActivity.class);
		intent.putStringArrayListExtra("month_list", monthMarks);
		// The list is passed as Serializable, so the date screen gets a copy rather than this
		// activity's list.
		intent.putExtra("schedule_list", (Serializable) displayedSchedules);
		intent.putExtra("click_position", selectedSharedIndex);
		intent.putExtra("other_member_id", memberId);
		intent.putExtra("share_me_list", sharedMembers);
		// Request code 17 reloads marks and page 1 of the day on return, like the detail screen.
		startActivityForResult(intent, 17);
	}

	private void openCreate() {
		Intent intent = new Intent(this, CreateScheduleActivity.class);
		intent.putExtra("schedule_date", selectedDate);
		if (sharedMembers != null && sharedMembers.size() != 0)
			intent.putExtra("create_member", sharedMembers.get(selectedSharedIndex));
		// Request code 1 falls to the default branch of onActivityResult, which redraws from the
		// local store.
		startActivityForResult(intent, 1);
	}

	private void openShare() {
		Intent intent = new Intent(this, ScheduleShareActivity.class);
		intent.putExtra("curr_member_id", memberId);
		startActivityForResult(intent, 256);
	}

	private void openSetting() {
		Intent intent = new Intent(this, ScheduleSettingActivity.class);
		// Request code 16 also uses the default branch of onActivityResult.
		startActivityForResult(intent, 16);
	}

	/** 是否当天 */
	private boolean isToday(CustomDate date) {
		// A null date counts as today, so when no day is clicked the today button opens the date
		// view if today's cell is drawn.
		if (date == null
				|| date.getDay() == DateUtil.getCurrentMonthDay()
						&& date.getMonth() == DateUtil.getMonth() && date.getYear() == DateUtil.getYear())
			return true;
		else
			return false;
	}

	private AntiFastClickListener antiClickListener = new AntiFastClickListener() {
		@Override
		public void onValidClick(View v) {
			// Clicks before initViews has run are ignored, for example while the share list is
			// still loading.
			if (calendarFlow == null) {
				return;
			}

			CalendarCard nowSelectView = (CalendarCard) calendarFlow.getNowSelectView();
			switch (v.getId()) {
			case R.id.ll_wallpaper:
				openSetting();
				break;
			case R.id.ll_today:
				if (nowSelectView == null) {
					openSchedulePage();
					return;
				}
				// If today is drawn and selected, the button opens the day view; otherwise it
				// jumps the calendar back to today.
				if (nowSelectView.isTodayDrawn() && isToday(nowSelectView.getClickDate())) {
					openDateView();
				} else {
					// 返回当天
					showDate = new CustomDate();
					CalendarCard preView = (CalendarCard) calendarFlow.getPreView();
					CalendarCard nextView = (CalendarCard) calendarFlow.getNextView();
					nowSelectView.setClickDate(showDate);
					nowSelectView.setShowDate(showDate);
					// In week mode the current card moves to today's row and the neighbours are
					// re-synced around it; in month mode they are set to the months before and
					// after.
					if (weekMode) {
						nowSelectView.setDateRow(nowSelectView.getTodayRow());
						syncCalendarCards(nowSelectView, nextView, preView, showDate);
					} else {
						preView.setShowDate(showDate.addMonth(-1));
						nextView.setShowDate(showDate.addMonth(1));
					}
					nowSelectView.invalidate();

					// Month marks are fetched only when the view was on another month; the fields
					// are then set from the card's today and the day list reloads.
					if (currentYear != DateUtil.getYear() || currentMonth != DateUtil.getMonth()) {
						currentYear = DateUtil.getYear();
						currentMonth = DateUtil.getMonth();
						loadMonthMarks();
					}

					CustomDate today = nowSelectView.getToday();
					currentYear = today.getYear();
					currentMonth = today.getMonth();
					currentDay = today.getDay();
					navBar.setTitle(String.format(getResources().getString(R.string.y_m), currentYear, currentMonth));
					loadDaySchedules();
				}
				break;
			case R.id.nav_right_bt:// 搜索
				searchView.setVisibility(View.VISIBLE);
				searchView.setCancelBtnVisibility(View.VISIBLE);
				navBar.setVisibility(View.GONE);
				EditText editText = searchView.getEditText();
				editText.requestFocus();
				Util.openInputMethod(editText);
				break;
			case R.id.nav_right_bt2:// 新建
				openCreate();
				break;
			case R.id.nav_left_bt:// 左
				onBackPressed();
				break;
			case R.id.ll_schedule_share:
				if (nowSelectView == null) {
					openSchedulePage();
					return;
				}
				if (memberId == UserInfoManager.getInstance().getMuserId()) {
					openShare();
				} else {
					// Returning from another member to the user's own schedule hides the share
					// list and rebuilds everything for the logged-in user.
					sharedScrollView.setVisibility(View.GONE);
					memberId = UserInfoManager.getInstance().getMuserId();
					refreshData();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDateClick(CustomDate date) {
		// Selection is kept only on the current card; the click is cleared from both neighbours.
		selectedDate = date;
		((CalendarCard) calendarFlow.getNowSelectView()).setClickDate(date);
		((CalendarCard) calendarFlow.getPreView()).clearClick();
		((CalendarCard) calendarFlow.getNextView()).clearClick();
		currentYear = date.getYear();
		currentMonth = date.getMonth();
		currentDay = date.getDay();

		// A new date starts from page 1 of that day.
		pageNumber = 1;
		loadDaySchedules();
	}

	@Override
	public void onWeekStateChanged(boolean state) {
		CalendarCard nowSelectView = (CalendarCard) calendarFlow.getNowSelectView();
		CalendarCard nextView = (CalendarCard) calendarFlow.getNextView();
		CalendarCard preView = (CalendarCard) calendarFlow.getPreView();
		// A change in state forces a relayout; needsRefresh also lets the first call through when
		// the state matches.
		if (weekMode != state) {
			needsRefresh = true;
		}
		if (needsRefresh) {
			needsRefresh = false;
			weekMode = state;
			CustomDate showDate = nowSelectView.getShowDate();
			if (state) {
				// Week mode shrinks the card to one row, screen width / 6 (180 px on a 1080 px
				// screen); month mode restores width * 6 / 7.
				cardLayoutParams.height = screenWidth / 6;
				preView.expandWeek();
				nextView.expandWeek();
				syncCalendarCards(nowSelectView, nextView, preView, showDate);
			} else {
				cardLayoutParams.height = screenWidth * 6 / 7;
				preView.setWeekState(false);
				nextView.setWeekState(false);
				preView.setShowDate(showDate.addMonth(-1));
				nextView.setShowDate(showDate.addMonth(1));
			}
			// The background is reloaded because the new height chooses the other cached crop in
			// applyBackground.
			loadBackground();
			nowSelectView.setLayoutParams(cardLayoutParams);
		}
	}

	/**
	 * Points the neighbouring cards at the weeks before and after the current row. At the first
	 * row, the card ahead shares the month and the card behind only changes row; at the last row
	 * the roles swap; in between both share the current month.
	 */
	private void syncCalendarCards(CalendarCard nowSelectView, CalendarCard nextView, CalendarCard preView,
			CustomDate showDate) {
		if (nowSelectView.isAtFirstRow()) {
			nextView.setShowDate(showDate);
			nextView.setDateRow(nowSelectView.getNextRow());
			preView.setDateRow(nowSelectView.getLastRow());
		} else if (nowSelectView.isAtLastRow()) {
			preView.setShowDate(showDate);
			preView.setDateRow(nowSelectView.getLastRow());
			nextView.setDateRow(nowSelectView.getNextRow());
		} else {
			preView.setShowDate(showDate);
			preView.setDateRow(nowSelectView.getLastRow());
			nextView.setShowDate(showDate);
			nextView.setDateRow(nowSelectView.getNextRow());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	// 日程列表列表适配器
	public class ScheduleListAdapter extends ScheduleAdapter {
		private ImageView importantView;
		private ViewAction itemListener;
		private ScheduleData schedule;
		/**
		 * Clicks on a row's importance button pass the entry stored in the button's tag to the
		 * ViewAction set with setOnCheckedListener, which is the activity's handleAction.
		 */
		private AntiFastClickListener clickListener = new AntiFastClickListener() {
			@Override
			public void onValidClick(View v) {
				if (itemListener != null) {
					itemListener.handleAction(v, v.getTag());
				}
			}
		};

		@Override
		public void convert(ViewHolder viewHolder, Object item, int position) {
			fillItem(viewHolder, (ScheduleData) item, position);
		}

		public ScheduleListAdapter(Context context, int layoutId) {
			super(context, layoutId);
		}

		/**
		 * Flips "1" to "0" and anything else to "1" on the first entry with a matching id, then
		 * redraws; id 0 and ids not in the list change nothing.
		 */
		public void toggleImportantById(int t_id) {
			if (t_id == 0) {
				return;
			}
			for (Object item : mDatas) {
				ScheduleData s = (ScheduleData) item;
				if (s.getId() == t_id) {
					s.setIs_important("1".equals(s.getIs_important()) ? "0" : "1");
					notifyDataSetChanged();
					break;
				}
			}
		}

		@Override
		public void fillItem(ViewHolder viewHolder, ScheduleData s, int position) {
			// The schedule and importantView fields are overwritten for each row drawn, so only
			// the most recently drawn row is kept in them.
			this.schedule = s;

			ImageView iv_together = (ImageView) viewHolder.getView(R.id.iv_together);
			importantView = (ImageView) viewHolder.getView(R.id.tv_important);
			// The button's tag stores the row's entry, which clickListener passes to handleAction.
			importantView.setTag(schedule);
			importantView.setOnClickListener(clickListener);

			// 设置开始结束时间
			if (s.getIs_all_day() == 1) {
				viewHolder.setText(R.id.tv_start_end_time, getResources().getString(R.string.all_day));
			} else {
				String startTime, endTime;
				// Times arrive in seconds; an entry entirely within the selected day shows only
				// its times, otherwise full dates are shown. Example: a 23:00 to 01:00 entry ends
				// past the next day's stamp, so both ends show year, month and day.
				long start = Long.parseLong(s.getStart_time()) * 1000;
				long end = Long.parseLong(s.getEnd_time()) * 1000;
				long startStamp = DateUtil.getDateStamp(currentYear, currentMonth, currentDay);
				// The end bound is the start of the following day, so an entry ending exactly at
				// midnight gets full dates.
				long endStamp = DateUtil.getDateStamp(currentYear, currentMonth, currentDay + 1);
				if (start >= startStamp && end < endStamp) {
					startTime = DateUtil.getTimeFormat5(start);
					endTime = DateUtil.getTimeFormat5(end);
				} else {
					SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
					startTime = format.format(new Date(start));
					endTime = format.format(new Date(end));
				}
				if (s.getIs_all_day() == 1)
					viewHolder.setText(R.id.tv_start_end_time, getString(R.string.all_day));
				else
					viewHolder.setText(R.id.tv_start_end_time, startTime + " - " + endTime);
			}

			// 设置是不是重要日程
			switch (s.getType()) {
			// 普通日程
			case 0:
				// Type 0 rows use a coloured importance button; the "1" flag also shows the star
				// icon on the row. Both branches set the same button image.
				importantView.setImageResource(R.drawable.icon_cancel_important);
				importantView.setBackgroundResource(R.color.color_important);
				if (("1").equals(s.getIs_important())) {
					viewHolder.getView(R.id.iv_important).setVisibility(View.VISIBLE);
					viewHolder.setImageResource(R.id.iv_important, R.drawable.icon_impotant);
					Drawable drawable = Util.getMDrawable(mContext.getResources(), R.drawable.icon_cancel_important);
					if (drawable != null) {
						importantView.setImageDrawable(drawable);
					}
				} else {
					viewHolder.getView(R.id.iv_important).setVisibility(View.GONE);
					Drawable drawable = Util.getMDrawable(mContext.getResources(), R.drawable.icon_cancel_important);
					if (drawable != null) {
						importantView.setImageDrawable(drawable);
					}
				}
				break;

			// Task and meeting rows get a blank button on white, since handleAction reacts only to
			// type 0.
			case 1:
				importantView.setImageResource(R.drawable.transparent);
				importantView.setBackgroundResource(R.color.white);
				break;

			case 2:
				importantView.setImageResource(R.drawable.transparent);
				importantView.setBackgroundResource(R.color.white);
				break;
			}
			// 设置是不是跟他一起安排的
			if (memberId != UserInfoManager.getInstance().getMuserId()) {
				if ("1".equals(s.getIs_together()) && "1".equals(s.getIs_public())) {
					iv_together.setVisibility(View.VISIBLE);
				} else {
					iv_together.setVisibility(View.GONE);
				}
			} else {
				iv_together.setVisibility(View.GONE);
			}
			// 设置日程名称
			TextView titleView = (TextView) viewHolder.getView(R.id.tv_title);
			titleView.setText(s.getTitle());

			// 设置创建者参与者咨询人主持人

			TextView roleView = (TextView) viewHolder.getView(R.id.tv_role);
			ImageView headView = (ImageView) viewHolder.getView(R.id.icon_head);
			String role = s.getRole();
			// Role codes "0" to "4" each pick a label, colour and border; "1" and "4" share the
			// green style, and any other value hides the label.
			if ("1".equals(role)) {
				roleView.setVisibility(View.VISIBLE);
				roleView.setText(R.string.schedule_create_role);
				roleView.setTextColor(Util.getMColor(getResources(), R.color.color_schedule));
				roleView.setBackgroundResource(R.drawable.schedule_border_rect_green_bg);
			} else if ("0".equals(role)) {
				roleView.setVisibility(View.VISIBLE);
				roleView.setText(R.string.schedule_part_role);
				roleView.setTextColor(Util.getMColor(getResources(), R.color.color_schedule_part));
				roleView.setBackgroundResource(R.drawable.schedule_border_rect_yellow_bg);
			} else if ("2".equals(role)) {
				roleView.setVisibility(View.VISIBLE);
				roleView.setText(R.string.schedule_knower_role);
				roleView.setTextColor(Util.getMColor(getResources(), R.color.color_schedule_knower));
				roleView.setBackgroundResource(R.drawable.schedule_border_rect_blue_bg);
			} else if ("3".equals(role)) {
				roleView.setVisibility(View.VISIBLE);
				roleView.setText(R.string.schedule_charge_role);
				roleView.setTextColor(Util.getMColor(getResources(), R.color.color_schedule_charge));
				roleView.setBackgroundResource(R.drawable.schedule_border_rect_purple_bg);
			} else if ("4".equals(role)) {
				roleView.setVisibility(View.VISIBLE);
				roleView.setText(R.string.schedule_reserve_role);
				roleView.setTextColor(Util.getMColor(getResources(), R.color.color_schedule));
				roleView.setBackgroundResource(R.drawable.schedule_border_rect_green_bg);
			} else {
				roleView.setVisibility(View.GONE);
			}
			// The row icon follows the type: 0 schedule, 1 task, 2 meeting; other types leave the
			// icon as it was.
			switch (s.getType()) {
			// 普通日程
			case 0:
				headView.setImageResource(R.drawable.icon_schedule);
				break;
			// 任务日程
			case 1:
				headView.setImageResource(R.drawable.icon_task);
				break;
			// 会议日程
			case 2:
				headView.setImageResource(R.drawable.icon_meet);
				break;
			}
		}

		public void setOnCheckedListener(ViewAction l) {
			this.itemListener = l;
		}
	}

}
