/*
 * Lets the user pick a schedule background from nine bundled drawables, a camera photo or a
 * gallery image, and passes the choice to NewScheduleActivity through shared preferences. A grid
 * choice lives in selectedBgPos and is saved as "new_schedule_bg_pos" only on confirm. Photo
 * choices save their path under "new_sd_card_path" and reset the position to "-1", while a
 * confirmed grid choice blanks that path, so the two keys act as alternatives. Each applied choice
 * reopens NewScheduleActivity with FLAG_ACTIVITY_CLEAR_TOP, and the cached files named under the
 * small and big path keys are deleted when a new choice is made.
 */
package com.selrivo.youpu.app.schedule2;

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
 * 日程背景界面选择
 */

public class ScheduleBgActivity extends MFragmentActivity2 implements AdapterView.OnItemClickListener {


    /**
     * Set only after the temp file is created; the camera result is acted on only while this is
     * non-empty.
     */
    private String cameraPhotoPath;//拍照保存的图片的路径
    File photoFile = null;
    /**
     * Grid index of the ticked background, or -1 for none. It starts from the saved preference so
     * the current choice appears ticked.
     */
    private int selectedBgPos;
    /**
     * The saved position indexes this array, so its order matters.
     */
    public static final Integer[] bgResIds = new Integer[]{R.drawable.schedule_bg_white, R.drawable.def_02, R.drawable.def_03,
            R.drawable.def_04, R.drawable.def_05, R.drawable.def_06, R.drawable.def_07,
            R.drawable.def_08, R.drawable.def_09
    };

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_schedule_bg);
        initViews();
    }

    private void initViews() {

        GridView gridView = (GridView) findViewById(R.id.gv_bg_pic);
        RelativeLayout cameralLayout = (RelativeLayout) findViewById(R.id.rl_select_camera);
        RelativeLayout photoLayout = (RelativeLayout) findViewById(R.id.rl_select_photo);
        cameralLayout.setOnClickListener(clickListener);
        photoLayout.setOnClickListener(clickListener);
        findViewById(R.id.nav_bar).setOnClickListener(clickListener);

        BgGridAdapter gridAdapter = new BgGridAdapter(this, Arrays.asList(bgResIds), R.layout.grid_item_pic_bg);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);

        // Every value this activity saves under this key is a decimal integer, so parseInt accepts
        // it. bindItem reads this field when the grid draws its cells after init.
        selectedBgPos = Integer.parseInt(SharedPreferencesUtil.getString(this, "new_schedule_bg_pos", "-1"));
    }

    private AntiFastClickListener clickListener = new AntiFastClickListener() {

        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.rl_select_photo:
                    openGallery();
                    break;
                case R.id.rl_select_camera:
                    takePhoto();
                    break;

                case R.id.nav_left_bt:
                    onBackPressed();
                    break;
                case R.id.nav_right_tv:
                    // Confirm applies the grid choice if one is ticked; with none ticked it just
                    // leaves.
                    if(selectedBgPos>=0) {
                        applyBackground();
                    }
                    else
                        onBackPressed();
                    break;
            }
        }
    };

    /**
     * 拍照获取图像
     */
    private void takePhoto() {

        try {
            // The photo goes to a uniquely named .jpg in the app's external pictures folder; if
            // creating it fails, the capture is abandoned.
            photoFile = File.createTempFile(Util.createFileName(16), ".jpg",
                    getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        cameraPhotoPath = photoFile.getAbsolutePath();
        if (!TextUtils.isEmpty(cameraPhotoPath)) {
            // Hands the file and request code 37121 to the permission helper; the captured photo
            // is handled in onActivityResult under that code.
            ToolsPagerView.checkPersimission(this, photoFile, 37121);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 16 is the permission request. On grant the capture continues with the
            // file created earlier, and on denial a settings dialog is shown.
            case 16:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!TextUtils.isEmpty(cameraPhotoPath)) {
                        ToolsPagerView.finishPersimission(this, photoFile, 37121);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled results change nothing.
        if (resultCode == RESULT_OK) {
            Intent intent1 = new Intent();
            switch (requestCode) {
                case 37121:
                   // 拍照
                    if (!TextUtils.isEmpty(cameraPhotoPath)) {
                        // The photo path replaces any cached files and resets the grid position,
                        // so NewScheduleActivity uses the photo.
                        clearTempPics();
                        intent1.setClass(this, NewScheduleActivity.class);
                        SharedPreferencesUtil.saveString(this, "new_sd_card_path", cameraPhotoPath);
                        SharedPreferencesUtil.saveString(this,"new_schedule_bg_pos","-1");
                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent1);

                    }
                    break;
                case 4097:
                    // 相册
                    String path = intent.getStringExtra("single_path");
                    intent1.setClass(this, NewScheduleActivity.class);
                    // Does the same cleanup as clearTempPics, done inline, before the gallery path
                    // is stored.
                    new File(SharedPreferencesUtil.getString(this, "new_sp_bg_pic_small_path", "")).delete();
                    new File(SharedPreferencesUtil.getString(this, "new_sp_bg_pic_big_path", "")).delete();
                    SharedPreferencesUtil.saveString(this, "new_sp_bg_pic_big_path", "");
                    SharedPreferencesUtil.saveString(this, "new_sp_bg_pic_small_path", "");

                    SharedPreferencesUtil.saveString(this, "new_sd_card_path", path);
                    SharedPreferencesUtil.saveString(this, "new_schedule_bg_pos","-1");
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Deletes the files recorded under the small and big path keys and then blanks both keys.
     */
    private void clearTempPics() {
        new File(SharedPreferencesUtil.getString(this,"new_sp_bg_pic_small_path","")).delete();
        new File(SharedPreferencesUtil.getString(this,"new_sp_bg_pic_big_path","")).delete();
        SharedPreferencesUtil.saveString(this, "new_sp_bg_pic_big_path", "");
        SharedPreferencesUtil.saveString(this,"new_sp_bg_pic_small_path","");
    }

    /**
     * 从相册中获取图像
     */
    public void openGallery() {

        // Started with request code 4097, which onActivityResult matches to read the "single_path"
        // extra.
        Intent intent = new Intent(this,
                CustomGalleryActivity.class);
        intent.setAction("action_pick");
        intent.putExtra("new_flag_change_bg","new_flag_change_bg");
        startActivityForResult(intent, 4097);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Cached files are deleted as soon as a bundled background is tapped, before any confirm.
        clearTempPics();
        // A cell scrolled off screen has no view; it is drawn unticked when it comes back.
        View selectedView = parent.getChildAt(selectedBgPos - parent.getFirstVisiblePosition());
        if (selectedBgPos != -1 && selectedView != null)
            selectedView.findViewById(R.id.iv_selected).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.iv_selected).setVisibility(View.VISIBLE);
        // Held only in memory; applyBackground persists it.
        selectedBgPos = position;
    }

    /**
     * Stores the position and blanks the photo path so the grid choice wins, then returns to
     * NewScheduleActivity and closes with result code 1.
     */
    private void applyBackground() {
        Intent intent = new Intent(this, NewScheduleActivity.class);
        intent.putExtra("new_bg_changed","new_bg_changed");
        SharedPreferencesUtil.saveString(this, "new_schedule_bg_pos", ""+selectedBgPos);
        SharedPreferencesUtil.saveString(this, "new_sd_card_path", "");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        setResult(1);
        finish();
    }

    private class BgGridAdapter extends CommonAdapter {

        @Override
        public void convert(ViewHolder viewHolder, Object item, int position) {
            bindItem(viewHolder, (Integer) item, position);
        }

        public BgGridAdapter(Context context, List<Integer> datas, int itemLayoutId) {
            super(context, datas, itemLayoutId);
        }

        public void bindItem(ViewHolder viewHolder, Integer data, int position) {
            View fl = viewHolder.getView(R.id.rl_grid_item);

            AbsListView.LayoutParams lp = (AbsListView.LayoutParams) fl.getLayoutParams();
            // Makes square cells sized from the window width: subtract (item count + 1) gaps of 10
            // dp, then divide by 2.5. For example, 1080 px wide at 3 px per dp with nine items
            // gives (1080 − 10 × 30) / 2.5 = 312 px.
            lp.height = lp.width = (int) ((Util.getWindowWidth(mContext) - (getCount() + 1) * Util.dip2px(mContext, 10)) / 2.5);
            fl.setLayoutParams(lp);
            viewHolder.setImageResource(R.id.iv_schedule_bg, data);
            // Sets the tick on every bind, so recycled or returning cells match selectedBgPos.
            if (position == selectedBgPos)
                viewHolder.getConvertView().findViewById(R.id.iv_selected).setVisibility(View.VISIBLE);
            else
                viewHolder.getConvertView().findViewById(R.id.iv_selected).setVisibility(View.INVISIBLE);
        }
    }

}
