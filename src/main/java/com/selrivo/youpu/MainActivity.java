package com.selrivo.youpu;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.EsnFragmentTabHost;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.bugly.crashreport.CrashReport;
import com.selrivo.youpu.cache.CacheCleaner;
import com.selrivo.youpu.app.AppDataManager;
import com.selrivo.youpu.app.AppFragment;
import com.selrivo.youpu.app.AppHomepageFragment;
import com.selrivo.youpu.app.NavBarFragment;
import com.selrivo.youpu.app.UnifyAppManager;
import com.selrivo.youpu.app.patch.PatchManager;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.selrivo.youpu.cache2.BannerScheduler;
import com.selrivo.youpu.cache2.BootPictureHelper;
import com.selrivo.youpu.cache2.DataCache;
import com.selrivo.youpu.cache2.DefaultAvatarLoader;
import com.selrivo.youpu.cache2.DuduPhoneHelper;
import com.selrivo.youpu.cache2.StartAdvertManager;
import com.selrivo.youpu.cache2.UpdateManager;
import com.selrivo.youpu.chat.MultiLoginChatFragment;
import com.selrivo.youpu.check.LifecycleHooks;
import com.selrivo.youpu.check.ResultUtil;
import com.selrivo.youpu.contacts.ContactsAllFragment;
import com.selrivo.youpu.contacts.biz.ContactsManager;
import com.selrivo.youpu.contacts.biz.FriendManager;
import com.selrivo.youpu.contacts.biz.SpecialFollowManager;
import com.selrivo.youpu.contacts.manager.ContactsLocalHelper;
import com.selrivo.youpu.feed.FeedFragment;
import com.selrivo.youpu.feed.FeedOperateActivity;
import com.selrivo.youpu.login.GestureSettingActivity;
import com.selrivo.youpu.tinker.TinkerManager;
import com.selrivo.youpu.user.UserFragment2;
import com.selrivo.youpu.vo.AppBanner;
import com.selrivo.youpu.vo.AppData;
import com.selrivo.youpu.zhumu.MeetingUtils;
import com.galnovex.bot.CommandDispatcher;
import com.galnovex.bot.command.CallPhoneCommandHandler;
import com.galnovex.bot.command.CameraCommandHandler;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.INavBar;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.QzModule;
import com.galnovex.chaoke.base.esn.RomUtil;
import com.galnovex.chaoke.base.esn.contants.Consts;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.UrlConsts;
import com.galnovex.chaoke.base.esn.data.AdvertiseBanner;
import com.galnovex.chaoke.base.esn.data.AppPushData;
import com.galnovex.chaoke.base.esn.data.QuanziData;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.db.GestureInfo;
import com.galnovex.chaoke.base.esn.events.AppMainpageEvent;
import com.galnovex.chaoke.base.esn.events.AppUpdateEvent;
import com.galnovex.chaoke.base.esn.events.BottomNavTab;
import com.galnovex.chaoke.base.esn.events.DeleteFeedOrMemailEvent;
import com.galnovex.chaoke.base.esn.events.EventFactory;
import com.galnovex.chaoke.base.esn.events.FailedFeedOrMemailEvent;
import com.galnovex.chaoke.base.esn.events.FriendEvent;
import com.galnovex.chaoke.base.esn.events.PostedFeedOrMemailEvent;
import com.galnovex.chaoke.base.esn.events.UpdateAdvertiseEvent;
import com.galnovex.chaoke.base.esn.events.UserIndicatorEvent;
import com.galnovex.chaoke.base.esn.http.HttpExceptionResult;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.http.HttpResult;
import com.galnovex.chaoke.base.esn.http.IHttpNewCallback;
import com.galnovex.chaoke.base.esn.interfaces.IRequestCallback;
import com.galnovex.chaoke.base.esn.interfaces.IntResultCallback;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.listener.AntiDialogFastClickListener;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.DataCollectionManager;
import com.galnovex.chaoke.base.esn.manager.QzAPIManager;
import com.galnovex.chaoke.base.esn.manager.ScheduleLocalManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoApiManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.AssetsUtils;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.FloatWindowPermissionUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.PermissionManager;
import com.galnovex.chaoke.base.esn.util.PopupWindowUtil;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.ShortcutBadgerUtil;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.SystemUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.QzListView;
import com.galnovex.chaoke.base.esn.view.dialog.DialogAdapter;
import com.galnovex.chaoke.base.esn.vo.AppAuthorizeData;
import com.galnovex.chaoke.base.esn.vo.AppGrayUpdate;
import com.galnovex.chaoke.base.esn.vo.BaseListResBean;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.Quanzi;
import com.galnovex.chaoke.base.esn.vo.ResultData;
import com.galnovex.netlibrary.HttpParam;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.manager.multilogin.MultiLoginHandler;
import com.galnovex.sns.im.entity.multilogin.YYOnlineClientListEntity;
import com.galnovex.sns.im.manager.esn.ESNApiHandler;
import com.galnovex.sns.im.manager.todo.NewTodoCenterHandler;
import com.galnovex.sns.im.util.CommonConstants;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends MFragmentActivity2 implements AppHomepageFragment.PopupCloseListener,
		AppFragment.PopupCloseListener, INavBar, MAsyncTask.OnTaskListener {
	private static final String logTag = MainActivity.class.getSimpleName();

	// 待切换的tab下标, -1表示不切换
	public static int pendingTabIndex = -1;

	private final int defaultTabIndex = -1;

	private QzModule<FeedFragment> feedModule;

	private QzModule<AppHomepageFragment> appModule;
	private QzModule<AppFragment> appMainpageModule;

	private QzModule<UserFragment2> meModule;
	private QzModule<ContactsAllFragment> contactsModule;
	private QzModule<MultiLoginChatFragment> chatModule;
	private QzModule<NavBarFragment> newH5Module;
	// 当前模块
	private QzModule currentModule;
	private QzModule previousModule;

	/** <b>APP</b>标签的标题(需要从customizationInfo里覆写) */
	private String appTitleOverride;

	private LinearLayout qzSwitchTip;

	/** 系统自定义工作台模式下, APP工作台显示的页面 */
	private String appPageUrl;

	/** 新H5页tab的链接 */
	private String customJumpUrl;

	/** navbar */
	public NavBar navBar;

	private EsnFragmentTabHost tabHost;

	/** 各个底部<b>tab</b>的显示文字 */
	private String feedTabTitle;
	private String chatTabTitle;
	private String appTabTitle;
	private String contactsTabTitle;
	private String meTabTitle;
	private String newH5TabTitle;

	private TextView newMsgCount;

	private ImageView userIndicator;

	/** 各个tab对应页面的类型 */
	private int[] tabPageTypes;

	private ImageView closePluginButton;

	public View pluginPopBg;

	private long lastTabChangeTime;

	private Dialog expireDialog;

	/** 是否为系统工作台 */
	public int systemType;

	// --- 广告静态页 ---//

	/** 广告位 */
	private RelativeLayout adLayout;
	/** 广告图片 */
	private ImageView adImage;
	/** 广告数据 */
	private AdvertiseBanner adBanner;

	// --- 业务流程控制参数 ---//

	/** <b>暂存</b>intent里的UpdateEvent */
	private AppUpdateEvent pendingUpdateEvent;

	/** 通讯录消息 */
	private TextView contactsUnreadCount;

	/** 动态操作页的请求码 */
	private final int feedOperateRequestCode = 4627;

	private SharedPreferences prefs;

	private View spaceTabView;
	private View chatTabView;
	private View meTabView;
	private View appTabView;
	private View contactsTabView;
	private View newH5TabView;

	private TextView appTabBadge;
	private TextView meTabBadge;
	private TextView contactsTabBadge;
	private TextView spaceTabBadge;
	private TextView chatTabBadge;
	private TextView newH5TabBadge;

	private ImageView appTabIcon;
	private ImageView meTabIcon;
	private ImageView contactsTabIcon;
	private ImageView spaceTabIcon;
	private ImageView chatTabIcon;
	private ImageView newH5TabIcon;

	/** tab图标列表 */
	private List<ImageView> tabIcons;

	/** 底部导航 tab列表 */
	private List<BottomNavTab> bottomNavTabs;

	private int lastWorkMode;

	/** 最近消息变化通知 */
	private UnreadCountReceiver tabEventReceiver = new UnreadCountReceiver();
	/** 接收应用push的h5更新 */
	private AppPushReceiver h5UpdateReceiver = new AppPushReceiver();

	/** 通讯录变化通知 */
	private RosterChangeReceiver rosterReceiver = new RosterChangeReceiver();

	private int workMode = 0;
	private boolean workModeChanged;
	private boolean firstTabSetup = true;
	private boolean needUserInfoRefresh = true;
	private PopupWindow qzSwitchPopup = null;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);

		createTime = System.currentTimeMillis();
		CrashReport.setUserId(String.valueOf(UserInfoManager.getInstance().getMuserId()));

		initViews();
		checkExpire();
		loadQzList();
		requestCustomizationInfo();
		refreshUnreadBadge();
		DefaultAvatarLoader.init(getApplicationContext());
		checkGestureReset();
		registerEventBus();

		String receiverPermission = PermissionManager.getInstance()
				.getPermissionPush();
		registerReceiver(tabEventReceiver, new IntentFilter(YYIMDBNotifier.RECENT_CHAT_CHANGE), receiverPermission, null);
		registerReceiver(tabEventReceiver, new IntentFilter(YYIMDBNotifier.PUB_ACCOUNT_CHANGE), receiverPermission, null);
		registerReceiver(tabEventReceiver, new IntentFilter(YYIMDBNotifier.TODO_CENTER_CHANGE), receiverPermission, null);
		registerReceiver(rosterReceiver, new IntentFilter(YYIMDBNotifier.ROSTER_CHANGE), receiverPermission, null);
		registerReceiver(h5UpdateReceiver, new IntentFilter(CommonConstants.JUMP_APP_H5_UPDATE), receiverPermission, null);

		LifecycleHooks.onAttach(this);

		prefs = UnifyAppManager.getInstance()
				.getSharedPreferences2();

		MeetingUtils.getInstance()
				.resetAndInit();

		handleSchemeUri(getIntent().getData());

		ContactsLocalHelper.getInstance()
				.init();

		checkFloatWindowPermission();
		UpdateManager.checkClientVersion();

		checkAppVersion();

		checkMultiLoginStatus();
		handleFirstLogin();

		loadAppAuthorize();
		loadQrcodeParams();
		loadYhtTokens();
		handleFirstLoginApp();

		AppDataManager.getInstance()
				.fetchAppList();
        DuduPhoneHelper.scheduleContactsSync(5000);
        BannerScheduler.scheduleBannerRequest(5000, this);

		refreshContactsFragment();
		ESNApiHandler.getInstacne()
				.getMemberPaidStatus();

		new StartAdvertManager(this).requestStartAdvert();

		// 注册拨打电话和相机命令
		CommandDispatcher.getInstance()
				.registerHandler("makePhoneCall", new CallPhoneCommandHandler());
		CommandDispatcher.getInstance()
				.registerHandler("makePhoneCamera", new CameraCommandHandler());

		// onCreate() 和 onNewIntent()的时候都会走，当前页面从后台再次进入时不会走这里
		requestUserInfoInQz();

		SpecialFollowManager.getInstance()
				.init();

		ScheduleLocalManager.getInstance()
				.init();

		requestPermissions();
		requestAvatarPlusImgs2();
	}

	public void requestAvatarPlusImgs2(){

		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {

				ContactsManager.getInstance().requestAvatarPlusImgs(UserInfoManager.getInstance().getQzId());
			}
		});
	};

    private void requestPermissions() {
        final String permissions[] = new String[]{
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        List<String> permissionsUnderM = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsUnderM.add(permission);
            }
        }
        String[] tmp = new String[permissionsUnderM.size()];
        if (!permissionsUnderM.isEmpty()) {
            ActivityCompat.requestPermissions(
                    this, permissionsUnderM.toArray(tmp), 0x7b);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }


    /**
	 * 检查应用包版本号和服务器端版本号是否一致
	 */
	private void checkAppVersion() {

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("access_token", UserInfoManager.getInstance()
				.getAccessToken());
		paramMap.put("vercode", ESNConstants.VERCODE);

		MAsyncTask.update(this, paramMap);
	}

    /**
	 * 注册eventbus
	 */
	private void registerEventBus() {
		CommonThreadPoolExecutor.getInstance()
				.execute(new Runnable() {

					@Override
					public void run() {
						EventBus.getDefault()
								.register(MainActivity.this);
					}
				});
	}

	/**
	 * 加载应用权限
	 */
	private void loadAppAuthorize() {

		UserInfoApiManager.getAppAuthorizeInfo(context, ESNConstants.HONOR_COIN, true, new ResultCallback() {

			@Override
			public void onResult(int requestCode, Object result) {

				onAuthorizeResult(requestCode, (AppAuthorizeData) result);
			}

			public void onAuthorizeResult(int requestCode, AppAuthorizeData result) {

				ResultUtil.checkStatusAndResponse(context, requestCode, result, true);
			}
		});
	}

	/**
	 * 加载二维码生成参数
	 */
	private void loadQrcodeParams() {

		UserInfoApiManager.getQrcodeConfiguredParams(null);
	}

	/**
	 * 加载token
	 */
	private void loadYhtTokens() {

		UserInfoApiManager.getYhtAccessToken(true, null);
		UserInfoApiManager.getYhtUserIdAndToken(true, null);
	}

	/**
	 * 检查是否允许显示悬浮窗
	 */
	private void checkFloatWindowPermission() {

		if ((!FloatWindowPermissionUtil.hasPermission(getApplicationContext()) || RomUtil.isVivoX7())
				&& !FloatWindowPermissionUtil.displayed(getApplicationContext())) {
			FloatWindowPermissionUtil.showPermissionDialog(this);
		}
	}

	/**
	 * 加载<b>企组</b>列表，缓存和网络各一次
	 */
	private void loadQzList() {

		QzAPIManager.getInstance()
				.getQzListOld(HttpManager.RequestPolicy.CACHE_AND_NET, new IRequestCallback<BaseListResBean<QuanziData>>() {

					@Override
					public void onStart() {
						//ignore
					}

					@Override
					public void onResult(ResultData<BaseListResBean<QuanziData>> data) {

						if (ResultUtil.checkResult(ESNBaseApplication.getContext(), data, true)) {
							UserInfoManager.getInstance()
									.setQzList(data.getData()
											.getData());
							updateBadgeCount();
						}
					}

				});

		QzAPIManager.getInstance()
				.getQzList(null);
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);

		if (intent != null && intent.getBooleanExtra("just_show", false)) {
			return;
		}
		if (intent != null) {
            handleSchemeUri(intent.getData());
        }

        // 刷新"我的"页面
		if (currentModule != null && currentModule == meModule) {
			currentModule.update();
		}

		if (intent != null && intent.getExtras() != null) {

			refreshPendingNotices();

			if (intent.getIntExtra("type", 0) == 1) {
				refreshQzName();
				if (currentModule == feedModule) {
					feedModule.update();
				}
			} else {

				requestUserInfoInQz();
				checkExpire();

				// 当前页面为通讯录,手动刷新
				if (currentModule == contactsModule) {
					onContactsTabShown();
				}

			}

			AppData appData = (AppData) intent.getExtras()
					.getSerializable("appData");
			pendingUpdateEvent = (AppUpdateEvent) intent.getExtras()
					.getSerializable("updateEvent");

			if (pendingUpdateEvent != null) {
				redirectToLoginForUpdate(pendingUpdateEvent);
				return;
			}

			if (appData != null) {
				String appId = appData.getApp_id();
				if (StringUtil.equals(appId, "-100")) {
					currentModule = feedModule;
					tabHost.setCurrentTabByTag(currentModule.mTag);
					currentModule.dispatchChange(UserInfoManager.getInstance()
							.getQzId(), true);
				} else if (StringUtil.equals(appId, "15")) {
					currentModule = feedModule;
					Intent intent2 = new Intent(MainActivity.this, FeedOperateActivity.class);
					intent2.putExtra("KEY_VIEW_MODE", 1);
					startActivityForResult(intent2, feedOperateRequestCode);
				} else {
					currentModule = appModule;
					tabHost.setCurrentTabByTag(currentModule.mTag);
					currentModule.dispatchChange(UserInfoManager.getInstance()
							.getQzId());
					appData.openApp(MainActivity.this, this);
				}
			}

			refreshQzName();
		}
	}

	/**
	 * 跳转到<b>登录</b>以应用更新, 企组id为-1时不做操作
	 */
	private synchronized void redirectToLoginForUpdate(AppUpdateEvent event) {
		if (UserInfoManager.getInstance()
				.getQzId() != -1) {
			clearData();

			Intent depose = new Intent(MainActivity.this, LoginActivity.class);
			depose.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			depose.putExtra("updateEvent", event);
			startActivity(depose);
			finish();
		}
	}

	/**
	 * 初始化Views
	 */
	private void initViews() {

		// 标题栏
		navBar = (NavBar) findViewById(R.id.nav_bar);
		navBar.setRightDrawable2(-1);
		navBar.setOnClickListener(navClickListener);
		navBar.setTitleType(1);

		navBar.setLeftVisibility(View.GONE);

		// 切换企组tip
		qzSwitchTip = (LinearLayout) findViewById(R.id.ll_qz_switch_tip);
		qzSwitchTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				qzSwitchTip.setVisibility(View.GONE);
				SharedPreferencesUtil.saveBoolean(context,
						ESNConstants.PrefsConfig.PREFS_KEY_IS_SHOW_SWITCH_QZ_TIPS + "_" + UserInfoManager.getInstance()
								.getMuserId(), false);

			}
		});

		// 广告图
		adLayout = (RelativeLayout) findViewById(R.id.ad_rl);
		adImage = (ImageView) findViewById(R.id.ad_image);
		adImage.setOnClickListener(navClickListener);
		findViewById(R.id.ad_cancel).setOnClickListener(navClickListener);

		FragmentManager manager = getSupportFragmentManager();

		feedModule = new QzModule<FeedFragment>(manager, "home", FeedFragment.class);
		chatModule = new QzModule<MultiLoginChatFragment>(manager, "chat", MultiLoginChatFragment.class);
		appModule = new QzModule<AppHomepageFragment>(manager, "app", AppHomepageFragment.class);
		appMainpageModule = new QzModule<AppFragment>(manager, "appMainpage", AppFragment.class);
		contactsModule = new QzModule<ContactsAllFragment>(manager, "contacts", ContactsAllFragment.class);
		meModule = new QzModule<UserFragment2>(manager, "me", UserFragment2.class);
		newH5Module = new QzModule<NavBarFragment>(manager, "newH5Page", NavBarFragment.class);

		tabHost = (EsnFragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setupTabs(this, manager, android.R.id.tabcontent);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {

				lastTabChangeTime = System.currentTimeMillis();

				navBar.getRightBt()
						.clearAnimation();
				navBar.getRightBt2()
						.clearAnimation();
				navBar.getRightBt3()
						.clearAnimation();
				navBar.getRightBt2RedDot().setVisibility(View.GONE);
				navBar.setRightDrawable3(-1);

				ImageView curActiveTabIcon = null;

				// 点击事件数据收集
				if (tabId.equals("home")) {
					DataCollectionManager.getInstance()
							.collectionData("-110", "click", "0");
					currentModule = feedModule;
					currentModule.dispatchChange(UserInfoManager.getInstance()
							.getQzId());
					curActiveTabIcon = spaceTabIcon;
					navBar.setDividerVisibility(View.GONE);
				} else if (tabId.equals("chat")) {
					DataCollectionManager.getInstance()
							.collectionData("-100", "click", "0");
					currentModule = chatModule;
					currentModule.dispatchChange(UserInfoManager.getInstance()
							.getQzId());
					curActiveTabIcon = chatTabIcon;
					navBar.setDividerVisibility(View.GONE);
				} else if (tabId.equals("app")) {
					DataCollectionManager.getInstance()
							.collectionData("-109", "click", "0");
					currentModule = appModule;
					currentModule.dispatchChange(UserInfoManager.getInstance()
							.getQzId(), true);
					curActiveTabIcon = appTabIcon;
					navBar.setDividerVisibility(View.VISIBLE);
				} else if (tabId.equals("appMainpage")) {
					if (workMode == 1) {
						currentModule = appMainpageModule;
					} else {
						currentModule = appModule;
					}

					AppDataManager.getInstance()
							.fetchAppList();

					currentModule.dispatchChange(UserInfoManager.getInstance()
							.getQzId());
					navBar.setRightMode(NavBar.RightMode.TEXT);
					navBar.setRightDrawable(-1);
					navBar.setRightDrawable2(-1);
					curActiveTabIcon = appTabIcon;
					navBar.setDividerVisibility(View.VISIBLE);
				} else if (tabId.equals("contacts")) {
					DataCollectionManager.getInstance()
							.collectionData("-101", "click", "0");
					currentModule = contactsModule;
					navBar.setRightMode(NavBar.RightMode.TEXT);
					onContactsTabShown();
					navBar.setRightText(null);

					currentModule.dispatchChange(UserInfoManager.getInstance()
							.getQzId());
					curActiveTabIcon = contactsTabIcon;
					navBar.setDividerVisibility(View.GONE);
				} else if (tabId.equals("me")) {
					DataCollectionManager.getInstance()
							.collectionData("-102", "click", "0");
					currentModule = meModule;
					currentModule.dispatchChange(UserInfoManager.getInstance()
							.getQzId(), true);
					curActiveTabIcon = meTabIcon;
					navBar.setDividerVisibility(View.GONE);
				} else if (tabId.equals("newH5Page")) {
					currentModule = newH5Module;
					currentModule.dispatchChange(UserInfoManager.getInstance()
							.getQzId());
					curActiveTabIcon = newH5TabIcon;
					navBar.setDividerVisibility(View.VISIBLE);
				}
				if (MainActivity.this.bottomNavTabs != null && MainActivity.this.bottomNavTabs.size() > 0) {
					for (int i = 0; i < tabIcons.size(); i++) {

						ImageView tabIcon = tabIcons.get(i);

						// 当前要选中的iconView
						if (curActiveTabIcon == tabIcon) {
							int position = (int) curActiveTabIcon.getTag();
							String icon = getTabIconUrl(bottomNavTabs, position, true);
							if (!StringUtil.isEmptyOrNull(icon)) {
								ImageLoaderUtil.displayTabIcon(MainActivity.this, curActiveTabIcon, icon);
							} else {
								// 设为选中状态的默认图标
								if (tabIcon == spaceTabIcon) {
									tabIcon.setImageResource(R.drawable.main_feed_select);
								} else if (tabIcon == chatTabIcon) {
									tabIcon.setImageResource(R.drawable.main_message_select);
								} else if (tabIcon == appTabIcon || tabIcon == newH5TabIcon) {
									tabIcon.setImageResource(R.drawable.main_app_select);
								} else if (tabIcon == contactsTabIcon) {
									tabIcon.setImageResource(R.drawable.main_contacts_select);
								} else if (tabIcon == meTabIcon) {
									tabIcon.setImageResource(R.drawable.main_user_select);
								}
							}
						} else {
                            // 没有选中的tab
                            int position = (int) tabIcon.getTag();
                            String icon = getTabIconUrl(bottomNavTabs, position, false);
                            if (!StringUtil.isEmptyOrNull(icon)) {
                                ImageLoaderUtil.displayTabIcon(MainActivity.this, tabIcon, icon);
                            } else {
                                // 设为默认图标
                                if (tabIcon == spaceTabIcon) {
                                    tabIcon.setImageResource(R.drawable.main_feed_normal);
                                } else if (tabIcon == chatTabIcon) {
                                    tabIcon.setImageResource(R.drawable.main_message_normal);
                                } else if (tabIcon == appTabIcon || tabIcon == newH5TabIcon) {
                                    tabIcon.setImageResource(R.drawable.main_app_normal);
                                } else if (tabIcon == contactsTabIcon) {
                                    tabIcon.setImageResource(R.drawable.main_contacts_normal);
                                } else if (tabIcon == meTabIcon) {
                                    tabIcon.setImageResource(R.drawable.main_user_normal);
                                }
                            }
                        }
                    }
                }

				if (adBanner != null && !TextUtils.isEmpty(adBanner.getUrl()) && isAdVisibleOnTab()) {
					adLayout.setVisibility(View.VISIBLE);
					ImageLoader.getInstance()
							.displayImage(adBanner.getPic_url(), adImage, ImageLoaderUtil.getNoDefaultImageOption());
				} else {
					adLayout.setVisibility(View.GONE);
				}

				// 只在动态和应用tab上显示企组切换tips
				if ((currentModule == appModule || currentModule == feedModule || isAppMainpageWorkDesk())){
					if (isShowSwitchQzTips() && isOnlyAppOrFeedTips()) {
						qzSwitchTip.setVisibility(View.VISIBLE);
					} else {
						qzSwitchTip.setVisibility(View.GONE);
					}
				} else {
					qzSwitchTip.setVisibility(View.GONE);

					if ((previousModule == appModule || previousModule == feedModule) || (isAppMainpageWorkDesk()
							&& ((lastTabChangeTime - createTime) > 1000))) {
						SharedPreferencesUtil.saveBoolean(context,
								ESNConstants.PrefsConfig.PREFS_KEY_IS_ONLY_APP_OR_FEED
												+ "_"
												+ UserInfoManager
														.getInstance()
														.getMuserId(),
								false);
					}

				}
				previousModule = currentModule;

			}

		});

		bottomNavTabs = new ArrayList<>();
		tabIcons = new ArrayList<>();
		checkWorkMode();
		initPluginPopup();
	}

	private boolean isShowSwitchQzTips() {

		return SharedPreferencesUtil.getBoolean(context, ESNConstants.PrefsConfig.PREFS_KEY_IS_SHOW_SWITCH_QZ_TIPS + "_"
				+ UserInfoManager.getInstance()
						.getMuserId(), true);
	}

	private boolean isOnlyAppOrFeedTips() {

		return SharedPreferencesUtil.getBoolean(context, ESNConstants.PrefsConfig.PREFS_KEY_IS_ONLY_APP_OR_FEED + "_"
				+ UserInfoManager.getInstance()
						.getMuserId(), true);
	}

	private long createTime;

	/**
	 * 初始化自定义工作台弹出窗口
	 */
	private void initPluginPopup() {
		pluginPopBg = findViewById(R.id.rl_create_plugin_pop_bg);
		closePluginButton = (ImageView) findViewById(R.id.iv_close_create_plugin_pop);
		closePluginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Fragment f = currentModule.getFragment();

				if ((appModule.mTag == currentModule.mTag)
						|| ((appMainpageModule.mTag == currentModule.mTag) && systemType == 1)) {
					dismissPluginPopup(f);
				}
			}
		});
		pluginPopBg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Fragment f = currentModule.getFragment();

				if ((appModule.mTag == currentModule.mTag)
						|| ((appMainpageModule.mTag == currentModule.mTag) && systemType == 1)) {
					dismissPluginPopup(f);
				}
			}
		});

	}

	private void dismissPluginPopup(Fragment f) {

		PopupWindow popupWindow = null;

		if ((currentModule.mTag == appModule.mTag) && f instanceof AppHomepageFragment) {
			popupWindow = ((AppHomepageFragment) f).getPopupWindow();
		} else if ((currentModule.mTag == appMainpageModule.mTag) && f instanceof AppFragment) {
			popupWindow = ((AppFragment) f).configureWebSettings();
		}

		if (popupWindow != null && popupWindow.isShowing()) {
			// 隐藏弹出层背景
			pluginPopBg.setVisibility(View.GONE);
			popupWindow.dismiss();

		}

	}

	/**
	 * 初始化有固定图标的Tab
	 */
	private void initTabIcons() {

		LayoutInflater inflater = LayoutInflater.from(this);

		// 空间
		spaceTabView = inflater.inflate(R.layout.main_fragment_widget_space, null);
		// 聊天
		chatTabView = inflater.inflate(R.layout.main_fragment_widget_chat, null);
		// 我的
		meTabView = inflater.inflate(R.layout.main_fragment_widget_user, null);
		// 应用
		appTabView = inflater.inflate(R.layout.main_fragment_widghet_app, null);
		// 新H5页
		newH5TabView = inflater.inflate(R.layout.main_fragment_widghet_app, null);
		// 通讯录
		contactsTabView = inflater.inflate(R.layout.main_fragment_widget_contacts, null);

		spaceTabBadge = (TextView) this.spaceTabView.findViewById(R.id.icon_app_check);
		chatTabBadge = (TextView) this.chatTabView.findViewById(R.id.icon_app_check);
		meTabBadge = (TextView) this.meTabView.findViewById(R.id.icon_app_check);
		appTabBadge = (TextView) this.appTabView.findViewById(R.id.icon_app_check);
		contactsTabBadge = (TextView) this.contactsTabView.findViewById(R.id.icon_app_check);
		newH5TabBadge = (TextView) this.newH5TabView.findViewById(R.id.icon_app_check);

		chatTabIcon = (ImageView) chatTabView.findViewById(R.id.tab_message);
		meTabIcon = (ImageView) meTabView.findViewById(R.id.tab_me);
		contactsTabIcon = (ImageView) contactsTabView.findViewById(R.id.tab_contact);
		spaceTabIcon = (ImageView) spaceTabView.findViewById(R.id.space);
		appTabIcon = (ImageView) appTabView.findViewById(R.id.tab_app);
		newH5TabIcon = (ImageView) newH5TabView.findViewById(R.id.tab_app);

		contactsUnreadCount = (TextView) contactsTabView.findViewById(R.id.tv_contacts_msg_count);

		// tag为对应页面的类型
		spaceTabIcon.setTag(Integer.valueOf(1));
		chatTabIcon.setTag(Integer.valueOf(2));
		appTabIcon.setTag(Integer.valueOf(3));
		contactsTabIcon.setTag(Integer.valueOf(4));
		meTabIcon.setTag(Integer.valueOf(5));
		newH5TabIcon.setTag(Integer.valueOf(100));

		setupSpaceTouchListener();

	}

	/**
	 * 添加Tab点击事件
	 */
	private void setupSpaceTouchListener() {

		spaceTabView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				feedTapGesture.onTouchEvent(event);
				return false;
			}
		});
	}

	private GestureDetector chatTabGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

		public long minIntervalMillis = 500;

		public long lastTapTime = 0l;

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {

			if (chatModule != null) {
				long curTime = System.currentTimeMillis();
				if (curTime - lastTapTime >= minIntervalMillis) {
					lastTapTime = curTime;
					chatModule.dispatchHostTabDoubleTapEvent();
				}
			}
			return true;
		}

	});

	private GestureDetector feedTapGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

		public long minIntervalMillis = 500;

		public long lastTapTime = 0l;

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			if (feedModule != null) {
				long curTime = System.currentTimeMillis();
				if (curTime - lastTapTime >= minIntervalMillis) {
					lastTapTime = curTime;
					if (feedModule != null && feedModule.getFragment() != null) {
						feedModule.getFragment().scrollToTop();
					}
				}

			}
			return true;
		}

	});

	private AntiFastClickListener navClickListener = new AntiFastClickListener() {

		@Override
		public void onValidClick(View v) {
			switch (v.getId()) {
				case R.id.nav_tv:
					if (currentModule.mTag.equals("home")) {
						showSwitchQzPopup(navBar);
					} else if (currentModule.mTag.equals("app")) {
						showSwitchQzPopup(navBar);
					} else if (currentModule.mTag.equals("appMainpage")) {
						showSwitchQzPopup(navBar);
					} else {
						// 其他页面的点击交给子页面处理
						currentModule.dispatchClickEvent(v);
					}
					break;
				case R.id.nav_right_tv:
				case R.id.nav_right_bt2:
				case R.id.nav_right_bt3:
					currentModule.dispatchClickEvent(v);
					break;
				case R.id.nav_right_bt:
					qzSwitchTip.setVisibility(View.GONE);
					currentModule.dispatchClickEvent(v);

					break;
				case R.id.nav_left_bt:

					if (pendingTabIndex == -2) {
						currentModule.dispatchChange(UserInfoManager.getInstance()
								.getQzId());
						refreshQzName();
						pendingTabIndex = -1;

					}
					break;
				case R.id.ok_bt:
					if (expireDialog != null) {
						expireDialog.dismiss();
					}
					break;
				case R.id.ad_image:
					openAdvertise();
					break;
				case R.id.ad_cancel:
					adBanner = null;
					adLayout.setVisibility(View.GONE);
					SharedPreferencesUtil.saveBoolean(MainActivity.this,
							ESNConstants.PrefsConfig.PREFS_KEY_IS_REQUEST_ADVERTISE, false);
					break;
				default:
					break;
			}

		}
	};

	/**
	 * 请求首页定制化信息
	 */
	private void requestCustomizationInfo() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", String.valueOf(UserInfoManager.getInstance().getAccessToken()));
		params.put("qz_id", String.valueOf(UserInfoManager.getInstance().getQzId()));
		params.put("column", "boot,nav,main_page");
		params.put("hash_switch", "on");

		HttpParam httpParam = new HttpParam(UrlConsts.URL_GET_CUSTOMIZATION_INFO, params, null);
		httpParam.setForceRefresh(true);

		HttpManager.doGetAsync(httpParam, HttpManager.RequestPolicy.CACHE_AND_NET, new IHttpNewCallback() {
			@Override
			public void onStartRequest() {

			}

			@Override
			public void onSuccess(HttpResult result) {
                if (result == null) {
                    MLog.e(logTag, "定制化主页为空");
                } else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {

								JSONObject json = new JSONObject(result.getResult());

								if (json.optInt("error_code", -1) == 0) {
									json = json.optJSONObject("data");

									JSONObject bootJsonObj = json.getJSONObject("boot");
									JSONObject mainPageJsonObject = json.getJSONObject("main_page");
									JSONArray bottomNavJsonArr = json.getJSONArray("nav");

									BootPictureHelper.updateBootPicture(bootJsonObj);

									applyMainPageConfig(mainPageJsonObject);
									//本地缓存底部导航栏
									SharedPreferencesUtil.saveString(context,
											"app_customization_bottom_bar_" + UserInfoManager.getInstance()
													.getQzId(), bottomNavJsonArr.toString());
									onBottomNavLoaded(bottomNavJsonArr);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}

			@Override
			public void onError(HttpExceptionResult result) {
				if (result != null && result.getException() != null) {
					MLog.w(logTag, "requestCustomizationInfo error code is " + result.getException().getErrorCode());
				}
			}
		});
	}

	private void checkWorkMode() {
		if (lastWorkMode == 0 || lastWorkMode != UserInfoManager.getInstance()
				.getLoginInfo()
				.getPattern()) {
			lastWorkMode = UserInfoManager.getInstance()
					.getLoginInfo()
					.getPattern();
			initTabIcons();
			rebuildTabs();
		}
	}

	/**
	 * 重构底部导航
	 */
	private void rebuildTabs() {

		try {
			tabLock.lockInterruptibly();

			String currentTag = tabHost.getCurrentTabTag();

			// 默认使用系统工作台
			QzModule workDeskModule = appModule;

			if (workMode == 1 && !StringUtil.isEmptyOrNull(appPageUrl)) {
				workDeskModule = appMainpageModule;

				if ("app".equals(currentTag)) {
					currentTag = "appMainpage";
				}
			} else {
				if ("appMainpage".equals(currentTag)) {
					currentTag = "app";
				}
			}

			tabIcons.clear();
			resetTabTitles();

			String navJsonArrayStr = SharedPreferencesUtil.getString(MainActivity.this,
					"app_customization_bottom_bar_" + UserInfoManager.getInstance()
							.getQzId(), "");
			if (!StringUtil.isEmptyOrNull(navJsonArrayStr)) {
				try {
					parseBottomNav(new JSONArray(navJsonArrayStr));
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			if (bottomNavTabs.size() == 0) {
				if (tabPageTypes != null && tabPageTypes.length > 0) {
					tabHost.clearAllTabs();
				}

				tabPageTypes = new int[]{2, 1, 3, 4, 5};

				// 消息
				tabHost.addFragmentTab(tabHost.newTabSpec(chatModule.mTag)
						.setIndicator(chatTabView), chatModule.mClass, null);
				// 空间
				tabHost.addFragmentTab(tabHost.newTabSpec(feedModule.mTag)
						.setIndicator(spaceTabView), feedModule.mClass, null);
				// 应用
				tabHost.addFragmentTab(tabHost.newTabSpec(workDeskModule.mTag)
						.setIndicator(appTabView), workDeskModule.mClass, null);
				// 通讯
				tabHost.addFragmentTab(tabHost.newTabSpec(contactsModule.mTag)
						.setIndicator(contactsTabView), contactsModule.mClass, null);
				// 我的
				tabHost.addFragmentTab(tabHost.newTabSpec(meModule.mTag)
						.setIndicator(meTabView), meModule.mClass, null);

				tabIcons.add(chatTabIcon);
				tabIcons.add(meTabIcon);
				tabIcons.add(contactsTabIcon);
				tabIcons.add(spaceTabIcon);
				tabIcons.add(appTabIcon);
			} else {
				boolean isSwitchCompleted;

				// 工作台模式变化时需要重新加载tab
				if (!workModeChanged) {
					isSwitchCompleted = previousModule != null && (previousModule.mTag == appMainpageModule.mTag)
							&& (currentModule.mTag == appMainpageModule.mTag);
					if (tabPageTypes != null && tabPageTypes.length > 0) {
						if (tabPageTypes.length == bottomNavTabs.size()) {
							for (int i = 0; i < bottomNavTabs.size(); i++) {
								BottomNavTab bottomNavTab = bottomNavTabs.get(i);

								if (bottomNavTab != null) {
									if (bottomNavTab.getPage() != tabPageTypes[i]) {
										isSwitchCompleted = true;
										break;
									}
								}
							}
						} else {
							isSwitchCompleted = true;
						}
					} else {
						isSwitchCompleted = true;
					}
				} else {
					workModeChanged = false;
					isSwitchCompleted = true;
				}

				if (isSwitchCompleted) {
					initTabIcons();
					tabHost.clearAllTabs();
					tabPageTypes = new int[bottomNavTabs.size()];
				}

				for (int i = 0; i < bottomNavTabs.size(); i++) {
					BottomNavTab nav = bottomNavTabs.get(i);

					switch (nav.getPage()) {
						case 1:
							if (!StringUtil.isEmptyOrNull(nav.getTitle())) {
								feedTabTitle = nav.getTitle();
								spaceTabBadge.setText(feedTabTitle);
							}

							if (isSwitchCompleted) {
								tabHost.addFragmentTab(tabHost.newTabSpec(feedModule.mTag)
										.setIndicator(spaceTabView), feedModule.mClass, null);
							}

							tabIcons.add(spaceTabIcon);
							tabPageTypes[i] = 1;

							break;
						case 2:
							if (!StringUtil.isEmptyOrNull(nav.getTitle())) {
								chatTabTitle = nav.getTitle();

								chatTabBadge.setText(chatTabTitle);
							}

							if (isSwitchCompleted) {
								tabHost.addFragmentTab(tabHost.newTabSpec(chatModule.mTag)
										.setIndicator(chatTabView), chatModule.mClass, null);
							}

							tabIcons.add(chatTabIcon);
							tabPageTypes[i] = 2;
							break;
						case 3:
							if (workMode == 1) {
								if (StringUtil.isEmptyOrNull(appTitleOverride)) {
									appTabTitle = nav.getTitle();
								} else {
									appTabTitle = appTitleOverride;
								}
							} else {
								appTabTitle = nav.getTitle();

							}

							if (isSwitchCompleted) {
								tabHost.addFragmentTab(tabHost.newTabSpec(workDeskModule.mTag)
										.setIndicator(appTabView), workDeskModule.mClass, null);
							}

							appTabBadge.setText(appTabTitle);
							tabIcons.add(appTabIcon);
							tabPageTypes[i] = 3;
							break;
						case 4:
							if (!StringUtil.isEmptyOrNull(nav.getTitle())) {
								contactsTabBadge.setText(nav.getTitle());

							}
							contactsTabTitle = nav.getTitle();
							if (isSwitchCompleted) {
								tabHost.addFragmentTab(tabHost.newTabSpec(contactsModule.mTag)
										.setIndicator(contactsTabView), contactsModule.mClass, null);
							}

							tabIcons.add(contactsTabIcon);
							tabPageTypes[i] = 4;
							break;
						case 5:
							if (!StringUtil.isEmptyOrNull(nav.getTitle())) {
								meTabBadge.setText(nav.getTitle());
							}

							meTabTitle = nav.getTitle();
							if (isSwitchCompleted) {
								tabHost.addFragmentTab(tabHost.newTabSpec(meModule.mTag)
										.setIndicator(meTabView), meModule.mClass, null);
							}
							tabIcons.add(meTabIcon);
							tabPageTypes[i] = 5;
							break;
						case 100:
							if (!StringUtil.isEmptyOrNull(nav.getTitle())) {
								newH5TabBadge.setText(nav.getTitle());
							}

							newH5TabTitle = nav.getTitle();
							if (isSwitchCompleted) {
								tabHost.addFragmentTab(tabHost.newTabSpec(newH5Module.mTag)
										.setIndicator(newH5TabView), newH5Module.mClass, null);
							}
							tabIcons.add(newH5TabIcon);
							tabPageTypes[i] = 100;
							break;
						default:
							break;
					}
				}

				if (firstTabSetup) {
					currentTag = tabHost.getCurrentTabTag();
					firstTabSetup = false;
				}
			}

			tabHost.setCurrentTabByTag(currentTag);

			// 消息tab双击事件
			chatTabView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					chatTabGesture.onTouchEvent(event);

					return false;
				}
			});

			newMsgCount = (TextView) findViewById(R.id.new_msg_count);
			userIndicator = (ImageView) findViewById(R.id.user_indicator_iv);

			tabHost.post(new Runnable() {

				@Override
				public void run() {

					// 消息通知
					refreshUnreadBadge();
				}
			});

			refreshPendingNotices();

			refreshTabIcons();

		} catch (InterruptedException e) {
			e.printStackTrace();
			return;
		} finally {
			tabLock.unlock();
		}

	}

	/**
	 * 清空tab标题
	 */
	private void resetTabTitles() {
		feedTabTitle = "";
		chatTabTitle = "";
		appTabTitle = "";
		contactsTabTitle = "";
		meTabTitle = "";
		newH5TabTitle = "";
	}

	private void applyTabIcon(String tabIndex, List<BottomNavTab> bottomNavTabs) {

		// 查找当前tab对应的位置
		if (StringUtil.isEmptyOrNull(tabIndex)) {
			return;
		}

		String iconUrl;

		if ("home".equals(tabIndex)) {
			iconUrl = getTabIconUrl(bottomNavTabs, 1, true);
			if (!StringUtil.isEmptyOrNull(iconUrl)) {
				ImageLoaderUtil.displayTabIcon(this, spaceTabIcon, iconUrl);
			} else {

				spaceTabIcon.setImageResource(R.drawable.main_feed_select);
			}
		} else if ("chat".equals(tabIndex)) {
			iconUrl = getTabIconUrl(bottomNavTabs, 2, true);
			if (!StringUtil.isEmptyOrNull(iconUrl)) {
				ImageLoaderUtil.displayTabIcon(this, chatTabIcon, iconUrl);
			} else {

				chatTabIcon.setImageResource(R.drawable.main_message_select);
			}
		} else if ("app".equals(tabIndex) || "appMainpage".equals(tabIndex)) {
			iconUrl = getTabIconUrl(bottomNavTabs, 3, true);
			if (!StringUtil.isEmptyOrNull(iconUrl)) {
				ImageLoaderUtil.displayTabIcon(this, appTabIcon, iconUrl);
			} else {
				appTabIcon.setImageResource(R.drawable.main_app_select);
			}
		} else if ("contacts".equals(tabIndex)) {
			iconUrl = getTabIconUrl(bottomNavTabs, 4, true);
			if (!StringUtil.isEmptyOrNull(iconUrl)) {
				ImageLoaderUtil.displayTabIcon(this, contactsTabIcon, iconUrl);
			} else {
				contactsTabIcon.setImageResource(R.drawable.main_contacts_select);
			}
		} else if ("me".equals(tabIndex)) {
			iconUrl = getTabIconUrl(bottomNavTabs, 5, true);
			if (!StringUtil.isEmptyOrNull(iconUrl)) {
				ImageLoaderUtil.displayTabIcon(this, meTabIcon, iconUrl);
			} else {
				meTabIcon.setImageResource(R.drawable.main_user_select);
			}
		}
	}

	/**
	 * 获取tab的图标的url
	 * 
	 * @param bottomNavTabs
	 *            tablist
	 * @param t
	 *            tab页面类型
	 * @param isSelect
	 *            是否被选中
	 */
	private String getTabIconUrl(List<BottomNavTab> bottomNavTabs, int t, boolean isSelect) {

		String iconUrl = "";
		for (BottomNavTab bottomNav : bottomNavTabs) {
			if (t == bottomNav.getPage()) {
				iconUrl = isSelect ? bottomNav.getSelected_icon() : bottomNav.getIcon();
				break;
			}
		}

		return iconUrl;
	}

	/**
	 * 刷新当前企组
	 */
	public void refreshQzName() {

		UserInfoManager.getInstance()
				.updateQzNameAsync();

	}

	private void onContactsTabShown() {
	}

	/**
	 * 获取当前模块
	 */
	public QzModule getCurrentModule() {
		return currentModule;
	}

	@Override
	protected void onResume() {

		super.onResume();
		IntentFilter filter = new IntentFilter("android.intent.action.PUSH_MSG");
		filter.addAction("android.intent.action.PUSH_NOTICE");
		filter.addAction("android.intent.action.PUSH_ANNOUNCE");
		filter.addAction("android.intent.action.PUSH_UPDATE");
		// 异地登陆
		filter.addAction("android.intent.action.RELOGIN");
		// 更新新消息条数
		filter.addAction("android.intent.action.PUSH_MSGUP");
		filter.addAction("android.intent.action.PUSH_SOCKETLOGIN");
		// push更新动态
		filter.addAction("android.intent.action.UPDATEFEEDS");

		filter.addAction(CommonConstants.JUMP_AUTHED);

		filter.setPriority(900);

		// 接收消息通知
		registerReceiver(pushNoticeReceiver, filter, PermissionManager.getInstance()
				.getPermissionPush(), null);

		// 清空状态栏通知
		final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			nm.cancelAll();
		} catch (Exception e) {
			e.printStackTrace();
		}

		switch (pendingTabIndex) {
			case 0:
				currentModule = feedModule;

				break;

			case 1:
				currentModule = chatModule;
				break;
			case 2:
				if (workMode == 0) {
					currentModule = appModule;
				} else {
					currentModule = appMainpageModule;
				}
				break;
			case 3:
				currentModule = contactsModule;
				break;
			case 4:
				currentModule = meModule;
				break;
			default :
				break;
		}
				

		if (pendingTabIndex > -1) {
			refreshQzName();
			tabHost.setCurrentTabByTag(currentModule.mTag);
			currentModule.dispatchChange(UserInfoManager.getInstance().getQzId());
			pendingTabIndex = -1;
		}

		// 更新徽章
		updateBadgeCount();

		// 更新新消息条数
		refreshUnreadBadge();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	/**
	 * 更新徽章
	 */
	private void updateBadgeCount() {

		if (navBar == null) {
			finish();
		}

		CommonThreadPoolExecutor.getInstance()
				.execute(new Runnable() {

					@Override
					public void run() {

						ShortcutBadgerUtil.updateBadgeCount(
								YYIMChatManager.getInstance().getUnreadMsgsCount());

					}
				});

	}

	/**
	 * 更新新消息条数
	 */
	public void refreshUnreadBadge() {
		if (newMsgCount == null){
			return;
		}
		CommonThreadPoolExecutor.getInstance()
				.execute(new Runnable() {

					@Override
					public void run() {

							int unreadMsgCountTotal = YYIMChatManager.getInstance().getUnreadMsgsCount()
									+ NewTodoCenterHandler.getInstance().getUnReadTodoNum();
							
							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									if (unreadMsgCountTotal > 0) {
										newMsgCount.setVisibility(View.VISIBLE);

										newMsgCount.setText(Util.converseCount(unreadMsgCountTotal));
									} else {
										newMsgCount.setVisibility(View.GONE);
									}

								}
							});
						
					}
				});

	}

	private BroadcastReceiver pushNoticeReceiver;

	{
		pushNoticeReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				String action = intent.getAction();
				if (action.equals("android.intent.action.PUSH_MSG")) {

					abortBroadcast();

					if (currentModule.mTag.equals("chat")) {
						currentModule.update();
					}
					refreshUnreadBadge();

				} else if (action.equals("android.intent.action.PUSH_NOTICE")) {

					abortBroadcast();
					if (currentModule.mTag.equals("chat")) {
						currentModule.update();
					}
					refreshUnreadBadge();

				} else if (action.equals("android.intent.action.PUSH_ANNOUNCE")) {
					abortBroadcast();
				} else if (action.equals("android.intent.action.PUSH_UPDATE")) {

					if (AssetsUtils.isCheckUpdate(MainActivity.this) == 1) {
						return;
					}

					final String downloadUrl = intent.getStringExtra("data");
					String descText = intent.getStringExtra("updesc");
					boolean forceUpgrade = intent.getBooleanExtra("force_upgrade", false);
					CustomDialog.Builder builder = new CustomDialog.Builder(context).setTitle(R.string.app_update)
							.setMessage(descText)
							.setGrivty(Gravity.LEFT)
							.setPositiveButton(R.string.update, new AntiDialogFastClickListener() {

								@Override
								public void onValidClick(DialogInterface dialog, int which) {

									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setData(Uri.parse(downloadUrl));
									startActivity(Intent.createChooser(intent, "Open Browser"));
								}
							});

					if (forceUpgrade) {
						builder.setCancelable(false);
					} else {
						builder.setNegativeButton(R.string.later_update, null);
						builder.setCancelable(true);
					}

					builder.create()
							.show();

					abortBroadcast();

				} else if (action.equals("android.intent.action.RELOGIN")) {
					refreshQzName();
				} else if (action.equals("android.intent.action.PUSH_MSGUP")) {
					updateBadgeCount();
				} else if (action.equals("android.intent.action.PUSH_SOCKETLOGIN")) {
					abortBroadcast();
				} else if (action.equals("android.intent.action.UPDATEFEEDS")) {
					refreshFeed();
				} else if (CommonConstants.JUMP_AUTHED.equals(action)) {
					// 强制检查客户端版本更新
					UpdateManager.checkClientVersion();
				}
			}
		};
	}

	@Override
	public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {

	}

	/**
	 * 根据接口返回不同的请求内容
	 */
	@Override
	public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, String result) {

		if (requestInterface == null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String str_vercode = jsonObject.optString("vercode");
				String[] tmps = str_vercode.split("-");
				String servercode = "";
				if (tmps.length > 1) {
					servercode = tmps[1];
				}

				if (AssetsUtils.isCheckUpdate(ESNBaseApplication.getInstance()) == 1) {
					return;
				}
				if (servercode.equals(Util.getVersionName(MainActivity.this))) {
					UpdateManager.fetchGrayUpdatePatch(new IHttpNewCallback() {

						@Override
						public void onSuccess(HttpResult result) {

							if (result != null) {
								final AppGrayUpdate grayUpdate = GsonUtils.toObject(result.getResult(),
										AppGrayUpdate.class);
								runOnUiThread(new Runnable() {

									@Override
									public void run() {

										if (null != grayUpdate && grayUpdate.isUpdate()) {
											new CustomDialog.Builder(context).setTitle(
													getString(R.string.app_update))
													.setMessage(grayUpdate.getReleaseNote())
													.setGrivty(Gravity.LEFT)
													.setPositiveButton(R.string.update,
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(DialogInterface dialog,
																		int which) {
																	Intent intent = new Intent(Intent.ACTION_VIEW);
																	intent.setData(Uri.parse(grayUpdate
																			.getPackageUrl()));
																	startActivity(Intent.createChooser(intent,
																			"Open Browser"));
																}
															})
													.setNegativeButton(R.string.later_update, null)
													.create()
													.show();
										}
									}
								});
							}

						}

						@Override
						public void onStartRequest() {

						}

						@Override
						public void onError(HttpExceptionResult result) {

						}
					});
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return;
		}

		try {
			switch (requestInterface) {

				case INVOKE_APP_GET_APP_NEW_NUMS:
					AppPushData appPushData = new AppPushData(result);
					DataCache.getInstance()
							.putAppPushData(UserInfoManager.getInstance()
									.getQzId(), appPushData);
					appModule.update();
					break;

				case INVOKE_USER_GET_USER_INFO_IN_QZ:

					UserData userData = UserData.newInstance(result);
					UserInfoManager.getInstance()
							.setUserInfo(userData);

					if (needUserInfoRefresh) {
						refreshQzName();
					} else {
						needUserInfoRefresh = true;
					}

					if (currentModule == this.meModule) {
						meModule.update();
					}
					break;

				case INVOKE_APP_GET_APP_BANNER:
					try {
						List<AppBanner> bannerList = (List<AppBanner>) GsonUtils.getJmodel(result,
								new TypeToken<List<AppBanner>>() {
								}.getType()).getData();
						DataCache.getInstance()
								.putAppBanners(UserInfoManager.getInstance()
										.getQzId(), bannerList);

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case INVOKE_GET_CUSTOMIZATION_INFO:

					JSONObject json = new JSONObject(result);

					if (json.optInt("error_code", -1) == 0) {
						json = json.optJSONObject("data");

						JSONObject bootJsonObj = json.getJSONObject("boot");
						JSONObject mainPageJsonObject = json.getJSONObject("main_page");
						JSONArray bottomNavJsonArr = json.getJSONArray("nav");

						BootPictureHelper.updateBootPicture(bootJsonObj);

						applyMainPageConfig(mainPageJsonObject);
						SharedPreferencesUtil.saveString(MainActivity.this,
								"app_customization_bottom_bar_" + UserInfoManager.getInstance()
										.getQzId(), bottomNavJsonArr.toString());
						onBottomNavLoaded(bottomNavJsonArr);
					}

					break;

				case INVOKE_AD_GET_OPERATE_BANNER:

					loadAdBanner(result);

					break;
				default:
					break;

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 底部导航标记接口加载成功后调用rebuildTabs
	 */
	private void onBottomNavLoaded(final JSONArray bottomNavJsonArr) {
		customJumpUrl = "";

		rebuildTabs();

	}

	private void refreshTabIcons() {

		if (bottomNavTabs.size() == 0) {
			return;
		}

		for (int i = 0; i < bottomNavTabs.size(); i++) {
			BottomNavTab nav = bottomNavTabs.get(i);

			switch (nav.getPage()) {
				case 1:
					if (StringUtil.isEmptyOrNull(nav.getIcon())) {

						spaceTabIcon.setImageResource(R.drawable.main_feed_normal);
					} else {
						ImageLoaderUtil.displayTabIcon(this, spaceTabIcon, nav.getIcon());
					}
					break;
				case 2:
					if (StringUtil.isEmptyOrNull(nav.getIcon())) {
						chatTabIcon.setImageResource(R.drawable.main_message_normal);
					} else {
						ImageLoaderUtil.displayTabIcon(this, chatTabIcon, nav.getIcon());
					}
					break;
				case 3:
					if (StringUtil.isEmptyOrNull(nav.getIcon())) {
						appTabIcon.setImageResource(R.drawable.main_app_normal);
					} else {
						ImageLoaderUtil.displayTabIcon(this, appTabIcon, nav.getIcon());
					}
					break;
				case 4:
					if (StringUtil.isEmptyOrNull(nav.getIcon())) {
						contactsTabIcon.setImageResource(R.drawable.main_contacts_normal);
					} else {
						ImageLoaderUtil.displayTabIcon(this, contactsTabIcon, nav.getIcon());
					}
					break;
				case 5:
					if (StringUtil.isEmptyOrNull(nav.getIcon())) {
						meTabIcon.setImageResource(R.drawable.main_user_normal);
					} else {

						ImageLoaderUtil.displayTabIcon(this, meTabIcon, nav.getIcon());
					}
					break;
				case 100:
					if (StringUtil.isEmptyOrNull(nav.getIcon())) {
						newH5TabIcon.setImageResource(R.drawable.main_app_normal);
					} else {
						ImageLoaderUtil.displayTabIcon(this, newH5TabIcon, nav.getIcon());
					}
					break;
				default:
					break;
			}

		}

		applyTabIcon(tabHost.getCurrentTabTag(), bottomNavTabs);
	}

	private void parseBottomNav(JSONArray bottomNavJsonArray) {
		try {

			bottomNavTabs.clear();

			for (int i = 0; i < bottomNavJsonArray.length(); i++) {

				JSONObject tabObj = bottomNavJsonArray.getJSONObject(i);

				BottomNavTab bottomNavTab = new BottomNavTab();

				bottomNavTab.setTitle(tabObj.optString("title"));
				bottomNavTab.setIcon(tabObj.optString("icon"));
				bottomNavTab.setSelected_icon(tabObj.optString("selected_icon"));
				bottomNavTab.setLink(tabObj.optString("link"));
				bottomNavTab.setPage(tabObj.optInt("page"));
				bottomNavTab.setType(tabObj.optString("type", "default"));
				if (100 == bottomNavTab.getPage()) {
					customJumpUrl = bottomNavTab.getLink();
				}
				bottomNavTabs.add(bottomNavTab);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 应用首页配置
	 */
	private void applyMainPageConfig(JSONObject mainPageJsonObject) {

		int t = mainPageJsonObject.optInt("type", 0);
		workModeChanged = workMode != t;
		workMode = t;
		appTitleOverride = "";
		appPageUrl = "";
		appTitleOverride = mainPageJsonObject.optString("name", "");
		if (workMode != 0) {
			appPageUrl = mainPageJsonObject.optString("url", "");
			systemType = mainPageJsonObject.optInt("isSystype", 0);

		}
	}

	private void loadAdBanner(String result) {

		Jmodel adJmodel = GsonUtils.getJmodel(result, AdvertiseBanner.class); // result: 广告信息
		if (adJmodel != null && "0".equals(adJmodel.getError_code())) {
			adBanner = (AdvertiseBanner) adJmodel.getData();
			if (adBanner != null && !TextUtils.isEmpty(adBanner.getUrl()) && isAdVisibleOnTab()) {
				adLayout.setVisibility(View.VISIBLE);
				ImageLoader.getInstance()
						.displayImage(adBanner.getPic_url(), adImage, ImageLoaderUtil.getNoDefaultImageOption());
			} else {
				adLayout.setVisibility(View.GONE);
			}
		} else {
			HttpResultUtil.showErrorByTipLevel(this, adJmodel);
		}
	}

	/**
	 * 退出登录
	 */
	private void logout() {
		ShortcutBadgerUtil.updateBadgeCount(0);

		CacheCleaner.getInstance()
				.logout();

		PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.edit()
				.putString("key_login_password", "") // 重置密码
				.apply();

		startActivity(new Intent(MainActivity.this, LoginActivity.class));
		finish();
	}

	/**
	 * 打开广告页
	 */
	private void openAdvertise() {

		Intent intent = new Intent(this, WebBrowserActivity.class);
		String url = null;
		if (adBanner != null) {
			url = adBanner.getUrl() + "?sn=" + UserInfoManager.getInstance()
					.getLoginInfo()
					.getSn();
			if (adBanner.getType() == 0) {

				url += "&token=" + UserInfoManager.getInstance()
						.getAccessToken();
			}

			if (!TextUtils.isEmpty(adBanner.getResource())) {
				url += "&r=" + adBanner.getResource();
			}

		}
		intent.putExtra("url", url);
		intent.putExtra("extra_nav_hidden", true);
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();

		unregisterReceiver(pushNoticeReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Fragment f = currentModule.getFragment();

			// 自定义弹出层显示时, 先关闭弹出层
			if ((TextUtils.equals(appModule.mTag, currentModule.mTag)) && f instanceof AppHomepageFragment) {
				PopupWindow popupWindow = ((AppHomepageFragment) f).getPopupWindow();

				if (popupWindow != null && popupWindow.isShowing()) {
					pluginPopBg.setVisibility(View.GONE);
					popupWindow.dismiss();
					return true;
				}
			}

			if ((TextUtils.equals(appModule.mTag, currentModule.mTag)) && prefs.getBoolean(
					"DELETE_STATUS", false)) {
				if (qzSwitchPopup != null && qzSwitchPopup.isShowing()) {
					qzSwitchPopup.dismiss();
				}
				if (f instanceof AppHomepageFragment) {
					((AppHomepageFragment) f).syncApps(false);
				}
				return true;
			} else if ((TextUtils.equals(appMainpageModule.mTag, currentModule.mTag)) && systemType == 1) {

				if (f instanceof AppFragment) {

					PopupWindow popupWindow = ((AppFragment) f).configureWebSettings();

					if (popupWindow != null && popupWindow.isShowing()) {
						pluginPopBg.setVisibility(View.GONE);
						popupWindow.dismiss();
						return true;
					}

					boolean handled = ((AppFragment) f).handleBackKey(keyCode, event);
					// 页面未处理返回键时转到后台
					if (!handled) {
						moveTaskToBack(true);
					}

				}
			} else {
				if (TinkerManager.getInstance().getNeedKillProcess()) {
					SystemUtil.killProcess();
				} else {
					moveTaskToBack(true);
				}
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
			// 从feed操作界面返回
			case feedOperateRequestCode:
				currentModule = feedModule;
				tabHost.setCurrentTabByTag(currentModule.mTag);

				refreshFeed();
				break;
			default:
				break;
		}
	}

	/** 检查企组/用户状态(暂时仅检查过期) */
	private void checkExpire() {
		if (UserInfoManager.getInstance()
				.isExpire()) {
			showExpireDialog();
		}
	}

	/**
	 * 显示Esn过期弹框
	 */
	private void showExpireDialog() {

		if (expireDialog == null) {
			expireDialog = new ExpireDialog(this, navClickListener).createDialog();
			expireDialog.setCanceledOnTouchOutside(false);
			expireDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {

					if (UserInfoManager.getInstance()
							.isExpire() && UserInfoManager.getInstance()
									.getLeftDay() < 0) {
						logout();
					}
				}
			});
		}

		expireDialog.show();

	}

	@Override
	public void updateNavTitle(String title) {

		navBar.setTitle(title);
	}

	@Override
	public NavBar getNavBar() {

		return navBar;
	}

	public void refreshFeed() {

		feedModule.refresh();
	}

	/**
	 * 关闭弹出窗
	 */
	@Override
	public void onPopupClosed() {
		if (pluginPopBg != null) {
			pluginPopBg.setVisibility(View.GONE);
		}
	}

	/**
	 * 在企组中获取用户信息
	 */
	private void requestUserInfoInQz() {

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("qzid", String.valueOf(UserInfoManager.getInstance()
				.getQzId()));
		paramMap.put("id", String.valueOf(UserInfoManager.getInstance()
				.getMuserId()));
		paramMap.put("idtype", "id");

		MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.USER,
				ESNConstants.RequestInterface.INVOKE_USER_GET_USER_INFO_IN_QZ, paramMap, this);
	}

	@Override
	protected void onDestroy() {

		LifecycleHooks.onAppInit();

		// 注销EventBus
		EventBus.getDefault()
				.unregister(this);

		try {
			unregisterReceiver(tabEventReceiver);
			unregisterReceiver(rosterReceiver);
			unregisterReceiver(h5UpdateReceiver);

		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();

	}

	/**
	 * 处理推送过来的更新事件, 跳转到登录页
	 */
	public void onEventMainThread(AppUpdateEvent event) {

		// intent里已有暂存事件时忽略
		if (pendingUpdateEvent == null && (event != null && event.getType() != 0)) {
			redirectToLoginForUpdate(event);
		}
	}

	private void checkGestureReset() {
		CommonThreadPoolExecutor.getInstance()
				.execute(new Runnable() {

					@Override
					public void run() {

						if (GestureInfo.getStatus() && getIntent().getBooleanExtra(LoginActivity.clearGesturePwdKey, false)) {
							GestureInfo.delete();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									new CustomDialog.Builder(context).setTitle(
											getString(R.string.setup_gesture_pwd))
											.setMessage(getString(R.string.password_reset_notify))
											.setPositiveButton(getString(R.string.password_reset),
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															dialog.dismiss();
															Intent intent = new Intent(MainActivity.this,
																	GestureSettingActivity.class);
															intent.putExtra(Consts.Gesture.GESTURE_TYPE, 0);
															startActivity(intent);
														}
													})
											.setNegativeButton(getString(R.string.cancel),
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															dialog.dismiss();
														}
													})
											.create()
											.show();
								}
							});
						}
					}
					});
		
	}

	/**
	 * 空间切换应用模式
	 */
	public void onEventMainThread(AppMainpageEvent event) {

		if (event != null) {
			int t = event.getType();
			// 设置空间类型
			systemType = event.getIsSystype();
			workModeChanged = workMode != t;
			workMode = t;
			if (workMode == 1) {
				appTitleOverride = StringUtil.isEmptyOrNull(event.getName()) ? "" : event.getName();
				appPageUrl = event.getUrl();

			} else {
				appTitleOverride = getResources().getString(R.string.work_desk);
				appPageUrl = "";
			}

			// 应用boot图
			BootPictureHelper.updateBootPicture(event.getBootObject());

			onBottomNavLoaded(event.getNavArray());
		}
	}

	public void onEventMainThread(Quanzi quanzi) {

		if (quanzi != null && quanzi.isJumpToMain() && !StringUtil.equals(SystemUtil.getTopActivity(this),
				MainActivity.class.getName())) {
			// 不在主界面时返回主界面
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("just_show", true);
			startActivity(intent);
		}

		navBar.setTitle(quanzi.getShortName());
		needUserInfoRefresh = false;
		requestUserInfoInQz();
		// 检查过期状态
		checkExpire();

		if (currentModule == contactsModule) {
			onContactsTabShown();
		} else if (this.getCurrentModule() == appModule) {
			if (currentModule.getFragment() instanceof AppHomepageFragment) {
				AppDataManager.getInstance()
						.fetchAdH5((AppHomepageFragment) currentModule.getFragment());
			}
		}

		if (currentModule != appModule) {
			AppDataManager.getInstance()
					.fetchAppList();
		}

		currentModule.dispatchChange(UserInfoManager.getInstance()
				.getQzId());

		loadAppAuthorize();
		loadYhtTokens();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	public void onEventMainThread(FailedFeedOrMemailEvent event) {
		refreshPendingNotices();
	}

	public void onEventMainThread(PostedFeedOrMemailEvent event) {
		refreshPendingNotices();
	}

	public void onEventMainThread(EventFactory.PostedScheduelEvent event) {
		refreshPendingNotices();
	}

	public void onEventMainThread(EventFactory.FailedScheduelEvent event) {
		refreshPendingNotices();
	}

	public void onEventMainThread(DeleteFeedOrMemailEvent event) {
		refreshPendingNotices();
	}

	public void onEventMainThread(UserIndicatorEvent event) {
		refreshPendingNotices();
	}

	public void onEventMainThread(UpdateAdvertiseEvent event) {
		if (event != null && !TextUtils.isEmpty(event.getResult())) {
			loadAdBanner(event.getResult());
		}
	}

	/** 最近消息变化通知,更新未读信息 */
	private class UnreadCountReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			refreshUnreadBadge();
			updateBadgeCount();
		}

	}

	/** 接收应用H5更新通知, 转发给工作台页面 */
	private class AppPushReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String qzIdStr = intent.getStringExtra("qzid");
			String appId = intent.getStringExtra("appid");
			String qzIdExista = String.valueOf(UserInfoManager.getInstance()
					.getQzId());
			Jmodel dataJm = new Jmodel();
			dataJm.setData(new PushMessageData(qzIdStr, appId, qzIdExista));

			if (appMainpageModule != null && appMainpageModule.getFragment() != null) {
				appMainpageModule.getFragment().callJsHandler("pushMessage", dataJm.toJson());
			}

		}
	}

	/** 私有类,仅用于界面分发事件 */
	private class PushMessageData {
		String qzId;
		String appId;
		String currentQzId;

		public PushMessageData(String qzId, String appId, String currentQzId) {
			this.qzId = qzId;
			this.appId = appId;
			this.currentQzId = currentQzId;
		}
	}

	/**
	 * 通讯录变化通知，更新“通讯录”tab
	 */
	private class RosterChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals(YYIMDBNotifier.ROSTER_CHANGE, intent.getAction())) {
				refreshContactsFragment();
			}
		}

	}

	private void handleSchemeUri(Uri uri) {

		if (uri == null) {
			return;
		}

		if (!TextUtils.isEmpty(uri.getPath())) {
			switch (uri.getPath()) {
				case "/meeting":
					String meetingId = uri.getQueryParameter("id");
					MeetingUtils.getInstance()
							.joinMeeting(meetingId, "");
					break;
				default:
					ToastUtil.showToast(context, getString(R.string.scheme_path_not_found));
					break;
			}
		}
	}

	/**
	 * 获取tab显示文字
	 */
	public String getTabTitle(int type) {

		String title = "";

		switch (type) {
			case 1:
				title = feedTabTitle;
				break;
			case 2:
				title = chatTabTitle;
				break;
			case 3:
				title = appTabTitle;
				break;
			case 4:
				title = contactsTabTitle;
				break;
			case 5:
				title = meTabTitle;
				break;
			case 100:
				title = newH5TabTitle;
				break;
			default:
				break;
		}

		return title;
	}

	/**
	 * 获取应用工作台页面url
	 */
	public String getAppPageUrl() {

		String appTabLink = systemType == 1 ? (TextUtils.isEmpty(PatchManager.getIndexPath()) ?
				ESNConstants.CITIE_H5_LOCAL_PATH : PatchManager.getIndexPath()) : appPageUrl;
		return appTabLink;
	}

	/**
	 * 获取新H5页tab的链接
	 */
	public String getPortalUrl() {
		return customJumpUrl;
	}

	/**
	 * 广告是否可在当前tab显示(仅首个tab)
	 */
	public boolean isAdVisibleOnTab() {
		if (bottomNavTabs == null || bottomNavTabs.size() == 0) {
			return isChatOrFeedSelected();
		} else {
			return (currentModule == feedModule && bottomNavTabs.get(0)
					.getPage() == 1)
					|| (currentModule == chatModule && bottomNavTabs.get(0)
							.getPage() == 2)
					|| ((currentModule == appModule || currentModule == appMainpageModule) && bottomNavTabs.get(0)
							.getPage() == 3)
					|| (currentModule == contactsModule && bottomNavTabs.get(0)
							.getPage() == 4)
					|| (currentModule == meModule && bottomNavTabs.get(0)
							.getPage() == 5)
					|| (currentModule == newH5Module && bottomNavTabs.get(0)
							.getPage() == 100);
		}
	}

	/**
	 * 当前是否选中默认首页tab(pattern为1时为<b>聊天</b>, 否则为<b>动态</b>)
	 */
	public boolean isChatOrFeedSelected() {

		return (UserInfoManager.getInstance()
				.getLoginInfo()
				.getPattern() == 1 && currentModule == chatModule) || (UserInfoManager.getInstance()
						.getLoginInfo()
						.getPattern() != 1 && currentModule == feedModule);
	}

	private void refreshPendingNotices() {
	}

	/**
	 * 查询多端登录状态
	 */
	private void checkMultiLoginStatus() {

		try {
			if (getIntent().getBooleanExtra(LoginActivity.statusJustAutoLoginKey, false)) {

				MultiLoginHandler.getInstance()
						.getOnlineClientList(new YYIMCallBack() {

							@Override
							public void onSuccess(Object result) {

								onOnlineClientsLoaded((YYOnlineClientListEntity) result);
							}

							@Override
							public void onProgress(int progress, String status) {
								//ignore
							}

							@Override
							public void onError(int code, String errorMsg) {
								//ignore
							}

							public void onOnlineClientsLoaded(final YYOnlineClientListEntity result) {

								runOnUiThread(new Runnable() {

									@Override
									public void run() {

										if ("success".equals(result.getResult())) {
											UserInfoManager.getInstance()
													.setMultiLoginStatus(result.getList()
															.size() > 0);
										}

									}
								});
							}

						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 从登录页面跳转过来时的处理
	 */
	private void handleFirstLogin() {
		if (getIntent().getBooleanExtra(LoginActivity.statusJustAutoLoginKey, false)) {

			DuduPhoneHelper.checkDuduPermission();

		}
	}

	/**
	 * 从登陆页面跳转过来,加载应用数据缓存
	 */
	private void handleFirstLoginApp() {
		if (getIntent().getBooleanExtra(LoginActivity.statusJustAutoLoginKey, false)) {
			AppDataManager.getInstance()
					.fetchCommonApps();
		}
	}

	private void refreshContactsFragment() {
		refreshFriendInviteCount();
		Fragment contactFragment = contactsModule.getFragment();
		if (contactFragment instanceof ContactsAllFragment) {
			((ContactsAllFragment) contactFragment).loadFriendInvite();
		}
	}

	private ReentrantLock tabLock = new ReentrantLock();

	class ExpireDialog extends DialogAdapter {

		private TextView greetingText;
		private RelativeLayout leftTimeLayout;
		private TextView leftTimeText;
		private TextView expireTimeText;
		private Button okButton;

		private View.OnClickListener okClickListener;

		public ExpireDialog(Context context, View.OnClickListener listener) {

			super(context);

			okClickListener = listener;
		}

		@Override
		public int getDialogTheme() {

			return R.style.action_sheet;
		}

		@Override
		public View getContentView() {

			View expireView = LayoutInflater.from(getContext())
					.inflate(R.layout.expire_alert, null);
			greetingText = (TextView) expireView.findViewById(R.id.greeting_tv);
			leftTimeLayout = (RelativeLayout) expireView.findViewById(R.id.left_time_rt);
			leftTimeText = (TextView) expireView.findViewById(R.id.left_time_tv);
			expireTimeText = (TextView) expireView.findViewById(R.id.expire_time_tv);

			okButton = (Button) expireView.findViewById(R.id.ok_bt);
			okButton.setOnClickListener(okClickListener);

			int days = UserInfoManager.getInstance()
					.getLeftDay();
			if (days < 0) {
				greetingText.setText(R.string.expired_alert);
				leftTimeLayout.setVisibility(View.GONE);
				okButton.setText(R.string.exit);
			} else {
				leftTimeText.setText(String.valueOf(days));
			}
			expireTimeText.setText(Util.getExpiredDay(days));

			return expireView;
		}

		@Override
		public int getWindowAnimations() {

			return R.style.action_sheet_animation;
		}

		@Override
		public int getWidth() {

			return ViewGroup.LayoutParams.MATCH_PARENT;
		}

		@Override
		public int getHeight() {

			return ViewGroup.LayoutParams.MATCH_PARENT;
		}

		@Override
		public int getGravity() {

			return Gravity.CENTER;
		}

	}

	public void showSwitchQzPopup(View parent) {
		qzSwitchTip.setVisibility(View.GONE);
		SharedPreferencesUtil.saveBoolean(context, ESNConstants.PrefsConfig.PREFS_KEY_IS_SHOW_SWITCH_QZ_TIPS + "_"
				+ UserInfoManager.getInstance()
						.getMuserId(), false);

		if (qzSwitchPopup == null) {

			final QzListView qzListView = new QzListView(this, this);
			qzListView.setOnItemClickListener(new QzListView.OnQzItemClickListener() {

				@Override
				public void onItemClick(Quanzi item) {

					if (item.getQzId() != UserInfoManager.getInstance()
							.getQzId()) {
						qzListView.showSwitchProgressDialog();
						QzAPIManager.getInstance()
								.switchQz(item, qzListView.getDefaultResultCallBack());
					}

					if (qzSwitchPopup != null) {
						if (qzSwitchPopup.isShowing()) {
							qzSwitchPopup.dismiss();
						}
					}

				}
			});

			qzSwitchPopup = new PopupWindow(qzListView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			qzSwitchPopup.setBackgroundDrawable(new BitmapDrawable());
			qzSwitchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {

					if (navBar != null) {
						navBar.setTitleImage(R.drawable.icon_nav_drop_down);

					}
				}
			});

		}

		if (qzSwitchPopup.isShowing()) {
			qzSwitchPopup.dismiss();
		} else {
			if (navBar != null) {
				navBar.setTitleImage(R.drawable.icon_nav_drop_up);
			}
			PopupWindowUtil.showBelow(parent, qzSwitchPopup);
		}

	}

	private void refreshFriendInviteCount() {

		FriendManager.getInstance()
				.asyncGetIncrementFriendInviteCount(getApplicationContext(), new IntResultCallback() {

					@Override
					public void onResult(int requestCode, int count) {

						if (requestCode == 1) {
							if (count > 0) {
								contactsUnreadCount.setText(String.valueOf(count));
								contactsUnreadCount.setVisibility(View.VISIBLE);
							} else {
								contactsUnreadCount.setVisibility(View.GONE);
							}
						}
					}
				});
	}

	/**
	 * 好友添加变化修改通知界面
	 */
	public void onEventMainThread(FriendEvent event) {

		switch (event.getEventType()) {
			// 好友邀请变化
			case FRIEND_INVITE_CHANGED:
				refreshContactsFragment();
				break;
			default:
				break;
		}
	}

	public boolean isAppTabActive() {

		return currentModule == appModule || isAppMainpageWorkDesk();
	}

	public boolean isAppMainpageWorkDesk() {

		return currentModule.mTag == appMainpageModule.mTag && systemType == 1;
	}

}
