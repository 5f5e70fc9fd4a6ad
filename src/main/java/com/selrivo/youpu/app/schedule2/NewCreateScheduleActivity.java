/*
 * Creates or edits a schedule entry. The form is filled from one of three sources: an edit
 * payload, a create payload, or a per-user draft cached in SharedPreferences. init settles the
 * requested date and time, bindViews builds the default start and end strings one hour apart and
 * wires every control, and initScheduleData then overwrites the form from whichever source is
 * present. Pickers, participant choosers and a ScheduleUserEvent on EventBus all write back into
 * the shared selectedUsers, scheduleData and picker fields. Saving runs from the nav button
 * through checkConflict and submitSchedule to buildRequestParams, and onPostExecute then clears
 * the draft, returns RESULT_OK with scheduleData and finishes. The nested VoiceRecordHandler
 * drives the voice panel and its recording state through numbered messages.
 */
package com.selrivo.youpu.app.schedule2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.app.adapter.ViewPagerAdapter2;
import com.selrivo.youpu.map.MapChooseActivity;
import com.selrivo.youpu.view.MGridView;
import com.selrivo.youpu.view.WrapContentHeightViewPager;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.adapter.ExpressPagerAdapter;
import com.galnovex.chaoke.base.esn.attachment.MoreOptionClickListener;
import com.galnovex.chaoke.base.esn.attachment.PreviewImageActivity;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.UrlConsts;
import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.events.ScheduleChangeEvent;
import com.galnovex.chaoke.base.esn.events.ScheduleUserEvent;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.http.IHttpCallback;
import com.galnovex.chaoke.base.esn.interfaces.ICallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.listener.VoicePanelListener;
import com.galnovex.chaoke.base.esn.manager.ContactSelectInput;
import com.galnovex.chaoke.base.esn.manager.ContactsSelectHelper;
import com.galnovex.chaoke.base.esn.manager.SelectWatcher;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.model.MediaModel;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.SendMsgThread;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.util.CalenderUtil;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.PermissionManager;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.StorageUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.util.UtlsTools;
import com.galnovex.chaoke.base.esn.util.VoiceRecognize;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.ExpressContainerView;
import com.galnovex.chaoke.base.esn.view.MoreOptionContainerView;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.ToolsPagerView;
import com.galnovex.chaoke.base.esn.view.VoicePanelView;
import com.galnovex.chaoke.base.esn.view.VoicePlayView;
import com.galnovex.chaoke.base.esn.view.WrapGridView;
import com.galnovex.chaoke.base.esn.view.dialog.DialogAdapter;
import com.galnovex.chaoke.base.esn.vo.CustomDate;
import com.galnovex.chaoke.base.esn.vo.EditScheduleData;
import com.galnovex.chaoke.base.esn.vo.FvExtData;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.NewScheduleData;
import com.galnovex.chaoke.base.esn.vo.ScheduleUser;
import com.galnovex.netlibrary.HttpException;
import com.galnovex.netlibrary.HttpParam;
import com.galnovex.sns.im.activity.ChooseMemberActivity;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.util.JUMPHelper;

import com.date.DateTimePickerDialog;
import com.uraroji.garage.android.lame.RecMicToMp3;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own focus, grid-item, expression, voice-recognition and tools-pager
 * listener, so most callbacks arrive here and share the same form fields.
 */
public class NewCreateScheduleActivity extends MFragmentActivity2 implements View.OnFocusChangeListener,
        AdapterView.OnItemClickListener, ExpressPagerAdapter.OnExpressionSelectListener,
        VoiceRecognize.VoiceRecognizeListener, ToolsPagerView.ToolsPagerClickListener {
    private static final String TAG = NewCreateScheduleActivity.class.getSimpleName();
    /**
     * Both suffixes begin with a space, so they can be appended straight after a "yyyy-MM-dd" date
     * to form a full "yyyy-MM-dd HH:mm" style string for all-day entries.
     */
    private static String START_TIME_SUFFIX = " 00:00";
    private static String END_TIME_SUFFIX = " 23:59";

    /**
     * Working date parts. init fills them with the requested start, and bindViews then advances
     * them by one hour to build the end string. After bindViews they hold the end time, not the
     * start.
     */
    private int year, month, day, hour, minute;

    /**
     * The payload travels under "schedule_create_data", which initScheduleData reads when no edit
     * payload is present. The caller receives the saved scheduleData in onActivityResult.
     */
    public static void start(Activity activity, NewScheduleData scheduleData, int requestCode) {
        Intent i = new Intent(activity, NewCreateScheduleActivity.class);
        i.putExtra("schedule_create_data", scheduleData);
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * A value of 1 sends participant picking to the group member chooser instead of the contacts
     * helper. The value is also sent as create_source.
     */
    private int createSource;//新增schedule来源类型
    /**
     * When groupId is empty, the group chooser falls back to discussionGroupId. buildRequestParams
     * may replace both ids with the ones held in scheduleData.
     */
    private String groupId;//群ID
    private String discussionGroupId;//讨论组ID
    /**
     * Sent as the "other" parameter only when it is non-empty.
     */
    private String otherInfo;

    private EditText titleEdit, addrEdit, contentEdit;
    private ImageView allDayIcon, publicIcon;
    private TextView partText, startTimeText, endTimeText, remindTimeText, remindCycleText, typeText;
    private View themeDeleteView, addrDeleteView;
    /**
     * The first eight grid cells show participants; onItemClick maps the remaining positions to
     * the add action or to the full list.
     */
    private MGridView usersGrid;//participants list

    /**
     * Both strings are kept in step with their text views and are parsed with "yyyy-MM-dd HH:mm"
     * by loadPickerDate, adjustEndTime and buildRequestParams. The all-day toggle cuts their first
     * 11 characters.
     */
    private String startTime, endTime;

    /**
     * Set just before showDateTimePicker. Both the initial value that loadPickerDate loads and the
     * field the dialog callback writes depend on it.
     */
    private int pickerTarget = -1;//0：start time picker，1：end time picker，2：remind cancel date picker

    /**
     * bindViews starts it at true. The public toggle flips it, and in edit mode a stored "0"
     * clears it.
     */
    private boolean isPublic;
    /**
     * remindPosition indexes REMIND_TEXTS and REMIND_MINUTES; allDayRemindPosition indexes
     * ALL_DAY_REMIND_TEXTS and is sent to the server as the index itself.
     */
    private int remindPosition, allDayRemindPosition;
    /**
     * Index into REPEAT_NAMES. It is sent as remind_type and is the preselected position for the
     * repeat picker.
     */
    private int remindType;
    /**
     * Category code, starting at 1. Sent as "cate". The type-picker click maps it to a list
     * position before opening the picker.
     */
    private int scheduleType = 1;
    private int objType = 25;

    private LinearLayout rootLayout, remindCancelLayout;
    private TextView remindCancelText;
    private MemberGridAdapter memberAdapter;
    /**
     * Shared by the grid, the part count, partIds and the choosers. The event handler and request
     * code 6 replace the list object, while the contacts callback and request code 5 clear it and
     * refill it in place.
     */
    private ArrayList<UserData> selectedUsers;//选定的参与人
    private ScrollView scrollView;
    private ExpressContainerView expressionContainer;
    private MoreOptionContainerView moreOptionView;
    private SaveScheduleDialog saveDialog;

    private ImageView addFileIcon, galleryIcon, voiceIcon, expressionIcon, typeIcon;
    private ToolsPagerView toolsPager;
    private VoicePanelView voicePanelView;
    private VoicePanelListener voicePanelListener;
    private VoiceRecordHandler voiceRecordHandler;
    /**
     * Created before the camera permission check so that onRequestPermissionsResult can continue
     * the capture into the same file.
     */
    File tempImageFile = null;
    private VoiceRecognize voiceRecognizer;

    private NewScheduleData scheduleData;
    /**
     * Set only by initScheduleData. It decides the toast text, whether scheduleId is sent and
     * which ukey is used.
     */
    private boolean isEditMode;

    /**
     * The conflict dialog shows 8 users per page. currentConflictPage turns a grid position into
     * an index in the full conflict list.
     */
    private int conflictPageCount, currentConflictPage;
    private LinearLayout dotsLayout;
    private WrapContentHeightViewPager conflictPager;
    /**
     * The contacts callback applies a selection only while this is empty; null counts as empty
     * through TextUtils.isEmpty.
     */
    private String selectTag;

    private boolean isOriginal;
    /**
     * pendingVoiceSend keeps a finished recording for review instead of sending it; voiceCancelled
     * makes the encoder-finished message delete the file. Only VoiceRecordHandler changes them.
     */
    private boolean pendingVoiceSend = false;
    private boolean voiceCancelled = false;
    /**
     * Maps a recording's file name to the seconds the panel reported when encoding finished; the
     * done message reads it back to reject recordings shorter than one second.
     */
    private HashMap<String, Integer> voiceDurations = new HashMap<>();

    private SelectWatcher selectWatcher = SelectWatcher.newInstance();

    @Override
    public void onExpressionSelected(int categoryIndex, int expressIndex, String name, String expressPath) {


    }

    /**
     * Stores the original-quality flag and copies each selected media URL, in order, into an array
     * of the same length.
     */
    @Override
    public void toSend() {
        isOriginal = toolsPager.isOriginal();
        List<MediaModel> mediaModels = toolsPager.getSelectedMedia();
        final String[] allPaths = new String[mediaModels.size()];
        for (int i = 0; i < allPaths.length; i++) {
            allPaths[i] = mediaModels.get(i).getUrl();
        }

    }

    /**
     * init also registers with EventBus. The isRegistered check keeps a second call from
     * registering the activity twice, which EventBus rejects with an exception.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState,
                         @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Per-user SharedPreferences key for the draft JSON. It is cleared to "" after a successful
     * save and when the user chooses to discard.
     */
    private String editCacheKey;

    /**
     * Order matters here: the date and time must be settled before bindViews formats them, and
     * bindViews must create the views and memberAdapter before initScheduleData writes into them.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_create_schedule);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        editCacheKey = "schedule_last_edit_" +
                UserInfoManager.getInstance().getMuserId();

        // Without a date extra, today's date is used. An hour or minute extra of -1, which is also
        // the default when the extra is absent, means use the current clock value.
        CustomDate date = (CustomDate) getIntent().getSerializableExtra("schedule_date");
        hour = getIntent().getIntExtra("schedule_hour", -1);
        minute = getIntent().getIntExtra("schedule_min", -1);
        if (date != null) {
            year = date.getYear();
            month = date.getMonth();
            day = date.getDay();
        } else {
            year = DateUtil.getYear();
            month = DateUtil.getMonth();
            day = DateUtil.getCurrentMonthDay();
        }
        if (hour == -1) {
            hour = DateUtil.getHour();
        }
        if (minute == -1) {
            minute = DateUtil.getMinute();
            // Only a current minute is rounded to a half hour, and the rounding is downward. For
            // example, 10:47 becomes 10:30, 10:12 becomes 10:00, and exactly 30 is kept. A minute
            // passed in the intent is used as given.
            if(minute > 30){
                minute = 30;
            }else if(minute < 30){
                minute = 0;
            }
        }
        bindViews();
        initScheduleData();
    }

    /**
     * Sources are checked in a fixed order. The "schedule_data" edit payload wins. Next comes the
     * "schedule_create_data" payload. Without either, the plain extras are used and the cached
     * draft is restored. A draft is never read when a create payload exists.
     */
    private void initScheduleData() {
        EditScheduleData editSchedule = (EditScheduleData) getIntent()
                .getSerializableExtra("schedule_data");

        // A fresh object is the fallback. In create mode it is replaced by the payload or draft
        // when one exists, so fields such as ukey and id come only from that source.
        scheduleData = new NewScheduleData();
        selectedUsers = new ArrayList<UserData>();

        if (editSchedule == null) {
            isEditMode = false;
            NewScheduleData newSchedule = (NewScheduleData) getIntent()
                    .getSerializableExtra("schedule_create_data");
            if (newSchedule != null) {
                createSource = newSchedule.getCreate_source();
                groupId = newSchedule.getGroupId();
                discussionGroupId = newSchedule.getDiscussionGroupId();
            } else {
                createSource = getIntent().getIntExtra("schedule_create_source", 0);
                groupId = getIntent().getStringExtra("schedule_group_id");
                discussionGroupId = getIntent().getStringExtra("schedule_discussion_id");

                String lastEdit = SharedPreferencesUtil.getString(this, editCacheKey, "");
                // The empty-string check covers a cleared draft. The "{}" check covers a cache
                // whose building failed before anything was added, since saveDraft stores the JSON
                // even after an exception.
                if (!TextUtils.isEmpty(lastEdit) && !"{}".equals(lastEdit)) {
                    Jmodel<NewScheduleData> jm = GsonUtils.getJmodel(lastEdit,
                            NewScheduleData.class);
                    if (jm != null) {
                        newSchedule = jm.getData();
                    }
                }
            }
            // Only the parts present are copied into the form. A missing title, address or time
            // leaves the defaults bindViews set.
            if (newSchedule != null) {
                scheduleData = newSchedule;
                String title = newSchedule.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    titleEdit.setText(title);
                    titleEdit.setSelection(title.length());
                }
                if (!TextUtils.isEmpty(newSchedule.getAddr())) {
                    addrEdit.setText(newSchedule.getAddr());
                }
                // Any non-zero value counts as all-day.
                allDayIcon.setSelected(newSchedule.getIs_all_day() != 0);
                // A stored time is treated here as seconds, hence the multiplication by 1000, and
                // "0" means unset. This matches saveDraft, which divides milliseconds by 1000.
                if (!TextUtils.isEmpty(newSchedule.getStart_time())
                        && !"0".equals(newSchedule.getStart_time())) {
                    startTime = DateUtil.getTimeFormat6(Long.parseLong(newSchedule
                            .getStart_time()) * 1000);
                    startTimeText.setText(startTime);
                }
                if (!TextUtils.isEmpty(newSchedule.getEnd_time())
                        && !"0".equals(newSchedule.getEnd_time())) {
                    endTime = DateUtil.getTimeFormat6(Long.parseLong(newSchedule
                            .getEnd_time()) * 1000);
                    endTimeText.setText(endTime);
                }
                int rep = newSchedule.getRemind_type();
                // -1 means no stored repeat type; remindType then stays at its default of 0.
                if (rep != -1) {
                    remindCycleText.setText(getRepeatName(rep));
                    remindType = rep;
                }
                // Each member is converted through a JSON round trip. A member that fails to
                // convert is printed and skipped, so the rest are still added.
                ArrayList<ScheduleUser> users = newSchedule.getAll_member();
                if (users != null && users.size() != 0) {
                    for (int i = 0; i < users.size(); i++) {

                        try {
                            selectedUsers.add(UserData.newInstance(GsonUtils.toJson(users.get(i))));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    memberAdapter.setItems(selectedUsers);
                }
            }
        } else {
            // The edit branch copies the server's fields one by one into scheduleData, so ukey and
            // id are kept for buildRequestParams. Any field not copied keeps the NewScheduleData
            // default.
            scheduleData.setUkey(editSchedule.ukey);
            scheduleData.setId(editSchedule.id);
            scheduleData.setAvatar(editSchedule.avatar);
            scheduleData.setTitle(editSchedule.title);
            scheduleData.setAddr(editSchedule.addr);
            scheduleData.setIs_all_day(editSchedule.is_all_day);
            scheduleData.setMember_id(editSchedule.member_id);
            scheduleData.setRemindTime(editSchedule.remindTime);
            scheduleData.setAllDayRemindTime(editSchedule.allDayRemindTime);
            scheduleData.setContent(editSchedule.content);
            scheduleData.setBeforeId(editSchedule.beforeId);
            scheduleData.setNextId(editSchedule.nextId);
            scheduleData.setInitiator(editSchedule.initiator);
            scheduleData.setAll_member(editSchedule.part);
            scheduleData.setIs_public(editSchedule.is_public);
            scheduleData.setInitiator_id(editSchedule.initiator_id);
            scheduleData.setRemind_type(editSchedule.remind_type);
            scheduleData.setRepeat_end_time(editSchedule.repeat_end_time);
            scheduleData.setCate(editSchedule.cate);
            // The category is both stored and mirrored into scheduleType, which is sent as "cate"
            // on save.
            scheduleType = editSchedule.cate;
            groupId = editSchedule.groupId;
            discussionGroupId = editSchedule.discussionGroupId;
            createSource = editSchedule.create_source;
            isEditMode = true;
            allDayIcon.setSelected(scheduleData.getIs_all_day() != 0);
            NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
            navBar.setTitle(R.string.user_edit);

            // 日程内容
            String title = scheduleData.getTitle();
            titleEdit.setText(title);
            titleEdit.setSelection(title.length());
            addrEdit.setText(scheduleData.getAddr());
            // isPublic was set true in bindViews, so only an explicit "0" makes the entry private;
            // any other value keeps it public.
            if ("0".equals(scheduleData.getIs_public())) {
                publicIcon.setSelected(false);
                isPublic = false;
            }
            if (!TextUtils.isEmpty(scheduleData.getContent())) {
                contentEdit.setText(scheduleData.getContent());
            }
            //set schedule type
            String typeName = ScheduleTypeActivity.TYPE_NAMES[scheduleData.getCate() < 7 ?
                    scheduleData.getCate() - 1 : 0];
            // typeName was chosen from cate: values 1 to 6 index cate - 1 and 7 or above fall back
            // to index 0. For example, cate 3 reads TYPE_NAMES[2]. The icon tint is then looked up
            // from that name.
            typeText.setText(typeName);
            typeIcon.setColorFilter(Util.getMColor(getResources(), ScheduleTypeActivity.getColorByType(typeName)));
            // 日程时间
            if (!"0".equals(editSchedule.start_time)) {
                // A start of "0" means the server holds no start time, so the default text from
                // bindViews is converted and stored instead. End times of "0" and "86400" are
                // treated the same way.
                scheduleData.setStart_time(editSchedule.start_time);
                startTime = DateUtil.getTimeFormat6(Long.parseLong(editSchedule.start_time) * 1000);
                startTimeText.setText(startTime);
            } else {
                scheduleData.setStart_time(String.valueOf(DateUtil.getTimeStamp2(startTimeText
                        .getText().toString().trim())));
            }
            if (!"0".equals(editSchedule.end_time) && !"86400".equals(editSchedule.end_time)) {
                scheduleData.setEnd_time(editSchedule.end_time);
                endTime = DateUtil.getTimeFormat6(Long.parseLong(editSchedule.end_time) * 1000);
                endTimeText.setText(endTime);
            } else {
                scheduleData.setEnd_time(String.valueOf(DateUtil.getTimeStamp2(endTimeText.getText()
                        .toString().trim())));
            }
            // 日程提醒
            if (editSchedule.is_all_day == 0) {
                // For timed entries the server stores minutes, so remindIndexOf turns them into a
                // list index, with 5 for an unknown value. A value of -1 keeps the position loaded
                // from preferences.
                int remindTime = scheduleData.getRemindTime();
                if (remindTime != -1) {
                    remindPosition = remindIndexOf(remindTime);
                }
                remindTimeText.setText(ScheduleRemindActivity.REMIND_TEXTS[remindPosition]);
            } else {
                // For all-day entries the stored value is already the list index, matching
                // buildRequestParams, which sends allDayRemindPosition as it is.
                int allDayRemindTime = scheduleData.getAllDayRemindTime();
                if (allDayRemindTime != -1) {
                    allDayRemindPosition = allDayRemindTime;
                }
                remindTimeText.setText(ScheduleRemindActivity.ALL_DAY_REMIND_TEXTS[allDayRemindPosition]);
            }
            // 日程的重复类型
            int rep = scheduleData.getRemind_type();
            // Unlike the draft path, the edit path always applies the repeat type; it does not
            // skip -1.
            remindCycleText.setText(getRepeatName(rep));
            remindType = rep;
            // 参与人
            if (scheduleData.getAll_member() != null && scheduleData.getAll_member().size() != 0) {
                // As in the draft path, each member goes through a JSON round trip, and a failed
                // member is skipped without dropping the others.
                for (int i = 0; i < scheduleData.getAll_member().size(); i++) {
                    try {
                        selectedUsers.add(UserData.newInstance(GsonUtils.toJson(scheduleData.getAll_member().get(i))));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                memberAdapter.setItems(selectedUsers);
            }
        }
        // The count is refreshed once at the end so that all three paths, including the one with
        // no data, show a correct participant number.
        partText.setText(String.format(getString(R.string.schedule_part), selectedUsers.size()));
    }

    /**
     * Besides finding views and wiring listeners, this builds the default start string from the
     * current fields, then adds one hour with manual rollover. For example, 23:30 on the last day
     * of a 31-day month gives an end at 00:30 on day 1 of the next month. In December the month
     * rolls over to 1 and the year increases.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void bindViews() {
        titleEdit = (EditText) findViewById(R.id.et_title);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        rootLayout = (LinearLayout) findViewById(R.id.root_view);
        usersGrid = (MGridView) findViewById(R.id.gv_schedule_users);

        toolsPager = (ToolsPagerView) findViewById(R.id.tools_pager);
        toolsPager.setSendText(R.string.ok);
        toolsPager.setToolsPagerClickListener(this);
        expressionContainer = (ExpressContainerView) findViewById(R.id.express_lt);
        expressionContainer.setOnExpressionSelectListener(this);
        addrEdit = (EditText) findViewById(R.id.et_address);
        titleEdit.setOnFocusChangeListener(this);
        addrEdit.setOnFocusChangeListener(this);
        allDayIcon = (ImageView) findViewById(R.id.iv_all_day);
        publicIcon = (ImageView) findViewById(R.id.iv_public);
        // New schedules start public; the public toggle and edit data can change this later.
        publicIcon.setSelected(true);
        isPublic = true;
        LinearLayout startTimeLl = (LinearLayout) findViewById(R.id.ll_start_time);
        partText = (TextView) findViewById(R.id.tv_part);
        startTimeText = (TextView) findViewById(R.id.tv_start_time);
        ImageView mapIcon = (ImageView) findViewById(R.id.iv_map_addr);
        voiceIcon = (ImageView) findViewById(R.id.voice);
        expressionIcon = (ImageView) findViewById(R.id.expression);
        galleryIcon = (ImageView) findViewById(R.id.btn_gal);
        addFileIcon = (ImageView) findViewById(R.id.add_file);
        typeIcon = (ImageView) findViewById(R.id.iv_type);
        typeText = (TextView) findViewById(R.id.tv_schedule_type);
        // The start string must be built before hour is increased below, because the same fields
        // are reused for the end string.
        startTime = year+"-"+twoDigit(month) + "-"+twoDigit(day)+ " "+twoDigit(hour)+":"+twoDigit(minute);
        startTimeText.setText(startTime);
        endTimeText = (TextView) findViewById(R.id.tv_end_time);
        hour++;
        if(hour >= 24){
            hour = 0;
            day++;
            if(day > DateUtil.getMonthDays(year,month)){
                day = 1;
                month++;
                if(month > 12){
                    month = 1;
                    year++;
                }
            }
        }
        endTime = year+"-"+twoDigit(month) + "-"+twoDigit(day)+ " "+twoDigit(hour)+":"+twoDigit(minute);
        endTimeText.setText(endTime);
        LinearLayout endTimeLl = (LinearLayout) findViewById(R.id.ll_end_time);
        remindTimeText = (TextView) findViewById(R.id.tv_remind_time);
        remindCycleText = (TextView) findViewById(R.id.tv_remind_cycle);
        // Reminder defaults are per-user preferences with fallbacks 5 and 6. The timed text is
        // shown first; edit mode replaces it with the all-day text when needed.
        remindPosition = SharedPreferencesUtil.getInt(this, ScheduleRemindActivity
                .KEY_REMIND_POSITION + UserInfoManager.getInstance().getMuserId(), 5);
        allDayRemindPosition = SharedPreferencesUtil.getInt(this, ScheduleRemindActivity
                .KEY_REMIND_POSITION_ALL_DAY + UserInfoManager.getInstance().getMuserId(), 6);
        remindTimeText.setText(ScheduleRemindActivity.REMIND_TEXTS[remindPosition]);
        LinearLayout remindTimeLl = (LinearLayout) findViewById(R.id.ll_remind_time);
        LinearLayout remindCycleLl = (LinearLayout) findViewById(R.id.ll_remind_cycle);
        remindCancelLayout = (LinearLayout) findViewById(R.id.ll_remind_cancel);
        remindCancelText = (TextView) findViewById(R.id.tv_remind_cancel);

        themeDeleteView = findViewById(R.id.theme_delete);
        findViewById(R.id.nav_bar).setOnClickListener(clickListener);
        themeDeleteView.setOnClickListener(clickListener);
        remindCancelLayout.setOnClickListener(clickListener);
        addrDeleteView = findViewById(R.id.addr_delete);
        addrDeleteView.setOnClickListener(clickListener);
        // The grid's click handling in onItemClick relies on this adapter's cell layout:
        // participants first, then the add cell.
        memberAdapter = new MemberGridAdapter(this, true);
        usersGrid.setAdapter(memberAdapter);
        usersGrid.setOnItemClickListener(this);

        contentEdit = (EditText) findViewById(R.id.schedule_content);
        contentEdit.setOnFocusChangeListener(this);

        moreOptionView = (MoreOptionContainerView) findViewById(R.id.more_option_container);
        // The listener is built with the panel's own option mode, so the offered actions follow
        // the panel's configuration.
        MoreOptionListener moreOptionListener = new MoreOptionListener(this, moreOptionView
                .getOptionMode());
        moreOptionView.setOnMoreOptionClickListener(moreOptionListener);

        // The same handler is kept in voiceRecordHandler, so onDestroy can stop its encoder, and
        // is given to VoicePanelListener, which works with the panel through it.
        VoiceRecordHandler handler = new VoiceRecordHandler(this);
        voiceRecordHandler = handler;
        voicePanelView = (VoicePanelView) findViewById(R.id.voice_panel);
        voicePanelListener = new VoicePanelListener(voicePanelView, this, handler);
        voicePanelView.setClickListener(voicePanelListener);


        expressionIcon.setOnClickListener(clickListener);
        voiceIcon.setOnClickListener(clickListener);
        findViewById(R.id.btn_camera).setOnClickListener(clickListener);
        galleryIcon.setOnClickListener(clickListener);

        mapIcon.setOnClickListener(clickListener);
        remindTimeLl.setOnClickListener(clickListener);
        remindCycleLl.setOnClickListener(clickListener);
        findViewById(R.id.ll_schedule_type).setOnClickListener(clickListener);
        allDayIcon.setOnClickListener(clickListener);
        publicIcon.setOnClickListener(clickListener);

        startTimeLl.setOnClickListener(clickListener);
        endTimeLl.setOnClickListener(clickListener);
        addFileIcon.setOnClickListener(clickListener);
        voiceIcon.setOnClickListener(clickListener);
        expressionIcon.setOnClickListener(clickListener);
        findViewById(R.id.iv_users).setOnClickListener(clickListener);
    }

    /**
     * With a title, back shows the save dialog and the key is consumed; otherwise the screen is
     * left.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!TextUtils.isEmpty(titleEdit.getText().toString())) {
                showSaveDialog();
                return true;
            }else
                onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 to 7 that hold a user do nothing. The add cell sits at position size when
        // there are 8 or fewer users, or at position 8 otherwise, and an empty list treats any tap
        // as add. For example, with 10 users position 8 adds and position 9 opens the full list.
        if (selectedUsers.size() > 0 && position < selectedUsers.size() && position <= 7) {
            // tapping an already selected participant does nothing
        } else if ((selectedUsers.size() <= 8 && position == selectedUsers.size())
                || selectedUsers.size() == 0 || (selectedUsers.size() >= 8 && position == 8)) {
            // Group-created schedules choose from the group's members (result code 5); others go
            // through the contacts helper, which answers through callback.
            if (createSource == 1) {
                chooseGroupMembers();

            } else
                selectParticipants();
        }else{
            openUsersPage();
        }
    }
    /**
     * Request code 6 returns the edited list under "schedule_user", which replaces selectedUsers.
     */
    private void openUsersPage(){
        Intent intent = new Intent(NewCreateScheduleActivity.this, NewScheduleUsersActivity.class);
        intent.putExtra("listuser", selectedUsers);
        intent.putExtra("mid", "" + scheduleData.getId());
        intent.putExtra("type", 18);
        intent.putExtra("extra_member_count", selectedUsers.size());
        intent.putExtra("nav_title", "参与人");
        intent.putExtra("group_id", groupId);
        intent.putExtra("disguess_id", discussionGroupId);
        intent.putExtra("type_from", createSource);
        startActivityForResult(intent, 6);
    }

    /**
     * Asks the server whether the members are busy in [start, end], with the times converted by
     * javaTimeToPhpTime. A non-empty list shows the dialog through the main handler. An empty list
     * calls the listener directly from the callback. A non-"0" error_code shows the server's
     * description and submits nothing. A network error shows a toast and submits nothing.
     */
    private void checkConflict(final long start, final long end,
                               String tag, final OnConflictResolvedListener listener) {
        // memberIds is the comma-joined list of user ids built by the save click. scheduleId lets
        // the server tell apart the schedule being edited.
        Map<String, String> params = new HashMap<>();
        params.put("memberIds", tag);
        params.put("start", DateUtil.javaTimeToPhpTime(start));
        params.put("end", DateUtil.javaTimeToPhpTime(end));
        params.put("scheduleId", scheduleData.getId() + "");

        // The request is asynchronous, so this method returns at once; the result either opens the
        // conflict dialog or calls the listener.
        HttpParam httpParam = new HttpParam(UrlConsts.CHECK_SCHEDULE_CONFLICT, params, null);
        HttpManager.doGetAsync(httpParam, new IHttpCallback() {
            @Override
            public void onSuccess(String string, Object tag) {
                try {
                    final Jmodel<ArrayList<ScheduleUser>> jm = GsonUtils.getJmodel(string,
                            new TypeToken<ArrayList<ScheduleUser>>() {
                            }.getType());
                    // A failed parse or a missing field throws inside this block and is only
                    // printed, so nothing is submitted and no message is shown.
                    if ("0".equals(jm.getError_code())) {
                        final ArrayList<ScheduleUser> data = jm.getData();
                        // The dialog needs the main thread, so it is posted; the no-conflict path
                        // calls the listener directly from the callback.
                        if (data != null && data.size() != 0) {

                           YouPuApplication.getMainHandler().post(new Runnable() {
                               @Override
                               public void run() {
                                   showConflictDialog(data, listener);
                               }
                           });

                        } else {
                            listener.onConflictResolved();
                        }
                    } else {
                        UtlsTools.showShortToast(NewCreateScheduleActivity.this,
                                jm.getError_description());
                    }
                } catch (Exception ex) {
                    // Any exception here, including a null model, is printed and ends the flow
                    // without submitting.
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(HttpException ex, Object tag) {
                YouPuApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        UtlsTools.showShortToast(NewCreateScheduleActivity.this, getString(R.string.interface_error));
                    }
                });
            }
        });
    }

    /**
     * Kept as a field so the dialog's own button listeners, created before the dialog exists, can
     * dismiss it.
     */
    CustomDialog conflictDialog;

    /**
     * Builds a paged dialog of the conflicting users, 8 per page. For example, 17 users give
     * ceil(17 / 8) = 3 pages, the last holding one user. Confirming calls the listener and so
     * submits anyway; cancelling only closes the dialog.
     */
    private void showConflictDialog(final ArrayList<ScheduleUser> users,
                                    final OnConflictResolvedListener listener) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        conflictPageCount = (int) Math.ceil(users.size() * 1.0 / 8);
        currentConflictPage = 0;
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.dialog_schedule_conflict, null);
        conflictPager = (WrapContentHeightViewPager) layout.findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) layout.findViewById(R.id.ll_dot);
        // Cancel closes the dialog without calling the listener, so the schedule is not submitted.
        layout.findViewById(R.id.tv_conflict_cancel).setOnClickListener(new AntiFastClickListener() {
            @Override
            protected void onValidClick(View v) {
                conflictDialog.dismiss();
            }
        });
        // The listener runs before the dialog is dismissed, so the submit starts while the dialog
        // is still on screen.
        layout.findViewById(R.id.tv_conflict_ok).setOnClickListener(new AntiFastClickListener() {
            @Override
            protected void onValidClick(View v) {
                listener.onConflictResolved();
                conflictDialog.dismiss();
            }
        });
        ArrayList<View> pagerItems = new ArrayList<View>();

        for (int i = 0; i < conflictPageCount; i++) {
            WrapGridView gv = (WrapGridView) inflater.inflate(
                    R.layout.schedule_conflict_gridview, null);
            gv.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Each page gets its own adapter over the full list, with page index i and size 8; the
            // adapter picks its slice itself.
            gv.setAdapter(new ConflictGridAdapter(this, users, i, 8));
            Util.setGridViewHeightBasedOnChildren(gv, 4);
            pagerItems.add(gv);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // currentConflictPage is reset when the dialog is built and otherwise changes
                    // only through the dot listener, which is
                    // installed only when there are more than 8 users. With a single page the
                    // index is the position itself.
                    int index = currentConflictPage * 8 + position;
                    if (users.size() > index) {
                        NewScheduleActivity.start(NewCreateScheduleActivity.this, users
                                .get(index).getMember_id());
                    }
                }
            });
        }
        // Every page is built up front; the pager only switches between them.
        conflictPager.setAdapter(new ViewPagerAdapter2(pagerItems));
        // Dots and the page listener exist only with more than one page. With a single page
        // currentConflictPage stays 0.
        if (users.size() > 8) {
            setupConflictPager();
        }
        builder.setContentView(layout);
        conflictDialog = builder.create();
        conflictDialog.show();
    }

    /**
     * Needs conflictPageCount, dotsLayout and conflictPager set by showConflictDialog first. Each
     * dialog inflates a fresh layout, so dots do not pile up across dialogs.
     */
    public void setupConflictPager() {
        LayoutInflater inflater = LayoutInflater.from(this);

        for (int i = 0; i < conflictPageCount; i++) {
            dotsLayout.addView(inflater.inflate(R.layout.schedule_dot, null));
        }
        // Page 0 is shown first, so its dot starts selected; the page listener moves the selection
        // afterwards.
        dotsLayout.getChildAt(0).findViewById(R.id.v_dot)
                .setBackgroundResource(R.drawable.dot_selected);

        conflictPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Select the current dot and unselect the one before.
                dotsLayout.getChildAt(currentConflictPage).findViewById(R.id.v_dot)
                        .setBackgroundResource(R.drawable.dot_normal);
                dotsLayout.getChildAt(position).findViewById(R.id.v_dot)
                        .setBackgroundResource(R.drawable.dot_selected);

                // Update the current page.
                currentConflictPage = position;
            }

            @Override
            public void onPageScrolled(int posi, float posiOffset, int posiOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Called once the user may go ahead, either because there was no conflict or because conflicts
     * were accepted.
     */
    interface OnConflictResolvedListener {
        void onConflictResolved();
    }

    /**
     * A null parameter map means buildRequestParams already rejected the input and showed a toast.
     * Create and edit both use the same request; buildRequestParams sets scheduleId and the ukey
     * apart.
     */
    private void submitSchedule() {
        HashMap<String, String> params = buildRequestParams();
        if (params != null) {
            MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.NEW_SCHEDULE,
                    ESNConstants.RequestInterface.INVOKE_SCHEDULE_NEW, params, this);
        }
    }

    /**
     * Shared by the repeat picker (request code 3) and the category picker (request code 2).
     * position preselects the current entry in the list.
     */
    private void openTypePicker(int type, int position, int requestCode) {
        Intent typeIntent = new Intent(this, ScheduleTypeActivity.class);
        typeIntent.putExtra(ScheduleTypeActivity.EXTRA_OPERATE_TYPE, type);
        typeIntent.putExtra(ScheduleTypeActivity.EXTRA_POSITION, position);
        startActivityForResult(typeIntent, requestCode);
    }

    /**
     * The picker is told whether the entry is all-day and is given the matching position. The
     * result, request code 4, is stored into whichever list matches the all-day state when it
     * returns.
     */
    private void openRemindPicker(int requestCode) {
        Intent remindIntent = new Intent(this, ScheduleRemindActivity.class);
        remindIntent.putExtra("is_show_all", false);
        remindIntent.putExtra("is_all_day", allDayIcon.isSelected());
        remindIntent.putExtra(ScheduleRemindActivity.KEY_REMIND_POSITION,
                allDayIcon.isSelected() ? allDayRemindPosition : remindPosition);
        startActivityForResult(remindIntent, requestCode);
    }

    /**
     * EventBus delivers this on the main thread. The list object is replaced, not merged;
     * scheduleData's member list is left as it was, and partIds is later built from selectedUsers.
     */
    public void onEventMainThread(ScheduleUserEvent event) {
        if (event != null && memberAdapter != null) {
            selectedUsers = event.getUsers();
            partText.setText(String.format(getString(R.string.schedule_part), selectedUsers.size()));
            memberAdapter.setItems(selectedUsers);
        }
    }

    /**
     * Request code 16 is handled as the camera permission. Only the first result is checked. If it
     * is granted, capture continues into tempImageFile; if it is denied, or there is no result,
     * the settings dialog is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 16:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ToolsPagerView.finishPersimission(this, tempImageFile, MoreOptionClickListener.OPTION_CAPTURE_REQUEST_CODE);

                } else {
                    ToolsPagerView.showSettingDialog(this);
                }
                break;
        }
    }

    /**
     * A bottom sheet shown when the user leaves with a title typed. All four buttons go to the
     * activity's clickListener: back discards the draft, save caches it, and edit and cancel only
     * close the sheet.
     */
    class SaveScheduleDialog extends DialogAdapter {
        private AntiFastClickListener clickListener;

        public SaveScheduleDialog(Context context, AntiFastClickListener listener) {
            super(context);
            this.clickListener = listener;
        }

        @Override
        public int getDialogTheme() {
            return R.style.action_sheet;
        }

        @Override
        public View getContentView() {
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_save_schedule, null);
            contentView.findViewById(R.id.tv_back).setOnClickListener(clickListener);
            contentView.findViewById(R.id.tv_edit).setOnClickListener(clickListener);
            contentView.findViewById(R.id.tv_save).setOnClickListener(clickListener);
            contentView.findViewById(R.id.tv_cancel).setOnClickListener(clickListener);
            return contentView;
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
    }

    /**
     * The contacts helper may answer off the main thread, so the result is posted to the main
     * handler before any view is touched.
     */
    private ICallback callback = new ICallback() {
        @Override
        public void onResult(Object result) {
            applySelection((List<ISelectUser>) result);
        }

        public void applySelection(final List<ISelectUser> users) {
            ESNBaseApplication.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The new selection replaces selectedUsers entirely. Entries with a null user
                    // or an empty id are skipped.
                    if (users != null && TextUtils.isEmpty(selectTag)) {
                        selectedUsers.clear();

                        ArrayList<ScheduleUser> as = scheduleData.getAll_member();

                        if (as == null) {
                            as = new ArrayList<ScheduleUser>();
                        }

                        try {
                            for (int i = 0; i < users.size(); i++) {
                                ISelectUser user = users.get(i);
                                if (user != null && !TextUtils.isEmpty(user.getId())) {
                                    // The limit uses the position in the returned list, so the
                                    // entry at position 101 stops the loop with a toast and the
                                    // first 100 positions are kept.
                                    if (i + 1 > maxCount) {
                                        ToastUtil.showShortToast(
                                                NewCreateScheduleActivity.this,
                                                R.string.app_memail_receiver_limit);
                                        break;
                                    }
                                    UserData ud = UserData.newInstance(user);
                                    as.add(new ScheduleUser(user));
                                    selectedUsers.add(ud);
                                }
                            }
                            // The grid, scheduleData's members and the count are updated together
                            // so that later saves and drafts see the same selection.
                            memberAdapter.setItems(selectedUsers);
                            scheduleData.setAll_member(as);

                            partText.setText(String.format(getString(R.string.schedule_part), selectedUsers.size()));

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
        }
    };
    ContactsSelectHelper contactsHelper;

    /**
     * The same limit of 100 goes to the contacts helper and the group chooser and is checked again
     * in both result loops.
     */
    private final int maxCount = 100;

    private void selectParticipants() {
        if (null == contactsHelper) {
            contactsHelper = new ContactsSelectHelper();
        }

        // The input preselects the current participants, so the helper returns the full new
        // selection rather than only the additions.
        ContactSelectInput contactInput = ContactSelectInput.newInput();
        contactInput.navTitle = getResources().getString(R.string.select_pariticipant);
        contactInput.navColor = Util.getMColor(getResources(),R.color.app_color_schedule);
        contactInput.model = 1;
        contactInput.fromType = 0;
        contactInput.selectedDel = true;
        contactInput.maxNum = maxCount;

        // 初始化选中人员
        List<ISelectUser> list = new ArrayList<>();
        for (UserData userData : selectedUsers) {
            list.add(userData.toISelectUser());
        }
        contactInput.initSelectDatas = list;

        // The result comes back through callback, not through onActivityResult.
        contactsHelper.startSelectUser(
                this,

                0,
                String.valueOf(System.currentTimeMillis()),
                0,
                contactInput,
                callback
        );
    }



    /**
     * The group id falls back to the discussion id. The current IM user is hidden, and the current
     * participants are passed as selected ids. The result arrives as request code 5.
     */
    public void chooseGroupMembers() {
        Intent intent = new Intent(this, ChooseMemberActivity.class);
        intent.putExtra("EXTRA_CHAT_GROUP_ID", TextUtils.isEmpty(groupId) ? discussionGroupId : groupId);
        intent.putExtra("EXTRA_TOKEN", "honour_select_members");
        intent.putExtra("EXTRA_SELECTED_MAX_NUM", maxCount);
        List<Object> hiddenList = new ArrayList<Object>();
        hiddenList.add(YYIMSessionManager.getInstance().getUserId());
        intent.putExtra("EXTRA_HIDDEN_USER", (Serializable) hiddenList);
        List<String> selectedId = new ArrayList<>();
        for (UserData item : selectedUsers) {
            selectedId.add(String.valueOf(item.getId()));
        }
        intent.putExtra("EXTRA_SELECTED_USER", (Serializable) selectedId);
        startActivityForResult(intent, 5);

    }

    /**
     * The more-option panel, tools pager, voice panel and expression panel are shown one at a
     * time. Each "show" hides the other three and marks its own icon with the "_down" image.
     */
    private void showMoreOptionPanel() {
        Util.hideInputMethod(this);
        addFileIcon.setImageResource(R.drawable.icon_tools_more_down);
        galleryIcon.setImageResource(R.drawable.icon_tools_picture);
        voiceIcon.setImageResource(R.drawable.icon_tools_speak);
        expressionIcon.setImageResource(R.drawable.icon_tools_expression);
        moreOptionView.setVisibility(View.VISIBLE);
        expressionContainer.setVisibility(View.GONE);
        voicePanelView.setVisibility(View.GONE);
        toolsPager.setVisibility(View.GONE);
    }

    /**
     * Same pattern as the more-option panel, with the gallery icon marked as active.
     */
    private void showToolsPager() {
        Util.hideInputMethod(this);
        addFileIcon.setImageResource(R.drawable.icon_tools_more);
        galleryIcon.setImageResource(R.drawable.icon_tools_picture_down);
        voiceIcon.setImageResource(R.drawable.icon_tools_speak);
        expressionIcon.setImageResource(R.drawable.icon_tools_expression);
        moreOptionView.setVisibility(View.GONE);
        expressionContainer.setVisibility(View.GONE);
        voicePanelView.setVisibility(View.GONE);
        toolsPager.setVisibility(View.VISIBLE);
    }

    /**
     * A clear button is shown only for the field that gained focus, and only when that field has
     * text; the other field's button is hidden.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et_title:

                addrDeleteView.setVisibility(View.GONE);
                if (TextUtils.isEmpty(titleEdit.getText().toString())) {
                    themeDeleteView.setVisibility(View.GONE);
                } else {
                    themeDeleteView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.et_address:
                themeDeleteView.setVisibility(View.GONE);
                if (TextUtils.isEmpty(addrEdit.getText().toString())) {
                    addrDeleteView.setVisibility(View.GONE);
                } else {
                    addrDeleteView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.content_with_attachment:
                addrDeleteView.setVisibility(View.GONE);
                themeDeleteView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface method) {

    }

    /**
     * On success the schedule gets its new id, the draft is cleared, scheduleData is returned as
     * the result, a calendar sync is requested and the screen finishes. A non-zero error code goes
     * to batchError. Any exception, such as an unparsable reply, shows the generic interface
     * error.
     */
    @Override
    public void onPostExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface method, String json) {
        try {
            switch (method) {
                case INVOKE_SCHEDULE_NEW:
                    Jmodel<Object> jm = GsonUtils.getJmodel(json, Object.class);
                    if (jm.getError_code().equals("0")) {
                        // Only a newly created schedule posts ScheduleChangeEvent; an edit shows
                        // its own toast and posts nothing.
                        if (isEditMode) {
                            ToastUtil.showToast(this, "编辑完成");
                        } else {
                            ToastUtil.showToast(this, "创建成功");
                            EventBus.getDefault().post(new ScheduleChangeEvent());
                        }
                        // optInt gives 0 when the reply has no scheduleId, so the id is
                        // overwritten in that case too.
                        JSONObject obj = new JSONObject(json).optJSONObject("data");
                        if (obj != null) {
                            scheduleData.setId(obj.optInt("scheduleId"));
                        }
                        // Clearing the draft keeps the next create screen from being prefilled
                        // with this schedule.
                        SharedPreferencesUtil.saveString(this, editCacheKey, "");
                        Intent i = new Intent();
                        i.putExtra("schedule_data", scheduleData);
                        setResult(Activity.RESULT_OK, i);
                        //同步日历类型
                        PermissionManager.getInstance().requestCalendarStatus(NewCreateScheduleActivity.this, 11, new PermissionManager.PermissionCallback() {
                            // Whether the schedule is written to the phone calendar depends only
                            // on the sync preference, default true; the granted and denied lists
                            // are not read. scheduleData holds millisecond times from
                            // buildRequestParams at this point.
                            @Override
                            public void permissionResult(int requestCode, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                                boolean isSync = SharedPreferencesUtil.getBoolean(NewCreateScheduleActivity.this, NewScheduleActivity.syncPhoneKey, true);
                                if (isSync) {
                                    CalenderUtil.insertOrUpdateSchedule(scheduleData);
                                }

                            }
                        });

                        // finish is called right after the permission request; the callback keeps
                        // its own reference to scheduleData.
                        finish();
                    } else {
                        batchError(jm);
                    }
                    break;
            }
        } catch (Exception e) {
            ToastUtil.showToast(this, getString(R.string.interface_error));
        }
    }


    /**
     * Copies the form into scheduleData and into the request map together. scheduleData keeps
     * millisecond time strings, while the request gets the values from DateUtil.javaTimeToPhpTime.
     * Returns null, after a toast, only when start is later than end.
     */
    private HashMap<String, String> buildRequestParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        UserInfoManager userManager = UserInfoManager.getInstance();
        params.put("member_id", userManager.getMuserId() + "");
        String title = titleEdit.getText().toString().trim();

        scheduleData.setMember_id(userManager.getMuserId());
        scheduleData.setTitle(title);
        params.put("title", title);

        // A parse failure is only printed; the times compared below are then the ones scheduleData
        // held before.
        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        try {
            if (!TextUtils.isEmpty(startTime)) {
                Date startT = formater.parse(startTime);
                long start = startT.getTime();
                scheduleData.setStart_time(start + "");
                params.put("start_time", DateUtil.javaTimeToPhpTime(start));
            }
            if (!TextUtils.isEmpty(endTime)) {
                Date endT = formater.parse(endTime);
                long end = endT.getTime();
                scheduleData.setEnd_time(end + "");
                params.put("end_time", DateUtil.javaTimeToPhpTime(end));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The comparison reads back from scheduleData, so an empty or unparsable time string falls
        // back to the value already stored there. Equal start and end are accepted.
        long start = Long.parseLong(scheduleData.getStart_time());
        long end = Long.parseLong(scheduleData.getEnd_time());
        if (start > end) {
            ToastUtil.showToast(this,
                    getResources().getString(R.string.schedule_time_error));
            return null;
        }
        String addr = addrEdit.getText().toString();

        scheduleData.setAddr(addr);
        params.put("addr", addr);
        // is_private is the inverse of isPublic, while scheduleData stores the direct flag. For
        // example, a public entry sends is_private "0" and stores is_public "1".
        params.put("is_all_day", allDayIcon.isSelected() ? "1" : "0");
        params.put("is_private", isPublic ? "0" : "1");

        scheduleData.setIs_all_day(allDayIcon.isSelected() ? 1 : 0);
        scheduleData.setIs_public(isPublic ? "1" : "0");

        // All-day reminders send the list index. Timed reminders send the minutes from
        // REMIND_MINUTES for the chosen position. saveDraft caches them the same way.
        if (allDayIcon.isSelected()) {
            scheduleData.setAllDayRemindTime(allDayRemindPosition);
            params.put("allDayRemindTime", allDayRemindPosition + "");
        } else {
            scheduleData.setRemindTime(ScheduleRemindActivity.REMIND_MINUTES[remindPosition]);
            params.put("remindTime",
                    ScheduleRemindActivity.REMIND_MINUTES[remindPosition] + "");
        }

        params.put("remind_type", remindType + "");

        String content = contentEdit.getText().toString().trim();

        scheduleData.setContent(content);
        params.put("content", content);
        params.put("create_source", createSource + "");
        if (isEditMode) {
            params.put("scheduleId", scheduleData.getId() + "");
        }

        // Participants are joined by muid with commas, without a trailing comma. The conflict
        // check uses getId values instead.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < selectedUsers.size(); i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(String.valueOf(selectedUsers.get(i).getMuid()));
        }
        params.put("partIds", sb.toString());
        params.put("cate", scheduleType + "");
        params.put("objType", objType + "");
        // objTypeId is sent only when scheduleData carries a non-zero one.
        if (scheduleData.getObjTypeId() != 0) {
            params.put("objTypeId", String.valueOf(scheduleData.getObjTypeId()));
        }
        // The group ids taken from the intent or the edit data are replaced here by the ones held
        // in scheduleData, when it holds them.
        if (scheduleData != null) {
            groupId = TextUtils.isEmpty(scheduleData.getGroupId()) ? groupId : scheduleData.getGroupId();
            discussionGroupId = TextUtils.isEmpty(scheduleData.getDiscussionGroupId()) ? discussionGroupId : scheduleData.getDiscussionGroupId();
        }
        // The group id is converted through JUMPHelper.getTeamId before sending; the discussion id
        // is sent as it is.
        if (!TextUtils.isEmpty(groupId)) {
            params.put("groupId", String.valueOf(JUMPHelper.getTeamId(groupId)));
        }
        if (!TextUtils.isEmpty(discussionGroupId)) {
            params.put("discussionGroupId", "" + discussionGroupId);
        }
        if (!TextUtils.isEmpty(otherInfo)) {
            params.put("other", otherInfo);
        }
        // A UUID's 36 characters minus its 4 hyphens leaves a 32-character hex key. Edit mode
        // sends the ukey already held in scheduleData; create mode sends this fresh key.
        String key = UUID.randomUUID().toString().replaceAll("-", "");
        params.put("ukey", isEditMode ? scheduleData.getUkey() : key);

        return params;
    }

    /**
     * Adds speech input to the more-option panel. The recognizer is created on first use and
     * reused afterwards, with results going to onRecognize.
     */
    class MoreOptionListener extends MoreOptionClickListener {

        public MoreOptionListener(Activity activity, int options) {
            super(activity, options);
        }

        @Override
        public void onSpeechInput() {
            super.onSpeechInput();
            if (voiceRecognizer == null) {
                voiceRecognizer = new VoiceRecognize(NewCreateScheduleActivity.this);
                voiceRecognizer.setOnRecognizeListener(NewCreateScheduleActivity.this);
            }
            voiceRecognizer.startRecognize();
        }
    }

    /**
     * A second tap hides only the voice panel and resets its icon; the other panels are left
     * hidden.
     */
    private void toggleVoicePanel() {
        if (voicePanelView.getVisibility() == View.GONE) {
            voicePanelView.setVisibility(View.VISIBLE);
            moreOptionView.setVisibility(View.GONE);
            toolsPager.setVisibility(View.GONE);
            expressionContainer.setVisibility(View.GONE);

            addFileIcon.setImageResource(R.drawable.icon_tools_more);
            galleryIcon.setImageResource(R.drawable.icon_tools_picture);
            voiceIcon.setImageResource(R.drawable.icon_tools_speak_down);
            expressionIcon.setImageResource(R.drawable.icon_tools_expression);
        } else {
            voicePanelView.setVisibility(View.GONE);
            voiceIcon.setImageResource(R.drawable.icon_tools_speak);
        }
    }

    /**
     * Loads the initial picker value from the start time, the end time or the remind-cancel text,
     * depending on pickerTarget. Calendar months count from 0, which is why the picker is given
     * pickMonth + 1.
     */
    private void loadPickerDate() {
        Date date = null;
        DateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            if (pickerTarget == 0) {
                date = formater.parse(startTime);
            } else if (pickerTarget == 1) {
                date = formater.parse(endTime);
            } else if (pickerTarget == 2) {
                date = DateUtil.parseCurDate(remindCancelText.getText().toString());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        pickYear = c.get(Calendar.YEAR);
        pickMonth = c.get(Calendar.MONTH);
        pickDay = c.get(Calendar.DAY_OF_MONTH);
        pickHour = c.get(Calendar.HOUR_OF_DAY);
        pickMinute = c.get(Calendar.MINUTE);
    }

    /**
     * Filled by loadPickerDate just before each dialog is built; they only seed the dialog.
     */
    int pickYear = 0, pickMonth = 0, pickDay = 0, pickHour = 0, pickMinute = 0;

    /**
     * Runs after every picker result but acts only when the start time was picked. The fields are
     * compared from year down to minute, which is the same as asking whether start >= end. An end
     * equal to the start counts as invalid too. An invalid end is moved to one hour after the
     * start, on the next day when needed. For example, start 14:20 with end 13:00 on the same
     * day gives end 15:20. In all-day mode the end time suffix is used instead.
     */
    private void adjustEndTime() {
        DateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            // The start is compared with the current end only when the start was picked; picking
            // the end time itself is never corrected here.
            if (pickerTarget == 0) {
                Date date1 = formater.parse(startTime);

                Calendar c1 = Calendar.getInstance();
                c1.setTime(date1);
                int year1 = c1.get(Calendar.YEAR);
                int month1 = c1.get(Calendar.MONTH);
                int day1 = c1.get(Calendar.DAY_OF_MONTH);
                int hour1 = c1.get(Calendar.HOUR_OF_DAY);
                int minute1 = c1.get(Calendar.MINUTE);

                Date date2 = formater.parse(endTime);

                Calendar c2 = Calendar.getInstance();
                c2.setTime(date2);
                int year2 = c2.get(Calendar.YEAR);
                int month2 = c2.get(Calendar.MONTH);
                int day2 = c2.get(Calendar.DAY_OF_MONTH);
                int hour2 = c2.get(Calendar.HOUR_OF_DAY);
                int minute2 = c2.get(Calendar.MINUTE);

                boolean isValid = true;

                if (year1 > year2) {
                    isValid = false;
                } else if (year1 == year2) {
                    if (month1 > month2) {
                        isValid = false;
                    } else if (month1 == month2) {
                        if (day1 > day2) {
                            isValid = false;
                        } else if (day1 == day2) {
                            if (hour1 > hour2) {
                                isValid = false;
                            } else if (hour1 == hour2) {
                                if (minute1 > minute2) {
                                    isValid = false;
                                } else if (minute1 == minute2) {
                                    // an end equal to the start also needs to be moved
                                    isValid = false;
                                }
                            }
                        }
                    }
                }

                if (!isValid) {
                    // s1 is the date part of the start, including the space after it.
                    String s1 = startTime.substring(0, startTime.indexOf(" ") + 1);
                    if(allDayIcon.isSelected()){
                        endTime = s1+" "+END_TIME_SUFFIX;
                    }else{
                        // Adding the hour through Calendar handles day, month and year rollover.
                        // For example, a start of 23:30 gives an end of 00:30 on the next day.
                        c1.add(Calendar.HOUR_OF_DAY, 1);
                        endTime = formater.format(c1.getTime());
                    }
                    endTimeText.setText(endTime);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog opens on the value for pickerTarget. Date-only mode is used for the remind-cancel
     * date and whenever all-day is on.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showDateTimePicker() {
        loadPickerDate();
        boolean isAllDay = false;
        if (pickerTarget == 2 || allDayIcon.isSelected()) {
            isAllDay = true;
        }
        DateTimePickerDialog dialog = new DateTimePickerDialog(this, pickYear, pickMonth + 1,
                pickDay, pickHour, pickMinute, isAllDay,
                new DateTimePickerDialog.DateTimeSetListener() {

                    @Override
                    public void onDateTimeSet(String time, boolean isAllDay) {
                        // The dialog's year, month and day markers are turned into hyphens and the
                        // day marker dropped, so the text matches the "yyyy-MM-dd HH:mm" pattern
                        // the other methods parse.
                        String t = time.replace("年", "-").replace("月", "-").replace("日", "");
                        if (pickerTarget == 0) {
                            startTime = t;
                            startTimeText.setText(t);
                        } else if (pickerTarget == 1) {
                            endTime = t;
                            endTimeText.setText(t);
                        }else if (pickerTarget == 2) {
                            // Only the date part before the first space is shown for the
                            // remind-cancel date.
                            remindCancelText.setText(t.split(" ")[0]);
                        }
                        // Runs after every pick, but adjustEndTime acts only when the start time
                        // was the target.
                        adjustEndTime();
                    }
                });
        dialog.showPicker();
    }

    /**
     * type is used directly as the list index, so it must lie within REPEAT_NAMES.
     */
    private String getRepeatName(int type) {
        return ScheduleTypeActivity.REPEAT_NAMES[type];
    }

    /**
     * A new sheet is built on every call; the field keeps the latest one so the edit and cancel
     * buttons can close it.
     */
    private void showSaveDialog() {
        saveDialog = new SaveScheduleDialog(this, clickListener);
        saveDialog.showDialog();
    }

    // Caches the unsaved schedule in the same shape as a server response so it can be restored later
    private void saveDraft() {
        // The shape matches what GsonUtils.getJmodel reads in initScheduleData: error_code 0 with
        // the form under "data".
        JSONObject cache = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("title", titleEdit.getText().toString());
            if (!TextUtils.isEmpty(addrEdit.getText().toString())) {
                data.put("addr", addrEdit.getText().toString());
            }
            data.put("is_all_day", allDayIcon.isSelected() ? 1 : 0);
            String start = startTimeText.getText().toString();
            SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            if (!TextUtils.isEmpty(start)) {
                // Times are stored in seconds, matching the multiplication by 1000 when
                // initScheduleData restores them. An empty time is stored as "".
                data.put("start_time", DateUtil.getTimeStamp(formater.parse(start)) / 1000L);
            } else {
                data.put("start_time", "");
            }
            String end = endTimeText.getText().toString();
            if (!TextUtils.isEmpty(end)) {
                data.put("end_time", DateUtil.getTimeStamp(formater.parse(end)) / 1000L);
            } else {
                data.put("end_time", "");
            }
            // Reminder values go on the top-level object beside "data"; timed entries store
            // minutes and all-day entries store the index.
            if (allDayIcon.isSelected()) {
                cache.put("allDayRemindTime", allDayRemindPosition);
            } else {
                cache.put("remindTime", ScheduleRemindActivity.REMIND_MINUTES[remindPosition]);
            }
            // The current remindType is what gets cached.
            data.put("remind_type", remindType);
            // Each participant is cached with member_id, name and mobile, in list order.
            JSONArray members = new JSONArray();
            for (int i = 0; i < selectedUsers.size(); i++) {
                JSONObject member = new JSONObject();
                member.put("member_id", selectedUsers.get(i).getMuid());
                member.put("name", selectedUsers.get(i).getName());
                member.put("mobile", selectedUsers.get(i).getMobile());
                members.put(i, member);
            }
            data.put("all_member", members);
            cache.put("data", data);
            cache.put("error", "");
            cache.put("error_code", 0);
            cache.put("error_description", "");
            cache.put("tip_level", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The draft is written even if building it failed part way, which can leave "{}";
        // initScheduleData ignores that value.
        SharedPreferencesUtil.saveString(this, editCacheKey, cache.toString());
        // Saving the draft also leaves the screen.
        onBackPressed();
    }

    /**
     * One listener handles every click on this screen and in the save sheet, switching on the view
     * id.
     */
    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                // Leaving with a typed title offers the save sheet; an empty title leaves at once.
                case R.id.nav_left_bt:
                    if (!TextUtils.isEmpty(titleEdit.getText().toString())) {
                        showSaveDialog();
                    } else {
                        onBackPressed();
                    }
                    break;
                // The save flow checks in order: a title is required, the title's count from
                // Util.getZH_CN_UnicodeCount must be at most 60, and the content must be at most
                // 300 characters. The times are then re-read from the views.
                case R.id.nav_right_tv:
                    if (TextUtils.isEmpty(titleEdit.getText().toString())) {
                        ToastUtil.showToast(
                                NewCreateScheduleActivity.this,
                                getResources().getString(R.string.schedule_input_title));
                    } else if (Util.getZH_CN_UnicodeCount(titleEdit.getText().toString()) > 60) {
                        ToastUtil.showToast(NewCreateScheduleActivity.this,
                                getResources().getString(R.string.schedule_title_to_long));
                    } else if (contentEdit.getText().toString().length() > 300) {
                        ToastUtil.showToast(NewCreateScheduleActivity.this,
                                getResources().getString(R.string.schedule_content_to_long));
                    } else {
                        // Re-reading the text views makes the saved times match what is on screen,
                        // including changes from the all-day toggle.
                        startTime = startTimeText.getText().toString().trim();
                        endTime = endTimeText.getText().toString().trim();
                        long startL = 0, endL = 0;
                        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                        try {
                            Date startDate = formater.parse(startTime);
                            startL = startDate.getTime();
                            Date endDate = formater.parse(endTime);
                            endL = endDate.getTime();
                            if (startL > endL) {
                                ToastUtil.showToast(NewCreateScheduleActivity.this,
                                        getResources().getString(R.string.schedule_time_error));
                                break;
                            }
                        } catch (ParseException ex) {
                            // A parse failure is only logged; startL and endL then stay 0 and the
                            // conflict check is sent with those values.
                            MLog.e(TAG, ex.toString());
                        }
                        // Ids are joined with a trailing comma, which the substring below removes.
                        // With no participants there is nothing to check and the schedule is
                        // submitted directly.
                        StringBuilder tag = new StringBuilder();
                        if (selectedUsers != null && selectedUsers.size() > 0) {
                            for (UserData user : selectedUsers) {
                                tag.append(user.getId()).append(",");
                            }
                        }

                        final long finalStartL = startL, finalEndL = endL;
                        if (!TextUtils.isEmpty(tag.toString())) {
                            checkConflict(finalStartL, finalEndL, tag.substring(0, tag.length() - 1), new OnConflictResolvedListener() {
                                @Override
                                public void onConflictResolved() {
                                    submitSchedule();
                                }
                            });
                        } else {
                            submitSchedule();
                        }
                    }
                    break;
                // Discarding clears the draft before leaving, so the next visit starts fresh.
                case R.id.tv_back:
                    SharedPreferencesUtil.saveString(NewCreateScheduleActivity.this, editCacheKey, "");
                    onBackPressed();
                    break;
                // Edit and cancel both just close the save sheet and stay on the form.
                case R.id.tv_edit:
                    if (saveDialog != null) {
                        saveDialog.dismissDialog();
                    }
                    break;
                case R.id.tv_save:
                    saveDraft();
                    break;
                case R.id.tv_cancel:
                    if (saveDialog != null) {
                        saveDialog.dismissDialog();
                    }
                    break;
                case R.id.theme_delete:
                    titleEdit.setText("");
                    themeDeleteView.setVisibility(View.GONE);
                    break;

                case R.id.addr_delete:
                    addrEdit.setText("");
                    addrDeleteView.setVisibility(View.GONE);
                    break;
                // The chosen address returns as request code 1 under "addrstr".
                case R.id.iv_map_addr:
                    Intent mapIntent = new Intent();
                    mapIntent.setClass(NewCreateScheduleActivity.this.context, MapChooseActivity.class);
                    mapIntent.putExtra("option_mode", 65536);
                    startActivityForResult(mapIntent, 1);
                    break;

                // Turning all-day on forces the start to START_TIME_SUFFIX and the end to
                // END_TIME_SUFFIX on their own dates. Turning it off changes only the remind text;
                // the times stay as they are.
                case R.id.iv_all_day:
                    // The selected state of allDayIcon is the only all-day flag;
                    // buildRequestParams, saveDraft, the reminder picker and the date picker all
                    // read it from the view.
                    if (allDayIcon.isSelected()) {
                        allDayIcon.setSelected(false);
                        remindTimeText.setText(ScheduleRemindActivity.REMIND_TEXTS[remindPosition]);
                    } else {
                        allDayIcon.setSelected(true);
                        remindTimeText.setText(ScheduleRemindActivity.ALL_DAY_REMIND_TEXTS[allDayRemindPosition]);
                        String ymd = startTime.substring(0,11);
                        startTime = ymd+START_TIME_SUFFIX;
                        String ymd1 = endTime.substring(0,11);
                        endTime = ymd1+END_TIME_SUFFIX;
                        startTimeText.setText(startTime);
                        endTimeText.setText(endTime);
                    }
                    break;

                // The icon state and isPublic are flipped together, so they stay equal.
                case R.id.iv_public:
                    if (isPublic) {
                        publicIcon.setSelected(false);
                    } else {
                        publicIcon.setSelected(true);
                    }
                    isPublic = !isPublic;
                    break;

                // Each time row sets pickerTarget before opening the shared picker, so that
                // loadPickerDate and the dialog callback know which field to use.
                case R.id.ll_start_time:
                    pickerTarget = 0;
                    showDateTimePicker();
                    break;

                case R.id.ll_end_time:
                    pickerTarget = 1;
                    showDateTimePicker();
                    break;
                case R.id.ll_remind_cancel:
                    pickerTarget = 2;
                    showDateTimePicker();
                    break;
                // Opens the reminder list; the result returns as request code 4.
                case R.id.ll_remind_time:
                    openRemindPicker(4);
                    break;

                // Opens the repeat list preselected at remindType; the result returns as request
                // code 3.
                case R.id.ll_remind_cycle:
                    openTypePicker(ScheduleTypeActivity.TYPE_REPEAT, remindType, 3);
                    break;

                // Turns scheduleType into the picker's list position. Codes 3 and 4 are swapped in
                // the list. For example, 1 gives 0, 2 gives 1, 3 gives 3, 4 gives 2 and 5 gives 4.
                case R.id.ll_schedule_type:
                    int type = scheduleType - 1;
                    if (scheduleType == 3) {
                        type = scheduleType;
                    } else if (scheduleType == 4) {
                        type = scheduleType - 2;
                    }
                    openTypePicker(ScheduleTypeActivity.TYPE_CREATE, type, 2);
                    break;

                case R.id.voice:
                    toggleVoicePanel();
                    scrollToBottom();
                    break;

                // The gallery icon toggles the tools pager. Hiding it only resets this icon.
                case R.id.btn_gal:
                    if (toolsPager.getVisibility() == View.GONE) {
                        showToolsPager();
                        scrollToBottom();
                    } else {
                        toolsPager.setVisibility(View.GONE);
                        galleryIcon.setImageResource(R.drawable.icon_tools_picture);
                    }
                    break;

                // The camera file is made first so that the permission flow can reuse it.
                // OPTION_CAPTURE_REQUEST_CODE is also used in onRequestPermissionsResult for code 16.
                case R.id.btn_camera:
                    try {
                        tempImageFile = File.createTempFile(Util.createFileName(16), ".jpg",
                                getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Without the file there is nothing to capture into, so the click is
                        // abandoned.
                        return;
                    }
                    ToolsPagerView.checkPersimission(NewCreateScheduleActivity.this, tempImageFile, MoreOptionClickListener.OPTION_CAPTURE_REQUEST_CODE);
                    break;

                // The icons are reset here, not in showExpressionPanel, so that method only
                // changes visibility.
                case R.id.expression:
                    if (expressionContainer.getVisibility() == View.GONE) {
                        showExpressionPanel();
                        addFileIcon.setImageResource(R.drawable.icon_tools_more);
                        galleryIcon.setImageResource(R.drawable.icon_tools_picture);
                        voiceIcon.setImageResource(R.drawable.icon_tools_speak);
                        expressionIcon.setImageResource(R.drawable.icon_tools_expression_down);
                    } else {
                        expressionIcon.setImageResource(R.drawable.icon_tools_expression);
                        expressionContainer.setVisibility(View.GONE);
                    }
                    break;

                // The add-file icon toggles the more-option panel.
                case R.id.add_file:
                    if (moreOptionView.getVisibility() == View.GONE) {
                        showMoreOptionPanel();
                        scrollToBottom();
                    } else {
                        addFileIcon.setImageResource(R.drawable.icon_tools_more);
                        moreOptionView.setVisibility(View.GONE);
                    }
                    break;
                // The participants icon always opens the full list, whatever the count.
                case R.id.iv_users:
                    openUsersPage();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Pads values below 10 with a leading zero. For example, 7 gives "07" and 12 gives "12".
     */
    String twoDigit(int time){
        if(time < 10){
            return "0"+time;
        }else{
            return time+"";
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only RESULT_OK results are handled. Request codes 1 to 6 come from this screen's own
     * pickers; the MoreOptionClickListener codes, 4097 and OPEN_PREVIEW__REQUEST_CODE come from the
     * tool panels.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Results with any other code are ignored.
                case 4097:
                    isOriginal = data.getBooleanExtra("is_original", false);
                    break;
                // The tools pager selection is restored only when no "all_path" array came back
                // and a media list did.
                case PreviewImageActivity.OPEN_PREVIEW__REQUEST_CODE:
                    String[] aa = data.getStringArrayExtra("all_path");
                    ArrayList<MediaModel> selectedMedia = (ArrayList<MediaModel>) data.getSerializableExtra("selectedlist");
                    if (aa == null && selectedMedia != null) {
                        toolsPager.setSelectedMedia(selectedMedia);
                        toolsPager.updateMediaModels();
                    }
                    break;
                case 1:
                    if (data != null) {
                        String adr = data.getStringExtra("addrstr");
                        addrEdit.setText(adr);
                        addrDeleteView.setVisibility(View.VISIBLE);
                    }
                    break;
                // The category result gives its position, its colour resource and its name. They
                // update scheduleType, the icon tint and the label, with fallbacks of 1 and
                // schedule_work.
                case 2:
                    if (data != null) {
                        int sctype = data.getIntExtra(ScheduleTypeActivity.EXTRA_POSITION, 1);
                        int color = data.getIntExtra("schedule_color", R.color.schedule_work);
                        String scname = data.getStringExtra("schedule_type");
                        scheduleType = sctype;
                        typeIcon.setColorFilter(Util.getMColor(getResources(), color));
                        typeText.setText(scname);
                    }
                    break;
                // The repeat result's position becomes remindType directly; the label is taken
                // from the returned name, not from REPEAT_NAMES.
                case 3:
                    if (data != null) {
                        int repType = data.getIntExtra(ScheduleTypeActivity.EXTRA_POSITION, 0);
                        String rep = data.getStringExtra("schedule_type");
                        remindCycleText.setText(rep);
                        remindType = repType;
                    }
                    break;
                // The position is stored into the all-day list or the timed list depending on the
                // toggle's state now, not when the picker was opened.
                case 4:
                    if (data != null) {
                        int position = data.getIntExtra("remind_position", 5);
                        if (allDayIcon.isSelected()) {
                            allDayRemindPosition = position;
                            remindTimeText.setText(ScheduleRemindActivity.ALL_DAY_REMIND_TEXTS[position]);
                        } else {
                            remindPosition = position;
                            remindTimeText.setText(ScheduleRemindActivity.REMIND_TEXTS[position]);
                        }
                    }
                    break;
                // Group-member results replace the selection. Ids are parsed as integers for
                // ScheduleUser, and any failure stops the loop with a printed trace, keeping the
                // members added so far.
                case 5:
                    if (data != null && memberAdapter != null) {
                        ArrayList<IUser> users = (ArrayList<IUser>) data.getSerializableExtra("selectUsers");
                        selectedUsers.clear();

                        ArrayList<ScheduleUser> as = new ArrayList<ScheduleUser>();

                        try {
                            for (int i = 0; i < users.size(); i++) {
                                IUser user = users.get(i);
                                if (user != null && !TextUtils.isEmpty(user.getId())) {

                                    // As in the contacts callback, the position in the list
                                    // decides the limit, so the entry at position 101 stops the
                                    // loop.
                                    if (i + 1 > maxCount) {
                                        ToastUtil.showShortToast(
                                                NewCreateScheduleActivity.this,
                                                R.string.app_memail_receiver_limit);
                                        break;
                                    }

                                    UserData ud = UserData.newInstance(user);
                                    as.add(new ScheduleUser(user.getIcon(), Integer.parseInt(user.getId()), user.getName()));
                                    selectedUsers.add(ud);
                                }
                            }

                            memberAdapter.setItems(selectedUsers);
                            scheduleData.setAll_member(as);

                            partText.setText(String.format(getString(R.string.schedule_part), selectedUsers.size()));

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;
                // The users page returns its edited list, which replaces selectedUsers and
                // refreshes the count and grid.
                case 6:
                    if (data != null && memberAdapter != null) {
                        selectedUsers = (ArrayList<UserData>) data.getSerializableExtra("schedule_user");
                        partText.setText(String.format(getString(R.string.schedule_part), selectedUsers.size()));
                        memberAdapter.setItems(selectedUsers);
                    }
                    break;

                case MoreOptionClickListener.OPTION_CHOOSE_PICTURE_REQUEST_CODE:
                    if (data != null) {
                        isOriginal = data.getBooleanExtra("is_original", false);
                    }
                    break;
                // An empty path gives a toast and stops. File.length returns 0 for a missing file,
                // so a missing file is reported the same way as an empty one.
                case MoreOptionClickListener.OPTION_CHOOSE_ATTACHMENT_REQUEST_CODE:
                    String filePath = data.getExtras().getString("filePath");

                    if (TextUtils.isEmpty(filePath)) {
                        Toast.makeText(NewCreateScheduleActivity.this, "解析文件路径出错", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    File file = new File(filePath);
                    long length = file.length();
                    if (length == 0) {
                        ToastUtil.showToast(this, "文件为空");
                        return;
                    }
                    scrollToBottom();
                    break;
                case MoreOptionClickListener.OPTION_CHOOSE_VIDEO_REQUEST_CODE:
                    if (data != null) {
                        scrollToBottom();
                    }
                    break;
                // The recorded duration is read from "voicetime" with a default of 0.
                case MoreOptionClickListener.OPTION_ADD_VOICE_REQUEST_CODE:
                    if (data != null) {
                        long leng = data.getLongExtra("voicetime", 0L);
                        FvExtData extData = new FvExtData();
                        extData.setTimeLong(leng);
                    }
                    break;
            }
        }
    }


    /**
     * Builds audio extension data with the duration in seconds and scrolls the form to the bottom.
     */
    private void sendVoiceMessage(String path, long time) {
        FvExtData extData = new FvExtData();
        extData.setType("audio");
        extData.setTimeLong(time);
        scrollToBottom();
    }

    /**
     * Scrolls the form so the panel at the bottom of rootLayout is in view; the panel toggles call
     * it after showing a panel.
     */
    public void scrollToBottom() {
        Util.scrollToBottom(scrollView, rootLayout);
    }


    /**
     * Hides the keyboard and every other panel; the caller sets the icon images.
     */
    private void showExpressionPanel() {
        Util.hideInputMethod(this);
        moreOptionView.setVisibility(View.GONE);
        expressionContainer.setVisibility(View.VISIBLE);
        voicePanelView.setVisibility(View.GONE);
        toolsPager.setVisibility(View.GONE);
    }

    /**
     * Stops any voice playback when the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();

        VoicePlayView.VoiceControl.getInstance().stopVoice();

    }

    @Override
    public void onRecognize(String result) {

    }

    /**
     * Stops recognition and recording before unregistering from EventBus.
     */
    @Override
    protected void onDestroy() {
        if (voiceRecognizer != null) {
            voiceRecognizer.stopRecognize();
        }
        // The encoder is cleared after stopping, so the handler does not stop it a second time.
        if (voiceRecordHandler != null && voiceRecordHandler.encoder != null) {
            voiceRecordHandler.encoder.stop();
            voiceRecordHandler.encoder = null;
        }

        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    /**
     * Being static with a WeakReference, the handler does not keep the activity reachable. Each
     * message first checks that the activity is still there and returns if not. The message codes
     * drive a recording cycle: start, stop for review, cancel, encoding finished and send.
     */
    public static class VoiceRecordHandler extends Handler {
        RecMicToMp3 encoder;
        SendMsgThread sendThread;
        long lastRecordTime;
        private String path = null;

        WeakReference<NewCreateScheduleActivity> activityRef;

        public VoiceRecordHandler(NewCreateScheduleActivity activity) {
            activityRef = new WeakReference<NewCreateScheduleActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            NewCreateScheduleActivity activity = activityRef.get();
            if (activity == null)
                return;
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 0 starts the panel's timer for the current recording path.
                case 0:
                    activity.voicePanelListener.startTimer(activity, path);
                    break;
                // Code 1 ends the 300 ms loop that code 18 keeps alive.
                case 1:
                    removeMessages(18);
                    break;
                // Code 16 starts recording. Pending starts are dropped first so only this one
                // runs.
                case 16:
                    removeMessages(16);
                    long now = System.currentTimeMillis();
                    // The gap is counted in whole seconds and must be above 1. For example, 1900
                    // ms gives 1 and is rejected, while 2000 ms gives 2 and is allowed.
                    // lastRecordTime is updated in both cases, so a rejected tap also restarts the
                    // wait.
                    long dis = (now - lastRecordTime) / 1000;
                    if (dis > 1) {
                        if (encoder != null) {
                            encoder.stop();
                            encoder = null;
                        }
                        path = StorageUtil.getReservedStoragePath(Environment.DIRECTORY_ALARMS) +
                                File.separator + Util.createFileName(16) + ".mp3";
                        // Any previous encoder is stopped first, so only one records at a time.
                        // Each recording gets a new mp3 file name.
                        encoder = new RecMicToMp3(path, 8000);
                        encoder.setHandle(this);
                        encoder.start();
                    } else {
                        ToastUtil.showToast(activity, R.string.record_later);
                        activity.pendingVoiceSend = false;
                        resetState();
                    }
                    lastRecordTime = System.currentTimeMillis();
                    break;
                // Code 17 stops everything: both flags are cleared, the panel timer is removed and
                // the encoder is stopped.
                case 17:
                    activity.pendingVoiceSend = false;
                    activity.voiceCancelled = false;
                    removeCallbacks(activity.voicePanelListener.runnable);
                    activity.voicePanelListener.runnable = null;
                    removeMessages(16);
                    if (encoder != null)
                        encoder.stop();
                    break;
                // Code 18 reposts itself every 300 ms until code 1 removes it.
                case 18:
                    sendEmptyMessageDelayed(18, 300);
                    break;
                // Code 24 shows the total time from arg1 and the progress from arg2.
                case 24:
                    int max = msg.arg1;
                    int cur = msg.arg2;
                    activity.voicePanelView.setTime(Util.convertMilliSecondToMinute2(max));
                    activity.voicePanelView.updateProgress(cur);
                    break;
                // Code 25 shows the time in arg1 and puts the panel in its paused state.
                case 25:
                    int time = msg.arg1;
                    activity.voicePanelView.setTime(Util.convertMilliSecondToMinute2(time));
                    activity.voicePanelView.setState(VoicePanelView.STATE.PAUSE);
                    break;
                // Code 32 checks a finished recording. An empty path or a stored duration under
                // one second gives a toast and returns the panel to idle.
                case 32:
                    activity.pendingVoiceSend = false;
                    activity.voiceCancelled = false;
                    String donePath = (String) msg.obj;
                    if (TextUtils.isEmpty(donePath)) {
                        ToastUtil.showToast(activity, R.string.record_later);
                        activity.voicePanelView.setState(VoicePanelView.STATE.IDLE);
                        break;
                    }
                    int dura = activity.voiceDurations.get(new File(donePath).getName());
                    if (dura < 1) {
                        ToastUtil.showToast(activity, R.string.record_short_tip);
                        activity.voicePanelView.setState(VoicePanelView.STATE.IDLE);
                        break;
                    }
                    break;
                // Code 9 arrives when encoding finishes, with the file path in obj. The duration
                // is stored first, and then one of three paths runs: keep the file for review,
                // delete it after a cancel, or send it.
                case 9:
                    activity.dismissProgressDialog();
                    resetState();
                    String voicePath = (String) msg.obj;
                    activity.voiceDurations.put(new File(voicePath).getName(), activity.voicePanelListener.getTime());
                    // In review mode the path and seconds are tagged onto the play and send
                    // buttons, so the panel can play or send the file later.
                    if (activity.pendingVoiceSend) {
                        int max1 = activity.voicePanelListener.getTime() * 1000;
                        activity.voicePanelView.setTime(Util.convertMilliSecondToMinute2(max1));
                        View playView = activity.voicePanelView.getPlayBtn();
                        View sendView = activity.voicePanelView.getSendBtn();
                        //不能在此发送
                        if (playView != null) {
                            playView.setTag(R.id.voice_path, voicePath);
                            playView.setTag(R.id.voice_time, activity.voicePanelListener
                                    .getTime());
                        }
                        if (sendView != null) {
                            sendView.setTag(R.id.voice_path, voicePath);
                            sendView.setTag(R.id.voice_time, activity.voicePanelListener
                                    .getTime());
                        }
                        break;
                    } else if (activity.voiceCancelled) {
                        // A cancelled recording's file is deleted, so it is never sent.
                        File file = new File(voicePath);
                        if (file.exists()) {
                            file.delete();
                        }
                        break;
                    } else {
                        // Sending needs at least one counted second and an audio length above 1000
                        // ms; otherwise the panel returns to idle with a short-recording toast.
                        int dura1 = Util.getMusicLength(activity, voicePath);
                        if (activity.voicePanelListener.getTime() >= 1 && dura1 > 1000) {
                            activity.sendVoiceMessage(voicePath, activity.voicePanelListener
                                    .getTime());
                        } else {
                            ToastUtil.showToast(activity, R.string.record_short_tip);
                            activity.voicePanelView.setState(VoicePanelView.STATE.IDLE);
                        }
                    }

                    break;
                // Code 23 cancels: voiceCancelled is set so that the encoder-finished message
                // deletes the file, and the encoder is stopped.
                case 23:
                    removeMessages(16);
                    activity.voiceCancelled = true;
                    if (encoder != null)
                        encoder.stop();
                    activity.pendingVoiceSend = false;
                    resetState();
                    break;
                // Code 33 stops for review. With at least one second recorded, pendingVoiceSend
                // keeps the file and the panel pauses. A shorter recording is cancelled with a
                // toast.
                case 33:
                    if (activity.voicePanelListener.getTime() >= 1) {
                        activity.voicePanelView.setState(VoicePanelView.STATE.PAUSE);
                        activity.pendingVoiceSend = true;
                        activity.voiceCancelled = false;
                        removeMessages(16);
                        if (encoder != null)
                            encoder.stop();
                        break;
                    }
                    ToastUtil.showToast(activity, R.string.record_short_tip);
                    activity.pendingVoiceSend = false;
                    resetState();
                    activity.voicePanelListener.onCancleSend();
                    break;
                // Code 19 replaces any running send thread with a new one for the list in obj.
                case 19:
                    if (sendThread != null) {
                        sendThread.stopThread();
                        sendThread = null;
                    }
                    // A non-zero arg2 selects the original-quality file send; zero selects the
                    // plain message send.
                    boolean isoriginal = msg.arg2 == 0 ? false : true;
                    sendThread = new SendMsgThread(
                            msg.arg1,
                            isoriginal ? ESNConstants.RequestInterface.ACTION_SEND_FILE_MSG
                                    : ESNConstants.RequestInterface.ACTION_SEND_MSG,
                            isoriginal, (List) msg.obj, this);
                    sendThread.start();
                    break;
            }
        }

        /**
         * Returns the panel to idle unless a recording is waiting for review, and always removes
         * the panel timer.
         */
        public void resetState() {
            NewCreateScheduleActivity activity = activityRef.get();
            if (!activity.pendingVoiceSend) {
                activity.voicePanelView.setState(VoicePanelView.STATE.IDLE);
            }
            removeCallbacks(activity.voicePanelListener.runnable);
            activity.voicePanelListener.runnable = null;
        }
    }

    /**
     * Maps minutes to their reminder label. The first match wins, and an unknown value gives
     * REMIND_TEXTS[5].
     */
    public static String remindTextOf(int minute) {
        String result = ScheduleRemindActivity.REMIND_TEXTS[5];
        for (int i = 0; i < ScheduleRemindActivity.REMIND_MINUTES.length; i++) {
            if (ScheduleRemindActivity.REMIND_MINUTES[i].intValue() == minute) {
                result = ScheduleRemindActivity.REMIND_TEXTS[i];
                break;
            }
        }
        return result;
    }

    /**
     * Maps minutes to their reminder index. The fallback 5 matches the default position bindViews
     * loads from preferences.
     */
    public static int remindIndexOf(int minute) {
        int result = 5;
        for (int i = 0; i < ScheduleRemindActivity.REMIND_MINUTES.length; i++) {
            if (ScheduleRemindActivity.REMIND_MINUTES[i].intValue() == minute) {
                result = i;
                break;
            }
        }
        return result;
    }


    /**
     * Shows one page of the conflict list. Positions within the page are offset by page * pageSize
     * to reach the full list.
     */
    private class ConflictGridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<ScheduleUser> users;
        private int page, pageSize;
        private AvatarManager avatarManager;

        /**
         * The list is shared with every other page's adapter; each page only reads its own slice.
         */
        private ConflictGridAdapter(Context context, List<ScheduleUser> users, int page, int pageSize) {
            inflater = LayoutInflater.from(context);
            this.users = users;
            this.page = page;
            this.pageSize = pageSize;
            avatarManager = new AvatarBuild(context).setAvatarRadius((int) context.getResources().getDimension(R.dimen.margin_40)).build();
        }

        /**
         * Full pages return pageSize and the last page returns the remainder. For example, 17
         * users with size 8 give 8, 8 and 1 for pages 0, 1 and 2.
         */
        @Override
        public int getCount() {
            return users.size() > ((page + 1) * pageSize) ?
                    pageSize : users.size() - (page * pageSize);
        }

        /**
         * Positions are offset into the shared list; getCount keeps them in range.
         */
        @Override
        public Object getItem(int position) {
            return users.get((page * pageSize) + position);
        }

        @Override
        public long getItemId(int position) {
            return (page * pageSize) + position;
        }

        class ConflictItemHolder {
            public TextView nameText;
            public ImageView avatarView;
        }

        /**
         * Row views are reused through the holder tag. A row is only filled when its index lies
         * within the list.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ConflictItemHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.app_new_schedule_users_items,
                        parent, false);
                holder = new ConflictItemHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.title);
                holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
                convertView.setTag(holder);
            } else {
                holder = (ConflictItemHolder) convertView.getTag();
            }

            int index = (position) + (page * pageSize);

            if (users.size() > index) {
                holder.nameText.setText(users.get(index).getName());
                avatarManager.loadAvatar(users.get(index).getName(), users.get(index).getAvatar(), holder.avatarView);
            }

            return convertView;
        }
    }

}
