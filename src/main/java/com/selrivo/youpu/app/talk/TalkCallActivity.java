package com.selrivo.youpu.app.talk;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.ContactsSelectActivity;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.InvokeRequestCategory;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.avatar.LoadImageUtils;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.NetWorkUtils;
import com.galnovex.chaoke.base.esn.util.PermissionManager;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.TalkLogRecord;
import com.galnovex.chaoke.base.esn.vo.TalkMember;
import com.galnovex.chaoke.base.esn.vo.TalkRecord;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkCallActivity extends MFragmentActivity2 implements AdapterView.OnItemClickListener, MAsyncTask.OnTaskListener {

    private static final String TAG = TalkActivity.class.getSimpleName();
    private NavBar navBar;
    private TalkAdapter adapter;
    private GridView gridView;
    private EditText logEditText;
    private LinearLayout operationLayout;
    private AudioManager audioManager;
    private String sessionId;

    private TelephonyManager telephonyManager;
    private CallStateListener phoneStateListener;
    private TalkHandler handler;
    private long createdTime;
    private long startTime;
    private Dialog dialog;
    private boolean skipLogRefresh;
    private String callerPhone;
    private boolean callConnected;
    private MAsyncTask closeTask;
    private final int REQUEST_SELECT_CONTACTS = 1121;
    private final int REQUEST_SELECT_PHONE_CONTACTS = 1122;
    private List<UserData> userDataList = new ArrayList<>();

    @Override
    protected void init(Bundle inState) {

        setContentView(R.layout.app_talk_call);

        //model = 1 首次拨打
        //model = 2 重新拨打
        //model = 3 接听来电
        final int model = getIntent().getIntExtra("model", 1);
        // members must not be null for models 1 to 3. Models 1 and 2 also change this list in
        // place.
        final List<TalkMember> talkMembers = (List<TalkMember>) getIntent().getSerializableExtra("members");
        final int callId = getIntent().getIntExtra("talk_id", 0);
        sessionId = getIntent().getStringExtra("session_id");
        callerPhone = getIntent().getStringExtra("caller_phone");
        startTime = getIntent().getLongExtra("start_time", 0);
        createdTime = getIntent().getLongExtra("created_time", 0);
        // A value of 0 means the extra was absent. The log's first line and the saved record then
        // use the moment this screen opened.
        if (createdTime == 0)
            createdTime = System.currentTimeMillis();

        navBar = (NavBar) findViewById(R.id.nav_bar);
        gridView = (GridView) findViewById(R.id.grid_view);
        adapter = new TalkAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        // This is posted so the grid is already laid out and getWidth is not zero. Each side of
        // the log gets half the gap between a one-third column and the avatar. For example, a 1080
        // px grid and a 200 px avatar give (360 − 200) / 2 = 80 px.
        gridView.post(new Runnable() {
            @Override
            @TargetApi(16)
            public void run() {
                if (Build.VERSION.SDK_INT > 8) {
                    int width = (int) (gridView.getWidth() / 3 - getResources().getDimension(R.dimen.app_talking_avatar_width)) / 2;
                    findViewById(R.id.log_lt).setPadding(width, 0, width, 0);
                }
            }
        });

        logEditText = (EditText) findViewById(R.id.log_et);
        logEditText.getText().append(new SimpleDateFormat("HH:mm", Locale.CHINA).format(createdTime))
                .append("  请注意接听来电");
        operationLayout = (LinearLayout) findViewById(R.id.operation_lt);
        findViewById(R.id.talk_hands_free_lt).setOnClickListener(clickListener);
        findViewById(R.id.talk_close_lt).setOnClickListener(clickListener);
        findViewById(R.id.talk_silent_lt).setOnClickListener(clickListener);

        switch (model) {
            case 1:

                // The current user is removed before dialling, so the request lists only the other
                // members. The user is then put back at index 0 as caller, for display only.
                Iterator<TalkMember> iterator = talkMembers.iterator();
                while (iterator.hasNext()) {
                    TalkMember member = iterator.next();
                    if (member.getId() == UserInfoManager.getInstance().getMuserId())
                        iterator.remove();
                }
                callMembers(talkMembers);

                List<TalkMember> newTalkMembers = new ArrayList<>(talkMembers);
                TalkMember talkMember = new TalkMember();
                talkMember.setId(UserInfoManager.getInstance().getMuserId());
                talkMember.setName(UserInfoManager.getInstance().getUserName());
                talkMember.setAvatar(UserInfoManager.getInstance().getAvatar());
                talkMember.setIsCaller(1);
                // Index 0 is the caller cell. onItemClick ignores it, and setData also moves the
                // current user to the front.
                newTalkMembers.add(0, talkMember);
                adapter.setData(newTalkMembers);
                break;
            case 2:
                // A single-member list holds only the other party, so the current user is added in
                // front as caller. Longer lists are shown as they came.
                recallTalk(callId);
                if (talkMembers.size() == 1) {
                    TalkMember me = new TalkMember();
                    me.setId(UserInfoManager.getInstance().getMuserId());
                    me.setName(UserInfoManager.getInstance().getUserName());
                    me.setAvatar(UserInfoManager.getInstance().getAvatar());
                    me.setIsCaller(1);
                    talkMembers.add(0, me);
                }
                adapter.setData(talkMembers);
                break;
            // No request is sent in model 3. The controls show at once and the call counts as
            // connected.
            case 3:
                operationLayout.setVisibility(View.VISIBLE);
                callConnected = true;
                adapter.setData(talkMembers);
                break;
            default:
                adapter.setData(talkMembers);
                break;
        }


        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new CallStateListener();
        // This listener is removed in onDestroy and on the first change back to IDLE.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        handler = new TalkHandler(this);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // These keys must match onSaveInstanceState. Note "create_time" here versus the
        // "created_time" intent extra.
        sessionId = savedInstanceState.getString("session_id");
        callerPhone = savedInstanceState.getString("caller_phone");
        createdTime = savedInstanceState.getLong("create_time");
        startTime = savedInstanceState.getLong("start_time");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered here and unregistered in onPause, so pushes are handled only
        // while this screen is in front. Priority 900 together with abortBroadcast keeps matching
        // ordered broadcasts from lower-priority receivers.
        IntentFilter intentFilter = new IntentFilter("android.intent.action.PUSH_TALK");
        intentFilter.setPriority(900);
        registerReceiver(pushReceiver, intentFilter, PermissionManager.getInstance().getPermissionPush(), null);
        // skipLogRefresh is set in onActivityResult, which runs before the following onResume.
        // That one resume then neither reloads the log nor restarts the timer, so the members just
        // added locally are not overwritten. The flag is reset on every resume.
        if (!TextUtils.isEmpty(sessionId) && !skipLogRefresh) {
            loadTalkLog();
            handler.sendEmptyMessage(0);
        }
        skipLogRefresh = false;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the current user and has no menu.
        if(position == 0)
            return;
        if (TextUtils.isEmpty(sessionId) || !callConnected) {
            ToastUtil.showToast(this, "通话尚未接通");
            return;
        }

        // Cells below the data size are members. The single cell right after them is the add cell,
        // which also requires getItem to return null. Any cells left up to 9 are blank.
        if (position < adapter.getData().size()) {
            TalkMember talkMember = (TalkMember) parent.getAdapter().getItem(position);
            if (talkMember != null)
                showMemberMenu(position, talkMember);
        } else if (position == adapter.getData().size() && parent.getAdapter().getItem(position) == null) {
            Intent intent = new Intent(this, ContactsSelectActivity.class);
            intent.setAction("intent.action.talk");
            intent.putExtra("model", 1);
            // At most 9 may be selected, matching the 9 grid cells. Members in state 2 or 3 are
            // not preselected.
            intent.putExtra("max_num", 9);
            List<TalkMember> list = adapter.getConnectedMembers();
            intent.putExtra("extra_selected_list", GsonUtils.toJson(toUserDataList(list)));
            intent.putExtra("selected_num", list.size());
            startActivityForResult(intent, REQUEST_SELECT_CONTACTS);
        }
    }

    /**
     * Members are converted to UserData for the picker. Null is returned if any member fails to
     * convert.
     */
    private List<UserData> toUserDataList(List<TalkMember> list) {
        try {
            for (TalkMember member : list) {
                UserData userData = UserData.newInstance(member.getMemberId(), member.getPhone(), member.getName(), member.getAvatar());
                userDataList.add(userData);
            }
            return userDataList;
        } catch (JSONException e) {
            MLog.e(TAG, e.toString());
        }

        return null;
    }

    /**
     * Registered users with a non-zero id go under members[id]; everyone else goes under
     * phones[name]. Keys are unique, so two outside contacts with the same name keep only the last
     * phone.
     */
    private void callMembers(List<TalkMember> members) {
        Map<String, String> params = new HashMap<>();
        params.put("qz_id", String.valueOf(qz_id));
        for (TalkMember member : members) {
            if (member.getMemberType() == 0 && member.getId() != 0)
                params.put("members[" + member.getId() + "]", member.getPhone());
            else
                params.put("phones[" + member.getName() + "]", member.getPhone());
        }
        MAsyncTask.invokeApi(InvokeRequestCategory.TALK, RequestInterface.INVOKE_TALK_CALL, params, this);
    }

    private void recallTalk(int talkId) {
        Map<String, String> params = new HashMap<>();
        params.put("talk_id", String.valueOf(talkId));
        MAsyncTask.invokeApi(InvokeRequestCategory.TALK, RequestInterface.INVOKE_TALK_RECALL, params, this);
    }

    private void loadTalkLog() {
        if (!TextUtils.isEmpty(sessionId)) {
            Map<String, String> params = new HashMap<>();
            params.put("session_id", sessionId);
            MAsyncTask.invokeApi(InvokeRequestCategory.TALK, RequestInterface.INVOKE_TALK_GET_TALK_LOG, params, this);
        }
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface requestInterface) {

    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface reqCode, String data) {
        switch (reqCode) {
            case INVOKE_TALK_CALL:
            case INVOKE_TALK_RECALL:
                try {
                    JSONObject jo = new JSONObject(data);
                    // optInt returns 0 when error_code is absent, so a reply without it counts as
                    // success.
                    int errorCode = jo.optInt("error_code");
                    if (errorCode == 0) {
                        callConnected = true;
                        jo = jo.optJSONObject("data");
                        sessionId = jo.optString("session_id");
                        callerPhone = jo.optString("callerphone");
                        // Ids listed in the reply are dropped from the grid, and the server's info
                        // text is shown.
                        String ids = jo.optString("id");
                        if (!TextUtils.isEmpty(ids)) {
                            adapter.removeMembersById(ids.split(","));
                            ToastUtil.showToast(this, jo.optString("info"));
                        }

                        showTalkingTip();
                        // Steps run in this order: the tip sheet is shown, the controls appear
                        // after 500 ms, and the timer starts. sendEmptyMessage is handled on a
                        // later loop pass, so startTime is already set when the first tick reads
                        // it.
                        handler.sendEmptyMessageDelayed(1, 500);
                        handler.sendEmptyMessage(0);
                        startTime = System.currentTimeMillis();
                        saveTalkRecord();
                        setResult(RESULT_OK);


                    } else {
                        ToastUtil.showToast(this, jo.optString("error_description"));
                        // Any non-zero code closes the screen, because no call exists to display.
                        finish();
                    }

                } catch (JSONException e) {
                    ToastUtil.showToast(this, "请求失败!");
                    finish();
                    e.printStackTrace();
                }


                break;
            case INVOKE_TALK_CLOSE_TALK:
                Jmodel<JSONObject> jmo = GsonUtils.getJmodel(data, null);
                if (jmo.getError_code().equals("0")) {
                    clearTalkRecord();
                    handler.removeMessages(0);
                    setResult(RESULT_OK);
                    finish();


                } else {
                    ToastUtil.showToast(this, jmo.getError_description());
                }
                break;
            case INVOKE_TALK_GET_TALK_LOG:
                Jmodel<TalkLogRecord> record = GsonUtils.getJmodel(data, TalkLogRecord.class);
                if ("0".equals(record.getError_code())) {
                    TalkLogRecord talkLogRecord = record.getData();
                    // Talk status 1 closes the screen without syncing members or the log.
                    if (talkLogRecord.getTalkStatus() == 1) {
                        endTalk();
                        return;
                    }
                    for (TalkMember member : talkLogRecord.getLinker()) {
                        // Only the caller entry decides this screen's state: type 1 marks the call
                        // connected, and types 2 or 3 end the screen. Other entries are applied
                        // through syncMembers.
                        if (member.isCaller()) {
                            if (member.getType() == 1)
                                callConnected = true;
                            else if (member.getType() == 2 || member.getType() == 3) {
                                endTalk();
                                return;
                            }
                        }
                    }

                    adapter.syncMembers(talkLogRecord.getLinker());

                    List<TalkLogRecord.TalkLog> talkLogList = talkLogRecord.getRecord();

                    // drop nameless entries and repeated "not answered" entries for the same person
                    Iterator<TalkLogRecord.TalkLog> logIterator = talkLogList.iterator();
                    TalkLogRecord.TalkLog pre = null;
                    while (logIterator.hasNext()) {
                        TalkLogRecord.TalkLog log = logIterator.next();
                        if (TextUtils.isEmpty(log.getName())) {
                            logIterator.remove();
                            continue;
                        }
                        if (pre != null
                                && pre.getName().equals(log.getName())
                                && pre.getTel().equals(log.getTel())
                                && pre.getType() == 3
                                && log.getType() == 3) {
                            logIterator.remove();
                            continue;
                        }
                        pre = log;
                    }

                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < talkLogList.size(); i++) {
                        TalkLogRecord.TalkLog log = talkLogList.get(i);

                        // Log times are in seconds. The 1000L keeps the product a long; for
                        // example, 1,700,000,000 s × 1000 would overflow an int.
                        String date = new SimpleDateFormat("HH:mm", Locale.CHINA).format(log.getTime() * 1000L);
                        builder.append(date).append("  ").append(log.getName());
                        // Types other than 1, 2 and 3 print only the time and the name.
                        switch (log.getType()) {
                            case 1:
                                builder.append(" 加入了通话");
                                break;
                            case 2:
                                builder.append(" 挂断了通话");
                                break;
                            case 3:
                                builder.append(" 未接通");
                                break;
                        }
                        builder.append("\n");
                    }
                    // The opening notice always ends the rebuilt log, using createdTime.
                    builder.append(new SimpleDateFormat("HH:mm", Locale.CHINA).format(createdTime)).append("  ").append("请注意接听来电" + '\n');
                    logEditText.setText(builder.toString());
                }
                break;
            case INVOKE_TALK_ADD_TALK_USERS:
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int errCode = jsonObject.optInt("error_code");
                    if (errCode == 0) {
                        jsonObject = jsonObject.optJSONObject("data");
                        String ids = jsonObject.optString("id");
                        if (!TextUtils.isEmpty(ids)) {
                            adapter.removeMembersById(ids.split(","));
                            ToastUtil.showToast(this, jsonObject.optString("info"));
                        }
                    } else if (errCode == 27012 || errCode == 27013) {
                        List<TalkMember> members = (List<TalkMember>) msg.obj;
                        adapter.removeMembersByPhones(members);
                        ToastUtil.showToast(this, jsonObject.optString("error_description"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case INVOKE_TALK_DELETE_TALK_USERS:
                jmo = GsonUtils.getJmodel(data, null);
                if (jmo.getError_code().equals("0")) {

                    // deleteTalkUser passes the member id and the phone in its TaskMessage. If the
                    // id equals the current user's id, this user left the call and the screen
                    // closes; otherwise only that phone's row is removed.
                    if (msg.what == UserInfoManager.getInstance().getMuserId()) {
                        clearTalkRecord();
                        handler.removeMessages(0);
                        setResult(RESULT_OK);
                        finish();
                    } else
                        adapter.removeMemberByPhone(String.valueOf(msg.obj));
                } else {
                    ToastUtil.showToast(this, jmo.getError_description());
                }
                break;
        }
    }

    private void showTalkingTip() {
        if (dialog != null) {
            dialog.cancel();
        }
        View containerView = LayoutInflater.from(this).inflate(R.layout.app_talk_alert_dialog, null);

        TextView textView = (TextView) containerView.findViewById(R.id.alert);
        String sourceString = getString(R.string.app_talk_dialog);

        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(sourceString);
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(Util.getMColor(getResources(), R.color.app_talk_bg));
        // Characters 6 and 7 of R.string.app_talk_dialog are coloured, since the end index 8 is
        // exclusive. The string must hold at least 8 characters, or setSpan throws.
        spannableBuilder.setSpan(blueSpan, 6, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spannableBuilder);
        showDialog(containerView, Gravity.BOTTOM);
    }

    /**
     * The member and its position travel to the click listener as tags on the recall view; delete
     * uses the untagged setTag. Recall is made visible only for types 2 and 3; types 0 and 1 leave
     * the layout's setting.
     */
    private void showMemberMenu(int position, TalkMember memberData) {

        View containerView = LayoutInflater.from(this).inflate(R.layout.app_talk_delete_dialog, null);
        View recall = containerView.findViewById(R.id.talk_recall);
        recall.setTag(R.id.app_talk_opr_position, position);
        recall.setTag(R.id.app_talk_opr_member, memberData);
        recall.setOnClickListener(clickListener);
        View delete = containerView.findViewById(R.id.talk_delete);
        delete.setTag(memberData);
        delete.setOnClickListener(clickListener);
        containerView.findViewById(R.id.talk_cancel).setOnClickListener(clickListener);
        if (dialog != null) {
            dialog.cancel();
        }
        switch (memberData.getType()) {
            case 0:
                break;
            case 1:
                break;
            case 2:
            case 3:
                recall.setVisibility(View.VISIBLE);
                break;
        }

        showDialog(containerView, Gravity.BOTTOM);
    }


    private void showLeaveConfirm() {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.alert_dialog_icon)
                .setTitle(R.string.app_talk_leave_title)
                .setMessage(R.string.app_talk_leave_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        clearTalkRecord();
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create().show();

    }

    /**
     * Any earlier sheet is cancelled before the finishing check, so a finishing activity is left
     * without a sheet. A touch outside does not close the sheet.
     */
    private void showDialog(View containerView, int gravity) {
        if (this.dialog != null) {
            this.dialog.cancel();
        }

        if (this.isFinishing()) {
            return;
        }

        this.dialog = new Dialog(this, R.style.action_sheet);
        this.dialog.setContentView(containerView);
        this.dialog.setCanceledOnTouchOutside(false);
        Window window = this.dialog.getWindow();
        window.getAttributes().windowAnimations = R.style.action_sheet_animation;
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(gravity);
        this.dialog.show();
    }

    AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_tv:
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;
                case R.id.talk_hands_free_lt:
                    audioManager.setSpeakerphoneOn(audioManager.isSpeakerphoneOn() ? false : true);
                    break;
                case R.id.talk_close_lt:
                    if (callConnected) {
                        closeTalk();
                    } else {
                        ToastUtil.showToast(TalkCallActivity.this, "通话尚未接通,请稍后尝试!");
                    }

                    break;
                case R.id.talk_silent_lt:
                    // Muting switches to MODE_NORMAL, and unmuting goes back to MODE_IN_CALL.
                    if (audioManager.isMicrophoneMute()) {
                        audioManager.setMicrophoneMute(false);
                        audioManager.setMode(AudioManager.MODE_IN_CALL);
                    } else {
                        audioManager.setMicrophoneMute(true);
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                    }
                    break;
                case R.id.talk_recall:
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    // These tags are set in showMemberMenu. The member is shown as dialling again
                    // before the add request; if the server answers 27012 or 27013, the member is
                    // removed.
                    int position = (Integer) v.getTag(R.id.app_talk_opr_position);
                    TalkMember talkMember = (TalkMember) v.getTag(R.id.app_talk_opr_member);
                    adapter.resetCallingMember(position);
                    List<TalkMember> list = new ArrayList<>();
                    list.add(talkMember);
                    addTalkUsers(list);
                    break;
                case R.id.talk_delete:
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    TalkMember member = (TalkMember) v.getTag();
                    // Deletion is keyed on the phone (tel[]), so a member without one cannot be
                    // removed.
                    if (TextUtils.isEmpty(member.getPhone()))
                        return;
                    deleteTalkUser(member);
                    break;
                case R.id.talk_cancel:
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    break;
                case R.id.select_contacts:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Intent intent = new Intent(TalkCallActivity.this, com.selrivo.youpu.contacts.ContactsSelectActivity.class);
                    intent.setAction("intent.action.talk");
                    intent.putExtra("model", 1);
                    List<TalkMember> list2 = adapter.getConnectedMembers();
                    intent.putExtra("selected_num", list2.size());
                    intent.putExtra("max_num",9);
                    intent.putExtra("extra_selected_list",GsonUtils.toJson(toUserDataList(list2)));
                    startActivityForResult(intent, REQUEST_SELECT_CONTACTS);
                    break;
                case R.id.select_phone_contacts:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    intent = new Intent(TalkCallActivity.this, com.selrivo.youpu.contacts.ContactsSelectActivity.class);
                    intent.setAction("intent.action.talk");
                    intent.putExtra("nav_title","手机通讯录");
                    intent.putExtra("model", 17);
                    // Unlike the contacts picker, the phone picker preselects every row, including
                    // members in state 2 or 3 and the current user.
                    List<TalkMember> list3 = adapter.getData();
                    intent.putExtra("extra_selected_list",GsonUtils.toJson(toUserDataList(list3)));
                    intent.putExtra("selected_num",list3.size());
                    intent.putExtra("max_num",9);
                    startActivityForResult(intent, REQUEST_SELECT_PHONE_CONTACTS);
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {

        // With a session, back asks first. Confirming only clears the saved record and closes the
        // screen; no close request is sent.
        if (!TextUtils.isEmpty(sessionId)) {
            showLeaveConfirm();
        } else
            super.onBackPressed();
    }

    /**
     * Any earlier close request is cancelled, so only one is pending. When offline, the user is
     * told to end the call in the system call screen.
     */
    private void closeTalk() {
        if (closeTask != null) {
            closeTask.cancel();
        }
        if (NetWorkUtils.isConnectivity(this)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("session_id", sessionId);
            closeTask = MAsyncTask.invokeApi(InvokeRequestCategory.TALK, RequestInterface.INVOKE_TALK_CLOSE_TALK, params, this);
        } else {
            ToastUtil.showToast(this, "当前网络不可用,请到手机系统通话界面结束通话");
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("session_id", sessionId);
        outState.putString("caller_phone", callerPhone);
        outState.putLong("create_time", createdTime);
        outState.putLong("start_time", startTime);
    }


    class CallStateListener extends PhoneStateListener {
        private int lastState = TelephonyManager.CALL_STATE_IDLE;
        private boolean connectedFlag;
        private boolean autoAnswerSupported = true;

        /**
         * Only changes of state are handled. lastState starts at IDLE because registering the
         * listener delivers the current state at once, and that first IDLE report must not finish
         * the screen before any call has rung.
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            if (lastState != state) {
                switch (state) {
                    // Any return to IDLE after another state ends this screen. The saved record is
                    // cleared, the sheet is closed and the listener detaches itself before finish.
                    case TelephonyManager.CALL_STATE_IDLE:
                        if (connectedFlag)
                            handler.removeMessages(0);
                        clearTalkRecord();

                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (telephonyManager == null)
                            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                        finish();
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        connectedFlag = true;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        try {
                            // On API 21 and above a headset-hook key press is injected through the
                            // shell input command; below that the phone service is reached by
                            // reflection. Any exception clears autoAnswerSupported. A refused
                            // shell command does not throw here, because exec only starts the
                            // process.
                            if (Build.VERSION.SDK_INT >= 21) {
                                Log.i("auto answer", "execute input keycode headset hook");
                                Runtime.getRuntime().exec("input keyevent "
                                        + Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK));
                            } else {
                                TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                                Class<?> c = Class.forName(mTelephonyManager.getClass().getName());
                                Method mthEndCall = c.getDeclaredMethod("getITelephony");
                                mthEndCall.setAccessible(true);
                                com.android.a.a.a_2 telEng = (com.android.a.a.a_2) mthEndCall
                                        .invoke(mTelephonyManager);
                                telEng.b();
                                telEng.a();
                            }
                        } catch (Exception e) {
                            autoAnswerSupported = false;
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        // OFFHOOK right after RINGING means this user's leg was answered, so the
                        // caller cell turns to state 1. If auto-answer failed, an RTC alarm set
                        // for the current time reopens this screen in model 3 with the session,
                        // phone, members and times. CLEAR_TOP reuses the existing task entry, and
                        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request
                        // code 0.
                        if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                            callConnected = true;
                            adapter.setCallerState(1);
                            if (!autoAnswerSupported) {
                                Intent intent = new Intent(TalkCallActivity.this, TalkCallActivity.class);
                                intent.putExtra("model", 3);
                                intent.putExtra("session_id", sessionId);
                                intent.putExtra("caller_phone", callerPhone);
                                intent.putParcelableArrayListExtra("members", new ArrayList<>(adapter.getData()));
                                intent.putExtra("start_time", startTime);
                                intent.putExtra("created_time", createdTime);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis(), pendingIntent);
                            }
                        } else
                            connectedFlag = false;
                        break;
                    default:
                        break;
                }
                lastState = state;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(pushReceiver);
    }

    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MLog.i("talk_receiver", "talkActivity");
            if (intent.getAction().equals("android.intent.action.PUSH_TALK")) {
                abortBroadcast();
                try {
                    JSONObject jsonObject = new JSONObject(intent.getStringExtra("data"));
                    jsonObject = jsonObject.optJSONObject("data");
                    String sessionId = jsonObject.optString("session_id");

                    // Pushes for another session, or pushes that arrive before a session exists,
                    // are ignored. abortBroadcast has already run, so those pushes are still
                    // withheld from other receivers.
                    if (TalkCallActivity.this.sessionId == null || !TalkCallActivity.this.sessionId.equals(sessionId)) {
                        return;
                    }

                    String phone = jsonObject.optString("mobile");
                    int type = jsonObject.optInt("type");

                    if (!TextUtils.isEmpty(phone)) {
                        // The caller is matched with contains, while other members use exact
                        // equality in setMemberStateByPhone. A stored caller number that carries a
                        // prefix still matches the bare pushed number. For the caller, type 1
                        // marks the call connected and types 2 or 3 end the screen.
                        if (!TextUtils.isEmpty(callerPhone) && callerPhone.contains(phone)) {
                            if (type == 1) {
                                callConnected = true;
                            } else if (type == 2 || type == 3) {
                                endTalk();
                                return;
                            }
                            adapter.setCallerState(type);
                        } else {
                            adapter.setMemberStateByPhone(phone, type);
                        }
                    }

                    // Every push for this session also triggers a full log reload, which resyncs
                    // all member states.
                    loadTalkLog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    class TalkAdapter extends CommonAdapter<TalkMember> {

        public TalkAdapter(Context context) {
            super(context, R.layout.app_talk_item);
        }

        /**
         * Each shown member takes the first server entry that matches: by phone containment if the
         * member has a phone, otherwise by name. Matched entries are removed from newMembers,
         * which is the caller's list. Server entries without a phone never match. A server 2 does
         * not replace a local 0, so a re-dialled member keeps showing as dialling.
         */
        public void syncMembers(List<TalkMember> newMembers) {

            for (TalkMember member : mDatas) {
                Iterator<TalkMember> iterator = newMembers.iterator();
                while (iterator.hasNext()) {
                    TalkMember newMember = iterator.next();
                    if (TextUtils.isEmpty(newMember.getPhone()))
                        continue;

                    if (!TextUtils.isEmpty(member.getPhone())) {
                        if (newMember.getPhone().contains(member.getPhone())) {
                            if (member.getType() == 0 && newMember.getType() == 2) {
                                iterator.remove();
                                break;
                            }
                            member.setType(newMember.getType());
                            iterator.remove();
                            break;
                        }
                    } else if (newMember.getName().equals(member.getName())) {
                        if (member.getType() == 0 && newMember.getType() == 2) {
                            iterator.remove();
                            break;
                        }
                        member.setType(newMember.getType());
                        iterator.remove();
                        break;
                    }
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Only members in state 2 or 3 go back to 0.
         */
        public void resetCallingMember(int position) {
            TalkMember talkMember = getItem(position);
            if (talkMember != null && (talkMember.getType() == 2 || talkMember.getType() == 3)) {
                talkMember.setType(0);
                notifyDataSetChanged();
            }

        }

        /**
         * Only the first caller whose state differs is changed.
         */
        public void setCallerState(int type) {
            for (TalkMember member : mDatas) {
                if (member.isCaller()) {
                    if (member.getType() != type) {
                        member.setType(type);
                        notifyDataSetChanged();
                        return;
                    }
                }
            }
        }

        public void setMemberStateByPhone(String phone, int state) {
            for (TalkMember talkMember : mDatas) {
                if (!TextUtils.isEmpty(talkMember.getPhone())) {
                    if (talkMember.getPhone().equals(phone)) {
                        if (talkMember.getType() != state) {
                            talkMember.setType(state);
                            notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        }

        /**
         * Each id removes at most one member, and members with id 0 are never removed. A
         * non-numeric id throws NumberFormatException; for example, "3,,5" yields an empty
         * element.
         */
        public void removeMembersById(String[] ids) {

            for (String id : ids) {
                Iterator<TalkMember> iterator = mDatas.iterator();
                while (iterator.hasNext()) {
                    TalkMember member = iterator.next();
                    if (member.getId() != 0 && member.getId() == Integer.valueOf(id)) {
                        iterator.remove();
                        break;
                    }
                }
            }

            notifyDataSetChanged();
        }

        /**
         * Entries for the current user move to the front and are removed from the passed list.
         * Null input gives an empty grid.
         */
        @Override
        public void setData(List datas) {
            List<TalkMember> newDatas = new ArrayList<>();
            if (datas != null) {
                Iterator<TalkMember> iterator = datas.iterator();
                while (iterator.hasNext()) {
                    TalkMember member = iterator.next();
                    if (UserInfoManager.getInstance().getMuserId() == member.getId()) {
                        newDatas.add(member);
                        iterator.remove();
                    }
                }
                newDatas.addAll(datas);
            }
            super.setData(newDatas);
        }

        /**
         * A new member whose phone and name match an existing row is not appended. The existing
         * row is set back to 0 instead. Rows without a phone never match.
         */
        @Override
        public void addData(List datas) {
            if (mDatas == null)
                mDatas = new ArrayList<>();
            if (datas != null) {
                List<TalkMember> newMembers = new ArrayList<>(datas);
                Iterator<TalkMember> iterator = newMembers.iterator();
                while (iterator.hasNext()) {
                    TalkMember member = iterator.next();
                    for (TalkMember talkMember : mDatas) {
                        if (!TextUtils.isEmpty(talkMember.getPhone())) {
                            if (talkMember.getPhone().equals(member.getPhone()) && talkMember.getName().equals(member.getName())) {
                                talkMember.setType(0);
                                iterator.remove();
                                break;
                            }
                        }
                    }
                }
                mDatas.addAll(newMembers);
                notifyDataSetChanged();
            }
        }

        /**
         * Returns a copy without states 2 and 3, or null before any data is set.
         */
        public List<TalkMember> getConnectedMembers() {
            if (mDatas == null)
                return null;
            List<TalkMember> talkMembers = new ArrayList<>(mDatas);
            Iterator<TalkMember> iterator = talkMembers.iterator();
            while (iterator.hasNext()) {
                TalkMember talkMember = iterator.next();
                if (talkMember.getType() == 2 || talkMember.getType() == 3)
                    iterator.remove();
            }
            return talkMembers;
        }

        public void removeMembersByPhones(List<TalkMember> members) {
            for (TalkMember talkMember : members) {
                String phone = talkMember.getPhone();
                if (!TextUtils.isEmpty(phone))
                    removeMemberByPhone(phone);
            }
        }

        public void removeMemberByPhone(String phone) {
            Iterator<TalkMember> iterator = mDatas.iterator();
            while (iterator.hasNext()) {
                TalkMember member = iterator.next();
                if (member != null && !TextUtils.isEmpty(member.getPhone()) && member.getPhone().equals(phone)) {
                    iterator.remove();
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Once data exists the grid always has 9 cells. With 9 members there is no add cell, and
         * members beyond 9 are not shown.
         */
        @Override
        public int getCount() {
            return mDatas == null ? 0 : 9;
        }

        @Override
        public void convert(ViewHolder holder, TalkMember item, int position) {
            bindItem(holder, item, position);
        }


        public void bindItem(ViewHolder holder, TalkMember item, int position) {

            if (position < mDatas.size()) {
                holder.setVisibility(R.id.lt_container, View.VISIBLE);
                holder.getView(R.id.avatar_ft).setBackgroundResource(R.drawable.app_talk_item_oval);
                switch (item.getType()) {
                    case 0:
                        holder.getView(R.id.avatar).setVisibility(View.INVISIBLE);
                        holder.getView(R.id.calling_tv).setVisibility(View.VISIBLE);
                        holder.setText(R.id.calling_tv, "拨通中\n...");
                        break;
                    case 1:
                        holder.getView(R.id.avatar).setVisibility(View.VISIBLE);
                        LoadImageUtils.getInstance().loadAvatar(item.getName(), item.getAvatar(), (ImageView) holder.getView(R.id.avatar), (int) mContext.getResources().getDimension(R.dimen.app_talking_avatar_width));
                        holder.setVisibility(R.id.calling_tv, View.GONE);
                        break;
                    case 2:
                        holder.getView(R.id.avatar).setVisibility(View.INVISIBLE);
                        holder.getView(R.id.calling_tv).setVisibility(View.VISIBLE);
                        holder.setText(R.id.calling_tv, "已挂机");
                        break;
                    case 3:
                        holder.getView(R.id.avatar).setVisibility(View.INVISIBLE);
                        holder.getView(R.id.calling_tv).setVisibility(View.VISIBLE);
                        holder.setText(R.id.calling_tv, "未接通");
                        break;

                }

                holder.setText(R.id.name, item.getName());
            } else if (position == mDatas.size()) {
                holder.setVisibility(R.id.lt_container, View.VISIBLE);
                holder.getView(R.id.avatar_ft).setBackgroundResource(R.drawable.app_talk_item_add_oval);
                holder.getView(R.id.calling_tv).setVisibility(View.GONE);
                ((ImageView) holder.getView(R.id.avatar)).setScaleType(ImageView.ScaleType.CENTER);
                holder.setImageResource(R.id.avatar, R.drawable.add_white);
                holder.getView(R.id.avatar).setVisibility(View.VISIBLE);
                holder.setText(R.id.name, "添加成员");
            } else {
                holder.setVisibility(R.id.lt_container, View.INVISIBLE);
            }
        }
    }

    /**
     * If any member has no phone, nothing is sent. Unlike callMembers, every registered contact
     * goes under members[id], even when the id is 0. The list travels in the TaskMessage so that
     * an error reply can remove the batch.
     */
    private void addTalkUsers(List<TalkMember> members) {
        Map<String, String> params = new HashMap<>();
        params.put("qz_id", String.valueOf(UserInfoManager.getInstance().getQzId()));
        for (TalkMember member : members) {
            if (TextUtils.isEmpty(member.getPhone()))
                return;
            if (member.getMemberType() == 0)
                params.put("members[" + member.getId() + "]", member.getPhone());
            else
                params.put("phones[" + member.getName() + "]", member.getPhone());
        }
        params.put("session_id", sessionId);

        MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(0, members), InvokeRequestCategory.TALK, RequestInterface.INVOKE_TALK_ADD_TALK_USERS, params, this);
    }

    private void deleteTalkUser(TalkMember member) {
        Map<String, String> params = new HashMap<>();
        params.put("qz_id", String.valueOf(UserInfoManager.getInstance().getQzId()));
        params.put("tel[]", member.getPhone());
        params.put("session_id", sessionId);
        MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(member.getMemberId(), member.getPhone()), InvokeRequestCategory.TALK, RequestInterface.INVOKE_TALK_DELETE_TALK_USERS, params, this);
    }

    /**
     * A weak reference is used so pending messages do not keep a finished activity alive. Message
     * 0 is the timer and re-posts itself every second until removeMessages(0) is called. Message 1
     * reveals the controls and saves the record again.
     */
    public static class TalkHandler extends Handler {
        WeakReference<TalkCallActivity> activityRef;

        public TalkHandler(TalkCallActivity activity) {
            this.activityRef = new WeakReference<TalkCallActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TalkCallActivity activity = activityRef.get();
            if (activity != null) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        long time = System.currentTimeMillis() - activity.startTime;
                        activity.navBar.setTitle("通话中..." + (
                                new SimpleDateFormat("mm:ss", Locale.getDefault())).format(time));
                        sendEmptyMessageDelayed(0, 1000);
                        break;
                    case 1:
                        if (activity.dialog != null && !activity.dialog.isShowing()) {
                            activity.dialog.dismiss();
                        }
                        activity.operationLayout.setVisibility(View.VISIBLE);
                        activity.saveTalkRecord();
                        break;
                }
            }
        }
    }

    /**
     * The record is cleared before it is written, so the "talk" preferences hold only the latest
     * call. Members are read from the live adapter list.
     */
    private void saveTalkRecord() {
        TalkRecord talkRecord = new TalkRecord();
        talkRecord.setSessionId(sessionId);
        talkRecord.setTel(callerPhone);
        talkRecord.setMembers(adapter.getData());
        SharedPreferences sharedPreferences = getSharedPreferences("talk", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.putString("talk_record", GsonUtils.toJson(talkRecord));
        editor.putLong("talk_start_time", startTime);
        editor.putLong("talk_start_time", createdTime);
        editor.apply();
    }

    private void clearTalkRecord() {
        SharedPreferences sharedPreferences = getSharedPreferences("talk", MODE_PRIVATE);
        sharedPreferences.edit().clear().apply();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(0);
        if (telephonyManager != null && phoneStateListener != null)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    private void endTalk() {
        clearTalkRecord();
        handler.removeMessages(0);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Any result other than RESULT_CANCELED (0) is handled, and data must then not be null. Only
     * contacts with a mobile phone are kept. Contacts from the contacts picker become member type
     * 0; all others become type 1. The grid is updated before the request is sent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != RESULT_CANCELED) {
            List<String> userDatas = data.getStringArrayListExtra("data2");
            if(userDatas != null && userDatas.size() != 0) {
                try {
                    List<TalkMember> talkMembers = new ArrayList<>();
                    for (String userDataStr : userDatas) {
                        UserData userData = UserData.newInstance(userDataStr);
                        if (!TextUtils.isEmpty(userData.getMobilePhone())) {
                            TalkMember talkMember = new TalkMember();
                            talkMember.setId(userData.getId());
                            talkMember.setName(userData.getName());
                            talkMember.setAvatar(userData.getAvatars()[0]);
                            talkMember.setPhone(userData.getMobilePhone());
                            if (requestCode == REQUEST_SELECT_CONTACTS)
                                talkMember.setMemberType(0);
                            else
                                talkMember.setMemberType(1);
                            talkMembers.add(talkMember);
                        }
                    }

                    if (talkMembers.size() != 0) {
                        adapter.addData(talkMembers);
                        skipLogRefresh = true;
                        addTalkUsers(talkMembers);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is caught here first, so with a session onBackPressed is not
        // reached and the confirm dialog shows only once.
        if (keyCode == KeyEvent.KEYCODE_BACK && !TextUtils.isEmpty(sessionId)) {
            showLeaveConfirm();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
