/*
 * Lets the user delete, rename, create and drag-reorder mail folders, starting from the list
 * passed in by the folder list screen. The originalDirs field holds the last saved order. The
 * adapter keeps its own copy, which drags change, and saving compares the two and sends the new id
 * order to the server. Edit mode is one state shared by the adapter, the drag list and the nav
 * bar, and setEditMode switches all three together. Every successful delete, reorder, create or
 * rename sets dirsChanged, so that leaving reports RESULT_OK and the caller reloads.
 */
package com.galnovex.chaoke.micromail.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.selrivo.youpu.micromail.biz.api.MemailApi;
import com.selrivo.youpu.micromail.biz.api.ResultCallback2;
import com.selrivo.youpu.micromail.biz.data.MemailDir;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.micromail.MemailResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 管理文件夹
 */
public class MemailDirManagerActivity extends MemailFolderActivity {

    private NavBar navBar;
    private View bottomLine;
    private DragSortListView dirListView;
    private MemailDirManagerAdapter adapter;
    /**
     * This is the baseline order from the intent or the last load or save. Saving is skipped when
     * the adapter's order still equals it, and cancelling restores it.
     */
    private ArrayList<MemailDir> originalDirs;
    /**
     * This is set after any successful change so that onBackPressed reports RESULT_OK to the
     * folder list screen.
     */
    private boolean dirsChanged;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(MemailResources.MemailLayouts.activity_memail_dir_manager);
        bindViews();
        setupList();
    }

    @Override
    public void onBackPressed() {
        if (dirsChanged) {
            // Returning RESULT_OK makes the folder list screen reload its folders.
            setResult(Activity.RESULT_OK);
            finish();
        }
        super.onBackPressed();
    }

    private void bindViews() {
        navBar = (NavBar) findViewById(MemailResources.MemailViewIds.nav_bar);
        bottomLine = findViewById(MemailResources.MemailViewIds.bottom_line);
        navBar.setOnClickListener(clickListener);
        findViewById(MemailResources.MemailViewIds.tv_create_dir).setOnClickListener(clickListener);
        dirListView = (DragSortListView) findViewById(MemailResources.MemailViewIds.lv_dir);
        dirListView.setOnItemClickListener(this);
        dirListView.setDropListener(dropListener);
        // Dragging is off at first and is turned on only while edit mode is active.
        dirListView.setDragEnabled(false);
    }

    private void setupList() {
        // The adapter's setData copies this list, so drags change only the adapter's copy and not
        // originalDirs.
        originalDirs = getIntent().getParcelableArrayListExtra("extra_dir_list");
        adapter = new MemailDirManagerAdapter(this, MemailResources.MemailLayouts.app_memail_dir_manager_item);
        adapter.setData(originalDirs);
        dirListView.setAdapter(adapter);
        // The screen starts outside edit mode, where each row shows delete and rename instead of a
        // drag handle.
        adapter.setEditMode(false);
    }

    /**
     * 加载文件夹列表
     */
    private void loadDirs() {
        MemailApi.getDirList(qz_id, new ResultCallback2<List<MemailDir>>() {

            @Override
            public void onResponse(Jmodel arg0) {
                HttpResultUtil.showErrorByTipLevel(MemailDirManagerActivity.this, arg0);
            }

            @Override
            public void onSuccess(List<MemailDir> dirs) {
                if (dirs != null) {
                    // The baseline is replaced with the fresh server list. A null result clears
                    // the adapter but leaves the previous baseline in place.
                    originalDirs = new ArrayList<MemailDir>(dirs);
                    adapter.setData(originalDirs);
                } else {
                    adapter.setData(null);
                }
            }
        });
    }

    private AntiFastClickListener clickListener = new AntiFastClickListener() {

        @Override
        protected void onValidClick(View v) {
            if (v.getId() == MemailResources.MemailViewIds.nav_left_bt) {
                onBackPressed();
            } else if (v.getId() == MemailResources.MemailViewIds.nav_left_tv) {
                // The left text reads "cancel" only in edit mode. Passing the current mode leaves
                // edit mode, and setEditMode restores originalDirs, which drops any unsaved drags.
                setEditMode(adapter.isEditMode());
            } else if (v.getId() == MemailResources.MemailViewIds.nav_right_tv) {
                boolean isEdit = adapter.isEditMode();
                if (isEdit) {
                    List<MemailDir> newList = adapter.getData();
                    MemailDir[] originalDirArray = originalDirs.toArray(new MemailDir[] {});
                    MemailDir[] adapterDirArray = (MemailDir[]) adapter.getData().toArray(new MemailDir[] {});
                    // Arrays are compared element by element with equals. When nothing moved, edit
                    // mode just closes without a request.
                    if (Arrays.equals(originalDirArray, adapterDirArray)) {
                        setEditMode(adapter.isEditMode());
                        return;
                    }
                    if (newList == null || newList.size() <= 0) {
                        return;
                    }
                    StringBuilder sb = new StringBuilder();
                    // This builds the new order as comma-separated ids. For example, folders with
                    // ids 5, 2 and 9 give "5,2,9", with no trailing comma.
                    for (int i = 0; i < newList.size(); i++) {
                        if (i != newList.size() - 1) {
                            sb.append(newList.get(i).getId() + ",");
                        } else {
                            sb.append(newList.get(i).getId());
                        }
                    }
                    reorderDirs(sb.toString());
                } else {
                    // Outside edit mode, the right text is the reorder label, and passing false
                    // enters edit mode.
                    setEditMode(isEdit);
                }
            } else if (v.getId() == MemailResources.MemailViewIds.tv_dir_delete) {
                // The tag is the row position stored in bindView when the row was bound.
                int position = (Integer) v.getTag();
                final MemailDir dir = (MemailDir) adapter.getItem(position);

                CustomDialog.Builder builder = new CustomDialog.Builder(MemailDirManagerActivity.this);
                builder.setTitle(getString(MemailResources.MemailStrings.app_memail_dir_del_title));
                builder.setMessage(MemailResources.MemailStrings.app_memail_dir_del_content);
                builder.setNegativeButton(MemailResources.MemailStrings.cancel, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // The folder is deleted only after the user confirms. The negative button just
                // closes the dialog.
                builder.setPositiveButton(MemailResources.MemailStrings.ok, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteDir(dir);
                    }
                });
                builder.create().show();
            } else if (v.getId() == MemailResources.MemailViewIds.tv_dir_rename) {
                int position = (Integer) v.getTag();
                MemailDir dir = (MemailDir) adapter.getItem(position);

                Intent intent = new Intent(MemailDirManagerActivity.this, MemailDirCreateActivity.class);
                // Operation 1 together with the current name and id puts the create screen into
                // rename mode. Request code 0 then marks the result as a rename.
                intent.putExtra("extra_dir_operation", 1);
                intent.putExtra("extra_dir_name", dir.getName());
                intent.putExtra("extra_dir_id", dir.getId());
                startActivityForResult(intent, 0);
            } else if (v.getId() == MemailResources.MemailViewIds.tv_create_dir) {
                Intent intent = new Intent(MemailDirManagerActivity.this, MemailDirCreateActivity.class);
                // Request code 1 marks a create. Both codes are handled the same way in
                // onActivityResult.
                startActivityForResult(intent, 1);
            }
        }
    };

    private void deleteDir(MemailDir dir) {
        MemailApi.deleteDir(qz_id, dir.getId(), new ResultCallback2() {

            @Override
            public void onResponse(Jmodel arg0) {
                HttpResultUtil.showErrorByTipLevel(MemailDirManagerActivity.this, arg0);
            }

            @Override
            public void onSuccess(Object arg0) {
                // The list is reloaded from the server instead of removing the row locally.
                dirsChanged = true;
                loadDirs();
            }
        });
    }

    /**
     * The argument is the current mode, and the adapter and drag list are switched to its
     * opposite. True means edit mode is being left, and false means it is being entered.
     */
    private void setEditMode(boolean isEdit) {
        adapter.setEditMode(!isEdit);
        dirListView.setDragEnabled(!isEdit);
        if (isEdit) {
            // The reorder label appears only when there are at least two folders. The later
            // setData call applies the same rule again.
            navBar.setRightText(adapter.getCount() > 1 ? getString(MemailResources.MemailStrings.app_memail_reorder_dir) : "");
            navBar.setLeftMode(NavBar.LeftMode.BUTTON);
            navBar.setLeftDrawable(MemailResources.MemailDrawables.nav_back);
            // Restoring originalDirs discards the adapter's dragged order. After a save,
            // reorderDirs has already made that order the baseline.
            adapter.setData(originalDirs);
        } else {
            navBar.setRightText(getString(MemailResources.MemailStrings.save));
            navBar.setLeftMode(NavBar.LeftMode.TEXT);
            navBar.setLeftText(getString(MemailResources.MemailStrings.cancle));
        }
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, String errorMsg) {
        super.onPostExecute(taskMessage, requestInterface, errorMsg);
        // Processing continues only when there is an error message and a known request interface.
        if (TextUtils.isEmpty(errorMsg) || requestInterface == null) {
            return;
        }
        switch (requestInterface) {
        case INVOKE_MESSAGE_GET_DIR_LIST:
            break;
        case INVOKE_MESSAGE_REORDER_DIR:
            break;
        case INVOKE_MESSAGE_DEL_DIR:
            break;
        default:
            break;
        }
    }

    class MemailDirManagerAdapter extends CommonAdapter {

        private boolean editMode;

        public MemailDirManagerAdapter(Context context, int layoutResId) {
            super(context, layoutResId);
        }

        public void bindView(ViewHolder holder, MemailDir memailDir, int position) {
            holder.setText(MemailResources.MemailViewIds.name, memailDir.getName());
            ImageView iv_dir_drag = (ImageView) holder.getView(MemailResources.MemailViewIds.iv_dir_drag);
            TextView tv_dir_delete = (TextView) holder.getView(MemailResources.MemailViewIds.tv_dir_delete);
            TextView tv_dir_rename = (TextView) holder.getView(MemailResources.MemailViewIds.tv_dir_rename);
            // In edit mode only the drag handle is shown, and outside it only the delete and
            // rename actions are shown.
            iv_dir_drag.setVisibility(editMode ? View.VISIBLE : View.GONE);
            tv_dir_delete.setVisibility(editMode ? View.GONE : View.VISIBLE);
            tv_dir_rename.setVisibility(editMode ? View.GONE : View.VISIBLE);
            tv_dir_delete.setTag(position);
            tv_dir_rename.setTag(position);
            // Delete and rename clicks go to the activity's clickListener, which reads the
            // position back from the tag.
            tv_dir_delete.setOnClickListener(clickListener);
            tv_dir_rename.setOnClickListener(clickListener);
        }

        @Override
        public void convert(ViewHolder holder, Object itemObj, int position) {
            bindView(holder, (MemailDir) itemObj, position);
        }

        public void setEditMode(boolean editMode) {
            this.editMode = editMode;
            // The list is refreshed so every row rebinds with the new visibility.
            notifyDataSetChanged();
        }

        public boolean isEditMode() {
            return this.editMode;
        }

        public void removeDir(MemailDir dir) {
            getData().remove(dir);
            notifyDataSetChanged();
        }

        public void moveDir(MemailDir dir, int targetIndex) {
            getData().add(targetIndex, dir);
            notifyDataSetChanged();
        }

        @Override
        public void setData(List data) {
            // The incoming list is copied so that removeDir and moveDir never change the caller's
            // list, in particular originalDirs.
            super.setData(data == null ? null : new ArrayList<MemailDir>((List<MemailDir>) data));
            if (data != null && data.size() > 0) {
                bottomLine.setVisibility(View.VISIBLE);
                // A single folder leaves the right text empty, because there is nothing to
                // reorder.
                navBar.setRightText(data.size() > 1 ? getString(MemailResources.MemailStrings.app_memail_reorder_dir) : "");
            } else {
                bottomLine.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
        case RESULT_OK:
            switch (requestCode) {
            // Rename (0) and create (1) results both mark the screen as changed and reload, but
            // only when RESULT_OK is returned.
            case 0:
            case 1:
                dirsChanged = true;
                loadDirs();
                break;
            }
            break;
        }
    }

    /**
     * 长按拖拽之后，重新排序
     */
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            // The item is removed first and then inserted at the target index. For example,
            // dropping index 0 onto 2 in [A,B,C] gives [B,C] and then [B,C,A].
            MemailDir dir = (MemailDir) adapter.getItem(from);
            adapter.removeDir(dir);
            adapter.moveDir(dir, to);
        }
    };

    /**
     * 重新排序文件夹列表
     */
    private void reorderDirs(String ids) {
        MemailApi.reorderDir(qz_id, ids, new ResultCallback2() {

            @Override
            public void onResponse(Jmodel arg0) {
                HttpResultUtil.showErrorByTipLevel(MemailDirManagerActivity.this, arg0);
            }

            @Override
            public void onSuccess(Object arg0) {
                dirsChanged = true;
                // The adapter's current order becomes the new baseline, so the following
                // setEditMode call keeps it instead of reverting.
                originalDirs = (ArrayList<MemailDir>) adapter.getData();
                // Edit mode is active here, so this call leaves it and resets the nav bar to the
                // back button and the reorder label.
                setEditMode(adapter.isEditMode());
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // The position indexes the adapter's data list directly, because this adapter adds no
        // extra rows.
        MemailDir dir = (MemailDir) adapter.getData().get(arg2);
        openFolder(dir.getId(), dir.getName());
    }
}
