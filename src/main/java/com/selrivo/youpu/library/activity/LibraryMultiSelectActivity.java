/*
 * Lets the user browse the document library in four tabs (company, group, project, mine), each a
 * LibraryListFragment, and either pick files or pick a target folder. The launch extra plug_type
 * picks the mode: 1 returns the checked FileModels under SELECT_MODEL, and 2 sends a copy or move
 * request for the caller's "ids" to the current folder. Folder depth is kept in the inherited
 * nameList and thirdTypeList, which grow as folders open and shrink on back, tab change or finish.
 * init must run initNavBar, initView and initData in that order because the later steps use
 * mNavBar and may overwrite the title.
 */
package com.selrivo.youpu.library.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.selrivo.youpu.library.R;
import com.selrivo.youpu.library.fragment.LibraryListFragment;
import com.selrivo.youpu.library.listener.FileChooseListener;
import com.galnovex.chaoke.base.esn.contants.Consts;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.FileModel;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.LocalQzListView;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.QzListView;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.Quanzi;

import java.util.HashMap;

public class LibraryMultiSelectActivity extends LibraryBaseActivity implements TabHost.OnTabChangeListener, FileChooseListener {

    public static String SELECT_MODEL = "select_model";
    /**
     * Only FROM_IM is read, as the default for from_type.
     */
    private int FROM_IM = 0, FROM_MAIL = 1, FROM_JS = 2;
    /**
     * Tab tags are the decimal strings of these values, so onTabChanged can parse the selected tab
     * back into a first type.
     */
    public static int DOC_TYPE_COMPANY = 1, DOC_TYPE_GROUP = 2, DOC_TYPE_MINE = 3, DOC_TYPE_PROJECT = 4;
    private FragmentTabHost mTabHost;
    private TextView saveTv, createDirTv;
    private Context mContext;
    private int qzId;
    private String title;
    private PopupWindow mSwithQzPopupWindow;
    private Bundle extras;
    private int from_type;
    private int operate_type;
    /**
     * Number of path entries that clearData keeps; with the default 0 it empties the path.
     */
    private int size;
    private String fromId;

    {
        // Runs before init, so the first path entry and the fragment bundles start from the
        // current circle's id and name.
        qzId = UserInfoManager.getInstance().getQzId();
        title = UserInfoManager.getInstance().getQzName();
    }

    /**
     * plug_type 1 opens the file-picking mode.
     */
    public static void chooseLibraryFile(Activity activity, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("plug_type", 1);
        startMultiSelectInstance(activity, bundle, requestCode);
    }

    /**
     * plug_type 2 opens the target-folder mode used for copy and move.
     */
    public static void storeToLibrary(Activity activity, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("plug_type", 2);
        startMultiSelectInstance(activity, bundle, requestCode);
    }

    /**
     * Always attaches a Bundle, so initData can call extras.getInt without a null check; an Intent
     * built another way and carrying no extras would make that call throw.
     */
    public static void startMultiSelectInstance(Activity activity, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, LibraryMultiSelectActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_library_multi_select);
        initNavBar();
        initView();
        initData();
    }

    /**
     * Needs mNavBar to be ready, since getCompanyBundle and the listener setup both use it.
     */
    private void initView() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        saveTv = (TextView) findViewById(R.id.btn_save);
        createDirTv = (TextView) findViewById(R.id.btn_create_dir);
        LayoutInflater inflater = LayoutInflater.from(this);
        View companyV = inflater.inflate(R.layout.doc_company_tab, null);
        View groupV = inflater.inflate(R.layout.doc_group_tab, null);
        View projectV = inflater.inflate(R.layout.doc_project_tab, null);
        View mineV = inflater.inflate(R.layout.doc_mine_tab, null);
        // Tabs are added in the order company, group, project, mine, so their tags are "1", "2",
        // "4", "3"; each gets a bundle with its first type and zero second and third types.
        TabHost.TabSpec companySpec = mTabHost.newTabSpec(String.valueOf(DOC_TYPE_COMPANY)).setIndicator(companyV).setContent(new Intent(this, LibraryListFragment.class));
        mTabHost.addTab(companySpec, LibraryListFragment.class, getCompanyBundle(DOC_TYPE_COMPANY));
        TabHost.TabSpec groupSpec = mTabHost.newTabSpec(String.valueOf(DOC_TYPE_GROUP)).setIndicator(groupV).setContent(new Intent(this, LibraryListFragment.class));
        mTabHost.addTab(groupSpec, LibraryListFragment.class, getCompanyBundle(DOC_TYPE_GROUP));
        TabHost.TabSpec projectSpec = mTabHost.newTabSpec(String.valueOf(DOC_TYPE_PROJECT)).setIndicator(projectV).setContent(new Intent(this, LibraryListFragment.class));
        mTabHost.addTab(projectSpec, LibraryListFragment.class, getCompanyBundle(DOC_TYPE_PROJECT));
        TabHost.TabSpec mineSpec = mTabHost.newTabSpec(String.valueOf(DOC_TYPE_MINE)).setIndicator(mineV).setContent(new Intent(this, LibraryListFragment.class));
        mTabHost.addTab(mineSpec, LibraryListFragment.class, getCompanyBundle(DOC_TYPE_MINE));
        // The change listener is only set afterwards, so this first selection does not run
        // clearData or updateTitle.
        mTabHost.setCurrentTabByTag(String.valueOf(DOC_TYPE_COMPANY));
        // Seeds the path with the root entry (circle name, third type 0); onBackPressed treats a
        // one-entry path as being at the root.
        nameList.add(title);
        thirdTypeList.add(0);

        mTabHost.setOnTabChangedListener(this);

        mNavBar.setLeftMode(NavBar.LeftMode.DISABLED);
        mNavBar.setOnClickListener(mAntiFastClickListener);
        saveTv.setOnClickListener(mAntiFastClickListener);
        createDirTv.setOnClickListener(mAntiFastClickListener);
    }

    private void initData() {
        mContext = this;
        extras = getIntent().getExtras();
        // A missing plug_type falls back to 2, the target-folder mode.
        mShowType = extras.getInt("plug_type", 2);
        from_type = extras.getInt("from_type", FROM_IM);
        operate_type = extras.getInt("copy_move", 0);// 0：copy 1：move
        mFirstType = Consts.LibraryContent.DOC_TYPE_COMPANY;
        size = extras.getInt("size", 0);
        fromId = extras.getString("from_id");
        // In mode 2 only the nav title changes to the "choose target dir" text, while the root
        // path entry added in initView keeps the circle name.
        if (mShowType == 2) {
            title = getString(R.string.library_choose_target_dir);
        } else {
            // In mode 1 the title shows the dropdown used to switch circles, folder creation is
            // hidden, and save stays disabled until something is checked.
            mNavBar.showTitleIndicator();
            mNavBar.getLeftBt().setVisibility(View.VISIBLE);
            createDirTv.setVisibility(View.GONE);
            saveTv.setText(R.string.ok);
            saveTv.setClickable(false);
            saveTv.setAlpha(0.5f);
        }

        mNavBar.setTitle(title);
    }

    /**
     * TabHost的监听事件，即Tab卡发生了变化
     *
     * @param tabId
     */
    @Override
    public void onTabChanged(String tabId) {
        // Only target-folder mode changes the buttons: the roots of the group ("2") and project
        // ("4") tabs cannot be saved into or get new folders, while company and mine can.
        if (mShowType == 2) {
            // 团队和项目的默认文件夹不能创建文件夹，不能保存 （文档 签收 报告 存到这里）
            if ("2".equals(tabId) || "4".equals(tabId)) {
                saveTv.setAlpha(0.5f);
                saveTv.setClickable(false);
                createDirTv.setAlpha(0.5f);
                createDirTv.setClickable(false);
            } else {
                saveTv.setAlpha(1f);
                saveTv.setClickable(true);
                createDirTv.setAlpha(1f);
                createDirTv.setClickable(true);
            }
        }
        // Switching tabs drops the old tab's folder path before the title is rebuilt for the new
        // first type at depth zero.
        clearData();
        updateTitle(Integer.parseInt(tabId), 0, 0, title);
    }

    @Override
    public void clearData() {
        // Pops one back-stack entry for each path entry beyond size. For example, with size 0 and
        // three names in the path, it pops three times and then empties both lists.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            for (int i = size; i < nameList.size(); i++) {
                getSupportFragmentManager().popBackStack();
            }
        }

        // remove from the end so that shrinking the lists does not skip entries
        for (int i = nameList.size() - 1; i >= size; i--) {
            nameList.remove(i);
            thirdTypeList.remove(i);
        }
    }

    /**
     * Besides building the fragment arguments, it also sets the nav title, so mNavBar must already
     * exist.
     */
    private Bundle getCompanyBundle(int type) {
        mNavBar.setTitle(title);
        Bundle companyBundle = new Bundle();
        companyBundle.putInt("first_type", type);
        companyBundle.putInt("second_type", 0);
        companyBundle.putInt("third_type", 0);
        return companyBundle;
    }

    /**
     * 对选中的文件选项进行数据筛选处理
     *
     * @param fileModel
     */
    @Override
    public void selectChange(FileModel fileModel, int position) {
        // A checked model is unchecked and the first selected entry with the same fid is removed;
        // an unchecked one is checked and appended, so the check flag keeps a file from being
        // added twice.
        if (fileModel.isChecked()) {
            fileModel.setIsChecked(fileModel.isChecked() ? false : true);
            for (int i = 0; i < mSelectModels.size(); i++) {
                FileModel file = mSelectModels.get(i);
                if (fileModel.getFid().equals(file.getFid())) {
                    mSelectModels.remove(i);
                    break;
                }
            }
        } else {
            fileModel.setIsChecked(fileModel.isChecked() ? false : true);
            mSelectModels.add(fileModel);
        }

        updateNum();
    }

    /**
     * With 3 files selected the save text becomes sure_with_num formatted with 3 and the button is
     * enabled; with none it goes back to a dimmed, unclickable "OK".
     */
    private void updateNum() {
        if (mSelectModels.size() > 0) {
            saveTv.setText(String.format(getString(R.string.sure_with_num), mSelectModels.size()));
            saveTv.setAlpha(1f);
            saveTv.setClickable(true);
        } else {
            saveTv.setText(R.string.ok);
            saveTv.setAlpha(0.5f);
            saveTv.setClickable(false);
        }
    }

    /**
     * from_id is returned even on cancel, so the caller gets back the id it passed in.
     */
    private void cancel() {

        Intent intent = new Intent();
        intent.putExtra("from_id", fromId);
        setResult(RESULT_CANCELED, intent);
        clearData();
        finish();
    }

    /**
     * 跳转到下级文件
     *
     * @param first_type
     * @param second_type
     * @param third_type
     * @param title
     */
    @Override
    public void showLibraryListFragment(int first_type, int second_type, int third_type, String title, boolean isAdd) {
        // Inside a subfolder, saving is always enabled in mode 2, but folder creation stays off
        // under the group and project tabs; mFirstType is read before super updates any state.
        if (mShowType == 2) {
            saveTv.setAlpha(1f);
            saveTv.setClickable(true);
            if (mFirstType != DOC_TYPE_GROUP && mFirstType != DOC_TYPE_PROJECT) {
                createDirTv.setAlpha(1f);
                createDirTv.setClickable(true);
            }
        }
        super.showLibraryListFragment(first_type, second_type, third_type, title, isAdd);
    }

    @Override
    public void updateTitle() {
        super.updateTitle();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the create-folder launch below; on success the visible list
        // reloads so the new folder appears.
        if (resultCode != RESULT_OK || libraryListFragment == null) {
            return;
        }
        switch (requestCode) {
            case 1:
                libraryListFragment.updateLibraryList();
                break;
        }
    }

    /**
     * 按钮的监听
     */
    AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {

        @Override
        protected void onValidClick(View v) {
            int id = v.getId();
            if (id == R.id.nav_left_bt) {
                onBackPressed();
            } else if (id == R.id.nav_right_tv) {
                cancel();
            } else if (id == R.id.nav_tv) {
                showSwitchQzPopup(mNavBar);
            } else if (id == R.id.btn_save) {
                if (mShowType == 2) {
                    // The target is encoded as "first,second,third", e.g. company tab, second type
                    // 0, folder 5 gives "1,0,5", and is compared with the caller's from_id in the
                    // same format.
                    String toId = mFirstType + "," + mSecondType + "," + mThirdType;
                    // A move into the folder the items already sit in is refused with a toast and
                    // cancel, while a copy into the same folder is still sent.
                    if (toId.equals(fromId) && operate_type == 1) {
                        ToastUtil.showShortToast(LibraryMultiSelectActivity.this, "所选文件/文件夹已在目标文件夹中");
                        cancel();
                    } else {
                        HashMap<String, String> params = new HashMap<>();
                        if (extras != null) {
                            params.put("from_id", fromId);
                            params.put("operate_type", String.valueOf(operate_type));// 0 复制 1 移动
                            params.put("ids", extras.getString("ids"));
                        }
                        params.put("to_id", toId);
                        params.put("data_type", String.valueOf(mFirstType));
                        // The activity is passed as the task callback, so onPreExecute and
                        // onPostExecute below handle the progress dialog and the result.
                        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.DOC, ESNConstants.RequestInterface.INVOKE_DOC_COPY_OR_MOVE, params, LibraryMultiSelectActivity.this);
                    }
                } else {
                    // File-picking mode returns the selection list as it stands; save is only
                    // clickable while it is non-empty.
                    Intent selectIntent = new Intent();
                    selectIntent.putExtra(SELECT_MODEL, mSelectModels);
                    setResult(RESULT_OK, selectIntent);

                    finish();
                }
            } else if (id == R.id.btn_create_dir) {
                // The types are sent as strings here, unlike the int values in the tab bundles;
                // request code 1 is matched in onActivityResult.
                Bundle bundle = new Bundle();
                bundle.putString("first_type", String.valueOf(mFirstType));
                bundle.putString("second_type", String.valueOf(mSecondType));
                bundle.putString("third_type", String.valueOf(mThirdType));
                CreateDirActivity.startCreateDirInstance(LibraryMultiSelectActivity.this, bundle, 1);
            }
        }
    };

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {
        super.onPreExecute(taskMessage, requestInterface);
        switch (requestInterface) {
            case INVOKE_DOC_COPY_OR_MOVE:
                // operate_type 0 shows the copy message and any other value shows the move
                // message, matching the 0 copy / 1 move values from the extras.
                showProgressDialog(operate_type == 0 ? "複製中..." : "移動中...");
                break;
        }
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, String content) {
        super.onPostExecute(taskMessage, requestInterface, content);
        switch (requestInterface) {
            case INVOKE_DOC_COPY_OR_MOVE:
                // The reply is parsed before the dialog is dismissed; UI updates and finishing are
                // then posted with runOnUiThread.
                final Jmodel jmodel = GsonUtils.getJmodel(content, Object.class);
                dismissProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.putExtra("from_id", fromId);
                        if (jmodel != null) {
                            // Error code "0" means success and returns RESULT_OK; other codes
                            // return RESULT_CANCELED after showing the server's description, and
                            // an unparsable reply cancels with no toast.
                            if ("0".equals(jmodel.getError_code())) {
                                ToastUtil.showShortToast(LibraryMultiSelectActivity.this, jmodel.getError_description());
                                setResult(RESULT_OK, intent);
                            } else {
                                ToastUtil.showShortToast(LibraryMultiSelectActivity.this, jmodel.getError_description());
                                setResult(RESULT_CANCELED, intent);
                            }
                        } else {
                            setResult(RESULT_CANCELED, intent);
                        }
                        // The path is trimmed before finishing, and every outcome carries from_id
                        // back to the caller.
                        clearData();
                        finish();
                    }
                });
                break;
        }
    }

    /**
     * 切换圈子后，清空已选文件
     */
    private void clearSelectFile() {
        // Files checked in the previous circle no longer belong to the shown list, so the
        // selection and the save button are reset as for an empty selection.
        mSelectModels.clear();
        saveTv.setText(R.string.ok);
        saveTv.setAlpha(0.5f);
        saveTv.setClickable(false);
    }

    @Override
    public String getQzId() {
        // Reflects the circle chosen in the popup, not only the one read at startup.
        return String.valueOf(qzId);
    }

    /**
     * 显示切换圈子pullPopWindow
     */
    public void showSwitchQzPopup(View anchor) {
        // The popup and its list are built once on first use, then reused; each later call toggles
        // it open or closed.
        if (mSwithQzPopupWindow == null) {
            LocalQzListView listView = new LocalQzListView(this, this);
            listView.setOnItemClickListener(new QzListView.OnQzItemClickListener() {
                @Override
                public void onItemClick(Quanzi qz) {
                    mSwithQzPopupWindow.dismiss();
                    // Choosing nothing or the current circle only closes the popup; otherwise the
                    // id, title and list are updated and the selection cleared.
                    if (qz == null || qzId == qz.getQzId()) {
                        return;
                    }
                    qzId = qz.getQzId();
                    LibraryMultiSelectActivity.this.title = qz.getShortName();
                    mNavBar.setTitle(qz.getShortName());
                    // 更新文件列表
                    libraryListFragment.updateLibraryList();
                    clearSelectFile();
                }
            });
            // The non-null background is needed for the
            // popup to close on outside touches on older Android versions.
            mSwithQzPopupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // The arrow icon flips to "up" while the popup is open and back to "down" on any
            // dismissal, including outside touches.
            mSwithQzPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mSwithQzPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (mNavBar != null) {
                        mNavBar.setTitleImage(R.drawable.icon_dropdown);
                    }
                }
            });
        }
        if (mSwithQzPopupWindow.isShowing()) {
            mSwithQzPopupWindow.dismiss();
        } else {
            if (mNavBar != null) {
                mNavBar.setTitleImage(R.drawable.icon_dropup);
            }
            // On API 24 the popup is placed with showAtLocation at the anchor's bottom edge in
            // window coordinates instead of showAsDropDown.
            if (Build.VERSION.SDK_INT == 24) {
                int[] location = new int[2];
                anchor.getLocationInWindow(location);
                mSwithQzPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, location[1] + anchor.getHeight() + 0);
            } else {
                mSwithQzPopupWindow.showAsDropDown(anchor, 0, 0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open circle popup takes the back press first and only closes.
        if (mSwithQzPopupWindow != null && mSwithQzPopupWindow.isShowing()) {
            mSwithQzPopupWindow.dismiss();
        } else {
            // Back does nothing unless the tab content is a LibraryListFragment.
            if (getSupportFragmentManager().findFragmentById(android.R.id.tabcontent) instanceof LibraryListFragment) {
                // Below the root, it drops the last path entry and restores the parent's third
                // type and title; at the root the lists are left as they are.
                if (nameList.size() > 1 && thirdTypeList.size() > 1) {
                    nameList.remove(nameList.size() - 1);
                    thirdTypeList.remove(thirdTypeList.size() - 1);
                    mThirdType = thirdTypeList.get(thirdTypeList.size() - 1);
                    mNavBar.setTitle(nameList.get(nameList.size() - 1));

                    // Back at the root, mode 1 re-enables the circle dropdown, and mode 2 disables
                    // save and folder creation again for group and project tabs, matching
                    // onTabChanged.
                    if (thirdTypeList.size() == 1) {
                        if (mShowType == 1) {
                            mNavBar.showTitleIndicator();
                            mNavBar.getTitleView().setClickable(true);
                        }
                        if (mShowType == 2 && (mFirstType == DOC_TYPE_GROUP || mFirstType == DOC_TYPE_PROJECT)) {
                            saveTv.setAlpha(0.5f);
                            saveTv.setClickable(false);
                            createDirTv.setAlpha(0.5f);
                            createDirTv.setClickable(false);
                        }
                        mSecondType = 0;
                    }
                    updateTitle();
                }
                // super.onBackPressed either pops the folder fragment or, at the root, finishes
                // the activity, so the cancel result with from_id is set first in case the
                // activity closes.
                Intent intent = new Intent();
                intent.putExtra("from_id", fromId);
                setResult(RESULT_CANCELED, intent);
                super.onBackPressed();
                // Re-reads the shown fragment so later refreshes reach the list now on screen.
                libraryListFragment = (LibraryListFragment) getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
            }
        }
    }
}
