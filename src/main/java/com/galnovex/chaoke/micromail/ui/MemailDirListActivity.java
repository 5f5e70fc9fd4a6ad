/*
 * Shows the user's mail folders in a pull-to-refresh list, either to open one or, in select mode,
 * to pick a move target and return it to the caller. The init method reads the intent extras,
 * wires the views and starts the first load. Each load and refresh goes through loadDirs, whose
 * callback fills the adapter. A single click listener handles the nav bar buttons and the two
 * items of a lazily built manage popup. The create and manage screens are started for a result,
 * and when one returns without cancelling, the list reloads.
 */
package com.galnovex.chaoke.micromail.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selrivo.youpu.micromail.biz.api.MemailApi;
import com.selrivo.youpu.micromail.biz.api.ResultCallback2;
import com.selrivo.youpu.micromail.biz.data.MemailDir;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.micromail.MemailResources;
import com.galnovex.sns.im.util.common.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件夹
 */
public class MemailDirListActivity extends MemailFolderActivity implements PullToRefreshBase.OnRefreshListener<ScrollView> {
    
    /**
     * Because this and requestCodeAlt are both 1, results started with requestCode reach the
     * requestCodeAlt case in onActivityResult.
     */
    private final int requestCode = 1;
    
    private final int requestCodeAlt = 1;
    
    private boolean selectMode;
    
    private View bottomLine;
    
    private NavBar navBar;
    
    private ListView listView;
    
    private MemailDirListAdapter adapter;
    
    private PullToRefreshScrollView refreshScrollView;
    
    private PopupWindow popupWindow;
    
    private int currentDirId;
    
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(MemailResources.MemailLayouts.activity_memail_dir_list);
        bottomLine = findViewById(MemailResources.MemailViewIds.bottom_line);
        navBar = (NavBar) findViewById(MemailResources.MemailViewIds.nav_bar);
        // Select mode is used when another screen asks the user to choose a destination folder,
        // and it changes the title, the indicators and what a click does.
        selectMode = getIntent().getBooleanExtra("select_mode", false);
        // A value of 0 means no current folder, so no "move back" row is added and no folder is
        // removed from the loaded list.
        currentDirId = getIntent().getIntExtra("current_dir_id", 0);
        // The right button is the only way into the manage popup, so select mode cannot create or
        // manage folders.
        navBar.getRightBt().setVisibility(selectMode ? View.GONE : View.VISIBLE);
        navBar.setTitle(selectMode ? MemailResources.MemailStrings.app_memail_move : MemailResources.MemailStrings.app_memail_my_dir);
        navBar.setOnClickListener(clickListener);
        listView = (ListView) findViewById(MemailResources.MemailViewIds.listview);
        refreshScrollView = (PullToRefreshScrollView) findViewById(MemailResources.MemailViewIds.pull_refresh_scrollview);
        refreshScrollView.setOnRefreshListener(this);
        // When a current folder is given, the adapter puts an extra "move back" row at position 0,
        // ahead of the real folders.
        adapter = new MemailDirListAdapter(this, currentDirId != 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadDirs();
    }
    
    /**
     * 加载文件夹列表
     */
    private void loadDirs() {
        MemailApi.getDirList(qz_id, new ResultCallback2<List<MemailDir>>() {
            
            @Override
            public void onResponse(Jmodel arg0) {
                // The refresh spinner is stopped on both the error path and the success path, so a
                // pull never stays stuck.
                refreshScrollView.onRefreshComplete();
                HttpResultUtil.showErrorByTipLevel(MemailDirListActivity.this, arg0);
            }
            
            @Override
            public void onSuccess(List<MemailDir> dirs) {
                refreshScrollView.onRefreshComplete();
                // The bottom line's visibility is based on the size before removal. For example, a
                // single returned folder that is the current one leaves an empty list with the
                // line still shown.
                if (dirs != null && dirs.size() > 0) {
                    MemailDir removeDir = null;
                    // This removes only the first folder whose id matches currentDirId, so the
                    // folder already open is not offered as a target.
                    for (MemailDir dir : dirs) {
                        if (dir.getId() == currentDirId) {
                            removeDir = dir;
                            break;
                        }
                    }
                    if (removeDir != null) dirs.remove(removeDir);
                    bottomLine.setVisibility(View.VISIBLE);
                } else {
                    bottomLine.setVisibility(View.GONE);
                }
                // This may pass null when the server returns nothing.
                adapter.setData(dirs);
            }
        });
    }
    
    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        loadDirs();
    }
    
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        if (adapter.getData() == null) {
            return;
        }
        // Rows are resolved through getDirAt so the back-row offset is applied. When the back row
        // exists, row 0 yields id -1 and an empty name.
        MemailDirListAdapter adapter = (MemailDirListAdapter) arg0.getAdapter();
        int dirId = adapter.getDirAt(arg2).getId();
        String name = adapter.getDirAt(arg2).getName();
        if (selectMode) {
            Intent data = new Intent();
            data.putExtra("result_dir_id", dirId);
            data.putExtra("result_dir_name", name);
            // The caller receives the chosen folder's id and name. Choosing the back row returns
            // id -1.
            setResult(RESULT_OK, data);
            finish();
        } else {
            openFolder(dirId, name);
        }
    }
    
    /**
     * Popup items register this same listener, so their clicks arrive here too and are told apart
     * by view id.
     */
    AntiFastClickListener clickListener = new AntiFastClickListener() {
        
        @Override
        protected void onValidClick(View v) {
            if (v.getId() == MemailResources.MemailViewIds.nav_left_bt) {
                onBackPressed();
            } else if (v.getId() == MemailResources.MemailViewIds.nav_right_bt) {
                showManageMenu();
            } else if (v.getId() == MemailResources.MemailViewIds.new_dir_lt) {
                Intent intent = new Intent(MemailDirListActivity.this, MemailDirCreateActivity.class);
                startActivityForResult(intent, requestCode);
                popupWindow.dismiss();
            } else if (v.getId() == MemailResources.MemailViewIds.manage_dir_lt) {
                // The manage screen is not opened when the adapter reports no rows.
                if (adapter.getCount() == 0) {
                    return;
                }
                Intent intent = new Intent(MemailDirListActivity.this, MemailDirManagerActivity.class);
                // The manage screen receives the current folders as a parcelable list and uses it
                // as its starting data and its baseline for detecting reordering.
                intent.putParcelableArrayListExtra("extra_dir_list", new ArrayList<Parcelable>(adapter.getData()));
                startActivityForResult(intent, requestCode);
                popupWindow.dismiss();
            }
        }
        
        private void showManageMenu() {
            View contentView;
            // The popup is inflated and configured once, then reused. Later calls only fetch its
            // content view so the position can be measured again.
            if (popupWindow == null) {
                contentView = LayoutInflater.from(MemailDirListActivity.this).inflate(MemailResources.MemailLayouts.popup_memail_manage, null);
                View whiter = contentView.findViewById(MemailResources.MemailViewIds.new_dir_lt);
                // Both popup rows send their clicks back into onValidClick, which dismisses the
                // popup after starting the next screen.
                whiter.setOnClickListener(this);
                ImageView imageView = (ImageView) contentView.findViewById(MemailResources.MemailViewIds.new_dir_iv);
                imageView.setColorFilter(ContextCompat.getColor(MemailDirListActivity.this, MemailResources.MemailColors.app_memail_bg));
                whiter = contentView.findViewById(MemailResources.MemailViewIds.manage_dir_lt);
                whiter.setOnClickListener(this);
                imageView = (ImageView) contentView.findViewById(MemailResources.MemailViewIds.manage_dir_iv);
                imageView.setColorFilter(ContextCompat.getColor(MemailDirListActivity.this, MemailResources.MemailColors.app_memail_bg));
                popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
                // A background drawable is set together with outside-touchable so that touches
                // outside the popup dismiss it.
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.update();
                // Each opening dims the window to 0.85 alpha, and this listener restores full
                // opacity on any dismissal.
                popupWindow.setOnDismissListener(new OnDismissListener() {
                    
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        params.alpha = 1f;
                        getWindow().setAttributes(params);
                    }
                });
            } else {
                contentView = popupWindow.getContentView();
            }
            popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // The window is dimmed before the isShowing check. When the popup is already open, it
            // is dismissed right away and the listener resets the alpha to 1.
            params.alpha = 0.85f;
            getWindow().setAttributes(params);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                int[] position = computePopupPosition(contentView, findViewById(MemailResources.MemailViewIds.nav_right_bt));
                popupWindow.showAtLocation((View) findViewById(MemailResources.MemailViewIds.nav_right_bt), Gravity.NO_GRAVITY, position[0], position[1]);
            }
        }
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen leaves the list as it is. Any other result code from the create
        // or manage screens triggers a reload.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case requestCodeAlt:
                loadDirs();
                break;
        }
    }
    
    /**
     * 计算弹出菜单的显示位置：锚点下方，右侧对齐
     */
    private int[] computePopupPosition(View contentView, View anchor) {
        int[] anchor_pos = new int[2];
        anchor.getLocationOnScreen(anchor_pos);
        Rect anchor_rect = new Rect(anchor_pos[0], anchor_pos[1], anchor_pos[0] + anchor.getWidth(), anchor_pos[1] + anchor.getHeight());
        // The navigation padding in pixels is divided by the display density, passed to
        // DensityUtils.dipTopx, and then 10 is added to keep the popup slightly inside the right
        // edge.
        int padding = DensityUtils.dipTopx(this, getResources().getDimensionPixelSize(MemailResources.MemailDimens.nav_padding_h) / context.getResources().getDisplayMetrics().density) + 10;
        contentView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The content view is measured before it is shown, so its width is known before placement.
        contentView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int contentView_width = contentView.getMeasuredWidth();
        // This right-aligns the popup under the anchor. For example, an anchor ending at x=1000, a
        // popup 300 wide and a padding of 42 give x=658, and y is the anchor's bottom plus 10.
        int x = anchor_rect.right - contentView_width - padding;
        int y = anchor_rect.bottom + 10;
        return new int[] { x, y };
    }
    
    class MemailDirListAdapter extends CommonAdapter {
        
        /**
         * When true, the adapter holds one more row than its data list, and every data index is
         * shifted by one.
         */
        private boolean showBackItem;
        
        public MemailDirListAdapter(Context context, boolean showBackItem) {
            super(context, MemailResources.MemailLayouts.app_memail_list_item_dir);
            this.showBackItem = showBackItem;
        }
        
        public void bindView(ViewHolder holder, MemailDir dir, int position) {
            
            // Row 0 shows the "move back" label instead of a folder name when the back row is
            // enabled.
            holder.setText(MemailResources.MemailViewIds.name, showBackItem && position == 0 ? getString(MemailResources.MemailStrings.app_memail_move_back) : dir.getName());
            // The arrow indicator is hidden in select mode, because a click returns a result
            // instead of opening a folder.
            holder.getView(MemailResources.MemailViewIds.indicator).setVisibility(selectMode ? View.GONE : View.VISIBLE);
        }
        
        @Override
        public void convert(ViewHolder holder, Object itemObj, int position) {
            bindView(holder, (MemailDir) itemObj, position);
        }
        
        @Override
        public int getCount() {
            return showBackItem ? super.getCount() + 1 : super.getCount();
        }
        
        public MemailDir getDirAt(int index) {
            // With the back row and three folders, getCount is 4 and index 2 maps to data item 1.
            // Index 0 returns a new placeholder folder with id -1 and an empty name.
            return showBackItem ? (index == 0 ? new MemailDir(-1, "") : (MemailDir) super.getItem(index - 1)) : (MemailDir) super.getItem(index);
        }
        
        @Override
        public Object getItem(int position) {
            // Routing getItem through getDirAt keeps every caller that uses positions consistent
            // with the back-row offset.
            return getDirAt(position);
        }
    }
}
