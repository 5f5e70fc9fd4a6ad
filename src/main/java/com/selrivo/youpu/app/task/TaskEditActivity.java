/*
 * Screen for creating a task, editing an existing one, or turning a mail passed in as JSON into a
 * new task. Intent extras set the mode: an empty task id means create, otherwise the task detail
 * is fetched from the server and the form is filled a second time. Three token fields (manager,
 * joiners, knowers) share one contact adapter fed by a loader, and every path that adds a person
 * rejects someone who already holds another role. Attachments come from the gallery, camera, file
 * picker and a voice panel driven by VoiceHandler messages. On submit the form becomes a list of
 * request URLs and parameters, is saved as a draft, then queued as a background job or reported as
 * failed when offline, and the screen finishes with RESULT_OK.
 */
package com.selrivo.youpu.app.task;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.path.android.jobqueue.JobManager;
import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.contacts.ContactsSelectActivity;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.adapter.ContactSelectAdapter;
import com.galnovex.chaoke.base.esn.attachment.MoreOptionClickListener;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.draft.DraftInfo;
import com.galnovex.chaoke.base.esn.events.EventFactory;
import com.galnovex.chaoke.base.esn.jobs.AsyncAddJobCallback;
import com.galnovex.chaoke.base.esn.jobs.PostFeedOrMemailJob;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.listener.VoicePanelListener;
import com.galnovex.chaoke.base.esn.manager.JobManagerWrapper;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.model.MediaModel;
import com.galnovex.chaoke.base.esn.task.ContactAsyncTaskLoader;
import com.galnovex.chaoke.base.esn.task.ExtraNameValuePair;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.SendMsgThread;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.NetWorkUtils;
import com.galnovex.chaoke.base.esn.util.StorageUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.util.UtlsTools;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.EditWithAttachmentView;
import com.galnovex.chaoke.base.esn.view.EsnDatePickerDialog;
import com.galnovex.chaoke.base.esn.view.MoreOptionContainerView;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.TokenContactsCompletionView;
import com.galnovex.chaoke.base.esn.view.ToolsPagerView;
import com.galnovex.chaoke.base.esn.view.VoicePanelView;
import com.galnovex.chaoke.base.esn.vo.CTask;
import com.galnovex.chaoke.base.esn.vo.Draft;
import com.galnovex.chaoke.base.esn.vo.Files;
import com.galnovex.chaoke.base.esn.vo.FvExtData;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.Memail;
import com.galnovex.chaoke.base.esn.vo.MemailFile;
import com.galnovex.chaoke.base.esn.vo.Member;
import com.galnovex.chaoke.base.esn.vo.TaskFile;
import com.galnovex.chaoke.base.esn.vo.User;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建任务（编辑任务）
 */
public class TaskEditActivity extends MFragmentActivity2 implements
        LoaderManager.LoaderCallbacks, ToolsPagerView.ToolsPagerClickListener {
    
    
    /**
     * Read from the "type_id" and "extra_type" intent extras (default 0) and sent as the task's
     * "type_id" and "type" unless a mail overrides them in saveTask.
     */
    private int typeId;
    private int extraType;




    private NavBar navBar;
    private View contentLayout;
    private ScrollView scrollView;
    private EditText titleEdit;
    private EditText descEdit;
    private TokenContactsCompletionView managerView; //项目负责人
    private TokenContactsCompletionView joinerView; //执行人
    private TokenContactsCompletionView knowerView; //知悉人
    private ImageView managerIcon;
    private ImageView joinerIcon;
    private ImageView knowerIcon;
    private TextView startTimeView;
    private TextView endTimeView;
    private View remindLayout;
    private TextView remindTimeView;
    private ImageView importantIcon;
    private EditWithAttachmentView contentWithAttachment;
    private ToolsPagerView toolsPager;


    private ImageView voiceIcon;
    private ImageView galleryIcon;
    private ImageView fileIcon;
    private MoreOptionContainerView moreOptionContainer;
    private VoicePanelView voicePanel;
    private VoicePanelListener voicePanelListener;
    private WheelView descWheel;
    private WheelView timeWheel;

    

    

    /**
     * Recomputed in readIntentExtras as "no task id given", so the initial true only matters
     * before that call.
     */
    private boolean isCreating = true;
    /**
     * Set by message 33 when a recording of at least one second is stopped, so that the
     * finished-recording message (9) shows play and send controls instead of adding the file as an
     * attachment right away.
     */
    private boolean voiceSendPending = false;
    /**
     * Set by message 23 so that the finished-recording message (9) deletes the file; messages 17,
     * 32 and 33 clear it again.
     */
    private boolean voiceCancelled = false;
    /**
     * Recording length in seconds, keyed by the file's name rather than its full path; written
     * when a recording finishes (message 9) and read back by message 32.
     */
    private HashMap<String, Integer> voiceDurations = new HashMap<String, Integer>();



    /**
     * Holds the code from remindTextToType: description index 0 gives 3, index 1 gives 1, index 2
     * gives 2, index 3 gives 0; sent as "remind_type"/"remindType".
     */
    private int remindType; //提醒类型
    /**
     * Only the leading number of the chosen reminder time, kept as a string; "0" when no time
     * applies.
     */
    private String remindTime; //提醒时间value
    /**
     * Unit code from remindTextToUnit, sent alongside remindTime by saveTask only.
     */
    private int remindUnit; //提醒时间value单位（0分钟、1小时、2天、3周）
    /**
     * 5 when the start time is being picked, 6 for the end time; the date and time listeners write
     * to the matching field only for these two values.
     */
    private int dateTarget; //当前选择的哪个时间控件
    /**
     * 2, 3 or 4 for manager, joiners or knowers; set just before the contact picker opens and read
     * when it returns with request code 0, so it must not change while the picker is open.
     */
    private int selectTarget; //当前选择的是哪个TokenEditText
    /**
     * Both arrays come from resources in readIntentExtras; remindTypeToText and remindTextToType
     * index up to 3, so notifyDescs needs at least four entries.
     */
    private String[] notifyDescs;
    private String[] notifyTimes;


    /**
     * Non-empty means edit mode; it is sent as "task_id" and used to fetch the detail.
     */
    private String taskId;
    /**
     * In edit mode, the detail returned by the server; saveTask also fills it (or a fresh one) and
     * stores it as JSON in the draft.
     */
    private CTask task;


    private JobManager jobManager;
    private ContactSelectAdapter contactAdapter;
    /**
     * Raw JSON from the "memail_info" extra; when non-empty in create mode it is parsed into
     * memail and used to prefill the form.
     */
    private String memailInfo;
    /**
     * Attachments the task had when its detail was loaded; saveTask compares them with the current
     * ones to find files to delete on the server.
     */
    private List<MemailFile> memailFiles;
    private Memail memail;
    /**
     * Absolute path of the camera's output file, written to the saved state so the camera result
     * can still be handled if the activity is recreated while the camera is open.
     */
    private String imagePath;

    /**
     * The activity implements the raw LoaderCallbacks type, so the result arrives as Object and is
     * cast to the contact list that ContactAsyncTaskLoader produces.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onContactsLoaded(loader, (List<UserData>) data);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Order matters: views must exist before listeners are bound, and readIntentExtras fills
        // those views and starts the detail load, so it comes last of the three.
        setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        setContentView(R.layout.app_task_edit);
        initViews();
        bindListeners();
        readIntentExtras();
        jobManager = JobManagerWrapper.getInstance().getJobManager();
        // Only a non-empty saved path replaces imagePath, so a recreated screen can still add the
        // photo when the camera returns.
        if (savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString("image_path"))) {
            imagePath = savedInstanceState.getString("image_path");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the pending camera file path across recreation; restored in init.
        outState.putString("image_path", imagePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }



    /** 获取布局中的控件 */
    private void initViews() {
        // Caches every view used later and sets their fixed look; it must run before bindListeners
        // and readIntentExtras, which use these references.
        scrollView = (ScrollView) findViewById(R.id.task_sv);
        contentLayout = findViewById(R.id.task_ll);
        navBar = (NavBar) findViewById(R.id.nav_bar);
        titleEdit = (EditText) findViewById(R.id.et_task_name);
        descEdit = (EditText) findViewById(R.id.et_task_desc);
        managerView = (TokenContactsCompletionView) findViewById(R.id.tv_manager);
        joinerView = (TokenContactsCompletionView) findViewById(R.id.tv_joiner);
        knowerView = (TokenContactsCompletionView) findViewById(R.id.tv_knower);
        managerIcon = (ImageView) findViewById(R.id.iv_manager);
        joinerIcon = (ImageView) findViewById(R.id.iv_join);
        knowerIcon = (ImageView) findViewById(R.id.iv_knower);
        // All three role icons get the same task tint, the colour also passed to the contact
        // picker as its nav bar background.
        managerIcon.setColorFilter(Util.getMColor(getResources(), R.color.app_task_bg));
        knowerIcon.setColorFilter(Util.getMColor(getResources(), R.color.app_task_bg));
        joinerIcon.setColorFilter(Util.getMColor(getResources(), R.color.app_task_bg));
        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        remindLayout = findViewById(R.id.ll_remind_time);
        remindTimeView = (TextView) findViewById(R.id.tv_remind_time);
        importantIcon = (ImageView) findViewById(R.id.iv_importance);
        contentWithAttachment = (EditWithAttachmentView) findViewById(R.id.content_with_attachment);
        // The text part of the attachment view is hidden because the description is typed in
        // descEdit; only the attachment list is shown.
        contentWithAttachment.setTextVisibility(View.GONE);
        toolsPager = (ToolsPagerView) findViewById(R.id.tools_pager);
        voicePanel = (VoicePanelView) findViewById(R.id.voice_panel);
        voiceIcon = (ImageView) findViewById(R.id.voice);
        galleryIcon = (ImageView) findViewById(R.id.btn_gal);
        fileIcon = (ImageView) findViewById(R.id.add_file);
        moreOptionContainer = (MoreOptionContainerView) findViewById(R.id.more_option_container);
        // Voice input in the more-options area is hidden; recording goes through the separate
        // voice panel instead.
        moreOptionContainer.setVoiceInputVisible(false);
    }

    /** 绑定监听器 */
    private void bindListeners() {
        // Every clickable control shares one AntiFastClickListener, which dispatches on view id in
        // onValidClick.
        navBar.setOnClickListener(clickListener);
        managerIcon.setOnClickListener(clickListener);
        joinerIcon.setOnClickListener(clickListener);
        knowerIcon.setOnClickListener(clickListener);
        startTimeView.setOnClickListener(clickListener);
        endTimeView.setOnClickListener(clickListener);
        importantIcon.setOnClickListener(clickListener);
        remindLayout.setOnClickListener(clickListener);
        MoreOptionClickListener moreOptionClickListener = new MoreOptionClickListener(this, moreOptionContainer.getOptionMode());
        moreOptionContainer.setOnMoreOptionClickListener(moreOptionClickListener);
        // The handler is shared with VoicePanelListener so the recorder and the panel report back
        // through messages handled in VoiceHandler.
        VoiceHandler voiceHandler = new VoiceHandler(this);
        voicePanelListener = new VoicePanelListener(voicePanel, this, voiceHandler);
        voicePanel.setClickListener(voicePanelListener);
        voiceIcon.setOnClickListener(clickListener);
        findViewById(R.id.btn_camera).setOnClickListener(clickListener);
        galleryIcon.setOnClickListener(clickListener);
        fileIcon.setOnClickListener(clickListener);
        voiceIcon.setOnClickListener(clickListener);
        // 添加限制，输入标题过多的Toast判断
        titleEdit.addTextChangedListener(new TextWatcher() {
            // Holds the sequence seen in beforeTextChanged, used by afterTextChanged to test the
            // length limit.
            private CharSequence beforeText;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                beforeText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the cursor position so the character just typed, the one before the
                // cursor, can be removed.
                int editStart = titleEdit.getSelectionStart();
                int editEnd = titleEdit.getSelectionEnd();
                try {
                    // Length is counted in GBK bytes, where a Chinese character takes two bytes
                    // and ASCII one, so the limit of 80 allows about 40 Chinese characters or 80
                    // Latin ones.
                    if (beforeText.toString().getBytes("GBK").length > 80) {
                        ToastUtil.showToast(TaskEditActivity.this, R.string.task_name_limit);
                        // Removes from one before the cursor to the selection end, then sets the
                        // trimmed text back; with the cursor at 0 the start index would be -1.
                        s.delete(editStart - 1, editEnd);
                        titleEdit.setText(s);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        // One adapter is shared by all three token fields, so the single loader result feeds
        // suggestions for every role.
        contactAdapter = new ContactSelectAdapter(this);
        managerView.setAdapter(contactAdapter);
        managerView.performBestGuess(false);
        // Typing a space, comma or semicolon ends the current token.
        managerView.setSplitChar(new char[] { ' ', ',', ';' });
        // Blocks the same person twice within one field; the item listeners below block the same
        // person across fields.
        managerView.allowDuplicates(false);

        joinerView.setAdapter(contactAdapter);
        joinerView.performBestGuess(false);
        joinerView.setSplitChar(new char[] { ' ', ',', ';' });
        joinerView.allowDuplicates(false);

        knowerView.setAdapter(contactAdapter);
        knowerView.performBestGuess(false);
        knowerView.setSplitChar(new char[] { ' ', ',', ';' });
        knowerView.allowDuplicates(false);
        // Starts, or restarts, loader id 0; onCreateLoader returns a ContactAsyncTaskLoader and
        // onLoadFinished hands its list to the adapter.
        getSupportLoaderManager().restartLoader(0, null, this);

        managerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dropdown has already added the picked contact as a token, so on a conflict
                // it is removed again rather than just ignored.
                UserData selectData = (UserData) managerView.getAdapter().getItem(position);
                //项目负责人与执行人不能重复
                if (isInList(selectData, joinerView.getObjects())) {
                    ToastUtil.showToast(TaskEditActivity.this, R.string.manager_joiner_not_same);
                    managerView.removeObject(selectData);
                    return;
                }

                //项目负责人与知悉人不能重复
                if (isInList(selectData, knowerView.getObjects())) {
                    ToastUtil.showToast(TaskEditActivity.this, R.string.manager_knower_not_same);
                    managerView.removeObject(selectData);
                    return;
                }

                // Clearing and re-adding keeps exactly one manager: picking B while A is set
                // leaves only B.
                managerView.clear();
                managerView.addObject(selectData);
            }
        });

        joinerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Joiners may be many, so unlike the manager field nothing is cleared; only
                // conflicts with the manager or a knower are removed.
                UserData selectData = (UserData) joinerView.getAdapter().getItem(position);

                //项目负责人与参与人不能重复
                if (isSameAsManager(selectData)) {
                    ToastUtil.showToast(TaskEditActivity.this, R.string.manager_joiner_not_same);
                    joinerView.removeObject(selectData);
                    return;
                }

                //参与人与知悉人不能重复
                if (isInList(selectData, knowerView.getObjects())) {
                    ToastUtil.showToast(TaskEditActivity.this, R.string.part_knower_cannot_same);
                    joinerView.removeObject(selectData);
                }
            }
        });

        knowerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Mirrors the joiner rules: a knower may not be the manager or already a joiner.
                UserData selectData = (UserData) knowerView.getAdapter().getItem(position);

                //知悉人与项目负责人不能重复
                if (isSameAsManager(selectData)) {
                    ToastUtil.showToast(TaskEditActivity.this, R.string.manager_knower_not_same);
                    knowerView.removeObject(selectData);
                    return;
                }

                //参与人与知悉人不能重复
                if (isInList(selectData, joinerView.getObjects())) {
                    ToastUtil.showToast(TaskEditActivity.this, R.string.part_knower_cannot_same);
                    knowerView.removeObject(selectData);
                }
            }
        });
    }

    /** 获取Intent的附加信息 */
    private void readIntentExtras() {
        // Reads the mode and source data, then sets up defaults before the first fill of the form.
        taskId = getIntent().getStringExtra("task_id");
        typeId = getIntent().getIntExtra("type_id", 0);
        extraType = getIntent().getIntExtra("extra_type", 0);
        memailInfo = getIntent().getStringExtra("memail_info");
        // An empty or absent "task_id" means a new task.
        isCreating = TextUtils.isEmpty(taskId);
        toolsPager.setSendText(R.string.ok);
        toolsPager.setToolsPagerClickListener(this);
        // Descriptions and times come as parallel resource arrays shown in the two reminder
        // wheels.
        notifyDescs = getResources().getStringArray(R.array.task_notify_desc);
        notifyTimes = getResources().getStringArray(R.array.task_notify_time);
        // Default reminder is the first description and first time; e.g. a first time text "15分钟"
        // gives remindTime "15" and remindUnit 0, and the first description gives type 3.
        remindType = remindTextToType(notifyDescs[0]);
        remindTime = remindTextToValue(notifyTimes[0]);
        remindUnit = remindTextToUnit(notifyTimes[0]);
        // The date and time pickers open at the current moment, not at the times already shown in
        // the fields.
        pickerYear = DateUtil.getYear();
        pickerMonth = DateUtil.getMonth();
        pickerDay = DateUtil.getCurrentMonthDay();
        pickerHour = DateUtil.getHour();
        pickerMinute = DateUtil.getMinute();
        // In edit mode task is still null here, so this first call only sets the nav title;
        // loadTaskDetail calls fillTaskFields again once the detail arrives.
        fillTaskFields();
        if (!isCreating) {
            loadTaskDetail();
        }
    }

    /** 获取主任务详情后填充UI */
    private void fillTaskFields() {
        // Fills the form from defaults or a mail in create mode, or from task in edit mode; it may
        // be called twice in edit mode.
        if (isCreating) {
            navBar.setTitle(R.string.task_create);
            startTimeView.setText(DateUtil.getTimeFormat(System.currentTimeMillis()));
            // End time defaults to 30 minutes after now (1000 × 60 × 30 = 1,800,000 ms), so a
            // fresh form already has start earlier than end.
            long endTime = System.currentTimeMillis() + 1000 * 60 * 30;
            endTimeView.setText(DateUtil.getTimeFormat(endTime));
            remindTimeView.setText(String.format(getString(R.string.task_space),
                    notifyDescs[0], notifyTimes[0]));
            importantIcon.setSelected(false);
            if (!TextUtils.isEmpty(memailInfo)) {
                // A mail passed in pre-fills title, description, attachments and people.
                memail = GsonUtils.toObject(memailInfo, Memail.class);
                titleEdit.setText(memail.getTitle());
                // Removes whole <title> and <script> elements before Html.fromHtml, so their inner
                // text does not end up in the plain-text description.
                String contenct = memail.getContent().replaceAll("<title(?:[^<]++|<(?!/title>))*+</title>", "");
                contenct = contenct.replaceAll("<script(?:[^<]++|<(?!/script>))*+</script>", "");
                descEdit.setText(Html.fromHtml(contenct).toString());
                contentWithAttachment.setAllFiles(memail.getFiles());
                // The current user becomes the manager for a task made from a mail.
                managerView.addObject(UserInfoManager.getInstance().getUserInfo());
                try {
                    List<Member> members = memail.getMemberArr();
                    if (members != null) {
                        for (Member member : members) {
                            // Recipients with an id of 0 or less and the current user are skipped,
                            // so the user, already the manager, is never also a joiner.
                            if ((Integer.valueOf(member.getMember_id()) > 0) && Integer.valueOf(member.getMember_id()) != UserInfoManager.getInstance().getMuserId()) {
                                joinerView.addObject(UserData.newInstance(GsonUtils.toJson(member)));
                            }
                        }
                    }
                    List<Member> copyMembers = memail.getCopyMemberArr();
                    if (copyMembers != null) {
                        for (Member member : copyMembers) {
                            // Copy recipients become knowers under the same id filter.
                            if ((Integer.valueOf(member.getMember_id()) > 0) && Integer.valueOf(member.getMember_id()) != UserInfoManager.getInstance().getMuserId()) {
                                knowerView.addObject(UserData.newInstance(GsonUtils.toJson(member)));
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }
        } else {
            navBar.setTitle(R.string.task_edit);
            // Null on the first call in edit mode; filled after the detail request succeeds.
            if (task != null) {
                // The server sends reminder fields as strings; Integer.valueOf throws on a
                // non-numeric value.
                remindType = Integer.valueOf(task.getRemind_type());
                remindTime = task.getRemind_time();
                remindUnit = Integer.valueOf(task.getRemind_unit());
                titleEdit.setText(task.getTitle());
                descEdit.setText(task.getTask_desc());
                User manager = task.getManager();
                List<User> joiners = task.getJoiner_list();
                List<User> knwers = task.getKnower_list();
                // Any exception while adding people stops the rest of the people from being added,
                // but the time and reminder fields below are still filled.
                try {
                    managerView.addObject(UserData.newInstance(manager.getMemberId(), manager.getMobile(), manager.getName(), manager.getAvatar()));
                    for (User user : joiners) {
                        UserData joinerData = UserData.newInstance(user.getMemberId(), user.getMobile(), user.getName(), user.getAvatar());
                        joinerView.addObject(joinerData);
                    }
                    for (User user : knwers) {
                        UserData knwerData = UserData.newInstance(user.getMemberId(), user.getMobile(), user.getName(), user.getAvatar());
                        knowerView.addObject(knwerData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The server's times are seconds since the epoch, so they are multiplied by 1000
                // for formatting; e.g. "1000" becomes 1,000,000 ms.
                startTimeView.setText(DateUtil.getTimeFormat(Long.parseLong(task.getStart_time()) * 1000));
                endTimeView.setText(DateUtil.getTimeFormat(Long.parseLong(task.getEnd_time()) * 1000));
                // Type "0" shows only its description with no time, matching the dialog, where the
                // last description clears the time wheel.
                if (String.valueOf(0).equals(task.getRemind_type())) {
                    remindTimeView.setText(remindTypeToText(task.getRemind_type()));
                } else {
                    // E.g. type "1", time "15", unit "0" shows notifyDescs[1] and "15分钟" through
                    // the task_space format.
                    remindTimeView.setText(String.format(getString(R.string.task_space),
                            remindTypeToText(task.getRemind_type()), task.getRemind_time() + remindUnitToText(task.getRemind_unit())));
                }
                importantIcon.setSelected(task.isImportant());
                memailFiles = new ArrayList<>();
                // Keeps the original attachment list so saveTask can work out which ones were
                // removed.
                memailFiles = task.getAttachs().getFileList();
                contentWithAttachment.setAllFiles(task.getAttachs());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 16 comes from the camera permission check; when granted, the camera is
        // opened with photoFile under 37121, the code handled below as the camera result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 16:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!TextUtils.isEmpty(imagePath)) {
                        ToolsPagerView.finishPersimission(this, photoFile, 37121);
                    }
                } else {
                    // On denial a dialog pointing to the settings is shown.
                    ToolsPagerView.showSettingDialog(this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a cancelled picker, is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Contact picker result; selectTarget, set when the picker was opened, decides
                // which field receives it.
                case 0: //选择联系人
                    if (data != null) {
                        switch (selectTarget) {
                            case 2: //项目负责人
                                String subjectSelectData = data.getStringExtra("result_subjectData");
                                // The manager field is cleared before the check, so a pick that
                                // conflicts with a joiner or knower leaves the field empty.
                                managerView.clear();
                                try {
                                    boolean flag1 = false, flag2 = false;
                                    UserData user = UserData.newInstance(subjectSelectData);
                                    if (isInList(user, joinerView.getObjects())) {
                                        ToastUtil.showToast(this, getString(R.string.manager_joiner_not_same));
                                        flag1 = true;
                                    }
                                    if (!flag1 && isInList(user, knowerView.getObjects())) {
                                        ToastUtil.showToast(this, getString(R.string.manager_knower_not_same));
                                        flag2 = true;
                                    }
                                    if (flag1 || flag2) return;
                                    managerView.addObject(user);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 3: //参与人
                                try {
                                    boolean flag7 = false;
                                    // 清空一次，只保留一份员工
                                    joinerView.clear();
                                    List<String> joinerData = data.getStringArrayListExtra("data2");
                                    for (String str : joinerData) {
                                        boolean flag3 = false, flag4 = false;
                                        UserData user = UserData.newInstance(str);
                                        if (isSameAsManager(user)) {
                                            ToastUtil.showToast(this, getString(R.string.manager_joiner_not_same));
                                            flag3 = true;
                                        }
                                        if (!flag3 && isInList(user, knowerView.getObjects())) {
                                            ToastUtil.showToast(this, getString(R.string.part_knower_cannot_same));
                                            flag4 = true;
                                        }
                                        if (flag3 || flag4) flag7 = true;
                                        else joinerView.addObject(user);
                                    }
                                    if (flag7) return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 4: //知悉人
                                try {
                                    boolean flag8 = false;
                                    // Same rebuild for knowers: clear, then add each returned
                                    // contact that is neither the manager nor a joiner.
                                    knowerView.clear();
                                    List<String> knowerData = data.getStringArrayListExtra("data2");
                                    for (String str : knowerData) {
                                        boolean flag5 = false, flag6 = false;
                                        UserData user = UserData.newInstance(str);
                                        if (isSameAsManager(user)) {
                                            ToastUtil.showToast(this, getString(R.string.manager_knower_not_same));
                                            flag5 = true;
                                        }
                                        if (!flag5 && isInList(user, joinerView.getObjects())) {
                                            ToastUtil.showToast(this, getString(R.string.part_knower_cannot_same));
                                            flag6 = true;
                                        }
                                        if (flag5 || flag6) flag8 = true;
                                        else knowerView.addObject(user);
                                    }
                                    if (flag8) return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                    break;
                // Both gallery result codes carry "all_path" and "is_original"; the images are
                // appended and the tool pager's count is updated to the new total.
                case 4097:
                    if (data != null) {
                        Util.scrollToBottom(scrollView, contentLayout);
                        String[] addAll = data.getStringArrayExtra("all_path");
                        isOriginal = data.getBooleanExtra("is_original", false);
                        contentWithAttachment.addImages(addAll, isOriginal);
                        toolsPager.setSelectListSize(contentWithAttachment
                                .getImages().size());
                    }
                    break;
                case 37120:
                    if (data != null) {
                        Util.scrollToBottom(scrollView, contentLayout);
                        String[] addAll = data.getStringArrayExtra("all_path");
                        isOriginal = data.getBooleanExtra("is_original", false);
                        contentWithAttachment.addImages(addAll, isOriginal);
                        toolsPager.setSelectListSize(contentWithAttachment
                                .getImages().size());
                    }
                    break;
                case 4099:
                    // This result replaces the whole image list with the returned one instead of
                    // appending.
                    ArrayList<String> images = data.getStringArrayListExtra("data");
                    contentWithAttachment.setImages(images);
                    toolsPager.setSelectListSize(contentWithAttachment
                            .getImages().size());
                    break;
                case 37121: // 相机返回图片
                    // The camera writes to imagePath, set before it was launched or restored from
                    // saved state; the photo is appended and the media scanner is told about the
                    // new file.
                    if (!TextUtils.isEmpty(imagePath)) {
                        Util.scrollToBottom(scrollView, contentLayout);
                        contentWithAttachment.addImage(imagePath);
                        MediaScannerConnection.scanFile(TaskEditActivity.this,
                                new String[] { imagePath }, null, null);
                        toolsPager.setSelectListSize(contentWithAttachment
                                .getImages().size());
                    }
                    break;
                case 37123:
                    if (data != null) {
                        // Video results carry paths and matching ids as parallel arrays.
                        String[] vs_paths = data
                                .getStringArrayExtra("all_path");
                        int[] ids = data.getIntArrayExtra("ids");
                        contentWithAttachment.addVideos(ids, vs_paths);
                    }
                    break;
                case 12544:
                    String[] vis_paths = data
                            .getStringArrayExtra("all_path");
                    // Without "all_path" the result only updates the pager's media selection;
                    // otherwise the paths are added with the last known isOriginal flag.
                    if (vis_paths == null) {
                        ArrayList<MediaModel> selectedMediaList = (ArrayList<MediaModel>) data
                                .getSerializableExtra("selectedlist");
                        if (selectedMediaList != null) {
                            toolsPager
                                    .setSelectedMedia(selectedMediaList);
                            toolsPager.updateMediaModels();
                        }
                    } else {
                        contentWithAttachment.addImages(vis_paths, isOriginal);
                        toolsPager.setSelectListSize(contentWithAttachment.getImages().size());
                    }
                    break;
                case 37122:
                    Util.scrollToBottom(scrollView, contentLayout);
                    // File picker result; an empty path shows "解析文件路径出错", a zero-byte file shows
                    // "文件为空", and neither is added.
                    Bundle bundle = data.getExtras();
                    String path = bundle.getString("filePath");
                    if (TextUtils.isEmpty(path)) {
                        Toast.makeText(this, "解析文件路径出错",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    File file = new File(path);
                    if(file.length() == 0){
                        ToastUtil.showToast(this, "文件为空");
                        return;
                    }
                    // The id is null because the file is not uploaded yet; such files are uploaded
                    // during submission through getAttachNoUploadParamList.
                    MemailFile memailFile = new MemailFile(null,
                            file.getName(),path, file.length(),
                            FileUtil.getFileType(path));
                    contentWithAttachment.addAttachment(memailFile);
                    break;
            }
        }
    }

    /**
     * 去通讯录中选择联系人（项目负责人，参与人，知悉人）
     *
     * @param title 导航栏标题
     * @param targetUserData 目标数据
     */
    private void startContactSelect(String title, List<UserData> targetUserData) {
        // Opens the contact picker under request code 0, passing the field's current people so
        // they start selected.
        Intent intent = new Intent(this, ContactsSelectActivity.class);
        // The removal flag is sent only when there is a current selection.
        if (targetUserData.size() != 0) {
            ArrayList<String> list = new ArrayList<>();
            for (UserData data : targetUserData) {
                // Each contact is passed as its toString form, the same string form that
                // UserData.newInstance parses on return.
                list.add(data.toString());
            }
            intent.putStringArrayListExtra("extra_selected_list", list);
            intent.putExtra("extra_selected_del", true);
        }
        intent.putExtra("extra_scope", 3);
        intent.putExtra("extra_space_id", qz_id);
        intent.putExtra("nav_title", title);
        intent.putExtra("nav_bg", Util.getMColor(getResources(), R.color.app_task_bg));
        // The manager picker gets a different model value (65536) from the joiner and knower
        // pickers (1).
        intent.putExtra("model", selectTarget == 2 ? 65536 : 1);
        startActivityForResult(intent, 0);
    }

    @Override
    public void toSend() {
        // Called by the tool pager's send button; copies the URLs of its selected media into the
        // attachment view, honouring its original-quality flag.
        isOriginal = toolsPager.isOriginal();
        List<MediaModel> medias = toolsPager.getSelectedMedia();
        String[] media_path = new String[medias.size()];
        int i = 0;
        for (MediaModel model : medias) {
            media_path[i] = model.getUrl();
            i++;
        }
        contentWithAttachment.addImages(media_path, isOriginal);
    }

    //加载任务详情
    private void loadTaskDetail() {
        // Fetches the task detail for taskId; on error code "0" the returned CTask is stored and
        // the form filled again.
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("task_id", taskId);
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.TASK, ESNConstants.RequestInterface.INVOKE_TASK_GET_DETAIL, args, new MAsyncTask.OnTaskListener() {
            @Override
            public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface itf) {

            }

            @Override
            public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface itf, String result) {
                Jmodel jModel = GsonUtils.getJmodel(result, new TypeToken<CTask>() {
                }.getType());
                if ("0".equals(jModel.getError_code())) {
                    task = (CTask) jModel.getData();
                    fillTaskFields();
                }
                // Runs on success too, leaving it to HttpResultUtil to decide from the model
                // whether a tip is shown.
                HttpResultUtil.showErrorByTipLevel(TaskEditActivity.this, jModel);
            }
        });
    }

    private void saveTask(boolean create) {
        // Builds the create-or-edit request and a CTask copy for the draft, stores the draft, then
        // queues or fails the job; create is true when taskId is empty.
        List<ExtraNameValuePair> formList = new ArrayList<ExtraNameValuePair>();
        if (!create) {
            formList.add(new ExtraNameValuePair("task_id", taskId));
        } else {
            // Create mode always starts from a fresh CTask; edit mode reuses the loaded detail, or
            // a fresh one if the detail never arrived.
            task = new CTask();
        }
        if (task == null) {
            task = new CTask();
        }
        String typeExtra = String.valueOf(extraType);
        String typeIdExtra = String.valueOf(typeId);
        // When a mail is set, the form's "type" is "55" and "type_id" is the mail id, while the
        // draft copy keeps the intent values.
        if (memail != null) {
            typeExtra = "55";
            typeIdExtra = memail.getId();
        }
        formList.add(new ExtraNameValuePair("type_id", typeIdExtra));
        task.setType_id(typeId);
        formList.add(new ExtraNameValuePair("type", typeExtra));
        task.setType(extraType);
        formList.add(new ExtraNameValuePair("title", titleEdit.getText().toString()));
        task.setTitle(titleEdit.getText().toString());
        formList.add(new ExtraNameValuePair("desc", descEdit.getText().toString()));
        task.setTask_desc(descEdit.getText().toString());
        // The form gets seconds (the parsed milliseconds divided by 1000), while the draft copy
        // keeps milliseconds.
        formList.add(new ExtraNameValuePair("start_time", String.valueOf(DateUtil.getDateFromString(startTimeView.getText().toString()) / 1000)));
        task.setStart_time(String.valueOf(DateUtil.getDateFromString(startTimeView.getText().toString())));
        formList.add(new ExtraNameValuePair("end_time", String.valueOf(DateUtil.getDateFromString(endTimeView.getText().toString()) / 1000)));
        task.setEnd_time(String.valueOf(DateUtil.getDateFromString(endTimeView.getText().toString())));
        // "director_id" is sent only when a manager is chosen; the first token is used.
        if (managerView.getObjects() != null && managerView.getObjects().size() > 0) {
            String managerId = String.valueOf(managerView.getObjects().get(0).getMuid());
            User manager = new User();
            manager.setMemberId(Integer.valueOf(managerId));
            task.setManager(manager);
            formList.add(new ExtraNameValuePair("director_id", managerId));
        }

        List<User> joiners = new ArrayList<User>();
        List<UserData> objects = joinerView.getObjects();
        // Joiner ids are joined with commas and no trailing comma; e.g. ids 12, 34 and 56 give
        // "12,34,56", and no joiners give "".
        StringBuilder joinerList = new StringBuilder();
        for (int i = 0; i < objects.size(); i++) {
            if (i != objects.size() - 1) {
                joinerList.append(objects.get(i).getMuid() + ",");
            } else {
                joinerList.append(objects.get(i).getMuid());
            }
            User joiner = new User();
            joiner.setMemberId(objects.get(i).getMuid());
            joiner.setAvatar(objects.get(i).getAvatar());
            joiner.setName(objects.get(i).getName());
            joiners.add(joiner);
        }
        task.setJoiner_list(joiners);

        List<User> infoPers = new ArrayList<User>();
        List<UserData> knowerobjects = knowerView.getObjects();
        // Knower ids are joined the same way and also copied as User entries onto the draft.
        StringBuilder knowerList = new StringBuilder();
        for (int i = 0; i < knowerobjects.size(); i++) {
            if (i != knowerobjects.size() - 1) {
                knowerList.append(knowerobjects.get(i).getMuid() + ",");
            } else {
                knowerList.append(knowerobjects.get(i).getMuid());
            }
            User joiner = new User();
            joiner.setMemberId(knowerobjects.get(i).getMuid());
            joiner.setAvatar(knowerobjects.get(i).getAvatar());
            joiner.setName(knowerobjects.get(i).getName());
            infoPers.add(joiner);
        }
        task.setKnower_list(infoPers);
        formList.add(new ExtraNameValuePair("join_ids", joinerList.toString()));
        formList.add(new ExtraNameValuePair("know_ids", knowerList.toString()));
        // The selected state of the importance icon is sent as "1" or "0".
        formList.add(new ExtraNameValuePair("is_important", importantIcon.isSelected() ? "1" : "0"));
        task.setIs_important(importantIcon.isSelected() ? "1" : "0");
        formList.add(new ExtraNameValuePair("remind_type", String.valueOf(remindType)));
        task.setRemind_type(String.valueOf(remindType));
        formList.add(new ExtraNameValuePair("remind_time", String.valueOf(remindTime)));
        task.setRemind_time(String.valueOf(remindTime));
        formList.add(new ExtraNameValuePair("remind_unit", String.valueOf(remindUnit)));
        task.setRemind_unit(String.valueOf(remindUnit));
        // A new task has no server files to remove, so "del_fids" is empty and all current
        // attachments go on the draft.
        if (isCreating) {
            Files files = new Files();
            files.setImage(contentWithAttachment.getImages());
            files.setVideos(contentWithAttachment.getVideos());
            files.setAudios(contentWithAttachment.getVoices());
            files.setFile(contentWithAttachment.getAttachments());
            task.setAttachs(files);
            formList.add(new ExtraNameValuePair("del_fids", ""));
        } else {
            if (task.getAttachs() != null) {
                // Original files still among the uploaded attachments, matched by file path, are
                // kept; the rest are sent as deletions.
                List<MemailFile> memailFiles1 = memailFiles; //原有文件列表
                List<MemailFile> newFiles = contentWithAttachment.getAttachmentsUploaded();
                List<MemailFile> filesToRemove = new ArrayList<MemailFile>();
                for (MemailFile memailFile : newFiles) {
                    for (MemailFile oriFile : memailFiles1) {
                        if (TextUtils.equals(oriFile.getFilepath(), memailFile.getFilepath())) {
                            filesToRemove.add(oriFile);
                        }
                    }
                }

                // 除去新旧都存在的掉文件，剩下的都是不存在于newFiles中，需要从服务器删除的
                memailFiles1.removeAll(filesToRemove);
                StringBuilder delFids = new StringBuilder();
                for (int i = 0; i < memailFiles1.size(); i++) {
                    MemailFile file = memailFiles1.get(i);
                    if (i != memailFiles1.size() - 1) {
                        delFids.append(String.valueOf(file.getId()));
                        delFids.append(",");
                    } else {
                        delFids.append(String.valueOf(file.getId()));
                    }
                }
                formList.add(new ExtraNameValuePair("del_fids", delFids.toString()));
            } else {
                formList.add(new ExtraNameValuePair("del_fids", ""));
            }
        }
        String attach_url = "";
        List<List<ExtraNameValuePair>> files = null;
        // Files not yet uploaded get an upload request whose parameter list comes from the
        // attachment view.
        if (contentWithAttachment.getAttachmentsNoUpload().size() > 0) {
            attach_url = MAsyncTask.createInvokeUrl(ESNConstants.InvokeRequestCategory.FILESYS,
                    ESNConstants.RequestInterface.ACTION_UPLOAD_FILE, null);
            files = contentWithAttachment.getAttachNoUploadParamList();
        }
        // With mail data, ids of already uploaded attachments are sent as "add_fids",
        // comma-joined; nothing is added when there are none.
        if (!TextUtils.isEmpty(memailInfo)) {
            List<MemailFile> attachmentsUploaded = contentWithAttachment.getAttachmentsUploaded();
            StringBuilder addFids = new StringBuilder();
            for (int i = 0; i < attachmentsUploaded.size(); i++) {
                MemailFile file = attachmentsUploaded.get(i);
                if (i != attachmentsUploaded.size() - 1) {
                    addFids.append(file.getId()).append(",");
                } else {
                    addFids.append(file.getId());
                }
            }
            if (!TextUtils.isEmpty(addFids.toString())) {
                formList.add(new ExtraNameValuePair("add_fids", addFids.toString()));
            }
        }
        String url = MAsyncTask.createInvokeUrlWithQzId(ESNConstants.InvokeRequestCategory.TASK,
                ESNConstants.RequestInterface.INVOKE_TASK_CREATE_OR_EDIT, qz_id, null);
        List<String> request_params = new ArrayList<String>();
        List<String> request_urls = new ArrayList<String>();
        // Order matters: the upload request, when present, comes before the task request in both
        // parallel lists, so index i of the URLs matches index i of the params.
        if (files != null && files.size() > 0) {
            request_params.add(GsonUtils.toJson(files));
            request_urls.add(attach_url);
        }
        if (formList.size() > 0) {
            request_params.add(GsonUtils.toJson(formList));
            request_urls.add(url);
        }
        // Mode is 15 for a new task and 16 for an edit; the draft, the failure broadcast and the
        // job all carry it.
        int mode = 15;
        if (create) {
            mode = 15;
        } else {
            mode = 16;
        }
        // A random UUID without dashes identifies this submission across the draft, the job and
        // the failure event.
        String id = UUID.randomUUID().toString().replaceAll("-", "");
        // The draft is stored before any network attempt, so the submission survives as a draft
        // either way.
        long insertId = DraftInfo.insertDraft(mode, id, System.currentTimeMillis(), 0,
                GsonUtils.toJson(task), GsonUtils.toJson(request_urls), GsonUtils.toJson(request_params), 0);
        // Offline: a JOB_FAIL broadcast and a failed event are sent at once and the draft's status
        // becomes 1, instead of queueing a job.
        if (!NetWorkUtils.isConnectivity(this)) {
            Intent failedIntent = new Intent();
            failedIntent.setAction("android.intent.action.JOB_FAIL");
            failedIntent.putExtra("error", Draft.getTypeDescFail(mode));
            failedIntent.putExtra("id", insertId);
            failedIntent.putExtra("mode", mode);
            YouPuApplication.getInstance().getBaseContext().sendBroadcast(failedIntent);
            DraftInfo.updateDraft(insertId, 1);
            EventBus.getDefault().post(new EventFactory().getFailedEvent("post_task", id, mode, insertId));
        } else {
            // Online: the job runs in the background with the same URLs and params saved in the
            // draft; the callback receives the draft id.
            jobManager.addJobInBackground(new PostFeedOrMemailJob(mode, "post_task", id, insertId, GsonUtils.toJson(request_urls), GsonUtils.toJson(request_params), 0), new AsyncAddJobCallback(insertId));
        }

        // The screen closes right after queueing, before the request result is known.
        setResult(RESULT_OK);
        finish();
    }

    private void submitMemailAsTask() {
        // Submits the form through the mail-to-task interface; same flow as saveTask, but with
        // different parameter names, times in milliseconds and attachments sent as a JSON list.
        List<ExtraNameValuePair> formList = new ArrayList<ExtraNameValuePair>();
        task = new CTask();
        // The space id comes from getExtraQzId and the mail id is sent as "wid".
        formList.add(new ExtraNameValuePair("crossSpaceId", String.valueOf(getExtraQzId())));
        String id = memail.getId();
        formList.add(new ExtraNameValuePair("wid", id));
        task.setType_id(typeId);
        task.setType(extraType);
        formList.add(new ExtraNameValuePair("title", titleEdit.getText().toString()));
        task.setTitle(titleEdit.getText().toString());
        formList.add(new ExtraNameValuePair("desc", descEdit.getText().toString()));
        task.setTask_desc(descEdit.getText().toString());
        // Unlike saveTask, start and end times are sent in milliseconds.
        formList.add(new ExtraNameValuePair("startTime", String.valueOf(DateUtil.getDateFromString(startTimeView.getText().toString()))));
        task.setStart_time(String.valueOf(DateUtil.getDateFromString(startTimeView.getText().toString())));
        formList.add(new ExtraNameValuePair("endTime", String.valueOf(DateUtil.getDateFromString(endTimeView.getText().toString()))));
        task.setEnd_time(String.valueOf(DateUtil.getDateFromString(endTimeView.getText().toString())));
        if (managerView.getObjects() != null && managerView.getObjects().size() > 0) {
            String managerId = String.valueOf(managerView.getObjects().get(0).getMuid());
            User manager = new User();
            manager.setMemberId(Integer.valueOf(managerId));
            task.setManager(manager);
            formList.add(new ExtraNameValuePair("chargePersonId", managerId));
        }

        List<User> joiners = new ArrayList<User>();
        List<UserData> objects = joinerView.getObjects();
        StringBuilder joinerList = new StringBuilder();
        for (int i = 0; i < objects.size(); i++) {
            if (i != objects.size() - 1) {
                joinerList.append(objects.get(i).getMuid() + ",");
            } else {
                joinerList.append(objects.get(i).getMuid());
            }
            User joiner = new User();
            joiner.setMemberId(objects.get(i).getMuid());
            joiner.setAvatar(objects.get(i).getAvatar());
            joiner.setName(objects.get(i).getName());
            joiners.add(joiner);
        }
        task.setJoiner_list(joiners);

        List<User> infoPers = new ArrayList<User>();
        List<UserData> knowerobjects = knowerView.getObjects();
        StringBuilder knowerList = new StringBuilder();
        for (int i = 0; i < knowerobjects.size(); i++) {
            if (i != knowerobjects.size() - 1) {
                knowerList.append(knowerobjects.get(i).getMuid() + ",");
            } else {
                knowerList.append(knowerobjects.get(i).getMuid());
            }
            User joiner = new User();
            joiner.setMemberId(knowerobjects.get(i).getMuid());
            joiner.setAvatar(knowerobjects.get(i).getAvatar());
            joiner.setName(knowerobjects.get(i).getName());
            infoPers.add(joiner);
        }
        task.setKnower_list(infoPers);
        formList.add(new ExtraNameValuePair("partPersonIdList", joinerList.toString()));
        formList.add(new ExtraNameValuePair("infoPersonIdList", knowerList.toString()));
        formList.add(new ExtraNameValuePair("importance", importantIcon.isSelected() ? "1" : "0"));
        task.setIs_important(importantIcon.isSelected() ? "1" : "0");
        formList.add(new ExtraNameValuePair("remindType", String.valueOf(remindType)));
        task.setRemind_type(String.valueOf(remindType));
        formList.add(new ExtraNameValuePair("remindTime", String.valueOf(remindTime)));
        task.setRemind_time(String.valueOf(remindTime));
        // The draft copy always gets unit 2, and no unit is sent in the form.
        task.setRemind_unit(String.valueOf(2));
        String attach_url = "";
        List<List<ExtraNameValuePair>> files = null;
        if (contentWithAttachment.getAttachmentsNoUpload().size() > 0) {
            // Here the upload URL carries the space id, while saveTask builds it without one.
            attach_url = MAsyncTask.createInvokeUrlWithQzId(ESNConstants.InvokeRequestCategory.FILESYS,
                    ESNConstants.RequestInterface.ACTION_UPLOAD_FILE, qz_id, null);
            files = contentWithAttachment.getAttachNoUploadParamList();
        }
        if (!TextUtils.isEmpty(memailInfo)) {
            List<MemailFile> attachmentsUploaded = contentWithAttachment.getAttachmentsUploaded();
            // Each uploaded attachment is converted to a TaskFile and added as a JSON object; a
            // JSONException stops the loop and keeps only the entries built so far.
            JSONArray filesArray = new JSONArray();
            try {
                for (int i = 0; i < attachmentsUploaded.size(); i++) {
                    TaskFile file = toTaskFile(attachmentsUploaded.get(i));
                    filesArray.put(new JSONObject(GsonUtils.toJson(file)));
                }
            } catch (JSONException ignored) {
            }
            // "attachmentList" is sent only when at least one file was converted.
            if (filesArray != null && filesArray.length() > 0) {
                formList.add(new ExtraNameValuePair("attachmentList", filesArray.toString()));
            }
        }
        String url = buildEmailToTaskUrl();
        List<String> request_params = new ArrayList<String>();
        List<String> request_urls = new ArrayList<String>();
        if (files != null && files.size() > 0) {
            request_params.add(GsonUtils.toJson(files));
            request_urls.add(attach_url);
        }
        if (formList.size() > 0) {
            request_params.add(GsonUtils.toJson(formList));
            request_urls.add(url);
        }

        int mode = 15; //邮件转为任务
        // This local taskId is the draft and job id and hides the field of the same name.
        String taskId = UUID.randomUUID().toString().replaceAll("-", "");
        long insertId = DraftInfo.insertDraft(mode, taskId, System.currentTimeMillis(), 0,
                GsonUtils.toJson(task), GsonUtils.toJson(request_urls), GsonUtils.toJson(request_params), 0);
        if (!NetWorkUtils.isConnectivity(this)) {
            Intent failedIntent = new Intent();
            failedIntent.setAction("android.intent.action.JOB_FAIL");
            failedIntent.putExtra("error", Draft.getTypeDescFail(mode));
            failedIntent.putExtra("id", insertId);
            failedIntent.putExtra("mode", mode);
            YouPuApplication.getInstance().getBaseContext().sendBroadcast(failedIntent);
            DraftInfo.updateDraft(insertId, 1);
            EventBus.getDefault().post(new EventFactory().getFailedEvent("post_task", taskId, mode, insertId));
        } else {
            jobManager.addJobInBackground(new PostFeedOrMemailJob(mode, "post_task", taskId, insertId, GsonUtils.toJson(request_urls), GsonUtils.toJson(request_params), 0), new AsyncAddJobCallback(insertId));
        }
        setResult(RESULT_OK);
        finish();
    }

    private String buildEmailToTaskUrl() {
        // The URL is the light-app base, then the task category value, "/api/", the mail-to-task
        // interface value, and the access token and version code as query parameters.
        StringBuilder builder = new StringBuilder();
        builder.append(ESNUrlConstants.LIGHT_APP_BASE_URL)
                .append(ESNConstants.InvokeRequestCategory.TASK.getValue())
                .append("/").append("api/")
                .append(ESNConstants.RequestInterface.INVOKE_EMAIL_TO_TASK.getValue())
                .append("?access_token=").append(UserInfoManager.getInstance().getAccessToken())
                .append("&vercode=").append(ESNConstants.VERCODE);
        return builder.toString();
    }

    private TaskFile toTaskFile(MemailFile memailFile) {
        // Maps an uploaded mail file to the task attachment shape; the extension comes from
        // FileUtil.getFileType on the path.
        TaskFile taskFile = new TaskFile();
        taskFile.setFid(memailFile.getId());
        String fileExtension = FileUtil.getFileType(memailFile.getFilepath());
        taskFile.setFileExtension(fileExtension);
        taskFile.setFileKey(memailFile.getFilepath());
        // The name gets the extension appended; e.g. name "report" with extension "pdf" gives
        // "report.pdf".
        taskFile.setFileName(memailFile.getName() + "." + fileExtension);
        taskFile.setFileSize(String.valueOf(memailFile.getFilesize()));
        return taskFile;
    }

    private String formatTwoDigits(int number) {
        // Zero-pads values below 10 for clock and date text: 5 gives "05", 12 gives "12".
        return number < 10 ? "0" + number : "" + number;
    }

    /** 显示照片、拍照、录像等图标菜单 */
    private void showToolsPager() {
        // Shows the media tool pager and hides the other two panels; the "_down" icon marks the
        // open panel and the others are reset.
        Util.hideInputMethod(this);
        fileIcon.setImageResource(R.drawable.icon_tools_more);
        galleryIcon.setImageResource(R.drawable.icon_tools_picture_down);
        voiceIcon.setImageResource(R.drawable.icon_tools_speak);
        moreOptionContainer.setVisibility(View.GONE);
        voicePanel.setVisibility(View.GONE);
        toolsPager.setVisibility(View.VISIBLE);
    }

    /** 设置提醒时间 */
    private void showRemindDialog() {
        // Builds a dialog with two wheels, descriptions and times, and writes the confirmed choice
        // into the reminder fields and the label.
        CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(this);
        View view = View.inflate(this, R.layout.task_layout_remind_time, null);
        descWheel = (WheelView) view.findViewById(R.id.wv_notify_desc);
        timeWheel = (WheelView) view.findViewById(R.id.wv_notify_time);
        descWheel.setDrawShadow(false);
        timeWheel.setDrawShadow(false);
        ArrayWheelAdapter<String> handleAdapter = new ArrayWheelAdapter<String>(this, notifyDescs);
        handleAdapter.setItemResource(R.layout.task_notify_item);
        descWheel.setViewAdapter(handleAdapter);
        final ArrayWheelAdapter<String> timeAdapter = new ArrayWheelAdapter<String>(this, notifyTimes);
        timeAdapter.setItemResource(R.layout.task_notify_item);
        timeWheel.setViewAdapter(timeAdapter);
        // Both wheels show four rows and always start at the first item, not at the current
        // reminder.
        descWheel.setVisibleItems(4);
        timeWheel.setVisibleItems(4);
        descWheel.setCurrentItem(0);
        timeWheel.setCurrentItem(0);
        descWheel.addChangingListener(new kankan.wheel.widget.OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Choosing the last description removes the time wheel's adapter, since that
                // option has no time.
                if (wheel.getCurrentItem() == notifyDescs.length - 1) {
                    timeWheel.setViewAdapter(null);
                } else {
                    timeWheel.setViewAdapter(timeAdapter);
                }
            }
        });
        dialogBuilder.setContentView(view);
        final Dialog dialog = dialogBuilder.create();
        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currentDesc = notifyDescs[descWheel.getCurrentItem()]; //内容
                String currentTime = "";
                // With the last description the time is "", which remindTextToValue turns into "0"
                // and remindTextToUnit into 0.
                if (descWheel.getCurrentItem() == notifyDescs.length - 1) {
                    currentTime = "";
                } else {
                    currentTime = notifyTimes[timeWheel.getCurrentItem()];
                }
                remindTimeView.setText(String.format(getString(R.string.task_space), currentDesc, currentTime));
                // The three reminder fields are derived from the texts shown, so they must match
                // the resource arrays exactly.
                remindType = remindTextToType(currentDesc);
                remindTime = remindTextToValue(currentTime);
                remindUnit = remindTextToUnit(currentTime);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /** 显示更多选项 */
    private void showMoreOptions() {
        // Shows the more-options panel and hides the tool pager and voice panel, resetting their
        // icons.
        Util.hideInputMethod(this);
        fileIcon.setImageResource(R.drawable.icon_tools_more_down);
        galleryIcon.setImageResource(R.drawable.icon_tools_picture);
        voiceIcon.setImageResource(R.drawable.icon_tools_speak);
        moreOptionContainer.setVisibility(View.VISIBLE);
        voicePanel.setVisibility(View.GONE);
        toolsPager.setVisibility(View.GONE);
    }

    /** 打开或关闭语音面板 */
    private void toggleVoicePanel() {
        // Opening the voice panel closes the other two panels; closing it only resets its own
        // icon.
        if (voicePanel.getVisibility() == View.GONE) {
            voicePanel.setVisibility(View.VISIBLE);
            moreOptionContainer.setVisibility(View.GONE);
            toolsPager.setVisibility(View.GONE);
            fileIcon.setImageResource(R.drawable.icon_tools_more);
            galleryIcon.setImageResource(R.drawable.icon_tools_picture);
            voiceIcon.setImageResource(R.drawable.icon_tools_speak_down);
        } else {
            voicePanel.setVisibility(View.GONE);
            voiceIcon.setImageResource(R.drawable.icon_tools_speak);
        }
    }

    /**
     * Start values for the pickers, set to the current moment in readIntentExtras and not updated
     * after a pick.
     */
    private int pickerYear; //日期选择器的年
    private int pickerMonth; //日期选择器的月
    private int pickerDay; //日期选择器的日
    private int pickerHour; //时间选择器的小时
    private int pickerMinute; //时间选择器的分钟

    /**
     * Set when the date picker opens and cleared on the first time callback, so a time is applied
     * at most once per date pick.
     */
    private boolean isPickingTime; //时钟是否正在显示中
    /**
     * Created once with the starting hour and minute and reused on later picks.
     */
    private TimePickerDialog timePickerDialog;
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            if (isPickingTime) {
                isPickingTime = false;
                String time = formatTwoDigits(hour) + ":" + formatTwoDigits(minute);
                if (dateTarget == 5) {
                    // The first 11 characters are the date part in "YYYY年MM月DD日" form; the "
                    // 00:00" set by the date listener is replaced with the chosen time, e.g. hour
                    // 9 and minute 5 give " 09:05".
                    startTimeText = startTimeText.substring(0, 11);
                    startTimeText += " " + time;
                    startTimeView.setText(startTimeText);
                } else if (dateTarget == 6) {
                    endTimeText = endTimeText.substring(0, 11);
                    endTimeText += " " + time;
                    endTimeView.setText(endTimeText);
                }
            }
        }
    };

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The date listener gets a zero-based month, hence +1; e.g. year Y, month 0 and day 5
            // give "Y年01月05日 00:00".
            String date = year + "年" + formatTwoDigits(monthOfYear + 1) + "月" + formatTwoDigits(dayOfMonth) + "日 00:00";
            if (dateTarget == 5) {
                startTimeText = date;
                startTimeView.setText(startTimeText);
            } else if (dateTarget == 6) {
                endTimeText = date;
                endTimeView.setText(endTimeText);
            }
            // Choosing a date always moves on to the time picker, which completes the field.
            showTimePicker();
        }
    };

    /**
     * Written only by the date listener; the time listener builds on it, so a time is never set
     * without a date chosen first.
     */
    private String startTimeText;
    private String endTimeText;

    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View view) {
            switch (view.getId()) {
                case R.id.tv_start_time:
                    // dateTarget must be set before the picker opens, because both listeners read
                    // it.
                    dateTarget = 5;
                    showDatePicker();
                    break;
                case R.id.tv_end_time:
                    dateTarget = 6;
                    showDatePicker();
                    break;
                case R.id.ll_remind_time:
                    showRemindDialog();
                    break;
                case R.id.iv_knower:
                    selectTarget = 4;
                    startContactSelect(getResources().getString(R.string.select_knower), knowerView.getObjects());
                    break;
                case R.id.voice:
                    toggleVoicePanel();
                    Util.scrollToBottom(scrollView, contentLayout);
                    break;
                case R.id.btn_gal:
                    if (toolsPager.getVisibility() == View.GONE) {
                        toolsPager.setSelectListSize(contentWithAttachment.getImages().size());
                        showToolsPager();
                        Util.scrollToBottom(scrollView, contentLayout);
                    } else {
                        toolsPager.setVisibility(View.GONE);
                        galleryIcon.setImageResource(R.drawable.icon_tools_picture);
                    }
                    break;
                case R.id.btn_camera:
                    // Nine images at most; the camera is not opened once the list holds nine.
                    if (contentWithAttachment.getImages().size() >= 9) {
                        UtlsTools.showShortToast(TaskEditActivity.this, "最多可选择9张相片");
                        break;
                    }
                    try {
                        // The photo goes to a temporary .jpg in the app's external pictures
                        // folder.
                        photoFile = File.createTempFile(Util.createFileName(16), ".jpg",
                                getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
                    }
                    // The path is kept before the permission check so both the permission result
                    // and the camera result can use it.
                    imagePath = photoFile.getAbsolutePath();
                    if (!TextUtils.isEmpty(imagePath)) {
                        ToolsPagerView.checkPersimission(TaskEditActivity.this, photoFile, 37121);
                    }
                    break;
                case R.id.add_file:
                    if (moreOptionContainer.getVisibility() == View.GONE) {
                        showMoreOptions();
                        Util.scrollToBottom(scrollView, contentLayout);
                    } else {
                        fileIcon.setImageResource(R.drawable.icon_tools_more);
                        moreOptionContainer.setVisibility(View.GONE);
                    }
                    break;
                case R.id.iv_manager:
                    selectTarget = 2;
                    startContactSelect(getResources().getString(R.string.task_select_manager), managerView.getObjects());
                    break;
                case R.id.iv_join:
                    selectTarget = 3;
                    startContactSelect(getResources().getString(R.string.select_pariticipant), joinerView.getObjects());
                    break;
                case R.id.iv_importance:
                    importantIcon.setSelected(!importantIcon.isSelected());
                    break;
                case R.id.nav_left_bt:
                case R.id.nav_left_tv:
                    onBackPressed();
                    break;
                case R.id.nav_right_tv:
                    // Submission has a second fast-click guard besides the listener's own.
                    if (!Util.isFastClick()) {
                        if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
                            ToastUtil.showToast(TaskEditActivity.this, R.string.task_title_null);
                            break;
                        }
                        // 开始时间必须早于结束时间
                        if (DateUtil.getDateFromString(startTimeView.getText().toString())
                                >= DateUtil.getDateFromString(endTimeView.getText().toString())) {
                            ToastUtil.showToast(TaskEditActivity.this,
                                    getResources().getString(R.string.schedule_time_error));
                            break;
                        }
                        // Without a mail the regular save runs, in create mode when there is no
                        // task id; with a mail the mail-to-task request is used instead.
                        if (memail == null) {
                            saveTask(TextUtils.isEmpty(taskId));
                            break;
                        }
                        submitMemailAsTask();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void showDatePicker() {
        // Arms the time callback for this pick; the month is lowered by one because the dialog
        // counts from zero.
        isPickingTime = true;
        EsnDatePickerDialog datePickerDialog = new EsnDatePickerDialog(this, dateSetListener, pickerYear, pickerMonth - 1, pickerDay, 0);
        datePickerDialog.show();
    }

    public void showTimePicker() {
        // The cached dialog keeps the hour and minute it was built with; it is not shown twice if
        // already open.
        if (timePickerDialog == null) {
            timePickerDialog = new TimePickerDialog(this, timeSetListener,
                    pickerHour, pickerMinute, DateFormat.is24HourFormat(this));
        }
        if (!timePickerDialog.isShowing()) {
            timePickerDialog.show();
        }
    }

    /** 添加语音附件 */
    private void addVoiceAttachment(String path, long duration) {
        // Wraps a finished recording as an audio attachment with its length; the value 8 is passed
        // to addVoice as is.
        FvExtData extData = new FvExtData();
        extData.setType("audio");
        extData.setTimeLong(duration);
        contentWithAttachment.addVoice(path, 8, extData);
    }

    /**
     * Camera output file, created when the camera button is pressed and passed to the permission
     * and camera helpers.
     */
    File photoFile;

    /** 提醒类型转换为文本描述 */
    private String remindTypeToText(String type) {
        // Reverse of remindTextToType: "0" gives notifyDescs[3], "1" gives [1], "2" gives [2], "3"
        // gives [0], any other number gives ""; a non-numeric string throws.
        int remindType = Integer.valueOf(type);
        String text = "";
        switch (remindType) {
            case 0:
                text = notifyDescs[3];
                break;
            case 1:
                text = notifyDescs[1];
                break;
            case 2:
                text = notifyDescs[2];
                break;
            case 3:
                text = notifyDescs[0];
                break;
        }
        return text;
    }

    /** 通过文本描述获取提醒类型的ID */
    private int remindTextToType(String text) {
        // Matches the text exactly against the first four descriptions; an empty or unmatched text
        // gives 0, the same as the fourth description.
        int remindType = 0;
        if (!TextUtils.isEmpty(text)) {
            if (notifyDescs[0].equals(text)) {
                remindType = 3;
            } else if (notifyDescs[1].equals(text)) {
                remindType = 1;
            } else if (notifyDescs[2].equals(text)) {
                remindType = 2;
            } else if (notifyDescs[3].equals(text)) {
                remindType = 0;
            }
        }
        return remindType;
    }

    /** 从提醒文字中提取提醒时间数值 */
    private String remindTextToValue(String text) {
        // Returns everything before the first unit word; e.g. "30分钟" gives "30" and "2小时" gives
        // "2". An empty text or one without a unit gives "0".
        if (TextUtils.isEmpty(text)) {
            return "0";
        } else if (text.contains("分钟")) {
            return text.substring(0, text.indexOf("分钟"));
        } else if (text.contains("小时")) {
            return text.substring(0, text.indexOf("小时"));
        } else if (text.contains("天")) {
            return text.substring(0, text.indexOf("天"));
        } else if (text.contains("周")) {
            return text.substring(0, text.indexOf("周"));
        }
        return "0";
    }

    /** 从提醒文字中获取时间单位（0分钟、1小时、2天、3周） */
    private int remindTextToUnit(String text) {
        // Same unit checks in the same order as remindTextToValue; e.g. "1周" gives 3, and an empty
        // or unmatched text gives 0.
        if (TextUtils.isEmpty(text)) {
            return 0;
        } else if (text.contains("分钟")) {
            return 0;
        } else if (text.contains("小时")) {
            return 1;
        } else if (text.contains("天")) {
            return 2;
        } else if (text.contains("周")) {
            return 3;
        }
        return 0;
    }

    private String remindUnitToText(String unit) {
        // Unit code to unit word, the reverse of remindTextToUnit; unknown codes give "" and
        // non-numeric strings throw.
        int remindUnit = Integer.valueOf(unit);
        String text = "";
        switch (remindUnit) {
            case 0: // 分钟
                text = "分钟";
                break;
            case 1: // 小时
                text = "小时";
                break;
            case 2: // 天
                text = "天";
                break;
            case 3: // 周
                text = "周";
                break;
        }
        return text;
    }

    /**
     * 是否是相同的项目负责人
     *
     * @return 是否相同
     */
    private boolean isSameAsManager(UserData contentData) {
        // Only the first manager token is compared, by getMuid; a null contact or an empty manager
        // field gives false.
        return contentData != null && managerView.getObjects() != null
                && managerView.getObjects().size() > 0
                && contentData.getMuid() == managerView.getObjects().get(0).getMuid();
    }

    /**
     * 参数是否存在执行人和知悉人的列表中
     *
     * @param userData 执行人或者知悉人
     * @param list     执行人或者知悉人的列表
     * @return true或者false
     */
    private boolean isInList(UserData userData, List<UserData> list) {
        // Matches on getMuid only, so the same person built from different sources still counts; a
        // null list gives false.
        boolean flag = false;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getMuid() == userData.getMuid()) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * Original-quality flag from the last gallery or tool pager result, reused when later images
     * are added.
     */
    private boolean isOriginal;

    /**
     * Receives recorder, panel and playback messages by code; it is static and keeps only a weak
     * reference, so a closed activity can be collected and any later messages are ignored.
     */
    public static class VoiceHandler extends Handler {

        /**
         * Path of the current recording, set when recording starts and passed to the panel timer.
         */
        private String recordPath = null;

        WeakReference<TaskEditActivity> activityRef;
        com.uraroji.garage.android.lame.a_2 encoder;
        SendMsgThread sendThread;

        public VoiceHandler(TaskEditActivity activtiy) {
            activityRef = new WeakReference<TaskEditActivity>(activtiy);
        }

        /**
         * Time of the last start request, accepted or not, used to throttle new recordings.
         */
        long lastRecordTime;

        @Override
        public void handleMessage(Message msg) {
            // Every case needs the activity, so nothing runs once it has been collected.
            TaskEditActivity activity = activityRef.get();
            if (activity != null) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0: // 开始计时
                        // Starts the panel timer that counts the recording's seconds.
                        activity.voicePanelListener.startTimer(activity, recordPath);
                        break;
                    case 1:
                        // Stops the repeating message 18 loop.
                        removeMessages(18);
                        break;
                    case 9:
                        activity.dismissProgressDialog();
                        resetVoiceState();
                        // 录音完毕
                        String path = (String) msg.obj;
                        // Stores the length under the file name so message 32 can look it up from
                        // a path later.
                        activity.voiceDurations.put(new File(path).getName(),
                                activity.voicePanelListener.getTime());
                        // A stop of at least one second (message 33) leads here: the time is shown
                        // and the path and seconds are put on the play and send buttons instead of
                        // adding the file now.
                        if (activity.voiceSendPending) {
                            int voice_time = activity.voicePanelListener.getTime() * 1000;
                            activity.voicePanel.setTime(Util
                                    .convertMilliSecondToMinute2(voice_time));
                            View play = activity.voicePanel.getPlayBtn();
                            View send = activity.voicePanel.getSendBtn();
                            if (play != null) {
                                play.setTag(R.id.voice_path, path);
                                play.setTag(R.id.voice_time,
                                        activity.voicePanelListener.getTime());
                            }
                            if (send != null) {
                                send.setTag(R.id.voice_path, path);
                                send.setTag(R.id.voice_time,
                                        activity.voicePanelListener.getTime());
                            }
                        } else if (activity.voiceCancelled) {
                            File file = new File(path);
                            if (file.exists()) {
                                file.delete();
                            }
                        } else {
                            // Too short when the timer shows under one second or the file's own
                            // length is 1000 ms or less; otherwise the file is added as an
                            // attachment.
                            int audioTime = Util.getMusicLength(activity, path);
                            // 录音不满一秒中算录音时间太短
                            if (activity.voicePanelListener.getTime() < 1
                                    || audioTime <= 1000) {
                                ToastUtil.showToast(activity, R.string.record_short_tip);
                                activity.voicePanel.setState(VoicePanelView.STATE.IDLE);
                            } else {
                                activity.addVoiceAttachment(path,
                                        activity.voicePanelListener.getTime()); // 添加语音附件
                            }
                        }
                        break;
                    case 16: // 开始录音
                        removeMessages(16);
                        // Integer division means at least 2000 ms must pass: after 1999 ms the
                        // result is 1, not above 1, so the start is refused with a toast.
                        if ((System.currentTimeMillis() - lastRecordTime) / 1000 > 1) {
                            // Any recorder still running is stopped before a new one is created.
                            if (encoder != null) {
                                encoder.stop();
                                encoder = null;
                            }
                            // Each recording gets a new .mp3 file in reserved storage; the
                            // recorder is given this handler so its messages come back here.
                            recordPath = StorageUtil.getReservedStoragePath(Environment.DIRECTORY_ALARMS) + File.separator + Util.createFileName(16) + ".mp3";
                            encoder = new com.uraroji.garage.android.lame.a_2(recordPath, 8000);
                            encoder.setHandle(this);
                            encoder.start();
                        } else {
                            ToastUtil.showToast(activity, R.string.record_later);
                            activity.voiceSendPending = false;
                            resetVoiceState();
                        }
                        // Updated even when the start is refused, so repeated fast presses keep
                        // pushing the next allowed time back.
                        lastRecordTime = System.currentTimeMillis();
                        break;
                    case 17: // 取消录音
                        // Cancel clears both flags, so the later finished message (9) falls to the
                        // default branch and checks the length.
                        activity.voiceSendPending = false;
                        activity.voiceCancelled = false;
                        // The timer runnable is removed and cleared so it stops updating the
                        // panel.
                        removeCallbacks(activity.voicePanelListener.runnable);
                        activity.voicePanelListener.runnable = null;
                        removeMessages(16);
                        if (encoder != null) {
                            encoder.stop();
                        }
                        break;
                    case 18:
                        // Re-posts itself every 300 ms until message 1 removes it.
                        sendEmptyMessageDelayed(18, 300);
                        break;
                    case 19: // 发送消息
                        // Only one send thread runs at a time; a new send stops the previous one.
                        if (sendThread != null) {
                            sendThread.stopThread();
                            sendThread = null;
                        }
                        // A non-zero arg2 means a file message, which picks the file-send
                        // interface.
                        boolean isFile = msg.arg2 == 0 ? false : true;
                        sendThread = new SendMsgThread(msg.arg1, isFile ? ESNConstants.RequestInterface.ACTION_SEND_FILE_MSG : ESNConstants.RequestInterface.ACTION_SEND_MSG, isFile, (List) msg.obj, this);
                        sendThread.start();
                        break;
                    case 23: // 停止录音并删除录音文件
                        removeMessages(16);
                        // Marks the recording as cancelled so the finished message (9) deletes the
                        // file.
                        activity.voiceCancelled = true;
                        if (encoder != null) {
                            encoder.stop();
                        }
                        activity.voiceSendPending = false;
                        resetVoiceState();
                        break;
                    case 24:
                        // 更新播放时间
                        int time = msg.arg1;
                        int percent = msg.arg2;
                        activity.voicePanel.setTime(Util
                                .convertMilliSecondToMinute2(time));
                        activity.voicePanel.updateProgress(percent);
                        break;
                    case 25: // 设置暂停时间
                        // arg1 holds the pause position in ms.
                        int pause_time = msg.arg1;
                        activity.voicePanel.setTime(Util
                                .convertMilliSecondToMinute2(pause_time));
                        activity.voicePanel.setState(VoicePanelView.STATE.PAUSE);
                        break;
                    case 32:
                        // Resets both flags, then checks the stored length of the recording at the
                        // given path.
                        activity.voiceSendPending = false;
                        activity.voiceCancelled = false;
                        String pathName = (String) msg.obj;
                        if (TextUtils.isEmpty(pathName)) {
                            ToastUtil.showToast(activity, R.string.record_later);
                            activity.voicePanel.setState(VoicePanelView.STATE.IDLE);
                            return;
                        }
                        // The length comes from voiceDurations by file name, so it relies on
                        // message 9 having stored it first.
                        int timeDuration = activity.voiceDurations.get(new File(
                                pathName).getName());
                        if (timeDuration < 1) {
                            ToastUtil.showToast(activity, R.string.record_short_tip);
                            activity.voicePanel.setState(VoicePanelView.STATE.IDLE);
                        }
                        break;
                    case 33: // 停止录音，时间太短则取消
                        // At least one second: the panel pauses and voiceSendPending is set so the
                        // finished message offers sending; under one second the recording is
                        // cancelled with a toast.
                        if (activity.voicePanelListener.getTime() >= 1) {
                            activity.voicePanel.setState(VoicePanelView.STATE.PAUSE);
                            activity.voiceSendPending = true;
                            activity.voiceCancelled = false;
                            removeMessages(16);
                            if (encoder != null) {
                                encoder.stop();
                            }
                        } else {
                            ToastUtil.showToast(activity, R.string.record_short_tip);
                            activity.voiceSendPending = false;
                            resetVoiceState();
                            activity.voicePanelListener.onCancleSend();
                        }
                        break;
                }
            }
        }

        public void resetVoiceState() {
            // Puts the panel back to idle unless a stopped recording is waiting to be sent, and
            // stops the timer runnable; it uses the activity without a null check.
            TaskEditActivity activity = activityRef.get();
            if (!activity.voiceSendPending) {
                activity.voicePanel.setState(VoicePanelView.STATE.IDLE);
            }
            removeCallbacks(activity.voicePanelListener.runnable);
            activity.voicePanelListener.runnable = null;
        }
    }

    @Override
    public Loader<List<UserData>> onCreateLoader(int id, Bundle args) {
        // Loader id 0 is started in bindListeners; this loader reads the contact list for
        // suggestions.
        return new ContactAsyncTaskLoader(this);
    }

    public void onContactsLoaded(Loader<List<UserData>> loader, List<UserData> data) {
        // The shared adapter feeds the manager, joiner and knower fields at once.
        contactAdapter.setData(data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // On reset the adapter drops its data so no stale contacts remain.
        contactAdapter.setData(null);
    }

}
