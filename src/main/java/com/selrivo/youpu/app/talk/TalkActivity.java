/*
 * Call-log screen with three tabs: recent calls, contacts, and a dial keypad. If the "talk"
 * preferences hold a saved call, init reopens the call screen in model 3. Otherwise it starts a
 * loader that reads stored records from the local database. onLoadFinished shows those records and
 * then asks the server for the first page. onPostExecute either replaces the list or appends to
 * it, and writes the result back to the database on a background thread. Calls started from the
 * keypad, from contact selection or from a list row all open TalkCallActivity under requestCall,
 * and coming back from it with RESULT_OK reloads the records.
 */
package com.selrivo.youpu.app.talk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Process;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.dao.Dao;
import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.ContactsSelectActivity;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.db.ESNContactsInfo;
import com.galnovex.chaoke.base.esn.db.MailDb;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.MAsyncTaskLoader;
import com.galnovex.chaoke.base.esn.task.avatar.LoadImageUtils;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.RelativeDateFormat;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.Member;
import com.galnovex.chaoke.base.esn.vo.MultiAvatarsGroup;
import com.galnovex.chaoke.base.esn.vo.TalkMember;
import com.galnovex.chaoke.base.esn.vo.TalkRecord;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 
 * @Description:通话记录主页
 */
public class TalkActivity extends MFragmentActivity2 implements LoaderManager.LoaderCallbacks<List<TalkRecord>>, AdapterView.OnItemClickListener,
        TabHost.TabContentFactory, PullToRefreshBase.OnRefreshListener2, RecordClickListener, MAsyncTask.OnTaskListener {

    private TabHost tabHost;
    private PullToRefreshListView listView;
    private RecordAdapter adapter;
    private View welcomeView;// 欢迎页面
    private EditText phoneInput;// 手机输入框
    private View deleteButton;// 删除按钮

    /**
     * These request codes are routed in onActivityResult. Contact selection uses the literal 1026
     * instead of a field.
     */
    private final int requestRecordInfo = 0x401;
    private final int requestSelectResent = 0x403;
    private final int requestCall = 0x404;

    private final String tabTagRecent = "recent";
    private final String tabTagContacts = "contacts";
    private final String tabTagKeyboard = "keyboard";

    /**
     * One listener shared by the tab indicators, nav bar, welcome call button and keypad,
     * dispatching on the clicked view's id.
     */
    private AntiFastClickListener clickListener = new AntiFastClickListener(200, false) {
        @Override
        public void onValidClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.nav_left_bt:
                case R.id.nav_left_tv:
                    onBackPressed();
                    break;
                case R.id.bt_call:
                case R.id.lt_contacts:
                    // Mode 1 has bit 0x10 clear, so the selection screen gets no nav_title. Its
                    // result comes back under 1026 and is turned into a call in onActivityResult.
                    startContactsSelect(1, 1026);
                    break;
                case R.id.lt_recent:
                    // Uses the literal tag, which equals tabTagRecent.
                    tabHost.setCurrentTabByTag("recent");
                    break;
                case R.id.nav_right_bt:
                    startActivity(new Intent(TalkActivity.this, TalkUserInfoActivity.class));
                    break;
                case R.id.lt_keyboard:
                    tabHost.setCurrentTabByTag("keyboard");
                    break;
                // Each keypad key appends its character to the end of the input, and the watcher
                // on phoneInput then shows the delete button.
                case R.id.lt_1:
                    phoneInput.getText().append("1");
                    break;
                case R.id.lt_2:
                    phoneInput.getText().append("2");
                    break;
                case R.id.lt_3:
                    phoneInput.getText().append("3");
                    break;
                case R.id.lt_4:
                    phoneInput.getText().append("4");
                    break;
                case R.id.lt_5:
                    phoneInput.getText().append("5");
                    break;
                case R.id.lt_6:
                    phoneInput.getText().append("6");
                    break;
                case R.id.lt_7:
                    phoneInput.getText().append("7");
                    break;
                case R.id.lt_8:
                    phoneInput.getText().append("8");
                    break;
                case R.id.lt_9:
                    phoneInput.getText().append("9");
                    break;
                case R.id.lt_xing:
                    phoneInput.getText().append("*");
                    break;
                case R.id.lt_0:
                    phoneInput.getText().append("0");
                    break;
                case R.id.lt_jing:
                    phoneInput.getText().append("#");
                    break;
                case R.id.phone_delete:
                    String phone = phoneInput.getText().toString();
                    // Removes only the last character. Empty input is skipped, so delete is never
                    // called with a start of -1.
                    if (!TextUtils.isEmpty(phone)) {
                        phoneInput.getText().delete(phone.length() - 1, phone.length());
                    }
                    break;
                case R.id.lt_call:
                    phone = phoneInput.getText().toString();
                    // Only text that Util.isMobileNum accepts starts a call. The single member
                    // gets id -1, the name "未知" and member type 1, and is sent as model 1.
                    if (Util.isMobileNum(phone)) {
                        ArrayList<TalkMember> members = new ArrayList<TalkMember>();
                        TalkMember a = new TalkMember();
                        a.setId(-1);
                        a.setName("未知");
                        a.setPhone(phone);
                        a.setMemberType(1);
                        members.add(a);
                        Intent intent = new Intent(TalkActivity.this, TalkCallActivity.class);
                        intent.putExtra("model", 1);
                        intent.putParcelableArrayListExtra("members", members);
                        startActivityForResult(intent, requestCall);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.app_talk);
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // 最近通话
        View tabRecent = layoutInflater.inflate(R.layout.app_talk_recent_indicator, null);
        // 通讯录
        View tabContacts = layoutInflater.inflate(R.layout.app_talk_contacts_indicator, null);
        // 手机键盘
        View tabKeyboard = layoutInflater.inflate(R.layout.app_talk_keyboard_indicator, null);
        TabHost.TabSpec tabTalk = tabHost.newTabSpec("recent").setIndicator(tabRecent).setContent(this);
        TabHost.TabSpec tabNotice = tabHost.newTabSpec("contacts").setIndicator(tabContacts).setContent(this);
        TabHost.TabSpec tabArticle = tabHost.newTabSpec("keyboard").setIndicator(tabKeyboard).setContent(this);
        tabHost.addTab(tabTalk);
        tabHost.addTab(tabNotice);
        tabHost.addTab(tabArticle);
        TabWidget tabWidget = tabHost.getTabWidget();
        // Every tab indicator gets clickListener, so tab switching goes through its switch rather
        // than the TabHost's own click handling.
        for (int i = 0; i < tabWidget.getTabCount(); i++) {
            tabWidget.getChildTabViewAt(i).setOnClickListener(clickListener);
        }

        SharedPreferences preferences = getSharedPreferences("talk", Context.MODE_PRIVATE);
        String talkRecord = preferences.getString("talk_record", null);
        // Both reads use the key talk_start_time, so the start_time and created_time extras carry
        // the same value, or 0 when the key is absent.
        long startTime = preferences.getLong("talk_start_time", 0);
        long currentTime = preferences.getLong("talk_start_time", 0);
        // A leftover call record reopens the call screen in model 3 and skips the loader. The list
        // then fills only through loadRecords when that screen returns RESULT_OK.
        if (!TextUtils.isEmpty(talkRecord)) {// 有通话遗留
            TalkRecord record = GsonUtils.toObject(talkRecord, TalkRecord.class);
            Intent intent = new Intent(TalkActivity.this, TalkCallActivity.class);
            intent.putExtra("model", 3);
            intent.putExtra("session_id", record.getSessionId());
            intent.putExtra("caller_phone", record.getTel());
            intent.putParcelableArrayListExtra("members", new ArrayList<Parcelable>(record.getMembers()));
            intent.putExtra("start_time", startTime);
            intent.putExtra("created_time", currentTime);
            startActivityForResult(intent, requestCall);
        } else {
            // Loader id 0 with null args, so onCreateLoader passes update = true.
            getSupportLoaderManager().initLoader(0, null, this);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View createTabContent(String tag) {
        // TabHost calls this for each tab added with setContent(this). Only the recent and
        // keyboard tags build a view; any other tag returns null. The recent branch sets listView,
        // adapter and welcomeView, which onPostExecute and showRecords use later.
        View rt = null;
        if (tag.equals(tabTagRecent)) {
            rt = LayoutInflater.from(this).inflate(R.layout.app_talk_recent, null);
            View navBar = rt.findViewById(R.id.nav_bar);
            navBar.setOnClickListener(clickListener);
            welcomeView = rt.findViewById(R.id.rt_talk_welcome);
            View btCall = rt.findViewById(R.id.bt_call);
            btCall.setOnClickListener(clickListener);
            listView = (PullToRefreshListView) rt.findViewById(R.id.list);
            adapter = new RecordAdapter(this);
            adapter.setCallback(this);
            listView.setAdapter(adapter);
            listView.setOnRefreshListener(this);
            listView.setOnItemClickListener(this);

            // 本地有通话记录时隐藏欢迎页
            try {
                // The raw count comes back as a string in the first column of the first row. It is
                // parsed here, and the welcome view is hidden as soon as any record is stored
                // locally.
                long count = Integer.valueOf(MailDb.getInstance().getDao(TalkRecord.class).queryRaw("select count(*) from talk_record")
                        .getResults().get(0)[0]);
                if (count > 0) {
                    welcomeView.setVisibility(View.GONE);
                }
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        } else if (tag.equals(tabTagKeyboard)) {// 点开页面显示的键盘
            rt = LayoutInflater.from(this).inflate(R.layout.app_talk_keyboard, null);
            phoneInput = (EditText) rt.findViewById(R.id.et_phone_num);
            // deleteButton is assigned just below. The watcher runs only on later text changes, by
            // which time the field is set.
            phoneInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void afterTextChanged(Editable s) {
                    String phone = s.toString();
                    if (TextUtils.isEmpty(phone)) {
                        deleteButton.setVisibility(View.GONE);
                    } else {
                        deleteButton.setVisibility(View.VISIBLE);
                    }
                }
            });
            deleteButton = rt.findViewById(R.id.phone_delete);
            deleteButton.setOnClickListener(clickListener);
            rt.findViewById(R.id.lt_1).setOnClickListener(clickListener);
            rt.findViewById(R.id.lt_2).setOnClickListener(clickListener);
            rt.findViewById(R.id.lt_3).setOnClickListener(clickListener);
            rt.findViewById(R.id.lt_4).setOnClickListener(clickListener);
            rt.findViewById(R.id.lt_5).setOnClickListener(clickListener);
            rt.findViewById(R.id.lt_6).setOnClickListener(clickListener);
            rt.findViewById(R.id.lt_7).setOnClickListener(clickListener);
            rt.findViewById(R.id.lt_8).setOnClickListener(clickListener);
            rt.findViewById(R.id.lt_9).setOnClickListener(clickListener);
            rt.findViewById(R.id.lt_xing).setOnClickListener(clickListener);
            rt.findViewById(R.id.lt_0).setOnClickListener(clickListener);
            rt.findViewById(R.id.lt_jing).setOnClickListener(clickListener);
            rt.findViewById(R.id.lt_call).setOnClickListener(clickListener);
        }
        return rt;
    }

    /**
     * 选择通话成员
     * 
     * @param mode 选择模式
     * @param requestCode 结果返回
     */
    private void startContactsSelect(final int mode, final int requestCode) {
        // Opens the contact picker with the talk action, allowing up to 9 choices. The current
        // user is passed as already selected, in string form.
        Intent intent = new Intent(TalkActivity.this, ContactsSelectActivity.class);
        intent.setAction("intent.action.talk");
        intent.putExtra("model", mode);
        // Only modes with bit 0x10 set get the mobile-contacts title. For example, 0x11 gets it
        // and 1 does not.
        if ((mode & 0x10) == 0x10) {
            intent.putExtra("nav_title", getString(R.string.contacts_mobile));
        }
        intent.putExtra("selected_num", 1);
        intent.putExtra("max_num", 9);
        ArrayList<String> list = new ArrayList<String>();
        UserData user = UserInfoManager.getInstance().getUserInfo();
        list.add(user.toString());
        intent.putStringArrayListExtra("extra_selected_list", list);
        startActivityForResult(intent, requestCode);
    }

    // 最近通话显示下拉刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Integer.MAX_VALUE serves both as the max_id sent to the server and as the marker that
        // onPostExecute reads as a full refresh.
        loadRecords(Integer.MAX_VALUE);
    }

    // 最近通话显示上拉加载
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Pages from the last shown record's id. With a last id of 120, max_id is "120" and the
        // result is appended. An empty list falls back to MAX_VALUE, which replaces the list
        // instead.
        List<TalkRecord> data = adapter.getData();
        int maxId = Integer.MAX_VALUE;
        if (data != null && data.size() > 0) {
            maxId = data.get(data.size() - 1).getId();
        }
        loadRecords(maxId);
    }

    // 加载通话记录
    private void loadRecords(int maxId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("max_id", String.valueOf(maxId));
        // maxId goes into the task message, and onPostExecute reads it back as message.what to
        // choose between replacing and appending.
        MAsyncTask.TaskMessage message = new MAsyncTask.TaskMessage(maxId, null);
        MAsyncTask.invokeApi(message, ESNConstants.InvokeRequestCategory.TALK, ESNConstants.RequestInterface.INVOKE_TALK_GET_TALK_RECORD, params,
                this);
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface request) {}

    // 处理返回结果
    @Override
    public void onPostExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface request, String result) {
        // The pull-to-refresh indicator is stopped first, whatever the response holds.
        listView.onRefreshComplete();
        Type type = new TypeToken<List<TalkRecord>>() {}.getType();
        Jmodel jmodel = GsonUtils.getJmodel(result, type);
        // "0" is success. "27002" sets RESULT_OK and closes the screen. Any other code leaves the
        // list unchanged.
        if (jmodel.getError_code().equals("0")) {
            final List<TalkRecord> records = (List<TalkRecord>) jmodel.getData();
            final int what = message.what;
            // On a full refresh the adapter data is replaced and the welcome view tracks whether
            // any records came back. A page load only appends.
            if (message.what == Integer.MAX_VALUE) {
                adapter.setData(records);
                if (records != null && records.size() > 0) {
                    welcomeView.setVisibility(View.GONE);
                } else {
                    welcomeView.setVisibility(View.VISIBLE);
                }
            } else {
                adapter.addData(records);
            }
            // 存通话记录到数据库
            new Thread() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    try {
                        Dao<TalkRecord, Integer> dao = MailDb.getInstance().getDao(TalkRecord.class);
                        Dao<TalkMember, Integer> dao2 = MailDb.getInstance().getDao(TalkMember.class);
                        // Both tables are cleared only on a full refresh, so the stored records
                        // match the latest first page plus any pages appended after it.
                        if (what == Integer.MAX_VALUE) {
                            // 删除旧数据
                            dao.deleteBuilder().delete();
                            dao2.deleteBuilder().delete();
                        }
                        if (records != null) {
                            ArrayList<TalkRecord> copy = new ArrayList<TalkRecord>(records);
                            for (TalkRecord record : copy) {
                                dao.createOrUpdate(record);
                                List<TalkMember> members = record.getMembers();
                                for (TalkMember member : members) {
                                    // Each member is linked to its record before it is saved, so
                                    // it is stored against that record.
                                    member.setRecord(record);
                                    dao2.createOrUpdate(member);
                                    // Members with id 0 are not added to the contacts store.
                                    if (member.getId() != 0) {
                                        // 存到联系人库，以免之后没有头像及号码
                                        ESNContactsInfo.addOrUpdateUser(member.getId(), member.getPhone(), member.getName(), member.getAvatar());
                                    }
                                }
                            }
                        }
                    } catch (java.sql.SQLException e) {
                        e.printStackTrace();
                    }
                }

            }.start();
        } else if (jmodel.getError_code().equals("27002")) {
            this.setResult(RESULT_OK);
            this.finish();
        }
    }

    // 点击最近通话发起呼叫
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the parent's adapter, so the position matches the adapter the
        // list actually uses. The row's members are copied into an ArrayList for the parcelable
        // extra and the call opens in model 2 with the record's talk id.
        TalkRecord record = (TalkRecord) parent.getAdapter().getItem(position);
        List<TalkMember> members = record.getMembers();
        ArrayList<TalkMember> copy = new ArrayList<TalkMember>(members);
        Intent intent = new Intent(this, TalkCallActivity.class);
        intent.putExtra("talk_id", record.getTalkId());
        intent.putExtra("model", 2);
        intent.putParcelableArrayListExtra("members", copy);
        startActivityForResult(intent, requestCall);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. Cancelled screens leave the list as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case requestRecordInfo:// 返回通话详情
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("update", false);
                    // Restarts the local loader with update = false. Its onLoadFinished then also
                    // triggers a server refresh.
                    getSupportLoaderManager().restartLoader(0, bundle, this);
                    break;
                case 1026:// 选择通讯录
                case requestSelectResent:// 拨打历史
                    // Each entry is a UserData string. Only entries whose mobile phone passes
                    // isMobileNum or isTelNum become call members. The first avatar is used, and
                    // any member type other than 0 becomes 1.
                    List<String> data2 = data.getStringArrayListExtra("data2");
                    if (data2 != null && data2.size() != 0) {
                        try {
                            ArrayList<TalkMember> members = new ArrayList<TalkMember>();
                            for (String userString : data2) {
                                TalkMember member = new TalkMember();
                                UserData userData = UserData.newInstance(userString);
                                if (Util.isMobileNum(userData.getMobilePhone()) || Util.isTelNum(userData.getMobilePhone())) {// 筛选出是手机号码的成员
                                    member.setId(userData.getId());
                                    member.setName(userData.getName());
                                    member.setAvatar(userData.getAvatars()[0]);
                                    member.setPhone(userData.getMobilePhone());
                                    if (userData.getMemberType() == 0) {
                                        member.setMemberType(0);
                                    } else {
                                        member.setMemberType(1);
                                    }
                                    members.add(member);
                                }
                            }
                            // If no selected contact has a usable number, no call is started.
                            if (members.size() != 0) {
                                Intent intent = new Intent(TalkActivity.this, TalkCallActivity.class);
                                intent.putExtra("model", 1);
                                intent.putParcelableArrayListExtra("members", members);
                                startActivityForResult(intent, requestCall);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case requestCall:// 呼叫页回来刷新语音记录
                    loadRecords(Integer.MAX_VALUE);
                    break;
                default:
                    break;
            }
        }

    }

    // 点击通话记录详情
    @Override
    public void onRecordClick(TalkRecord record, int sessionId) {
        // Opens the detail screen by record id. sessionId is not passed on.
        Intent intent = new Intent(this, TalkRecordInfoActivity.class);
        intent.putExtra("record_id", record.getId());
        startActivityForResult(intent, requestRecordInfo);
    }

    @Override
    public Loader<List<TalkRecord>> onCreateLoader(int id, Bundle args) {
        // Without args the loader gets update = true. The detail-screen return passes false.
        boolean update = true;
        if (args != null) {
            update = args.getBoolean("update");
        }
        return new RecordLoader(this, update);
    }

    // Loader加载到数据
    @Override
    public void onLoadFinished(Loader<List<TalkRecord>> loader, List<TalkRecord> data) {
        showRecords(loader, data);
    }

    // 显示通话记录
    public void showRecords(Loader<List<TalkRecord>> loader, List<TalkRecord> data) {
        // Only hides the welcome view. Local data never makes it visible again.
        if (data != null && data.size() > 0) {
            welcomeView.setVisibility(View.GONE);
        }
        adapter.setData(data);
        // Local records are shown first, then replaced by the server's first page when it arrives.
        loadRecords(Integer.MAX_VALUE);
    }

    @Override
    public void onLoaderReset(Loader<List<TalkRecord>> loader) {

    }

    /**
     * 通话记录loader
     *
     */
    static class RecordLoader extends MAsyncTaskLoader<List<TalkRecord>> {
        private boolean update;

        public RecordLoader(Context context, boolean update) {
            super(context);
            this.update = update;
        }

        @Override
        public List<TalkRecord> loadInBackground() {
            return queryRecords();
        }

        public List<TalkRecord> queryRecords() {
            List<TalkRecord> list = null;
            try {
                // Newest first by the created column. A SQLException returns null, which
                // showRecords treats as no records.
                list = MailDb.getInstance().getDao(TalkRecord.class).queryBuilder().orderBy("created", false).query();
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
            return list;
        }
    }

    /**
     * 历史通话列表adapter
     * 
     *
     */
    static class RecordAdapter extends CommonAdapter {
        private RecordClickListener listener;

        /**
         * Reads the record and talk id that bindRecord stores as tags on each row's call button.
         * The talk id tag is turned into a string and parsed, so it must be numeric text.
         */
        private AntiFastClickListener clickListener = new AntiFastClickListener() {
            public void onValidClick(android.view.View v) {
                TalkRecord record = (TalkRecord) v.getTag(R.id.app_talk_record);
                int sessionId = Integer.valueOf(String.valueOf(v.getTag(R.id.app_talk_session)));
                if (listener != null)
                    listener.onRecordClick(record, sessionId);
            };
        };

        private Bitmap defaultAvatar;
        private int avatarSize;

        public RecordAdapter(Context context) {
            super(context, R.layout.app_talk_record_item);
            defaultAvatar = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.avatar_default);
            // Half of the padding_40 dimension, in pixels.
            avatarSize = (int) mContext.getResources().getDimension(R.dimen.padding_40) / 2;
        }

        public void setCallback(RecordClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void convert(ViewHolder helper, Object item, int position) {
            bindRecord(helper, (TalkRecord) item, position);
        }

        public void bindRecord(ViewHolder holder, final TalkRecord record, int position) {
            // Works on a copy of the record's members.
            List<TalkMember> members = new ArrayList<TalkMember>(record.getMembers());
            StringBuilder sb = new StringBuilder();
            // Rows with one member show that member alone. All others show a combined avatar and a
            // list of names.
            if (record.getMemberCount() == 1 && members.size() > 0) {
                TalkMember member = members.get(0);
                // A nonzero id prefers the locally stored contact's name and avatar, falling back
                // to the member's own values when the contact is not found.
                if (member.getId() != 0) {
                    UserData userId = ESNContactsInfo.queryUserById(member.getId());
                    if (userId != null) {
                        LoadImageUtils.getInstance().loadAvatar(userId.getName(), userId.getAvatar(), (ImageView) holder.getView(R.id.avatar));
                        holder.setText(R.id.name, userId.getName());
                    } else {
                        LoadImageUtils.getInstance().loadAvatar(member.getName(), member.getAvatar(), (ImageView) holder.getView(R.id.avatar));
                        holder.setText(R.id.name, member.getName());
                    }
                } else {
                    LoadImageUtils.getInstance().loadAvatar(member.getName(), member.getAvatar(), (ImageView) holder.getView(R.id.avatar));
                    String phone = member.getPhone();
                    // An 11-character number keeps its first 3 and last 4 characters, so
                    // "13812345678" shows as "138***5678". Other lengths are shown in full.
                    if (phone.length() == 11) {
                        String str = sb.append(phone.substring(0, 3)).append("***").append(phone.substring(7)).toString();
                        holder.setText(R.id.name, str);
                    } else {
                        holder.setText(R.id.name, phone);
                    }
                }
            } else {
                String[] avatars = new String[members.size()];
                for (int i = 0; i < members.size(); i++) {
                    TalkMember member = members.get(i);
                    avatars[i] = member.getAvatar();
                    // Empty names show as "未知", and each name is followed by a space, including
                    // the last.
                    sb.append(TextUtils.isEmpty(member.getName()) ? "未知" : member.getName()).append(" ");
                }
                // The group avatar is keyed by the record id and built from each member's id, name
                // and avatar.
                MultiAvatarsGroup<Integer> group = new MultiAvatarsGroup<Integer>(record.getId());
                List<Member> users = new ArrayList<Member>();
                for (TalkMember member : members) {
                    Member user = new Member();
                    user.setMember_id(String.valueOf(member.getId()));
                    user.setName(member.getName());
                    user.setAvatar(member.getAvatar());
                    users.add(user);
                }
                group.setUsers(users);
                LoadImageUtils.getInstance().loadMucAvatar(group, (ImageView) holder.getView(R.id.avatar));
                holder.setText(R.id.name, sb.toString());
            }

            Drawable drawable = null;
            // Outgoing calls get the call icon and incoming calls the called icon, drawn left of
            // the time text.
            if (record.isCaller()) {// 如果为呼出状态,显示呼出图标
                drawable = Util.getMDrawable(mContext.getResources(), R.drawable.app_talk_call);
            } else {// 如果为呼入状态,显示呼入图标
                drawable = Util.getMDrawable(mContext.getResources(), R.drawable.app_talk_called);
            }
            // 设置Drawable对象的边界为其最小宽高
            if (drawable != null) {
                // setCompoundDrawables needs bounds set, so the drawable is sized to its minimum
                // width and height.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }
            // 在text文本左边设置通话电话图标
            ((TextView) holder.getView(R.id.time)).setCompoundDrawables(drawable, null, null, null);
            ((TextView) holder.getView(R.id.time)).setCompoundDrawablePadding(20);

            holder.setText(R.id.time, RelativeDateFormat.format(record.getCreated()));
            // Rows are reused, so the tags are reset on every bind to point the shared
            // clickListener at this row's record.
            holder.getView(R.id.call).setOnClickListener(clickListener);
            holder.getView(R.id.call).setTag(R.id.app_talk_record, record);
            holder.getView(R.id.call).setTag(R.id.app_talk_session, record.getTalkId());
        }
    }
}
