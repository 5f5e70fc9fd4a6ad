/*
 * Builds and fills the personal "me" screen. onCreateView inflates a cached root view, sizes the
 * header from the screen width, binds the rows to one anti-fast-click listener, and starts three
 * loads. loadUserInfo fetches the profile into myInfo and posts updateViews, which draws the
 * avatar, name, counts and draft badge; loadAuthorizeInfo fetches honor-coin permissions into
 * authorizeInfo, and applyAuthorizeInfo decides which honor rows show. Honor, gold bean and
 * exchange actions first call requestCode for a one-time code, then load the coin count or open a
 * web page built from authorizeInfo URLs. Screen results return through onActivityResult, and
 * favorite or schedule events from EventBus trigger another profile load.
 */
package com.selrivo.youpu.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.selrivo.youpu.LoginActivity;
import com.selrivo.youpu.MainActivity;
import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.app.redpacket.MRedPacketActivity;
import com.selrivo.youpu.app.schedule2.NewScheduleActivity;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.selrivo.youpu.cache2.AppAuthorizeHelper;
import com.selrivo.youpu.check.ResultUtil;
import com.selrivo.youpu.contacts.ContactsGroupMemberActivity;
import com.selrivo.youpu.fav.FavoriteActivity;
import com.selrivo.youpu.feed.FeedActivity;
import com.selrivo.youpu.library.TransportListActivity;
import com.selrivo.youpu.user.profile.QrCodeShareDialog;
import com.galnovex.chaoke.base.esn.INavBar;
import com.galnovex.chaoke.base.esn.IProgressDialog;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.QzModule;
import com.galnovex.chaoke.base.esn.attachment.ImageBrowserActivity;
import com.galnovex.chaoke.base.esn.base.BaseStatFragment;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.UrlConsts;
import com.galnovex.chaoke.base.esn.draft.DraftInfo;
import com.galnovex.chaoke.base.esn.events.FavoriteUpdateEvent;
import com.galnovex.chaoke.base.esn.events.ScheduleChangeEvent;
import com.galnovex.chaoke.base.esn.events.UserIndicatorEvent;
import com.galnovex.chaoke.base.esn.http.HttpExceptionResult;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.http.HttpResult;
import com.galnovex.chaoke.base.esn.http.IHttpNewCallback;
import com.galnovex.chaoke.base.esn.interfaces.RequestCallback;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.QzCacheManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoApiManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.chaoke.base.esn.util.AvatarPlusImgCache;
import com.galnovex.chaoke.base.esn.util.CalenderUtil;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.EncryptUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.PermissionManager;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.ObservableScrollView;
import com.galnovex.chaoke.base.esn.view.dialog.DialogAdapter;
import com.galnovex.chaoke.base.esn.vo.AppAuthorizeData;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.Quanzi;
import com.galnovex.chaoke.base.esn.vo.serialize.MyInfo;
import com.galnovex.netlibrary.HttpParam;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.ralnebex.redpacketui.RedPackageManager;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements QzModule.QzChange so a circle switch reaches updateQz. The MAsyncTask.OnTaskListener
 * callbacks at the end of the class have empty bodies.
 */
public class UserFragment2 extends BaseStatFragment implements QzModule.QzChange, MAsyncTask.OnTaskListener {


    private NavBar navBar;
    private ImageView avatarMask;
    private ImageView avatarIv;
    private TextView nameTv;
    private TextView positionTv;
    private TextView speechCountTv;
    private TextView favoritesNumTv;
    private View honorLayout;
    private TextView honorNumTv;
    private TextView unitTv;
    private TextView draftCountTv;
    private TextView welfareTv;
    private TextView scheduleCountTv;

    private View rootView;
    private MainActivity mainActivity;
    private IProgressDialog progressDialog;
    private INavBar navBarHolder;
    /**
     * Holds the last honor-coin permission data. The loadHonorCount, openUserDetail,
     * openAccountDetail and openExchangeCenter methods read its URLs and power list, so each of
     * them depends on applyAuthorizeInfo having run first.
     */
    private AppAuthorizeData.AppAuthorizeInfo authorizeInfo;
    private RedPacketDialog redPacketDialog;

    /**
     * Stays null until the first successful profile load; updateViews and several click cases
     * check it before use.
     */
    private MyInfo myInfo;

    /**
     * Built once, when the fragment is created, from the current user id, so each user has a
     * separate "welfare clicked" flag. A user switch after creation still uses the old key.
     */
    private String welfareKey = "sp_has_click_welfare" + UserInfoManager.getInstance().getMuserId();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof IProgressDialog) {
            progressDialog = (IProgressDialog) activity;
        }
        if (activity instanceof INavBar) {
            navBarHolder = (INavBar) activity;
        }
        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (progressDialog != null) {
            progressDialog.dismissProgressDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            if (navBarHolder != null && navBarHolder.getNavBar() != null) {
                navBarHolder.getNavBar().setVisibility(View.GONE);
            }
            navBar.getLeftBt().setColorFilter(null);
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void refreshUserInfo() {
        loadUserInfo();
    }

    @Override
    public void updateQz() {
        refreshUserInfo();
        updateViews();
        loadAuthorizeInfo();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls. The existing view keeps its state,
        // and only the first call inflates the layout.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_me, container, false);
        }
        // 因为共用一个Fragment视图，所以当前这个视图已被加载到Activity中，必须先清除后再加入Activity,不然用viewpager多次切换会崩，因为父元素中已有，再添加会崩
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        //动态获取头像灰色头部高度
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The header heights scale with the screen width. For example, a width of 1080 gives a
        // head height of 1080/2.2 = 490.9 and a top height of 1080/2.6 = 415.4, which the int
        // casts below cut to 490 and 415 pixels.
        float width = Util.getMWidth(display);
        float headHeight = (float) (width / 2.2);
        float topHeight = (float) (width / 2.6);
        MLog.i("UserFragment", "高" + "h=" + headHeight + "top" + topHeight);
        headBg = (LinearLayout) rootView.findViewById(com.selrivo.youpu.R.id.head_bg);
        this.topHeight = (TextView) rootView.findViewById(com.selrivo.youpu.R.id.top_height);
        headBg.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) headHeight));
        this.topHeight.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) topHeight));

        ObservableScrollView scrollView = (ObservableScrollView) rootView.findViewById(com.selrivo.youpu.R.id.scroll_view);
        scrollView.setOnScrollViewListener(new ObservableScrollView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(ScrollView view, int scrollState) {

            }

            @Override
            public void onScroll(ScrollView view, int l, int t, int oldl, int oldt) {

                if (t < 30) {
                    navBar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    navBar.setTitleColor(R.color.white);
                } else {
                    navBar.setBackgroundColor(getResources().getColor(R.color.white_transparent));
                    navBar.setTitleColor(R.color.black_text_color);
                }

            }
        });
        scrollView.smoothScrollTo(0, 0);

        // The scroll listener above reads this field only when a scroll event arrives, so it may
        // be assigned after the listener is set.
        navBar = (NavBar) rootView.findViewById(R.id.nav_bar);
        navBar.setOnClickListener(clickListener);
        navBar.setDividerVisibility(View.GONE);

        rootView.findViewById(R.id.qr_code).setOnClickListener(clickListener);
        rootView.findViewById(R.id.info_rl).setOnClickListener(clickListener);

        avatarIv = (ImageView) rootView.findViewById(R.id.avatar_iv);
        avatarMask = (ImageView) rootView.findViewById(R.id.avatar_mask);
        avatarIv.setOnClickListener(clickListener);
        nameTv = (TextView) rootView.findViewById(R.id.name_tv);
        positionTv = (TextView) rootView.findViewById(R.id.tv_position);

        rootView.findViewById(R.id.ll_speech).setOnClickListener(clickListener);
        rootView.findViewById(R.id.photo_album_rl).setOnClickListener(clickListener);
        rootView.findViewById(R.id.topic_rl).setOnClickListener(clickListener);

        honorLayout = rootView.findViewById(R.id.ll_honor);
        honorLayout.setOnClickListener(clickListener);
        rootView.findViewById(R.id.wallet_rl).setOnClickListener(clickListener);
        favoritesNumTv = (TextView) rootView.findViewById(R.id.favorites_num_tv);
        honorNumTv = (TextView) rootView.findViewById(R.id.tv_honor_num);
        unitTv = (TextView) rootView.findViewById(R.id.tv_unit);
        rootView.findViewById(R.id.ll_favorites).setOnClickListener(clickListener);
        rootView.findViewById(R.id.draft_rl).setOnClickListener(clickListener);
        rootView.findViewById(R.id.transport_rl).setOnClickListener(clickListener);
        draftCountTv = (TextView) rootView.findViewById(R.id.tv_draft_count);
        rootView.findViewById(R.id.myquiz_rl).setOnClickListener(clickListener);


        rootView.findViewById(R.id.red_packet_rl).setOnClickListener(clickListener);

        //云账号红包是否可见
        if (!UserInfoManager.getInstance().isOnCloudAccount()) {
            rootView.findViewById(R.id.red_packet_rl).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.red_packet_rl).setVisibility(View.VISIBLE);
        }


        rootView.findViewById(R.id.my_experience).setOnClickListener(clickListener);
        rootView.findViewById(R.id.my_invite).setOnClickListener(clickListener);

        rootView.findViewById(R.id.rl_welfare).setOnClickListener(clickListener);
        welfareTv = (TextView) rootView.findViewById(R.id.tv_get_welfare);
        speechCountTv = (TextView) rootView.findViewById(R.id.tv_speech_count);
        rootView.findViewById(R.id.setting).setOnClickListener(clickListener);
        rootView.findViewById(R.id.ll_schedule).setOnClickListener(clickListener);
        scheduleCountTv = (TextView) rootView.findViewById(R.id.tv_schedule_count);


        // The badge shows unless getBoolean returns true for welfareKey with a default of false. The
        // welfare click saves true under the same key and hides the badge.
        if (SharedPreferencesUtil.getBoolean(getActivity(), welfareKey, false)) {
            welfareTv.setVisibility(View.GONE);
        } else {
            welfareTv.setVisibility(View.VISIBLE);
        }

        // The avatar manager must exist before updateViews runs, because updateViews loads the
        // avatar through it. updateViews returns at once while myInfo is still null, so on first
        // creation the real drawing happens after loadUserInfo completes.
        initAvatar();
        refreshUserInfo();
        updateViews();
        loadAuthorizeInfo();
        // Registration is done asynchronously. onDestroyView cancels it through the shared flag.
        registerEventBus();

        return rootView;
    }

    /**
     * One listener serves every row, the nav bar, and the red packet dialog's button. Cases that
     * assign intent fall through to a single startActivityForResult with request code 0, which
     * onActivityResult ignores. Cases that need their own request code, or that need no result,
     * launch the screen themselves and return. Cases that leave intent null do nothing more.
     */
    AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        protected void onValidClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.red_packet_rl:
                    if (UserInfoManager.getInstance().isOnCloudAccount()) {
                        RedPackageManager.getIncetance().openChange(getActivity());
                    }
                    break;
                // This id comes from RedPacketDialog's content view. The dialog is closed before
                // the red packet screen opens.
                case R.id.yes:
                    redPacketDialog.dismissDialog();
                    intent = new Intent(getActivity(), MRedPacketActivity.class);
                    break;
                case R.id.setting:
                    Intent i = new Intent(getActivity(), UserSettingActivity.class);
                    // Request code 4 matches the logout branch in onActivityResult.
                    startActivityForResult(i, 4);
                    return;
                case R.id.info_rl:
                    // Request code 5 matches the branch in onActivityResult that reloads the
                    // profile.
                    UserInfoModifyActivity.launchForResult(getActivity(), 5);
                    return;
                case R.id.qr_code:
                    QrCodeShareDialog qrDialog = new QrCodeShareDialog(getActivity());
                    qrDialog.showDialog();
                    // The dialog is shown before it receives myInfo, which may still be null if
                    // the profile has not loaded.
                    qrDialog.setMyInfo(myInfo);
                    break;
                case R.id.ll_follow:
                    intent = new Intent();
                    intent.setClass(getActivity(), ContactsGroupMemberActivity.class);
                    intent.putExtra("type", 5);
                    if (myInfo != null) {
                        intent.putExtra("id", myInfo.getMemberId());
                    }
                    break;
                case R.id.ll_fans:
                    intent = new Intent();
                    intent.setClass(getActivity(), ContactsGroupMemberActivity.class);
                    intent.putExtra("type", 6);
                    if (myInfo != null) {
                        intent.putExtra("id", myInfo.getMemberId());
                    }
                    break;
                case R.id.nav_left_bt:
                    navBarHolder.getNavBar().getLeftBt().performClick();
                    break;
                case R.id.avatar_iv:
                    if (myInfo != null) {
                        // The image browser receives a one-element list that holds only the avatar
                        // URL, with display index 0.
                        List<String> modelFileInfoList = new ArrayList<>();
                        modelFileInfoList.add(myInfo.getAvatar());
                        intent = new Intent(getActivity(), ImageBrowserActivity.class);
                        intent.putExtra("key_all_model_files_info", (ArrayList<String>) modelFileInfoList);
                        intent.putExtra("key_current_display_index", 0);
                        intent.putExtra("image_browser_model", 0x111);
                        intent.putExtra("extra_type", 4371);
                        startActivity(intent);
                    }
                    return;
                case R.id.ll_schedule:
                    // Without a loaded profile there is no member id to pass, so the case breaks
                    // with intent still null and nothing opens.
                    if (myInfo != null) {
                        intent = new Intent(getContext(), NewScheduleActivity.class);
                        intent.putExtra("other_member_id", myInfo.getMemberId());
                        startActivityForResult(intent, requestCodeSchedule);
                        return;
                    }
                    break;
                case R.id.ll_speech:
                    intent = new Intent(getActivity(), FeedActivity.class);
                    if (myInfo != null) {
                        intent.putExtra("user_info", myInfo.toString());
                    }
                    break;
                case R.id.draft_rl:
                    intent = new Intent();
                    intent.setClass(getActivity(), DraftActivity.class);
                    startActivityForResult(intent, requestCodeDraft);
                    return;
                case R.id.ll_favorites:
                    intent = new Intent(getActivity(), FavoriteActivity.class);
                    break;
                case R.id.ll_honor:
                    // requestCodeHonor is 2, which equals REQUEST_HONOR_MY. The fetched code
                    // therefore opens the personal honor page through openUserDetail; it does not
                    // refresh the count. The progress dialog shown next is dismissed in
                    // requestCode's callback.
                    requestCode(requestCodeHonor);
                    if (isVisible()) {
                        if (getActivity() instanceof MFragmentActivity) {
                            ((MFragmentActivity) getActivity()).setProgressCancelable(true);
                        }
                        progressDialog.showProgressDialog("");
                    }
                    break;
                case R.id.gold_bean_rl:
                    // The account page opens only after the code arrives. openAccountDetail does
                    // nothing if the URL is empty.
                    requestCode(REQUEST_GOLD_BEAN);
                    break;
                case R.id.wallet_rl:
                    intent = new Intent(getActivity(), MyWalletActivity.class);
                    break;
                case R.id.my_experience:
                    intent = new Intent(getActivity(), WebBrowserActivity.class);
                    intent.putExtra("extra_nav_hidden_right", true);
                    intent.putExtra("url", ESNConstants.EXPERIENCE_URL);
                    break;
                case R.id.my_invite:
                    intent = new Intent();
                    intent.setClass(getActivity(), MyInviteListActivity.class);
                    break;
                case R.id.rl_welfare:
                    // The flag is saved before the page opens, so the badge stays hidden on later
                    // visits even if the user backs out at once.
                    SharedPreferencesUtil.saveBoolean(getActivity(), welfareKey, true);
                    welfareTv.setVisibility(View.GONE);
                    intent = new Intent(getActivity(), WebBrowserActivity.class);
                    intent.putExtra("nav_title", getResources().getString(R.string.welfare));
                    intent.putExtra("nav_bg", getResources().getColor(R.color.app_redpacket_bg));
                    intent.putExtra("extra_nav_hidden_right", true);
                    // The benefit URL carries the access token and the app version name, and
                    // sortUrlWithKT then processes the full query string.
                    intent.putExtra("url", EncryptUtil.sortUrlWithKT(ESNConstants.BENEFIT_URL + "?token=" + UserInfoManager.getInstance()
                            .getAccessToken() + "&vercode=" + Util.getVersionName(getActivity()), true));
                    startActivityForResult(intent, requestCodeWelfare);
                    // The UserIndicatorEvent tells other subscribers that the welfare indicator
                    // has been seen.
                    EventBus.getDefault().post(new UserIndicatorEvent());
                    return;
                case R.id.equity_rl:
                    // requestCodeEquity is 4, which equals REQUEST_EQUITY, so the fetched code
                    // opens the exchange center.
                    requestCode(requestCodeEquity);
                    break;
                case R.id.transport_rl:
                    intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt(TransportListActivity.OPERATE_TYPE, TransportListActivity.SHOW_LIST);
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), TransportListActivity.class);
                    break;
                case R.id.photo_album_rl:
                    break;
                case R.id.topic_rl:
                    break;
                case R.id.myquiz_rl:
                    intent = new Intent(getActivity(), UserQzActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("mode", 2);
                    break;
                default:
                    break;
            }
            if (intent != null) {
                startActivityForResult(intent, 0);
            }
        }
    };


    private void initAvatar() {
        // The avatar is drawn at the radius given by the menu avatar width dimension, with the
        // default user icon as a fallback.
        AvatarBuild ab = new AvatarBuild(getActivity());
        ab.setDefaultUserIcon().setAvatarRadius((int) getResources().getDimension(R.dimen.menu_avatar_width));
        avatarManager = ab.build();
    }

    private AvatarManager avatarManager;
    TextView topHeight;

    private void updateViews() {
        // Returns without drawing until a profile with a non-empty name exists and the views are
        // bound. This makes the early call from onCreateView, before any data has loaded,
        // harmless.
        if (null == myInfo || null == avatarIv || avatarMask == null || TextUtils.isEmpty(myInfo.getName())) {
            return;
        }
        // The IUser wrapper reads myInfo each time it is called, so it reflects whatever profile
        // is current when the avatar manager queries it.
        avatarManager.loadAvatarOnRoute(new IUser() {
            @Override
            public String getName() {
                return myInfo.getName();
            }

            @Override
            public String getId() {
                return String.valueOf(myInfo.getMemberId());
            }

            @Override
            public String getIcon() {
                return myInfo.getAvatar();
            }
        }, AvatarType.user, avatarIv);
        String str = String.valueOf(myInfo.getMemberId());
        // A decoration image overlays the avatar only when the cache holds a URL for this member
        // id; otherwise the mask view is hidden.
        if (!TextUtils.isEmpty(AvatarPlusImgCache.getInstance().getImgUrl(str))) {
            String avatarPlus = AvatarPlusImgCache.getInstance().getImgUrl(str);
            avatarMask.setVisibility(View.VISIBLE);
            ImageLoaderUtil.setProfilePhotoImageByUrl(avatarPlus, avatarMask, mainActivity.getResources().getColor(R.color.transparent), 0.00f, null);

        } else {
            avatarMask.setVisibility(View.GONE);
        }
        nameTv.setText(myInfo.getName());
        String companyInfo = myInfo.getCompanyInfo();
        String position = myInfo.getDuty();
        // If either value is empty, the other is shown alone. When both have text, they are joined
        // by two spaces; for example, "Head Office" and "Manager" give "Head Office  Manager".
        if (TextUtils.isEmpty(companyInfo) || TextUtils.isEmpty(position)) {
            positionTv.setText(TextUtils.isEmpty(companyInfo) ? position : companyInfo);
        } else {
            positionTv.setText(companyInfo + "  " + position);
        }
        speechCountTv.setText(String.valueOf(myInfo.getSpeechCount()));
        favoritesNumTv.setText(String.valueOf(myInfo.getCollectCount()));
        // When getBoolean returns true for syncPhoneKey with a default of true, today's device calendar
        // entries are added to the server count. For example, 2 device entries and 3 server
        // entries show 5.
        if (SharedPreferencesUtil.getBoolean(getActivity(), NewScheduleActivity.syncPhoneKey, true)) {
            // The permission callback runs whether or not calendar access was granted; the granted
            // and deny lists are not checked before the count is read.
            PermissionManager.getInstance().requestCalendarStatus(getActivity(), 0, new PermissionManager.PermissionCallback() {
                @Override
                public void permissionResult(int requestCode, @NonNull List<String> granted, @NonNull List<String> deny) {
                    final Activity activity = getActivity();
                    // The fragment may have detached by the time the callback arrives. Without an
                    // activity there is no context to read the calendar or thread to post to.
                    if (activity == null) {
                        return;
                    }
                    // The calendar query runs on the pool thread, and only the text update is
                    // posted back to the UI thread.
                    CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            final int todayCount = CalenderUtil.getTodayScheduleCount(activity);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    scheduleCountTv.setText(String.valueOf(todayCount + myInfo.getScheduleCount()));
                                }
                            });
                        }
                    });
                }
            });
        } else {
            scheduleCountTv.setText(String.valueOf(myInfo.getScheduleCount()));
        }
        updateDraftCount();
    }

    private void updateDraftCount() {
        // The draft count is read off the main thread, and the badge change is posted through the
        // view, so it runs on the UI thread.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final int count = getDraftCount();
                draftCountTv.post(new Runnable() {
                    @Override
                    public void run() {
                // A count of zero hides the badge entirely rather than showing "0".
                if (count == 0) {
                    draftCountTv.setVisibility(View.GONE);
                } else {
                    draftCountTv.setVisibility(View.VISIBLE);
                    draftCountTv.setText(String.valueOf(count));
                }
                    }
                });
            }
        });
    }


    /**
     * load接口权限(获取接口信息)
     */
    private void loadAuthorizeInfo() {
        // Only a result that passes the shared status and response check replaces authorizeInfo. A
        // failed request keeps the rows as they were.
        UserInfoApiManager.getAppAuthorizeInfo(YouPuApplication.getContext(), ESNConstants.HONOR_COIN, false, new ResultCallback<AppAuthorizeData>() {
            @Override
            public void onResult(int code, AppAuthorizeData authorizeData) {
                if (ResultUtil.checkStatusAndResponse(YouPuApplication.getContext(), code, authorizeData, true)) {
                    authorizeInfo = authorizeData.getData();
                    applyAuthorizeInfo(authorizeInfo);
                }
            }
        });
    }

    /**
     * These request codes share values with the REQUEST_ constants below. requestCodeHonor equals
     * REQUEST_HONOR_MY and requestCodeEquity equals REQUEST_EQUITY, and requestCode uses those
     * values to pick what to do with the fetched code.
     */
    private final int requestCodeHonor = 2;
    private final int requestCodeEquity = 4;
    /**
     * requestCodeSchedule is the value that onActivityResult tests before it checks the result
     * code.
     */
    private static final int requestCodeSchedule = 6;
    private final int requestCodeFans = 5;
    private final int requestCodeFollow = 6;

    private void applyAuthorizeInfo(AppAuthorizeData.AppAuthorizeInfo info) {
        // Permission requires a non-empty power circle list. Both a null info and an empty array
        // count as no permission.
        boolean hasAuthorize = (info != null) && (info.getPower_qz_list() != null) && info.getPower_qz_list().length > 0;
        // Assigned before requestCode is called below, because loadHonorCount reads this field
        // when the code arrives.
        authorizeInfo = info;
        Quanzi quanzi = QzCacheManager.getInstance().getQz(UserInfoManager.getInstance().getQzId());
        // If the current circle is not in the cache, none of the honor rows are changed.
        if (quanzi != null) {
            int workType = quanzi.getDiworkType();
            /**
             *  数信的访问不分权限
             */
            if (workType == 0) {
                /**
                 * 判断是否该圈子操作荣誉币的权限
                 */
                if (hasAuthorize) {
                    honorLayout.setVisibility(View.VISIBLE);
                    unitTv.setText(info.getUnit());
                    requestCode(REQUEST_HONOR);
                    rootView.findViewById(R.id.gold_bean_rl).setVisibility(View.VISIBLE);
                    // The gold bean and equity rows get their click listener only here, so before
                    // permission is applied, tapping them does nothing.
                    rootView.findViewById(R.id.gold_bean_rl).setOnClickListener(clickListener);
                    rootView.findViewById(R.id.equity_rl).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.equity_rl).setOnClickListener(clickListener);
                } else {
                    honorLayout.setVisibility(View.GONE);
                    rootView.findViewById(R.id.gold_bean_rl).setVisibility(View.GONE);
                    rootView.findViewById(R.id.equity_rl).setVisibility(View.GONE);
                }
            } else {
                // For any work type other than 0, all three honor rows are shown regardless of
                // permission. The count is requested only when there is info to supply the unit
                // and API details.
                honorLayout.setVisibility(View.VISIBLE);
                if (info != null) {
                    unitTv.setText(info.getUnit());
                    requestCode(REQUEST_HONOR);
                }
                rootView.findViewById(R.id.gold_bean_rl).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.gold_bean_rl).setOnClickListener(clickListener);
                rootView.findViewById(R.id.equity_rl).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.equity_rl).setOnClickListener(clickListener);
            }

        }
    }

    private static final int REQUEST_HONOR = 1;
    private static final int REQUEST_HONOR_MY = 2;
    private static final int REQUEST_GOLD_BEAN = 3;
    private static final int REQUEST_EQUITY = 4;

    /**
     * 获取编号
     */
    private void requestCode(final int type) {
        // The fetched code is used once by the action that type selects. The four types map to
        // coin count, personal page, account page and exchange center.
        UserInfoApiManager.getCode(new RequestCallback<Jmodel>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(int code, Jmodel jmodel) {
                // The progress dialog is dismissed first, so it closes even when the request fails
                // or returns an error code.
                progressDialog.dismissProgressDialog();
                if (ResultUtil.checkStatus(getContext(), code, true) && jmodel != null) {
                    if ("0".equals(jmodel.getError_code())) {
                        // On error code "0" the data is read as a string map, and its "code" entry
                        // is the value passed on.
                        Map<String, String> map = (Map<String, String>) jmodel.getData();
                        String codeA = map.get("code");
                        switch (type) {
                            case REQUEST_HONOR:   //荣誉币信息
                                loadHonorCount(codeA);
                                break;
                            case REQUEST_HONOR_MY: //个人荣誉币页面
                                openUserDetail(codeA);
                                break;
                            case REQUEST_GOLD_BEAN: //荣誉币账户page
                                openAccountDetail(codeA);
                                break;
                            case REQUEST_EQUITY:  //兑换中心
                                openExchangeCenter(codeA);
                            default:
                                break;
                        }
                    }
                    // Runs whenever the status check passes and jmodel is non-null, on success as
                    // well as on error; the level in the response decides whether anything is
                    // shown.
                    HttpResultUtil.showErrorByTipLevel(YouPuApplication.getContext(), jmodel);
                }
            }
        });
    }

    private void loadHonorCount(final String code) {
        // The power list is sent in Arrays.toString form; for example, a list of 12 and 34 becomes
        // "[12, 34]". A null list is sent as an empty string.
        UserInfoApiManager.getAppInfo(authorizeInfo.getApi_user(), authorizeInfo.getPower_qz_list() == null ? "" : Arrays.toString(authorizeInfo.getPower_qz_list()),
                String.valueOf(UserInfoManager.getInstance().getMuserId()), code, new RequestCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onResult(int code, Object result) {
                        if (ResultUtil.checkStatus(getContext(), code, true) && result != null) {
                            try {
                                // The response is expected to be a JSON string. The coin text from
                                // "data" is shown only when its "code" field is 0, and a parse
                                // failure only prints the stack trace.
                                JSONObject object = new JSONObject((String) result);
                                if (object != null) {
                                    String coin = object.optString("data");
                                    int errCode = object.optInt("code");
                                    if (errCode == 0) {
                                        honorNumTv.setText(coin);
                                    }
                                } else {
                                    ToastUtil.showToast(YouPuApplication.getContext(), "接口错误");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    private void openUserDetail(String code) {
        String url = authorizeInfo.getUser_detail();
        // Builds the page address as the user detail URL followed by uid, the fetched code and
        // qzId, the formatted power list, as query parameters. SINGLE_TOP reuses a browser already
        // on top of the stack.
        StringBuilder str = new StringBuilder(url);
        str.append("?uid=").append(UserInfoManager.getInstance().getMuserId()).append("&")
                .append("code=").append(code).append("&")
                .append("qzId=").append(AppAuthorizeHelper.formatPowerQzList(authorizeInfo));
        Intent i = new Intent(getActivity(), WebBrowserActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("url", str.toString());
        startActivity(i);
    }

    private void openAccountDetail(String code) {
        String url = authorizeInfo.getAccount_detail();
        // Without an account page URL in the permission data, the fetched code is discarded and
        // nothing opens.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        StringBuilder str = new StringBuilder();
        str.append(url)
                .append("?uid=").append(UserInfoManager.getInstance().getMuserId()).append("&")
                .append("code=").append(code).append("&")
                .append("qzId=").append(AppAuthorizeHelper.formatPowerQzList(authorizeInfo));
        Intent i = new Intent(getActivity(), WebBrowserActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("url", str.toString());
        startActivity(i);
    }

    private void openExchangeCenter(String code) {
        String url = authorizeInfo.getExchange_center();
        // Same query layout as the account page. An empty exchange center URL ends the action
        // silently.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        StringBuilder str = new StringBuilder();
        str.append(url)
                .append("?uid=").append(UserInfoManager.getInstance().getMuserId()).append("&")
                .append("code=").append(code).append("&")
                .append("qzId=").append(AppAuthorizeHelper.formatPowerQzList(authorizeInfo));
        Intent i = new Intent(getActivity(), WebBrowserActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("url", str.toString());
        startActivity(i);
    }

    private void loadUserInfo() {
        HttpParam httpParam = new HttpParam(UrlConsts.URL_SIMPLE_INFO50, null, null);
        // Caching is enabled with the cache-and-network policy, so a cached profile can fill the
        // screen without waiting on the network.
        httpParam.setNeedCache(true);
        HttpManager.doPostAsync(httpParam, HttpManager.RequestPolicy.CACHE_AND_NET, new IHttpNewCallback() {
            @Override
            public void onStartRequest() {
            }

            @Override
            public void onSuccess(HttpResult httpResult) {
                Object obj = httpResult.getResult();
                Type type = new TypeToken<MyInfo>() {
                }.getType();
                Jmodel jmodel = GsonUtils.getJmodel(obj, type);
                // A response without data leaves the previous myInfo in place. Errors are likewise
                // ignored, so the screen keeps its last drawn state.
                if (jmodel.getData() != null) {
                    myInfo = (MyInfo) jmodel.getData();
                    //update UI
                    YouPuApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            updateViews();
                        }
                    });
                }
            }

            @Override
            public void onError(HttpExceptionResult httpExceptionResult) {

            }


        });
    }

    private int getDraftCount() {
        return DraftInfo.getDraftCount();
    }

    private static final int requestCodeDraft = 2;
    private static final int requestCodeWelfare = 3;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the host's nav bar on first creation. onHiddenChanged repeats this when the
        // fragment is shown again.
        if (navBarHolder != null && navBarHolder.getNavBar() != null) {
            navBarHolder.getNavBar().setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The schedule screen always triggers a refresh. Every other request code is acted on only
        // when the result is not RESULT_CANCELED.
        if (requestCode == requestCodeSchedule) {
            refreshUserInfo();
        } else if (Activity.RESULT_CANCELED != resultCode)
            switch (requestCode) {
                case requestCodeDraft:
                    // After drafts change, the badge is recounted, and the host's feed is
                    // refreshed when the host is MainActivity.
                    updateViews();
                    updateDraftCount();
                    if (mainActivity != null) {
                        mainActivity.refreshFeed();
                    }
                    break;
                case requestCodeWelfare:
                    break;
                // Code 4 is the settings screen. A non-cancel result clears the saved login
                // password, opens the login screen and finishes the host activity.
                case 4:
                    SharedPreferences mSharedPreferences = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    Editor editor = mSharedPreferences.edit();
                    editor.putString("key_login_password", "");
                    editor.apply();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                    break;
                case 5:
                    // Code 5 is the profile edit screen; any non-cancel result reloads the profile
                    // from the server.
                    loadUserInfo();
                    break;
                default:
                    break;
            }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * A bottom-sheet style dialog that is full width with wrapped height. Its single button shares
     * the fragment's click listener, whose yes case closes the dialog and opens the red packet
     * screen.
     */
    class RedPacketDialog extends DialogAdapter {

        @Override
        public int getDialogTheme() {
            return R.style.action_sheet;
        }

        @Override
        public View getContentView() {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_user_red_packet, null);
            view.findViewById(R.id.yes).setOnClickListener(clickListener);
            return view;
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
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        @Override
        public int getGravity() {
            return Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
        }

        protected RedPacketDialog() {
            // Passes null to the DialogAdapter constructor; the content view takes its inflater
            // from the fragment's getContext.
            super(null);
        }
    }

    /**
     * Favorite and schedule changes elsewhere change the counts in the profile, so both events
     * reload it. onEventMainThread delivers them on the main thread.
     */
    public void onEventMainThread(FavoriteUpdateEvent event) {
        refreshUserInfo();
    }

    public void onEventMainThread(ScheduleChangeEvent event) {
        refreshUserInfo();
    }

    private LinearLayout headBg;

    /**
     * Guards eventBusWanted and the register and unregister calls, so a pending registration and
     * onDestroyView cannot interleave.
     */
    private final Object eventBusLock = new Object();
    private boolean eventBusWanted;

    private void registerEventBus() {
        // The flag is set before the background task is queued. A later onDestroyView that clears
        // it stops the task from registering a fragment whose view is gone.
        synchronized (eventBusLock) {
            eventBusWanted = true;
        }
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (eventBusLock) {
                    // The isRegistered check keeps repeated onCreateView calls from registering
                    // the same fragment twice.
                    if (eventBusWanted && !EventBus.getDefault().isRegistered(UserFragment2.this)) {
                        EventBus.getDefault().register(UserFragment2.this);
                    }
                }
            }
        });
    }


    @Override
    public void onDestroyView() {
        // Restores the divider hidden in onCreateView, because the cached root view and its NavBar
        // are reused on the next creation.
        navBar.setDividerVisibility(View.VISIBLE);
        synchronized (eventBusLock) {
            // Clearing the flag under the lock means a registration task still waiting on the pool
            // will see false and skip registering.
            eventBusWanted = false;
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface method) {
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface method, String response) {
    }
}
