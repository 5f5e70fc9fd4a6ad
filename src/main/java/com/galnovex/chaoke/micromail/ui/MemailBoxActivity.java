/*
 * Shows one mail box as a pull-to-refresh swipe list and runs each list action on it: switching
 * boxes, searching, multi-select editing, marking, deleting, cancelling, recovering and moving to
 * folders. readIntentExtras and the box popup set mMailboxType, mFolderId and mFolderName.
 * loadData then pulls a full page through requestMemails, whose callback replaces or appends the
 * adapter's rows. The adapter's selection map, keyed by row index, is shared state read by the
 * edit bar, the confirm dialog and the MemailApi calls, and setOpeEnabled(false) resets it. Server
 * replies come back through ResultCallback2 instances or the MAsyncTask onPostExecute overloads,
 * and most end in a reload, as do results from started screens, bus events and the new-message
 * broadcast.
 */
package com.galnovex.chaoke.micromail.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selrivo.youpu.micromail.biz.api.MemailApi;
import com.selrivo.youpu.micromail.biz.api.MemberCache;
import com.selrivo.youpu.micromail.biz.api.ResultCallback2;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.db.PageHolder;
import com.galnovex.chaoke.base.esn.events.FailedFeedOrMemailEvent;
import com.galnovex.chaoke.base.esn.events.PostedFeedOrMemailEvent;
import com.galnovex.chaoke.base.esn.events.PostingFeedOrMemailEvent;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.avatar.LoadImageUtils;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.RelativeDateFormat;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.EmptyView;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.PullRefreshSwipeListView;
import com.galnovex.chaoke.base.esn.view.SwipeListView;
import com.galnovex.chaoke.base.esn.view.dialog.DialogAdapter;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.Memail;
import com.galnovex.chaoke.base.esn.vo.Member;
import com.galnovex.chaoke.base.esn.vo.MultiAvatarsGroup;
import com.galnovex.chaoke.micromail.R;
import com.galnovex.sns.im.core.YYIMDBNotifier;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The activity is itself the list's click and pull listener, the popup's visibility and box
 * listener, and the receiver of MAsyncTask results, so all of those callbacks run on this instance
 * and share its fields.
 */
public class MemailBoxActivity extends MFragmentActivity2 implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, MAsyncTask.NewOnTaskListener, MAsyncTask.OnTaskListener, MemailBoxPopup.VisibilityListener,
        MemailBoxPopup.OnBoxSelectedListener {

    private static final String TAG = MemailBoxActivity.class.getSimpleName();

    /**
     * 微邮类型: 0 收件箱, 1 未读, 2 发件箱, 3 草稿箱, 4 已删除, 5 文件夹
     */
    private int mMailboxType = 0;

    /**
     * 创建的文件夹Id
     */
    private int mFolderId = 0;

    /**
     * Used as the title when mMailboxType is 5 and passed on to the detail screen; it is null
     * unless the intent carried FOLDER_NAME.
     */
    private String mFolderName;

    private PageHolder mPageHolder = new PageHolder();

    /**
     * 导航条
     */
    private NavBar mNavBar;

    /**
     * 搜索框
     */
    private View mSearchHeader;
    /**
     * Its current text is sent as the search query on every list request, not only on an explicit
     * search.
     */
    private EditText mSearchEdit;

    /**
     * Dimming overlay shown while the box popup is open; a tap on it toggles the popup shut.
     */
    private View mMockDark;

    /**
     * Button in the search header whose text switches between the edit and cancel strings; that
     * text decides what a tap on it does.
     */
    private TextView mEditButton;

    /**
     * Inflated from a ViewStub on first use in showPopup, so it stays null until the popup is
     * first opened.
     */
    private MemailBoxPopup mPopup;

    /** 搜索模式, 1 表示通过搜索框搜索微邮数据*/
    private int mSearchMode = 0;

    /**
     * 列表区域
     */
    private PullRefreshSwipeListView mListView;
    /**
     * Holds the rows and the selection map; most methods below read the selection from it by row
     * index.
     */
    private MemailListAdapter mAdapter;
    private EmptyView mEmptyView;
    /**
     * Created once in loadData and only registered for box types 0 and 1; onDestroy unregisters it
     * if it was ever created.
     */
    private BroadcastReceiver mReceiver;

    /**
     * Set when a posting event arrives while the screen is hidden; onResume consumes it with a
     * single full reload.
     */
    private boolean mNeedRefresh;

    /**
     * 是否正常模式
     */
    private boolean mNormalMode = true;

    /**
     * 编辑时的操作栏
     */
    private View mOpeLayout;
    private TextView mDeleteOrRecoverTv;
    private TextView mDeleteAlwaysTv;
    private TextView mSignAsTv;
    private TextView mMoveToTv;
    private View mDeleteOrRecoverLt;
    private View mDeleteAlwaysLt;
    private View mSignAsLt;
    private View mMoveToLt;

    /**
     * Created lazily by showMarkDialog; onBackPressed and dismissMarkDialog check isShow() before
     * closing it.
     */
    private MarkDialogAdapter mMarkDialog;


    /**
     * Clicks from the nav bar, the edit bar, the search header and the mark dialog all arrive here
     * and are dispatched by view id, so a new button needs both a listener binding and a branch in
     * this method.
     */
    private AntiFastClickListener mClickListener = new AntiFastClickListener() {

        @Override
        public void onValidClick(View v) {
            // Tapping the nav title toggles the box popup with this activity as the visibility
            // listener.
            if (v.getId() == R.id.nav_tv) {
                showPopup(null);
            } else if (v.getId() == R.id.nav_left_bt) {
                // In edit mode the left nav button selects every row by index and enables the edit
                // bar; only in normal mode does it act as back.
                if (!mNormalMode) {
                    List<Memail> memails = mAdapter.getData();
                    for (int i = 0; i < memails.size(); i++) {
                        mAdapter.getSelectedMap().put(i, true);
                    }
                    setOpeEnabled(true);
                    mAdapter.notifyDataSetChanged();
                } else {
                    onBackPressed();
                }
            } else if (v.getId() == R.id.nav_left_tv) {
                // Toggles select-all: when every row is already selected it clears them, otherwise
                // it selects all. Example: 5 rows with 5 selected are all cleared; 5 rows with 3
                // selected become 5 selected.
                List<Memail> memails = mAdapter.getData();
                if (memails != null) {
                    if (memails.size() == mAdapter.getSelectedCount()) {
                        for (int i = 0; i < memails.size(); i++) {
                            mAdapter.getSelectedMap().put(i, false);
                        }
                        // setOpeEnabled(false) swaps in an empty selection map, greys out the edit
                        // bar, and updateTitleAndSwipe refreshes the bar layout for the current
                        // box.
                        setOpeEnabled(false);
                        updateTitleAndSwipe();
                    } else {
                        for (int i = 0; i < memails.size(); i++) {
                            mAdapter.getSelectedMap().put(i, true);
                        }
                        setOpeEnabled(true);
                    }
                    mAdapter.notifyDataSetChanged();
                }

            } else if (v.getId() == R.id.nav_right_tv) {


                // The right nav text reads done in edit mode; this branch leaves edit mode and
                // restores the normal nav buttons, the compose icon and the search header.
                if (!mNormalMode) {
                    mAdapter.setEditMode(false);
                    List<Memail> memails = mAdapter.getData();
                    for (int i = 0; i < memails.size(); i++) {
                        mAdapter.getSelectedMap().put(i, false);
                    }

                    mNavBar.setLeftMode(NavBar.LeftMode.BUTTON);
                    mNavBar.setRightMode(NavBar.RightMode.BUTTON);
                    mNavBar.setRightDrawable(R.drawable.feed_publish);
                    mOpeLayout.setVisibility(View.GONE);
                    setOpeEnabled(false);
                    // mNormalMode is false inside this branch, so this line sets it back to true.
                    mNormalMode = mNormalMode ? false : true;
                    // The adapter is detached before addHeaderView and attached again after it,
                    // since older ListView versions accept header views only while no adapter is
                    // set.
                    mListView.setAdapter(null);
                    mListView.getRefreshableView().addHeaderView(mSearchHeader);
                    mListView.setAdapter(mAdapter);
                }
            } else if (v.getId() == R.id.nav_right_bt) {
                // Request code 7 opens the compose screen; a RESULT_OK for it schedules a delayed
                // full reload in onActivityResult.
                Intent addMCyleIntent = new Intent(context, AddMemailActivity.class);
                MemailBoxActivity.this.startActivityForResult(addMCyleIntent, 7);

            } else if (v.getId() == R.id.sign_as_tv) {
                onSignAsClick();
            } else if (v.getId() == R.id.mock_dark) {
                showPopup(null);
            } else if (v.getId() == R.id.delete_or_recover_tv) {
                // In the deleted box (type 4) this button recovers the selection at once without a
                // dialog; the draft box asks with an untitled dialog, and every other box asks for
                // a permanent delete.
                if (mMailboxType == 4) {
                    if (mAdapter.getSelectedCount() > 0) {
                        recoverSelected();
                    } else {
                        ToastUtil.showToast(MemailBoxActivity.this, "请选择数据");
                    }
                } else if (mMailboxType == 3) {
                    showConfirmDialog(true, 0, 0, R.string.app_memail_cancel_delete_title, false);
                } else {
                    showConfirmDialog(true, 0, R.string.app_memail_cancel_delete_title, R.string.app_memail_delete_tip, true);
                }
            } else if (v.getId() == R.id.delete_always_tv) {
                if (mMailboxType == 4) {
                    if (mAdapter.getSelectedCount() > 0) {
                        recoverSelected();
                    } else {
                        ToastUtil.showToast(MemailBoxActivity.this, "请选择数据");
                    }
                } else {

                    int title = (mMailboxType == 0) ? R.string.app_memail_logout_receiver_alert_title : R.string.app_memail_cancel_alert_title;
                    int tip = (mMailboxType == 0) ? R.string.app_memail_cut_delete_tip : R.string.app_memail_cancle_tip;
                    showConfirmDialog(true, 0, title, tip, false);
                }
            } else if (v.getId() == R.id.move_to_tv) {

                // Request code 9 opens the folder list in select mode, passing the current folder
                // id when inside a folder; the chosen folder comes back through onActivityResult
                // and moveToDir.
                if (mAdapter.getSelectedCount() > 0) {
                    Intent intent = new Intent(MemailBoxActivity.this, MemailDirListActivity.class);
                    intent.putExtra("select_mode", true);
                    if (mMailboxType == 5) {
                        intent.putExtra("current_dir_id", mFolderId);
                    }
                    MemailBoxActivity.this.startActivityForResult(intent, 9);

                } else {
                    ToastUtil.showToast(MemailBoxActivity.this, "请选择数据");
                }
            } else if (v.getId() == R.id.memail_edit) {
                // While the search field has focus this button reads cancel and leaves search;
                // otherwise it enters edit mode only when its text equals the edit string.
                if (mSearchEdit.isFocused()) {
                    exitSearch();
                } else {
                    if (mEditButton.getText().equals(getString(R.string.edit))) {
                        mAdapter.setEditMode(true);
                        mNavBar.setLeftMode(NavBar.LeftMode.TEXT);
                        mNavBar.setLeftText("全选");
                        mNavBar.setRightMode(NavBar.RightMode.TEXT);
                        mNavBar.setRightText("完成");
                        mOpeLayout.setVisibility(View.VISIBLE);
                        // The search header is removed while selecting; every path that leaves
                        // edit mode adds it back.
                        mListView.getRefreshableView().removeHeaderView(mSearchHeader);
                        mNormalMode = false;
                    }
                }
            } else if (v.getId() == R.id.mark_as_read) {
                // The third argument is 1 for read and 0 for unread; the reply comes back through
                // this activity's MAsyncTask callbacks, and the dialog closes without waiting for
                // it.
                MemailApi.markMessages(qz_id, mAdapter.getSelectedIds(), 1, MemailBoxActivity.this);
                dismissMarkDialog();
            } else if (v.getId() == R.id.mark_as_noread) {
                MemailApi.markMessages(qz_id, mAdapter.getSelectedIds(), 0, MemailBoxActivity.this);
                dismissMarkDialog();
            } else if (v.getId() == R.id.cancel) {
                dismissMarkDialog();
            }
        }

    };

    @Override
    protected void init(Bundle savedInstanceState) {
        // Views must exist before listeners bind to them, and readIntentExtras runs last because
        // loadData uses the adapter, which is only created in bindListeners.
        setContentView(R.layout.app_memail_box);
        getWindow().setBackgroundDrawable(null);
        initViews();
        bindListeners();
        readIntentExtras();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so that readIntentExtras, which calls getIntent, reads the new
        // extras rather than those from the first launch.
        setIntent(intent);
        readIntentExtras();
    }

    private void initViews() {
        mNavBar = (NavBar) findViewById(R.id.nav_bar);
        mNavBar.showTitleIndicator();
        mNavBar.setTitleImage(R.drawable.icon_expand);

        // The search header is inflated on its own and added as a list header, so it scrolls with
        // the rows and can be removed in edit mode.
        mSearchHeader = LayoutInflater.from(this).inflate(R.layout.app_memail_box_search_header, null);
        mSearchEdit = (EditText) mSearchHeader.findViewById(R.id.memail_search_et);
        mMockDark = findViewById(R.id.mock_dark);
        mEditButton = (TextView) mSearchHeader.findViewById(R.id.memail_edit);
        mEmptyView = (EmptyView) findViewById(R.id.empty);
        mListView = (PullRefreshSwipeListView) findViewById(R.id.xListView);
        mListView.getRefreshableView().addHeaderView(mSearchHeader);

        mOpeLayout = findViewById(R.id.memail_ope);
        mSignAsTv = (TextView) findViewById(R.id.sign_as_tv);
        mDeleteOrRecoverTv = (TextView) findViewById(R.id.delete_or_recover_tv);
        mDeleteAlwaysTv = (TextView) findViewById(R.id.delete_always_tv);
        mMoveToTv = (TextView) findViewById(R.id.move_to_tv);

        mSignAsLt = findViewById(R.id.sign_as_lt);
        mDeleteOrRecoverLt = findViewById(R.id.delete_or_recover_lt);
        mDeleteAlwaysLt = findViewById(R.id.delete_always_lt);
        mMoveToLt = findViewById(R.id.move_to_lt);

    }

    private void bindListeners() {
        mNavBar.setOnClickListener(mClickListener);
        mMockDark.setOnClickListener(mClickListener);
        mEditButton.setOnClickListener(mClickListener);

        mSignAsTv.setOnClickListener(mClickListener);
        mDeleteOrRecoverTv.setOnClickListener(mClickListener);
        mDeleteAlwaysTv.setOnClickListener(mClickListener);
        mMoveToTv.setOnClickListener(mClickListener);

        // A search runs on the keyboard search action or the Enter key. The query is not passed
        // along; requestMemails reads it from mSearchEdit, so later reloads stay filtered until
        // exitSearch clears the text.
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) return true; // one press, one search
                    mSearchMode = 1;
                    // The adapter is emptied first so stale rows do not show while the filtered
                    // full page loads.
                    mAdapter.clear();
                    Util.hideInputMethod(MemailBoxActivity.this);
                    requestMemails(getRefreshPage(), 4);

                    return true;
                }
                return false;
            }
        });
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Gaining focus hides the nav bar and turns the edit button into cancel, and exitSearch
        // restores both; losing focus does nothing here.
        mSearchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mNavBar.getVisibility() != View.GONE) {
                        mNavBar.setVisibility(View.GONE);
                        mEditButton.setText(R.string.cancel);
                    }
                }
            }
        });

        // The adapter is created here, so any code that touches mAdapter must run after
        // bindListeners.
        mAdapter = new MemailListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(this);
        mListView.getRefreshableView().setId(R.id.feed_list);
        mListView.setOnItemClickListener(this);

        // Registers the onEventMainThread handlers below on the default bus; onDestroy unregisters
        // them.
        EventBus.getDefault().register(this);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Missing extras fall back to the inbox (0) with folder id 0.
        mMailboxType = intent.getIntExtra("MB_TYPE", 0);
        mFolderId = intent.getIntExtra("FOLDER_ID", 0);
        mFolderName = intent.getStringExtra("FOLDER_NAME");
        loadData();
    }

    private void loadData() {
        // Each load starts with a full reload, then makes the title and edit bar follow the box
        // type and clears the selection.
        requestMemails(getRefreshPage(), 4);
        updateTitleAndSwipe();
        setOpeEnabled(false);
        // 监听新消息
        if (mMailboxType == 0 || mMailboxType == 1) {
            // Only boxes 0 and 1 listen for new-message broadcasts; the receiver object is created
            // once and kept so onDestroy can unregister it.
            if (mReceiver == null) {
                mReceiver = new NewMailReceiver();
            }
            registerReceiver(mReceiver, new IntentFilter(
                    YYIMDBNotifier.MESSAGE_ADD));
        }

    }


    /**
     * start 为 Integer.MAX_VALUE 时刷新整个列表, 否则追加数据
     */
    private void requestMemails(final int start, final int flag) {
        // The box type, the search text and the start cursor go to the server on each call; flag
        // and the fixed "0" are passed through unchanged.
        MemailApi.getMessageList(qz_id,
                String.valueOf(mMailboxType),
                mSearchEdit.getText().toString(),
                String.valueOf(start),
                "0",
                mFolderId,
                flag,
                new ResultCallback2<List<Memail>>() {
                    @Override
                    public void onResponse(Jmodel jModel) {
                        // This callback stops the pull indicator when the list exists and hands
                        // the reply to HttpResultUtil to show any error tip.
                        if (mListView != null) {
                            mListView.onRefreshComplete();
                        }
                        HttpResultUtil.showErrorByTipLevel(MemailBoxActivity.this, jModel);
                    }

                    @Override
                    public void onSuccess(List<Memail> data) {
                        // Integer.MAX_VALUE marks a full reload, which replaces the rows and
                        // toggles the empty view; any other start appends. Example: a pull-up
                        // whose last row has updatetime "1234" passes start 1234, so the new rows
                        // follow the current ones.
                        if (Integer.valueOf(start) == Integer.MAX_VALUE) {
                            if (data == null || data.size() == 0) {
                                mEmptyView.setVisibility(View.VISIBLE);
                                mListView.setVisibility(View.GONE);
                            } else {
                                mEmptyView.setVisibility(View.GONE);
                                mListView.setVisibility(View.VISIBLE);
                                // A non-empty full page makes the search field focusable again if
                                // it was not.
                                if (!mSearchEdit.isFocusable()) {
                                    mSearchEdit.setFocusable(true);
                                    mSearchEdit.setFocusableInTouchMode(true);
                                }
                            }
                            mAdapter.setData(data);
                        } else {
                            mAdapter.addData(data);
                        }
                        // After each successful load, full or appended, the ids of all rows are
                        // cached under the current box type.
                        MemberCache.getInstance().putIds(mMailboxType, mAdapter.getAllIds());
                    }
                });
    }

    // 打开或隐藏收件箱popup
    private void showPopup(MemailBoxPopup.VisibilityListener l) {
        // The popup comes from a ViewStub and is inflated once; it starts hidden and reports box
        // picks to this activity.
        if (mPopup == null) {
            mPopup = (MemailBoxPopup) ((ViewStub) findViewById(R.id.stub_popup)).inflate();
            mPopup.setVisibility(View.GONE);
            mPopup.setOnItemClickListener(this);
            mPopup.setQzId(qz_id);
        }

        // With no listener given, this activity's own onShown and onHiding drive the title arrow
        // and the dark overlay.
        if (l == null) {
            mPopup.toggle(this);
        } else {
            mPopup.toggle(l);
        }

    }

    @Override
    public void onShown() {
        // The popup's checked entry always follows the box currently shown.
        mPopup.setChecked(mMailboxType);
        mNavBar.setTitleImage(R.drawable.icon_collapse);
        mMockDark.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHiding() {
        mNavBar.setTitleImage(R.drawable.icon_expand);
        mMockDark.setVisibility(View.GONE);
    }

    @Override
    public void onBoxSelected(final int tag) {
        // Tag 5 (folders) does not switch this list; it closes the popup at once and opens the
        // folder list screen.
        if (tag == 5) {
            mPopup.setVisibility(View.GONE);
            onHiding();
            startActivity(new Intent(this, MemailDirListActivity.class));
        } else if (tag == mMailboxType) {
            showPopup(null);
        } else {
            // For a different box the switch waits until the popup reports hiding: the wrapper
            // runs the normal hide handling, closes any open swipe row, then sets the new type,
            // checks it in the popup and reloads.
            showPopup(new MemailBoxPopup.VisibilityListener() {
                @Override
                public void onShown() {
                    MemailBoxActivity.this.onShown();
                }

                @Override
                public void onHiding() {
                    MemailBoxActivity.this.onHiding();
                    ((SwipeListView) mListView.getRefreshableView()).hideCurrentItemRight();
                    mMailboxType = tag;
                    mPopup.setChecked(mMailboxType);
                    loadData();
                }
            });
        }
    }

    private void updateTitleAndSwipe() {
        // Sets the title, which edit-bar actions exist, and the swipe reveal width for each box:
        // the two-button width for boxes 0 and 2, which bind two swipe buttons in bindItem, and
        // the one-button width for the rest. Types outside 0 to 5 leave everything unchanged.
        switch (mMailboxType) {
            case 0:
                mNavBar.setTitle(R.string.app_memail_inbox);
                mDeleteOrRecoverLt.setVisibility(View.VISIBLE);
                mDeleteAlwaysLt.setVisibility(View.VISIBLE);
                mSignAsLt.setVisibility(View.VISIBLE);
                mMoveToLt.setVisibility(View.VISIBLE);
                mDeleteAlwaysTv.setText(getString(R.string.app_memail_logout_receiver));
                ((SwipeListView) mListView.getRefreshableView()).setRightViewWidth((int) getResources()
                        .getDimension(R.dimen.app_memail_swipe_two));

                break;
            case 1:
                mNavBar.setTitle(R.string.app_memail_inbox_noread);
                mDeleteOrRecoverLt.setVisibility(View.VISIBLE);
                mSignAsLt.setVisibility(View.VISIBLE);
                mMoveToLt.setVisibility(View.VISIBLE);
                mDeleteAlwaysLt.setVisibility(View.GONE);
                ((SwipeListView) mListView.getRefreshableView()).setRightViewWidth((int) getResources()
                        .getDimension(R.dimen.app_memail_swipe_one));
                break;
            case 2:
                mNavBar.setTitle(R.string.app_memail_outbox);
                mDeleteOrRecoverLt.setVisibility(View.VISIBLE);
                mDeleteAlwaysLt.setVisibility(View.VISIBLE);
                mSignAsLt.setVisibility(View.VISIBLE);
                mMoveToLt.setVisibility(View.VISIBLE);
                mDeleteAlwaysTv.setText(R.string.app_memail_cancle);
                ((SwipeListView) mListView.getRefreshableView()).setRightViewWidth((int) getResources()
                        .getDimension(R.dimen.app_memail_swipe_two));
                break;
            case 3:
                mNavBar.setTitle(R.string.app_memail_draftbox);
                mSignAsLt.setVisibility(View.GONE);
                mDeleteOrRecoverLt.setVisibility(View.GONE);
                mMoveToLt.setVisibility(View.GONE);
                mDeleteAlwaysLt.setVisibility(View.VISIBLE);

                mDeleteAlwaysTv.setText(R.string.app_memail_delete);
                ((SwipeListView) mListView.getRefreshableView()).setRightViewWidth((int) getResources()
                        .getDimension(R.dimen.app_memail_swipe_one));
                break;

            case 4:
                mNavBar.setTitle(R.string.app_memail_deletedbox);
                mDeleteAlwaysLt.setVisibility(View.VISIBLE);
                mDeleteOrRecoverLt.setVisibility(View.GONE);
                mMoveToLt.setVisibility(View.GONE);
                mSignAsLt.setVisibility(View.GONE);
                // In the deleted box the delete_always button becomes the recover action, matching
                // the click handler's type 4 branch.
                mDeleteAlwaysTv.setText("恢复");
                ((SwipeListView) mListView.getRefreshableView()).setRightViewWidth((int) getResources()
                        .getDimension(R.dimen.app_memail_swipe_one));
                break;
            case 5:
                // Folder boxes use the folder name from the intent as their title.
                mNavBar.setTitle(mFolderName);
                mDeleteOrRecoverLt.setVisibility(View.VISIBLE);
                mSignAsLt.setVisibility(View.VISIBLE);
                mMoveToLt.setVisibility(View.VISIBLE);
                mDeleteAlwaysLt.setVisibility(View.GONE);
                ((SwipeListView) mListView.getRefreshableView()).setRightViewWidth((int) getResources()
                        .getDimension(R.dimen.app_memail_swipe_one));
                break;

        }
    }

    private void exitSearch() {
        // Focus is cleared and the text emptied before the reload, because requestMemails reads
        // the search text; the reload then shows the whole box.
        mSearchEdit.clearFocus();
        mSearchEdit.getText().clear();
        mNavBar.setVisibility(View.VISIBLE);
        mEditButton.setText(R.string.edit);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        requestMemails(getRefreshPage(), 1);
    }

    @Override
    public void onBackPressed() {
        // Back closes the mark dialog first, then leaves edit mode, then leaves search, and only
        // after those closes the screen.
        if (mMarkDialog != null && mMarkDialog.isShow()) {
            mMarkDialog.dismissDialog();
        } else if (mAdapter.isEditMode()) {
            mAdapter.setEditMode(false);
            updateTitleAndSwipe();
            List<Memail> memails = mAdapter.getData();
            for (int i = 0; i < memails.size(); i++) {
                mAdapter.getSelectedMap().put(i, false);
            }
            setOpeEnabled(false);

            mNavBar.setLeftMode(NavBar.LeftMode.BUTTON);
            mNavBar.setRightMode(NavBar.RightMode.BUTTON);
            mNavBar.setRightDrawable(R.drawable.feed_publish);
            mOpeLayout.setVisibility(View.GONE);
            setOpeEnabled(false);
            mEditButton.setVisibility(View.VISIBLE);
            // Same detach and reattach as the done button uses, so the search header returns above
            // the rows.
            mListView.setAdapter(null);
            mListView.getRefreshableView().addHeaderView(mSearchHeader);
            mListView.setAdapter(mAdapter);
            mNormalMode = true;
        } else if (mSearchEdit.isFocused()) {
            exitSearch();
        } else {
            super.onBackPressed();
        }
    }

    private void onSignAsClick() {
        // Marking needs at least one selected row; with none only a toast is shown.
        if (mAdapter.getSelectedCount() > 0) {
            showMarkDialog();
        } else {
            ToastUtil.showToast(this, "请选择数据");
        }
    }

    private void showMarkDialog() {
        if (mMarkDialog == null) {
            // The dialog reuses mClickListener, so its buttons land in the mark_as_read,
            // mark_as_noread and cancel branches above.
            mMarkDialog = new MarkDialogAdapter(this, mClickListener);
        }
        mMarkDialog.showDialog();
    }

    private void dismissMarkDialog() {
        if (mMarkDialog != null && mMarkDialog.isShow()) {
            mMarkDialog.dismissDialog();
        }
    }

    private void deleteSelected() {
        // Batch permanent delete. On success the selected ids are removed locally instead of
        // reloading, and a full reload follows only when the list ends up empty.
        if (mAdapter.getSelectedCount() > 0) {

            MemailApi.removeMessages(qz_id, mAdapter.getSelectedIdList(), new ResultCallback2() {
                @Override
                public void onResponse(Jmodel jModel) {
                    setOpeEnabled(false);

                    HttpResultUtil.showErrorByTipLevel(MemailBoxActivity.this, jModel);
                }

                @Override
                public void onSuccess(Object dto) {
                    // getSelectedIdList builds a fresh list, and removeByIds drops each matched id
                    // from it as it goes.
                    mAdapter.removeByIds(mAdapter.getSelectedIdList());
                    if (mAdapter.getCount() == 0) {
                        requestMemails(getRefreshPage(), 2);
                    }
                    ToastUtil.showToast(context, "删除成功");
                }
            });
        } else {
            ToastUtil.showToast(this, "请选择数据");
        }
    }

    /**
     * Single-row permanent delete; the position is sent with the id and used again on success to
     * drop that row locally.
     */
    private void deleteItem(final int position) {
        MemailApi.removeMessages(qz_id, position, ((Memail) mAdapter.getItem(position)).getId(), new ResultCallback2() {
            @Override
            public void onResponse(Jmodel jModel) {
                setOpeEnabled(false);
                HttpResultUtil.showErrorByTipLevel(MemailBoxActivity.this, jModel);
            }

            @Override
            public void onSuccess(Object dto) {
                mAdapter.deleteItem(position);
                if (mAdapter.getCount() == 0) {
                    requestMemails(getRefreshPage(), 2);
                }
                ToastUtil.showToast(context, "删除成功");
            }
        });
    }

    /**
     * batch picks the selection over memailPosition, and title 0 means no title. On confirm,
     * permanent wins, then the outbox (2) cancels, then the inbox (0) and draft box (3) go through
     * the sign methods; any other box with permanent false does nothing.
     */
    public void showConfirmDialog(final boolean batch, final int memailPosition, final int title, final int message, final boolean permanent) {
        if (batch && mAdapter.getSelectedCount() == 0) {
            ToastUtil.showToast(this, "请选择数据");
        } else {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            if (title > 0) {
                builder.setTitle(title);
            }

            // Only the non-permanent outbox dialog, which leads to a cancel, is left aligned.
            if (!permanent && mMailboxType == 2) {
                builder.setGrivty(Gravity.LEFT);
            } else {
                builder.setGrivty(Gravity.CENTER);
            }
            builder.setMessage(message).setButtonColor(R.color.app_memail_bg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (permanent) {
                                if (batch) {
                                    deleteSelected();
                                } else {
                                    deleteItem(memailPosition);
                                }
                            } else if (mMailboxType == 2) {
                                if (batch) {
                                    cancelSelected();
                                } else {
                                    cancelItem(memailPosition);
                                }
                            } else if (mMailboxType == 0 || mMailboxType == 3) {
                                if (batch) {
                                    signSelected();
                                } else {
                                    signItem(memailPosition);
                                }
                            }
                        }
                    }

            ).setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            ).create().show();
        }

    }

    /**
     * Sends the whole selected id list with this activity as the task listener; the reply is
     * handled in onPostExecute.
     */
    private void signSelected() {
        MemailApi.deleteMessages(qz_id, mAdapter.getSelectedIdList(), MemailBoxActivity.this);
    }

    private void signItem(int position) {
        // The TaskMessage carries the row position and Boolean false, which handleTaskResult reads
        // as a single-row result so only that row is removed.
        MemailApi.deleteMessages(qz_id, ((Memail) mAdapter.getItem(position)).getId(), new MAsyncTask.TaskMessage(position, false), MemailBoxActivity.this);
    }

    private void cancelSelected() {
        // Only selected rows with an id and a reply count of exactly 0 can be cancelled; if none
        // qualify nothing is sent and the selection is cleared. Example: three selected rows with
        // reply counts "0", "2" and empty yield one id.
        List<Integer> ids = mAdapter.getCancelableIds();
        if (ids != null && ids.size() > 0) {
            MemailApi.cancelMessages(qz_id, mAdapter.getCancelableIds(), MemailBoxActivity.this);
        } else {
            setOpeEnabled(false);
        }
    }

    private void cancelItem(int position) {
        Memail item = (Memail) mAdapter.getItem(position);
        // A single row is cancelled only when reply_num parses to 0; otherwise the confirm does
        // nothing and shows no message.
        if (item != null && !TextUtils.isEmpty(item.getReply_num()) && Integer.parseInt(item.getReply_num()) == 0) {
            MemailApi.cancelMessages(qz_id, item.getId(), new MAsyncTask.TaskMessage(position, false), MemailBoxActivity.this);
        }
    }

    private void recoverSelected() {
        // On success the selected rows are removed locally, a toast is shown and the selection is
        // cleared; a full reload follows only if the list is left empty.
        MemailApi.cancelMessages(qz_id, mAdapter.getSelectedIdList(), new ResultCallback2() {
            @Override
            public void onResponse(Jmodel jModel) {
                setOpeEnabled(false);
                HttpResultUtil.showErrorByTipLevel(context, jModel);
            }

            @Override
            public void onSuccess(Object dto) {
                List<Integer> ids = mAdapter.getSelectedIdList();
                mAdapter.removeByIds(ids);
                if (mAdapter.getCount() == 0) {
                    requestMemails(getRefreshPage(), 2);
                }
                ToastUtil.showToast(context, "恢复成功");
                setOpeEnabled(false);
            }
        });
    }

    private void recoverItem(final int position) {
        // Swipe recover for one row of the deleted box; no dialog is shown, and success drops the
        // row at the same position.
        MemailApi.recoverMessages(qz_id, ((Memail) mAdapter.getItem(position)).getId(), new ResultCallback2() {
            @Override
            public void onResponse(Jmodel jModel) {
                setOpeEnabled(false);
                HttpResultUtil.showErrorByTipLevel(context, jModel);
            }

            @Override
            public void onSuccess(Object dto) {
                mAdapter.deleteItem(position);
                if (mAdapter.getCount() == 0) {
                    requestMemails(getRefreshPage(), 2);
                }
                ToastUtil.showToast(context, "恢复成功");
            }
        });
    }

    // 下拉刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down always reloads the whole list from the top.
        requestMemails(getRefreshPage(), 2);
    }

    private int getRefreshPage() {
        // Always returns Integer.MAX_VALUE, the value requestMemails treats as a full reload.
        int start = Integer.MAX_VALUE;
        return start;
    }

    // 上拉加载
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // With no rows there is no cursor, so the pull-up only stops its indicator.
        if (mAdapter.getCount() == 0) {
            refreshView.onRefreshComplete();
        } else {
            // The last row's updatetime string is the paging cursor and must parse as an int.
            requestMemails(Integer.parseInt(((Memail) mAdapter.getItem(mAdapter.getCount() - 1)).getUpdatetime()), 2);
        }
    }

    // 阅读微邮
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In edit mode a tap toggles that row's selection: the bar is disabled when the count
        // drops to 0 and enabled on any new selection. In both modes id is used as the row index.
        if (mAdapter.mEditMode) {
            if (mAdapter.getSelectedMap().get((int) id) != null && mAdapter.getSelectedMap().get((int) id)) {
                mAdapter.getSelectedMap().put((int) id, false);
                if (mAdapter.getSelectedCount() == 0) {
                    setOpeEnabled(false);
                }
            } else {
                mAdapter.getSelectedMap().put((int) id, true);
                setOpeEnabled(true);
            }
            mAdapter.notifyDataSetChanged();
        } else {
            Memail memail = (Memail) mAdapter.getItem((int) id);
            if (memail != null) {
                // A row without an id cannot be opened; the toast wording depends on whether this
                // is the draft box.
                if (TextUtils.isEmpty(memail.getId())) {
                    ToastUtil.showToast(this, mMailboxType != 3 ? "该微邮尚未发送成功" : "该草稿尚未保存成功");
                } else {
                    if (mMailboxType != 3) {
                        int requestCode;
                        try {
                            String messageId = memail.getId();
                            // Unread rows (has_read "0") open with request code 17 so the return
                            // can mark or remove them; read rows use 16.
                            if ("0".equals(memail.getHas_read())) {
                                requestCode = 17;
                            } else {
                                requestCode = 16;
                            }
                            ViewMemailActivity.start(
                                    this,
                                    messageId,
                                    mMailboxType,
                                    mFolderId,
                                    mFolderName,
                                    (int) id, requestCode);
                            overridePendingTransition(R.anim.app_memail_activity_left_in, R.anim.app_memail_activity_left_out);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Drafts open in the compose screen with request code 8 instead of the
                        // reader.
                        Intent addMCyleIntent = new Intent(context, AddMemailActivity.class);
                        addMCyleIntent.putExtra("mid", ((Memail) mAdapter.getItem((int) id)).getId());
                        addMCyleIntent.putExtra("model", 22);
                        MemailBoxActivity.this.startActivityForResult(addMCyleIntent, 8);
                    }
                }
            }
        }
    }

    /**
     * Disabling also replaces the selection map with an empty one, clearing every selection, while
     * enabling keeps it. Either way the four edit-bar buttons get the matching color and
     * clickability.
     */
    private void setOpeEnabled(boolean enabled) {
        if (!enabled) {
            mAdapter.setSelectedMap(new HashMap<Integer, Boolean>());
        }
        int color = ContextCompat.getColor(this, enabled ? R.color.app_memail_bg : R.color.gray_light_2);
        mDeleteOrRecoverTv.setTextColor(color);
        mDeleteOrRecoverTv.setClickable(enabled);
        mDeleteAlwaysTv.setTextColor(color);
        mDeleteAlwaysTv.setClickable(enabled);
        mSignAsTv.setTextColor(color);
        mSignAsTv.setClickable(enabled);
        mMoveToTv.setTextColor(color);
        mMoveToTv.setClickable(enabled);
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface command) {

    }

    /**
     * Parses the raw reply per command; any exception from parsing or casting is logged and
     * dropped, so a bad reply leaves the list as it was.
     */
    @Override
    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface command, String result) {
        try {

            switch (command) {
                // A successful cancel reloads the list, toasts and clears the selection; the error
                // tip helper runs for success and failure alike.
                case INVOKE_MESSAGE_CANCLE:
                    Jmodel jmodel = GsonUtils.getJmodel(result, null);
                    if ("0".equals(jmodel.getError_code())) {
                        requestMemails(getRefreshPage(), 2);
                        ToastUtil.showToast(context, "撤销成功");
                        setOpeEnabled(false);
                    }
                    HttpResultUtil.showErrorByTipLevel(this, jmodel);
                    break;
                case INVOKE_MESSAGE_CHECK_UNREAD:
                    // The data is a list of id strings, and matching rows are flipped to read
                    // locally without a reload.
                    Jmodel unReadModel = GsonUtils.getJmodel(result, new TypeToken<List<String>>() {
                    }.getType());
                    if ("0".equals(unReadModel.getError_code())) {
                        List<String> unReadIds = (List<String>) unReadModel.getData();
                        if (unReadIds != null && unReadIds.size() != 0) {
                            mAdapter.markRead(unReadIds);
                        }
                    } else {
                        HttpResultUtil.showErrorByTipLevel(this, unReadModel);
                    }
                    break;
                // The success text depends on the box: leaving the recipient list in the inbox,
                // deleting elsewhere.
                case INVOKE_MESSAGE_DELETEMESSAGE:
                    String tip;
                    if (mMailboxType == 0) {
                        tip = "退出收件人成功";
                    } else {
                        tip = "删除成功";
                    }
                    // A TaskMessage with obj allows a local removal; without one the reply is
                    // parsed and the list reloaded.
                    if (taskMessage != null && taskMessage.obj != null) {
                        handleTaskResult(taskMessage, tip);
                    } else {
                        handleJsonResult(result, tip);
                    }
                    break;
                case INVOKE_MESSAGE_READMESSAGE:
                    // RESULT_OK tells the caller that read state changed.
                    setResult(RESULT_OK);
                    handleJsonResult(result, "标记成功");
                    break;
                case INVOKE_MESSAGE_RECOVERMESSAGE:
                    if (taskMessage != null && taskMessage.obj != null) {
                        handleTaskResult(taskMessage, "恢复成功");
                    } else {
                        handleJsonResult(result, "恢复成功");
                    }
                    break;

            }

        } catch (Exception e) {
            MLog.e(TAG, e.toString());
        }
    }

    /**
     * Handles the mail detail reply: taskMessage.what is the row index, and obj is a Boolean
     * saying whether that row should be marked read on success.
     */
    @Override
    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface command, Object resultObj) {
        if (resultObj != null) {
            switch (command) {
                case INVOKE_MESSAGE_MESSAGEINFO:
                    String result = (String) resultObj;
                    if (!TextUtils.isEmpty(result)) {
                        Jmodel responseObj = GsonUtils.getJmodel(result,
                                new TypeToken<Memail>() {
                                }.getType());
                        if (responseObj != null) {
                            if ("0".equals(responseObj.getError_code())) {
                                // The row is read again at taskMessage.what, so the detail opens
                                // only if that index still holds an item.
                                if (mAdapter.getItem(taskMessage.what) != null) {
                                    Memail newMemail = (Memail) responseObj.getData();
                                    Intent intent = new Intent(context, ViewMemailActivity.class);
                                    String memailJson = GsonUtils.toJson(newMemail);
                                    // The fetched mail is cached as JSON under the row's id before
                                    // the detail screen opens with request code 16.
                                    saveMailCache(((Memail) mAdapter.getItem(taskMessage.what)).getId(), memailJson);
                                    intent.putExtra("mid", ((Memail) mAdapter.getItem(taskMessage.what)).getId());
                                    intent.putExtra("mtype", mMailboxType);
                                    intent.putExtra("FOLDER_ID", mFolderId);
                                    intent.putExtra("extra_message_index", taskMessage.what);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivityForResult(intent, 16);
                                    overridePendingTransition(R.anim.app_memail_activity_left_in, R.anim.app_memail_activity_left_out);
                                    // When obj is true, this screen's result becomes RESULT_OK and
                                    // the row is dropped in the unread box (1) or marked read in
                                    // place elsewhere.
                                    if ((Boolean) taskMessage.obj) {
                                        setResult(RESULT_OK);
                                        if (mMailboxType == 1) {
                                            mAdapter.deleteItem(taskMessage.what);
                                        } else {
                                            mAdapter.markReadAt(taskMessage.what);
                                        }
                                    }
                                }
                            } else {
                                Jmodel tempObj = responseObj;
                                // For error code "24408" the reply is parsed again with String
                                // data and the list is reloaded; every error code shows the
                                // reply's description.
                                if ("24408".equals(responseObj.getError_code())) {
                                    tempObj = GsonUtils.getJmodel(result, String.class);
                                    requestMemails(getRefreshPage(), 2);
                                }
                                ToastUtil.showToast(context, tempObj.getError_description());
                            }
                        }
                    }
                    break;

                default:
                    break;

            }
        }
    }

    /**
     * Stores the mail JSON in MemberCache keyed by the mail id.
     */
    private void saveMailCache(String memailId, String json) {
        MemberCache.getInstance().putValue(memailId, json);
    }

    private void handleTaskResult(MAsyncTask.TaskMessage taskMessage, String msg) {
        if (taskMessage != null && taskMessage.obj != null) {
            // Boolean false in obj marks a single row at taskMessage.what; any other obj is cast
            // to an id list and removed by id. Example: obj [11, 13] drops the rows with ids 11
            // and 13 wherever they sit.
            if (taskMessage.obj instanceof Boolean && !(Boolean) taskMessage.obj) {//单封微邮
                mAdapter.deleteItem(taskMessage.what);
            } else {//多封微邮
                ArrayList<Integer> messageIds = (ArrayList<Integer>) taskMessage.obj;
                mAdapter.removeByIds(messageIds);
            }
            // A full reload happens only when the list ends up empty; then a toast and a cleared
            // selection follow.
            if (mAdapter.getCount() == 0) {
                requestMemails(getRefreshPage(), 2);
            }
            ToastUtil.showToast(context, msg);
            setOpeEnabled(false);
        }
    }

    private void handleJsonResult(String result, String msg) {
        // The title and edit bar are refreshed first, then the reply is parsed with list-of-string
        // data.
        updateTitleAndSwipe();
        Jmodel jmodel = GsonUtils.getJmodel(result,
                new TypeToken<List<String>>() {
                }.getType());
        // A reply without error_code only gets a toast. Any reply with one clears the selection
        // and reloads the list whether it succeeded or not, showing msg on "0" and the server
        // description otherwise.
        if (jmodel.getError_code() == null) {
            ToastUtil.showToast(this, "接口未完成");
        } else {
            setOpeEnabled(false);
            if (jmodel.getError_code().equals("0")) {
                requestMemails(getRefreshPage(), 2);
                ToastUtil.showToast(context, msg);
            } else {
                if ("24408".equals(jmodel.getError_code())) {
                    List<String> errorIds = (List<String>) jmodel.getData();
                    String errors = "";
                    for (String id : errorIds) {
                        errors += ("" + id + ",");
                    }
                }
                requestMemails(getRefreshPage(), 2);
                ToastUtil.showToast(context, jmodel.getError_description());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver exists only if box 0 or 1 was loaded; unregistering from the bus is wrapped
        // so a throw there cannot escape onDestroy.
        super.onDestroy();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        try {
            EventBus.getDefault().unregister(this);
        } catch (Throwable e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the reload, so one set flag yields exactly one refresh.
        if (mNeedRefresh) {
            mNeedRefresh = false;
            requestMemails(getRefreshPage(), 2);
        }

    }


    public void onEventMainThread(PostedFeedOrMemailEvent event) {
        // Only modes 11 and 12 are handled. A finished post reloads at once when visible and
        // otherwise defers to onResume.
        if (event.getMode() == 11 || event.getMode() == 12) {
            if (isVisible()) {
                requestMemails(getRefreshPage(), 2);
            } else {
                mNeedRefresh = true;
            }
        }
    }

    public void onEventMainThread(FailedFeedOrMemailEvent event) {
        // Failure and in-progress events never reload directly; they only defer a refresh when the
        // screen is hidden.
        if (event.getMode() == 11 || event.getMode() == 12) {
            if (!isVisible()) {
                mNeedRefresh = true;
            }
        }
    }

    public void onEventMainThread(PostingFeedOrMemailEvent event) {
        if (event.getMode() == 11 || event.getMode() == 12) {
            if (!isVisible()) {
                mNeedRefresh = true;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CANCELED is ignored; 2, 3 and 4 are codes set by the
        // screens started from here. Any non-cancel result also sets RESULT_OK on this activity,
        // so its own caller sees a change.
        if (resultCode != RESULT_CANCELED) {
            if (resultCode == RESULT_OK) {
                if (mMailboxType == 0) {

                } else if (mMailboxType == 3) {
                }

                // The request codes are those passed to startActivityForResult in this class: 7
                // compose, 8 draft edit, 9 folder pick, 16 and 17 mail detail.
                switch (requestCode) {
                    case 7:
                        // The reload after composing runs 3000 ms later on a Handler bound to the
                        // main thread's looper.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestMemails(getRefreshPage(), 2);
                            }
                        }, 3 * 1000);
                        break;

                    case 8:
                        // After a draft edit only the empty view is checked again; no reload
                        // happens.
                        updateEmptyView();
                        break;
                    case 17:
                        // 未读微邮详情返回
                        if (data == null) {
                            return;
                        }
                        // memail_index defaults to 0. In the unread box the row is removed only
                        // when the index is in range; elsewhere markReadAt does its own range
                        // check.
                        int targetIndex = data.getIntExtra("memail_index", 0);
                        if (mMailboxType == 1) {
                            if (mAdapter.getCount() > targetIndex) {
                                mAdapter.deleteItem(targetIndex);
                                updateEmptyView();
                            }
                        } else {
                            mAdapter.markReadAt(targetIndex);
                        }
                        // 继续按详情页返回结果处理
                    case 16:
                        if (data == null) {
                            return;
                        }

                        // A missing or zero memail_id ends handling; a nonzero id shows the extras
                        // exist, so getExtras below is non-null.
                        int memailId = data.getIntExtra("memail_id", 0);
                        if (memailId == 0) {
                            return;
                        }


                        // The disturb flag changes only when the detail screen set
                        // had_change_disturb, so the default false of memail_disturb is never
                        // applied alone.
                        if (data.getExtras().containsKey("had_change_disturb")) {
                            boolean newDisturb = data.getBooleanExtra("memail_disturb", false);
                            mAdapter.updateDisturb(memailId, newDisturb);
                        }

                        // Deleting in the detail screen or moving the mail to a folder both drop
                        // the row here by id, without a reload.
                        if (data.getBooleanExtra("had_delete", false)) {
                            mAdapter.removeById(memailId);

                        }

                        if (data.getBooleanExtra("has_remove_to_dir", false)) {
                            mAdapter.removeById(memailId);
                        }

                        break;
                    case 9://收件箱,已读,未读,走了移动到,返回的时候，需要刷新列表

                        // A nonzero result_dir_id moves the current selection; no data at all
                        // reloads; data with folder id 0 does nothing.
                        if (data != null) {
                            int dirId = data.getIntExtra("result_dir_id", 0);
                            String dirName = data.getStringExtra("result_dir_name");

                            if (dirId != 0) {
                                moveToDir(dirId, dirName, mAdapter.getSelectedIds());
                            }
                        } else {
                            requestMemails(getRefreshPage(), 2);
                        }


                        break;

                }
            } else if (resultCode == 2) {
                // resultCode 2 reloads after 3000 ms, while 3 and 4 reload on the next main-thread
                // message.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestMemails(getRefreshPage(), 2);
                    }
                }, 3 * 1000);

            } else if (resultCode == 3) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        requestMemails(getRefreshPage(), 2);
                    }
                });
            } else if (resultCode == 4) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        requestMemails(getRefreshPage(), 2);

                    }
                });

            }
            // Every non-cancelled result, whatever its code, sets RESULT_OK on this screen.
            setResult(RESULT_OK);
        }
    }

    private void updateEmptyView() {
        // A null row list counts as non-empty here and keeps the list visible.
        if ((mAdapter.getData() != null) && (mAdapter.getData().size() <= 0)) {
            mEmptyView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }


    private void moveToDir(final int dirId, final String dirName, final String messageIds) {
        // messageIds is the comma-joined string from getSelectedIds, not the Integer list the
        // other batch calls take.
        MemailApi.moveToDir(qz_id, messageIds, dirId, dirName, new ResultCallback2<Memail>() {
            @Override
            public void onResponse(Jmodel jModel) {
                setOpeEnabled(false);
                HttpResultUtil.showErrorByTipLevel(MemailBoxActivity.this, jModel);
            }

            @Override
            public void onSuccess(Memail memail) {
                // Success reloads the whole list and then shows a custom centered toast; an empty
                // dirName selects the moved-back text instead of the folder name.
                requestMemails(getRefreshPage(), 2);
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.toast_move_dir, null);
                TextView text = (TextView) layout.findViewById(R.id.tv_toast_text);
                View rootLayout = layout.findViewById(R.id.ll_toast_layout_root);
                // setAlpha takes 0 to 255, so 230 leaves the toast background slightly
                // see-through.
                rootLayout.getBackground().setAlpha(230);
                text.setText(TextUtils.isEmpty(dirName) ? getString(R.string.app_memail_move_back_success) : String.format(getString(R.string.app_memail_moveto_dir), dirName));
                Toast toast = new Toast(getApplicationContext());
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();

            }
        });

    }

    /**
     * Reloads the list when an added message's group_chat_id ends with "vmail"; other broadcasts
     * and a missing chat id are ignored.
     */
    private class NewMailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (YYIMDBNotifier.MESSAGE_ADD.equals(intent.getAction())) {
                String chatId = intent.getStringExtra("group_chat_id");
                if (chatId != null && chatId.endsWith("vmail")) {
                    requestMemails(getRefreshPage(), 2);
                }
            }
        }

    }

    /**
     * 微邮列表选项适配器
     */
    class MemailListAdapter extends CommonAdapter implements View.OnClickListener {
        /**
         * Public and read directly by onItemClick; setEditMode is the path that also redraws the
         * rows.
         */
        public boolean mEditMode = false;

        /**
         * Keys are row indexes, not mail ids, so a change that shifts rows makes old keys point at
         * other mails; the activity resets the map through setOpeEnabled(false).
         */
        private HashMap<Integer, Boolean> mSelectedMap = new HashMap<>();

        public MemailListAdapter(Context context) {
            super(context, R.layout.app_memail_box_items);
        }

        /**
         * Binds one row: the selection marker in edit mode, avatar and name, time, attachment and
         * unread markers, title, disturb icon, content and the swipe buttons for the current box.
         */
        public void bindItem(ViewHolder holder, Memail item, int position) {
            if (mEditMode) {
                holder.getView(R.id.memail_select_btn).setVisibility(View.VISIBLE);
                if (getSelectedMap() != null && getSelectedMap().get(position) != null && getSelectedMap().get(position)) {
                    holder.setImageResource(R.id.memail_select_btn, R.drawable.contacts_item_select);
                } else {
                    holder.setImageResource(R.id.memail_select_btn, R.drawable.app_memail_list_item_normal);
                }

            } else {
                holder.getView(R.id.memail_select_btn).setVisibility(View.GONE);
            }
            ImageView avatar = (ImageView) holder.getView(R.id.avatar);
            // Boxes 2, 3 and 4, and folder rows sent by the current user, show receivers; all
            // other rows show the sender. For folder rows send_member must parse as an int.
            if (mMailboxType == 2 || mMailboxType == 3 || mMailboxType == 4 || (mMailboxType == 5 && Integer.valueOf(item.getSend_member()).intValue() == UserInfoManager.getInstance().getMuserId())) {
                if (item.getAvatars_receiver() != null) {
                    MultiAvatarsGroup<Integer> muc = new MultiAvatarsGroup<Integer>(Integer.valueOf(item.getId()));
                    List<Member> users = new ArrayList<>();
                    String[] users_name = item.getNames_receiver().split(",");
                    String[] users_avatar = item.getAvatars_receiver().split(",");
                    Member creator;
                    // Names and avatars are paired by index only when both comma lists have the
                    // same length; otherwise the group avatar gets no users. Example: "A,B" with
                    // two avatar entries yields two members, while three avatar entries yield
                    // none.
                    if (users_name.length == users_avatar.length) {
                        for (int i = 0; i < users_name.length; i++) {
                            creator = new Member();
                            creator.setMember_id("");
                            creator.setName(users_name[i]);
                            creator.setAvatar(users_avatar[i]);
                            users.add(creator);
                        }
                    }
                    muc.setUsers(users);
                    LoadImageUtils.getInstance().loadMucAvatar(muc, avatar);
                } else {
                    LoadImageUtils.getInstance().loadAvatar(item.getName(), "drawable://" + R.drawable.avatar_default, avatar);
                }
                holder.setText(R.id.tv_memail_username, item.getNames_receiver());
            } else {
                LoadImageUtils.getInstance().loadAvatar(item.getName(), item.getAvatar(), avatar);
                holder.setText(R.id.tv_memail_username, item.getName());
            }
            if (item.getUpdatetime() != null) {
                // updatetime holds seconds, and multiplying by 1000 gives the milliseconds
                // RelativeDateFormat takes.
                holder.setText(R.id.memail_create_time, RelativeDateFormat.format(Long.parseLong(item.getUpdatetime()) * 1000));
            }

            if ("1".equals(item.getHas_file())) {
                holder.getView(R.id.memail_file).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.memail_file).setVisibility(View.INVISIBLE);
            }

            if ("0".equals(item.getHas_read())) {
                holder.getView(R.id.iv_memail_noread).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.iv_memail_noread).setVisibility(View.GONE);
            }
            holder.setText(R.id.memail_title, TextUtils.isEmpty(item.getTitle()) ? getString(R.string.app_memail_no_title) : item.getTitle());
            if (!item.canDisturb()) {
                holder.getView(R.id.memail_no_disturb_iv).setVisibility(View.VISIBLE);
                ((ImageView) holder.getView(R.id.memail_no_disturb_iv)).setColorFilter(ContextCompat.getColor(MemailBoxActivity.this.context, R.color.gray_dark));
            } else {
                holder.getView(R.id.memail_no_disturb_iv).setVisibility(View.INVISIBLE);
            }
            // Content is reduced from HTML by Util.htmlToText and then passed through
            // Html.fromHtml before display.
            holder.setText(R.id.memail_content, Html.fromHtml(Util.htmlToText(item.getContent())));
            TextView ope1Tv = (TextView) holder.getView(R.id.wipe_ope_1_tv);
            TextView ope2Tv = (TextView) holder.getView(R.id.wipe_ope_2_tv);

            // Inbox and outbox rows get two swipe buttons, matching the two-button width set in
            // updateTitleAndSwipe, while other boxes use only the first; each button's tag holds
            // the row position that onClick reads back.
            if (mMailboxType == 0) {
                ope1Tv.setBackgroundColor(ContextCompat.getColor(MemailBoxActivity.this, R.color.app_memail_ope_logout));
                ope1Tv.setText(R.string.app_memail_logout_receiver_swipe);
                ope1Tv.setTag(position);
                ope1Tv.setOnClickListener(this);

                ope2Tv.setBackgroundColor(ContextCompat.getColor(MemailBoxActivity.this, R.color.app_memail_ope_delete));
                ope2Tv.setText(R.string.delete);
                ope2Tv.setTag(position);
                ope2Tv.setOnClickListener(this);

            } else if (mMailboxType == 2) {
                ope1Tv.setBackgroundColor(ContextCompat.getColor(MemailBoxActivity.this, R.color.app_memail_ope_logout));
                ope1Tv.setText(R.string.app_memail_cancle);
                ope1Tv.setTag(position);
                ope1Tv.setOnClickListener(this);

                ope2Tv.setBackgroundColor(ContextCompat.getColor(MemailBoxActivity.this, R.color.app_memail_ope_delete));
                ope2Tv.setText(R.string.delete);
                ope2Tv.setTag(position);
                ope2Tv.setOnClickListener(this);
            } else if (mMailboxType == 4) {
                ope1Tv.setBackgroundColor(ContextCompat.getColor(MemailBoxActivity.this, R.color.app_memail_ope_delete));
                ope1Tv.setText(R.string.app_memail_recover);
                ope1Tv.setTag(position);
                ope1Tv.setOnClickListener(this);
            } else {
                ope1Tv.setBackgroundColor(ContextCompat.getColor(MemailBoxActivity.this, R.color.app_memail_ope_delete));
                ope1Tv.setText(R.string.delete);
                ope1Tv.setTag(position);
                ope1Tv.setOnClickListener(this);
            }
        }

        @Override
        public void convert(ViewHolder holder, Object item, int position) {
            bindItem(holder, (Memail) item, position);
        }


        public void setEditMode(boolean editMode) {
            mEditMode = editMode;
            notifyDataSetChanged();
        }

        public boolean isEditMode() {
            return mEditMode;
        }

        public HashMap<Integer, Boolean> getSelectedMap() {
            return mSelectedMap;
        }

        /**
         * Replacing the map triggers a redraw so the selection markers change at once.
         */
        public void setSelectedMap(HashMap<Integer, Boolean> selectedMap) {
            mSelectedMap = selectedMap;
            notifyDataSetChanged();
        }

        /**
         * Counts true values only; entries set to false stay in the map but are not counted.
         */
        public int getSelectedCount() {
            int count = 0;
            if (mSelectedMap != null && mSelectedMap.size() > 0) {
                Collection<Boolean> result = mSelectedMap.values();
                for (Boolean select : result) {
                    if (select != null && select) {
                        count++;
                    }
                }
            }
            return count;
        }

        /**
         * Joins the ids of selected rows that have one with commas and strips the final comma.
         * Example: rows "11", "12", "13" with indexes 0 and 2 selected give "11,13"; order follows
         * map iteration, and no selection gives an empty string.
         */
        public String getSelectedIds() {
            String result = "";
            if (mSelectedMap != null && mSelectedMap.size() > 0) {
                Iterator iterator = mSelectedMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, Boolean> temp = (Map.Entry<Integer, Boolean>) iterator.next();
                    Boolean value = temp.getValue();
                    int index = (int) temp.getKey();
                    if (value != null && value && !TextUtils.isEmpty(((Memail) mDatas.get(index)).getId())) {
                        result += (((Memail) mDatas.get(index)).getId() + ",");
                    }
                }
            }
            if (result.length() > 0) {
                result = result.substring(0, result.length() - 1);
            }
            return result;
        }

        /**
         * Same walk as getSelectedIds but returns Integers; it returns null when the map is empty,
         * and each selected id must parse as an int.
         */
        public List<Integer> getSelectedIdList() {
            List<Integer> result = null;
            if (mSelectedMap != null && mSelectedMap.size() > 0) {
                result = new ArrayList<>();
                Iterator iterator = mSelectedMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, Boolean> temp = (Map.Entry<Integer, Boolean>) iterator.next();
                    Boolean value = temp.getValue();
                    int index = (int) temp.getKey();
                    if (value != null && value && !TextUtils.isEmpty(((Memail) mDatas.get(index)).getId())) {
                        result.add(Integer.valueOf(((Memail) mDatas.get(index)).getId()));
                    }
                }
            }
            return result;
        }

        /**
         * Same walk as getSelectedIdList, keeping only rows whose reply_num is non-empty and
         * parses to 0.
         */
        public List<Integer> getCancelableIds() {
            List<Integer> result = null;
            if (mSelectedMap != null && mSelectedMap.size() > 0) {
                result = new ArrayList<>();
                Iterator iterator = mSelectedMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, Boolean> temp = (Map.Entry<Integer, Boolean>) iterator.next();
                    Boolean value = temp.getValue();
                    int index = (int) temp.getKey();
                    if (value != null && value) {
                        Memail memail = (Memail) mDatas.get(index);
                        if (!TextUtils.isEmpty(memail.getId())
                                && (!TextUtils.isEmpty(memail.getReply_num())
                                && Integer.parseInt(memail.getReply_num()) == 0)) {
                            result.add(Integer.valueOf(memail.getId()));
                        }
                    }
                }
            }
            return result;
        }

        /**
         * One entry per row in row order, with "" for a null row, so list positions match row
         * indexes.
         */
        public List<String> getAllIds() {
            List<String> result = new ArrayList<>();
            List<Memail> memails = getData();
            for (Memail memail : memails) {
                result.add(memail != null ? memail.getId() : "");
            }
            return result;
        }

        public void markReadAt(int index) {
            if (mDatas != null && index < mDatas.size()) {
                ((Memail) mDatas.get(index)).setHas_read(String.valueOf(1));
                notifyDataSetChanged();
            }
        }

        /**
         * Rows are matched by their id string against unReadIds; the redraw runs only when there
         * are rows.
         */
        public void markRead(List<String> unReadIds) {
            if (mDatas != null && mDatas.size() != 0) {
                for (Memail memail : (List<Memail>) mDatas) {
                    if (unReadIds.contains(memail.getId())) {
                        memail.setHas_read(String.valueOf(1));
                    }
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Only the first row with the matching id changes; each row id must parse as an int.
         */
        public void updateDisturb(int id, boolean disturbState) {
            if (mDatas != null && mDatas.size() != 0) {
                for (Memail temp : (List<Memail>) mDatas) {
                    if (Integer.valueOf(temp.getId()) == id) {
                        temp.setDisturbState(disturbState);
                        break;
                    }
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Removes every row with this id, through the iterator so the list is not changed behind
         * the loop.
         */
        public void removeById(int id) {
            if (mDatas != null && mDatas.size() != 0) {
                Iterator<Memail> memails = mDatas.iterator();
                while (memails.hasNext()) {
                    if (Integer.valueOf(memails.next().getId()) == id) {
                        memails.remove();
                    }
                }
                notifyDataSetChanged();
            }
        }


        /**
         * 删除微邮后刷新列表
         */
        public void removeByIds(List<Integer> messageIds) {
            // Each matched id is removed from messageIds as it is used, so the caller's list
            // shrinks and each id removes at most one row. Example: rows 11, 12, 13 with ids [13,
            // 11] remove two rows and leave messageIds empty.
            if (mDatas != null && mDatas.size() != 0 && messageIds != null && messageIds.size() != 0) {
                Iterator<Memail> iterator = mDatas.iterator();


                while (iterator.hasNext()) {
                    int id = Integer.valueOf(iterator.next().getId());
                    Iterator<Integer> temp = messageIds.iterator();
                    while (temp.hasNext()) {
                        int deleteId = temp.next();
                        if (id == deleteId) {
                            iterator.remove();
                            temp.remove();
                            break;
                        }
                    }
                }
                notifyDataSetChanged();
            }
        }

        // 滑动后显示的删除
        @Override
        public void onClick(View v) {
            // The tag is the bound row position. Swipe actions mirror the edit bar: inbox leave or
            // delete, outbox cancel or delete, deleted box recover without a dialog, draft box an
            // untitled confirm, any other box a permanent delete; the swipe panel of that row is
            // then hidden.
            if (!TextUtils.isEmpty(String.valueOf(v.getTag()))) {
                final int messagePos = Integer.valueOf(String.valueOf(v.getTag()));
                if (mMailboxType == 0) {
                    if (v.getId() == R.id.wipe_ope_1_tv) {
                        showConfirmDialog(false, messagePos, R.string.app_memail_logout_receiver_alert_title,
                                R.string.app_memail_cut_delete_tip, false);
                    } else {
                        showConfirmDialog(false, messagePos, R.string.app_memail_cancel_delete_title,
                                R.string.app_memail_delete_tip, true);
                    }
                } else if (mMailboxType == 2) {
                    if (v.getId() == R.id.wipe_ope_1_tv) {
                        showConfirmDialog(false, messagePos, R.string.app_memail_cancel_alert_title,
                                R.string.app_memail_cancle_tip, false);
                    } else {
                        showConfirmDialog(false, messagePos, R.string.app_memail_cancel_delete_title,
                                R.string.app_memail_delete_tip, true);
                    }

                } else if (mMailboxType == 4) {
                    recoverItem(messagePos);
                } else if (mMailboxType == 3) {
                    showConfirmDialog(false, messagePos, 0, R.string.app_memail_cancel_delete_title, false);
                } else {
                    showConfirmDialog(false, messagePos, R.string.app_memail_cancel_delete_title,
                            R.string.app_memail_delete_tip, true);
                }

                ((SwipeListView) mListView.getRefreshableView()).hiddenRight(messagePos);

            }
        }
    }

    /**
     * Bottom sheet with read, unread and cancel buttons; it only builds the view and hands all
     * three buttons to the listener it was given, which is the activity's mClickListener.
     */
    class MarkDialogAdapter extends DialogAdapter {

        private View.OnClickListener mClickListener;

        public MarkDialogAdapter(Context context, View.OnClickListener listener) {
            super(context);
            mClickListener = listener;
        }

        @Override
        public int getDialogTheme() {
            return R.style.action_sheet;
        }

        @Override
        public View getContentView() {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.app_memail_dialog_mark, null);
            Button markReadButton = (Button) view.findViewById(R.id.mark_as_read);
            Button markNoReadButton = (Button) view.findViewById(R.id.mark_as_noread);
            Button cancelButton = (Button) view.findViewById(R.id.cancel);
            markReadButton.setOnClickListener(mClickListener);
            markNoReadButton.setOnClickListener(mClickListener);
            cancelButton.setOnClickListener(mClickListener);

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
            return Gravity.BOTTOM;
        }
    }
}
