/*
 * Shows a document library as four tabs (company, group, project, mine), each holding a
 * LibraryListFragment set up by a Bundle of first, second and third type values read from the
 * launch Intent. The launch source decides which tab opens first and which type each tab loads. A
 * popup menu leads to upload, folder creation or multi-select mode. In that mode, checked items
 * collect in mSelectModels, and comma-separated power codes on each item decide which of the
 * download, delete, copy and move buttons are enabled. The nameList, thirdTypeList and powerList
 * stacks grow as folders open, shrink on back and are emptied on tab change, while child-activity
 * results and library events refresh the current fragment.
 */
package com.selrivo.youpu.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.selrivo.youpu.library.activity.CreateDirActivity;
import com.selrivo.youpu.library.activity.LibraryBaseActivity;
import com.selrivo.youpu.library.activity.LibraryMultiSelectActivity;
import com.selrivo.youpu.library.activity.LibrarySearchActivity;
import com.selrivo.youpu.library.dialog.LibraryMoreOptionDialog;
import com.selrivo.youpu.library.fragment.LibraryListFragment;
import com.selrivo.youpu.library.listener.FileChooseListener;
import com.selrivo.youpu.library.listener.FileListListener;
import com.selrivo.youpu.library.utilties.FileDownLoadUtil;
import com.selrivo.youpu.library.view.LibraryFileMainActivity;
import com.galnovex.chaoke.base.esn.contants.Consts;
import com.galnovex.chaoke.base.esn.data.FileModel;
import com.galnovex.chaoke.base.esn.events.UpdateLibraryEvent;
import com.galnovex.chaoke.base.esn.events.UpdateLibraryListEvent;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.quickaction.ActionItem;
import com.galnovex.chaoke.base.esn.view.quickaction.QuickAction;

import java.util.Arrays;
import java.util.List;

public class LibraryListActivity extends LibraryBaseActivity implements
		TabHost.OnTabChangeListener, FileChooseListener, FileListListener {

	/**
	 * Intent key for the launch source (FROM_LIBRARY, FROM_WHITE_PAPER or FROM_IM); initData falls
	 * back to FROM_LIBRARY when it is absent.
	 */
	public static final String FROM_TYPE = "from_type";

	/**
	 * Intent key for the nav bar title; getCompanyBundle uses the library string instead when this
	 * is empty or absent.
	 */
	public static final String PARENT_TITLE = "parent_title";

	public static final String NAV_COLOR = "nav_color";

	public static final String WHITE_PAPER_INFO = "White_paper_info";

	public static final String SHOWCHECKED = "show_checked";

	private FragmentTabHost mTabHost;

	private TabWidget mTabWedget;

	/**
	 * Bottom bar of batch actions, made visible by startMultiChoose and hidden again by
	 * stopMultiChoose.
	 */
	private LinearLayout multiChoosell;

	/**
	 * Created on the first deleteOrRename call and reused for later items.
	 */
	private LibraryMoreOptionDialog mMoreOptionDialog;

	private TextView uploadTv;

	private TextView downloadTv, deleteTv, copyTv, moveTv;

	/**
	 * The four can_ flags are worked out by setMultiStatus and calculateMultiClikble and only
	 * reach the buttons through updateMultiClickble.
	 */
	private boolean can_download = false;

	private boolean can_delete = false;

	private boolean can_copy = false;

	private boolean can_move = false;

	/**
	 * Item whose delete/rename dialog is open; set in deleteOrRename and read by the
	 * library_delete and library_rename clicks.
	 */
	private FileModel curFileModel;

	/**
	 * Either the "qz_id" extra or the current user's value from UserInfoManager; passed to the
	 * upload screen and returned as text by getQzId.
	 */
	private int qzId;

	public static final int FROM_LIBRARY = 0;

	public static final int FROM_WHITE_PAPER = 1;

	public static final int FROM_IM = 2;

	/**
	 * The DOC_TYPE values double as tab tags through String.valueOf, and onTabChanged parses the
	 * tag back into a type.
	 */
	public static int DOC_TYPE_COMPANY = 1;

	public static int DOC_TYPE_GROUP = 2;

	public static int DOC_TYPE_MINE = 3;

	public static int DOC_TYPE_PROJECT = 4;

	/**
	 * Sends no "qz_id" extra, so initData falls back to UserInfoManager for it.
	 */
	public static void showLibraryInstance(Activity activity, int fromType,
			int firstType, int secondType, int thirdType, String parentTitle) {
		Intent intent = new Intent(activity, LibraryListActivity.class);
		intent.putExtra(FROM_TYPE, fromType);
		intent.putExtra("first_type", firstType);
		intent.putExtra("second_type", secondType);
		intent.putExtra("third_type", thirdType);
		intent.putExtra(NAV_COLOR, "#3399ff");
		intent.putExtra(PARENT_TITLE, parentTitle);
		activity.startActivity(intent);
	}

	public static void showLibraryInstance(Activity activity, int fromType,
			int qzId, int firstType, int secondType, int thirdType,
			String parentTitle) {
		Intent intent = new Intent(activity, LibraryListActivity.class);
		intent.putExtra(FROM_TYPE, fromType);
		intent.putExtra("first_type", firstType);
		intent.putExtra("second_type", secondType);
		intent.putExtra("third_type", thirdType);
		intent.putExtra("qz_id", qzId);
		intent.putExtra(NAV_COLOR, "#3399ff");
		intent.putExtra(PARENT_TITLE, parentTitle);
		activity.startActivity(intent);
	}

	/**
	 * initData must run before initView, because getCompanyBundle and setCurrentTab read mFromType
	 * and mFirstType, and the nav bar must exist before getCompanyBundle sets its title.
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.activity_library_list);
		initNavBar();
		initData();
		setNavBar();
		initView();
	}

	/**
	 * Each addTab call goes through getCompanyBundle, which also pushes a root entry onto nameList
	 * and thirdTypeList, so building the four tabs leaves four entries in each.
	 */
	private void initView() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabWedget = (TabWidget) findViewById(android.R.id.tabs);
		mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		multiChoosell = (LinearLayout) findViewById(R.id.show_multi_choose);

		uploadTv = (TextView) findViewById(R.id.upload_file);
		uploadTv.setOnClickListener(mAntiFastClickListener);

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View company_view = layoutInflater.inflate(R.layout.doc_company_item,
				null);
		View group_view = layoutInflater.inflate(R.layout.doc_group_item, null);

		View project_view = layoutInflater.inflate(
				R.layout.doc_project_item, null);

		View mine_view = layoutInflater.inflate(R.layout.doc_mine_item, null);
		
		// FragmentTabHost creates the LibraryListFragment with the given Bundle as its arguments
		// when the tab is first shown.
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(String.valueOf(DOC_TYPE_COMPANY))
				.setIndicator(company_view)
				.setContent(new Intent(this, LibraryListFragment.class));
		mTabHost.addTab(tabSpec, LibraryListFragment.class,
				getCompanyBundle(DOC_TYPE_COMPANY));

		TabHost.TabSpec tabSpec1 = mTabHost.newTabSpec(String.valueOf(DOC_TYPE_GROUP))
				.setIndicator(group_view)
				.setContent(new Intent(this, LibraryListFragment.class));
		mTabHost.addTab(tabSpec1, LibraryListFragment.class,
				getCompanyBundle(DOC_TYPE_GROUP));

		TabHost.TabSpec tabSpec2 = mTabHost.newTabSpec(String.valueOf(DOC_TYPE_PROJECT))
				.setIndicator(project_view)
				.setContent(new Intent(this, LibraryListFragment.class));
		mTabHost.addTab(tabSpec2, LibraryListFragment.class,
				getCompanyBundle(DOC_TYPE_PROJECT));

		TabHost.TabSpec tabSpec3 = mTabHost.newTabSpec(String.valueOf(DOC_TYPE_MINE))
				.setIndicator(mine_view)
				.setContent(new Intent(this, LibraryListFragment.class));
		mTabHost.addTab(tabSpec3, LibraryListFragment.class,
				getCompanyBundle(DOC_TYPE_MINE));

		setCurrentTab();
		// The listener is registered after setCurrentTab, so picking the first tab does not run
		// onTabChanged or its clearData.
		mTabHost.setOnTabChangedListener(this);
		mNavBar.setOnClickListener(mAntiFastClickListener);
	}

	private void initMultiView() {
		// A show type of 3 means multi-select mode; startMultiChoose sets it before calling here,
		// so the four action views are bound only once that mode is entered.
		if (mShowType == 3) {
			downloadTv = (TextView) findViewById(R.id.download);
			deleteTv = (TextView) findViewById(R.id.delete);
			copyTv = (TextView) findViewById(R.id.copy);
			moveTv = (TextView) findViewById(R.id.move);
			downloadTv.setOnClickListener(mAntiFastClickListener);
			deleteTv.setOnClickListener(mAntiFastClickListener);
			copyTv.setOnClickListener(mAntiFastClickListener);
			moveTv.setOnClickListener(mAntiFastClickListener);
		}
	}

	private void initData() {
		mFirstType = getIntent().getIntExtra("first_type", DOC_TYPE_COMPANY);
		mSecondType = getIntent().getIntExtra("second_type", 0);
		mThirdType = getIntent().getIntExtra("third_type", 0);
		mFromType = getIntent().getIntExtra(FROM_TYPE, FROM_LIBRARY);
		qzId = getIntent().getIntExtra("qz_id",
				UserInfoManager.getInstance().getQzId());
	}

	/**
	 * FROM_LIBRARY always opens the company tab. FROM_IM opens the mFirstType tab, hides the tab
	 * strip while keeping its space, shows the upload button and hides the nav right button.
	 * FROM_WHITE_PAPER opens the mFirstType tab and keeps the strip. Any other source leaves the
	 * first tab added.
	 */
	private void setCurrentTab() {
		if (mFromType == FROM_LIBRARY) {
			mTabHost.setCurrentTabByTag(String.valueOf(DOC_TYPE_COMPANY));
		} else if (mFromType == FROM_IM) {
			mTabHost.setCurrentTabByTag(String.valueOf(mFirstType));
			mTabWedget.setVisibility(View.INVISIBLE);
			uploadTv.setVisibility(View.VISIBLE);
			mNavBar.getRightBt().setVisibility(View.GONE);
		} else if (mFromType == FROM_WHITE_PAPER) {
			mTabHost.setCurrentTabByTag(String.valueOf(mFirstType));
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		clearData();
		updateTitle(Integer.parseInt(tabId), 0, 0, getString(R.string.library));
	}

	/**
	 * For FROM_LIBRARY each tab gets its own type. For the other two sources every tab gets
	 * mFirstType, so all four load the same type, and an unknown source puts no first_type at all.
	 * Each call also sets the nav title and pushes a root entry onto nameList and thirdTypeList.
	 */
	private Bundle getCompanyBundle(int first_type) {
		Bundle bundle = new Bundle();
		String parent_title = getParentTitle();
		if (mFromType == FROM_LIBRARY) {
			bundle.putInt("first_type", first_type);
		} else if (mFromType == FROM_WHITE_PAPER) {
			bundle.putInt("first_type", mFirstType);
		} else if (mFromType == FROM_IM) {
			bundle.putInt("first_type", mFirstType);
		}
		bundle.putInt("second_type", mSecondType);
		bundle.putInt("third_type", mThirdType);
		if (!TextUtils.isEmpty(parent_title)) {
			mNavBar.setTitle(parent_title);
			nameList.add(parent_title);
		} else {
			nameList.add(getString(R.string.library));
			mNavBar.setTitle(getString(R.string.library));
		}
		thirdTypeList.add(mThirdType);
		return bundle;
	}

	private String getParentTitle() {
		return getIntent().getStringExtra(PARENT_TITLE);
	}

	/**
	 * Reads the powers of the folder now open, which is the top of powerList, as comma-separated
	 * codes. For example "3,9" adds upload and create-folder before the always-present
	 * multi-select item, while an empty or absent entry leaves only multi-select. Action ids 0 to
	 * 2 map to the switch cases below.
	 */
	public void showMoreOptions(final View view) {
		List<String> power = null;
		if (powerList.size() > 0 && !TextUtils.isEmpty(powerList.get(powerList.size() - 1))) {
			if (!TextUtils.isEmpty(powerList.get(powerList.size() - 1))) {
				power = Arrays.asList(powerList.get(powerList.size() - 1).split(","));
			}
		}
		final QuickAction quickAction = new QuickAction(this, 1);
		if (power != null) {
			if (power.contains("3")) {
				quickAction.addActionItem(new ActionItem(0, getString(R.string.upload),
						getResources().getDrawable(R.drawable.doc_upload), true));
			}

			if (power.contains("9")) {
				quickAction.addActionItem(new ActionItem(1, 
						getString(R.string.create_file), getResources().getDrawable(
								R.drawable.doc_create_dir), true));
			}
		}
		quickAction.addActionItem(new ActionItem(2,
				getString(R.string.multiple_choose), getResources().getDrawable(
						R.drawable.doc_multiple_choose), false));
		
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				switch (actionId) {
				case 0:
					startUpload();
					quickAction.dismiss();
					break;
				case 1:
					// Types go over as strings under request code 1, and onActivityResult reloads
					// the list when that request returns OK.
					Bundle bundle = new Bundle();
					bundle.putString("first_type", String.valueOf(mFirstType));
					bundle.putString("second_type", String.valueOf(mSecondType));
					bundle.putString("third_type", String.valueOf(mThirdType));
					CreateDirActivity.startCreateDirInstance(LibraryListActivity.this,
							bundle, 1);
					quickAction.dismiss();
					break;
				case 2:
					startMultiChoose();
					quickAction.dismiss();
					break;
				}
			}
		});
		// Closing the popup, by choosing an item or otherwise, runs the reverse of the
		// startAnimation call made when it opened.
		quickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				stopAnimation();
			}
		});
		quickAction.setAlign(1);
		quickAction.setOffset(-(int) getResources().getDimension(R.dimen.margin_3));
		quickAction.show(view);
		quickAction.setAnimStyle(5);
	}

	/**
	 * The mode has to be set before initMultiView, which binds the buttons only in mode 3. All
	 * four actions start dimmed and unclickable until something is selected, and the nav bar's
	 * left and right buttons turn into text toggles.
	 */
	private void startMultiChoose() {
		mShowType = 3;
		initMultiView();
		mNavBar.setRightMode(NavBar.RightMode.TEXT);
		mNavBar.setRightText("取消");
		mNavBar.setLeftMode(NavBar.LeftMode.TEXT);
		mNavBar.setLeftText("全选");
		multiChoosell.setVisibility(View.VISIBLE);
		mTabWedget.setVisibility(View.GONE);
		libraryListFragment.setSearchVisibility(View.GONE);
		libraryListFragment.notifyDataSetChanged();
		downloadTv.setAlpha(0.5f);
		downloadTv.setClickable(false);
		deleteTv.setAlpha(0.5f);
		deleteTv.setClickable(false);
		copyTv.setAlpha(0.5f);
		copyTv.setClickable(false);
		moveTv.setAlpha(0.5f);
		moveTv.setClickable(false);
	}

	@Override
	public void stopMultiChoose() {
		mShowType = Consts.LibraryContent.TYPE_SHOW_LIST;
		mNavBar.setRightMode(NavBar.RightMode.BUTTON);
		mNavBar.setRightDrawable(R.drawable.doc_add);
		mNavBar.setLeftMode(NavBar.LeftMode.BUTTON);
		mNavBar.setLeftDrawable(R.drawable.nav_back);
		multiChoosell.setVisibility(View.INVISIBLE);
		mTabWedget.setVisibility(View.VISIBLE);
		libraryListFragment.setSearchVisibility(View.VISIBLE);
		libraryListFragment.getFileModelList(false);
		mSelectModels.clear();
	}

	/**
	 * Replaces the selection with whatever the fragment returns for getFileModelList(true), then
	 * intersects their powers. An empty result disables every action.
	 */
	public void allChoose() {
		mSelectModels.clear();
		mSelectModels.addAll(libraryListFragment.getFileModelList(true));
		if (mSelectModels.size() > 0) {
			calculateMultiClikble();
		} else {
			setMultiStatus(false);
		}
		updateMultiClickble();
	}

	@Override
	public void allChooseUpdate() {
		if ("全不选".equals(leftText())) {
			allChoose();
		}
	}

	public String leftText() {
		return mNavBar.getLeftTv().getText().toString();
	}

	/**
	 * Empties the selection, turns off every action and passes false to the fragment's updateData.
	 */
	private void allNotChoose() {
		mSelectModels.clear();
		mNavBar.setLeftText("全选");
		setMultiStatus(false);
		updateMultiClickble();
		libraryListFragment.updateData(false);
	}

	@Override
	public void selectChange(FileModel fileModel, int i) {
		if ("全不选".equals(leftText())) {
			mNavBar.setLeftText("全选");
		}
		if (fileModel.isChecked()) {
			fileModel.setIsChecked(fileModel.isChecked() ? false : true);
			for (int j = 0; j < mSelectModels.size(); j++) {
				FileModel model = mSelectModels.get(j);
				if (fileModel.getFid().equals(model.getFid())) {
					mSelectModels.remove(j);
					break;
				}
			}
			if (mSelectModels.size() > 0) {
				calculateMultiClikble();
			} else {
				setMultiStatus(false);
			}
		} else {
			fileModel.setIsChecked(fileModel.isChecked() ? false : true);
			mSelectModels.add(fileModel);
			setMultiStatus(fileModel.getPowers());
		}
		updateMultiClickble();
	}

	/**
	 * A missing code clears its flag, but a present code sets the flag only when exactly one item
	 * is selected. With several items the flags can therefore only fall from true to false. Null
	 * or empty powers disable everything.
	 */
	private void setMultiStatus(String powers) {
		if (TextUtils.isEmpty(powers)) {
			setMultiStatus(false);
		} else {
			List<String> power = Arrays.asList(powers.split(","));
			if (!power.contains("2")) {//下载权限
				can_download = false;
			} else {
				if (mSelectModels.size() == 1) {
					can_download = true;
				}
			}
			if (!power.contains("5")) {//删除权限
				can_delete = false;
			} else {
				if (mSelectModels.size() == 1) {
					can_delete = true;
				}
			}
			if (!power.contains("6")) {//复制权限
				can_copy = false;
			} else {
				if (mSelectModels.size() == 1) {
					can_copy = true;
				}
			}
			if (!power.contains("7")) {//移动权限
				can_move = false;
			} else {
				if (mSelectModels.size() == 1) {
					can_move = true;
				}
			}
		}
	}

	private void setMultiStatus(boolean isCanOpreate) {
		can_download = isCanOpreate;
		can_delete = isCanOpreate;
		can_copy = isCanOpreate;
		can_move = isCanOpreate;
	}

	/**
	 * Starts with every action on and narrows it item by item, stopping once all four are off. An
	 * item with no powers turns all four off.
	 */
	private void calculateMultiClikble() {
		can_download = true;
		can_delete = true;
		can_copy = true;
		can_move = true;
		for (FileModel model : mSelectModels) {
			if (can_download || can_delete || can_copy || can_move) {
				if (!TextUtils.isEmpty(model.getPowers())) {
					setMultiStatus(model.getPowers());
				} else {
					setMultiStatus(false);
				}
			} else {
				break;
			}
		}
	}

	/**
	 * An enabled action shows at full alpha and is clickable; a disabled one shows at half alpha.
	 * The buttons must already be bound by initMultiView, which happens only in multi-select mode.
	 */
	private void updateMultiClickble() {
		if (can_download) {
			downloadTv.setAlpha(1f);
			downloadTv.setClickable(true);
		} else {
			downloadTv.setAlpha(0.5f);
			downloadTv.setClickable(false);
		}

		if (can_delete) {
			deleteTv.setAlpha(1f);
			deleteTv.setClickable(true);
		} else {
			deleteTv.setAlpha(0.5f);
			deleteTv.setClickable(false);
		}

		if (can_copy) {
			copyTv.setAlpha(1f);
			copyTv.setClickable(true);
		} else {
			copyTv.setAlpha(0.5f);
			copyTv.setClickable(false);
		}

		if (can_move) {
			moveTv.setAlpha(1f);
			moveTv.setClickable(true);
		} else {
			moveTv.setAlpha(0.5f);
			moveTv.setClickable(false);
		}
	}

	/**
	 * Runs as the more-options popup opens, paired with stopAnimation in the popup's dismiss
	 * listener.
	 */
	private void startAnimation() {
		operateAnimation(0, 45);
	}

	private void stopAnimation() {
		operateAnimation(45, 0);
	}

	private void operateAnimation(int fromDegrees, int toDegrees) {
	}

	/**
	 * Every click in this screen and in the more-options dialog comes through onValidClick and is
	 * routed by view id.
	 */
	private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {
		@Override
		public void onValidClick(View v) {
			int id = v.getId();
			if (id == R.id.nav_left_bt) {
				onBackPressed();
			} else if (id == R.id.nav_left_tv) {
				// The left text toggles between "全选" and "全不选"; the label is changed before
				// allChoose so that allChooseUpdate sees the new state.
				if ("全选".equals(leftText())) {
					mNavBar.setLeftText("全不选");
					allChoose();
				} else {
					allNotChoose();
				}
			} else if (id == R.id.nav_right_tv) {
				stopMultiChoose();
			} else if (id == R.id.nav_right_bt) {
				startAnimation();
				showMoreOptions(v);
			} else if (id == R.id.library_delete) {
				if (mMoreOptionDialog != null) {
					mMoreOptionDialog.dismissDialog();
				}
				// Uses curPosition and curFileModel recorded by deleteOrRename when the dialog was
				// opened.
				if (libraryListFragment != null) {
					libraryListFragment
							.deleteItem(curPosition, curFileModel.getFid());
				}
			} else if (id == R.id.library_rename) {
				if (mMoreOptionDialog != null) {
					mMoreOptionDialog.dismissDialog();
				}
				// Rename reuses the folder screen with type 1 under request code 2, which
				// onActivityResult answers by reloading the list.
				Bundle bundle = new Bundle();
				bundle.putString("oldName", curFileModel.getFilename());
				bundle.putInt("type", 1);
				bundle.putString("fid", curFileModel.getFid());
				CreateDirActivity.startCreateDirInstance(LibraryListActivity.this,
						bundle, 2);
			} else if (id == R.id.more_options_cancel) {
				if (mMoreOptionDialog != null) {
					mMoreOptionDialog.dismissDialog();
				}
			} else if (id == R.id.download) {
				// Downloads the whole selection, then leaves multi-select mode.
				FileDownLoadUtil.getInstance().batchDownLoad(mSelectModels);
				stopMultiChoose();
			} else if (id == R.id.delete) {
				libraryListFragment.batchDelete(getSelectIds());
			} else if (id == R.id.copy) {
				copyOrMove(0);
			} else if (id == R.id.move) {
				copyOrMove(1);
			} else if (id == R.id.upload_file) {
				startUpload();
			}
		}

	};

	/**
	 * type 0 copies and 1 moves. from_id encodes the current location as "first,second,third",
	 * e.g. "1,0,0" at the company root, and the same key is parsed back when request code 4
	 * returns. size is the current folder depth taken from nameList.
	 */
	private void copyOrMove(int type) {
		Bundle bundle = new Bundle();
		bundle.putInt("copy_move", type);
		bundle.putString("from_id", mFirstType + ","
				+ mSecondType + "," + mThirdType);
		bundle.putString("ids", getSelectIds());
		bundle.putInt("size", nameList.size());
		bundle.putInt("plug_type", 2);
		LibraryMultiSelectActivity.startMultiSelectInstance(LibraryListActivity.this,
				bundle, 4);
	}

	/**
	 * Joins the selected fids with commas, so items "a", "b" and "c" give "a,b,c" and a single
	 * item gives just its fid.
	 */
	private String getSelectIds() {
		String ids = "";
		if (mSelectModels != null) {
			int count = mSelectModels.size();
			if (count == 1) {
				ids = mSelectModels.get(0).getFid();
			} else {
				for (int i = 0; i < count - 1; i++) {
					ids += mSelectModels.get(i).getFid() + ",";
				}
				ids += mSelectModels.get(count - 1).getFid();
			}
		}
		return ids;
	}

	/**
	 * Passes nameList so the upload screen knows the folder path under the current three types and
	 * qzId.
	 */
	private void startUpload() {
		LibraryFileMainActivity.getLibraryFileMainInstance(LibraryListActivity.this,
				mFirstType, mSecondType, mThirdType, nameList, qzId, 1);
	}

	@Override
	public void clearData() {
		super.clearData();
		nameList.clear();
		thirdTypeList.clear();
		powerList.clear();
	}

	/**
	 * Reloads the current fragment through startTask(0) whenever a list-update event arrives.
	 */
	public void onEventMainThread(UpdateLibraryListEvent event) {
		if (libraryListFragment != null) {
			libraryListFragment.startTask(0);
		}
	}

	public void onEventMainThread(UpdateLibraryEvent event) {
		// A negative position is ignored. An attention event copies the new follow status onto the
		// adapter item, a delete event removes the row, and the list is redrawn either way.
		if (event.getPosition() >= 0 && libraryListFragment != null) {
			if (event.isAttention()) {
				libraryListFragment.mAdapter.getFileItem(event.getPosition())
						.setFollowStatus(
								event.getmFileModel().getFollowStatus());
			} else if (event.isDelete()) {
				libraryListFragment.mAdapter.removeItem(event.getPosition());
			}
			libraryListFragment.notifyDataSetChanged();
		}
	}

	@Override
	public void startSearch() {
		super.startSearch();
		Intent intent = new Intent(this, LibrarySearchActivity.class);
		intent.putExtra("first_type", mFirstType);
		intent.putExtra("second_type", mSecondType);
		intent.putExtra("third_type", mThirdType);
		intent.putExtra("title", mNavBar.getTitle());
		startActivityForResult(intent, 5);
	}

	@Override
	public int getShowType() {
		return mShowType;
	}

	@Override
	public void deleteOrRename(FileModel fileModel, int position) {
		curPosition = position;
		this.curFileModel = fileModel;
		if (mMoreOptionDialog == null) {
			mMoreOptionDialog = new LibraryMoreOptionDialog(this,
					mAntiFastClickListener);
		}
		mMoreOptionDialog.showDialog();
		mMoreOptionDialog.setClickable(fileModel.getPowers());
	}

	@Override
	public void getPowers(String powers) {
		powerList.add(powers);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && libraryListFragment != null) {
			if (requestCode == 1) {
				libraryListFragment.updateLibraryList();
			} else if (requestCode == 2) {
				libraryListFragment.updateLibraryList();
			}
		}
		if (requestCode == 4
				&& data != null) {
			// from_id must hold three integers; for example "1,5,12" restores first 1, second 5
			// and third 12.
			String from_key[] = data.getStringExtra("from_id")
					.split(",");
			mFirstType = Integer.parseInt(from_key[0]);
			mSecondType = Integer.parseInt(from_key[1]);
			mThirdType = Integer.parseInt(from_key[2]);
			libraryListFragment.updateTypes();
			stopMultiChoose();
			if (resultCode == Activity.RESULT_OK) {
				libraryListFragment.updateLibraryList();
			}
		} else if (requestCode == 5) {
			if (libraryListFragment != null) {
				libraryListFragment.updateTypes();
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (getSupportFragmentManager().findFragmentById(android.R.id.tabcontent) instanceof LibraryListFragment) {
			if (mShowType == 3) {
				stopMultiChoose();
				return;
			} else {
				if (nameList.size() > 1 && thirdTypeList.size() > 1
						&& powerList.size() > 1) {
					nameList.remove(nameList.size() - 1);
					powerList.remove(powerList.size() - 1);
					thirdTypeList.remove(thirdTypeList.size() - 1);
					mThirdType = thirdTypeList.get(thirdTypeList.size() - 1);
					mNavBar.setTitle(nameList.get(nameList.size() - 1));
					if (thirdTypeList.size() == 1) {
						mSecondType = 0;
					}
					updateTitle();	
				}
				super.onBackPressed();				
				libraryListFragment = (LibraryListFragment) getSupportFragmentManager()
						.findFragmentById(android.R.id.tabcontent);
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public String getQzId() {
		return String.valueOf(qzId);
	}

}
