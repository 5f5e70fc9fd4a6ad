/*
 * Runs the chat screen for one conversation, whose id, type, initial message date and source are
 * read from the current intent on every call. Plain chats show a single ChatFragment in a
 * container. Scene and team groups get a tab host instead: it is built at once with default tabs,
 * then rebuilt from scene information fetched from the server. The title and subtitle are worked
 * out on a thread pool and applied on the UI thread, and they are refreshed by database-change
 * broadcasts. The activity also turns schedule screens' results into callback data or chat
 * messages, and onNewIntent chooses between ignoring, restarting or forwarding a new conversation.
 */
package com.galnovex.sns.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.EsnFragmentTabHost;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.galnovex.ai.xiaoyoulibrary.bean.CalendarBean;
import com.galnovex.ai.xiaoyoulibrary.bean.CalendarSelectBean;
import com.galnovex.ai.xiaoyoulibrary.bean.CalendarUserBean;
import com.galnovex.chaoke.base.esn.events.DialogEvent;
import com.galnovex.chaoke.base.esn.events.UpdateLibraryListEvent;
import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.NewScheduleData;
import com.galnovex.chaoke.base.esn.vo.ScheduleUser;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.fragment.ChatFragment;
import com.galnovex.sns.im.activity.fragment.FileListFragment;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.manager.message.MessageHandler;
import com.galnovex.sns.im.entity.IntelligentCallback;
import com.galnovex.sns.im.entity.SceneResult;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYPubAccount;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.entity.message.YYAppBusinessEntity;
import com.galnovex.sns.im.manager.ChatIMApiManager;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;
import com.galnovex.sns.im.manager.esn.ESNApiHandler;
import com.galnovex.sns.im.provider.IEsnPageProvider;
import com.galnovex.sns.im.provider.IGroupFeedProvider;
import com.galnovex.sns.im.ui.component.topbar.ChatBackTopBtnFunc;
import com.galnovex.sns.im.ui.component.topbar.ChatInfoFunc;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.message.UrlUtils;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All conversation state comes from getIntent(), so onNewIntent must call setIntent before the
 * getters below will report the new conversation.
 */
public class ChatActivity extends SimpleTopbarActivity {

    /**
     * These keys are used by the start methods, setBundle and onNewIntent, and they are also the
     * keys in the argument bundles passed to ChatFragment.
     */
    public static final String EXTRA_CHAT_GROUP_ID = "EXTRA_CHAT_GROUP_ID";
    public static final String EXTRA_CHAT_GROUP_TYPE = "EXTRA_CHAT_GROUP_TYPE";
    public static final String EXTRA_INIT_MESSAGE_DATE = "EXTRA_INIT_MESSAGE_DATE";
    public static final String EXTRA_FROM = "EXTRA_FROM";

    /**
     * getTopbarRightFuncArray returns this array for chats that are neither public accounts nor
     * the user's own id; public account chats get the array below, and the own id gets null.
     */
    private static Class<?>[] TopBarRightFuncArray = new Class<?>[]{ChatInfoFunc.class};
    private static Class<?>[] PubaccountTopBarRightFuncArray = new Class<?>[]{ChatInfoFunc.class};

    /**
     * 新建日程
     */
    public static final int REQUEST_INTELLGENT_SCHEDULE = 1;
    /**
     * A result for this code is turned into a schedule card message and sent into the current
     * chat, while code 1 fills in the pending intelligentCallback.
     */
    public static final int REQUEST_GROUP_APP_SCHEDULE = 2;  //关联群日程

    /**
     * Set through setMessageHandleListener and read only in the REQUEST_INTELLGENT_SCHEDULE branch
     * of onActivityResult; nothing here clears it after use.
     */
    private IntelligentCallback intelligentCallback;

    /**
     * 记录来源,例如：成绩通知
     */
    public static class From {
        /**
         * Carried in EXTRA_FROM; setBundle falls back to UNKNOWN when the extra is missing.
         */
        public static final int UNKNOWN = 0;
        public static final int GRADE = 1;
    }

    /**
     * Registered in init for six actions and unregistered in onDestroy; any of them triggers a
     * title refresh, and the group exit action closes the screen.
     */
    private TitleReceiver titleReceiver = new TitleReceiver();
    /**
     * The last title computed by updateTitle (the group name, or the user, account or fixed name),
     * returned by getChatTitle; it stays empty until the first update finishes.
     */
    private String title = "";

    /**
     * 空间信息
     */
    private SceneResult yySenceInfo;

    /**
     * Stays null for plain chats. initSenceView uses null to mean the tab layout has not been
     * built yet and non-null to mean a rebuild.
     */
    private EsnFragmentTabHost mTabHost;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing instance of this screen in the
     * task. No initial date is passed, so readers get -1.
     */
    public static void start(Context context, String chatGroupId, String chatGroupType) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(EXTRA_CHAT_GROUP_ID, chatGroupId);
        intent.putExtra(EXTRA_CHAT_GROUP_TYPE, chatGroupType);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Same extras and flag as start, but the caller's onActivityResult receives the result under
     * requestCode.
     */
    public static void startForResult(Activity activity, String chatGroupId, String chatGroupType, int requestCode) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra(EXTRA_CHAT_GROUP_ID, chatGroupId);
        intent.putExtra(EXTRA_CHAT_GROUP_TYPE, chatGroupType);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * Passes From.UNKNOWN so callers that do not track a source still fill EXTRA_FROM.
     */
    public static void start(Context context, String chatGroupId, String chatGroupType, long initMessageDate) {
        start(context, chatGroupId, chatGroupType, initMessageDate, From.UNKNOWN);
    }

    public static void start(Context context, String chatGroupId, String chatGroupType, long initMessageDate, int from) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(EXTRA_CHAT_GROUP_ID, chatGroupId);
        intent.putExtra(EXTRA_CHAT_GROUP_TYPE, chatGroupType);
        intent.putExtra(EXTRA_INIT_MESSAGE_DATE, initMessageDate);
        intent.putExtra(EXTRA_FROM, from);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Lets the user dismiss the progress dialog by cancelling it.
        setProgressCancelable(true);

        // Must run before the receivers are registered, because it may call finish when the group
        // id is empty.
        initChatPage();

        // The same receiver instance is registered for each of these actions, so
        // TitleReceiver.onReceive tells them apart by intent action.
        registerReceiver(titleReceiver, new IntentFilter(YYIMDBNotifier.CHAT_GROUP_CHANGE));
        registerReceiver(titleReceiver, new IntentFilter(YYIMDBNotifier.CHAT_GROUP_EXTRA_CHANGE));
        registerReceiver(titleReceiver, new IntentFilter(YYIMDBNotifier.CHAT_EXTRA_CHANGE));
        registerReceiver(titleReceiver, new IntentFilter("intent.action.group.exit"));
        registerReceiver(titleReceiver, new IntentFilter(YYIMDBNotifier.USER_CHANGE));
        registerReceiver(titleReceiver, new IntentFilter(YYIMDBNotifier.PUB_ACCOUNT_CHANGE));
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Turns off message notifications for this conversation while it is on screen; onPause
        // turns them back on.
        YYIMChatManager.getInstance().setUserMessageNotify(getChatGroupId(), false);
        updateTitle();
        checkChatGroupExist();
        // Posts an event with proDialogShow false so that subscribers hide a progress dialog when
        // the chat comes back to the foreground.
        DialogEvent dialogEvent = new DialogEvent();
        dialogEvent.setProDialogShow(false);
        EventBus.getDefault().post(dialogEvent);
    }

    @Override
    protected void onPause() {
        // Restores notifications for this conversation once it leaves the foreground, and also
        // hides the keyboard.
        YYIMChatManager.getInstance().setUserMessageNotify(getChatGroupId(), true);
        Util.hideInputMethod(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus and releases the title receiver before the base class tears
        // the activity down.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(titleReceiver);

        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The outer catch swallows every exception, including a failed cast or a missing
        // schedule_data extra, so a bad result is dropped silently and no callback fires.
        try {
            if (requestCode == REQUEST_INTELLGENT_SCHEDULE && resultCode == RESULT_OK && data != null
                    && intelligentCallback != null && intelligentCallback.getJsonObject() != null) {

                // A banned chat returns early, and the pending callback is then never told about
                // the new schedule.
                ChatFragment chatFragment = getChatFragment();
                if (chatFragment != null && chatFragment.checkBanned())
                    return;
                // Both branches expect the schedule screen to return its data as a serializable
                // NewScheduleData under "schedule_data".
                NewScheduleData scheduleData = (NewScheduleData) data.getSerializableExtra("schedule_data");
                JSONObject jsonObject = intelligentCallback.getJsonObject();
                // The calendar attributes were stored as a Java object inside the callback's JSON,
                // not as nested JSON, so opt plus a cast gets back the same instance, and the
                // edits below change that object in place.
                CalendarBean.Attributes att = (CalendarBean.Attributes) jsonObject.opt("calendarInfo");
                Calendar plan_beg = Calendar.getInstance();
                plan_beg.setTimeInMillis(JUMPHelper.safeParseLong(scheduleData.getStart_time()));
                // start_time is a millisecond timestamp held as a string; it is parsed with
                // safeParseLong and formatted in the device's local time zone and locale as
                // "yyyy-MM-dd HH:mm:ss".
                att.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(plan_beg.getTime()));
                att.setTopic(scheduleData.getTitle());

                // Each schedule member becomes its own CalendarSelectBean holding a one-element
                // user list; for example, members A and B give two beans, each carrying one
                // CalendarUserBean. A null member list leaves the participants empty.
                List<CalendarSelectBean> list = new ArrayList<>();
                if (scheduleData.getAll_member() != null) {
                    for (ScheduleUser member : scheduleData.getAll_member()) {
                        CalendarSelectBean csb = new CalendarSelectBean();
                        csb.setName(member.getName());
                        List<CalendarUserBean> userBeans = new ArrayList<>();
                        CalendarUserBean userBean = new CalendarUserBean();
                        userBean.setName(member.getName());
                        userBean.setMemberid(String.valueOf(member.getMember_id()));
                        userBeans.add(userBean);
                        csb.setInfos(userBeans);
                        list.add(csb);
                    }
                }
                att.setParticipates(list);

                // If one of these puts fails, the catch ignores it and the listener below still
                // receives the object, which may then lack some of the fields.
                try {
                    jsonObject.put("fromId", String.valueOf(scheduleData.getId()));
                    jsonObject.put("qzid", String.valueOf(UserInfoManager.getInstance().getQzId()));
                    jsonObject.put("code", 1);
                } catch (JSONException e) {
                }

                // Hands the JSON back to whoever called setMessageHandleListener, with code 1, the
                // schedule id as fromId and the current space id as qzid.
                intelligentCallback.getListener().onResult(jsonObject);

            } else if (requestCode == REQUEST_GROUP_APP_SCHEDULE && resultCode
                    == RESULT_OK && data != null) {
                // Banned chats send no schedule message.
                ChatFragment chatFragment = getChatFragment();
                if (chatFragment != null && chatFragment.checkBanned())
                    return;
                NewScheduleData scheduleData = (NewScheduleData) data.getSerializableExtra("schedule_data");

                // This builds a business message whose title is the localized schedule label and
                // whose content is the schedule title, tagged as a chat group app message with the
                // schedule id as its source id.
                YYAppBusinessEntity entity = new YYAppBusinessEntity();
                entity.setTitle(getString(R.string.chat_extend_schedule));
                entity.setContent(scheduleData.getTitle());
                entity.setExtend_type("chatGroupAppMessage");
                entity.setFrom_id(String.valueOf(scheduleData.getId()));
                entity.setFrom_type(String.valueOf(25));
                entity.setQz_id(String.valueOf(UserInfoManager.getInstance().getQzId()));
                entity.setUserid(String.valueOf(UserInfoManager.getInstance().getMuserId()));
                try {
                    JSONObject customDataObject = new JSONObject();
                    JSONArray showTextArrayObject = new JSONArray();
                    JSONObject subject = new JSONObject();
                    // showTextArray is an array of one-key objects whose keys are localized
                    // labels: subject, then time, then participants.
                    subject.put(getString(R.string.subject), scheduleData.getTitle());
                    showTextArrayObject.put(subject);
                    Calendar plan_beg = Calendar.getInstance();
                    plan_beg.setTimeInMillis(JUMPHelper.safeParseLong(scheduleData.getStart_time()));
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    JSONObject time = new JSONObject();
                    time.put(getString(R.string.time), sdf.format(plan_beg.getTime()));
                    showTextArrayObject.put(time);
                    JSONObject membersJson = new JSONObject();
                    if (scheduleData.getAll_member() != null) {
                        // Joins member names with commas and no spaces; for example, A, B and C
                        // give "A,B,C". The first name is added without a leading comma because
                        // the builder is still empty at that point.
                        StringBuilder members = new StringBuilder();
                        for (ScheduleUser member : scheduleData.getAll_member()) {
                            if (TextUtils.isEmpty(members.toString())) {
                                members.append(member.getName());
                            } else {
                                members.append(",").append(member.getName());
                            }
                        }
                        membersJson.put(getString(R.string.chat_partake), members.toString());
                    } else {
                        membersJson.put(getString(R.string.chat_partake), "");
                    }
                    showTextArrayObject.put(membersJson);

                    // The final custom data has the form
                    // {"showTextArray":[{subject:title},{time:start},{partake:names}]}, stored as
                    // a string.
                    customDataObject.put("showTextArray", showTextArrayObject);
                    entity.setCustomData(customDataObject.toString());
                    // Sent to the current conversation using its id and chat type; no callback is
                    // passed.
                    YYIMChatManager.getInstance().sendBussinessMessage(getChatGroupId(), getChatType(), entity, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
        }

    }

    /**
     * Stores the callback that the next REQUEST_INTELLGENT_SCHEDULE result completes; a later call
     * replaces the earlier one.
     */
    public void setMessageHandleListener(IntelligentCallback intelligentCallback) {
        this.intelligentCallback = intelligentCallback;
    }

    private void initChatPage() {
        // Without a group id there is nothing to show, so the activity closes before any layout is
        // set.
        if (TextUtils.isEmpty(getChatGroupId())) {
            finish();
        } else {
            // The same argument bundle is reused for the first tab build and for the rebuild after
            // the scene request returns.
            final Bundle bundle = setBundle();

            // Only scene and team groups use the tabbed layout. For them the tabs are first built
            // with default content, because yySenceInfo is still null, and the network callback
            // then calls initSenceView again.
            if (!isSenceGroup() && !isTeamChatGroup()) {
                setContentView(R.layout.activity_chat);
                showChatFragment(bundle);

            } else {

                //先初始化界面框架
                initSenceView(bundle);


                //获取空间或团队信息,再加载对应的tab
                ChatIMApiManager.getInstance().getNewSenceInfo(UserInfoManager.getInstance()
                        .getAccessToken(), new ExecCallback<String>() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onResult(final int code, final String result) {


                        try {
                            if (result != null) {
                                JSONObject jsonObject = new JSONObject(result);
                                // A flag of 0 counts as success; any other flag, a null result or
                                // a JSON error leaves yySenceInfo null and the default tabs stay
                                // in place.
                                if (jsonObject.getInt("flag") == 0) {
                                    jsonObject = jsonObject.getJSONObject("result");
                                    if (isSenceGroup()) {
                                        // For scene groups, the third underscore-separated part of
                                        // the group id selects the key in the result; for example,
                                        // "a_b_c" reads key "c". An id with fewer than three parts
                                        // throws ArrayIndexOutOfBoundsException here, and the
                                        // JSONException catch does not handle that.
                                        String[] groupArray = getChatGroupId().split("_");

                                        String jsonString = jsonObject.getString(groupArray[2]);
                                        yySenceInfo = GsonUtils.toObject(jsonString, SceneResult.class);

                                    } else if (isTeamChatGroup()) {
                                        // Team groups always read the "team" entry. Their tabs are
                                        // not rebuilt by the call below, but getLoggerUrl later
                                        // reads this info when the log tab is selected.
                                        String jsonString = jsonObject.getString("team");
                                        yySenceInfo = GsonUtils.toObject(jsonString, SceneResult.class);
                                    }

                                    // On this second call mTabHost already exists, so scene groups
                                    // get their tabs rebuilt from yySenceInfo and team groups keep
                                    // the tabs they have.
                                    initSenceView(bundle);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        }
    }

    /**
     * The space id parsed from the group id, as a string; it feeds the subtitle lookup and the
     * qzId URL parameter of scene web tabs.
     */
    private String getChatGroupQzid() {
        return String.valueOf(JUMPHelper.getQzid(getChatGroupId()));
    }

    private void initSenceView(Bundle bundle) {

        // On the first call this inflates the tab layout, fills the tabs and sets it as the
        // content view.
        if (mTabHost == null) {
            View v = View.inflate(this, R.layout.activity_chat_team, null);
            mTabHost = (EsnFragmentTabHost) v.findViewById(android.R.id.tabhost);
            mTabHost.setupTabs(this, getSupportFragmentManager(), android.R.id.tabcontent);

            mTabHost.getTabWidget().setDividerDrawable(R.color.transparent);
            reloadTabHost(bundle);
            setContentView(v);
            updateTitle();
        } else if (!isTeamChatGroup()) {

            // Later calls for scene groups drop every tab and rebuild them from the scene info
            // that has now loaded.
            mTabHost.clearAllTabs();
            reloadTabHost(bundle);

        }
    }

    /**
     * Finds the web address of the log tab in the scene info, then adds the team name and team id
     * to it; if no such tab exists or the group is unknown locally, it returns an empty string.
     */
    private String getLoggerUrl() {
        String loggerUrl = "";
        if (yySenceInfo != null && yySenceInfo.getSceneTabs() != null) {
            for (SceneResult.SceneTabsBean bean : yySenceInfo.getSceneTabs()) {
                // If several tabs share this name, the last one wins, since the loop does not stop
                // at the first match.
                if (bean.getTabName().equals("日志"))
                    loggerUrl = bean.getTabInfo();
            }
        }
        YYChatGroup yyChatGroup = YYIMChatManager.getInstance().getChatGroupById(getChatGroupId());

        // The team name is URL-encoded before it is added; teamId is parsed from the group id.
        if (!TextUtils.isEmpty(loggerUrl) && yyChatGroup != null) {
            Map<String, String> params = new HashMap<>();
            params.put("teamName", URLEncoder.encode(yyChatGroup.getName()));
            params.put("teamId", String.valueOf(JUMPHelper.getTeamId(getChatGroupId())));
            loggerUrl = UrlUtils.plusExtendUrlParam(loggerUrl, params);
        }
        return loggerUrl;
    }

    /**
     * Builds the tabs used when there is no scene tab list. Team groups get chat, files, a log web
     * tab outside the free version, and a group feed tab; other groups get only the chat tab.
     * Provider-backed tabs are left out when their provider is null.
     */
    private void initDefaultTab(Bundle args) {

        if (isTeamChatGroup()) {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            //chat tab
            View tabView = layoutInflater.inflate(R.layout.chat_title_item, null);
            View fileTabView = layoutInflater.inflate(R.layout.chat_file_item, null);
            mTabHost.addFragmentTab(mTabHost.newTabSpec(ChatFragment.class.getSimpleName()).setIndicator(tabView),
                    ChatFragment.class, args);

            //file tab
            mTabHost.addFragmentTab(mTabHost.newTabSpec(FileListFragment.class.getSimpleName()).setIndicator(fileTabView),
                    FileListFragment.class, args);

            // 非免费版才允许有日志
            if (!ESNApiHandler.getInstacne().isFreeVersion()) {
                // During the first build yySenceInfo is still null, so getLoggerUrl gives an empty
                // address here; the tab change listener in reloadTabHost makes up for that later.
                View logTabView = layoutInflater.inflate(R.layout.logger_title_item, null); //log tab

                IEsnPageProvider esnPageProvider = YYIMUIProviderHandler.getInstance().getEsnPageProvider();
                if (esnPageProvider != null) {
                    // The tab tag is the browser fragment's simple name with no index suffix,
                    // which is the tag the tab change listener compares against.
                    Class mBrowserFragmentClazz = esnPageProvider.viewWebBrowserFragment();

                    Bundle args1 = YYIMUIProviderHandler.getInstance().getEsnApieProvider().getWebBrowserBundle(getLoggerUrl());
                    mTabHost.addFragmentTab(mTabHost.newTabSpec(mBrowserFragmentClazz.getSimpleName()).setIndicator(logTabView), mBrowserFragmentClazz, args1);
                }
            }

            View mfeedTabView = layoutInflater.inflate(R.layout.chat_feed_item, null); //feed tab
            IGroupFeedProvider groupFeedProvider = YYIMUIProviderHandler.getInstance().getGroupFeedProvider();
            if (groupFeedProvider != null) {
                Class mGroupFeedFragmentClazz = groupFeedProvider.getGroupFeedFragment();

                Bundle feedargs = new Bundle();
                // Both the team id and the space id are parsed from the chat group id.
                int groupId = JUMPHelper.getTeamId(getChatGroupId());
                feedargs.putInt("group_id", groupId);
                feedargs.putInt("crossSpaceId", JUMPHelper.getQzid(getChatGroupId()));
                mTabHost.addFragmentTab(mTabHost.newTabSpec(mGroupFeedFragmentClazz.getSimpleName()).setIndicator(mfeedTabView),
                        mGroupFeedFragmentClazz, feedargs);
            }
        } else {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View tabView = layoutInflater.inflate(R.layout.chat_title_item, null); //chat tab
            mTabHost.addFragmentTab(mTabHost.newTabSpec(ChatFragment.class.getSimpleName()).setIndicator(tabView), ChatFragment.class, args);
        }
    }

    /**
     * Fills mTabHost and installs the tab change listener. Scene tabs are used when the chat is
     * not a team group and the scene info has at least one tab; otherwise initDefaultTab supplies
     * the tabs.
     */
    private void reloadTabHost(Bundle args) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);

        // For team groups the scene info is ignored here, even after it loads, and they always get
        // the default tabs.
        if (!isTeamChatGroup() && yySenceInfo != null && yySenceInfo.getSceneTabs() != null && yySenceInfo.getSceneTabs().size() > 0) {
            int index = 0;

            for (SceneResult.SceneTabsBean bean : yySenceInfo.getSceneTabs()) {
                View tabView = layoutInflater.inflate(R.layout.chat_title_item, null);

                TextView tab = (TextView) tabView.findViewById(R.id.chat_tab);
                tab.setText(bean.getTabName());

                // A tab of type "native" shows the chat itself; any other type is treated as a web
                // page whose address is in tabInfo.
                if (bean.getTabType().equals("native")) { //chat tab
                    mTabHost.addFragmentTab(mTabHost.newTabSpec(ChatFragment.class.getSimpleName()).setIndicator(tabView), ChatFragment.class, args);
                } else {
                    IEsnPageProvider esnPageProvider = YYIMUIProviderHandler.getInstance().getEsnPageProvider();
                    if (esnPageProvider != null) {
                        Class mBrowserFragmentClazz = esnPageProvider.viewWebBrowserFragment();

                        Map<String, String> params = new HashMap<>();
                        // Each web tab's address receives the apply id parsed from the group id,
                        // the current access token and the space id as query parameters.
                        params.put("applyId", JUMPHelper.getSgroupApplyId(getChatGroupId()));
                        params.put("accessToken", UserInfoManager.getInstance().getAccessToken());
                        params.put("qzId", getChatGroupQzid());

                        Bundle args1 = YYIMUIProviderHandler.getInstance().getEsnApieProvider().getWebBrowserBundle(UrlUtils.plusExtendUrlParam(bean.getTabInfo(), params));
                        // Web tabs all share one fragment class, so a running index is added to
                        // the tag to keep the tags unique, for example "Name_0" and "Name_1". If
                        // there is no page provider the tab is skipped and the index does not
                        // advance.
                        mTabHost.addFragmentTab(mTabHost.newTabSpec(mBrowserFragmentClazz.getSimpleName() + "_" + (index++)).setIndicator(tabView), mBrowserFragmentClazz, args1);
                    }
                }
            }
        } else {
            // Also reached for scene groups whose info is missing or has no tabs; they then get
            // only the chat tab.
            initDefaultTab(args);
        }

        // A new listener is set on every rebuild and replaces the previous one.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(final String tabId) {
                //隐藏输入法
                Util.hideInputMethod(ChatActivity.this);

                IEsnPageProvider esnPageProvider = YYIMUIProviderHandler.getInstance().getEsnPageProvider();
                if (esnPageProvider != null) {
                    // Only a team group's log tab matches, because its tag is the bare class name;
                    // scene web tabs carry an index suffix and never match.
                    if (isTeamChatGroup() && esnPageProvider.viewWebBrowserFragment().getSimpleName().equals(tabId)) {

                        // After a 500 ms delay, if the log fragment's arguments have no "url", it
                        // posts the logger address computed from the scene info, which is loaded
                        // by now, on EventBus as a plain string.
                        mTabHost.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tabId);
                                Bundle bundle = fragment != null ? fragment.getArguments() : null;
                                if (bundle == null || TextUtils.isEmpty(bundle.getString("url")))
                                    EventBus.getDefault().post(getLoggerUrl());
                            }
                        }, 500);
                    }
                }

                // Selecting the file tab posts an event that asks the library list to refresh.
                if (FileListFragment.class.getSimpleName().equals(tabId)) {
                    EventBus.getDefault().post(new UpdateLibraryListEvent());
                }

            }
        });
    }

    /**
     * Copies the four extras into a fresh bundle for the fragments; the date defaults to -1 and
     * the source to From.UNKNOWN when they are absent.
     */
    private Bundle setBundle() {
        Bundle args = new Bundle();
        args.putString(EXTRA_CHAT_GROUP_ID, getIntent().getStringExtra(EXTRA_CHAT_GROUP_ID));
        args.putString(EXTRA_CHAT_GROUP_TYPE, getIntent().getStringExtra(EXTRA_CHAT_GROUP_TYPE));
        args.putLong(EXTRA_INIT_MESSAGE_DATE, getIntent().getLongExtra(EXTRA_INIT_MESSAGE_DATE, -1));
        args.putInt(EXTRA_FROM, getIntent().getIntExtra(EXTRA_FROM, From.UNKNOWN));
        return args;
    }

    /**
     * Used only for plain chats, which host the fragment in fragment_container.
     */
    private void showChatFragment(Bundle args) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A detached fragment that already exists is given the new arguments and reattached, which
        // keeps its instance. Otherwise a new fragment replaces the container's content under the
        // class-name tag that getChatFragment looks up.
        ChatFragment chatFragment = (ChatFragment) fm.findFragmentByTag(ChatFragment.class.getSimpleName());
        //已存在且处于detached状态时通过setOnNewIntent传递数据，否则新建Fragment
        if (chatFragment != null && chatFragment.isDetached()) {
            chatFragment.setOnNewIntent(args);
            ft.attach(chatFragment);
        } else {
            ChatFragment fragment = new ChatFragment();
            fragment.setArguments(args);
            ft.replace(R.id.fragment_container, fragment, ChatFragment.class.getSimpleName());
        }
        ft.commit();
    }

    /**
     * Both checks are derived from the group id alone and are re-evaluated on each call.
     */
    public boolean isTeamChatGroup() {
        return JUMPHelper.isTeamChatGroup(getChatGroupId());
    }

    public boolean isSenceGroup() {
        return JUMPHelper.isSenceGroup(getChatGroupId());
    }

    @Override
    protected Class<?> getTopbarLeftFunc() {
        return ChatBackTopBtnFunc.class;
    }

    /**
     * If the incoming group id matches the current one and it carries no initial message date
     * (-1), nothing changes. When one of the two ids starts with "group" or is a scene group, the
     * activity finishes and starts a fresh instance. In every other case it adopts the new intent
     * and passes it to the existing ChatFragment.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        //需要判断另一个页面跳转过来的Intent对象的chatGroupId与当前chatGroupId是否为同一个group，如果是同一个group则不作刷新
        //初始消息时间不为-1时，同一个group也需要刷新
        if (getChatGroupId().equals(intent.getStringExtra(EXTRA_CHAT_GROUP_ID))
                && (intent.getLongExtra(EXTRA_INIT_MESSAGE_DATE, -1) == -1
                || !getChatGroupId().equals(intent.getStringExtra(EXTRA_CHAT_GROUP_ID)))) {
            super.onNewIntent(intent);
            return;
        }
        // Restarting rebuilds the layout, since group and scene chats may need a different layout
        // or tab set than the current one. The restart passes id, type and date, but not
        // EXTRA_FROM.
        if (getChatGroupId().startsWith("group") || intent.getStringExtra(EXTRA_CHAT_GROUP_ID).startsWith("group")
                || JUMPHelper.isSenceGroup(getChatGroupId()) || JUMPHelper.isSenceGroup(intent.getStringExtra(EXTRA_CHAT_GROUP_ID))) {
            finish();
            start(this, intent.getStringExtra(EXTRA_CHAT_GROUP_ID), intent.getStringExtra(EXTRA_CHAT_GROUP_TYPE), intent.getLongExtra(EXTRA_INIT_MESSAGE_DATE, -1));
            super.onNewIntent(intent);
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        // Replacing the intent makes getChatGroupId, getChatType and the title logic read the new
        // conversation.
        setIntent(intent);

        // Only id, type and date are forwarded. The title is not refreshed here, and onResume is
        // what calls updateTitle afterwards.
        ChatFragment chatFragment = (ChatFragment) fm.findFragmentByTag(ChatFragment.class.getSimpleName());
        if (chatFragment != null) {
            Bundle args = new Bundle();
            args.putString(EXTRA_CHAT_GROUP_ID, intent.getStringExtra(EXTRA_CHAT_GROUP_ID));
            args.putString(EXTRA_CHAT_GROUP_TYPE, intent.getStringExtra(EXTRA_CHAT_GROUP_TYPE));
            args.putLong(EXTRA_INIT_MESSAGE_DATE, intent.getLongExtra(EXTRA_INIT_MESSAGE_DATE, -1));
            chatFragment.setOnNewIntent(args);
        }
        super.onNewIntent(intent);
    }

    /**
     * Chat types are compared against fixed strings from EXTRA_CHAT_GROUP_TYPE, and a null type
     * gives false.
     */
    public boolean isMultiChat() {
        return "groupchat".equals(getChatType());
    }

    public boolean isPubaccountChat() {
        return "pubaccountchat".equals(getChatType());
    }

    /**
     * Returns null if the extra was never set. initChatPage then finishes, because
     * TextUtils.isEmpty treats null as empty.
     */
    public String getChatGroupId() {
        return getIntent().getStringExtra(EXTRA_CHAT_GROUP_ID);
    }

    /**
     * The initial message timestamp, or -1 when the extra is absent.
     */
    public long getChatGroupData() {
        return getIntent().getLongExtra(EXTRA_INIT_MESSAGE_DATE, -1);
    }

    @Override
    protected Class<?>[] getTopbarRightFuncArray() {
        // The user's own id, shown as the file transfer assistant, gets null and therefore no
        // right-hand functions.
        if (IMHelper.isOwn(getChatGroupId())) {
            return null;
        } else {
            return isPubaccountChat() ? PubaccountTopBarRightFuncArray : TopBarRightFuncArray;
        }
    }

    public boolean isSystemChat() {
        return "systemchat".equals(getChatType());
    }

    public boolean isPubAccountChat() {
        return "pubaccountchat".equals(getChatType());
    }

    /**
     * Checked after public account and system chats in updateTitle, so those types take priority.
     */
    public boolean isFileTransferAssistant() {
        return IMHelper.isOwn(getChatGroupId());
    }

    /**
     * All lookups run on the shared thread pool; only the final title and subtitle updates are
     * posted to the UI thread. Group chats show the name with the member count as an extra, for
     * example name "Team" with 5 members gives "Team" plus "(5)", and a muted conversation also
     * shows the no-message icon.
     */
    public void updateTitle() {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String title = "";
                // A group that is not found locally gives an empty starting name and a count of 0,
                // for example "(0)".
                if (isMultiChat()) {
                    final String subTitle = getSubTitle();
                    YYChatGroup chatGroup = YYIMChatManager.getInstance().getChatGroupById(getChatGroupId());
                    String tempTitle = chatGroup != null ? chatGroup.getName() : "";
                    final int count = chatGroup == null ? 0 : chatGroup.getMemberCount();

                    // The title is set only from onSuccess; progress and error callbacks leave the
                    // displayed title as it is.
                    YYChatGroup.dynamicLoadName(tempTitle, getChatGroupId(), new YYIMCallBack<String>() {
                        @Override
                        public void onSuccess(String object) {
                            ChatActivity.this.title = object;
                            final String object1 = object;
                            // The mute check runs on the pool again because the callback thread is
                            // not known, and the result is then sent to the UI thread.
                            CommonThreadPoolExecutor.getInstance().execute
                                    (new Runnable() {
                                        @Override
                                        public void run() {
                                            if (YYIMChatManager.getInstance().IsChatGroupMsgNoDistub(getChatGroupId())) {

                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        resetTopbarTitleWithExtra(object1, "(" + count + ")", R.drawable.im_icon_nomessage);
                                                        resetSubTopTitle(subTitle);
                                                    }
                                                });


                                            } else {

                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        resetTopbarTitleWithExtra(object1, "(" + count + ")");
                                                        resetSubTopTitle(subTitle);
                                                    }
                                                });


                                            }
                                        }
                                    });
                        }

                        @Override
                        public void onProgress(int i, String s) {

                        }

                        @Override
                        public void onError(int i, String s) {

                        }
                    });
                } else {
                    // If a public account has not been loaded yet, the title stays empty and a
                    // load is started; a later PUB_ACCOUNT_CHANGE broadcast runs this method again
                    // through TitleReceiver.
                    if (isPubAccountChat()) {
                        YYPubAccount pubAccount = YYIMChatManager.getInstance().queryPubAccount(getChatGroupId());
                        if (pubAccount != null) {
                            title = pubAccount.getName();
                        } else { // 如果公共号信息不存在,尝试加载
                            MessageHandler.getInstance().loadPubAccountInfo(getChatGroupId());
                        }
                    } else if (isSystemChat()) {
                        title = getResources().getString(R.string.systeminfo_title);
                    } else if (isFileTransferAssistant()) {
                        title = getResources().getString(R.string.file_transfer_assistant);
                    } else {
                        YYUser yyUser = YYIMChatManager.getInstance().queryUser(getChatGroupId());
                        if (yyUser != null) {
                            title = yyUser.getName();
                        }
                    }
                    // Written from the pool thread before the UI update is posted, so getChatTitle
                    // can report the new title before it appears on screen.
                    ChatActivity.this.title = title;
                    final String subTitle = getSubTitle();
                    final String finalTitle = title;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty title clears the top bar text. The mute icon is used only
                            // when there is a title, and it comes from the one-to-one mute setting
                            // rather than the group one.
                            if (!TextUtils.isEmpty(finalTitle)) {
                                if (YYIMChatManager.getInstance().IsChatMsgNoDistub(getChatGroupId())) {
                                    resetTopbarTitleWithExtra(finalTitle, null, R.drawable.im_icon_nomessage);
                                } else {
                                    resetTopbarTitle(finalTitle);
                                }
                            } else {
                                resetTopbarTitle("");
                            }
                            resetSubTopTitle(subTitle);
                        }
                    });
                }
            }
        });

    }

    /**
     * The subtitle is the name of the space whose id is parsed from the group id.
     */
    private String getSubTitle() {
        return IMHelper.getQZname(getChatGroupQzid());
    }

    public String getChatTitle() {
        return title;
    }

    /**
     * May be null when the extra is missing; isMultiChat and the other type checks then return
     * false.
     */
    public String getChatType() {
        return getIntent().getStringExtra(EXTRA_CHAT_GROUP_TYPE);
    }

    /**
     * Every data-change action refreshes the title. CHAT_GROUP_CHANGE also re-checks whether the
     * group still exists when the extra names this group, and the group exit action closes the
     * screen.
     */
    private class TitleReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (YYIMDBNotifier.CHAT_GROUP_CHANGE.equals(intent.getAction())) {
                updateTitle();
                // The changed group's id travels as an extra under the same name as the action; an
                // empty value means no specific group was named.
                if (!TextUtils.isEmpty(intent.getStringExtra(YYIMDBNotifier.CHAT_GROUP_CHANGE))) {
                    // 当前群组被修改时,检查群组是否已经不存在,不存在则关闭页面
                    if (intent.getStringExtra(YYIMDBNotifier.CHAT_GROUP_CHANGE).equals(getChatGroupId())) {
                        // The check runs only for this conversation, so changes to other groups
                        // never close the screen.
                        checkChatGroupExist();
                    }
                }
            } else if (YYIMDBNotifier.CHAT_EXTRA_CHANGE.equals(intent.getAction())
                    || YYIMDBNotifier.CHAT_GROUP_EXTRA_CHANGE.equals(intent.getAction())
                    || YYIMDBNotifier.USER_CHANGE.equals(intent.getAction())
                    || YYIMDBNotifier.PUB_ACCOUNT_CHANGE.equals(intent.getAction())) {
                updateTitle();
            } else if ("intent.action.group.exit".equals(intent.getAction())) {
                // Any group exit broadcast closes the screen, whichever group it refers to.
                finish();
            }
        }

    }

    /**
     * 检查当前聊天群已经不存在
     */
    private void checkChatGroupExist() {
        // Only group chats are checked. The lookup runs on the pool, and finish is posted to the
        // UI thread when the group is gone. This runs from onResume and from group change
        // broadcasts.
        if (getChatType().equals("groupchat")) {
            CommonThreadPoolExecutor.getInstance().execute
                    (new Runnable() {
                        @Override
                        public void run() {
                            YYChatGroup yyChatGroup = YYIMChatManager.getInstance().getChatGroupById
                                    (getChatGroupId());
                            if (yyChatGroup == null) {
                                runOnUiThread
                                        (new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();
                                            }
                                        });
                            }

                        }
                    });
        }
    }

    /**
     * 是否显示更多操作
     */
    public boolean isShowCombineMode() {
        // Returns false when there is no chat fragment, for example before the first fragment
        // transaction has been committed.
        ChatFragment chatFragment = getChatFragment();
        if (chatFragment != null) {
            return chatFragment.isShowMoreOp();
        }
        return false;
    }

    /**
     * Looks up the fragment by its class-name tag, which is used by both the plain container and
     * the chat tab, and returns null if nothing matches or the lookup throws.
     */
    public ChatFragment getChatFragment() {
        ChatFragment chatFragment = null;
        try {
            FragmentManager fm = getSupportFragmentManager();
            chatFragment = (ChatFragment) fm.findFragmentByTag(ChatFragment.class.getSimpleName());
        } catch (Exception e) {
        }
        return chatFragment;
    }
}
