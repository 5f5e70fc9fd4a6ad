/*
 * Shows one member's schedule as a swipeable calendar of three cards (previous, current, next,
 * each a month or a week) above a paged list of the selected day's entries, and merges server data
 * with events read from the phone calendar. onPageChanged, onWeekStateChange, onDateClick and the
 * today button move the shared year, month, day and showDate, then call loadScheduleList and often
 * requestMonthSchedules. Both requests return through onPostExecute, which fills the adapter or
 * marks days on the current card, folding in phoneScheduleMap filled by requestPhoneSchedule.
 * Viewing another member hides the editing controls.
 */
package com.selrivo.youpu.app.schedule2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.adapter.ScheduleAdapter2;
import com.selrivo.youpu.app.schedule.MyFlowViewHorizontal;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.selrivo.youpu.view.NewCalendarCard;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.events.EventFactory;
import com.galnovex.chaoke.base.esn.events.PhoneScheduleEvent;
import com.galnovex.chaoke.base.esn.http.IHttpCallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.BitmapUtils;
import com.galnovex.chaoke.base.esn.util.CalenderUtil;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.LibraryRequestTool;
import com.galnovex.chaoke.base.esn.util.PermissionManager;
import com.galnovex.chaoke.base.esn.util.SdkCompatibleUtil;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.EmptyView;
import com.galnovex.chaoke.base.esn.view.SwipeListView;
import com.galnovex.chaoke.base.esn.vo.CustomDate;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.NewScheduleData;
import com.galnovex.netlibrary.HttpException;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class NewScheduleActivity extends MFragmentActivity2 implements
		AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ScrollView>,
		MyFlowViewHorizontal.FlowListener, NewCalendarCard.CalendarListener {

	/**
	 * init falls back to the current user when this extra is -1 or absent, so passing -1 opens the
	 * user's own schedule.
	 */
	public static void start(Activity activity, int memberId) {
		Intent intent = new Intent(activity, NewScheduleActivity.class);
		intent.putExtra("other_member_id", memberId);
		activity.startActivity(intent);
	}

	// 是否同步手机日程
	public static String syncPhoneKey = "sync_phone_"
			+ UserInfoManager.getInstance().getMuserId();

	private TextView titleView, emptyHint;
	private LinearLayout.LayoutParams layoutParams;
	private MyFlowViewHorizontal flowView;

	private View calendarContainer;
	private EmptyView emptyView;
	private SwipeListView swipeListView;
	private ImageView messageBadge;
	private RelativeLayout createPanel;
	private TextView todayButton;

	/**
	 * The selected day. loadScheduleList and getPhoneSchedulesForDate build their date stamp only
	 * from these three, so every path that moves the selection sets them before loading.
	 */
	private int year, month, day;

	/**
	 * showDate is the period the current card displays and steps by one month or seven days per
	 * swipe; selectDate is the day handed to the create screen.
	 */
	private CustomDate showDate, selectDate;

	private NewCalendarCard currentCard;
	private ScheduleAdapter adapter;
	/**
	 * -1 is replaced in init by the extra or by the current user's id.
	 */
	private int memberId = -1;
	/**
	 * 1-based page of the day list. onPostExecute replaces the adapter data when it is 1 and
	 * appends otherwise, so it must be set before the reply arrives.
	 */
	private int pageNumber = 1;

	/**
	 * Reassigned from the adapter after each successful day-list reply.
	 */
	private List<NewScheduleData> scheduleList = new ArrayList<NewScheduleData>();
	private PullToRefreshScrollView scrollView;

	/**
	 * Unread total from the server or from the message screen's result; any value above 0 shows
	 * messageBadge.
	 */
	private int messageCount;
	/**
	 * Keyed by a day stamp in seconds (getPhoneSchedulesForDate divides milliseconds by 1000, the
	 * month handler multiplies keys by 1000). Stays null until the permission callback runs with
	 * phone sync enabled.
	 */
	private HashMap<Long, ArrayList<NewScheduleData>> phoneScheduleMap;// 从手机日历中获取的当月日程

	// 点击网页日程事件
	private void openUrl(String url) {
		Intent mIntent = new Intent(NewScheduleActivity.this,
				WebBrowserActivity.class);
		mIntent.putExtra("url", url);
		startActivity(mIntent);
	}

	/**
	 * An event of mode 14 reloads the first page of the day list and the month marks, but only
	 * while the screen is visible; other modes are ignored.
	 */
	public void onEventMainThread(EventFactory.Event event) {
		if (event.getMode() == 14
				&& isVisible()) {
			loadScheduleList(0);
			requestMonthSchedules();
		}
	}

	/**
	 * Only rereads the phone calendar into phoneScheduleMap. The list and month marks pick up the
	 * new events on their next request.
	 */
	public void onEventMainThread(PhoneScheduleEvent event) {
		if (event != null) {
			requestPhoneSchedule();// 请求手机日程
		}
	}

	@Override
	public void onPageChanged(boolean leftScroll) {
		CustomDate showDate2 = null;
		NewCalendarCard nowSelectView = (NewCalendarCard) flowView
				.getNowSelectView();
		nowSelectView.setIsFirstIn(false);
		if (leftScroll) {
			NewCalendarCard nextView = (NewCalendarCard) flowView.getNextView();
			NewCalendarCard preView = (NewCalendarCard) flowView.getPreView();// 看看要跳转的月有无被点击的对象
			// A day clicked on the card just left behind becomes selectDate before the period
			// moves.
			CustomDate clickCalendar = preView.getClickDate();
			if (clickCalendar != null) {
				selectDate = clickCalendar;
			}
			if (!nextView.getWeekState()) { // 月
				// Month mode example: while showing month 3, showDate becomes day 1 of month 4 and
				// the next card is set to month 5.
				showDate = showDate.addMonth(1);// 保存当前月信息
				showDate.setDay(1);
				showDate2 = showDate.addMonth(1);// 要跳转的下一月
				nextView.setShowDate(showDate2);
			} else {
				// Week mode: showDate moves seven days and the next card gets the following week.
				// Its row is getNextRow, unless the current card is not on its last row and that
				// following week starts a later month or year; then the next card starts at row 0.
				showDate = showDate.addDay(7);// 周则按7天来计算
				showDate2 = showDate.addDay(7);// 下周
				NewCalendarCard nowCard = (NewCalendarCard) flowView
						.getNowSelectView();
				int lastRow = nowCard.getNextRow();
				int row = 0;
				if (nowCard.isLastRow()) {
					row = lastRow;
				} else if (showDate2.getYear() > showDate.getYear()
						|| showDate2.getMonth() > showDate.getMonth()) {// 不是最后一行遇到跨月了
					row = 0;
				} else {
					row = lastRow;
				}
				nextView.setShowDate(showDate2);
				nextView.setDateRow(row);
			}
		} else {
			// A backward swipe mirrors the forward case with negative steps; in week mode the
			// previous card always takes getLastRow, with no check for crossing a month.
			NewCalendarCard preView = (NewCalendarCard) flowView.getPreView();
			NewCalendarCard nextView = (NewCalendarCard) flowView.getNextView();
			CustomDate clickCalendar = nextView.getClickDate();
			if (clickCalendar != null) {
				selectDate = clickCalendar;
			}
			if (!preView.getWeekState()) { // 月
				showDate = showDate.addMonth(-1);
				showDate.setDay(1);
				showDate2 = showDate.addMonth(-1);
				preView.setShowDate(showDate2);
			} else {
				showDate = showDate.addDay(-7);
				showDate2 = showDate.addDay(-7);// 上周
				NewCalendarCard nowCard = (NewCalendarCard) flowView
						.getNowSelectView();
				int lastRow = nowCard.getLastRow();
				preView.setShowDate(showDate2);
				preView.setDateRow(lastRow);
			}
		}
		// The selection jumps to showDate's day: day 1 in month mode, the shifted day in week
		// mode. The today button is shown without checking whether that day is today.
		year = showDate.year;
		month = showDate.getMonth();
		day = showDate.getDay();
		CustomDate date2 = new CustomDate(showDate.year, showDate.month, day);
		selectDate = date2;
		nowSelectView.setClickDate(date2);
		nowSelectView.setShowDate(date2);
		todayButton.setVisibility(View.VISIBLE);
		nowSelectView.refreshCalendar();
		titleView.setText(String.format(getResources()
				.getString(R.string.y_m), showDate.year, showDate.month));

		// Month marks and the first page of the list are requested only when the flow view returns
		// a current card.
		NewCalendarCard nowSelectView2 = (NewCalendarCard) flowView
				.getNowSelectView();
		if (nowSelectView2 != null) {
			requestMonthSchedules();
			loadScheduleList(0);
		}
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_new_schedule);

		// 刚启动时
		if ("-1".equals(SharedPreferencesUtil.getString(this,
				"new_schedule_bg_pos", "-1"))
				&& "".equals(SharedPreferencesUtil.getString(this,
				"new_sd_card_path", ""))) {
			// On first start, with neither a stored background position nor a stored picture path,
			// position 0 is stored so applyBackground uses the first built-in background.
			SharedPreferencesUtil.saveString(this,
					"new_schedule_bg_pos", "0");
		}

		memberId = getIntent().getIntExtra("other_member_id", UserInfoManager
				.getInstance().getMuserId());
		getIntent().getStringExtra("type_from");
		if (memberId == -1) {
			memberId = UserInfoManager.getInstance().getMuserId();
		}
		qz_id = getExtraQzId();
		initViews();
		initData();
		requestPhoneSchedule();
		EventBus.getDefault().register(this);
	}

	// 检测手机日历权限
	private void requestPhoneSchedule() {
		// Phone events are read only when viewing one's own schedule. The callback does not look
		// at allowList or denyList; the read depends only on the stored sync flag, which defaults
		// to true, and spans the current card's start-to-end range.
		if (memberId == UserInfoManager.getInstance().getMuserId()) {
			PermissionManager.getInstance().requestCalendarStatus(
					NewScheduleActivity.this, 11,
					new PermissionManager.PermissionCallback() {
						@Override
						public void permissionResult(int requestCode,
								@NonNull List<String> allowList,
								@NonNull List<String> denyList) {
							if (SharedPreferencesUtil.getBoolean(
									NewScheduleActivity.this, syncPhoneKey,
									true)) {
								NewCalendarCard nowSelectView = (NewCalendarCard) flowView
										.getNowSelectView();
								// 请求月视图手机日历
								phoneScheduleMap = CalenderUtil
										.getPhoneSchedule(
												NewScheduleActivity.this,
												nowSelectView.getmStartTime(),
												nowSelectView.getmEndTime());
							}
						}

					});
		}
	}

	// 未读消息
	private void requestMessageCount() {
		// Sends no parameters; the reply is handled by the INVOKE_SCHEDULE_GET_MESSAGE_COUNT case
		// of onPostExecute.
		MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.NEW_SCHEDULE,
				ESNConstants.RequestInterface.INVOKE_SCHEDULE_GET_MESSAGE_COUNT, null, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Within this class, 0 is used by openScheduleDetail, 17 by openCreateSchedule, 272 by
		// openShare and 4097 by openMessages.
		switch (requestCode) {
			case 0:
			case 257: // 详情回来
				requestMonthSchedules(); // 刷新月视图数据
				loadScheduleList(0);
				break;
			case 17: // 创建日程回来
				// A cancelled create screen triggers no reload.
				if (resultCode == Activity.RESULT_OK) {
					requestMonthSchedules(); // 刷新月视图数据
					loadScheduleList(0);
				}
				break;
			case 272: // 刷新
				loadScheduleList(0);
				break;
			case 273:
				break;
			case 4097: // 刷新未读数
				// The message screen returns its updated count; a missing extra keeps the current
				// one.
				if (resultCode == Activity.RESULT_OK && data != null) {
					messageCount = data.getIntExtra(
							"schedule_message_count", messageCount);
					if (messageCount > 0) {
						messageBadge.setVisibility(View.VISIBLE);
					} else {
						messageBadge.setVisibility(View.GONE);
					}
					requestMonthSchedules(); // 刷新月视图数据
					loadScheduleList(0);
				}
				break;
			// Any other request code rebuilds the list from NewScheduleData.queryByMemberAndTime
			// for the selected day instead of the server, and only while on page 1.
			default:
				NewCalendarCard nowSelectView = (NewCalendarCard) flowView
						.getNowSelectView();
				CustomDate clickCalendar = nowSelectView.getClickDate();
				// With no clicked day on the current card, the stored year, month and day become
				// the clicked date.
				if (clickCalendar == null) {
					clickCalendar = new CustomDate(year, month, day);
				}
				nowSelectView.setClickDate(clickCalendar);
				nowSelectView.initToday(false);
				List<NewScheduleData> mListdata = NewScheduleData
						.queryByMemberAndTime(year, month, day, memberId);
				if (emptyView != null && emptyHint != null
						&& pageNumber == 1) {
					adapter.setData(mListdata);
					if (mListdata == null || mListdata.size() == 0) {
						emptyView.setVisibility(View.VISIBLE);
						emptyHint.setVisibility(View.GONE);
					} else {
						emptyView.setVisibility(View.GONE);
						emptyHint.setVisibility(View.GONE);
					}
				}
				break;
		}
	}

	/**
	 * Cached by setupCalendar so onWeekStateChange can size the card for either mode.
	 */
	private int screenWidth;

	private void setupCalendar() {
		// This local month shadows the field and is only passed to the three card constructors.
		int month = DateUtil.getMonth();
		screenWidth = Util.getWindowWidth(this);
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.width = screenWidth;
		// 每个月最多6行日期 ==》 6/7 用于显示月日期部分根据 card高度
		layoutParams.height = screenWidth * 6 / 7;
		// Removing old pages keeps repeated calls from stacking more than three cards.
		if (flowView.getChildCount() != 0) {
			flowView.removeAllViews();
		}
		flowView.addPages(new NewCalendarCard(this, this, month,
						NewCalendarCard.MonthType.LAST_MONTH),
				new NewCalendarCard(this, this, month, NewCalendarCard.MonthType.THIS_MONTH),
				new NewCalendarCard(this, this, month, NewCalendarCard.MonthType.NEXT_MONTH));
		flowView.setMyFlowViewHorizontalListener(this);
		currentCard = (NewCalendarCard) flowView
				.getNowSelectView();
		NewCalendarCard preView = (NewCalendarCard) flowView.getPreView();
		NewCalendarCard nextView = (NewCalendarCard) flowView.getNextView();
		// Today's row and column from the current card are copied to both neighbours so they can
		// mark today when swiped in.
		int row = currentCard.getTodayRow();
		int col = currentCard.getTodayCol();
		preView.setTodayPosition(row, col);
		nextView.setTodayPosition(row, col);
		showDate = currentCard.getShowDate();
		applyBackground();
	}

	private void applyBackground() {
		// The stored value indexes ScheduleBgActivity.bgResIds, with -1 meaning a picture chosen
		// from storage. Index 0 is set directly; other indexes are cropped through
		// setBackgroundBitmap.
		int bgPosition = Integer.parseInt(SharedPreferencesUtil.getString(this,
				"new_schedule_bg_pos", "0"));
		if (bgPosition != -1) {
			Bitmap srcBgBitmap = BitmapUtils.drawable2Bitmap(Util.getMDrawable(
					getResources(), ScheduleBgActivity.bgResIds[bgPosition]));
			// 默认背景图直接设置，并将calendarContainer的高度调整为cardContainer的高度
			if (bgPosition == 0) {
				SdkCompatibleUtil.setBackgroud(calendarContainer, Util.getMDrawable(
						getResources(), ScheduleBgActivity.bgResIds[0]));
				LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) calendarContainer
						.getLayoutParams();
				// The container is the card height plus 35 dp, the same rule setBackgroundBitmap
				// applies in its finally block.
				layoutParams2.height = layoutParams.height
						+ Util.dip2px(this, 35);
				calendarContainer.setLayoutParams(layoutParams2);
			} else {
				setBackgroundBitmap(srcBgBitmap);
			}
		} else {
			// 选择从sd卡中选择的背景
			final String takePhotoFilePath = SharedPreferencesUtil.getString(
					this, "new_sd_card_path", "");
			// An empty stored path falls back to the first built-in background, cropped like any
			// other.
			if (TextUtils.isEmpty(takePhotoFilePath)) {
				setBackgroundBitmap(BitmapUtils.drawable2Bitmap(Util
						.getMDrawable(getResources(),
								ScheduleBgActivity.bgResIds[0])));
			} else {
				setBackgroundBitmap(BitmapFactory.decodeFile(takePhotoFilePath));
			}
		}
	}

	private void setBackgroundBitmap(Bitmap srcBgBitmap) {
		// Crops are cached in two files chosen by card height against 2/7 of the window width. At
		// 1080 px the limit is 308 px: month height 925 uses the big crop, week height (1080 / 6
		// minus 10 dp) the small one. Once a path is stored, that file is decoded and srcBgBitmap
		// is ignored until the preference key is cleared.
		Bitmap resultBitmap = null;
		boolean finished = false;
		try {
			String bigPicPath = SharedPreferencesUtil.getString(this,
					"new_sp_bg_pic_big_path", "");
			String smallPicPath = SharedPreferencesUtil.getString(this,
					"new_sp_bg_pic_small_path", "");
			if (layoutParams.height > Util.getWindowWidth(this) * 2 / 7) {
				// 裁剪大尺寸背景图
				if (!TextUtils.isEmpty(bigPicPath)) {
					resultBitmap = BitmapFactory.decodeFile(bigPicPath);
				} else {
					resultBitmap = BitmapUtils.centerSquareRectBitmap(
							srcBgBitmap, layoutParams.width,
							layoutParams.height);
					// A new crop goes under a random 16-character name in the app's pictures
					// folder, and its path is stored for later calls.
					File bigPicFile = File.createTempFile(
							Util.createFileName(16), ".jpg",
							getExternalFilesDir(Environment.DIRECTORY_PICTURES));
					FileUtil.saveBitmapToFile(resultBitmap, bigPicFile);
					SharedPreferencesUtil.saveString(this,
							"new_sp_bg_pic_big_path",
							bigPicFile.getAbsolutePath());
				}
			} else {
				// 裁剪小尺寸背景图
				if (!TextUtils.isEmpty(smallPicPath)) {
					resultBitmap = BitmapFactory.decodeFile(smallPicPath);
				} else {
					resultBitmap = BitmapUtils.centerSquareRectBitmap(
							srcBgBitmap, layoutParams.width,
							layoutParams.height);
					File smallPicFile = File.createTempFile(
							Util.createFileName(16), ".jpg",
							getExternalFilesDir(Environment.DIRECTORY_PICTURES));
					FileUtil.saveBitmapToFile(resultBitmap, smallPicFile);
					SharedPreferencesUtil.saveString(this,
							"new_sp_bg_pic_small_path",
							smallPicFile.getAbsolutePath());
				}
			}
			finished = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// A null result (failed decode or crop) sets the first built-in background and resets
			// the stored position to 0. Otherwise finished chooses the crop, or the uncropped
			// source when writing failed after cropping. The container height is adjusted on every
			// path.
			if (resultBitmap == null) {
				SdkCompatibleUtil.setBackgroud(calendarContainer, Util.getMDrawable(
						getResources(), ScheduleBgActivity.bgResIds[0]));
				SharedPreferencesUtil.saveString(this,
						"new_schedule_bg_pos", "0");
			} else {
				// 出错时使用原图
				SdkCompatibleUtil.setBackgroud(calendarContainer,
						BitmapUtils.bitmap2Drawable(finished ? resultBitmap : srcBgBitmap));
			}
			LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) calendarContainer
					.getLayoutParams();
			layoutParams2.height = layoutParams.height + Util.dip2px(this, 35);
			calendarContainer.setLayoutParams(layoutParams2);
		}
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		flowView = (MyFlowViewHorizontal) findViewById(R.id.single_calendar_card);
		calendarContainer = (View) findViewById(R.id.ll_calendar_container);
		calendarContainer.setVisibility(View.VISIBLE);
		emptyView = (EmptyView) findViewById(R.id.empty);
		emptyHint = (TextView) findViewById(R.id.schedule_about);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.calendar_ListView);
		swipeListView = (SwipeListView) findViewById(R.id.schedule_swipeView);
		// For another member's schedule, setRightViewWidth(0) keeps rows from revealing swipe
		// actions, and the create, search, message, share and settings controls are hidden.
		if (memberId != UserInfoManager.getInstance().getMuserId()) {
			swipeListView.setRightViewWidth(0);
			findViewById(R.id.iv_search).setVisibility(View.GONE);
			findViewById(R.id.iv_create).setVisibility(View.GONE);
			findViewById(R.id.iv_message).setVisibility(View.GONE);
			findViewById(R.id.iv_share).setVisibility(View.GONE);
			findViewById(R.id.schedule_setting).setVisibility(View.GONE);
		}
		swipeListView.setOnItemClickListener(this);
		ImageView backView = (ImageView) findViewById(R.id.iv_back);
		messageBadge = (ImageView) findViewById(R.id.iv_message_count);
		todayButton = (TextView) findViewById(R.id.iv_today);
		createPanel = (RelativeLayout) findViewById(R.id.ll_create);
		createPanel.setOnClickListener(clickListener);

		backView.setColorFilter(Util.getMColor(getResources(), R.color.black_f3));
		backView.setOnClickListener(clickListener);
		findViewById(R.id.iv_search).setOnClickListener(clickListener);
		findViewById(R.id.iv_create).setOnClickListener(clickListener);
		findViewById(R.id.iv_message).setOnClickListener(clickListener);
		findViewById(R.id.iv_share).setOnClickListener(clickListener);
		findViewById(R.id.schedule_setting).setOnClickListener(clickListener);
		todayButton.setOnClickListener(clickListener);
		findViewById(R.id.iv_schedule).setOnClickListener(clickListener);
		findViewById(R.id.iv_meeting).setOnClickListener(clickListener);
		findViewById(R.id.iv_cancel_create).setOnClickListener(clickListener);
		emptyHint.setOnClickListener(clickListener);
		scrollView.setRefreshing(false);
		scrollView.setMode(PullToRefreshBase.Mode.BOTH);
		// Pull-down resets to page 1, collapses the card to week view and reloads from the top.
		// Pull-up expands the week and asks for the page after the rows already shown.
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				pageNumber = 1;
				((NewCalendarCard) flowView.getNowSelectView())
						.collapseWeek();
				loadScheduleList(0);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				((NewCalendarCard) flowView.getNowSelectView())
						.expandWeek();
				// Example: with 20 rows and no phone events, loadScheduleList(20) asks for page 2.
				loadScheduleList(adapter.getCount());
			}
		});
		// The pull-up handler reads adapter.getCount, so the adapter must exist before any refresh
		// fires.
		adapter = new ScheduleAdapter(this, R.layout.new_schedule_item);
		swipeListView.setAdapter(adapter);
	}

	/**
	 * Binds one NewScheduleData per list row.
	 */
	public class ScheduleAdapter extends ScheduleAdapter2 {

		public ScheduleAdapter(Context context, int layoutId) {
			super(context, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, Object t, int position) {
			NewScheduleData newScheduleData = (NewScheduleData) t;
			bindSchedule(holder, newScheduleData, position);
		}

		@Override
		public void bindSchedule(ViewHolder holder, NewScheduleData data,
								 int position) {
			int isAllDay = data.getIs_all_day();
			// An all-day value of 1 hides the end time and shows the all-day label instead of a
			// start time.
			if (isAllDay == 1) {
				holder.getView(R.id.end_time).setVisibility(View.GONE);
				holder.setText(R.id.start_time,
						NewScheduleActivity.this.getString(R.string.all_day));
			} else {
				holder.getView(R.id.end_time).setVisibility(View.VISIBLE);
				// 显示日程的开始时间
				holder.setText(R.id.start_time, data.getShow_start_time());
				holder.setText(R.id.end_time, data.getShow_end_time());
			}
			holder.setText(R.id.tv_title, data.getTitle());
			// The source label is shown only when the entry has a non-empty object type name.
			if (TextUtils.isEmpty(data.getObjTypeName())) {
				holder.getView(R.id.tv_from).setVisibility(View.GONE);
			} else {
				holder.getView(R.id.tv_from).setVisibility(View.VISIBLE);
				holder.setText(R.id.tv_from, data.getObjTypeName());
			}
			// The same category colour tints both the side line and the circle.
			int mColorId = getCateColor(data.getCate());
			holder.getView(R.id.iv_line).setBackgroundColor(
					Util.getMColor(NewScheduleActivity.this.getResources(), mColorId));
			ImageView iv_circle = (ImageView) holder.getView(R.id.iv_circle);
			iv_circle.setColorFilter(Util.getMColor(NewScheduleActivity.this.getResources(), mColorId));
			// 显示日程的角色时，需手动设置title右边的图标
			TextView tv_title = (TextView) holder.getView(R.id.tv_title);
			// 角色
			String role = data.getRole();
			// Drawables are cleared first because a recycled row may still carry a role icon from
			// an earlier item.
			tv_title.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
					null);
			// 非外部来源且非手机日程
			if (data.getIsOtherObjType() == 0 && !data.isFromPhone()) {
				// 根据role区分 ==》1 创建者，0参加者
				if ("1".equals(role)) {
					// Role "1" gets the creator icon and "0" the participant icon; any other role
					// gets none.
					tv_title.setCompoundDrawablesWithIntrinsicBounds(null,
							null, NewScheduleActivity.this.context.getResources().getDrawable(
									R.drawable.schedule_role_create), null);
				} else if ("0".equals(role)) {
					tv_title.setCompoundDrawablesWithIntrinsicBounds(null,
							null, NewScheduleActivity.this.context.getResources().getDrawable(
									R.drawable.schedule_role_join), null);
				}
			}
		}

		private int getCateColor(int cate) {

			int colorCateColor = R.color.schedule_work;
			switch (cate) {
				case 1:
					colorCateColor = R.color.schedule_work;
					break;
				case 2:
					colorCateColor = R.color.schedule_amusement;
					break;
				case 3:
					colorCateColor = R.color.schedule_study;
					break;
				case 4:
					colorCateColor = R.color.schedule_sport;
					break;
				case 5:
					colorCateColor = R.color.schedule_monument;
					break;
				case 6:
					colorCateColor = R.color.app_color_new_schedule;
					break;
			}

			return colorCateColor;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		loadScheduleList(adapter.getCount());
	}

	private void initData() {
		// setupCalendar must run first because loadCurrentMonth requests data for the current
		// card's range.
		setupCalendar();
		loadCurrentMonth();
	}

	private void loadCurrentMonth() {
		// Resets the selection to today's date from DateUtil, then requests month marks, the first
		// page and the unread count.
		year = DateUtil.getYear();
		month = DateUtil.getMonth();
		day = DateUtil.getCurrentMonthDay();
		titleView.setText(String.format(getResources().getString(R.string.y_m),
				year, month));
		requestMonthSchedules();
		loadScheduleList(0);
		requestMessageCount();
	}

	private void loadScheduleList(int count) {
		// count is the number of rows already shown. Phone rows for the day are not server pages,
		// so they are subtracted. Example: 23 rows with 3 phone rows gives 20, then ceil(20 / 20)
		// + 1 = page 2; 25 server rows give page 3.
		ArrayList<NewScheduleData> phoneSchedules = getPhoneSchedulesForDate();
		if(count != 0 && null != phoneSchedules && phoneSchedules.size() > 0) {
			// The result never drops below 0.
			count = count - phoneSchedules.size() >= 0 ? count - phoneSchedules.size() : 0;
		}
		// A count of 0 always gives page 1, which makes onPostExecute replace the list instead of
		// appending.
		pageNumber = (int) Math.ceil(count / 20f) + 1;
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("member_id", memberId + "");
		long todayTime = DateUtil.getDateStamp(year, month, day);
		paramsMap.put("date", DateUtil.javaTimeToPhpTime(todayTime));
		paramsMap.put("page", pageNumber + "");
		// The fixed page size of 20 must match the divisor used for pageNumber above.
		paramsMap.put("count", "20");
		MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.NEW_SCHEDULE,
				ESNConstants.RequestInterface.INVOKE_GET_SCHEDULE_LIST_BY_DAY, paramsMap,
				this);

	}

	private void requestMonthSchedules() {
		// The range comes from the current card's start and end times, so it covers whatever that
		// card shows, a month or a week.
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("member_id", memberId + "");
		NewCalendarCard nowSelectView = (NewCalendarCard) flowView
				.getNowSelectView();
		paramsMap.put("start_date",
				DateUtil.javaTimeToPhpTime(nowSelectView.getmStartTime()));
		paramsMap.put("end_date",
				DateUtil.javaTimeToPhpTime(nowSelectView.getmEndTime()));
		paramsMap.put("qz_id", String.valueOf(qz_id));
		MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.NEW_SCHEDULE,
				ESNConstants.RequestInterface.INVOKE_GET_SCHEDULE_LIST_BY_MONTH, paramsMap,
				this);

	}

	@Override
	public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface ri) {
	}

	@Override
	public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface ri,
							  String response) {
		try {
			if (response.equals("API METHOD ERROR")) {
				return;
			}
			switch (ri) {
				case INVOKE_GET_SCHEDULE_LIST_BY_DAY:
					// The refresh indicator is stopped after a one-second delay. It is posted
					// before parsing, so it still runs if parsing throws.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							scrollView.onRefreshComplete();
						}
					}, 1000);
					Jmodel jmodel = GsonUtils.getJmodel(response,
							new TypeToken<List<NewScheduleData>>() {

							}.getType());
					if ("0".equals(jmodel.getError_code())) {
						List<NewScheduleData> data = (List<NewScheduleData>) jmodel
								.getData();
						if (data != null && data.size() != 0) {
							// Each server row gets the viewed member id and a uid of ukey followed
							// by id. A row whose is_public is "0" shows the secret title unless
							// the viewed member is the current user.
							for (int i = 0; i < data.size(); i++) {
								NewScheduleData scheduleData = data.get(i);
								scheduleData.setMember_id(memberId);
								scheduleData.setUid(scheduleData.getUkey()
										+ scheduleData.getId());
								if ("0".equals(scheduleData.getIs_public())) {
									if (scheduleData.getMember_id() != UserInfoManager
											.getInstance().getMuserId()) {
										scheduleData.setTitle(getString(R.string.schedule_secret));
									}
								}
							}
						}
						// On page 1: no server rows and no phone rows shows the empty view.
						// Otherwise phone rows come first, then server rows, and pairwise swaps
						// sort them by start_time ascending. Example: a phone row at 3600 and a
						// server row at 1800 are swapped. A non-numeric start_time throws to the
						// outer catch.
						if (pageNumber == 1) {
							ArrayList<NewScheduleData> phoneSchedules = getPhoneSchedulesForDate();
							if (((data == null || data.size() == 0) && pageNumber == 1) &&
									(phoneSchedules == null || phoneSchedules.size() == 0)) {
								adapter.setData(null);
								emptyView.setVisibility(View.VISIBLE);
								emptyHint.setVisibility(View.GONE);
							} else { // 需要去除emptyView
								emptyView.setVisibility(View.GONE);
								emptyHint.setVisibility(View.GONE);
								ArrayList<NewScheduleData> phoneData = new ArrayList<NewScheduleData>();
								if(null != phoneSchedules && phoneSchedules.size() > 0){
									phoneData.addAll(phoneSchedules);
									if(null != data && data.size() > 0)
										phoneData.addAll(data);
									for (int i = 0; i < phoneData.size(); i ++) {
										for (int  j= i + 1; j < phoneData.size(); j ++) {
											long start_time_i = Long.parseLong(phoneData.get(i).getStart_time());
											long start_time_j = Long.parseLong(phoneData.get(j).getStart_time());
											if (start_time_i > start_time_j) {
												NewScheduleData data_i = phoneData.get(i);
												phoneData.set(i, phoneData.get(j));
												phoneData.set(j, data_i);
											}
										}
									}
									adapter.setData(phoneData);
								} else {
									adapter.setData(data);
								}
							}
						} else {
							// Later pages are appended as received, without phone rows and without
							// sorting.
							adapter.addData(data);
						}
						scheduleList = adapter.getData();
					} else {
						batchError(jmodel);
					}
					break;
				case INVOKE_GET_SCHEDULE_LIST_BY_MONTH:
					// Server keys are day stamps in seconds, formatted as yyyy-MM-dd in the
					// default locale. Each phone day adds the shared object with "day" set to 1,
					// replacing any server entry for the same date, and the finished map marks the
					// current card.
					Jmodel dataJmodel = GsonUtils.getJmodel(response, null);
					JSONObject json = new JSONObject(response);
					if ("0".equals(dataJmodel.getError_code())) {
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.getDefault());
						HashMap<String, JSONObject> scheduleMap = new HashMap<String, JSONObject>();
						JSONObject jsonObject = json.optJSONObject("data");
						if (jsonObject != null) {
							Iterator<String> keys = jsonObject.keys();
							while (keys.hasNext()) {
								String key = String.valueOf(keys.next());
								JSONObject dateJson = jsonObject.optJSONObject(key);
								String formatDate = format
										.format(Long.parseLong(key) * 1000);
								scheduleMap.put(formatDate, dateJson);
							}
						}
						if (null != phoneScheduleMap) {
							Iterator<Long> phoneSchedules = phoneScheduleMap.keySet().iterator();
							JSONObject jsonObject1 = new JSONObject();
							jsonObject1.put("day", 1);
							while (phoneSchedules.hasNext()) {
								long phone_key = phoneSchedules.next();
								String formatDate = format.format(phone_key * 1000);
								scheduleMap.put(formatDate, jsonObject1);
							}
						}
						((NewCalendarCard) flowView
								.getNowSelectView())
								.setDateInfo(scheduleMap);// 刷新月视图
					} else {
						batchError(dataJmodel);
					}
					break;
				case INVOKE_SCHEDULE_GET_MESSAGE_COUNT:
					// The unread count is read from data.total; a missing total gives 0 and hides
					// the badge.
					Jmodel mDataJmoduel = GsonUtils.getJmodel(response,
							JsonObject.class);
					if ("0".equals(mDataJmoduel.getError_code())) {
						JSONObject data = new JSONObject(response).optJSONObject("data");
						if (data != null) {
							messageCount = data.optInt("total");
							updateMessageBadge();
						}
					} else {
						batchError(mDataJmoduel);
					}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取手机日历中当前视图日期的所有日程
	private ArrayList<NewScheduleData> getPhoneSchedulesForDate() {
		// Returns null when phone events were never loaded or the selected day has none.
		ArrayList<NewScheduleData> phoneSchedules = null;
		if (null != phoneScheduleMap) {
			long todayTime = DateUtil.getDateStamp(year, month, day) / 1000;
			phoneSchedules = phoneScheduleMap.get(todayTime);
		}
		return phoneSchedules;
	}

	// 展现消息是否有更新
	private void updateMessageBadge() {
		// Same badge rule as the 4097 case of onActivityResult.
		if (messageCount > 0) {
			messageBadge.setVisibility(View.VISIBLE);
		} else {
			messageBadge.setVisibility(View.GONE);
		}
	}

	private void openScheduleDetail(NewScheduleData data) {
		// A phone event has no server id, so the whole object is passed. Server events pass their
		// id and flags. Request code 0 reloads the month and list on return.
		Intent intent = new Intent(this, NewScheduleDetailActivity.class);
		if(data.isFromPhone()) {
			intent.putExtra("schedule_data", data);
		} else {
			intent.putExtra("schedule_id", data.getId());
			intent.putExtra("curr_member_id", memberId);
			intent.putExtra("is_share_to_me", 1 == data.getIsShareMe());
			intent.putExtra("is_out_app", 1 == data.getIsOtherObjType());
			intent.putExtra("is_relation", "1".equals(data.getRelation()));
		}
		startActivityForResult(intent, 0);
	}

	private void openSearch() {
		Intent intent = new Intent(this, NewScheduleSearchActivity.class);
		intent.putExtra("extra_member_id", memberId);
		startActivity(intent);
	}

	private void openSettings() {
		Intent intent = new Intent(this, NewScheduleSettingActivity.class);
		intent.putExtra("extra_member_id", memberId);
		startActivity(intent);
	}

	private void openCreateSchedule() {
		// The create screen gets the selected day; request code 17 reloads only when it returns
		// RESULT_OK.
		Intent intent = new Intent(this, NewCreateScheduleActivity.class);
		intent.putExtra("schedule_date", selectDate);
		startActivityForResult(intent, 17);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// First gate: a private entry that is not from the phone is blocked when its relation is
		// "0" or when viewing another member. Second gate: entries neither shared to the user nor
		// related with "1" are blocked.
		NewScheduleData data = (NewScheduleData) adapter.getData().get(position);
		if ("0".equals(data.getIs_public()) && ("0".equals(data.getRelation()) || UserInfoManager
				.getInstance().getMuserId() != memberId) && !data.isFromPhone()) {
			ToastUtil.showToast(this,
					getString(R.string.secret_schedule_can_not_see));
			return;
		}
		if (1 != data.getIsShareMe() && !"1".equals(data.getRelation())) {
			ToastUtil.showToast(this,
					getString(R.string.not_part_can_not_see));
			return;
		}
		// External entries with id 0 do nothing; those with a URL and is_check 1 open in the
		// browser, and the rest open the detail screen.
		if (data.getIsOtherObjType() == 1) {
			if (data.getId() != 0) {
				if (!TextUtils.isEmpty(data.getUrl()) &&
						data.getIsCheck() == 1) {
					openUrl(data.getUrl());
				} else {
					openScheduleDetail(data);
				}
			}
		} else {
			openScheduleDetail(data);
		}

	}

	private void openShare() {
		// Request code 272 reloads only the day list on return.
		Intent intent = new Intent(this, NewScheduleShareActivity.class);
		intent.putExtra("curr_member_id", memberId);
		startActivityForResult(intent, 272);
	}

	private void openMessages() {
		// The current count is passed along, and request code 4097 reads the updated count back.
		Intent intent = new Intent(this, ScheduleMessageActivity.class);
		intent.putExtra("schedule_message_count", messageCount);
		startActivityForResult(intent, 4097);
	}

	@Override
	public void onDateClick(CustomDate date) {
		// Only the current card keeps a selection; both neighbours are cleared. Only the day list
		// is reloaded, because the month marks do not change.
		selectDate = date;
		((NewCalendarCard)flowView.getNowSelectView()).setClickDate(date);
		((NewCalendarCard)flowView.getPreView()).clearSelection();
		((NewCalendarCard)flowView.getNextView()).clearSelection();
		year = date.getYear();
		month = date.getMonth();
		day = date.getDay();
		NewCalendarCard currentCard = (NewCalendarCard) flowView
				.getNowSelectView();
		if (currentCard.isToday(date)) {
			todayButton.setVisibility(View.GONE);
		} else {
			todayButton.setVisibility(View.VISIBLE);
		}
		loadScheduleList(0);
	}

	private AntiFastClickListener clickListener = new AntiFastClickListener() {
		@Override
		public void onValidClick(View v) {
			if (flowView == null) {
				return;
			}
			switch (v.getId()) {
				case R.id.schedule_setting:
					openSettings();
					break;
				case R.id.iv_back:
					onBackPressed();
					break;
				case R.id.iv_share:
					openShare();
					break;
				case R.id.iv_message:
					openMessages();
					break;
				case R.id.iv_search:
					openSearch();
					break;
				case R.id.iv_today:
					NewCalendarCard nowSelectView = ((NewCalendarCard) flowView
							.getNowSelectView());
					NewCalendarCard preView = ((NewCalendarCard) flowView
							.getPreView());
					NewCalendarCard nextView = ((NewCalendarCard) flowView
							.getNextView());
					// initToday(true) resets the current card; loadCurrentMonth resets the date
					// and requests all data. Neighbours in month view are set one month either
					// side of today, while neighbours in week view are left as they were.
					nowSelectView.initToday(true);
					todayButton.setVisibility(View.GONE);
					showDate = nowSelectView.getToday();
					selectDate = showDate;
					loadCurrentMonth();
					if (!preView.isWeekMode()) {
						preView.setShowDate(showDate.addMonth(-1));
					}
					if (!nextView.isWeekMode()) {
						nextView.setShowDate(showDate.addMonth(1));
					}
					break;
				case R.id.iv_create:
					// The panel is hidden again by cancel, by back, or after choosing schedule or
					// meeting.
					createPanel.setVisibility(View.VISIBLE);
					break;
				case R.id.iv_cancel_create:
					createPanel.setVisibility(View.GONE);
					break;
				case R.id.iv_meeting:
					// On success the returned code is put into the meeting URL and opened in the
					// browser; errors are ignored. The panel closes at once without waiting for
					// the reply.
					LibraryRequestTool.requestCode(new IHttpCallback() {
						@Override
						public void onSuccess(String data, Object o) {
							String url = "https://schedule-host.example/meeting/thirdPart/getTokenAndRedirect?code="
									+ data + "&appId=-1002&source=2";
							Intent intent = new Intent(NewScheduleActivity.this,
									WebBrowserActivity.class);
							intent.putExtra("url", url);
							startActivity(intent);
						}
						@Override
						public void onError(HttpException e, Object o) {

						}
					});
					createPanel.setVisibility(View.GONE);
					break;
				case R.id.iv_schedule:
					openCreateSchedule();
					createPanel.setVisibility(View.GONE);
					break;
				default:
					break;
			}

		}

	};

	@Override
	public void onWeekStateChange(boolean state) {
		NewCalendarCard nowCard = (NewCalendarCard) flowView
				.getNowSelectView();
		NewCalendarCard nextCard = (NewCalendarCard) flowView
				.getNextView();
		NewCalendarCard preCard = (NewCalendarCard) flowView
				.getPreView();
		// pendingRefresh starts true, so the first call is always applied even when the state
		// matches the initial false. After that, only a real change is applied.
		if (this.weekMode != state) {
			pendingRefresh = true;
		}
		if (pendingRefresh) {
			pendingRefresh = false;
			this.weekMode = state;
			CustomDate showDate = nowCard.getShowDate();
			if (state) {
				// Week height example: a 1080 px width gives 180 px minus 10 dp. layoutParams is
				// the object setBackgroundBitmap reads, so its height is set before
				// applyBackground picks the big or small crop.
				layoutParams.height = screenWidth / 6
						- Util.dip2px(this, 10);
				preCard.expandWeek();// 更新前一页
				nextCard.expandWeek();// 更新后一页
				syncCards(nowCard, nextCard, preCard, showDate);
			} else {
				layoutParams.height = screenWidth * 6 / 7;
				preCard.setWeekState(false);
				nextCard.setWeekState(false);
				// Back in month view, the neighbours show the months either side of the current
				// card's showDate.
				preCard.setShowDate(showDate.addMonth(-1));
				nextCard.setShowDate(showDate.addMonth(1));
			}
			applyBackground();

			nowCard.setLayoutParams(layoutParams);
		}
	}

	/**
	 * weekMode is the last applied state; pendingRefresh forces the first onWeekStateChange
	 * through.
	 */
	private boolean weekMode, pendingRefresh = true;

	// 同步前后页，与当前页数据内容以当前页为主
	private void syncCards(NewCalendarCard currCard, NewCalendarCard nextCard,
						   NewCalendarCard preCard, CustomDate showDate) {
		// On the first row, the next card takes showDate and the next row, while the previous card
		// keeps its own date and moves to the last row. The last row mirrors this. A middle row
		// gives both neighbours showDate and their rows.
		if (currCard.isFirstRow()) {
			nextCard.setShowDate(showDate);// 要跳转的月
			nextCard.setDateRow(currCard.getNextRow());
			preCard.setDateRow(currCard.getLastRow());
		} else if (currCard.isLastRow()) {
			preCard.setShowDate(showDate);
			preCard.setDateRow(currCard.getLastRow());
			nextCard.setDateRow(currCard.getNextRow());
		} else {
			preCard.setShowDate(showDate);
			preCard.setDateRow(currCard.getLastRow());
			nextCard.setShowDate(showDate);
			nextCard.setDateRow(currCard.getNextRow());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call at the end of init.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open create panel and leaves the screen only on a second press.
		if (createPanel.getVisibility() == View.VISIBLE) {
			createPanel.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

}
