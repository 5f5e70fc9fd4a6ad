/*
 * Shows one member's profile card. Each entry point, and init itself, first checks
 * canViewContacts. init then finds the views, builds a copy popup and starts three loads:
 * honor-coin authorization, the name and avatar from the local contacts database, and the server
 * member card. The card, held in the shared memberCard field, drives bindMemberCard, which picks
 * the visible rows, actions, alerts and company tabs from the card's flags. The authorization
 * result leads to a code request and then an app-info request that fills the honor count. Clicks
 * open chat, calls, mail, feed, schedule, friend requests, a bottom action sheet and a phone
 * dialog.
 */
package com.selrivo.youpu.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.app.schedule2.NewScheduleActivity;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.selrivo.youpu.cache2.AppAuthorizeHelper;
import com.selrivo.youpu.cache2.DuduPhoneHelper;
import com.selrivo.youpu.check.ContactHelper;
import com.selrivo.youpu.check.ResultUtil;
import com.selrivo.youpu.check.ViewUtils;
import com.selrivo.youpu.contacts.biz.ContactsManager;
import com.selrivo.youpu.contacts.db.ContactsMemberDb;
import com.selrivo.youpu.contacts.friend.FriendVerifyActivity;
import com.selrivo.youpu.contacts.util.ContactsClickListenerUtil;
import com.selrivo.youpu.contacts.vo.MemberCardRespBean;
import com.selrivo.youpu.contacts.vo.MemberInfoInQzRespBean;
import com.selrivo.youpu.feed.FeedActivity;
import com.selrivo.youpu.view.UserInfoRow;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.attachment.ImageBrowserActivity;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.ContactsMember;
import com.galnovex.chaoke.base.esn.data.FriendData;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.db.ContactsDb;
import com.galnovex.chaoke.base.esn.events.SpecialFollowEvent;
import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.interfaces.RequestCallback;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.interfaces.TabCallBack;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoApiManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.model.ItabData;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.util.AvatarPlusImgCache;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.CopyUtil;
import com.galnovex.chaoke.base.esn.util.DialogUtil;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.ObservableScrollView;
import com.galnovex.chaoke.base.esn.view.TabHorizontalScrollView;
import com.galnovex.chaoke.base.esn.view.dialog.DialogAdapter;
import com.galnovex.chaoke.base.esn.vo.AppAuthorizeData;
import com.galnovex.chaoke.base.esn.vo.BaseObjResBean;
import com.galnovex.chaoke.base.esn.vo.CommonUser;
import com.galnovex.chaoke.base.esn.vo.ContactUser;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.micromail.ui.AddMemailActivity;
import com.galnovex.sns.im.activity.ShareActivity;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMRosterManager;
import com.galnovex.sns.im.ui.widget.quickaction.ActionItem;
import com.galnovex.sns.im.ui.widget.quickaction.QuickAction;
import com.galnovex.sns.im.util.PingYinTools;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lifecycle starts in the overridden init hook. The view fields below are filled there, and
 * the data fields are filled by the asynchronous callbacks that init starts.
 */
public class UserInfoActivity extends MFragmentActivity2 implements
        MAsyncTask.OnTaskListener {

    /**
     * Starts transparent with white text. The scroll listener in init switches it between that
     * look and an opaque bar titled with the member's name.
     */
    private NavBar navBar;

    /**
     * Passes space id 0 as an explicit extra. Because the extra is present, init keeps 0 instead
     * of falling back to the current space id.
     */
    public static void start(Context context, int memberId) {
        startWithSpace(context, memberId, 0);
    }

    /**
     * Checks canViewContacts before building the intent, and startIfAllowed checks the same member
     * id again. A denied member opens nothing and shows no message.
     */
    public static void startWithSpace(Context context, int memberId, int spaceId) {
        if (ContactsManager.getInstance().canViewContacts(memberId)) {
            Intent intent = new Intent(context, UserInfoActivity.class);
            intent.putExtra("member_id", memberId);
            intent.putExtra("extra_space_id", spaceId);
            startIfAllowed(context, intent);
        }
    }

    /**
     * Reads member_id from an intent built elsewhere, using 0 when the extra is absent. The
     * activity starts only when viewing that member is allowed.
     */
    public static void startIfAllowed(Context context, Intent intent) {
        int memberId = intent.getIntExtra("member_id", 0);
        if (ContactsManager.getInstance().canViewContacts(memberId)) {
            context.startActivity(intent);
        }
    }

    /**
     * The same check as startIfAllowed, but the result comes back to the caller under requestCode.
     */
    public static void startForResult(Activity activity, Intent intent, int requestCode) {
        int memberId = intent.getIntExtra("member_id", 0);
        if (ContactsManager.getInstance().canViewContacts(memberId)) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    private ImageView avatarView;
    private ImageView photoMaskView;
    private TextView nameView;
    private TextView dutyView;
    private ImageView sexView;
    private ImageView friendIcon;
    private UserInfoRow phoneRow;
    private UserInfoRow emailRow;
    private UserInfoRow companyRow;

    /**
     * Target member from member_id. It is compared with the logged-in user id throughout to tell
     * the user's own profile from someone else's.
     */
    private int memberId;
    /**
     * Space used for the card, authorization and code requests, the local database query, and the
     * qz_id of mail. It comes from the intent, falling back to the current space only when the
     * extra is missing.
     */
    private int spaceId;
    /**
     * Read only by cacheContact, as the database query scope and as the fallback instance id. It
     * is 0 when the extra is absent.
     */
    private int enterpriseId;

    private LinearLayout operationLayout;
    private View hisSpeechLayout;
    private View duduLayout;
    private View memailLayout;
    private View scheduleLayout;
    private View honorLayout;
    private TextView unitView;
    private TextView honorNumView;
    private LinearLayout countLayout;

    private TabHorizontalScrollView tabScrollView;
    private LinearLayout addFriendLayout;
    private Button addFriendButton;

    private LinearLayout phoneMemailLayout;

    private TextView alertView;

    private AvatarManager avatarManager;

    private QuickAction copyMenu;

    private View avatarFrame;

    /**
     * Both request codes are final fields with literal values, so they are compile-time constants.
     * That is what lets them serve as case labels in onActivityResult; removing final would break
     * that switch at compile time.
     */
    private final int requestCodeModify = 1;
    private final int requestCodeDudu = 5;

    /**
     * Server card. It stays null until loadMemberCard succeeds and is replaced on each reload
     * after a profile edit. Click handlers check it because a tap can arrive before it loads.
     */
    private MemberCardRespBean memberCard;
    /**
     * Created on the first tap on the nav right button and reused afterwards. toggleSpecialFocus
     * reaches its label through this field.
     */
    private PhoneOptionsDialog moreDialog = null;
    /**
     * Replaced on every showPhoneDialog call, so dismissPhoneDialog closes only the most recent
     * dialog.
     */
    private DialogAdapter phoneDialog;

    /**
     * Largest height given to updateContentHeight so far, starting at 0.
     */
    private int contentHeight;

    /**
     * From extra_search_state. When true, cacheContact writes the loaded card into the local
     * contacts table.
     */
    private boolean searchState;

    /**
     * Set by loadAuthorizeInfo. openWebWithCode and loadAppInfo dereference it, so they depend on
     * that request having delivered first.
     */
    private AppAuthorizeData.AppAuthorizeInfo authorizeInfo;

    /**
     * Views must be found before the loaders at the end start, because their callbacks write
     * straight into those view fields.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        // This repeats the start helpers' check for intents that reach the activity without going
        // through them. init returns right after onBackPressed, so the setup below is skipped.
        if (!ContactsManager.getInstance().canViewContacts(
                getIntent().getIntExtra("member_id", 0))) {
            this.onBackPressed();
            return;
        }

        // member_id defaults to 0 when missing; the check above has already run on the same value.
        memberId = getIntent().getIntExtra("member_id", 0);
        spaceId = getIntent().getIntExtra("extra_space_id",
                UserInfoManager.getInstance().getQzId());
        enterpriseId = getIntent().getIntExtra("extra_enterprise_id", 0);
        searchState = getIntent().getBooleanExtra("extra_search_state", false);

        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.user_info);

        navBar = (NavBar) findViewById(R.id.nav_bar);
        // Nav bar buttons report their own ids (nav_left_bt, nav_right_tv, nav_right_bt) to the
        // shared clickListener.
        navBar.setOnClickListener(clickListener);
        navBar.setDividerVisibility(View.GONE);
        navBar.setAllTextColor(getResources().getColor(R.color.color_white));

        ObservableScrollView rootView = (ObservableScrollView) findViewById(R.id.root_view);
        rootView.setOnScrollViewListener(new ObservableScrollView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(ScrollView scrollView, int scrollState) {
                // Any scroll state change closes the copy popup, so it does not stay floating over
                // a row that has moved.
                dismissCopyMenu();
            }

            @Override
            public void onScroll(ScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Near the top the header shows through a transparent bar. Past that point the bar
                // turns opaque with dark text and a divider. For example, y = 10 keeps the
                // transparent bar with no title, and y = 120 shows the member's name once
                // memberCard is loaded.
                if (y < 30) {
                    navBar.setBackgroundColor(getResources().getColor(
                            android.R.color.transparent));
                    navBar.setAllTextColor(getResources().getColor(R.color.color_white));
                    navBar.setTitle(null);
                    navBar.setDividerVisibility(View.GONE);
                } else {
                    navBar.setBackgroundColor(getResources().getColor(R.color.nav_bg));
                    navBar.setAllTextColor(getResources().getColor(R.color.black_text_color));
                    if (memberCard != null) {
                        navBar.setTitle(memberCard.getName());
                    }
                    navBar.setDividerVisibility(View.VISIBLE);
                }
            }
        });
        rootView.smoothScrollTo(0, 0);

        avatarFrame = findViewById(R.id.fl_avatar);
        avatarFrame.setOnClickListener(clickListener);

        avatarView = (ImageView) findViewById(R.id.avatar_iv);
        photoMaskView = (ImageView) findViewById(R.id.photo_mask);
        nameView = (TextView) findViewById(R.id.tv_name);
        dutyView = (TextView) findViewById(R.id.tv_duty);
        sexView = (ImageView) findViewById(R.id.iv_sex);
        friendIcon = (ImageView) findViewById(R.id.iv_friend);
        friendIcon.setOnClickListener(clickListener);

        phoneMemailLayout = (LinearLayout) findViewById(R.id.ll_phone_memail);
        phoneRow = (UserInfoRow) findViewById(R.id.rt_phone);
        emailRow = (UserInfoRow) findViewById(R.id.rt_email);
        companyRow = (UserInfoRow) findViewById(R.id.uir_company);
        // Tap actions on the phone and email rows apply only to other members. The long-press copy
        // listeners further down are attached in every case, including the user's own profile.
        if (memberId != UserInfoManager.getInstance().getMuserId()) {
            phoneRow.setOnClickListener(clickListener);
            emailRow.setOnClickListener(clickListener);
        }

        countLayout = (LinearLayout) findViewById(R.id.ll_count);
        honorNumView = (TextView) findViewById(R.id.tv_honor_num);

        // The message row opens a chat through clickListener's lt_msg case.
        findViewById(R.id.lt_msg).setOnClickListener(clickListener);

        duduLayout = findViewById(R.id.lt_dudu);
        duduLayout.setOnClickListener(clickListener);

        memailLayout = findViewById(R.id.lt_memail);
        memailLayout.setOnClickListener(clickListener);

        hisSpeechLayout = findViewById(R.id.ll_his_speech);
        hisSpeechLayout.setOnClickListener(clickListener);
        unitView = (TextView) findViewById(R.id.tv_unit);
        honorLayout = findViewById(R.id.ll_honor);
        honorLayout.setOnClickListener(clickListener);

        scheduleLayout = findViewById(R.id.ll_schedule);
        scheduleLayout.setOnClickListener(clickListener);

        phoneRow.setOnLongClickListener(longClickListener);
        emailRow.setOnLongClickListener(longClickListener);
        companyRow.setOnLongClickListener(longClickListener);

        operationLayout = (LinearLayout) findViewById(R.id.ll_operation);

        // On the user's own profile the right side shows text, and its nav_right_tv click opens
        // the edit screen. For other members, bindMemberCard may switch it to button mode for the
        // action sheet.
        if (memberId == UserInfoManager.getInstance().getMuserId()) {
            navBar.setRightMode(NavBar.RightMode.TEXT);
        }

        tabScrollView = (TabHorizontalScrollView) findViewById(R.id.tab_scroll_view);
        tabScrollView.showMaxLength(true);

        addFriendButton = (Button) findViewById(R.id.btn_add_friend);
        addFriendButton.setOnClickListener(clickListener);

        addFriendLayout = (LinearLayout) findViewById(R.id.ll_add_friend);

        alertView = (TextView) findViewById(R.id.tv_alert);

        // getDimension returns pixels as a float, and the cast truncates the fraction when setting
        // the avatar radius.
        avatarManager = new AvatarBuild(context).setAvatarRadius(
                (int) context.getResources().getDimension(R.dimen.contact_detail_avatar_width))
                .build();

        // These calls only start work; results arrive later through callbacks. The local database
        // load and the server card both set the name and avatar views, and bindMemberCard sets
        // them again from the server data.
        loadAuthorizeInfo();
        initCopyMenu();
        loadAvatarAndName();
        loadMemberCard();
    }

    /**
     * Builds a single popup with one copy item (id 0) that is reused for every row. Each
     * showCopyMenu call supplies the text to copy. It must exist before any scroll or long press,
     * since both touch copyMenu directly.
     */
    private void initCopyMenu() {
        copyMenu = new QuickAction(this);
        ActionItem copyItem = new ActionItem(0, getString(R.string.copy), null, false);
        copyMenu.addActionItem(copyItem);
        copyMenu.setBackgroundResource(R.drawable.chat_item_copy);
        copyMenu.setAlign(0);
        copyMenu.showTop(true);
        copyMenu.setAnimStyle(5);
    }

    /**
     * Appends the query to authorizeInfo's user_detail base. With memberId 42 and code C it adds
     * ?uid=42&code=C&qzId= followed by formatPowerQzList's output, then opens the result in
     * WebBrowserActivity.
     */
    private void openWebWithCode(String code) {
        String url = authorizeInfo.getUser_detail();
        StringBuilder sb = new StringBuilder(url);
        sb.append("?uid=").append(memberId).append("&").append("code=").append(code).append("&qzId=")
                .append(AppAuthorizeHelper.formatPowerQzList(authorizeInfo));
        Intent intent = new Intent(UserInfoActivity.this,
                WebBrowserActivity.class);
        // SINGLE_TOP reuses a browser already at the top of the task instead of stacking another
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("url", sb.toString());
        startActivity(intent);
    }

    /**
     * Requests a code for spaceId and routes it by requestCode. Value 1, from handleAuthorizeInfo,
     * loads the honor count. Value 2, from the honor row click, opens the honor web page. Any
     * other value receives the code but does nothing with it.
     */
    private void fetchCode(int requestCode) {
        UserInfoApiManager.getCode(spaceId, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(int taskId, Object response) {
                Jmodel jmodel = (Jmodel) response;
                // The honor click shows a progress dialog before calling here. It is dismissed
                // before the status check, so a failed request clears it too.
                dismissProgressDialog();
                if (!ResultUtil.checkStatus(UserInfoActivity.this, taskId, true)) {
                    return;
                }
                if (jmodel != null) {
                    // error_code is compared as the string "0". The data is then read as a string
                    // map whose "code" entry is the value handed on.
                    if ("0".equals(jmodel.getError_code())) {
                        final Map<String, String> map = (Map<String, String>) jmodel
                                .getData();
                        final String code = map.get("code");

                        switch (requestCode) {
                            case 1:
                                loadAppInfo(code);
                                break;
                            case 2:
                                openWebWithCode(code);
                                break;
                        }
                    }
                    // Runs for every non-null response, success or not, and showErrorByTipLevel
                    // decides whether anything is shown.
                    HttpResultUtil.showErrorByTipLevel(context, jmodel);
                }
            }
        });
    }

    /**
     * Flattens the power list for the request. For example, elements 3 and 7 give "[3, 7]" from
     * Arrays.toString, which becomes "3, 7" after the brackets are removed. The space after the
     * comma is kept.
     */
    private void loadAppInfo(String code) {
        String powerQzList = Arrays.toString(authorizeInfo.getPower_qz_list()).replace("[", "")
                .replace("]", "");
        UserInfoApiManager.getAppInfo(authorizeInfo.getApi_user(), powerQzList,
                String.valueOf(memberId), code, new RequestCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResult(int taskId, Object response) {
                        // After the status check, the response is treated as a raw JSON string.
                        if (!ResultUtil.checkStatus(UserInfoActivity.this, taskId, true)) {
                            return;
                        }
                        if (response != null) {
                            try {
                                JSONObject jsonObj = new JSONObject((String) response);
                                if (jsonObj != null) {
                                    String data = jsonObj.optString("data");
                                    int errorCode = jsonObj.optInt("code");
                                    // Code 0 shows the honor row with the authorized unit and the
                                    // data string as the count, and any other code hides it.
                                    // optInt returns 0 when "code" is missing, so such a response
                                    // takes the display branch.
                                    if (errorCode == 0) {
                                        honorLayout.setVisibility(View.VISIBLE);
                                        unitView.setText(authorizeInfo.getUnit());
                                        honorNumView.setText(data);
                                    } else {
                                        honorLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    ToastUtil.showToast(context, R.string.invalid_data);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Asks for HONOR_COIN authorization for this member in spaceId. On a passing status check it
     * stores the data in authorizeInfo before handing it on, so later steps can read the field.
     */
    private void loadAuthorizeInfo() {
        UserInfoApiManager.getAppAuthorizeInfo(context,
                ESNConstants.HONOR_COIN, false, spaceId, memberId, new ResultCallback() {
                    @Override
                    public void onResult(int taskId, Object response) {
                        AppAuthorizeData authorizeData = (AppAuthorizeData) response;
                        if (!ResultUtil.checkStatusAndResponse(context, taskId, authorizeData, true)) {
                            return;
                        }
                        authorizeInfo = authorizeData.getData();
                        handleAuthorizeInfo(authorizeInfo);
                    }
                });
    }

    /**
     * The parameter is the same object just stored in the authorizeInfo field. Permission means a
     * non-empty power list: an empty list hides the honor row without any code request, and one or
     * more entries start fetchCode(1).
     */
    private void handleAuthorizeInfo(AppAuthorizeData.AppAuthorizeInfo authorizeInfo) {
        boolean hasHonorPermission = authorizeInfo.getPower_qz_list().length > 0;
        if (hasHonorPermission) {
            fetchCode(1);
        } else {
            honorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Queries the local contacts table on the shared thread pool so the screen can show a name and
     * avatar before the server card arrives. If no row is found, the views are left untouched.
     */
    private void loadAvatarAndName() {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<ContactsMember> members = ContactsMemberDb.getInstance()
                        .queryById(
                                new String[]{String.valueOf(memberId)},
                                spaceId);
                if (members != null && members.size() > 0) {
                    final ContactsMember member = members.get(0);
                    if (member != null) {
                        // View updates are posted to the main handler because this runnable runs
                        // on a pool thread.
                        YouPuApplication.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                avatarManager.loadAvatar(
                                        member.getName(),
                                        AvatarManager.getAvatarThumbUrl(member
                                                .getAvatar()), avatarView);
                                // An empty name hides the name view instead of leaving a blank
                                // line.
                                if (TextUtils.isEmpty(member.getName())) {
                                    nameView.setVisibility(View.GONE);
                                } else {
                                    nameView.setText(member.getName());
                                    nameView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Called from init and again after a successful profile edit. Each successful response
     * replaces memberCard and rebinds the views.
     */
    private void loadMemberCard() {
        ContactsManager.getInstance().getMemberCardFor50(memberId, spaceId, new ExecCallback() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onResult(int taskId, Object response) {
                BaseObjResBean<MemberCardRespBean> memberResult = (BaseObjResBean<MemberCardRespBean>) response;
                // A response that arrives after the activity started finishing is dropped, so
                // nothing binds onto a closing screen. A failed status check also stops here.
                if (isFinishing()
                        || !ResultUtil.checkStatusAndResponse(getApplicationContext(), taskId,
                        memberResult)) {
                    return;
                }

                memberCard = memberResult.getData();
                // A successful response without card data means there is nothing to show. The
                // toast uses the application context because the activity finishes right after.
                if (memberCard == null) {
                    ToastUtil.showShortToast(YouPuApplication.getContext(),
                            R.string.contacts_no_contacts_info);
                    finish();
                    return;
                }
                // Asks the chat manager to load this member's user entry before the views are
                // bound.
                YYIMChatManager.getInstance().loadUser(String.valueOf(memberId));
                bindMemberCard();
            }
        });
    }

    /**
     * Only acts when a card is present. The later steps (gender, access branches, the layout of
     * the contact block, the schedule row) each set their views from the card.
     */
    private void bindMemberCard() {
        if (memberCard != null) {

            // If a profile photo URL is cached for this member, it is shown in the mask view over
            // the header. Otherwise the mask view keeps its layout state.
            if (!TextUtils.isEmpty(AvatarPlusImgCache.getInstance().getImgUrl(
                    String.valueOf(memberId)))) {
                String avatarImgUrl = AvatarPlusImgCache.getInstance().getImgUrl(
                        String.valueOf(memberId));
                photoMaskView.setVisibility(View.VISIBLE);
                ImageLoaderUtil.setProfilePhotoImageByUrl(avatarImgUrl, photoMaskView,
                        getResources().getColor(R.color.transparent), 0, null);
            }

            avatarManager.loadAvatar(memberCard.getName(),
                    AvatarManager.getAvatarThumbUrl(memberCard.getAvatar()),
                    avatarView);
            if (TextUtils.isEmpty(memberCard.getName())) {
                nameView.setVisibility(View.GONE);
            } else {
                nameView.setText(memberCard.getName());
                nameView.setVisibility(View.VISIBLE);
            }

            // The two gender strings select the male or female icon. Any other value, including
            // null, hides the icon.
            String gender = memberCard.getSex();
            if (StringUtil.equals(gender, "男")) {
                sexView.setImageResource(R.drawable.contacts_ic_male2);
                sexView.setVisibility(View.VISIBLE);
            } else if (StringUtil.equals(gender, "女")) {
                sexView.setImageResource(R.drawable.contacts_ic_female2);
                sexView.setVisibility(View.VISIBLE);
            } else {
                sexView.setVisibility(View.GONE);
            }

            // For user flag "user", access is decided in order: friend, then common outer contact,
            // then visible, then none. A friend or common outer contact gets the colleague view
            // when they share a company, otherwise plain contact rows. Those rows come with the
            // operation bar for other members, plus mail for outer contacts. Visible strangers get
            // the colleague view only when they share a company. Everyone else sees a permission
            // alert with the add-friend button.
            if (StringUtil.equals(memberCard.getUserFlag(), "user")) {
                if (memberCard.isIsFriend()) {
                    if (memberId != UserInfoManager.getInstance().getMuserId()) {
                        navBar.setRightMode(NavBar.RightMode.BUTTON);
                    }
                    if (memberCard.isHaveSameCompany()) {
                        bindSameCompany();
                    } else {
                        bindContactRows();
                        if (memberId != UserInfoManager.getInstance().getMuserId()) {
                            operationLayout.setVisibility(View.VISIBLE);
                        }
                        if (memberCard.isCommonOuter()) {
                            memailLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // Contact caching happens only in branches that reveal contact data. The
                    // alert-only branches skip it.
                    cacheContact();
                } else if (memberCard.isCommonOuter()) {
                    if (memberId != UserInfoManager.getInstance().getMuserId()) {
                        navBar.setRightMode(NavBar.RightMode.BUTTON);
                    }
                    if (memberCard.isHaveSameCompany()) {
                        bindSameCompany();
                    } else {
                        bindContactRows();
                        if (memberId != UserInfoManager.getInstance().getMuserId()) {
                            operationLayout.setVisibility(View.VISIBLE);
                        }
                        memailLayout.setVisibility(View.VISIBLE);
                    }
                    cacheContact();
                } else if (memberCard.isVisible()) {
                    if (memberId != UserInfoManager.getInstance().getMuserId()) {
                        navBar.setRightMode(NavBar.RightMode.BUTTON);
                    }
                    if (memberCard.isHaveSameCompany()) {
                        bindSameCompany();
                        cacheContact();
                    } else {
                        // Visible but neither colleague nor friend: operations are hidden, and the
                        // alert explains why and offers the add-friend button.
                        operationLayout.setVisibility(View.GONE);
                        alertView.setText(R.string.not_colleague_or_friend);
                        alertView.setVisibility(View.VISIBLE);
                        addFriendLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    alertView.setText(R.string.no_contacts_detail_permission);
                    alertView.setVisibility(View.VISIBLE);
                    addFriendLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (TextUtils.isEmpty(memberCard.getPhone())) {
                    phoneRow.setVisibility(View.GONE);
                } else {
                    phoneRow.setSubStr(memberCard.getPhone());
                    phoneRow.setVisibility(View.VISIBLE);
                }

                if (TextUtils.isEmpty(memberCard.getEmail())) {
                    emailRow.setVisibility(View.GONE);
                } else {
                    emailRow.setSubStr(memberCard.getEmail());
                    emailRow.setVisibility(View.VISIBLE);
                }
            }

            // The whole contact block is hidden when all three rows are gone. Otherwise
            // ViewUtils.hideLastRowDivider is applied to the block.
            if (phoneRow.getVisibility() == View.GONE && emailRow.getVisibility() == View.GONE
                    && companyRow.getVisibility() == View.GONE) {
                phoneMemailLayout.setVisibility(View.GONE);
            } else {
                ViewUtils.hideLastRowDivider(phoneMemailLayout);
            }

            // The schedule row follows the card flag, which also gates the schedule screen
            // reachable from it.
            if (memberCard.isShowShcedule()) {
                scheduleLayout.setVisibility(View.VISIBLE);
            } else {
                scheduleLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds the colleague view: the nav action-sheet button for others, the friend icon as an
     * add-friend shortcut, the company line, the speech and count sections, contact rows, company
     * tabs, operations and mail.
     */
    private void bindSameCompany() {
        if (memberId != UserInfoManager.getInstance().getMuserId()) {
            navBar.setRightMode(NavBar.RightMode.BUTTON);
        }

        // The friend icon shows only for another member who is not yet a friend. The user's own
        // profile and existing friends hide it.
        if (memberId == UserInfoManager.getInstance().getMuserId()) {
            friendIcon.setVisibility(View.GONE);
        } else if (!memberCard.isIsFriend()) {
            friendIcon.setVisibility(View.VISIBLE);
        } else {
            friendIcon.setVisibility(View.GONE);
        }
        // An empty company info string hides the duty line instead of showing a blank one.
        if (TextUtils.isEmpty(memberCard.getCompanyInfo())) {
            dutyView.setVisibility(View.GONE);
        } else {
            dutyView.setText(memberCard.getCompanyInfo());
            dutyView.setVisibility(View.VISIBLE);
        }

        hisSpeechLayout.setVisibility(View.VISIBLE);
        countLayout.setVisibility(View.VISIBLE);

        if (TextUtils.isEmpty(memberCard.getPhone())) {
            phoneRow.setVisibility(View.GONE);
        } else {
            phoneRow.setSubStr(memberCard.getPhone());
            phoneRow.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(memberCard.getEmail())) {
            emailRow.setVisibility(View.GONE);
        } else {
            emailRow.setSubStr(memberCard.getEmail());
            emailRow.setVisibility(View.VISIBLE);
        }

        // Tabs are built from memberCard's company list, so this must run after memberCard is set.
        loadCompanyTabs();
        if (memberId != UserInfoManager.getInstance().getMuserId()) {
            operationLayout.setVisibility(View.VISIBLE);
        }
        memailLayout.setVisibility(View.VISIBLE);
    }

    /**
     * TextUtils.isEmpty covers both null and "", so either hides the matching row.
     */
    private void bindContactRows() {
        if (TextUtils.isEmpty(memberCard.getPhone())) {
            phoneRow.setVisibility(View.GONE);
        } else {
            phoneRow.setSubStr(memberCard.getPhone());
            phoneRow.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(memberCard.getEmail())) {
            emailRow.setVisibility(View.GONE);
        } else {
            emailRow.setSubStr(memberCard.getEmail());
            emailRow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 从搜索进入时, 将联系人详情缓存到本地联系人表
     */
    private void cacheContact() {
        // Does nothing unless the screen was opened from search. The database write runs on the
        // shared thread pool, away from the main thread.
        if (searchState) {
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // 先从本地联系人表中取已有数据
                    List<ContactsMember> findContacts = ContactsMemberDb
                            .getInstance().queryById(
                                    new String[]{memberCard.getMemberId() + ""},
                                    0, enterpriseId);
                    String name = null;
                    String orgName = null;
                    String deptName = null;
                    String workPhone = null;
                    int qzID = 0;
                    int instanceID = 0;
                    int deptId = 0;
                    String sortString;
                    String firstChar;
                    // Values from an existing local row take priority. The card and intent values
                    // below only fill the gaps it leaves.
                    if (findContacts != null && findContacts.size() > 0) {
                        ContactsMember findContact = findContacts.get(0);
                        if (findContact != null) {
                            name = findContact.getName();
                            orgName = findContact.getOrgName();
                            deptName = findContact.getDeptName();
                            qzID = findContact.getQzID();
                            instanceID = StringUtil.parseInt(
                                    findContact.getInstanceId(), 0);
                            workPhone = findContact.getWorkPhone();
                            deptId = StringUtil.parseInt(findContact.getDeptId(), 0);
                        }
                    }
                    // The sort keys always come from the card's name, even when the local name is
                    // kept. A local name that differs from the card name therefore gets card-based
                    // sort keys.
                    sortString = PingYinTools.getPingYin(memberCard.getName());
                    firstChar = PingYinTools.getPinYinHeadChar(memberCard
                            .getName());
                    name = TextUtils.isEmpty(name) ? memberCard.getName() : name;
                    // A stored qzID of 0 or less falls back to spaceId. instanceID is parsed from
                    // a string with default 0, so an unparseable or missing value falls back to
                    // enterpriseId.
                    qzID = qzID <= 0 ? spaceId : qzID;
                    instanceID = instanceID <= 0 ? enterpriseId : instanceID;
                    workPhone = TextUtils.isEmpty(workPhone) ? memberCard.getPhone()
                            : workPhone;
                    // Writes the merged record, inserting or updating by member id, with literal
                    // zero values in the fields this screen does not know.
                    ContactsDb.insertOrUpdate(new CommonUser(memberCard.getMemberId(),
                            name, memberCard.getAvatar(), memberCard.getEmail(), workPhone,
                            0, "0", "0", deptName, deptId, sortString, firstChar, qzID,
                            instanceID, orgName));
                }
            });
        }
    }

    /**
     * Builds one tab per company. Each tab reports the company's name and its company space id,
     * which becomes the fragment id passed to CompanyInfoFragment.
     */
    private void loadCompanyTabs() {
        List<MemberCardRespBean.CompanyListBean> companyList = memberCard.getCompanyList();
        if (companyList != null && companyList.size() > 0) {
            List<ItabData> tabs = new ArrayList<>();
            for (final MemberCardRespBean.CompanyListBean companyBean : companyList) {
                tabs.add(new ItabData() {

                    @Override
                    public String getName() {
                        return companyBean.getCompanyName();
                    }

                    @Override
                    public int getId() {
                        return companyBean.getCompanyQzId();
                    }
                });
            }
            if (tabs.size() > 0) {
                // Skips tab setup when the activity is already finishing, so no fragments are
                // attached to a closing screen.
                if (this.isFinishing()) {
                    return;
                }
                tabScrollView.initTab(tabs, spaceId, getSupportFragmentManager(), new TabCallBack() {

                    @Override
                    public Fragment initFragment(int position, int id) {
                        // Each company fragment gets this member and its own space id. A number
                        // picked in that fragment opens the call dialog through showPhoneDialog.
                        return CompanyInfoFragment.newInstance(id, memberId,
                                new CompanyInfoFragment.OnNumberSelectedListener() {
                                    @Override
                                    public void onNumberSelected(String number,
                                                                 NumberType type, String name) {
                                        showPhoneDialog(number, type, name);
                                    }
                                });
                    }
                });
            }
            // With a single company the tab strip is hidden but its content stays visible. A null
            // or empty list hides the whole view.
            if (companyList.size() <= 1) {
                tabScrollView.hideTab();
            }
            tabScrollView.setVisibility(View.VISIBLE);
        } else {
            tabScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Public and only ever grows the content height. For example, 400 is applied, a later 300 is
     * ignored and 500 is applied.
     */
    public void updateContentHeight(int height) {
        if (height > contentHeight) {
            tabScrollView.setContentHeight(height);
            contentHeight = height;
        }
    }

    /**
     * The item listener is replaced on every call, so the copy action always uses the text of the
     * row just long-pressed. The application context is passed to the copy helper.
     */
    private void showCopyMenu(View anchor, final String text) {
        copyMenu.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                CopyUtil.copyMsg(getApplicationContext(), text);
            }
        });
        copyMenu.show(anchor);
    }

    private void dismissCopyMenu() {
        copyMenu.dismiss();
    }

    /**
     * Always returns true, so a long press is consumed and never also triggers the row's tap.
     * While the card is null nothing is copied. The company row copies getCompanyName, not the
     * duty line's company info.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (memberCard == null) {
                return true;
            }
            switch (v.getId()) {
                case R.id.rt_phone:
                    showCopyMenu(phoneRow, memberCard.getPhone());
                    break;
                case R.id.rt_email:
                    showCopyMenu(emailRow, memberCard.getEmail());
                    break;
                case R.id.uir_company:
                    showCopyMenu(companyRow, memberCard.getCompanyName());
                    break;
            }
            return true;
        }
    };

    /**
     * Always makes the label visible. It shows "set" when there is no card or the member is not
     * specially followed, and "cancel" when they are.
     */
    private void bindSpecialFocus(TextView view) {
        view.setVisibility(View.VISIBLE);
        if (memberCard == null || !memberCard.isEspecialFollow()) {
            view.setText(R.string.set_special_focus);
        } else {
            view.setText(R.string.cancle_special_focus);
        }
    }

    /**
     * Sends the member id as a string, the name and the avatar to ShareActivity. Before the card
     * loads it does nothing.
     */
    private void shareCard() {
        if (memberCard != null) {
            Intent intent = new Intent(context, ShareActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("SHARE_MARK", 10);
            bundle.putString("extra_from_id", String.valueOf(memberId));
            bundle.putString("extra_from_name", memberCard.getName());
            bundle.putString("EXTRA_IMG", memberCard.getAvatar());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Collects contact details and hands them to ContactHelper.insertContact. The company tab
     * currently shown supplies the company and work fields.
     */
    private void saveToContacts() {
        if (memberCard != null) {
            Fragment currentFragment = tabScrollView.getCurrentFragment();
            String company = null;
            String workPhone = null;
            String mobile = null;
            String email = null;
            if (currentFragment != null && currentFragment instanceof CompanyInfoFragment) {
                CompanyInfoFragment companyFragment = (CompanyInfoFragment) currentFragment;
                MemberInfoInQzRespBean memberInfo = companyFragment.getMemberInfo();
                if (memberInfo != null) {
                    List<MemberInfoInQzRespBean.MultiDeptInfoBean> multiDeptInfos = memberInfo.getMultiDeptInfo();
                    if (multiDeptInfos != null && multiDeptInfos.size() > 0) {
                        for (MemberInfoInQzRespBean.MultiDeptInfoBean multiDeptInfoBean : multiDeptInfos) {
                            // The first non-null department marked main supplies the company name,
                            // and the loop stops there.
                            if (multiDeptInfoBean != null && multiDeptInfoBean.isMain()) {
                                company = multiDeptInfoBean.getCompanyName();
                                break;
                            }
                        }
                    }

                    MemberInfoInQzRespBean.QzBaseInfoBean qzBaseInfo = memberInfo.getQzBaseInfo();
                    if (qzBaseInfo != null) {
                        // Work values that repeat the card's own are dropped. With card phone P,
                        // work mobile P and work tel T, mobile stays null and workPhone becomes T.
                        if (!StringUtil.equals(memberCard.getPhone(), qzBaseInfo.getWorkMobile())) {
                            mobile = qzBaseInfo.getWorkMobile();
                        }
                        // The work telephone is kept only when it differs from both the card phone
                        // and the work mobile.
                        if (!StringUtil.equals(memberCard.getPhone(), qzBaseInfo.getWorkTelphone())
                                && !StringUtil.equals(qzBaseInfo.getWorkMobile(),
                                qzBaseInfo.getWorkTelphone())) {
                            workPhone = qzBaseInfo.getWorkTelphone();
                        }
                        if (!StringUtil.equals(memberCard.getEmail(), qzBaseInfo.getWorkEmail())) {
                            email = qzBaseInfo.getWorkEmail();
                        }
                    }
                }
            }

            // Each list holds exactly one entry. That entry is null when its value was filtered
            // out above or no tab data was available.
            ContactUser contactUser = new ContactUser();
            List<String> mobiles = new ArrayList<String>();
            mobiles.add(memberCard.getPhone());
            List<String> workPhones = new ArrayList<String>();
            workPhones.add(mobile);
            List<String> workTels = new ArrayList<String>();
            workTels.add(workPhone);
            List<String> homeEmails = new ArrayList<String>();
            homeEmails.add(memberCard.getEmail());
            List<String> workEmails = new ArrayList<String>();
            workEmails.add(email);
            contactUser
                    .setMobiles(mobiles)
                    .setWorkPhones(workPhones)
                    .setWorkTels(workTels)
                    .setName(memberCard.getName())
                    .setCompany(TextUtils.isEmpty(company) ? memberCard.getCompanyName() : company)
                    .setHomeEmails(homeEmails).setWorkEmails(workEmails);
            ContactHelper.insertContact(this, contactUser);
        }
    }

    /**
     * Acts only for members sharing a company. The receiver list carries one UserData string. If
     * building it throws JSONException, the compose screen still opens with an empty list.
     */
    private void openMail() {
        if (memberCard != null && memberCard.isHaveSameCompany()) {
            ArrayList<String> emaillist = new ArrayList<String>();
            try {
                emaillist.add(UserData.newInstance(memberCard.getMemberId(),
                        memberCard.getPhone(), memberCard.getName()).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(this, AddMemailActivity.class);
            intent.putStringArrayListExtra("receiver_list", emaillist);
            intent.putExtra("open_draft", false);
            intent.putExtra("qz_id", spaceId);
            startActivity(intent);
        }
    }

    /**
     * Activity-level click handler for the header, rows and nav bar. The action sheet has its own
     * listener with separate cases. onValidClick receives the clicks that the
     * AntiFastClickListener base passes through.
     */
    private AntiFastClickListener clickListener = new AntiFastClickListener() {

        @Override
        protected void onValidClick(View v) {
            switch (v.getId()) {
                // Opens the image browser with the card's avatar as the only picture, shown at
                // index 0. It needs the card loaded.
                case R.id.fl_avatar:
                case R.id.avatar_iv:
                    if (memberCard != null) {
                        ArrayList<String> pictureList = new ArrayList<>();
                        pictureList.add(memberCard.getAvatar());
                        Intent intent = new Intent(UserInfoActivity.this, ImageBrowserActivity.class);
                        intent.putExtra("key_all_model_files_info", pictureList);
                        intent.putExtra("key_current_display_index", 0);
                        intent.putExtra("image_browser_model", 273);
                        intent.putExtra("extra_type", 4371);
                        UserInfoActivity.this.startActivity(intent);
                    }
                    break;

                // The add-friend button and friend icon both open friend verification with the
                // member id, avatar and name. The remaining FriendData fields are null or false.
                case R.id.btn_add_friend:
                case R.id.iv_friend:
                    if (memberCard != null) {
                        FriendData friendData = new FriendData(
                                memberCard.getMemberId(),
                                memberCard.getAvatar(), null,
                                memberCard.getName(), null, false, null);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("extra_frienddata", friendData);
                        FriendVerifyActivity.start(UserInfoActivity.this,
                                bundle);
                    }
                    break;
                case R.id.nav_left_bt:
                    finish();
                    break;
                // Own-profile text button. The edit screen's RESULT_OK reaches onActivityResult,
                // which reloads the card.
                case R.id.nav_right_tv:
                    if (memberCard != null) {
                        Intent intent = new Intent(UserInfoActivity.this,
                                UserInfoModifyActivity.class);
                        startActivityForResult(intent, requestCodeModify);
                    }
                    break;
                // Creates the action sheet once and reuses it afterwards; its label texts are set
                // in getContentView.
                case R.id.nav_right_bt:
                    if (moreDialog == null) {
                        moreDialog = new PhoneOptionsDialog(UserInfoActivity.this);
                    }
                    moreDialog.showDialog();
                    break;
                case R.id.rt_phone:
                    if (memberCard != null) {
                        // phoneType 0 marks the card's phone as given, for the tv_dudu_phone and
                        // tv_common_phone cases in this listener.
                        phoneType = 0;
                        showPhoneDialog(memberCard.getPhone(), NumberType.MOBILE,
                                memberCard.getName());
                    }
                    break;
                // Both email ids go to openMail, which acts only for members sharing a company.
                case R.id.rt_email:
                case R.id.tv_email:
                    openMail();
                    break;
                case R.id.lt_msg:
                    if (memberCard != null) {
                        ContactsClickListenerUtil.chatUser(UserInfoActivity.this,
                                memberCard.getMemberId());
                    }
                    break;
                case R.id.lt_dudu:
                    if (memberCard != null) {
                        DuduPhoneHelper.startCallOrBind(UserInfoActivity.this,
                                memberCard.getMemberId(),
                                memberCard.getName(),
                                memberCard.getAvatar(),
                                memberCard.getPhone(),
                                requestCodeDudu);
                    }
                    break;
                case R.id.lt_memail:
                    openMail();
                    break;
                case R.id.ll_his_speech:
                    if (memberCard != null) {
                        Intent intent = new Intent(UserInfoActivity.this,
                                FeedActivity.class);
                        try {
                            UserData user = UserData.newInstance(
                                    memberCard.getMemberId(),
                                    memberCard.getPhone(),
                                    memberCard.getName());
                            intent.putExtra("user_info", user.toString());
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // The request starts before the progress dialog is shown, and fetchCode's callback
                // dismisses the dialog. The dialog is cancelable, so the user can close it early.
                case R.id.ll_honor:
                    fetchCode(2);
                    if (isVisible()) {
                        setProgressCancelable(true);
                        showProgressDialog("");
                    }
                    break;
                case R.id.ll_schedule:
                    if (memberCard != null) {
                        NewScheduleActivity.start(UserInfoActivity.this, memberId);
                    }
                    break;
                // phoneType 0 dials the card phone as is, and 1 dials only extractNumber's result.
                // Any other value skips the call but still closes the phone dialog.
                case R.id.tv_dudu_phone:
                    if (memberCard != null) {
                        if (phoneType == 0) {
                            DuduPhoneHelper.openDuduApp(memberCard.getPhone());
                        } else if (phoneType == 1) {
                            DuduPhoneHelper.openDuduApp(DuduPhoneHelper.extractNumber(memberCard.getPhone()));
                        }

                        dismissPhoneDialog();
                    }
                    break;
                // The same phoneType rule as the case above, except that for 1 the number goes
                // through replaceSeparators for a normal call.
                case R.id.tv_common_phone:
                    if (memberCard != null) {
                        if (phoneType == 0) {
                            ContactsClickListenerUtil.callUser(UserInfoActivity.this,
                                    memberCard.getName(), memberCard.getPhone());
                        } else if (phoneType == 1) {
                            ContactsClickListenerUtil.callUser(UserInfoActivity.this,
                                    memberCard.getName(), DuduPhoneHelper.replaceSeparators(memberCard.getPhone()));
                        }
                        dismissPhoneDialog();
                    }
                    break;
                case R.id.tv_phone_cancel:
                    dismissPhoneDialog();
                    break;
            }
        }
    };

    /**
     * Asks the server to flip the special-follow state. The response carries the new state, which
     * is stored on memberCard.
     */
    private void toggleSpecialFocus() {
        if (memberCard != null) {
            UserInfoApiManager.toggleSpcacialFocus(memberId, new RequestCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResult(int taskId, Object response) {
                    Jmodel jmodel = (Jmodel) response;
                    if (!ResultUtil.checkStatus(UserInfoActivity.this, taskId, true)) {
                        return;
                    }
                    if (jmodel != null) {
                        if ("0".equals(jmodel.getError_code())) {
                            final Map<String, Boolean> map = (Map<String, Boolean>) jmodel
                                    .getData();
                            // The isEspecialFollow value is unboxed from the response map.
                            boolean state = map.get("isEspecialFollow");
                            memberCard.setEspecialFollow(state);
                            // Refreshes the sheet's label only if the sheet has been built.
                            if (moreDialog != null) {
                                bindSpecialFocus(moreDialog.specialFocusView);
                            }
                            // Posts a SpecialFollowEvent on the default EventBus so subscribers
                            // elsewhere can react to the change.
                            EventBus.getDefault().post(
                                    new SpecialFollowEvent(2));
                        }
                        // As in fetchCode, every non-null response goes to showErrorByTipLevel.
                        HttpResultUtil.showErrorByTipLevel(context, jmodel);
                    }
                }
            });
        }
    }

    /**
     * Read by clickListener's tv_dudu_phone and tv_common_phone cases. 0 uses the card phone as
     * given, and 1 uses a processed number. The default is 0.
     */
    private int phoneType;

    /**
     * Bottom action sheet for other members. It reuses the phone dialog layout, relabeling its
     * rows to remove friend and save to contacts, with share and special-follow rows alongside.
     */
    public class PhoneOptionsDialog extends DialogAdapter {
        /**
         * Set in getContentView and read again by toggleSpecialFocus to refresh its text after the
         * server answers.
         */
        TextView specialFocusView;

        public PhoneOptionsDialog(Context context) {
            super(context);
        }

        @Override
        public int getDialogTheme() {
            return R.style.action_sheet;
        }

        /**
         * Labels depend on memberCard at the time the view is built. Inside this class
         * clickListener means the dialog's own field, not the activity's, so these rows use the
         * dialog-level cases.
         */
        @Override
        public View getContentView() {
            View dialogView = LayoutInflater.from(getContext()).inflate(
                    R.layout.dialog_user_phone, null);
            TextView duduPhoneView = (TextView) dialogView
                    .findViewById(R.id.tv_dudu_phone);
            TextView commonPhoneView = (TextView) dialogView
                    .findViewById(R.id.tv_common_phone);
            TextView shareView = (TextView) dialogView
                    .findViewById(R.id.tv_share);
            specialFocusView = (TextView) dialogView.findViewById(R.id.tv_special_focus);
            // The remove-friend row appears only when the card says the member is a friend.
            if (memberCard == null || !memberCard.isIsFriend()) {
                duduPhoneView.setVisibility(View.GONE);
            } else {
                duduPhoneView.setText(R.string.relieve_friend);
                duduPhoneView.setVisibility(View.VISIBLE);
            }
            bindSpecialFocus(specialFocusView);
            commonPhoneView.setText(R.string.save_to_contact);
            shareView.setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.tv_dudu_phone).setOnClickListener(
                    clickListener);
            dialogView.findViewById(R.id.tv_common_phone).setOnClickListener(
                    clickListener);
            dialogView.findViewById(R.id.tv_phone_cancel).setOnClickListener(
                    clickListener);
            dialogView.findViewById(R.id.tv_special_focus).setOnClickListener(
                    clickListener);
            shareView.setOnClickListener(clickListener);
            return dialogView;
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
            return Gravity.BOTTOM;
        }

        /**
         * Closes the sheet first, then runs the action, so the confirmation dialog or new screen
         * opens with the sheet already gone.
         */
        private View.OnClickListener clickListener = new AntiFastClickListener() {
            @Override
            protected void onValidClick(View clickedView) {
                dismissDialog();
                switch (clickedView.getId()) {
                    case R.id.tv_common_phone:
                        UserInfoActivity.this.saveToContacts();
                        break;
                    case R.id.tv_dudu_phone: {
                        // Removing a friend needs confirmation. The roster callbacks post their
                        // toasts through the main handler, and the failure toast appends the
                        // returned error message.
                        DialogUtil.showCustomDialog(getContext(),
                                UserInfoActivity.this.getString(R.string.alert),
                                UserInfoActivity.this.getString(R.string.relieve_friend_alert),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        YYIMRosterManager
                                                .getInstance()
                                                .removeRoster(
                                                        String.valueOf(memberId),
                                                        new YYIMCallBack() {
                                                            @Override
                                                            public void onSuccess(
                                                                    Object result) {
                                                                YouPuApplication
                                                                        .getMainHandler()
                                                                        .post(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                ToastUtil
                                                                                        .showShortToast(
                                                                                                getContext(),
                                                                                                R.string.relieve_friend_success);
                                                                            }
                                                                        });
                                                            }

                                                            @Override
                                                            public void onProgress(int progress,
                                                                                   String status) {
                                                            }

                                                            @Override
                                                            public void onError(int errorCode,
                                                                                final String errorMsg) {
                                                                YouPuApplication
                                                                        .getMainHandler()
                                                                        .post(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                ToastUtil
                                                                                        .showShortToast(
                                                                                                getContext(),
                                                                                                UserInfoActivity.this.getString(R.string.relieve_friend_failed)
                                                                                                        + errorMsg);
                                                                            }
                                                                        });
                                                            }
                                                        });
                                    }
                                }, true);
                    }
                    break;
                    case R.id.tv_special_focus: {
                        toggleSpecialFocus();
                    }
                    break;
                    case R.id.tv_share:
                        UserInfoActivity.this.shareCard();
                        break;
                }
            }
        };
    }

    /**
     * MOBILE numbers are used exactly as given. TEL numbers go through replaceSeparators for a
     * normal call and through extractNumber for the dudu app.
     */
    public enum NumberType {
        MOBILE, TEL
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Acts only on RESULT_OK. An edit reloads the card. A finished dudu binding starts the call
     * with the card's member, name, avatar and phone, and is skipped while the card is null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case requestCodeModify:
                    loadMemberCard();
                    break;
                case requestCodeDudu:
                    if (memberCard != null) {
                        DuduPhoneHelper.startTalkCall(this,
                                memberCard.getMemberId(),
                                memberCard.getName(),
                                memberCard.getAvatar(),
                                memberCard.getPhone());
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Both dialogs are closed before super.onDestroy, so no window is left attached to the
     * destroyed activity. The phone-dialog helper and the null check here cover dialogs that were
     * never created.
     */
    @Override
    protected void onDestroy() {
        if (moreDialog != null) {
            moreDialog.dismissDialog();
        }
        dismissPhoneDialog();
        super.onDestroy();
    }

    /**
     * Called by the company fragments with a number, its type and a display name. A new dialog
     * replaces phoneDialog on every call.
     */
    public void showPhoneDialog(final String number, final NumberType type, final String name) {
        phoneDialog = new DuduPhoneHelper.PhoneActionDialog(this,
                new AntiFastClickListener() {

                    @Override
                    protected void onValidClick(View clickedView) {
                        // Every branch ends by closing the dialog. Cancel only closes it.
                        switch (clickedView.getId()) {
                            case R.id.tv_common_phone:
                                if (type == NumberType.MOBILE) {
                                    ContactsClickListenerUtil.callUser(UserInfoActivity.this,
                                            name, number);
                                } else {
                                    ContactsClickListenerUtil.callUser(UserInfoActivity.this,
                                            name, DuduPhoneHelper.replaceSeparators(number));
                                }
                                dismissPhoneDialog();
                                break;
                            case R.id.tv_dudu_phone:
                                // With dudu permission the app is opened directly with the number.
                                // Without it, the bind flow starts under requestCodeDudu, and once
                                // it returns RESULT_OK, onActivityResult places the call with the
                                // card's own phone rather than the number picked here.
                                if (DuduPhoneHelper.hasPermission()) {
                                    if (type == NumberType.MOBILE) {
                                        DuduPhoneHelper.openDuduApp(number);
                                    } else {
                                        DuduPhoneHelper.openDuduApp(DuduPhoneHelper.extractNumber(number));
                                    }
                                } else if (memberCard != null) {
                                    DuduPhoneHelper.startCallOrBind(UserInfoActivity.this,
                                            memberCard.getMemberId(),
                                            name,
                                            memberCard.getAvatar(),
                                            number,
                                            requestCodeDudu);
                                }
                                dismissPhoneDialog();
                                break;
                            case R.id.tv_phone_cancel:
                                dismissPhoneDialog();
                                break;
                        }

                    }
                });
        phoneDialog.showDialog();
    }

    /**
     * phoneDialog is null until the first showPhoneDialog call, which the null check covers on
     * destroy.
     */
    private void dismissPhoneDialog() {
        if (phoneDialog != null) {
            phoneDialog.dismissDialog();
        }
    }

}
