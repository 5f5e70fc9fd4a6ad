/*
 * Lets the user pick the schedule background from nine built-in drawables, a new camera photo or a
 * gallery image. Every choice is saved in shared preferences and ends by starting ScheduleActivity
 * with FLAG_ACTIVITY_CLEAR_TOP. A built-in choice saves its grid position in "schedule_bg_pos" and
 * blanks "sd_card_path". A photo saves its file path in "sd_card_path" and sets the position to
 * "-1". Each choice first deletes the cached small and big background images. The camera goes
 * through temp file creation, a permission check, the permission callback, and finally
 * onActivityResult with request code 37121.
 */
package com.selrivo.youpu.app.schedule;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.attachment.CustomGalleryActivity;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.ToolsPagerView;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * 更换日程背景界面
 */
public class ChangeBgActivity extends MFragmentActivity2 implements
        AdapterView.OnItemClickListener {

    /**
     * Created anew by each takePhoto call and handed to the permission helper, both at first check
     * and again after permission is granted.
     */
    File tempPhotoFile = null;
    /**
     * The grid index of the saved built-in background, or -1 when none is set; it decides which
     * cell shows the tick.
     */
    private int selectedBgPos;
    /**
     * The index in this array is the position stored under "schedule_bg_pos".
     */
    public static final Integer[] DEFAULT_BGS = {
            R.drawable.def_01, R.drawable.def_02, R.drawable.def_03,
            R.drawable.def_04, R.drawable.def_05, R.drawable.def_06,
            R.drawable.def_07, R.drawable.def_08, R.drawable.def_09};
    private String photoPath;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_bg);
        initViews();
    }

    private void initViews() {
        GridView gridView = (GridView) findViewById(R.id.gv_bg_pic);
        RelativeLayout rl_camera = (RelativeLayout) findViewById(R.id.rl_select_camera);
        RelativeLayout rl_photo = (RelativeLayout) findViewById(R.id.rl_select_photo);
        rl_camera.setOnClickListener(clickListener);
        rl_photo.setOnClickListener(clickListener);
        gridView.setAdapter(new BgGridAdapter(this, Arrays.asList(DEFAULT_BGS), R.layout.grid_item_pic_bg));
        gridView.setOnItemClickListener(this);
        // The position is stored as a string, and a missing key falls back to "-1", which means no
        // cell is ticked.
        selectedBgPos = Integer.parseInt(SharedPreferencesUtil.getString(this, "schedule_bg_pos", "-1"));
    }

    /**
     * 调用相机拍照
     */
    private void takePhoto() {
        // 调用照相机拍照
        try {
            // The temp file goes into the app's own external pictures folder. If it cannot be
            // created, the method returns before the camera flow starts.
            tempPhotoFile = File.createTempFile(Util.createFileName(16), ".jpg", this.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        photoPath = tempPhotoFile.getAbsolutePath();
        if (!TextUtils.isEmpty(photoPath)) {
            // Request code 37121 is the one onActivityResult matches for the camera result.
            ToolsPagerView.checkPersimission(this, tempPhotoFile, 37121);
        }
    }

    /**
     * 权限回调方法
     *
     * @param requestCode  权限请求码
     * @param permissions  权限名称
     * @param grantResults 请求权限的结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only request code 16 is handled. When permission is granted, the same temp file and
            // request code 37121 are passed on. An empty or denied result shows the settings
            // dialog instead.
            case 16:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!TextUtils.isEmpty(photoPath)) {
                        ToolsPagerView.finishPersimission(this, tempPhotoFile, 37121);
                    }
                } else {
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
        // Any result other than RESULT_OK is ignored, so cancelling the camera or gallery leaves
        // preferences and the cache as they were.
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent();
            switch (requestCode) {
                case 37121:
                        if (!TextUtils.isEmpty(photoPath)) {
                            clearBgPicCache();
                            intent.setClass(this, ScheduleActivity.class);
                            SharedPreferencesUtil.saveString(this, "sd_card_path", photoPath);
                            String selectedPos = "-1";
                            // Saving "-1" clears the built-in selection, so no grid cell is ticked
                            // the next time this screen opens.
                            saveSp(selectedPos);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    break;
                case 4097:
                    // Request 4097 matches openGallery, and the picked file's path comes back in
                    // the "single_path" extra.
                    String single_path = data.getStringExtra("single_path");
                    intent.setClass(this, ScheduleActivity.class);
                    clearBgPicCache();
                    String selectedPos = "-1";
                    saveSp(selectedPos);
                    SharedPreferencesUtil.saveString(this, "sd_card_path", single_path);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Deletes the cached small and big background images whose paths are stored in preferences and
     * ignores whether the deletes succeed. Both keys are then blanked, so later reads find no
     * path.
     */
    private void clearBgPicCache() {
        String spCachePathSmall = SharedPreferencesUtil.getString(this, "sp_bg_pic_small_path", "");
        String spCachePathBig = SharedPreferencesUtil.getString(this, "sp_bg_pic_big_path", "");
        new File(spCachePathSmall).delete();
        new File(spCachePathBig).delete();
        SharedPreferencesUtil.saveString(this, "sp_bg_pic_big_path", "");
        SharedPreferencesUtil.saveString(this, "sp_bg_pic_small_path", "");

    }

    public void openGallery() {
        Intent newIntent = new Intent(this, CustomGalleryActivity.class);
        newIntent.setAction("action_pick");
        newIntent.putExtra("flag_change_bg", "flag_change_bg");
        // 4097 is the request code that onActivityResult matches to read "single_path".
        startActivityForResult(newIntent, 4097);

    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        clearBgPicCache();
        // The tick on the previously selected cell is hidden before the clicked cell is marked. A
        // cell scrolled off screen has no view to change.
        if (selectedBgPos != -1) {
            // getChildAt takes an index among visible children, so the stored position is shifted
            // by the first visible position. For example, with position 5 saved and position 3 at
            // the top, child 2 is used.
            View selectedView = parent.getChildAt(selectedBgPos - parent.getFirstVisiblePosition());
            if (selectedView != null) {
                selectedView.findViewById(R.id.iv_selected).setVisibility(View.INVISIBLE);
            }
        }
        view.findViewById(R.id.iv_selected).setVisibility(View.VISIBLE);
        saveBgAndReturn(position);
    }

    /**
     * Saves the grid position as a string and blanks "sd_card_path", so the built-in drawable
     * takes effect instead of an earlier photo. It then returns to ScheduleActivity with the
     * "bg_changed" extra, sets result code 1 and finishes.
     */
    private void saveBgAndReturn(int position) {
        Intent intent = new Intent(ChangeBgActivity.this, ScheduleActivity.class);
        intent.putExtra("bg_changed", "bg_changed");
        saveSp(position + "");
        SharedPreferencesUtil.saveString(this, "sd_card_path", "");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        setResult(1);
        finish();
    }

    /**
     * 保存背景选择设置在sp中
     *
     * @param position
     */
    private void saveSp(String position) {
        SharedPreferencesUtil.saveString(this, "schedule_bg_pos", position);
    }



    private class BgGridAdapter extends CommonAdapter {

        public BgGridAdapter(Context context, List mDatas, int layoutId) {
            super(context, mDatas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, Object t, int position) {
            bindBgItem(holder, (Integer) t, position);
        }

        public void bindBgItem(ViewHolder holder, Integer bg, int position) {
            // 设置格子宽高
            View mRlGridItem = holder.getView(R.id.rl_grid_item);
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) mRlGridItem.getLayoutParams();
            // Cells are square, with the size taken from the window width minus (count+1) gaps of
            // 10dp, divided by 2.5. With 9 items, a 1080px window and 10dp = 30px, that is (1080 -
            // 300) / 2.5 = 312px.
            params.width = params.height = (int) ((Util.getWindowWidth(mContext) -
                    (getCount() + 1) * Util.dip2px(mContext, 10)) / 2.5);
            mRlGridItem.setLayoutParams(params);
            holder.setImageResource(R.id.iv_schedule_bg, bg);

            // Both branches set the tick, because a recycled cell may still show one from a
            // previous position.
            if (position == selectedBgPos) {
                holder.getConvertView().findViewById(R.id.iv_selected).setVisibility(View.VISIBLE);
            } else {
                holder.getConvertView().findViewById(R.id.iv_selected).setVisibility(View.INVISIBLE);
            }
        }
    }

    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            // Routes clicks by view id: the camera row runs takePhoto and the photo row runs
            // openGallery.
            switch (v.getId()) {
                //返回键
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;
                //选择照相机
                case R.id.rl_select_camera:
                    takePhoto();
                    break;
                case R.id.rl_select_photo:
                    openGallery();
                    break;
            }

        }
    };
}
