/*
 * Lists document groups, each a subfolder of the app directory holding image files, and lets the
 * user add, rename, delete and upload them. loadGroups scans the disk in a background task and
 * then refills the shared groups list, which the adapter displays; it runs on every onStart and
 * again after an upload ends. Uploading is handed to ImageUploader for the checked groups, and
 * progress returns through the UploadListener callbacks, which set and clear the uploading flag. A
 * barcode bound to a group is stored in preferences under the folder name, so rename and delete
 * move or remove that key along with the folder.
 */
package com.pelmetia.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.pelmetia.R;
import com.pelmetia.config.AlertDialogs;
import com.pelmetia.module.GroupSelection;
import com.pelmetia.module.UpLoadFileGroup;
import com.pelmetia.ui.adapter.UploadGroupAdapter;
import com.pelmetia.ui.widget.LoadingDialog;
import com.pelmetia.util.DensityUtil2;
import com.pelmetia.util.ImageUploader;
import com.pelmetia.util.NetworkUtil;
import com.pelmetia.util.PreferenceUtils;
import com.pelmetia.util.StorageUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainFragment extends Fragment implements View.OnClickListener,
		ImageUploader.UploadListener {
	private SwipeMenuListView listView;
	private UploadGroupAdapter adapter;
	/**
	 * This single list is shared with the adapter from onCreateView onward. Loading and adding
	 * change it in place and then pass it back through setGroups, so it must not be reassigned.
	 */
	private ArrayList<UpLoadFileGroup> groups;
	private Context context;
	/**
	 * True from onGroupStart until onResult reports selected. While it is set, loadGroups skips
	 * its own loading message, and tapping upload again only re-shows the progress dialog instead
	 * of starting a second uploader.
	 */
	private boolean uploading;
	private LoadingDialog loadingDialog;
	/**
	 * A character class used with find(), so a name is rejected if any of these ASCII or
	 * full-width punctuation marks appears anywhere in it. Both add and rename use it because the
	 * name becomes a folder name.
	 */
	private String illegalCharPattern = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";// 特殊字符
	/**
	 * Reset at the start of each load and increased only for directories, so group indexes run 0,
	 * 1, 2 without gaps even when plain files sit in the app directory.
	 */
	private int fileIndex = 0;
	private ImageView updateButton;
	private ImageView addButton;
	private boolean resumed = true;

	private void initViews(View root) {
		updateButton = (ImageView) root.findViewById(R.id.btn_update);
		updateButton.setOnClickListener(this);
		TextView title = (TextView) root.findViewById(R.id.textview_title);
		title.setText("单据列表");
		addButton = (ImageView) root.findViewById(R.id.btn_add);
		addButton.setOnClickListener(this);
		listView = (SwipeMenuListView) root.findViewById(R.id.listView);
	}

	/**
	 * Scans off the main thread and swaps the results in on the main thread in onPostExecute.
	 */
	private void loadGroups() {
		if (!uploading) {
			showLoading("数据加载中");
		}
		fileIndex = 0;
		new AsyncTask<Void, Void, Void>() {
			// Results are collected here, so the shared list is changed only on the main thread
			// once the scan is complete.
			private final ArrayList<UpLoadFileGroup> loaded = new ArrayList<UpLoadFileGroup>();

			protected Void doInBackground(Void... arg0) {
				File appFolder = StorageUtils.getAppDir(context);
				// If the app directory is not a directory, nothing is collected and the list is
				// cleared in onPostExecute.
				if (appFolder.isDirectory()) {
					File[] groupFolders = appFolder.listFiles();
					for (File service : groupFolders) {
						if (service.isDirectory()) {
							String fileName = service.getName();
							UpLoadFileGroup group = new UpLoadFileGroup(
									fileName, context);
							// An empty string means no barcode is bound to this folder, and the
							// group keeps whatever value its constructor set.
							String bindCode = PreferenceUtils.getString3(
									context, fileName, "");
							if (!TextUtils.isEmpty(bindCode)) {
								group.bindbarcode = bindCode;
							}
							// Counts every entry in the folder, including any subfolders. For
							// example, a folder with 3 images gets imagecount 3 and files with
							// indexes 0 to 2. An empty folder gets imagecount 0 and keeps the
							// constructor's files.
							group.imagecount = service.list().length;
							group.index = fileIndex;
							if (service.list().length > 0) {
								ArrayList<UpLoadFileGroup.UpLoadFile> files = new ArrayList<UpLoadFileGroup.UpLoadFile>();
								// Each file's index is its position in the listing, and
								// onFileProgress later shows it one-based.
								for (int i = 0; i < service.listFiles().length; i++) {
									File file = service.listFiles()[i];
									UpLoadFileGroup.UpLoadFile uploadFile = new UpLoadFileGroup.UpLoadFile(
											file.getAbsolutePath(), i);
									files.add(uploadFile);
								}
								group.files = files;
							}
							fileIndex++;
							loaded.add(group);
						}
					}
				}
				return null;
			}

			// The shared list is refilled rather than replaced, so the reference the adapter holds
			// stays current.
			protected void onPostExecute(Void result) {
				dismissLoading();
				groups.clear();
				groups.addAll(loaded);
				adapter.setGroups(groups);
			}
		}.execute();
	}

	/**
	 * On confirm, the group leaves the adapter first, then its folder is deleted recursively if
	 * present, and then its barcode key is removed. Cancel only closes the dialog.
	 */
	private void confirmDelete(final UpLoadFileGroup group) {
		TextView customView = new TextView(context);
		AlertDialogs.show(context, "您确定删除吗？",
				customView, "确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						adapter.removeGroup(group);
						File folder = new File(group.path);
						if (folder.exists()) {
							StorageUtils.deleteRecursively(folder);
						}
						PreferenceUtils.removeKey(context, group.name);
					}
				}, "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * The menu items are added rename first, then delete, and onMenuItemClick maps index 0 to
	 * rename and 1 to delete. Changing the order of the addMenuItem calls means changing that
	 * switch too.
	 */
	private void initSwipeMenu() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem renameItem = new SwipeMenuItem(context);
				// set item background
				renameItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
						0xCE)));
				// Widths are given in dp, 70 and 60, and converted to pixels so they scale with
				// screen density.
				renameItem.setWidth(DensityUtil2.dip2px(context, 70));
				// set item title
				renameItem.setTitle("重命名");
				// set item title fontsize
				renameItem.setTitleSize(18);
				// set item title font color
				renameItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(renameItem);
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(context);
				// set item background
				deleteItem.setBackground(R.color.siitmain_blue);
				deleteItem.setWidth(DensityUtil2.dip2px(context, 60));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);

			}
		};
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				UpLoadFileGroup group = adapter.getGroup(position);
				switch (index) {
				case 0:
					renameGroup(group);
					break;
				case 1:
					confirmDelete(group);
					break;
				}
				// false : close the menu; true : not close the menu
				return false;
			}
		});
		listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});
		// Opens the photo selector with the tapped group passed as a Serializable extra, taken
		// from the shared groups list by row position.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {// 跳转相册
				Intent intent = new Intent(context, PhotoSelectorActivity.class);
				intent.putExtra("item_photo",
						(Serializable) groups.get(position));
				context.startActivity(intent);
			}
		});
	}

	/**
	 * The dialog is prefilled with the current name and limited to 20 characters. An empty name or
	 * a name with special characters shows a toast and returns before any dismiss call.
	 */
	private void renameGroup(final UpLoadFileGroup group) {
		final EditText input = new EditText(context);
		InputFilter[] filters = { new InputFilter.LengthFilter(20) };
		input.setText(group.name);
		input.setFilters(filters);
		AlertDialogs.show(context, "创建事项", input,
				"确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String newName = input.getText().toString().trim();
						Pattern pattern = Pattern.compile(illegalCharPattern);
						Matcher matcher = pattern.matcher(newName);
						if (TextUtils.isEmpty(newName)) {
							Toast.makeText(context, "内容不能为空！", Toast.LENGTH_LONG)
									.show();
							return;
						} else if (matcher.find()) {
							Toast.makeText(context, "内容不能有特殊字符", Toast.LENGTH_LONG)
									.show();
							return;
						}
						String path = StorageUtils.getAppDir(context)
								.getAbsolutePath() + File.separator + newName;
						File oldfile = new File(group.path);
						File newfile = new File(path);
						// Renaming a group to its own name lands here too. For example, renaming
						// "A" to "A" builds the path of the existing folder, so it is reported as
						// already existing.
						if (newfile.exists()) {
							Toast.makeText(context, "修改失败，该文件已经存在",
									Toast.LENGTH_SHORT).show();
							return;
						} else {
							// If the old folder is missing, the disk rename is skipped, and only
							// the barcode key and the in-memory name and path change.
							dialog.dismiss();
							// The folder is renamed before the list is updated. loadGroups later
							// rebuilds the list from the names on disk.
							if (oldfile.exists() && !oldfile.renameTo(newfile)) {
								Toast.makeText(context, "修改失败",
										Toast.LENGTH_SHORT).show();
								return;
							}
							// The barcode is moved from the old key to the new one so the binding
							// survives the rename. This only happens when a barcode is stored.
							String bindcode = PreferenceUtils.getString3(
									context, group.name, "");
							if (!TextUtils.isEmpty(bindcode)) {
								PreferenceUtils.saveString(context, newName,
										bindcode);
								PreferenceUtils.removeKey(context, group.name);
							}
							group.name = newName;
							group.path = path;
							adapter.notifyDataSetChanged();
						}
					}

				}, "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * If no group is checked, a toast is shown. If no upload is running, a new ImageUploader
	 * reports back to this fragment. Otherwise only the stored "upinfo" message, or the default
	 * text, is shown again.
	 */
	private void uploadAll() {
		ArrayList<UpLoadFileGroup> uploadGroups = adapter.getCheckedGroups();
		if (uploadGroups.size() < 1) {
			Toast.makeText(context, "无需要上传的图片", Toast.LENGTH_SHORT).show();
		} else {
			if (!uploading) {
				ImageUploader uploader = new ImageUploader(uploadGroups,
						context);
				uploader.setListener(MainFragment.this);
				uploader.start();
			} else {
				showLoading(PreferenceUtils.getString3(context, "upinfo","正在上传"));
			}
		}
	}

	public void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();

		}
	}

	/**
	 * file.index is zero-based, so the third of five files shows "3/5".
	 */
	@Override
	public void onFileProgress(UpLoadFileGroup.UpLoadFile file, int total) {
		showLoading((file.index + 1) + "/" + total);
	}

	/**
	 * The flag is set here rather than in uploadAll, so it becomes true only once the uploader
	 * reports its first group.
	 */
	@Override
	public void onGroupStart(UpLoadFileGroup group) {
		uploading = true;
		Toast.makeText(context, "准备上传单据:" + group.bindbarcode, Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * A group with imagecount 0 gets the "no content" message. Otherwise the toast shows the total
	 * count against successCount.
	 */
	@Override
	public void onGroupDone(UpLoadFileGroup group, int successCount) {
		if (group.imagecount == 0) {
			Toast.makeText(context, "单据:" + group.bindbarcode + "无内容",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(
					context,
					"单据:" + group.bindbarcode + "上传完成,共上传"
							+ group.imagecount + "张,成功" + successCount + "张",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A label of "jsonError" is shown as a generic failure, and any other non-null label is
	 * appended to the barcode. When selected is true the upload is treated as finished: the dialog
	 * closes, the flag clears and the list is reloaded from disk.
	 */
	@Override
	public void onResult(GroupSelection selection) {
		if (selection.label != null) {
			if (selection.label.equals("jsonError")) {
				Toast.makeText(
						context,
						"单据:" + selection.group.bindbarcode + "上传"
								+ "失败",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(
						context,
						"单据:" + selection.group.bindbarcode
								+ selection.label,
						Toast.LENGTH_LONG).show();
			}
		}
		if (selection.selected) {
			dismissLoading();
			uploading = false;
			loadGroups();
		}
	}

	/**
	 * One dialog is reused, and its message is updated, so repeated progress calls change the text
	 * instead of stacking dialogs.
	 */
	public void showLoading(String message) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(context, message);
		} else {
			loadingDialog.setMessage(message);
		}
		loadingDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Checks run in this order: the login ticket first (LoginActivity opens for a result),
		// then the stored address (scan with open_type 1), then the network. On Wi-Fi the upload
		// starts at once; otherwise the user confirms first.
		case R.id.btn_update:
			String loginKey = PreferenceUtils.getString3(context, "loginkey", "");
			if (TextUtils.isEmpty(loginKey)) {
				Toast.makeText(context,"请先登录",Toast.LENGTH_SHORT).show();
				startActivityForResult(new Intent(context,LoginActivity.class),0);
				return;
			}
			String upLoadUrl = PreferenceUtils.getString3(context, "url", "");
			if (TextUtils.isEmpty(upLoadUrl)) {
				Intent intent = new Intent(context,MipcaActivityCapture.class);
				intent.putExtra("open_type", 1);
				startActivity(intent);
				return;
			}
			if (NetworkUtil.isWifi(context)) {
				uploadAll();
			} else {
				TextView customView = new TextView(context);
				AlertDialogs.show(context,"您当前处于非wifi环境，继续上传？", customView, "确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int which) {
								dialog.dismiss();
								uploadAll();
							}
						}, "取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int which) {
								dialog.dismiss();
							}
						}).show();
			}
			break;
		// Uses the same validation as rename, plus rejection of a name whose folder already
		// exists. The group is added to the list and adapter before its directory is created on
		// disk.
		case R.id.btn_add:
			final EditText input = new EditText(context);
			InputFilter[] filters = { new InputFilter.LengthFilter(20) };
			input.setFilters(filters);
			AlertDialogs.show(context, "请输入单据名称",
					input, "确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String name = input.getText().toString().trim();
							Pattern pattern = Pattern
									.compile(illegalCharPattern);
							Matcher matcher = pattern.matcher(name);
							if (TextUtils.isEmpty(name)) {
								Toast.makeText(context, "内容不能为空！",
										Toast.LENGTH_LONG).show();
								return;
							} else if (matcher.find()) {
								Toast.makeText(context, "内容不能有特殊字符",
										Toast.LENGTH_LONG).show();
								return;
							}
							String path = StorageUtils.getAppDir(context)
									.getAbsolutePath() + File.separator + name;
							File newfile = new File(path);
							if (newfile.exists()) {
								Toast.makeText(context, "该文件分组已经存在",
										Toast.LENGTH_SHORT).show();
								return;
							} else {
								dialog.dismiss();
								UpLoadFileGroup group = new UpLoadFileGroup(
										name, context);
								groups.add(group);
								adapter.setGroups(groups);
								StorageUtils.getOrCreateDirPath(context, name);
							}
						}
					}, "取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			break;
		}
	}

	/**
	 * The list is created here, before onCreateView hands it to the adapter.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		groups = new ArrayList<UpLoadFileGroup>();
		context = getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// initViews has to run first because initSwipeMenu uses listView. The adapter is built
		// before the menu so its callbacks can read groups from it.
		View root = inflater.inflate(R.layout.siitactivity_list, null);
		initViews(root);
		adapter = new UploadGroupAdapter(groups, context);
		initSwipeMenu();
		listView.setAdapter(adapter);
		return root;
	}

	/**
	 * Reloads on every start, so changes made in the photo selector or after returning from login
	 * show in the list.
	 */
	@Override
	public void onStart() {
		super.onStart();
		loadGroups();
	}

	@Override
	public void onStop() {
		super.onStop();
		resumed = false;
	}
}
