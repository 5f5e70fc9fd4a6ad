/*
 * Screen for creating or editing a schedule entry. It collects a title, an address, start and end
 * text in the pattern "yyyy年MM月dd日 HH:mm", all-day and public flags, a reminder offset and repeat
 * cycle, participant and notified-user tokens, and content with images, videos, documents and
 * recorded voice. init reads the launch extras, initViews binds the widgets and builds a default
 * one-hour span, and loadScheduleData then fills the form from a passed schedule (edit mode) or
 * from the per-account draft in shared preferences. On submit, clickListener validates the form
 * and asks the server about time conflicts; onConfirmed then stores a draft record with parallel
 * URL and parameter lists, queues a PostScheduleJob and finishes without waiting. VoiceHandler
 * drives recording through numbered messages, and most form state lives in fields shared by these
 * listeners, so their call order matters.
 */
package com.selrivo.youpu.app.schedule;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.date.DateTimePickerDialog;
import com.path.android.jobqueue.JobManager;
import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.map.MapChooseActivity;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.adapter.ContactSelectAdapter;
import com.galnovex.chaoke.base.esn.adapter.ExpressPagerAdapter;
import com.galnovex.chaoke.base.esn.attachment.MoreOptionClickListener;
import com.galnovex.chaoke.base.esn.attachment.PreviewImageActivity;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.UrlConsts;
import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.draft.DraftInfo;
import com.galnovex.chaoke.base.esn.events.EventFactory;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.http.IHttpCallback;
import com.galnovex.chaoke.base.esn.interfaces.ICallback;
import com.galnovex.chaoke.base.esn.jobs.AsyncAddJobCallback;
import com.galnovex.chaoke.base.esn.jobs.PostScheduleJob;
import com.galnovex.chaoke.base.esn.listener.AntiDialogFastClickListener;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.listener.VoicePanelListener;
import com.galnovex.chaoke.base.esn.manager.ContactSelectInput;
import com.galnovex.chaoke.base.esn.manager.ContactsSelectHelper;
import com.galnovex.chaoke.base.esn.manager.JobManagerWrapper;
import com.galnovex.chaoke.base.esn.manager.SelectWatcher;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.model.MediaModel;
import com.galnovex.chaoke.base.esn.task.ExtraNameValuePair;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.SendMsgThread;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.NetWorkUtils;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.StorageUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.util.UtlsTools;
import com.galnovex.chaoke.base.esn.util.VoiceRecognize;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.EditWithAttachmentView;
import com.galnovex.chaoke.base.esn.view.ExpressContainerView;
import com.galnovex.chaoke.base.esn.view.MoreOptionContainerView;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.TokenContactsCompletionView;
import com.galnovex.chaoke.base.esn.view.ToolsPagerView;
import com.galnovex.chaoke.base.esn.view.VoicePanelView;
import com.galnovex.chaoke.base.esn.view.VoicePlayView;
import com.galnovex.chaoke.base.esn.vo.CustomDate;
import com.galnovex.chaoke.base.esn.vo.Draft;
import com.galnovex.chaoke.base.esn.vo.Files;
import com.galnovex.chaoke.base.esn.vo.FvExtData;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.MemailFile;
import com.galnovex.chaoke.base.esn.vo.ScheduleData;
import com.galnovex.chaoke.base.esn.vo.ScheduleDataWithOutFile;
import com.galnovex.chaoke.base.esn.vo.ScheduleSharedData;
import com.galnovex.chaoke.base.esn.vo.ScheduleUser;
import com.galnovex.chaoke.base.esn.vo.http.AbsRequestModel;
import com.galnovex.netlibrary.HttpException;
import com.galnovex.netlibrary.HttpParam;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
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

public class CreateScheduleActivity extends MFragmentActivity2 implements View.OnFocusChangeListener,View.OnTouchListener,
        AdapterView.OnItemClickListener, ExpressPagerAdapter.OnExpressionSelectListener,VoiceRecognize.VoiceRecognizeListener,
        TokenContactsCompletionView.CollapseHandler,ToolsPagerView.ToolsPagerClickListener {
    /**
     * Reminder offsets in minutes, rendered by formatRemindText. The remind dialog lists them, and
     * remindMinuteIndex points into this array, so a chosen row maps straight back to the minute
     * value that is sent as remindTime.
     */
    public static final Integer[] remindMinutes = {0,5, 15,30, 60,120, 180,1440, 2880,4320};
    /**
     * Repeat-cycle codes. Each value equals its own index, so remindCycleIndex doubles as the
     * remind_type sent to the server, and formatRemindType turns codes 0 to 4 into text.
     */
    public static final Integer[] remindCycles = {0, 1,2,3,4};

    private static final String TAG = CreateScheduleActivity.class.getSimpleName();
    /**
     * Appended to the 11-character date part "yyyy年MM月dd日" to build all-day bounds. The leading
     * space keeps the result in the same pattern that SimpleDateFormat parses on submit, in the
     * conflict check and in draft saving.
     */
    private static String dayStartSuffix = " 00:00";
    private static String dayEndSuffix = " 23:59";
    /**
     * Static so the camera output path outlives this instance. It is also written to the
     * saved-state bundle and read back in init, and the capture case in onActivityResult adds this
     * path as an image.
     */
    private static String savedImagePath = null;

    /**
     * Minutes before start, sent as remindTime. initViews sets it to remindMinutes[0]; afterwards
     * only the remind dialog's OK button, edit loading and draft loading change it.
     */
    private int remindMinute = -1;
    private int remindType;
    /**
     * Set true by buildScheduleParams and cleared only in onPostExecute. onConfirmed does nothing
     * while it is true, so a second confirmation does not insert a second draft or queue a second
     * job.
     */
    private boolean submitting;
    /**
     * Shared-preferences key that holds the unsent form. init builds it from the circle id and the
     * member id, so each account keeps its own draft.
     */
    private String draftKey;
    private String searchKeyword;
    /**
     * Upper bound passed to the contact picker as maxNum and checked again when selections come
     * back.
     */
    private final int maxRecipients = 100;
    private SelectWatcher selectWatcher = SelectWatcher.newInstance();
    CustomDialog confirmDialog;
    /**
     * File the camera writes into. A new temp file is created for each shot and handed to the
     * permission helpers along with the capture request code.
     */
    File tempImageFile = null;

    /**
     * Mirrors the selected state of allDayIcon. The time listeners read it to decide whether to
     * snap the times to 00:00 and 23:59.
     */
    private boolean allDay;
    /**
     * Date and time parts of the initial start, taken from the extras or the current clock.
     * initViews advances them by one hour to build the default end, so afterwards they hold the
     * end values, and showTimePicker seeds its dialog with hour and minute.
     */
    private int hour ;
    private int minute ;
    private int year;
    private int month;
    private int day;

    /**
     * Start and end kept as display strings in the "yyyy年MM月dd日 HH:mm" pattern. Every picker
     * writes here, and submit, the conflict check and buildScheduleParams parse them back with
     * that same pattern.
     */
    private String startTime;
    private String endTime;
    /**
     * True only when a schedule was passed in. It switches the nav title, adds scheduleId to the
     * request, changes the progress text and skips the local insert on submit.
     */
    private boolean editMode;
    /**
     * Created fresh in loadScheduleData. buildScheduleParams writes the form values into it, and
     * it is serialized into the draft record and returned to the caller in the result intent.
     */
    private ScheduleData scheduleData;
    private ContactSelectAdapter contactSelectAdapter;
    private ContactSelectAdapter knowerSelectAdapter;


    private EditWithAttachmentView contentEditor;
    private LinearLayout rootLayout;
    private ScrollView scrollView;

    private View themeDeleteView;
    private View addrDeleteView;
    private ToolsPagerView toolsPager;
    private MoreOptionContainerView moreOptionContainer;
    private ExpressContainerView expressionContainer;
    private VoicePanelView voicePanel;


    private VoicePanelListener voicePanelListener;
    private VoiceHandler voiceHandler;
    /**
     * Rebuilt each time the remind list opens. The OK and Cancel clicks in clickListener dismiss
     * whichever instance is current.
     */
    private AlertDialog remindDialog;
    private RemindAdapter remindAdapter;
    private int remindMode;  // 0 remind minute,1 remind cycle
    private boolean originalImages;

    private VoiceRecognize voiceRecognizer;
    /**
     * voiceRecording is true while a paused recording waits to be played or sent; case 9 of
     * VoiceHandler then tags the panel buttons instead of attaching the file. voiceCancelled is
     * set by case 23 so that the next finished file is deleted.
     */
    private boolean voiceRecording = false;
    private boolean voiceCancelled = false;
    /** 录音文件名 -> 录音时长 */
    private HashMap<String,Integer> voiceDurations = new HashMap<>();
    /**
     * One click handler for the nav bar, field buttons, toolbar icons and the remind dialog's
     * buttons. AntiFastClickListener filters the taps before onValidClick, and the switch on the
     * view id picks the action.
     */
    private AntiFastClickListener clickListener=new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            switch (v.getId()){
                case R.id.theme_delete:
                    titleEdit.setText("");
                    themeDeleteView.setVisibility(View.GONE);
                    break;
                case R.id.addr_delete:
                    addrEdit.setText("");
                    addrDeleteView.setVisibility(View.GONE);
                    break;
                case R.id.iv_map_addr://地址选择  跳转地图
                    Intent intent=new Intent();
                    intent.setClass(context, MapChooseActivity.class);
                    // Opens the map picker. Its result comes back under request code 1, and
                    // onActivityResult copies the "addrstr" extra into addrEdit and shows the
                    // delete button.
                    intent.putExtra("option_mode", 65536);
                    startActivityForResult(intent, 1);
                    break;
                case R.id.iv_all_day:
                    // Turning all-day on snaps both ends to their own date's 00:00 and 23:59;
                    // turning it off leaves the times as they are. substring(0, 11) keeps
                    // "yyyy年MM月dd日", so a value ending in "日 14:20" becomes one ending in "日
                    // 00:00".
                    if(allDay){
                        allDayIcon.setSelected(false);
                    }else{
                        allDayIcon.setSelected(true);
                        String date = startTime.substring(0, 11);
                        startTime = date + dayStartSuffix;
                        date = endTime.substring(0, 11);
                        endTime = date + dayEndSuffix;
                        startTimeText.setText(startTime);
                        endTimeText.setText(endTime);
                    }
                    // The flag is flipped after the branch, so both branches above read the
                    // previous state.
                    allDay =! allDay;
                    break;
                case R.id.ll_start_time:
                    // timeTarget tells the shared picker callbacks which of startTime or endTime
                    // to overwrite. It stays set until the other row is tapped.
                    timeTarget = StartTime;
                    showDatePicker();
                    break;
                case R.id.ll_end_time:
                    timeTarget = EndTime;
                    showDatePicker();
                    break;
                case R.id.ll_remind_time:
                    // The index is snapshotted before the dialog opens. List taps change
                    // remindMinuteIndex live, Cancel restores the snapshot and OK applies the live
                    // index.
                    remindMode = 0;
                    savedRemindMinuteIndex = remindMinuteIndex;
                    showRemindDialog();
                    break;
                case R.id.ll_remind_cycle:
                    remindMode = 1;
                    savedRemindCycleIndex = remindCycleIndex;
                    showRemindDialog();
                    break;
                case R.id.iv_public:
                    // The public flag also decides whether the participant and notified-user rows
                    // are visible and whether buildScheduleParams sends partIds and knowerIds.
                    if(isPublic){
                        publicIcon.setSelected(false);
                    }else{
                        publicIcon.setSelected(true);
                    }
                    isPublic = !isPublic;
                    if (isPublic){
                        peopleLayout.setVisibility(View.VISIBLE);
                    } else {
                        peopleLayout.setVisibility(View.GONE);
                    }
                    break;
                case R.id.iv_participants:
                    pickTarget = participantsPickTarget;
                    selectParticipants();
                    break;
                case R.id.iv_knower:
                    pickTarget = knowerPickTarget;
                    selectKnowers();
                    break;
                case R.id.voice:
                    toggleVoicePanel();
                    scrollToBottom();
                    break;
                case R.id.btn_gal: //gallery
                    // Before the gallery pager is shown it is told how many images the editor
                    // already holds; tapping again while it is open hides it and resets the icon.
                    if(toolsPager.getVisibility() == View.GONE) {
                        toolsPager.setSelectListSize(contentEditor.getImages().size());
                        showGalleryPanel();
                        scrollToBottom();
                    } else {
                        toolsPager.setVisibility(View.GONE);
                        galleryIcon.setImageResource(R.drawable.icon_tools_picture);
                    }
                    break;
                case R.id.btn_camera://camera
                    // At most nine images. The check counts images already in the editor, so once
                    // nine are attached the camera is not opened.
                    if (contentEditor.getImages().size() >= 9){
                        UtlsTools.showShortToast(CreateScheduleActivity.this,"最多可选择9张相片");
                        return;
                    }
                    try {
                        // A new temp file for each shot in the app's external pictures directory;
                        // on IOException nothing is launched. Its path goes into the static
                        // savedImagePath so the result handler can find it after the activity is
                        // recreated.
                        tempImageFile = File.createTempFile(Util.createFileName(16), ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                    }catch (IOException e){
                        e.printStackTrace();
                        return;
                    }
                    savedImagePath = tempImageFile.getAbsolutePath();
                    if (!TextUtils.isEmpty(savedImagePath)){
                        // checkPersimission receives the capture request code. A permission answer
                        // arrives in onRequestPermissionsResult, and the finished capture in the
                        // matching case of onActivityResult.
                        ToolsPagerView.checkPersimission(CreateScheduleActivity.this, tempImageFile, MoreOptionClickListener.OPTION_CAPTURE_REQUEST_CODE);
                    }
                    break;
                case R.id.expression:
                    // The icons are set here because showExpressionPanel changes only visibility.
                    // The expression icon switches to its "down" drawable while the others return
                    // to normal.
                    if(expressionContainer.getVisibility() == View.GONE) {
                        addFileIcon.setImageResource(R.drawable.icon_tools_more);
                        galleryIcon.setImageResource(R.drawable.icon_tools_picture);
                        voiceIcon.setImageResource(R.drawable.icon_tools_speak);
                        expressionIcon.setImageResource(R.drawable.icon_tools_expression_down);
                        showExpressionPanel();
                    } else {
                        expressionIcon.setImageResource(R.drawable.icon_tools_expression);
                        expressionContainer.setVisibility(View.GONE);
                    }
                    break;
                case R.id.add_file:
                    // Opens the more-options panel, which holds speech input and file pickers, or
                    // closes it and resets its icon.
                    if (moreOptionContainer.getVisibility() == View.GONE){
                        showMorePanel();
                        scrollToBottom();
                    } else {
                        addFileIcon.setImageResource(R.drawable.icon_tools_more);//add_file
                        moreOptionContainer.setVisibility(View.GONE);
                    }
                    break;
                case R.id.cancel:
                    // Cancel restores the index saved when the dialog opened, so list taps made in
                    // the dialog are dropped.
                    if (remindMode == 0){
                        remindMinuteIndex = savedRemindMinuteIndex;
                    } else {
                        remindCycleIndex = savedRemindCycleIndex;
                    }
                    remindDialog.dismiss();
                    break;
                case R.id.ok:
                    remindDialog.dismiss();
                    // OK copies the live index into the value fields: for minutes, the array
                    // lookup gives the offset, for example index 4 gives 60; for cycles, the index
                    // itself is the type.
                    if (remindMode == 0){
                        remindMinute = remindMinutes[remindMinuteIndex];
                        remindTimeText.setText(formatRemindText(CreateScheduleActivity.this, remindMinutes[remindMinuteIndex]));
                    } else {
                        remindType = remindCycleIndex;
                        remindCycleText.setText(formatRemindType(remindCycleIndex));
                    }
                    break;
                case R.id.nav_left_tv :
                    // Leaving with a non-empty title asks whether to keep a draft. With an empty
                    // title the screen closes and the stored draft is left as it was.
                    if(!TextUtils.isEmpty(titleEdit.getText().toString())) {
                        showSaveDraftDialog();
                    }else{
                        onBackPressed();
                    }
                    break;
                case R.id.nav_right_tv:
                    // Submit checks run in order and stop at the first failure: empty title, more
                    // than 40 units by Util.getZH_CN_UnicodeCount, content longer than 1000
                    // characters, then text typed into a contact field that never became a token.
                    if(TextUtils.isEmpty(titleEdit.getText().toString())) {
                        ToastUtil.showToast(CreateScheduleActivity.this,getResources().getString(R.string.theme_empty));
                        return;
                    }
                    if (Util.getZH_CN_UnicodeCount(titleEdit.getText().toString()) > 40){
                        ToastUtil.showToast(CreateScheduleActivity.this,getResources().getString(R.string.title_to_long));
                        return;
                    }
                    if (contentEditor.getContent().toString().length() > 1000){
                        ToastUtil.showToast(CreateScheduleActivity.this,getResources().getString(R.string.content_to_long));
                        return;
                    }
                    // Non-empty text with zero tokens means a name was typed but never resolved
                    // into a contact.
                    if (!TextUtils.isEmpty(participantsView.getText()) && participantsView.getObjects().size() == 0) {
                        ToastUtil.showToast(CreateScheduleActivity.this, "请选择正确的参与人");
                        return;
                    }
                    if (!TextUtils.isEmpty(knowersView.getText()) && knowersView.getObjects().size()==0){
                        ToastUtil.showToast(CreateScheduleActivity.this, "请选择正确的知会人");
                        return;
                    }

                    // s and e stay 0 if either string fails to parse, and the conflict check still
                    // runs with those values. Start after end is rejected here; equal times pass.
                    long s = 0;
                    long e = 0;
                    try {
                        // The pattern must match every string written to startTime and endTime,
                        // including the all-day suffixes.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
                        s = format.parse(startTime).getTime();
                        e = format.parse(endTime).getTime();
                        if(s > e){
                            ToastUtil.showToast(CreateScheduleActivity.this,getResources().getString(R.string.schedule_time_error));
                            return ;
                        }
                    } catch (ParseException e1) {
                        MLog.e(TAG, e1.toString());
                    }
                    // The server conflict check comes first. onConfirmed runs either directly when
                    // there is no conflict or from the conflict dialog's continue button.
                    checkScheduleTime(s, e,scheduleData.getId(),new ScheduleTimeCallback() {
                        @Override
                        public void onConfirmed() {
                            // The submitting guard stops a second pass, because
                            // buildScheduleParams below sets it before any request is queued.
                            if(!submitting) {
                                final List<MemailFile> images = contentEditor.getImages();
                                final List<MemailFile> videos = contentEditor.getVideos();
                                final List<MemailFile> voices = contentEditor.getVoices();
                                final List<MemailFile> docs = contentEditor.getAttachments();

                                String attachUrl = null;
                                List<List<ExtraNameValuePair>> attachParamList = null;
                                // The upload URL and per-file parameters are added only when at
                                // least one attachment of any kind exists.
                                if (images.size() + videos.size() + voices.size() + docs.size() != 0) {
                                    attachUrl = AbsRequestModel.createUrl(ESNConstants.InvokeRequestCategory.FILESYS, ESNConstants.RequestInterface.ACTION_UPLOAD_FILE);
                                    attachParamList = contentEditor.getAttachParamList();
                                }
                                String createScheduleUrl = MAsyncTask.createInvokeUrl(ESNConstants.InvokeRequestCategory.SCHEDULE, ESNConstants.RequestInterface.INVOKE_SCHEDULE_NEW, null);
                                List<ExtraNameValuePair> params = buildScheduleParams();
                                // params_json and url_json are parallel lists: entry i of one
                                // pairs with entry i of the other. With attachments, the upload
                                // pair comes first and the create pair second; without them only
                                // the create pair is present. If buildScheduleParams returned
                                // null, the create pair is left out.
                                List<String> params_json = new ArrayList<String>();
                                List<String> url_json = new ArrayList<String>();
                                if (attachParamList != null && attachParamList.size()>0) {
                                    params_json.add(GsonUtils.toJson(attachParamList));
                                    url_json.add(attachUrl);
                                }
                                if (params != null && params.size()>0) {
                                    params_json.add(GsonUtils.toJson(params));
                                    url_json.add(createScheduleUrl);
                                }
                                // A key without hyphens. In create mode it is replaced by the ukey
                                // of the locally inserted copy, so the draft and the local row
                                // share one key.
                                String uuid = UUID.randomUUID().toString().replaceAll("-", "");
                                Files files = new Files();
                                files.setImage(images);
                                files.setVideos(videos);
                                files.setAudios(voices);
                                files.setFile(docs);
                                // The attachments go into scheduleData, so the draft JSON and the
                                // result intent both carry them.
                                scheduleData.setAttachs(files);
                                EventFactory factory = new EventFactory();
                                // Only new schedules get a local row. The clone gets back the uid
                                // and ukey read before cloning, and its times are divided by 1000
                                // because buildScheduleParams stored milliseconds; for example
                                // "90000" becomes "90".
                                if (!editMode) {
                                    String serverUid = scheduleData.getUid();
                                    String serverUkey = scheduleData.getUkey();
                                    ScheduleData scheduleDataInsert = scheduleData.clone();
                                    scheduleDataInsert.setUid(serverUid);
                                    scheduleDataInsert.setUkey(serverUkey);
                                    scheduleDataInsert.setStart_time(Long.parseLong(scheduleDataInsert.getStart_time()) / 1000 + "");
                                    scheduleDataInsert.setEnd_time(Long.parseLong(scheduleDataInsert.getEnd_time()) / 1000 + "");
                                    ScheduleData.insertSchedule(scheduleDataInsert);
                                    uuid = scheduleDataInsert.getUkey();
                                }
                                // The draft record keeps the whole request: the schedule JSON, the
                                // URL list and the parameter list. Its returned id ties together
                                // the job, the failure broadcast and later draft updates.
                                long id = DraftInfo.insertDraft(14, uuid,
                                        System.currentTimeMillis(), 0, GsonUtils.toJson(scheduleData),
                                        GsonUtils.toJson(url_json), GsonUtils.toJson(params_json), 0);

                                // Offline, no job is queued. The draft gets status 1, a JOB_FAIL
                                // broadcast carries the draft id and mode, and a failed event is
                                // posted on EventBus with the same key and id.
                                if (!NetWorkUtils.isConnectivity(CreateScheduleActivity.this)) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.JOB_FAIL");
                                    intent.putExtra("error", Draft.getTypeDescFail(14));
                                    intent.putExtra("id", id);
                                    intent.putExtra("mode", 14);
                                    YouPuApplication.getInstance().getBaseContext().sendBroadcast(intent);
                                    DraftInfo.updateDraft(id, 1);
                                    EventBus.getDefault().post(factory.getFailedEvent("post_scheduel", uuid, 14, id));
                                }else {
                                    // Online, the job gets the same key, draft id and JSON lists,
                                    // and AsyncAddJobCallback receives the draft id.
                                    jobManager.addJobInBackground(new PostScheduleJob(14, "post_scheduel",
                                                    uuid, id, GsonUtils.toJson(url_json), GsonUtils.toJson(params_json)),
                                            new AsyncAddJobCallback(id));
                                }

                                // The screen finishes right after saving the draft or queueing the
                                // job. It does not wait for the server. The saved draft text is
                                // cleared.
                                Intent intent = new Intent();
                                intent.putExtra("schedule", scheduleData);
                                SharedPreferencesUtil.saveString(CreateScheduleActivity.this, draftKey, "");
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    });
                    break;
            }
        }
    };

    private LinearLayout peopleLayout;

    /**
     * Copies the form into scheduleData and builds the create or edit parameters. submitting is
     * set first, so every way out of here leaves the guard set. scheduleData keeps times as
     * millisecond strings, while the parameters carry DateUtil.javaTimeToPhpTime values. Returns
     * null, after a toast, when start is after end.
     */
    private List<ExtraNameValuePair> buildScheduleParams() {
        submitting = true;
        List<ExtraNameValuePair> params = new ArrayList<>();
        params.add(new ExtraNameValuePair("member_id", "" + UserInfoManager.getInstance().getMuserId()));
        final String title = titleEdit.getText().toString().trim();
        scheduleData.setMember_id(UserInfoManager.getInstance().getMuserId());
        scheduleData.setTitle(title);
        params.add(new ExtraNameValuePair("title", title));
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());

        try {
            // An empty string is skipped and leaves the earlier scheduleData time in place. A
            // ParseException is printed, and any time not yet parsed is skipped.
            if (!TextUtils.isEmpty(startTime)) {
                long time = format.parse(startTime).getTime();
                scheduleData.setStart_time(time+"");
                params.add(new ExtraNameValuePair("start_time", DateUtil.javaTimeToPhpTime(time)));
            }
            if (!TextUtils.isEmpty(endTime)) {
                long time = format.parse(endTime).getTime();
                scheduleData.setEnd_time(time+"");
                params.add(new ExtraNameValuePair("end_time", DateUtil.javaTimeToPhpTime(time)));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Compares the stored millisecond strings, so equal start and end pass.
        if (Long.parseLong(scheduleData.getStart_time()) > Long.parseLong(scheduleData.getEnd_time())){
            ToastUtil.showToast(CreateScheduleActivity.this,getResources().getString(R.string.schedule_time_error));
            return null;
        }
        final String addr = addrEdit.getText().toString();
        scheduleData.setAddr(addr);
        params.add(new ExtraNameValuePair("addr", addr));
        // is_all_day is read from the icon state rather than from allDay; the all-day click keeps
        // the two in step.
        params.add(new ExtraNameValuePair("is_all_day", allDayIcon.isSelected() ? "1" : "0"));
        params.add(new ExtraNameValuePair("is_public", isPublic ? "1" : "0"));
        scheduleData.setRemindTime(remindMinute);
        params.add(new ExtraNameValuePair("remindTime", "" + remindMinute + ""));
        params.add(new ExtraNameValuePair("remind_type", "" + remindType + ""));
        final String content = contentEditor.getContent().toString();
        scheduleData.setContent(content);
        params.add(new ExtraNameValuePair("content", content));
        // Member ids are joined with commas and no trailing comma; for example ids 3, 8 and 12
        // give "3,8,12", and an empty token list gives "". A private schedule sends neither field.
        if (isPublic) {
            StringBuilder partIds = new StringBuilder();
            StringBuilder knowerIds = new StringBuilder();
            for (int i=0; i<this.participantsView.getObjects().size(); i++) {
                if (i != 0){
                    partIds.append(",");
                }
                partIds.append(String.valueOf(this.participantsView.getObjects().get(i).getMuid()));
            }
            for (int i=0; i<knowersView.getObjects().size(); i++) {
                if (i != 0){
                    knowerIds.append(",");
                }
                knowerIds.append(String.valueOf(knowersView.getObjects().get(i).getMuid()));
            }
            params.add(new ExtraNameValuePair("partIds", partIds.toString()));
            params.add(new ExtraNameValuePair("knowerIds", knowerIds.toString()));
        }

        // scheduleId is sent only in edit mode.
        if (editMode) {
            params.add(new ExtraNameValuePair("scheduleId", "" + scheduleData.getId()));
        }
        return params;
    }

    /**
     * Live index and snapshot pairs for the remind dialog; remindMode picks which pair the dialog
     * works on.
     */
    private int savedRemindMinuteIndex;
    private int remindMinuteIndex;

    private int savedRemindCycleIndex;
    private int remindCycleIndex;

    /**
     * Continuation that performs the save once the time check allows it.
     */
    interface ScheduleTimeCallback{
        void onConfirmed();
    }

    /**
     * Turns minutes into text. Below 10 the number is zero-padded and 0 gives "无"; 10 to 59 stay
     * plain; 60 to 1439 become whole hours by integer division; 1440 and more become whole days
     * with R.string.time_span_day. Examples: 5 gives "05分钟", 30 gives "30分钟", 90 gives "1小时", 120
     * gives "2小时", 2880 gives "2" plus the day text.
     */
    public static String formatRemindText(Context context,int minute){
        String result;
        int hour = minute/60;
        if(minute <60){
            if(minute <10){
                result = "0"+minute+"分钟";
                if( minute == 0 ){
                    result = "无";
                }
            }else{
                result = minute + "分钟";
            }
        }else if(hour >= 24){
            result = String.valueOf(hour / 24) + context.getString(R.string.time_span_day);
        }else{
            result = hour+"小时";
        }
        return result;
    }


    /**
     * Starts true, matching the selected public icon set in initViews.
     */
    private boolean isPublic = true;
    private ImageView allDayIcon;
    private ImageView publicIcon;
    /**
     * Stays -1 until a start or end row is tapped; neither picker target branch runs while it is
     * -1.
     */
    private int timeTarget = -1;
    private static final int StartTime = 0;
    private static final int EndTime = 1;


    private int participantsPickTarget = 1;
    private int knowerPickTarget = 0;
    private int pickTarget = -1;


    /**
     * showDatePicker sets it back to true. onTimeSet handles only the first call after that, and
     * later calls return at once.
     */
    private boolean timeSetPending = true;
    private TimePickerDialog timePickerDialog;

    private EditText titleEdit;
    private EditText addrEdit;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView remindTimeText;
    private TextView remindCycleText;
    private ImageView voiceIcon;
    private ImageView expressionIcon;

    private ImageView galleryIcon;
    private ImageView addFileIcon;

    private TokenContactsCompletionView participantsCollapsedView;
    private TokenContactsCompletionView knowersCollapsedView;

    ContactsSelectHelper contactsHelper;

    private TokenContactsCompletionView participantsView;
    private TokenContactsCompletionView knowersView;

    private TimePickerDialog.OnTimeSetListener timeSetListener=new TimePickerDialog.OnTimeSetListener(){

        // Rebuilds the target string from its 11-character date part plus the picked time. With
        // allDay the picked time is not used: for the start target the end moves to the same
        // date's 23:59, and for the end target the start moves to the same date's 00:00. Both text
        // views are refreshed afterwards.
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            if(!timeSetPending){
                return;
            }
            timeSetPending = false;
            // padTwoDigits keeps the HH:mm width; for example 9 and 5 give "09:05".
            String str = padTwoDigits(hourOfDay) + ":" + padTwoDigits(minute);
            if(timeTarget == StartTime){
                String date = startTime.substring(0, 11);
                startTime = date;
                if(allDay){
                    endTime = startTime + dayEndSuffix;
                    startTime += dayStartSuffix;
                }else{
                    startTime += " " + str;
                }
            }else if(timeTarget == EndTime) {
                String date = endTime.substring(0, 11);
                endTime = date;
                if(allDay){
                    startTime = endTime + dayStartSuffix;
                    endTime += dayEndSuffix;
                }else{
                    endTime += " " + str;
                }
            }
            startTimeText.setText(startTime);
            endTimeText.setText(endTime);
        }
    };
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener(){

        // The picker's month is zero-based, hence the +1. The string gets 00:00 for now and
        // showTimePicker then lets the user replace that time.
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String str = year + "年" + padTwoDigits(monthOfYear + 1) + "月" + padTwoDigits(dayOfMonth) + "日" + dayStartSuffix;
            if(timeTarget == StartTime){
                startTime = str;
                startTimeText.setText(str);
            }else if(timeTarget == EndTime) {
                endTime = str;
                endTimeText.setText(str);
            }
            showTimePicker();

        }
    };

    int pickerYear = 0;
    int pickerMonth = 0;
    int pickerDay = 0;
    int pickerHour = 0;
    int pickerMinute = 0;

    /**
     * The last group works as a delete key and removes from the editor; any other group inserts
     * its path text.
     */
    @Override
    public void onExpressionSelected(int groupIndex, int groupCount, String path,String code) {
        if (groupIndex != groupCount-1){
            contentEditor.insertTextInEditor(""+path);
        } else {
            contentEditor.deleteEditTextCharSequence();
        }
    }
    private JobManager jobManager;
    private ScheduleSharedData sharedData;

    /**
     * Confirm from the tools pager: reads the original-image flag, collects the selected media
     * URLs, appends them to the editor and reports the new image count back to the pager.
     */
    @Override
    public void toSend() {
        originalImages = toolsPager.isOriginal();
        List<MediaModel> medias = toolsPager.getSelectedMedia();
        String[] paths = new String[medias.size()];
        int i=0;
        for (MediaModel m : medias){
            paths[i++] = m.getUrl();
        }
        contentEditor.addImages(paths, originalImages);
        toolsPager.setSelectListSize(contentEditor.getImages().size());
    }

    /**
     * Order matters: the extras are read first, initViews then builds the default times from year
     * to minute, and loadScheduleData overrides them from a schedule or draft, which needs the
     * views already bound. The job manager is fetched afterwards, before any submit can happen.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_create_schedule);
        // Per-account draft key made of the circle id and the member id.
        draftKey = "last_edit_" + UserInfoManager.getInstance().getQzId() + "_" + UserInfoManager.getInstance().getMuserId();
        Intent intent = getIntent();
        CustomDate cd = (CustomDate) intent.getSerializableExtra("schedule_date");
        // -1 means the caller gave no time; it is replaced by the current hour or minute below.
        hour = intent.getIntExtra("schedule_hour", -1);
        minute = intent.getIntExtra("schedule_min", -1);
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            // A create_member parcel pre-fills one participant: a ScheduleUser built from the
            // shared data goes through Gson JSON into UserData so it can be added as a token.
            // initViews later also writes "name," into the same view.
            sharedData = (ScheduleSharedData) bundle.getParcelable("create_member");
            ScheduleUser scheduleUser;
            if(sharedData!=null){
                scheduleUser = new ScheduleUser(sharedData.getOther_member_id(), sharedData.getName(), "0", sharedData.getAvatar(), "0", "0");
                try {
                    String json = GsonUtils.toJson(scheduleUser);
                    if(json!=null && !TextUtils.isEmpty(json)){
                        UserData userData = UserData.newInstance(json);
                        if(userData!=null){
                            this.participantsView = (TokenContactsCompletionView) this.findViewById(R.id.tv_participants);
                            this.participantsView.addObject(userData);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // The date comes from the CustomDate extra when one is given, otherwise from today.
        if(cd != null){
            year = cd.getYear();
            month = cd.getMonth();
            day = cd.getDay();
        }else{
            year = DateUtil.getYear();
            month = DateUtil.getMonth();
            day = DateUtil.getCurrentMonthDay();
        }
        if(hour == -1){
            hour = DateUtil.getHour();
        }
        if(minute == -1){
            minute = DateUtil.getMinute();
        }
        initViews();
        loadScheduleData();
        jobManager = JobManagerWrapper.getInstance().getJobManager();
        // Restores the camera path after recreation; only a non-empty saved value replaces the
        // static field.
        if (savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString("save_image_path")))
            savedImagePath = savedInstanceState.getString("save_image_path");
    }

    /**
     * Saves the camera path so that a capture started before recreation can still be added.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("save_image_path", savedImagePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds a new scheduleData, then either copies an edit target field by field or restores the
     * draft. It runs after initViews because it writes into the bound views and the token
     * adapters.
     */
    private void loadScheduleData() {

        ScheduleDataWithOutFile sdf = (ScheduleDataWithOutFile) getIntent().getSerializableExtra("schedule_data");
        scheduleData = new ScheduleData();
        if(sdf != null){
            scheduleData.setUkey(sdf.ukey);
            scheduleData.setId(sdf.id);
            scheduleData.setAvatar(sdf.avatar);
            scheduleData.setTitle(sdf.title);
            scheduleData.setStart_time(sdf.start_time);
            scheduleData.setEnd_time(sdf.end_time);
            scheduleData.setAddr(sdf.addr);
            scheduleData.setIs_all_day(sdf.is_all_day);
            scheduleData.setMember_id(sdf.member_id);
            scheduleData.setRemindTime(sdf.remindTime);
            scheduleData.setContent(sdf.content);
            scheduleData.setBeforeId(sdf.beforeId);
            scheduleData.setNextId(sdf.nextId);
            scheduleData.setInitiator(sdf.initiator);
            scheduleData.setPart(sdf.part);
            scheduleData.setKnower(sdf.knower);
            scheduleData.setIs_public(sdf.is_public);
            scheduleData.setInitiator_id(sdf.initiator_id);
            scheduleData.setRemind_type(sdf.remind_type);
            // is_public "1" shows the people rows; "0" unselects the icon and clears isPublic; any
            // other value leaves the icon selected.
            if("1".equals(scheduleData.getIs_public())){
                peopleLayout.setVisibility(View.VISIBLE);
            }
            if("0".equals(scheduleData.getIs_public())){
                publicIcon.setSelected(false);
                isPublic = false;
            }else{
                publicIcon.setSelected(true);
            }
            editMode = true;
            // Edit-mode times come in seconds and are multiplied by 1000 before formatting; draft
            // times further down are formatted as stored.
            startTime = DateUtil.getTimeFormat(Long.parseLong(scheduleData.getStart_time()) * 1000l);
            endTime = DateUtil.getTimeFormat(Long.parseLong(scheduleData.getEnd_time()) * 1000l);
            allDayIcon.setSelected(scheduleData.getIs_all_day() == 0 ? false : true);
            allDay = allDayIcon.isSelected();
            NavBar navBar = (NavBar) this.findViewById(R.id.nav_bar);
            navBar.setTitle(R.string.user_edit);
            String strTitle = scheduleData.getTitle();
            titleEdit.setText(strTitle);
            titleEdit.setSelection(strTitle.length());
            addrEdit.setText(scheduleData.getAddr());
            startTimeText.setText(startTime);
            endTimeText.setText(endTime);
            int minutes = scheduleData.getRemindTime();
            // Finds the stored offset in remindMinutes; a value not in the array leaves
            // remindMinuteIndex unchanged, while the text still shows the stored value.
            for (int i=0; i<remindMinutes.length; i++){
                if (remindMinutes[i].intValue() == minutes){
                    remindMinuteIndex = i;
                    break;
                }
            }
            remindTimeText.setText(formatRemindText(this, minutes));
            remindMinute = minutes;
            // The same number is used as the type and as the dialog index, since remindCycles
            // values equal their indexes.
            int cycle = scheduleData.getRemind_type();
            remindCycleText.setText(formatRemindType(cycle));
            remindType = cycle;
            remindCycleIndex = cycle;
            //参与人
            ArrayList<ScheduleUser> part=scheduleData.getPart();
            // Each ScheduleUser becomes a UserData token through a Gson round trip; entries that
            // fail to parse are skipped, and the adapter then gets the resulting token list.
            if(part!=null&&part.size()!=0){
                UserData userInfo = null;
                for(int i=0;i<part.size();i++){
                    try {
                        userInfo = UserData.newInstance(GsonUtils.toJson(part.get(i)));
                        participantsView.addObject(userInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                contactSelectAdapter.setData(participantsView.getObjects());
            }
            ArrayList<ScheduleUser> knower=scheduleData.getKnower();
            //知会人
            if(knower!=null&&knower.size()!=0){
                UserData userInfo = null;
                for(int i=0;i<knower.size();i++){
                    try {
                        userInfo = UserData.newInstance(GsonUtils.toJson(knower.get(i)));
                        knowersView.addObject(userInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                knowerSelectAdapter.setData(knowersView.getObjects());
            }
            contentEditor.setContent(scheduleData.getContent());
        }
        else{
            editMode = false;
            peopleLayout.setVisibility(View.VISIBLE);
            // The draft is the JSON saved by the OK button of showSaveDraftDialog, read through
            // GsonUtils.getJmodel from its "data" member; an empty value or "{}" means no draft.
            String strData = SharedPreferencesUtil.getString(this, draftKey, "");
            if (!TextUtils.isEmpty(strData) && !"{}".equals(strData)) {
                Jmodel<ScheduleData> jmodel = GsonUtils.getJmodel(strData, ScheduleData.class);
                ScheduleData data = jmodel.getData();
                if(data!=null){
                    String title=data.getTitle();
                    if(!TextUtils.isEmpty(title)){
                        titleEdit.setText(title);
                        titleEdit.setSelection(title.length());
                    }
                    if(!TextUtils.isEmpty(data.getAddr())){
                        addrEdit.setText(data.getAddr());
                    }
                    allDayIcon.setSelected(data.getIs_all_day() == 0 ? false : true);
                    allDay = allDayIcon.isSelected();
                    if(!TextUtils.isEmpty(data.getStart_time())){
                        startTime = DateUtil.getTimeFormat(Long.parseLong(data.getStart_time()));
                        startTimeText.setText(startTime);
                    }
                    if(!TextUtils.isEmpty(data.getEnd_time())){
                        endTime = DateUtil.getTimeFormat(Long.parseLong(data.getEnd_time()));
                        endTimeText.setText(endTime);
                    }
                    int remindTime=data.getRemindTime();
                    // A stored 0 or -1 keeps the default "无" reminder set in initViews.
                    if(remindTime!=-1&&remindTime!=0){
                        remindTimeText.setText(formatRemindText(this, remindTime));
                        remindMinute=remindTime;
                        for (int i=0; i<remindMinutes.length; i++){
                            if (remindMinutes[i].intValue() == remindMinute){
                                remindMinuteIndex = i;
                                break;
                            }
                        }
                    }
                    int remindType=data.getRemind_type();
                    // A stored -1 keeps the default cycle.
                    if(remindType!=-1){
                        remindCycleText.setText(formatRemindType(remindType));
                        this.remindType=remindType;
                        this.remindCycleIndex=remindType;
                    }
                    ArrayList<ScheduleUser> part=data.getPart();
                    ArrayList<ScheduleUser> knower=data.getKnower();

                    if(part!=null&&part.size()!=0){
                        UserData userInfo = null;
                        for(int i=0;i<part.size();i++){
                            try {
                                userInfo = UserData.newInstance(GsonUtils.toJson(part.get(i)));
                                participantsView.addObject(userInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if(knower!=null&&knower.size()!=0){
                        UserData userInfo = null;
                        for(int i=0;i<knower.size();i++){
                            try {
                                userInfo = UserData.newInstance(GsonUtils.toJson(knower.get(i)));
                                knowersView.addObject(userInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Binds views, sets the default start and end, configures the token fields, panels and voice
     * handling, and wires every clickable view to clickListener. Called once from init, before
     * loadScheduleData.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initViews() {

        titleEdit = (EditText) this.findViewById(R.id.et_title);
        Util.openInputMethod(titleEdit);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        rootLayout = (LinearLayout) findViewById(R.id.root_view);

        toolsPager = (ToolsPagerView) findViewById(R.id.tools_pager);
        toolsPager.setSendText(R.string.ok);
        toolsPager.setToolsPagerClickListener(this);
        expressionContainer = (ExpressContainerView) findViewById(R.id.express_lt);
        expressionContainer.setOnExpressionSelectListener(this);
        addrEdit = (EditText) this.findViewById(R.id.et_address);
        titleEdit.setOnFocusChangeListener(this);
        addrEdit.setOnFocusChangeListener(this);
        allDayIcon=(ImageView)this.findViewById(R.id.iv_all_day);
        publicIcon=(ImageView)this.findViewById(R.id.iv_public);
        publicIcon.setSelected(true);
        knowersCollapsedView = (TokenContactsCompletionView) this.findViewById(R.id.et_knower);
        participantsCollapsedView=(TokenContactsCompletionView) this.findViewById(R.id.et_participants);
        LinearLayout startTimeLayout =(LinearLayout)this.findViewById(R.id.ll_start_time);
        startTimeText =(TextView)this.findViewById(R.id.tv_start_time);
        peopleLayout = (LinearLayout)this.findViewById(R.id.ll_people);
        ImageView ivMapChoose = (ImageView) this.findViewById(R.id.iv_map_addr);
        voiceIcon = (ImageView) this.findViewById(R.id.voice);
        expressionIcon = (ImageView) this.findViewById(R.id.expression);
        galleryIcon = (ImageView) this.findViewById(R.id.btn_gal);
        addFileIcon = (ImageView) this.findViewById(R.id.add_file);
        // The default start is built from the fields set in init; month is treated as 1 to 12.
        startTime = year + "年" + padTwoDigits(month) + "月" + padTwoDigits(day)+"日 " + padTwoDigits(hour) + ":" + padTwoDigits(minute);
        this.startTimeText.setText(startTime);
        endTimeText =(TextView)this.findViewById(R.id.tv_end_time);
        // The default end is one hour later, with manual rollover: hour 23 moves to hour 0 of the
        // next day, a day past the month's length moves to day 1 of the next month, and month 13
        // becomes month 1 of the next year. For example 23:40 on the last day of month 12 gives
        // 00:40 on day 1 of month 1 in the following year.
        hour ++;
        if(hour >= 24){
            hour = 0;
            day ++;
            if(day > DateUtil.getMonthDays(year, month)){
                day = 1;
                month ++;
                if(month > 12){
                    month = 1;
                    year ++;
                }
            }
        }
        endTime = year + "年" + padTwoDigits(month) + "月" + padTwoDigits(day)+"日 " + padTwoDigits(hour) + ":" + padTwoDigits(minute);
        this.endTimeText.setText(endTime);
        LinearLayout endTimeLayout =(LinearLayout)this.findViewById(R.id.ll_end_time);


        remindTimeText =(TextView)this.findViewById(R.id.tv_remind_time);
        remindCycleText =(TextView)this.findViewById(R.id.tv_remind_cycle);
        // remindMinutes[0] is 0, which formatRemindText shows as "无".
        remindMinute = remindMinutes[0];
        remindTimeText.setText(formatRemindText(this, remindMinute));
        participantsView=(TokenContactsCompletionView)this.findViewById(R.id.tv_participants);
        if(sharedData!=null){
            // The shared member's name is also placed as typed text in the participant field.
            participantsView.setText(String.format("%s,",sharedData.getName()));
        }
        ImageView ivParticipantsContacts=(ImageView)this.findViewById(R.id.iv_participants);
        ImageView ivKnower=(ImageView)this.findViewById(R.id.iv_knower);
        knowersView=(TokenContactsCompletionView)this.findViewById(R.id.tv_knower);
        LinearLayout remindLayout =(LinearLayout) this.findViewById(R.id.ll_remind_time);
        LinearLayout remindCycleLayout =(LinearLayout) this.findViewById(R.id.ll_remind_cycle);

        themeDeleteView = this.findViewById(R.id.theme_delete);
        NavBar nb = (NavBar) this.findViewById(R.id.nav_bar);

        nb.setOnClickListener(clickListener);


        themeDeleteView.setOnClickListener(clickListener);

        addrDeleteView = this.findViewById(R.id.addr_delete);
        addrDeleteView.setOnClickListener(clickListener);

        // Tokens are not best-guessed and cannot repeat. Participants split on space, comma and
        // semicolon, while notified users keep the view's own split characters.
        participantsView.performBestGuess(false);
        participantsView.allowDuplicates(false);
        contactSelectAdapter=new ContactSelectAdapter(this);
        participantsView.setAdapter(contactSelectAdapter);
        participantsView.setSplitChar(new char[]{' ', ',', ';'});
        participantsView.setCollapseHandler(this);
        // Touching the collapsed one-line view expands the full token view through onTouch.
        participantsCollapsedView.setOnTouchListener(this);
        participantsView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        knowersView.performBestGuess(false);
        knowersView.allowDuplicates(false);
        knowerSelectAdapter=new ContactSelectAdapter(this);
        knowersView.setAdapter(knowerSelectAdapter);
        knowersView.setCollapseHandler(this);
        knowersCollapsedView.setOnTouchListener(this);
        knowersView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        contentEditor = (EditWithAttachmentView) findViewById(R.id.content_with_attachment);
        // The editor accepts up to 2000 characters; submit separately rejects content longer than
        // 1000.
        contentEditor.setMaxLength(2000);
        contentEditor.setContentHint(getResources().getString(R.string.remark));
        contentEditor.setOnFocusChangeListener(this);

        moreOptionContainer = (MoreOptionContainerView) findViewById(R.id.more_option_container);
        // The more-options panel uses SpeechMoreOptionListener, so its speech option starts
        // voiceRecognizer.
        MoreOptionClickListener speechListener = new SpeechMoreOptionListener(this, moreOptionContainer.getOptionMode());
        moreOptionContainer.setOnMoreOptionClickListener(speechListener);

        // VoiceHandler holds only a weak reference to this activity, and VoicePanelListener posts
        // its recording messages to it.
        voiceHandler = new VoiceHandler(this);
        voicePanel = (VoicePanelView) findViewById(R.id.voice_panel);
        voicePanelListener = new VoicePanelListener(voicePanel,this,voiceHandler);
        voicePanel.setClickListener(voicePanelListener);


        expressionIcon.setOnClickListener(clickListener);
        voiceIcon.setOnClickListener(clickListener);
        findViewById(R.id.btn_camera).setOnClickListener(clickListener);
        galleryIcon.setOnClickListener(clickListener);
        ivMapChoose.setOnClickListener(clickListener);

        remindLayout.setOnClickListener(clickListener);
        remindCycleLayout.setOnClickListener(clickListener);
        allDayIcon.setOnClickListener(clickListener);
        publicIcon.setOnClickListener(clickListener);
        startTimeLayout.setOnClickListener(clickListener);
        endTimeLayout.setOnClickListener(clickListener);
        ivParticipantsContacts.setOnClickListener(clickListener);
        ivKnower.setOnClickListener(clickListener);
        addFileIcon.setOnClickListener(clickListener);
        voiceIcon.setOnClickListener(clickListener);
        expressionIcon.setOnClickListener(clickListener);
    }

    /**
     * Expands whichever collapsed token field was touched; returning false lets the touch continue
     * to the view.
     */
    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        if(v.getId()==R.id.et_participants){
            onExpand(participantsView);
        }else if(v.getId()==R.id.et_knower){
            onExpand(knowersView);
        }
        return false;
    }

    /**
     * Back with a non-empty title shows the draft dialog and consumes the key; otherwise
     * onBackPressed runs before the call falls through to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(!TextUtils.isEmpty(titleEdit.getText().toString())) {
                showSaveDraftDialog();
                return true;
            }else{
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * GET request to CHECK_SCHEDULE_TIME with the circle id, both times converted by
     * DateUtil.javaTimeToPhpTime, and the schedule id only when it is positive. rs equal to 1
     * shows the conflict dialog, any other rs runs the callback, and a non-zero error_code shows
     * error_description. A JSONException is only printed, so neither a toast nor the callback
     * follows.
     */
    private void checkScheduleTime(long start,long end,int id,final ScheduleTimeCallback callback){
        final Map<String, String> params = new HashMap<>();
        params.put("qz_id",String.valueOf(qz_id));
        if(id > 0) {
            params.put("id", String.valueOf(id));
        }
        params.put("start",DateUtil.javaTimeToPhpTime(start));
        params.put("end",DateUtil.javaTimeToPhpTime(end));
        HttpParam param = new HttpParam(UrlConsts.CHECK_SCHEDULE_TIME, params, null);
        HttpManager.doGetAsync(param, new IHttpCallback() {
            @Override
            public void onSuccess(String response, Object object) {
                JSONObject object1 = null;
                try {
                    object1 = new JSONObject(response);
                    if(object1.optInt("error_code")==0){
                        JSONObject data= null;
                        data = object1.getJSONObject("data");
                        int rs=data.optInt("rs");
                        if(1== rs){ //跟其他日程冲突时，提示用户
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    showConflictDialog(callback);
                                }
                            });
                        }else{ //不冲突时，直接回调保存日程
                            // Runs onConfirmed directly from onSuccess, without posting to the
                            // main handler.
                            callback.onConfirmed();
                        }
                    }else{
                        // Unlike the conflict and network-error paths, this toast is called
                        // directly from onSuccess.
                        UtlsTools.showShortToast(CreateScheduleActivity.this, object1.optString("error_description"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On a network error a toast is shown. submitting stays false because
            // buildScheduleParams runs only inside onConfirmed, so the user can tap again.
            @Override
            public void onError(HttpException error, Object object) {
                YouPuApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        UtlsTools.showShortToast(CreateScheduleActivity.this, getString(R.string.interface_error));
                    }
                });
            }
        });
    }

    /**
     * Cancel only dismisses and leaves the form open. Continue runs the save callback and then
     * onBackPressed.
     */
    private void showConflictDialog(final ScheduleTimeCallback callback) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(this.getResources().getString(R.string.check_time));
        builder.setNegativeButton(getString(R.string.cancel),
                new AntiDialogFastClickListener() {
                    public void onValidClick(DialogInterface dialog , int which) {
                        confirmDialog.dismiss();
                    }
                });
        builder.setPositiveButton(getString(R.string.continues),
                new AntiDialogFastClickListener() {
                    public void onValidClick(DialogInterface dialog, int which) {
                        callback.onConfirmed();
                        onBackPressed();
                    }
                });
        confirmDialog = builder.create();
        confirmDialog.show();
    }

    /**
     * A granted camera permission continues the capture with the same temp file and request code;
     * a denial opens the settings dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // OPTION_CAPTURE_REQUEST_CODE here matches the onActivityResult case that adds savedImagePath.
            case 16:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(!TextUtils.isEmpty(savedImagePath)) {
                        ToolsPagerView.finishPersimission(this, tempImageFile, MoreOptionClickListener.OPTION_CAPTURE_REQUEST_CODE);
                    }
                }else {
                    ToolsPagerView.showSettingDialog(this);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Each show-panel method hides the keyboard and the other panels, so only one tool area is
     * open below the editor at a time.
     */
    private void showExpressionPanel() {
        Util.hideInputMethod(this);
        moreOptionContainer.setVisibility(View.GONE);
        expressionContainer.setVisibility(View.VISIBLE);
        voicePanel.setVisibility(View.GONE);
        toolsPager.setVisibility(View.GONE);
    }

    private void showMorePanel() {
        Util.hideInputMethod(this);
        addFileIcon.setImageResource(R.drawable.icon_tools_more_down);
        galleryIcon.setImageResource(R.drawable.icon_tools_picture);
        voiceIcon.setImageResource(R.drawable.icon_tools_speak);
        expressionIcon.setImageResource(R.drawable.icon_tools_expression);
        moreOptionContainer.setVisibility(View.VISIBLE);
        expressionContainer.setVisibility(View.GONE);
        voicePanel.setVisibility(View.GONE);
        toolsPager.setVisibility(View.GONE);
    }

    private void showGalleryPanel() {
        Util.hideInputMethod(this);
        addFileIcon.setImageResource(R.drawable.icon_tools_more);
        galleryIcon.setImageResource(R.drawable.icon_tools_picture_down);
        voiceIcon.setImageResource(R.drawable.icon_tools_speak);
        expressionIcon.setImageResource(R.drawable.icon_tools_expression);
        moreOptionContainer.setVisibility(View.GONE);
        expressionContainer.setVisibility(View.GONE);
        voicePanel.setVisibility(View.GONE);
        toolsPager.setVisibility(View.VISIBLE);
    }


    /**
     * Text for repeat codes 0 to 4; any other value returns "".
     */
    private String formatRemindType(int remindType){
        String text =  "";
        switch (remindType){
            case 0:
                text = "永不";
                break;
            case 1:
                text = "每天";
                break;
            case 2:
                text = "每周";
                break;
            case 3:
                text = "每月";
                break;
            case 4:
                text = "每年";
                break;
        }
        return text;
    }
    /**
     * Cancel clears the stored draft and leaves. OK writes the current form as JSON wrapped in the
     * same envelope as a server reply (data, error, error_code, error_description, tip_level), so
     * loadScheduleData can read it back through getJmodel.
     */
    private void showSaveDraftDialog(){
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(this.getResources().getString(R.string.is_save_schedule));
        builder.setNegativeButton("取消", new AntiDialogFastClickListener() {
            @Override
            public void onValidClick(DialogInterface dialog, int which) {
                SharedPreferencesUtil.saveString(CreateScheduleActivity.this, draftKey, "");
                onBackPressed();
            }
        });
        builder.setPositiveButton("确定", new AntiDialogFastClickListener() {
            public void onValidClick(DialogInterface dialog, int which) {
                JSONObject jsonObject=new JSONObject();
                JSONObject jsonObjectContent=new JSONObject();
                try {
                    jsonObjectContent.put("title",titleEdit.getText().toString());
                    jsonObjectContent.put("addr",addrEdit.getText().toString());
                    jsonObjectContent.put("is_all_day",allDayIcon.isSelected()?1:0);
                    // The times are read from the text views and converted with
                    // DateUtil.getTimeStamp; empty text is stored as "".
                    String timestamp=startTimeText.getText().toString();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
                    if (!TextUtils.isEmpty(timestamp)) {
                        jsonObjectContent.put("start_time",DateUtil.getTimeStamp(format.parse(timestamp)));
                    }else{
                        jsonObjectContent.put("start_time","");
                    }
                        timestamp=endTimeText.getText().toString();
                    if (!TextUtils.isEmpty(timestamp)) {
                        jsonObjectContent.put("end_time",DateUtil.getTimeStamp(format.parse(timestamp)));
                    }else{
                        jsonObjectContent.put("end_time","");
                    }
                    // The reminder is stored from remindMinuteIndex rather than from remindMinute.
                    if(remindMinuteIndex!=-1){
                        jsonObjectContent.put("remindTime",remindMinutes[remindMinuteIndex]);
                    }else{
                        jsonObjectContent.put("remindTime","-1");
                    }
                    jsonObjectContent.put("remind_type",remindCycleIndex);
                    // Each token is saved with member_id, name and mobile, and the draft loader
                    // rebuilds the tokens from these entries through ScheduleUser.
                    JSONArray participants=new JSONArray();
                    for(int i = 0; i< participantsView.getObjects().size(); i++){
                        JSONObject participant=new JSONObject();
                        participant.put("member_id",participantsView.getObjects().get(i).getMuid());
                        participant.put("name",participantsView.getObjects().get(i).getName());
                        participant.put("mobile",participantsView.getObjects().get(i).getMobile());
                        participants.put(i,participant);
                    }
                    JSONArray knower=new JSONArray();
                    for(int k = 0; k< knowersView.getObjects().size(); k++){
                        JSONObject knowerObj=new JSONObject();
                        knowerObj.put("member_id",knowersView.getObjects().get(k).getMuid());
                        knowerObj.put("name",knowersView.getObjects().get(k).getName());
                        knowerObj.put("mobile",knowersView.getObjects().get(k).getMobile());
                        knower.put(k, knowerObj);
                    }
                    jsonObjectContent.put("part",participants);
                    jsonObjectContent.put("knower",knower);
                    jsonObjectContent.put("content",contentEditor.getContent());
                    jsonObject.put("data",jsonObjectContent);
                    jsonObject.put("error","");
                    jsonObject.put("error_code",0);
                    jsonObject.put("error_description","");
                    jsonObject.put("tip_level","0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SharedPreferencesUtil.saveString(CreateScheduleActivity.this,draftKey,jsonObject.toString());
                onBackPressed();

            }
        });
        CustomDialog dialog=builder.create();
        dialog.show();
    }
    /**
     * A new dialog each time. The list shows remindMinutes or remindCycles according to
     * remindMode, item taps go to onItemClick, and OK and Cancel go to clickListener.
     */
    private void showRemindDialog(){
        remindDialog = new AlertDialog.Builder(this).create();
        View contentView = getLayoutInflater().inflate(R.layout.dialog_remind_time, null);
        ListView list = (ListView) contentView.findViewById(R.id.list_view);

        list.setOnItemClickListener(this);

        contentView.findViewById(R.id.cancel).setOnClickListener(clickListener);
        contentView.findViewById(R.id.ok).setOnClickListener(clickListener);
        if (remindMode == 0){

            remindAdapter = new RemindAdapter(this, Arrays.asList(remindMinutes), R.layout.list_item_remind_time, remindMode);
        } else {
            remindAdapter = new RemindAdapter(this, Arrays.asList(remindCycles), R.layout.list_item_remind_time, remindMode);
        }
        list.setAdapter(remindAdapter);
        remindDialog.setView(contentView, 0 , 0, 0, 0);
        remindDialog.show();
    }

    /**
     * Updates only the live index and redraws the list so the check mark moves; nothing is applied
     * until OK.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (remindMode == 0){
            remindMinuteIndex = position;
        } else {
            remindCycleIndex = position;
        }
        remindAdapter.notifyDataSetChanged();
    }

    /**
     * List adapter for the remind dialog. mode is fixed at creation and picks both the text
     * formatter and which live index marks the checked row.
     */
    private class RemindAdapter extends CommonAdapter<Integer> {
        private int mode;
        public RemindAdapter(Context context,List<Integer> data,
                             int layoutId,int mode) {
            super(context, data, layoutId);
            this.mode = mode;
        }

        @Override
        public void convert(ViewHolder holder, Integer item, int position) {
            bindItem(holder,item,position);
        }

        public void bindItem(ViewHolder holder,Integer data,int position){
            ImageView ivState=(ImageView)holder.getView(R.id.iv_select);
            if (mode == 0){
                holder.setText(R.id.text_view, formatRemindText(CreateScheduleActivity.this, data));
                if (remindMinuteIndex == position){
                    ivState.setSelected(true);
                } else {
                    ivState.setSelected(false);
                }
            } else {
                holder.setText(R.id.text_view, formatRemindType(data));
                if (remindCycleIndex == position){
                    ivState.setSelected(true);
                } else {
                    ivState.setSelected(false);
                }
            }

        }
    }

    /**
     * Shows the clear button of the focused title or address field only when that field has text,
     * and hides the other one; focus on the content editor hides both.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch(v.getId()){
            case R.id.et_title:
                addrDeleteView.setVisibility(View.GONE);
                if(TextUtils.isEmpty(titleEdit.getText().toString())) {
                    themeDeleteView.setVisibility(View.GONE);
                }else{
                    themeDeleteView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.et_address:
                themeDeleteView.setVisibility(View.GONE);
                if(TextUtils.isEmpty(addrEdit.getText().toString())) {
                    addrDeleteView.setVisibility(View.GONE);
                }else{
                    addrDeleteView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.content_with_attachment:
                themeDeleteView.setVisibility(View.GONE);
                addrDeleteView.setVisibility(View.GONE);
                break;
        }

    }





    /**
     * Progress text for the schedule request differs between editing and creating.
     */
    @Override
    public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface ri) {
        switch (ri) {
            case INVOKE_SCHEDULE_NEW: {
                if (editMode) {
                    showProgressDialog("正在操作,请稍后...");
                } else {
                    showProgressDialog("正在创建,请稍后...");
                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * Handles the schedule request reply: clears submitting, and on error_code "0" clears the
     * stored draft and finishes with the schedule as result; other codes go to batchError, and any
     * exception shows the interface error toast.
     */
    @Override
    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface ri, String json_data) {
        try {

            switch (ri) {
                case INVOKE_SCHEDULE_NEW: {
                    dismissProgressDialog();
                    submitting = false;
                    Jmodel<Object> jmodel = GsonUtils.getJmodel(json_data, Object.class);
                    if (jmodel.getError_code().equals("0")) {
                        if (editMode) {
                            ToastUtil.showToast(this, "编辑完成");
                        } else {
                            ToastUtil.showToast(this, "创建成功");
                        }
                        SharedPreferencesUtil.saveString(CreateScheduleActivity.this, draftKey, "");
                        Intent intent = new Intent();
                        intent.putExtra("schedule", scheduleData);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        batchError(jmodel);
                    }

                }
                break;

                default:
                    break;
            }
        } catch (Exception e) {
            ToastUtil.showToast(this, getString(R.string.interface_error));
        }
    }

    /**
     * Opens the voice panel and closes the other panels, switching its icon to the "down"
     * drawable, or closes it again.
     */
    private void toggleVoicePanel() {
        if(voicePanel.getVisibility() == View.GONE) {
            voicePanel.setVisibility(View.VISIBLE);
            moreOptionContainer.setVisibility(View.GONE);
            toolsPager.setVisibility(View.GONE);
            expressionContainer.setVisibility(View.GONE);

            addFileIcon.setImageResource(R.drawable.icon_tools_more);
            galleryIcon.setImageResource(R.drawable.icon_tools_picture);
            voiceIcon.setImageResource(R.drawable.icon_tools_speak_down);
            expressionIcon.setImageResource(R.drawable.icon_tools_expression);
        } else {
            voicePanel.setVisibility(View.GONE);
            voiceIcon.setImageResource(R.drawable.icon_tools_speak);
        }

    }

    /**
     * Recording control driven by messages. It holds the activity weakly, the current output file
     * name, the encoder and the time of the last start, and it reads and writes the activity's
     * voice flags, so the order in which panel messages arrive decides what happens to each file.
     */
    public static class VoiceHandler extends Handler{
        WeakReference<CreateScheduleActivity> activityRef;
        private String voiceFileName = null;
        com.uraroji.garage.android.lame.a_2 encoder;
        long mLastRecordTime;
        SendMsgThread sendThread;
        public VoiceHandler(CreateScheduleActivity activity){
            activityRef=new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            // Once the activity is gone, every message is ignored.
            CreateScheduleActivity activity=activityRef.get();
            if(activity!=null) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Starts the panel timer for the file opened by the last start message.
                    case 0:
                        activity.voicePanelListener.startTimer(activity, voiceFileName);
                        break;
                    // Stops the repeating 300 ms message.
                    case 1:
                        removeMessages(18);
                        break;
                    // arg1 is elapsed milliseconds and arg2 the progress index for the panel.
                    case 24:
                        int time = msg.arg1;
                        int index = msg.arg2;
                        activity.voicePanel.setTime(Util.convertMilliSecondToMinute2(time));
                        activity.voicePanel.updateProgress(index);
                        break;
                    case 16:
                        // 距上次录音间隔过短时不开始新的录音
                        removeMessages(16);
                        long c = System.currentTimeMillis();
                        // Whole seconds by integer division, so interval > 1 needs at least 2
                        // seconds: 1999 ms gives 1 and is rejected, 2000 ms gives 2.
                        // mLastRecordTime is updated in both branches, so a rejected tap starts
                        // the wait again.
                        long interval = (c - mLastRecordTime) / 1000;
                        if (interval > 1) {
                            // Any earlier encoder gets stop() and is dropped before one is made for
                            // the new file.
                            if(encoder!=null){
                                encoder.stop();
                                encoder=null;
                            }
                            // A new file in the reserved storage path under DIRECTORY_ALARMS,
                            // named by Util.createFileName(16) plus ".mp3"; the encoder is given
                            // this handler through setHandle, and 8000 is passed with the name.
                            voiceFileName = StorageUtil.getReservedStoragePath(Environment.DIRECTORY_ALARMS)+ File.separator+ Util.createFileName(16) + ".mp3";
                            encoder = new com.uraroji.garage.android.lame.a_2(voiceFileName,8000);
                            encoder.setHandle(this);
                            encoder.start();
                        } else {
                            ToastUtil.showToast(activity, R.string.record_later);
                            activity.voiceRecording = false;
                            resetVoiceState();
                        }
                        mLastRecordTime = c;
                        break;
                    // Finished file: msg.obj is its path, and the duration is stored under the
                    // file name so that message 32 can look it up.
                    case 9:
                        String fileName = (String) msg.obj;
                        activity.dismissProgressDialog();

                        resetVoiceState();
                        activity.voiceDurations.put(new File(fileName).getName(), activity.voicePanelListener.getTime());
                        // While voiceRecording is true, as set by the pause message, the file is
                        // kept for review: its path and time are tagged on the play and send
                        // buttons.
                        if (activity.voiceRecording) {
                            int len = activity.voicePanelListener.getTime() * 1000;
                            activity.voicePanel.setTime(Util.convertMilliSecondToMinute2(len));
                            View playBtn = activity.voicePanel.getPlayBtn();
                            View sendBtn = activity.voicePanel.getSendBtn();

                            if (playBtn != null) {
                                playBtn.setTag(R.id.voice_path, fileName);
                                playBtn.setTag(R.id.voice_time, activity.voicePanelListener.getTime());
                            }
                            if (sendBtn != null) {
                                sendBtn.setTag(R.id.voice_path, fileName);
                                sendBtn.setTag(R.id.voice_time, activity.voicePanelListener.getTime());
                            }
                        } else {
                            if (activity.voiceCancelled) { // 这边其实是按下录音键时取消了录音，这时文件不发出去，直接删除可以了
                                File voiceFile = new File(fileName);
                                if (voiceFile.exists())
                                    voiceFile.delete();
                            }else{
                                // The file is attached only when the listener time is at least 1
                                // and getMusicLength is above 1000; otherwise a too-short tip is
                                // shown and the panel goes idle.
                                int len = Util.getMusicLength(activity, fileName);
                                if (activity.voicePanelListener.getTime() < 1 || len <= 1000) {
                                    ToastUtil.showToast(activity, R.string.record_short_tip);
                                    activity.voicePanel.setState(VoicePanelView.STATE.IDLE);
                                }else{
                                    activity.addVoiceAttachment(fileName,activity.voicePanelListener.getTime());
                                }
                            }
                        }
                        break;
                    // Resets both flags, drops the timer and any pending start, and stops the
                    // encoder; the reference is kept, and the next start stops it again before
                    // replacing it.
                    case 17:
                        activity.voiceRecording = false;
                        activity.voiceCancelled = false;
                        removeCallbacks(activity.voicePanelListener.runnable);
                        activity.voicePanelListener.runnable = null;
                        removeMessages(16);
                        if(encoder!=null){
                            encoder.stop();
                        }
                        break;
                    // Re-sends itself every 300 ms until message 1 removes it.
                    case 18:
                        sendEmptyMessageDelayed(18, 300);
                        break;
                    // Final path report. An empty path shows the try-later tip; a stored duration
                    // below 1 shows the too-short tip.
                    case 32:
                        activity.voiceRecording = false;
                        activity.voiceCancelled = false;

                        String finishPath = (String) msg.obj;
                        if (TextUtils.isEmpty(finishPath)) {
                            ToastUtil.showToast(activity, R.string.record_later);
                            activity.voicePanel.setState(VoicePanelView.STATE.IDLE);
                            return;
                        }
                        if (activity.voiceDurations.get(new File(finishPath).getName()) < 1) {
                            ToastUtil.showToast(activity, R.string.record_short_tip);
                            activity.voicePanel.setState(VoicePanelView.STATE.IDLE);
                        }
                        break;
                    // Shows the given time in milliseconds and puts the panel in the paused state.
                    case 25:
                        int t = msg.arg1;
                        activity.voicePanel.setTime(Util.convertMilliSecondToMinute2(t));
                        activity.voicePanel.setState(VoicePanelView.STATE.PAUSE);
                        break;
                    // Pause. Under one second the recording is dropped through onCancleSend;
                    // otherwise the panel pauses, voiceRecording becomes true so message 9 keeps
                    // the file for review, and the encoder is stopped.
                    case 33:
                        if (activity.voicePanelListener.getTime() < 1) {
                            ToastUtil.showToast(activity, R.string.record_short_tip);
                            activity.voiceRecording = false;
                            resetVoiceState();
                            activity.voicePanelListener.onCancleSend();
                            return;
                        }
                        activity.voicePanel.setState(VoicePanelView.STATE.PAUSE);
                        activity.voiceRecording = true;
                        activity.voiceCancelled = false;
                        removeMessages(16);
                        if(encoder!=null){
                            encoder.stop();
                        }
                        break;
                    // Sets voiceCancelled before the encoder gets stop(), so case 9 deletes the file
                    // it reports.
                    case 23:
                        removeMessages(16);
                        activity.voiceCancelled = true;
                        if(encoder!=null){
                            encoder.stop();
                        }
                        activity.voiceRecording = false;
                        resetVoiceState();
                        break;
                    // Replaces any running send thread. arg1 is passed through, and a non-zero
                    // arg2 selects the file-message request and marks the send as having
                    // attachments.
                    case 19:
                        if (sendThread != null){
                            sendThread.stopThread();
                            sendThread = null;
                        }
                        boolean hasAttach = msg.arg2 == 0 ? false : true;
                        sendThread = new SendMsgThread(msg.arg1,
                                hasAttach ? ESNConstants.RequestInterface.ACTION_SEND_FILE_MSG : ESNConstants.RequestInterface.ACTION_SEND_MSG, hasAttach, (List) msg.obj,this);
                        sendThread.start();
                        break;
                }
            }
        }
        /**
         * Sets the panel to idle unless a paused recording is waiting, and always drops the timer
         * runnable.
         */
        public void resetVoiceState() {
            CreateScheduleActivity activity=activityRef.get();
            if (!activity.voiceRecording) {
                activity.voicePanel.setState(VoicePanelView.STATE.IDLE);
            }
            removeCallbacks(activity.voicePanelListener.runnable);
            activity.voicePanelListener.runnable=null;
        }
    }
    /**
     * More-options listener whose speech option feeds recognized text into the editor.
     */
    class SpeechMoreOptionListener extends MoreOptionClickListener{

        public SpeechMoreOptionListener(Activity activity, int mode) {
            super(activity, mode);
        }

        @Override
        public void onSpeechInput() {
            super.onSpeechInput();
            // Created on first use and reused; results arrive in onRecognize.
            if(voiceRecognizer == null) {
                voiceRecognizer = new VoiceRecognize(CreateScheduleActivity.this);
                voiceRecognizer.setOnRecognizeListener(CreateScheduleActivity.this);
            }
            voiceRecognizer.startRecognize();
        }
    }
    /**
     * Inserts recognized speech into the content editor.
     */
    @Override
    public void onRecognize(String text) {
        contentEditor.insertText(text);
    }

    /**
     * Stops recognition so that it does not call back into a destroyed activity, and stops a
     * recording still in progress.
     */
    @Override
    protected void onDestroy() {
        if(voiceRecognizer != null){
            voiceRecognizer.stopRecognize();
        }
        if(voiceHandler != null && voiceHandler.encoder != null){
            voiceHandler.encoder.stop();
            voiceHandler.encoder = null;
        }
        super.onDestroy();
    }
    /**
     * Collapsing a token field shows the one-line view with its first line of text and hides the
     * full field.
     */
    @Override
    public void onCollapse(View view) {
        if(view.getId()==R.id.tv_participants){
            participantsCollapsedView.setVisibility(View.VISIBLE);
            participantsCollapsedView.setText(participantsView.getFirstLineText());
            participantsView.setVisibility(View.GONE);
        }else if(view.getId()==R.id.tv_knower){
            knowersCollapsedView.setVisibility(View.VISIBLE);
            knowersCollapsedView.setText(knowersView.getFirstLineText());
            knowersView.setVisibility(View.GONE);
        }
    }

    /**
     * Expanding shows the full token field, focuses it and puts the cursor after the last
     * character.
     */
    @Override
    public void onExpand(View view) {
        if(view.getId()==R.id.tv_participants){
            participantsCollapsedView.setVisibility(View.GONE);
            participantsView.setVisibility(View.VISIBLE);
            participantsView.requestFocus();
            participantsView.setSelection(participantsView.getText().length());
        }else if(view.getId()==R.id.tv_knower){
            knowersCollapsedView.setVisibility(View.GONE);
            knowersView.setVisibility(View.VISIBLE);
            knowersView.requestFocus();
            knowersView.setSelection(knowersView.getText().length());
        }
    }
    /**
     * Adds a voice file to the editor with an FvExtData of type "audio" carrying the duration,
     * then scrolls down.
     */
    private void addVoiceAttachment(String voicePath,long duration){
        FvExtData extData=new FvExtData();
        extData.setType("audio");
        extData.setTimeLong(duration);
        contentEditor.addVoice(voicePath, 8, extData);
        scrollToBottom();
    }
    /**
     * Parses the start or end string, whichever timeTarget selects, into picker fields.
     * pickerMonth is Calendar-based and zero-based, which is why showDatePicker adds 1.
     */
    private void initPickerFields() {
        Date date = null;
        DateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        try {
            if(timeTarget == StartTime){
                date = format.parse(startTime);
            }else if(timeTarget == EndTime) {
                date = format.parse(endTime);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        pickerYear = cal.get(Calendar.YEAR);
        pickerMonth = cal.get(Calendar.MONTH);
        pickerDay = cal.get(Calendar.DAY_OF_MONTH);
        pickerHour = cal.get(Calendar.HOUR_OF_DAY);
        pickerMinute = cal.get(Calendar.MINUTE);
    }

    /**
     * Runs only when the start time was edited. If the end is not strictly after the start (an
     * equal time counts), the end becomes one hour after the start, moving to the next day when
     * needed. For example, start "... 09:30" gives end "... 10:30".
     */
    private void adjustEndTime() {
        Date date = null;
        DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        try {
            if (timeTarget == StartTime) {
                Date start = dateFormat.parse(startTime);
                Calendar cal = Calendar.getInstance();
                cal.setTime(start);
                int sYear = cal.get(Calendar.YEAR);
                int sMonth = cal.get(Calendar.MONTH);
                int sDay = cal.get(Calendar.DAY_OF_MONTH);
                int sHour = cal.get(Calendar.HOUR_OF_DAY);
                int sMinute = cal.get(Calendar.MINUTE);

                date = dateFormat.parse(endTime);
                cal = Calendar.getInstance();
                cal.setTime(date);
                int eYear = cal.get(Calendar.YEAR);
                int eMonth = cal.get(Calendar.MONTH);
                int eDay = cal.get(Calendar.DAY_OF_MONTH);
                int eHour = cal.get(Calendar.HOUR_OF_DAY);
                int eMinute = cal.get(Calendar.MINUTE);

                // 结束时间不晚于开始时间时调整结束时间
                boolean adjust = false;
                // Compares year, month, day, hour and minute in turn: the first field where the
                // start is greater decides, and equal fields fall through, so fully equal times
                // also adjust. For example, on the same day a start of 09:30 and an end of 09:15
                // have equal hours and 30 > 15, so the end is adjusted.
                if (sYear > eYear) {
                    adjust = true;
                } else if (sYear == eYear) {
                    if (sMonth > eMonth) {
                        adjust = true;
                    } else if (sMonth == eMonth) {
                        if (sDay > eDay) {
                            adjust = true;
                        } else if (sDay == eDay) {
                            if (sHour > eHour) {
                                adjust = true;
                            } else if (sHour == eHour) {
                                if (sMinute > eMinute) {
                                    adjust = true;
                                } else if (sMinute == eMinute) {
                                    adjust = true;
                                }
                            }
                        }
                    }
                }

                if (adjust) {
                    // One hour is added to the start with calendar rollover, and the result is
                    // formatted with the same pattern.
                    Calendar endCal = Calendar.getInstance();
                    endCal.setTime(start);
                    // Calendar.add rolls over, so a start of 23:30 gives an end of 00:30 on the
                    // next day.
                    endCal.add(Calendar.HOUR_OF_DAY, 1);
                    endTime = dateFormat.format(endCal.getTime());

                    endTimeText.setText(endTime);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-arms timeSetPending, seeds the dialog from the current target string with a one-based
     * month, and titles it by target. The callback writes the returned string as given, then
     * adjustEndTime runs; it acts only for the start target.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showDatePicker() {
        timeSetPending = true;

        initPickerFields();
        DateTimePickerDialog d = new DateTimePickerDialog(this, pickerYear, pickerMonth + 1, pickerDay, pickerHour, pickerMinute,
                new DateTimePickerDialog.DateTimeSetListener() {

                    @Override
                    public void onDateTimeSet(String dateTime, boolean allday) {
                        if (timeTarget == StartTime) {
                            startTime = dateTime;
                            startTimeText.setText(dateTime);
                        } else if (timeTarget == EndTime) {
                            endTime = dateTime;
                            endTimeText.setText(dateTime);
                        }
                        adjustEndTime();

                    }
                });
        if (timeTarget == StartTime) {
            d.setTitle(getString(R.string.start_time));
        } else if (timeTarget == EndTime) {
            d.setTitle(getString(R.string.end_time));
        }
        d.show();
    }

    /**
     * Opens the contact picker with the current participants preselected. The result is posted to
     * the main thread, clears the participant tokens and adds each selected user again.
     */
    private void selectParticipants(){

        if(contactsHelper==null){
            contactsHelper=new ContactsSelectHelper();
        }
        ContactSelectInput contactSelectInput=ContactSelectInput.newInput();
        contactSelectInput.navTitle=getResources().getString(R.string.select_pariticipant);
        contactSelectInput.navColor= Util.getMColor(getResources(), R.color.app_color_schedule);
        contactSelectInput.model=1;
        contactSelectInput.fromType=0;
        contactSelectInput.selectedDel=true;
        contactSelectInput.maxNum=maxRecipients;
        List<UserData> data=participantsView.getObjects();
        List<ISelectUser> userDatas=new ArrayList<ISelectUser>();
        for(UserData item:data){
            userDatas.add(item.toISelectUser());
        }
        contactSelectInput.initSelectDatas=userDatas;
        contactsHelper.startSelectUser(this, qz_id,String.valueOf(System.currentTimeMillis()), contactSelectInput, new ICallback(){
            @Override
            public void onResult(Object o){
                applySelectedUsers((List<ISelectUser>)o);
            }

            public void applySelectedUsers(final List<ISelectUser> users) {
                ESNBaseApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Applied only for a non-null list and while searchKeyword is empty.
                        if (users != null && TextUtils.isEmpty(searchKeyword)) {
                            participantsView.clear();
                            try {
                                int len = users.size();
                                for (int i = 0; i < len; i++) {
                                    ISelectUser user = users.get(i);
                                    if (user == null || TextUtils.isEmpty(user.getId()))
                                        continue;
                                    boolean isSame = false;
                                    // If any selected user is already a notified user, a toast is
                                    // shown and the loop returns: tokens added before that user
                                    // stay, the rest are dropped, and the adapter is not
                                    // refreshed.
                                    for(int j=0;j<knowersView.getObjects().size();j++){
                                        if (knowersView.getObjects().get(j).getMuid() == Integer.parseInt(user.getId())){
                                            isSame = true;
                                            break;
                                        }
                                    }
                                    if (isSame){
                                        UtlsTools.showShortToast(CreateScheduleActivity.this, getString(R.string.part_knower_cannot_same));
                                        return;
                                    }
                                    // The limit counts list positions, skipped entries included,
                                    // so the 101st position stops the loop. A non-numeric id
                                    // throws in Integer.parseInt, which is caught and printed,
                                    // keeping the tokens added so far.
                                    if (i + 1 > maxRecipients) {
                                        ToastUtil.showShortToast(CreateScheduleActivity.this, R.string.app_memail_receiver_limit);
                                        break;
                                    }
                                    UserData userData = UserData.newInstance(user);
                                    participantsView.addObject(userData);
                                }
                                contactSelectAdapter.setData(participantsView.getObjects());

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });

    }
    /**
     * Same flow as selectParticipants for notified users, checked against the participant tokens,
     * with fromType 1 and the notified-user title.
     */
    private void selectKnowers(){

        if(contactsHelper==null){
            contactsHelper=new ContactsSelectHelper();
        }
        ContactSelectInput contactSelectInput=ContactSelectInput.newInput();
        contactSelectInput.navTitle=getResources().getString(R.string.select_knower);
        contactSelectInput.navColor=Util.getMColor(getResources(), R.color.app_color_schedule);
        contactSelectInput.model=1;
        contactSelectInput.fromType=1;
        contactSelectInput.selectedDel=true;
        contactSelectInput.maxNum=maxRecipients;
        List<UserData> data=knowersView.getObjects();
        List<ISelectUser> userDatas=new ArrayList<ISelectUser>();
        for(UserData item:data){
            userDatas.add(item.toISelectUser());
        }
        contactSelectInput.initSelectDatas=userDatas;
        contactsHelper.startSelectUser(this, qz_id,String.valueOf(System.currentTimeMillis()), contactSelectInput, new ICallback(){
            @Override
            public void onResult(Object o){
                applySelectedUsers((List<ISelectUser>)o);
            }

            public void applySelectedUsers(final List<ISelectUser> users){
                ESNBaseApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (users != null && TextUtils.isEmpty(searchKeyword)) {
                            knowersView.clear();
                            try {
                                int len = users.size();
                                for (int i = 0; i < len; i++) {
                                    ISelectUser user = users.get(i);
                                    if (user == null || TextUtils.isEmpty(user.getId()))
                                        continue;
                                    boolean isSame = false;
                                    for(int j=0;j<participantsView.getObjects().size();j++){
                                        if (participantsView.getObjects().get(j).getMuid() == Integer.parseInt(user.getId())){
                                            isSame = true;
                                            break;
                                        }
                                    }
                                    if (isSame){
                                        UtlsTools.showShortToast(CreateScheduleActivity.this, getString(R.string.part_knower_cannot_same));
                                        return;
                                    }
                                    if (i + 1 > maxRecipients) {
                                        ToastUtil.showShortToast(CreateScheduleActivity.this, R.string.app_memail_receiver_limit);
                                        break;
                                    }
                                    UserData userData = UserData.newInstance(user);
                                    knowersView.addObject(userData);
                                }
                                knowerSelectAdapter.setData(knowersView.getObjects());

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                });
            }
        });
    }

    /**
     * Pads values below 10 to two digits, e.g. 7 gives "07"; larger values are returned as they
     * are.
     */
    private String padTwoDigits(int x){
        if(x < 10){
            return "0" + x;
        }
        return "" + x;
    }

    /**
     * The dialog is created once, with hour and minute as they stand at that time, and then
     * reused; it is shown only if not already showing.
     */
    public void showTimePicker(){
        if(timePickerDialog==null){
            timePickerDialog =new TimePickerDialog(this, timeSetListener, hour, minute, android.text.format.DateFormat.is24HourFormat(this));
        }
        if(!timePickerDialog.isShowing()){
            timePickerDialog.show();
        }
    }

    /**
     * Routes results by request code; nothing happens unless the result is RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode ==Activity.RESULT_OK){
            switch (requestCode) {
                // Map picker result: the chosen address goes into addrEdit.
                case 1:
                    if (data != null) {
                        String address = data.getStringExtra("addrstr");
                        addrEdit.setText(address);
                        addrDeleteView.setVisibility(View.VISIBLE);
                    }
                    break;
                case EditWithAttachmentView.REQUEST_CODE_SELECT_PICTURE:
                    String[] paths = data.getStringArrayExtra("all_path");
                    originalImages = data.getBooleanExtra("is_original", false);
                    contentEditor.addImages(paths, originalImages);
                    toolsPager.setSelectListSize(contentEditor.getImages().size());
                    break;
                case EditWithAttachmentView.REQUEST_CODE_PICTURE_EDIT:
                    // An edited image list replaces the editor's images as a whole.
                    ArrayList<String> paths2 = data.getStringArrayListExtra("data");
                    contentEditor.setImages(paths2);
                    toolsPager.setSelectListSize(contentEditor.getImages().size());
                    break;
                case MoreOptionClickListener.OPTION_CAPTURE_REQUEST_CODE:
                    // Adds the captured file and asks the media scanner to index it, then updates
                    // the pager count.
                    if (savedImagePath != null){
                        contentEditor.addImage(savedImagePath);

                        // notify system the image has change
                        MediaScannerConnection.scanFile(this, new String[] { savedImagePath }, null, null);
                        toolsPager.setSelectListSize(contentEditor.getImages().size());
                    }
                    break;
                // Preview returns either final paths to add or, when "all_path" is missing, a
                // selection list that is only synced back to the tools pager.
                case PreviewImageActivity.OPEN_PREVIEW__REQUEST_CODE:
                    String[] paths1 = data.getStringArrayExtra("all_path");
                    if (paths1 == null){
                        ArrayList<MediaModel> chooseList = (ArrayList<MediaModel>) data.getSerializableExtra("selectedlist");
                        if (chooseList != null){
                            toolsPager.setSelectedMedia(chooseList);
                            toolsPager.updateMediaModels();
                        }
                        break;
                    }
                    contentEditor.addImages(paths1, originalImages);
                    toolsPager.setSelectListSize(contentEditor.getImages().size());
                    break;
                case MoreOptionClickListener.OPTION_CHOOSE_PICTURE_REQUEST_CODE:
                    if (data != null) {
                        String[] selectedPaths = data.getStringArrayExtra("all_path");
                        originalImages = data.getBooleanExtra("is_original", false);
                        contentEditor.addImages(selectedPaths, originalImages);
                        toolsPager.setSelectListSize(contentEditor.getImages().size());
                    }
                    break;
                case MoreOptionClickListener.OPTION_CHOOSE_ATTACHMENT_REQUEST_CODE:
                    // Document pick: an empty path shows an error toast, and a zero-length file is
                    // rejected before a MemailFile is built with name, path, size and type.
                    String filePath=data.getExtras().getString("filePath");
                    if(TextUtils.isEmpty(filePath)) {
                        Toast.makeText(this, "解析文件路径出错", Toast.LENGTH_SHORT).show();
                    } else {
                        File file = new File(filePath);
                        if(file.length()==0){
                            ToastUtil.showToast(this,"文件为空");
                            return;
                        }
                        MemailFile vo =new MemailFile(null,file.getName(), filePath,file.length(), FileUtil.getFileType(filePath));
                        contentEditor.addAttachment(vo);
                        scrollToBottom();
                    }
                    break;
                // Videos are added with their ids and paths, then the view scrolls down.
                case MoreOptionClickListener.OPTION_CHOOSE_VIDEO_REQUEST_CODE:
                    if (data != null) {
                        String[] imagePaths = data.getStringArrayExtra("all_path");
                        int[] ids = data.getIntArrayExtra("ids");
                        contentEditor.addVideos(ids,imagePaths);
                        scrollToBottom();
                    }
                    break;
                // A recorded voice comes back with its path and duration, which go into the editor
                // as an attachment with FvExtData.
                case MoreOptionClickListener.OPTION_ADD_VOICE_REQUEST_CODE:
                    if (data != null) {
                        String voicePath=data.getStringExtra("voicePath");
                        long longTime = data.getLongExtra("voicetime", 0);
                        FvExtData extData=new FvExtData();
                        extData.setTimeLong(longTime);
                        contentEditor.addAttachment(voicePath, 8, extData);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Scrolls the form so the newly added content or panel at the bottom is visible.
     */
    public void scrollToBottom() {
        Util.scrollToBottom(scrollView, rootLayout);
    }

    /**
     * Stops any voice playback when the screen loses the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        VoicePlayView.VoiceControl.getInstance().stopVoice();
    }
}
